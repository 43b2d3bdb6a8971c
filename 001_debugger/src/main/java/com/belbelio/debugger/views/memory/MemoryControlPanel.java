/*
 * Builds the control strip for a memory view: a one-column composite holding one
 * MemoryTrackerWidget that edits address and range. The widget is wired both ways to an
 * AddressTracker created for data symbols. Callers reach the tracker through getAddressTracker and
 * hook up global actions through initializeGlobalActionHandler.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debug.service.symbols.IServiceSymbol;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.views.common.AddressTracker;
import com.belbelio.debugger.views.common.AddressTrackerWidget;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;

public class MemoryControlPanel extends Composite {

	private AddressTracker mAddressTracker;

	private static final int MAX_RANGE_BITS = 20;

	/**
	 * 1000000 fits within MAX_RANGE_BITS, since 2 to the 20th is 1048576.
	 */
	private static final int MAX_RANGE = 1000000;

	public static final int DEFAULT_RANGE = 1024;

	/**
	 * The text form of DEFAULT_RANGE; keep the two equal.
	 */
	public static final String DEFAULT_RANGE_EXPRESSION = "1024";

	public MemoryControlPanel(Composite parent, UXContext context) {
		super(parent, SWT.NONE);

		GridLayoutFactory.swtDefaults().margins(4, 2).spacing(4, 2).numColumns(1).applyTo(this);

		// Create the address tracker. Supply the control context
		mAddressTracker = new AddressTracker(context, DEFAULT_RANGE_EXPRESSION, MAX_RANGE, MAX_RANGE_BITS, false, IServiceSymbol.SymbolKind.DATA);

		// Talk to the model via the tracker
		AddressTrackerWidget addressWidget = new MemoryTrackerWidget(this, mAddressTracker, MemoryControlPanel_LS.ADDRESS, MemoryControlPanel_LS.ADDRESS_TOOLTIP,
				MemoryControlPanel_LS.RANGE, MemoryControlPanel_LS.RANGE_TOOLTIP);
		// initializeGlobalActionHandler reaches the widget only through the tracker, so this back
		// link is what connects them.
		mAddressTracker.setAddressTrackerWidget(addressWidget);
		addressWidget.setToolTipText(MemoryControlPanel_LS.ADDRESS_TOOLTIP);
		GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(addressWidget);
	}

	public void initializeGlobalActionHandler(IActionBars bars) {
		mAddressTracker.getAddressTrackerWidget().initializeGlobalActionHandler(bars);
	}

	public AddressTracker getAddressTracker() {
		return mAddressTracker;
	}
}
