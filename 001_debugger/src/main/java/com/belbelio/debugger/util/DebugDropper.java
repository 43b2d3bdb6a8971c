/*
 * Routes data dropped or pasted onto an SWT control to typed handler methods. Each handler here
 * returns false, so a subclass decides what is accepted by overriding them. The constructor
 * registers this object as the listener of a new DropTarget that takes local selections, node
 * transfers and text. drop picks one branch from the event's current data type. paste reads the
 * clipboard instead, trying a local selection, then node transfers, then text. The shared
 * multiple-drop flag decides whether either path stops after the first item.
 */
package com.belbelio.debugger.util;

import com.belbelio.debugger.model.ValueTransfer;
import com.belbelio.debugger.views.common.outline.NodeTransfer;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.debugger.views.memory.MemorySelectionBlock;
import com.belbelio.debugger.views.symbols.functions.SymbolTransfer;
import com.belbelio.debugger.views.target.TargetTransfer;

import java.util.Iterator;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Control;

/**
 * Convenience class for setting up a drop target for various types of data
 */
public class DebugDropper extends AbstractDropTarget
{
	/**
	 * Usable transfer types
	 */
	private static final Transfer[] transfers = {LocalSelectionTransfer.getTransfer(),
	                                             NodeTransfer.getInstance(),
	                                             TextTransfer.getInstance()};

	/**
	 * DropTarget created by the constructor on the given control; kept so callers can reach it
	 * through getDropTarget.
	 */
	private DropTarget mTarget;

	/**
	 * When false, drop stops iterating a local selection at the first item a handler accepts, and
	 * paste returns after the first item of a handled type whether or not it was accepted; true by
	 * default.
	 */
	private boolean mMultipleDropSupport = true;

	/**
	 * Constructor
	 *
	 * @param control the {@link Control} to add the drop support to
	 * @param defaultDrop the drop support mode as defined by {@link DND}
	 */
	public DebugDropper(Control control, int defaultDrop)
	{
		// The same transfer list and operation mask go to the superclass and to the DropTarget
		// below, so both agree on what can be dropped.
		super(transfers, defaultDrop);

		mTarget = new DropTarget(control, defaultDrop);
		mTarget.setTransfer(transfers);
		// Registering this object makes SWT call dragEnter, dragOver and drop below for the
		// control.
		mTarget.addDropListener(this);
	}

	/**
	 * Defines if this class should support dropping multiple data of multiple types
	 *
	 * @param multipleDrops - <code>true</code> to support multiple drops
	 */
	public void setMultipleDropSupport(boolean multipleDrops)
	{
		mMultipleDropSupport = multipleDrops;
	}

	/**
	 * Checks if this class has support for dropping multiple data of multiple types
	 *
	 * @return <code>true</code> if multiple drops are supported
	 */
	public boolean hasMultipleDropSupport()
	{
		return mMultipleDropSupport;
	}

	/**
	 * Retrieves the {@link DropTarget} that this class has been configured to support
	 *
	 * @return {@link DropTarget}
	 */
	public DropTarget getDropTarget()
	{
		return mTarget;
	}

	/**
	 * Each handler returns true when it accepted the item; these defaults accept nothing, so every
	 * drop is ignored until a subclass overrides the matching handler.
	 */
	protected boolean dropElement(ICElement element)
	{
		return false;
	}

	protected boolean dropMemoryBlock(IMemoryRange block)
	{
		return false;
	}

	protected boolean dropMemoryBlock(MemorySelectionBlock block)
	{
		return false;
	}

	protected boolean dropSymbolTransfer(SymbolTransfer transfer)
	{
		return false;
	}

	protected boolean dropValueTransfer(ValueTransfer transfer)
	{
		return false;
	}

	protected boolean dropText(String text)
	{
		return false;
	}

	protected boolean dropNodeTransferObjects(NodeTransferObject[] nodes)
	{
		return false;
	}

	protected boolean dropNodeRow(VTNodeRow node)
	{
		return false;
	}

	@Override
	public void drop(DropTargetEvent event)
	{
		// event.currentDataType selects exactly one branch, checked in the order local selection,
		// node transfer, text.
		if (LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType))
		{
			ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
			if (selection instanceof IStructuredSelection)
			{
				IStructuredSelection selections = (IStructuredSelection) selection;
				Iterator<?> iterator = selections.iterator();
				while (iterator.hasNext())
				{
					Object item = iterator.next();

					// These are separate ifs, not else-if, so an item that is an instance of
					// several handled types is offered to each matching handler in turn.
					if ((item instanceof ICElement) && dropElement((ICElement) item))
					{
						// A rejected item never stops the loop; only an accepted one does, and
						// only when multiple drops are off.
						if (!mMultipleDropSupport)
						{
							break;
						}
					}
					if ((item instanceof SymbolTransfer) && dropSymbolTransfer((SymbolTransfer) item))
					{
						if (!mMultipleDropSupport)
						{
							break;
						}
					}
					if ((item instanceof IMemoryRange) && dropMemoryBlock((IMemoryRange) item))
					{
						if (!mMultipleDropSupport)
						{
							break;
						}
					}
					if ((item instanceof MemorySelectionBlock) && dropMemoryBlock((MemorySelectionBlock) item))
					{
						if (!mMultipleDropSupport)
						{
							break;
						}
					}
					if ((item instanceof ValueTransfer) && dropValueTransfer((ValueTransfer) item))
					{
						if (!mMultipleDropSupport)
						{
							break;
						}
					}
					if ((item instanceof VTNodeRow) && dropNodeRow((VTNodeRow) item))
					{
						if (!mMultipleDropSupport)
						{
							break;
						}
					}
				}
			}
		}
		else if (NodeTransfer.getInstance().isSupportedType(event.currentDataType))
		{
			// The cast relies on NodeTransfer delivering a NodeTransferObject array in event.data;
			// a null or empty array is ignored without calling the handler.
			NodeTransferObject[] nodes = (NodeTransferObject[]) event.data;
			if (nodes != null && nodes.length > 0 && dropNodeTransferObjects(nodes))
			{
				// done
			}
		}
		else if (TextTransfer.getInstance().isSupportedType(event.currentDataType))
		{
			// TextTransfer supplies a String; null or empty text is never passed to dropText.
			String text = (String) event.data;
			if ((text != null) && !text.isEmpty() && dropText(text))
			{
				// done
			}
		}
	}

	/**
	 * Paste from the internal clipboard
	 */
	public void paste()
	{
		String text = null;
		// paste uses the clipboard's local selection rather than the drag one, and handles only
		// the four types below; ValueTransfer and VTNodeRow items are not offered.
		ISelection selection = ClipboardUtils.getClipboardLocalSelection();
		boolean dropped = false;
		if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection selections = (IStructuredSelection) selection;
			Iterator<?> iterator = selections.iterator();
			while (iterator.hasNext())
			{
				Object item = iterator.next();

				if (item instanceof ICElement)
				{
					// dropped is overwritten by each handled item, so only the last one decides
					// the fallbacks: for an accepted element followed by a rejected symbol,
					// dropped ends false and clipboard nodes are tried next.
					dropped = dropElement((ICElement) item);
					if (!mMultipleDropSupport)
					{
						// With multiple drops off, paste ends after the first item of a handled
						// type even if its handler returned false, so the node and text fallbacks
						// are skipped.
						return;
					}
				}
				else if (item instanceof SymbolTransfer)
				{
					dropped = dropSymbolTransfer((SymbolTransfer) item);
					if (!mMultipleDropSupport)
					{
						return;
					}
				}
				else if (item instanceof IMemoryRange)
				{
					dropped = dropMemoryBlock((IMemoryRange) item);
					if (!mMultipleDropSupport)
					{
						return;
					}
				}
				else if (item instanceof MemorySelectionBlock)
				{
					dropped = dropMemoryBlock((MemorySelectionBlock) item);
					if (!mMultipleDropSupport)
					{
						return;
					}
				}
			}
		}
		if (dropped)
		{
			return;
		}

		// Node transfers and then plain text are tried only when no selection item was reported
		// accepted; the first source whose handler accepts ends the method.
		NodeTransferObject[] nodes = ClipboardUtils.getClipboardNodeTransfers();
		if (nodes != null && nodes.length > 0 && dropNodeTransferObjects(nodes))
		{
			return;
		}

		text = ClipboardUtils.getClipboardText();
		if ((text != null) && !text.isEmpty() && dropText(text))
		{
			return;
		}
	}

	/**
	 * Checks if the data can be accepted by this drop target.
	 * <p>If the dragged selection contains a {@link TargetTransfer}, the event's detail field is set to
	 * {@link DND#DROP_NONE}.</p>
	 *
	 * @see AbstractDropTarget#dragEnter(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	@Override
	public void dragEnter(DropTargetEvent event)
	{
		// For any offered data type that is a local selection, the whole selection is scanned; a
		// TargetTransfer anywhere in it refuses the drop.
		for (int idx = 0; idx < event.dataTypes.length; ++idx)
		{
			TransferData t = event.dataTypes[idx];
			if (LocalSelectionTransfer.getTransfer().isSupportedType(t))
			{
				ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
				if (selection instanceof IStructuredSelection)
				{
					IStructuredSelection selections = (IStructuredSelection) selection;
					for (Iterator<?> iterator = selections.iterator(); iterator.hasNext(); )
					{
						Object o = iterator.next();
						if (o instanceof TargetTransfer)
						{
							// Returning right after setting DROP_NONE skips super.dragEnter, so
							// the superclass never handles this event.
							event.detail = DND.DROP_NONE;
							return;
						}
					}
				}
			}
		}

		super.dragEnter(event);
	}

	/**
	 * Checks if the data can be accepted by this drop target.
	 *
	 * @see AbstractDropTarget#dragOver(org.eclipse.swt.dnd.DropTargetEvent)
	 */
	@Override
	public void dragOver(DropTargetEvent event)
	{
		// Repeats the dragEnter check on each move, so a selection holding a TargetTransfer is
		// refused over the whole control and super.dragOver is skipped.
		for (int idx = 0; idx < event.dataTypes.length; ++idx)
		{
			TransferData t = event.dataTypes[idx];
			if (LocalSelectionTransfer.getTransfer().isSupportedType(t))
			{
				ISelection s = LocalSelectionTransfer.getTransfer().getSelection();
				if (s instanceof IStructuredSelection)
				{
					IStructuredSelection sel = (IStructuredSelection) s;
					for (Iterator<?> iterator = sel.iterator(); iterator.hasNext(); )
					{
						Object o = iterator.next();
						if (o instanceof TargetTransfer)
						{
							event.detail = DND.DROP_NONE;
							return;
						}
					}
				}
			}
		}

		super.dragOver(event);
	}
}
