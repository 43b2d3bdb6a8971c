/*
 * An address tracker widget for the memory view that changes only the drag-and-drop setup: the
 * address control gets a MemoryDropper and the size control a SizeTrackerDropper, both tied to the
 * same tracker, while everything else comes from AddressTrackerWidget.
 */
package com.belbelio.debugger.views.memory;

import com.belbelio.debugger.views.common.AddressTracker;
import com.belbelio.debugger.views.common.AddressTrackerWidget;
import com.belbelio.debugger.views.common.MemoryDropper;
import com.belbelio.debugger.views.common.SizeTrackerDropper;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MemoryTrackerWidget extends AddressTrackerWidget
{
    public MemoryTrackerWidget(Composite parent,
            AddressTracker tracker,
            String addressLabel,
            String addressHint,
            String sizeLabel,
            String sizeHint)
    {
        super(parent, tracker, addressLabel, addressHint, sizeLabel, sizeHint) ;
    }

    /**
     * Enable DnD feature for the memory inspector
     */
    @Override
    public void setupDragAndDropSupport(AddressTracker tracker,
                                           Control address,
                                           Control size)
    {
        // The droppers are created for their effect on the controls and are not stored here.
        new MemoryDropper(tracker, address) ;
        new SizeTrackerDropper(tracker, size) ;
    }
}
