/*
 * Shows the debugger's loaded modules as rows of an outline panel, backed by a modules model that
 * it creates per page and listens to. Data flows from the model's engine module list through
 * fetchData into one row per module; the model's update callback triggers updateData, while a
 * refresh only marks the model dirty. Clipboard copies wrap the selected module and section rows
 * as symbol transfers. The model is created in the constructor and released, along with the
 * listener, in dispose.
 */
package com.belbelio.debugger.views.modules;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.control.IModulesUpdateListener;
import com.belbelio.debugger.control.ModulesModel;
import com.belbelio.debugger.control.UXModule;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.IRefresher;
import com.belbelio.debugger.views.common.outline.NodePanel;
import com.belbelio.debugger.views.symbols.functions.SymbolTransfer;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

/**
 * The ModulesPanel presents the Modules view panel.
 */
public class ModulesPanel extends NodePanel implements IRefresher, IModulesUpdateListener
{
    /**
     * The model.
     */
    private ModulesModel mModel;

    @Override
    protected String getNodeStateTag()
    {
        return ModulesPanel_LS.NODE_STATE_TAG;
    }

    /**
     * Construct the panel for the given page.
     * 
     * @param parent    the parent composite
     * @param page      the DebuggerPage to present this panel
     */
    public ModulesPanel(Composite parent, DebuggerPage page)
    {
        // Columns and view setup come first; the model and its listener are attached only after,
        // and the initial updateData runs last so fetchData finds mModel assigned.
        super(parent, page);

        initialize(ModulesColumns.values(), ModulesColumns.SIZE);
        
        setup(page.getViewID());

        mModel = new ModulesModel(page);
        mModel.addModulesUpdateListener(this);
        
        updateData();
    }
    
    @Override
    public void dispose()
    {
		super.dispose();
		mModel.dispose();
		mModel.removeModulesUpdateListener(this);
    }

    @Override
    protected int getNameColumnID()
    {
        return ModulesColumns.NAME.ordinal();         
    }

    @Override
    protected int getValueColumnID()
    {
        return ModulesColumns.LOADED.ordinal();
    }

    // IRefresher
    
    /**
     * Refresh the panel.
     * 
     * Invalidate the model.
     */
    @Override
    public void doARefresh()
    {
        // Only invalidates the model; rows are rebuilt when the model calls modulesUpdated, not
        // here.
        mModel.markDirty();        
    }

    @Override
    public boolean canRefresh()
    {
        // Refresh is offered under the same rule as enabling the panel: only while connected.
        return shouldBeEnabled(getController().getPermissions());
    }
    
    // end IRefresher

    /**
     * Build the rows to populate the panel from the model's modules.
     */
    @Override
    protected Row[] fetchData()
    {
        List<UXModule> modules = null;
        
        // A null list means the model has no module data, and null is passed on to the caller; an
        // empty list instead yields an empty array.
        modules = mModel.getEngineModules();
        
        if (modules != null)
        {
            ArrayList<Row> ret = new ArrayList<Row>();
            for (UXModule mod : modules)
            {
                // One row per module, kept in the model's order.
                ret.add(new ModuleRow(mod));
            }
            
            return ret.toArray(new Row[ret.size()]);
        }
        else
        {
            
            return null;
        }
    }

    @Override
    public String getPanelTypeName()
    {
        return ModulesPanel_LS.PANEL_TYPE_NAME;
    }

    @Override
    public void modulesUpdated(ConnectionController controller, ModulesModel model)
    {
        updateData();
    }

    /**
     * Outline editor changes need no handling in this panel.
     */
    public void editorChanged(Outline outline)
    {
    }
    
    @Override
    protected boolean shouldBeEnabled(ControllerStatePermissions permissions)
    {
        return permissions.isConnected();
    }
    
    @Override
    protected IStructuredSelection getSelectionForClipboard()
    {
        // Get as a list of selected modules
        ArrayList<SymbolTransfer> transfers = new ArrayList<SymbolTransfer>();
        
        List<Row> modRows = getOutline().getModel().getSelectionAsList();
        
        // Only module and section rows are copied; any other selected row is skipped, and an empty
        // selection gives an empty StructuredSelection.
        for (Row row : modRows)
        {
            if (row instanceof ModuleRow)
            {
                SymbolTransfer transfer = new SymbolTransfer((ModuleRow)row);
                transfers.add(transfer);
            }
            else if (row instanceof SectionRow)
            {
                SymbolTransfer transfer = new SymbolTransfer((SectionRow)row);
                transfers.add(transfer);                
            }
        }
        
        return new StructuredSelection(transfers);
    }
    
    @Override
    public void clearEngineCaches()
    {
        ConnectionController controller = getPage().getAnchor().getController();
        
        // With no controller for the page's anchor the call does nothing.
        if (controller != null)
        {
            controller.handleClearEngineCaches(false);
        }
    }
}
