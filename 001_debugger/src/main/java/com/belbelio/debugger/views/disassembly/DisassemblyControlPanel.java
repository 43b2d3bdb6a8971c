/*
 * Hosts the address and range entry for the disassembly view in a one-column grid. It first
 * creates an AddressTracker, then a DisassemblyTrackerWidget bound to it, and registers the widget
 * back with the tracker, so each references the other. The tracker is exposed to callers, and
 * initializeGlobalActionHandler reaches the widget through it.
 */
package com.belbelio.debugger.views.disassembly;

import com.belbelio.debug.service.symbols.IServiceSymbol;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.views.common.AddressTracker;
import com.belbelio.debugger.views.common.AddressTrackerWidget;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;

/**
 * The view within the DisassemblyView containing the address, range and other controls.
 * 
 */
public class DisassemblyControlPanel extends Composite
{
    /**
     * Limits passed straight to AddressTracker; how they bound the range is decided there.
     */
    private static final int MAX_RANGE = 10000;
    private static final int MAX_RANGE_BITS = 16;
    private static final String DEFAULT_RANGE = "100";
    private AddressTracker mAddressTracker;

	public DisassemblyControlPanel(Composite parent, UXContext context)
    {
        super(parent, SWT.NONE);
        
        GridLayoutFactory.swtDefaults().margins(4, 2).spacing(4, 2).numColumns(1).applyTo(this);

        // prepare the tracker
        mAddressTracker = new AddressTracker(context, DEFAULT_RANGE, MAX_RANGE, MAX_RANGE_BITS, 
        		true, IServiceSymbol.SymbolKind.CODE, "$LR", DEFAULT_RANGE);
    	// The widget needs the tracker to exist and must be registered with it before
    	// initializeGlobalActionHandler runs, because that method fetches the widget from the
    	// tracker.
    	AddressTrackerWidget widget = new DisassemblyTrackerWidget(this, getAddressTracker(),
    			DisassemblyControlPanel_LS.ADDRESS, DisassemblyControlPanel_LS.ADDRESS_TOOLTIP,
    			DisassemblyControlPanel_LS.RANGE, DisassemblyControlPanel_LS.RANGE_TOOLTIP);
    	getAddressTracker().setAddressTrackerWidget(widget);
    	widget.setToolTipText(DisassemblyControlPanel_LS.ADDRESS_TOOLTIP);
        // Fills the width and centers vertically, so the entry widens with the view but keeps its
        // natural height.
        GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(widget);
    }

	public void initializeGlobalActionHandler(IActionBars bars) 
	{
		mAddressTracker.getAddressTrackerWidget().initializeGlobalActionHandler(bars);
	}

	public AddressTracker getAddressTracker()
	{
		return mAddressTracker;
	}
}
