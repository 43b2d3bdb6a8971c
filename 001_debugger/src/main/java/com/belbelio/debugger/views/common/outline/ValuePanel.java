/*
 * Abstract base for outline panels that display a ValueTree. It supports searching the tree,
 * rebuilding rows and selection, refresh, search-button enablement and clipboard copy. Subclasses
 * supply the search dialog's title and message and must set mValueTree before these methods run.
 * search records the keys the user chose with setNodesToSelect and asks the tree to update.
 * repopulateOutline rebuilds one VTNodeRow per root node. It selects rows matching those keys when
 * any are pending, otherwise it restores the rows that were selected before. It always clears the
 * pending keys at the end.
 */
package com.belbelio.debugger.views.common.outline;

import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.model.BaseNode;
import com.belbelio.debugger.model.BaseValue;
import com.belbelio.debugger.model.CompilationUnitNode;
import com.belbelio.debugger.model.FileStaticsNode;
import com.belbelio.debugger.model.GlobalsNode;
import com.belbelio.debugger.model.LocalsNode;
import com.belbelio.debugger.model.RegisterGroupNode;
import com.belbelio.debugger.model.SearchItem;
import com.belbelio.debugger.model.SearchItemList;
import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.model.ValueNode;
import com.belbelio.debugger.model.ValueTransfer;
import com.belbelio.debugger.model.ValueTree;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.IRefresher;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineModel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public abstract class ValuePanel extends OutlinePanel implements IRefresher, ISearcher
{
    public ValuePanel( Composite parent, DebuggerPage page )
    {
        super( parent, page );
    }

    public ValuePanel( Composite parent, UXContext context )
    {
        super( parent, context );
    }

    public ValueTree getValueTree()
    {
        return mValueTree;
    }

    @Override
    public void search()
    {
        // The same search items feed both the dialog's element list and the constructor, and the
        // user may pick several.
        SearchItemList searchItemList = mValueTree.getSearchItems();

        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        SearchDialog dialog = new SearchDialog( shell, searchItemList );
        dialog.setTitle( getSearchDialogTitle() );
        dialog.setMessage( getSearchDialogMessage() );
        dialog.setElements( searchItemList.toArray() );
        dialog.setIgnoreCase( true );
        dialog.setImage( DebuggerPlugin.getImage( "Search.gif" ) ); //$NON-NLS-1$
        dialog.setMultipleSelection( true );
        // With blocking on, open() returns only after the dialog closes, and its result picks the
        // branch below.
        dialog.setBlockOnOpen( true );
        dialog.create();

        switch ( dialog.open() )
        {
            case Window.CANCEL:
            {
                return;
            }

            case Window.OK:
            {
                ArrayList<String> nodes = new ArrayList<>();
                // Only SearchItem results count. Their keys are the names that repopulateOutline
                // later matches against.
                for ( Object item : dialog.getResult() )
                {
                    if ( item instanceof SearchItem )
                    {
                        SearchItem si = (SearchItem) item;
                        String canonicalName = si.getKey();
                        nodes.add( canonicalName );
                    }
                }

                // An empty choice leaves the tree untouched, even after OK.
                if ( !nodes.isEmpty() )
                {
                    mValueTree.setNodesToSelect( nodes );
                    mValueTree.updateTree( false );
                }

                return;
            }

            default:
            {
                return;
            }
        }
    }

    public abstract String getSearchDialogTitle();
    public abstract String getSearchDialogMessage();

    protected void repopulateOutline( boolean selectRegisterLocations )
    {
        Outline outline = getOutline();
        OutlineModel model = outline.getModel();

        if ( model != null )
        {
            HashSet<String> nodesToSelect = mValueTree.getNodesToSelect();

            StdSelection selection = model.getSelection();
            // The current notify setting is saved and switched off for the rebuild, then restored
            // to the saved value near the end.
            boolean doNotify = selection.canNotify();
            selection.setNotify( false );

            // Lazy adjustment stays off while the rows are replaced and is turned back on before
            // the columns are sized.
            outline.setAllowLazyAdjust( false );

            if ( nodesToSelect != null )
            {
                //
                // Rebuild the rows, then select the nodes named in nodesToSelect.
                //
                model.removeAllRows();

                for ( VTNode node : mValueTree.getRootNodes() )
                    model.addRow( new VTNodeRow( node ), true );

                outline.setAllowLazyAdjust( true );

                outline.sizeColumnsToFit();

                selection.deselect();

                int count = model.getRowCount();
                for ( int index = 0; index < count; index++ )
                {
                    VTNodeRow vtNodeRow = (VTNodeRow) model.getRowAtIndex( index );

                    // ValueNodes are selected by long name or, optionally, by register location
                    BaseNode baseNode = (BaseNode) vtNodeRow.getNode();
                    // A value node matches on its long name. When selectRegisterLocations is set,
                    // it can also match on its comma-separated location. For example, "r0, r1"
                    // splits to "r0" and " r1", which is trimmed, so a pending "r1" selects the
                    // row.
                    if ( baseNode instanceof ValueNode )
                    {
                        BaseValue value = ( (ValueNode) baseNode ).getValue();
                        if ( value != null )
                        {
                            String name = value.getLongName();
                            if ( nodesToSelect.contains( name ) )
                                selection.select( index, true );
                            else
                            if ( selectRegisterLocations )
                            {
                                String formattedLocation = value.getFormattedLocation();
                                String[] names = formattedLocation.split( "," );

                                for ( String regName : names )
                                    if ( nodesToSelect.contains( regName.trim() ) )
                                        selection.select( index, true );
                            }
                        }
                    }
                    else
                    if ( baseNode.isExpression() ||
                         baseNode instanceof CompilationUnitNode ||
                         baseNode instanceof LocalsNode ||
                         baseNode instanceof FileStaticsNode ||
                         baseNode instanceof GlobalsNode )
                    {
                        //
                        // Expressions and local/global/file-static roots are selected by node name.
                        //
                        String name = baseNode.getName();
                        if ( nodesToSelect.contains( name ) )
                            selection.select( index, true );
                    }
                    else
                    if ( baseNode instanceof RegisterGroupNode )
                    {
                        String name = ( (RegisterGroupNode) baseNode ).getCanonicalName();
                        if ( nodesToSelect.contains( name ) )
                            selection.select( index, true );
                    }
                }
            }
            else
            {
                // The previously selected nodes are collected before removeAllRows, since the old
                // indices mean nothing once the rows are rebuilt. They are matched again by node,
                // using HashSet equality.
                int index = selection.firstSelectedIndex();

                HashSet<VTNode> nodesSelected = new HashSet<VTNode>();

                while ( index != -1 )
                {
                    nodesSelected.add( ( (VTNodeRow) model.getRowAtIndex( index ) ).getNode() );

                    index = selection.nextSelectedIndex( index + 1 );
                }

                model.removeAllRows();

                for ( VTNode node : mValueTree.getRootNodes() )
                    model.addRow( new VTNodeRow( node ), true );

                outline.setAllowLazyAdjust( true );

                outline.sizeColumnsToFit();

                selection.deselect();

                if ( !nodesSelected.isEmpty() )
                {
                    int count = model.getRowCount();

                    for ( int index1 = 0; index1 < count; index1++ )
                    {
                        VTNode node = ( (VTNodeRow) model.getRowAtIndex( index1 ) ).getNode();
                        if ( nodesSelected.contains( node ) )
                            selection.select( index1, true );
                    }
                }
            }

            model.getSelection().setNotify( doNotify );

            outline.adjustScrollBarsForContent();

            // Scrolling to the selection happens only when the selection came from pending names,
            // not when an earlier selection is restored.
            if ( nodesToSelect != null )
                outline.scrollSelectionIntoView( true );
        }

        // The pending names are cleared even when the outline has no model, so a stale search
        // never carries over.
        mValueTree.setNodesToSelect( null );
    }

    public SearchButton createSearchButton()
    {
        mSearchButton = new SearchButton( this );
        return mSearchButton;
    }

    @Override
    protected void controllerStateChanged()
    {
        super.controllerStateChanged();
        updateEnablement();
    }
    
    public void updateEnablement()
    {
        // The search button is enabled only when the panel is not frozen and the controller's
        // permissions allow it. There is no button until createSearchButton has been called.
        if ( mSearchButton != null)
            mSearchButton.setEnabled( !isFrozen() && shouldBeEnabled( mController.getPermissions() ) );
    }

    @Override
    public void doARefresh()
    {
        mValueTree.updateTree( true );
    }

    @Override
    public boolean canRefresh()
    {
        // Uses the same permission check as the search button, but ignores the frozen state.
        return shouldBeEnabled( mController.getPermissions() );
    }

    @Override
    protected IStructuredSelection getSelectionForClipboard()
    {
        // Each selected VTNodeRow with a non-null value adds one ValueTransfer. Other rows are
        // skipped, so the selection may be empty.
        List<ValueTransfer> transfers = new ArrayList<ValueTransfer>();

        List<Row> rows = getOutline().getModel().getSelectionAsList();
        for ( Row row : rows )
        {
            if ( row instanceof VTNodeRow )
            {
                VTNodeRow vtNodeRow = (VTNodeRow) row;

                BaseValue value = vtNodeRow.getNode().getValue();
                if ( value != null )
                    transfers.add( new ValueTransfer( value.getEngineValue(),
                                                      value.getLocation(),
                                                      value.getDisplayName() ) );
            }
        }

        return new StructuredSelection( transfers );
    }

    protected ValueTree mValueTree;

    protected SearchButton mSearchButton;
}
