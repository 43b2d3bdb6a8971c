/*
 * Accepts one dropped item at a time and turns it into text for the owning AddressTracker. Code
 * elements, memory ranges, symbol transfers, expression nodes and plain text go to updateSize.
 * Value transfers and node rows carrying an expression go to updateExpression with a null second
 * argument.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debugger.model.ValueTransfer;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.DebugDropper;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.debugger.views.symbols.functions.SymbolTransfer;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Control;

/**
 * Handles dropping values onto the size field of an address tracker.
 */
public class SizeTrackerDropper extends DebugDropper
{
    /**
     * Owning tracker; it is set once in the constructor and receives every accepted drop.
     */
    private AddressTracker mTracker;

    
    /**
     * Creates a new SizeTrackerDropper.
     * 
     * @param   tracker     the tracker that owns the size field
     * @param   control     the control with which to associate this dropper
     */
    public SizeTrackerDropper(AddressTracker tracker, Control control)
    {
        super(control, 4);
        mTracker = tracker;
        
        // Only one dropped item is handled per drop.
        setMultipleDropSupport(false);
    }
    
    
    /**
     * Overrides superclass
     */
    @Override
    public void dragEnter(final DropTargetEvent event)
    {
        super.dragEnter(event);
    }
    

    /**
     * Overrides superclass
     */
    @Override
    public void dragOver(final DropTargetEvent event)
    {
        super.dragOver(event);
    }
    

    /**
     * Overrides superclass
     */
    @Override
    protected boolean dropElement(ICElement element)
    {
        // The element's name is passed on as the size text for the tracker to resolve.
        mTracker.updateSize(element.getElementName());
        
        return true;
    }
    

    /**
     * Overrides superclass
     */
    @Override
    protected boolean dropMemoryBlock(IMemoryRange block)
    {
        // An empty range has no usable size, so it is only logged, yet true is still returned.
        if (block.isEmpty())
        {
            DebuggerPlugin.log("Unable to drop item without an address");
        }
        else
        {
            // The byte count goes in as decimal text; a range of 256 bytes becomes "256".
            mTracker.updateSize(Long.toString(block.getSize()));
        }

        return true;
    }
    
    
    /**
     * Overrides superclass
     */
    @Override
    protected boolean dropSymbolTransfer(SymbolTransfer transfer)
    {
        mTracker.updateSize(Long.toString(transfer.getSize()));
        
        return true;
    }
    

    /**
     * Overrides superclass
     */
    @Override
    protected boolean dropNodeTransferObjects(NodeTransferObject[] objects)
    {
        // Returns false only for a null or empty array. Otherwise only the first object is used,
        // and true is returned even when that object is logged as not being an expression.
        if ((objects != null) && (objects.length > 0))
        {
            final NodeTransferObject obj = objects[0];
            
            if (obj.isExpression())
            {
                mTracker.updateSize(obj.getExpression());
            }
            else
            {
                DebuggerPlugin.log("Unable to drop " + obj + " because it does not represent an expression");
            }
            
            return true;
        }
        
        return false;
    }
    

    /**
     * Overrides superclass
     */
    @Override
    protected boolean dropValueTransfer(ValueTransfer vt)
    {
        // Unlike most handlers here, this sets the tracker's expression, using the value's long
        // name.
        mTracker.updateExpression(vt.getValue().getLongName(), null);
        
        return true;
    }

    
    /**
     * Overrides superclass
     */
    @Override
    protected boolean dropNodeRow(VTNodeRow node)
    {
        // Rows without an expression transfer are refused with false.
        if (node.hasExpressionTransfer())
        {
            mTracker.updateExpression(node.getNodeTransfer().getExpression(), null);
            
            return true;
        }
        
        return false;
    }
    
    
    /**
     * Overrides superclass
     */
    @Override
    protected boolean dropText(String text)
    {
        mTracker.updateSize(text);
        
        return true;
    }
}
