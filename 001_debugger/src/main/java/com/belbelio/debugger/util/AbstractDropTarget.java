/*
 * Decides, while a drag moves over a control, whether it may drop here and with which data type
 * and operation. dragEnter, dragOver and dragOperationChanged all run the same check, and the drop
 * itself is left to subclasses.
 */
package com.belbelio.debugger.util;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drop target listener that accepts a drag when it offers one of the given transfer types. The
 * first offered type that a transfer supports becomes the event's current data type, and the
 * operation is the default one when the drag source allows it. Subclasses handle the drop.
 */
public abstract class AbstractDropTarget implements DropTargetListener
{
	private final Transfer[] mTransfers;
	private final int mDefaultDrop;

	/**
	 * @param transfers the accepted transfer types, in order of preference
	 * @param defaultDrop the operation to use, one of the {@link DND} DROP_ constants
	 */
	public AbstractDropTarget(Transfer[] transfers, int defaultDrop)
	{
		mTransfers = transfers;
		mDefaultDrop = defaultDrop;
	}

	@Override
	public void dragEnter(DropTargetEvent event)
	{
		accept(event);
	}

	@Override
	public void dragOver(DropTargetEvent event)
	{
		accept(event);
	}

	@Override
	public void dragLeave(DropTargetEvent event)
	{
	}

	@Override
	public void dragOperationChanged(DropTargetEvent event)
	{
		accept(event);
	}

	@Override
	public void dropAccept(DropTargetEvent event)
	{
	}

	private void accept(DropTargetEvent event)
	{
		// Transfers form the outer loop and offered types the inner one. So the caller's
		// preference order picks the data type, not the order in which the drag source lists its
		// types.
		for (Transfer transfer : mTransfers)
		{
			for (TransferData data : event.dataTypes)
			{
				if (transfer.isSupportedType(data))
				{
					event.currentDataType = data;
					// With DROP_COPY as the default, a drag offering DROP_COPY | DROP_MOVE gets
					// DROP_COPY, and one offering only DROP_MOVE gets DROP_NONE.
					event.detail = ((event.operations & mDefaultDrop) != 0) ? mDefaultDrop : DND.DROP_NONE;
					return;
				}
			}
		}
		event.detail = DND.DROP_NONE;
	}
}
