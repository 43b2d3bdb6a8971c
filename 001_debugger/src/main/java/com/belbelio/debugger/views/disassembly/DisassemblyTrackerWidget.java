/*
 * Specializes the shared address tracker widget for disassembly by choosing which drop handlers
 * attach to its two text controls; construction passes straight through to the base widget.
 */
package com.belbelio.debugger.views.disassembly;

import com.belbelio.debugger.views.common.AddressTracker;
import com.belbelio.debugger.views.common.AddressTrackerWidget;
import com.belbelio.debugger.views.common.DisassemblyDropper;
import com.belbelio.debugger.views.common.SizeTrackerDropper;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DisassemblyTrackerWidget extends AddressTrackerWidget {

    public DisassemblyTrackerWidget(Composite parent, AddressTracker itemTracker, String labelCaption,
   			String labelTooltip, String valueCaption, String valueTooltip) {
        super(parent, itemTracker, labelCaption, labelTooltip, valueCaption, valueTooltip); 
    }
    
    @Override
    public void setupDragAndDropSupport(AddressTracker tracker, Control addrText, Control rangeText)
    {
        // The address field takes disassembly drops and the range field takes size drops; neither
        // dropper is kept in a field here.
        new DisassemblyDropper(tracker, addrText);
        new SizeTrackerDropper(tracker, rangeText);
    }
}
