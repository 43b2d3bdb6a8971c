/*
 * Root tree node for global variables, whose records are fetched from the debug service only when
 * needed. updateStructure refreshes the cached records while the node is expanded or a selection
 * is pending. It flags whether any global's long name is among the nodes to select, and rebuilds
 * the groupings only when expanded. The cached list drives the collapsed count text and the number
 * of grouped pending children added on expand. gatherSearchItems loads the list on demand through
 * GlobalLoader, run by the tree's command executor, when no refresh has filled it yet.
 */
package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.variables.IValueService;
import com.belbelio.debug.service.variables.IVariable;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Root node for global variables.
 */
public class GlobalsNode extends BaseNode
{

    /**
     * Command that builds the same list of global value records as updateStructure, for callers
     * that need it before any refresh; the result comes back through the Future returned when it
     * is executed.
     */
    static class GlobalLoader extends AbstractDebugCommand<ArrayList<ValueRecord>>
    {
        /**
         * Captured at construction; its execution context selects which globals are listed.
         */
        UXContext mContext;

        /**
         * Uses the context of the node as its starting point.
         *
         * @param context the context of the node
         */
        public GlobalLoader(final UXContext context)
        {
            super(true);

            mContext = context;
        }

        @Override
        protected ArrayList<ValueRecord> execute() throws DebugException, NoConnection
        {
            IDebugService service = getService();
            List<IVariable> list = service.listGlobals(mContext.getExecutionContext());
            IValueService valueService = service.getValueService();

            return ValueRecord.makeList(valueService, list);
        }

    }

    /**
     * Null until the first successful load, and left unchanged by a refresh that is skipped or
     * fails.
     */
    private ArrayList<ValueRecord> mGlobals = null;

    /**
     * Instantiates a new globals root node.
     *
     * @param model the model
     */
    public GlobalsNode(ValueTree model)
    {
        // Starts collapsed, so updateStructure makes no service call until the node is expanded or
        // a selection is pending.
        super(model, VTNode.NodeType.GLOBALS, GlobalsNode_LS.GLOBALS,
            GlobalsNode_LS.GLOBAL_VARIABLES, false, null);
        mExpandable = true;
        // Globals are persistant so allow for them to be explicitly activated
        setExpanded(false);
    }

    @Override
    public void updateStructure(IDebugService service)
    {
        try
        {
            HashSet<String> nodesToSelect = mValueTree.getNodesToSelect();
            // A pending selection forces a load even when collapsed, because the found-child check
            // needs the names.
            if (isExpanded() || (nodesToSelect != null))
            {
                UXContext context = getContext();
                List<IVariable> list = service.listGlobals(context.getExecutionContext());
                IValueService valueService = service.getValueService();

                mGlobals = ValueRecord.makeList(valueService, list);

                if (nodesToSelect != null)
                {
                    boolean found = false;

                    for(ValueRecord valueRecord : mGlobals)
                    {
                        String longName = valueRecord.getLongName();

                        if (nodesToSelect.contains(longName))
                        {
                            found = true;
                            break;
                        }
                    }

                    // False when no long name matches, including when the list is empty.
                    setFoundChild(found);
                }

                // A refresh done only for the selection updates the cache but leaves the groupings
                // alone.
                if (isExpanded())
                {
                    updatedSortedValueGroupings(service, mGlobals);
                }
            }
        }
        catch(DebugException e)
        {
            // The error is logged and mGlobals keeps its previous contents.
            DebuggerPlugin.log(e);
        }
    }

    /**
     * When the node is collapsed, this string will be shown if not null.
     */
    @Override
    public String getAlternateValueString()
    {
        // Before any load this returns empty text rather than a count, so a node never expanded
        // shows no number.
        if (mGlobals == null)
        {
            return "";
        }

        return ValueTree.getVariableCountString(mGlobals.size());
    }

    /**
     * Deal with groups and addding children to pending nodes.
     */
    @Override
    protected void expand()
    {
        // With nothing loaded there is no count, so no pending children are added.
        if (null != mGlobals)
        {
            addGroupedPendingNodesToFront(mGlobals.size());
        }
    }

    @Override
    public void gatherSearchItems(SearchItemList list)
    {
        if (mGlobals == null)
        {
            try
            {
                // get() blocks until the command finishes. If it is interrupted or fails, the
                // trace is printed and mGlobals stays null, so the loop below adds nothing.
                mGlobals = mValueTree.getCommands().execute(new GlobalLoader(getContext())).get();
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            catch(ExecutionException e)
            {
                e.printStackTrace();
            }
        }

        if (mGlobals != null)
        {
            for(ValueRecord item : mGlobals)
            {
                String longName    = item.getLongName();

                // The long name is passed as both arguments.
                list.add(longName,longName);
            }
        }
    }


}
