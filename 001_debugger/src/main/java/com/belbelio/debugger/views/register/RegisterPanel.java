/*
 * Shows the target's registers as an outline backed by a RegisterTree. The constructor creates the
 * tree, subscribes to its events, sets up columns and preferences, and then asks for the first
 * update. Tree callbacks drive the page's busy state and rebuild the outline unless the panel is
 * frozen. The two selection methods turn register locations or values into name strings, hand them
 * to the tree as the nodes to select, and then request an update. dispose undoes the subscription.
 */
package com.belbelio.debugger.views.register;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.registers.IRegister;
import com.belbelio.debug.core.interfaces.registers.RegisterProperties;
import com.belbelio.debug.core.interfaces.symbols.IRegisterSymbol;
import com.belbelio.debug.core.interfaces.symbols.IScopeSymbol;
import com.belbelio.debug.service.registers.RegisterValue;
import com.belbelio.debug.service.variables.RegisterLocation;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerStatePermissions;
import com.belbelio.debugger.model.RegisterTree;
import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.model.ValueTree;
import com.belbelio.debugger.model.VariableTreeListener;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.debugger.views.common.outline.ValuePanel;
import com.belbelio.debugger.views.common.outline.ValueTreeColumns;
import com.belbelio.eclipse.toolkit.widget.BusyHelper;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;

/**
 * Module:  This class provides a button bar and a register view widget.
 */
public class RegisterPanel extends ValuePanel implements VariableTreeListener
{
      /**
       * Construct the widget using the passed page as the host.
       */
      public RegisterPanel(Composite parent, DebuggerPage pageIn)
      {
    	  super(parent, pageIn);
    	  
    	  // add our tree
    	  mValueTree = new RegisterTree(pageIn.getAnchor(),pageIn.getViewID());
    	  // This subscription delivers engineTransactionsStarting and treeStructureChanged to this
    	  // panel, and dispose removes it again.
    	  mValueTree.addTreeListener(this);
    	  
    	  initialize(ValueTreeColumns.values(), 
    			  ValueTreeColumns.GUI_NAME,
    			  ValueTreeColumns.TYPE,
    			  ValueTreeColumns.COUNT,
    			  ValueTreeColumns.LOCATION);
    	  
          // setup from preferences
          setup(pageIn.getViewID());

          // The update is requested only after columns and preferences are set up, so the first
          // result arrives into a fully configured outline.
          mValueTree.updateTree(false);
      }
      
      
      @Override
    public void dispose() 
      {
    	  // The listener is removed first, so this panel stops getting tree callbacks before the
    	  // tree is disconnected and the widget is disposed.
    	  mValueTree.removeTreeListener(this);
    	  mValueTree.disconnectTree();
    	  super.dispose();
      }



      @Override
      public void setFrozen(boolean freeze)
      {
    	  super.setFrozen(freeze);
    	  // The panel passes isFrozen() rather than freeze, so the tree follows whatever state the
    	  // superclass actually settled on.
    	  mValueTree.setFrozen(isFrozen());
    	  
          // Action enablement is refreshed only when the host page is a RegisterPage, since other
          // page types have no such hook here.
          if (getPage() instanceof RegisterPage)
              ((RegisterPage)getPage()).updateActionEnablement();
      }


      @Override
      protected String getNodeStateTag()
      {
    	  return "registers";
      }


	@Override
	protected int getNameColumnID()
	{
		return ValueTreeColumns.NAME.ordinal();
	}


	@Override
	protected int getValueColumnID()
	{
		return ValueTreeColumns.VALUE.ordinal();
	}
	
	
    
    /**
     * @return the current viewer inputs
     */
    @Override
    protected ArrayList<Row> getTopRows()
    {
        // add all of our root nodes
        ArrayList<Row> rootRows = new ArrayList<Row>();
        
		// One VTNodeRow wraps each root node, in the order the tree returns them.
		for (VTNode root : mValueTree.getRootNodes())
			rootRows.add(new VTNodeRow(root));
        
        return rootRows;
    }
    
    
	
	/**
	 * The page stays busy until treeStructureChanged calls finishedBusy.
	 */
	@Override
	public void engineTransactionsStarting(ValueTree vt)
	{
		// we are now busy
		getPage().setBusyState(BusyHelper.BusyState.BUSY);
	}
	

    
	@Override
	public void treeStructureChanged(ValueTree vt)
	{
		// ignore if widget has been closed
		if (isDisposed())
			return;
		
		// replace inputs
		if (!isFrozen())
			repopulateOutline(true);
		finishedBusy();
	}
	
	
	/**
	 * finishedBusy sets the page to NORMAL when the controller permits register access and to
	 * DISABLED otherwise.
	 */
	private void finishedBusy()
	{
		// refresh the state
		getPage().setBusyState(shouldBeEnabled(getController().getPermissions())
			? BusyHelper.BusyState.NORMAL : BusyHelper.BusyState.DISABLED);
		
		// may need to add or remove decorations
		redraw();
	}
	

	@Override
	public void nodeNameChange(ValueTree vt, VTNode root, String newName)
	{
		// not supported
	}
	
	
	@Override
	public String getPanelTypeName()
	{
	    return RegisterPanel_LS.PANEL_TYPE;
	}

	/**
	 * Select a particular register in the tree.
	 * <p>
	 * @param registerLocations the register location info objects for the registers to select
	 */
	public void selectRegisters(Set<RegisterLocation> registerLocations)
	{
		// get the node to select
		ArrayList<String> registersToSelect = new ArrayList<String>();
		// A resolved register becomes "scope::name" when its symbol has a parent scope, so scope
		// "CORE" and symbol "R0" give "CORE::R0", and just "R0" when it has none. A location with
		// no register uses its toString text. Registers with null properties or a null symbol are
		// skipped. A DebugException is logged and only that location is skipped, so the loop goes
		// on with the rest.
		for (RegisterLocation registerLocation : registerLocations) {
			IRegister register = registerLocation.getRegister();
			if (register != null) {
				try {
					RegisterProperties properties = register.getProperties();
					if (properties != null) {
						IRegisterSymbol symbol = properties.getSymbol();
						if (symbol != null) {
							IScopeSymbol scopeSymbol = symbol.getParentSymbol();
							String groupName = (scopeSymbol == null) ?
								"" : (scopeSymbol.getName() + "::"); 
							String registerName = symbol.getName();
							
							String fullRegisterName = groupName + registerName;
							registersToSelect.add(fullRegisterName);
						}
					}
				} catch (DebugException e) {
					DebuggerPlugin.log(e);
				}	
			} else {
				String registerName = registerLocation.toString();
				registersToSelect.add(registerName);
			}
		}
		// The selection list is replaced rather than extended, and the update then applies it to
		// the tree.
		mValueTree.setNodesToSelect(registersToSelect);
		mValueTree.updateTree(false);
	}

	/**
	 * Select a set of registers in the tree based on their value.
	 * <p>
	 * @param registerValues the register values used to identify the registers to select
	 */
	public void selectRegisterValues(Set<RegisterValue> registerValues)
	{
		ArrayList<String> registersToSelect = new ArrayList<String>();
		// Values with a null long name are skipped, so an empty or all-null set sends an empty
		// selection list.
		for (RegisterValue rv : registerValues) {
			String longName = rv.getLongName();
			if (longName != null)
				registersToSelect.add(longName);
		}
		
		mValueTree.setNodesToSelect(registersToSelect);
		mValueTree.updateTree(false);
	}

	
		
	@Override
	public String getSearchDialogTitle()
	{
		return RegisterPanel_LS.SEARCH_TITLE;
	}

	@Override
	public String getSearchDialogMessage()
	{
		return RegisterPanel_LS.SEARCH_MESSAGE;
	}
	
	public void editorChanged(Outline outline)
	{
	}

	
	@Override
	public void updateEnablement()
	{
	    // The search button is null until it is created. Once it exists, it is enabled only when
	    // the panel is not frozen and the controller allows register access.
	    if (mSearchButton != null)
	    	mSearchButton.setEnabled(!isFrozen() && getController().getPermissions().canAccessRegisters());
	}
	

	@Override
	protected boolean shouldBeEnabled(ControllerStatePermissions permissions)
	{
	    return permissions.canAccessRegisters();
	}
	
	@Override
	public void clearEngineCaches() 
	{
		ConnectionController controller = 
			getPage().getAnchor().getController();
		// If the anchor has no controller, this does nothing.
		if (controller != null)
			controller.handleClearEngineCaches(true);
	}
}
