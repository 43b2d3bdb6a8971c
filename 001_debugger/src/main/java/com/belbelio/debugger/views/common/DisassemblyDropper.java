/*
 * Turns drops onto a disassembly control into expression evaluations on the AddressTracker held by
 * the superclass. Each drop hook pulls a string expression from the dropped object and passes it
 * to evaluateExpression, adding a length only for memory selections. Drags are refused while the
 * control is a DisassemblyScrollCanvas that is itself the drag source or is frozen. Most hooks
 * return true once they have handled a drop, even when they only wrote a log message.
 */
package com.belbelio.debugger.views.common;

import com.belbelio.debugger.model.ValueTransfer;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IMemoryRange;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.debugger.views.disassembly.DisassemblyScrollCanvas;
import com.belbelio.debugger.views.memory.MemorySelectionBlock;
import com.belbelio.debugger.views.symbols.functions.SymbolTransfer;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.widgets.Control;

public class DisassemblyDropper extends AddressTrackerDropper
{
	/**
	 * Kept so the drag hooks can check whether the control is a DisassemblyScrollCanvas; any other
	 * control never blocks a drop here.
	 */
	private Control mControl;

	public DisassemblyDropper(AddressTracker tracker, Control control)
	{
		super(tracker, control);
		mControl = control;
	}

	/**
	 * When the drop is refused, the superclass is not called, so the detail stays DND.DROP_NONE.
	 */
	@Override
	public void dragEnter(DropTargetEvent event)
	{
		// This drop is only appropriate if we are not currently
		// the drag source and not frozen.
		
		if (mControl instanceof DisassemblyScrollCanvas &&
				(((DisassemblyScrollCanvas) mControl).isDragSource() || ((DisassemblyScrollCanvas) mControl).isFrozen()))
		{
			// Disable the drop operation.
			event.detail = DND.DROP_NONE;
		}
		else
		{
			super.dragEnter(event);
		}
	}

	
	/**
	 * The check runs again on every move because the canvas can start dragging or become frozen
	 * after dragEnter has accepted the drag.
	 */
	@Override
	public void dragOver(DropTargetEvent event)
	{
		// This drop is only appropriate if we are not currently
		// the drag source and not frozen.
		
		if (mControl instanceof DisassemblyScrollCanvas &&
				(((DisassemblyScrollCanvas) mControl).isDragSource() || ((DisassemblyScrollCanvas) mControl).isFrozen()))
		{
			// Disable the drop operation.
			event.detail = DND.DROP_NONE;
		}
		else
		{
			super.dragOver(event);
		}
	}

	
	@Override
	protected boolean dropElement(ICElement element)
	{
		// Evaluate the entry.
		String expression = element.getElementName();
		getTracker().evaluateExpression(expression, null, false);

		return true;
	}

	@Override
	protected boolean dropMemoryBlock(IMemoryRange blockData)
	{
		// An empty range has no address to evaluate, so it is only logged, yet it still counts as
		// handled.
		if (blockData.isEmpty())
		{
			DebuggerPlugin.log("Unable to drop item without an address");
		}
		else
		{
			Object blockAddress = blockData.getAddress();
			String expression = blockAddress.toString();
			getTracker().evaluateExpression(expression, null, false);
		}
		return true;
	}

	@Override
	protected boolean dropMemoryBlock(MemorySelectionBlock blockData)
	{
		Object blockAddress = blockData.getAddress();
		String expression = blockAddress.toString();
		// The block size becomes the length argument, so a 16-byte selection passes "16" along
		// with its start address; every other hook passes null here.
		String length = Long.valueOf(blockData.getSize()).toString();
		getTracker().evaluateExpression(expression, length, false);

		return true;
	}

	@Override
	protected boolean dropSymbolTransfer(SymbolTransfer transfer)
	{
		SymbolTransfer.SymbolTransferType type = transfer.getType();
		// FUNCTION evaluates the symbol's expression with the flag set to true, MODULE evaluates
		// the module address as text with false, and any other type does nothing but still returns
		// true.
		switch (type)
		{
			case FUNCTION:
				getTracker().evaluateExpression(transfer.getExpression(), null, true);
				break;

			case MODULE:
				Object address = transfer.getAddress();
				String expata = address.toString();
				getTracker().evaluateExpression(expata, null, false);
				break;

			default:
				break;
		}
		return true;
	}

	@Override
	protected boolean dropValueTransfer(ValueTransfer expression)
	{
		// Use the long version of the variable name, not the short user created name.
		String name = expression.getValue().getLongName();
		getTracker().evaluateExpression(name, null, true);
		return true;
	}

	@Override
	protected boolean dropNodeRow(VTNodeRow node)
	{
		// A row without an expression transfer returns false, so it is reported as not handled.
		boolean rc = false;
		boolean hasExp = node.hasExpressionTransfer();
		if (hasExp)
		{
			NodeTransferObject data = node.getNodeTransfer();
			String expression = data.getExpression();
			getTracker().evaluateExpression(expression, null, true);
			rc = true;
		}
		return rc;
	}

	@Override
	protected boolean dropNodeTransferObjects(NodeTransferObject[] datas)
	{
		boolean rc = false;
		if (datas != null && datas.length > 0)
		{
			// Only the first object is used and the rest are ignored; a first object that is not
			// an expression is logged but still counts as handled.
			NodeTransferObject t = datas[0];
			if (t.isExpression())
			{
				String expression = t.getExpression();
				getTracker().evaluateExpression(expression, null, true);
			}
			else
			{
				String message = "Unable to drop ";
				message += t;
				message += " because it does not represent an address";
				DebuggerPlugin.log(message);
			}
			rc = true;
		}
		return rc;
	}

	@Override
	protected boolean dropText(String text)
	{
		// The dropped text is passed unchanged as the expression, with no length.
		getTracker().evaluateExpression(text, null, false);

		return true;
	}
}
