/*
 * Root tree node for local variables, refreshed from the debug service on every updateStructure
 * call. Each refresh wraps the locals as BaseValue objects and moves a this value to the front. It
 * then checks the pending selection against the locals and, for this, against the long names two
 * levels below it. It also records the count behind the collapsed text and the pending children
 * added on expand. Engine values are updated only while the node is expanded. gatherSearchItems
 * reuses the last loaded list and runs Loader synchronously to add the nested names under this.
 */
package com.belbelio.debugger.model;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.variables.IValue;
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
import java.util.concurrent.Future;

/**
 * The Class LocalsNode.
 */
public class LocalsNode extends BaseNode
{
    /**
     * Command that collects the long names found two levels below a value, the children of each
     * child, in child order; gatherSearchItems runs it for a this value.
     */
    static class Loader extends AbstractDebugCommand<ArrayList<String>>
    {
        private BaseValue mVariable;

        public Loader(BaseValue variable)
        {
            super(true);

            mVariable = variable;
        }

        @Override
        protected ArrayList<String> execute() throws DebugException, NoConnection
        {
            ArrayList<String> out = new ArrayList<String>();

            IDebugService service = getService();
            IValueService valueService = service.getValueService();
            // An empty children list yields an empty result; nothing deeper than the second level
            // is visited.
            List<IValue> children = valueService.getChildren(mVariable.getEngineValue());

            for(IValue value : children)
            {
                List<IValue> subChildren = valueService.getChildren(value);

                for(IValue subValue : subChildren)
                {
                    out.add(valueService.getLongName(subValue));
                }
            }

            return out;
        }
    }

    /** The variable count. */
    private int mVariableCount = 0;

    /**
     * May hold null entries; stays null until a refresh first reaches createList.
     */
    private ArrayList<BaseValue> mLocals;


    /**
     * Instantiates a new locals node.
     *
     * @param model the model
     */
    public LocalsNode(ValueTree model)
    {
        super(model, VTNode.NodeType.LOCALS, LocalsNode_LS.LOCALS, LocalsNode_LS.LOCAL_VARIABLES, true, null);
        mExpandable = true;
    }

    @Override
    public void updateStructure(IDebugService service)
    {
        try
        {
            UXContext context = getContext();
            // Locals are fetched on every refresh, expanded or not, so the count shown while
            // collapsed stays current.
            List<IVariable> list = service.listLocals(context.getExecutionContext());
            // Copies the variables into a list of IValue, the element type createList takes.
            ArrayList<IValue> newValues = new ArrayList<IValue>(list);

            mLocals = BaseValue.createList(service, newValues, context);

            // The count is taken before reordering; the move below removes and reinserts, so the
            // size does not change.
            int count = mLocals.size();
            // In C++, move THIS to the front
            if (count > 1)
            {
                // Index 0 is skipped because a this already at the front needs no move. Only the
                // first this found is moved, and the loop stops at once because the move shifts
                // indices; for example a, b, this, c becomes this, a, b, c.
                for (int i = 1; i < count; i++)
                {
                    BaseValue child = mLocals.get(i);
                    if (null != child)
                    {
                        if (child.isThis())
                        {
                            mLocals.remove(child);
                            mLocals.add(0, child);

                            break;
                        }
                    }
                }
            }
            // A non-null set means a selection is pending and the found-child flag must be
            // recomputed.
            HashSet<String> nodesToSelect = mValueTree.getNodesToSelect();

            if (nodesToSelect != null)
            {
                boolean found = false;

                // The label lets a match found deep inside this end the whole scan.
                outter:
                for(BaseValue value : mLocals)
                {
                    if (value == null)
                    {
                        continue;
                    }
                    // Special hack to deal with THIS
                    else if (value.isThis())
                    {
                        // Walks the same two levels below this that Loader collects, so a selected
                        // member of this counts as a match for this node.
                        IValueService valueService = service.getValueService();
                        List<IValue> children = valueService.getChildren(value.getEngineValue());

                        for(IValue engineValue : children)
                        {
                            List<IValue> subPhysicalChildren = valueService.getChildren(engineValue);

                            for(IValue child : subPhysicalChildren)
                            {
                                String longName = valueService.getLongName(child);

                                if (nodesToSelect.contains(longName))
                                {
                                    found = true;
                                    break outter;
                                }
                            }
                        }
                    }

                    // The value's own long name is tested even after this's members. The localized
                    // LOCALS string also counts as a match, but only once a non-null local is
                    // reached, so with no locals found stays false.
                    String longName = value.mLongName;

                    if (nodesToSelect.contains(longName) || nodesToSelect.contains(LocalsNode_LS.LOCALS))
                    {
                        found = true;
                        break;
                    }
                }

                setFoundChild(found);
            }

            // Stored only after a successful load; the catch below resets it to zero.
            mVariableCount = count;

            // The list and count above are updated either way; engine values only for an expanded
            // node.
            if (isExpanded())
            {
                updateEngineValues(service, mLocals, null, false);
            }
        }
        catch(DebugException e)
        {
            // The count drops to zero, so the collapsed text reports zero and expand adds no
            // pending children.
            DebuggerPlugin.log(e);

            mVariableCount = 0;
        }
    }

    @Override
    public String getAlternateValueString()
    {
        return ValueTree.getVariableCountString(mVariableCount);
    }

    /**
     * Adds the pending list of nodes that represent children.
     */
    @Override
    protected void expand()
    {
        // Adds one pending child per local counted at the last refresh.
        addPendingNodesToFront(mVariableCount);
    }

    @Override
    public void gatherSearchItems(SearchItemList list)
    {
        // Nothing is fetched here, so before the first refresh no items are added.
        if (null != mLocals)
        {
            for(BaseValue variable : mLocals)
            {
                if (variable != null)
                {
                    if (variable.isThis())
                    {
                        // Runs Loader through the tree's command executor; get() below blocks
                        // until it completes.
                        Future<ArrayList<String>> result = mValueTree.getCommands().execute(new Loader(variable));

                        try
                        {
                            ArrayList<String> items = result.get();

                            for(String item : items)
                            {
                                list.add(item,item);
                            }
                        }
                        catch(InterruptedException e)
                        {
                            // On interruption or failure the trace is printed and the nested names
                            // are skipped, but this's own long name is still added below.
                            e.printStackTrace();
                        }
                        catch(ExecutionException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Every non-null local, this included, is added under its long name, used for
                    // both arguments.
                    String longName    = variable.getLongName();

                    list.add(longName,longName);
                }
            }
        }
    }

}
