/*
 * Wraps the SWT clipboard for the debugger's copy and paste. Each getter reads one transfer type
 * and casts the result. The setters build matching data and transfer arrays for a single
 * setContents call.
 */
package com.belbelio.debugger.util;

import com.belbelio.debugger.views.common.outline.NodeTransfer;
import com.belbelio.debugger.views.common.outline.NodeTransferObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ResourceTransfer;

/**
 * Reads and writes the system clipboard. Every method opens its own clipboard on the default
 * display and disposes it again, so call them on the UI thread.
 */
public class ClipboardUtils
{
	private ClipboardUtils()
	{
	}

	/**
	 * @return the clipboard content of the given type, or null if it holds none
	 */
	private static Object getContents(Transfer transfer)
	{
		// Each call opens a fresh clipboard and disposes it in finally, even when the read throws,
		// so no clipboard handle outlives the method.
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try
		{
			return clipboard.getContents(transfer);
		}
		finally
		{
			clipboard.dispose();
		}
	}

	public static String getClipboardText()
	{
		// The cast passes null through when the clipboard holds no text.
		return (String) getContents(TextTransfer.getInstance());
	}

	public static String[] getClipboardFileTransfers()
	{
		return (String[]) getContents(FileTransfer.getInstance());
	}

	public static IResource[] getClipboardResourceTransfers()
	{
		return (IResource[]) getContents(ResourceTransfer.getInstance());
	}

	public static NodeTransferObject[] getClipboardNodeTransfers()
	{
		return (NodeTransferObject[]) getContents(NodeTransfer.getInstance());
	}

	/**
	 * @return the selection last copied within this workbench, or null if the clipboard no longer
	 *         holds it
	 */
	public static ISelection getClipboardLocalSelection()
	{
		return (ISelection) getContents(ClipboardLocalSelectionTransfer.getTransfer());
	}

	/**
	 * Puts the text on the clipboard. An empty text leaves the clipboard as it is.
	 */
	public static void setClipboard(String text)
	{
		setClipboard(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
	}

	/**
	 * Puts the selection on the clipboard for this workbench, together with its text for other
	 * applications.
	 */
	public static void setClipboard(IStructuredSelection selection, String text)
	{
		// The selection object is held by the transfer itself and the clipboard only records that
		// its type is present. So the selection can be read back only within this workbench, and
		// only until another selection replaces it.
		ClipboardLocalSelectionTransfer.getTransfer().setSelection(selection);
		setClipboard(new Object[] { selection, text },
				new Transfer[] { ClipboardLocalSelectionTransfer.getTransfer(), TextTransfer.getInstance() });
	}

	/**
	 * Puts each data item on the clipboard with the transfer at the same index. Null items and
	 * empty texts, which the clipboard refuses, are left out.
	 */
	public static void setClipboard(Object[] data, Transfer[] transfers)
	{
		List<Object> items = new ArrayList<Object>();
		List<Transfer> types = new ArrayList<Transfer>();
		for (int i = 0; i < data.length; i++)
		{
			// Items and transfers are filtered together, so the index pairing survives: [null,
			// "x"] with [A, Text] becomes ["x"] with [Text].
			if (data[i] != null && !"".equals(data[i]))
			{
				items.add(data[i]);
				types.add(transfers[i]);
			}
		}
		// With nothing left to put, the clipboard is not opened and its old content stays.
		if (items.isEmpty())
		{
			return;
		}
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try
		{
			clipboard.setContents(items.toArray(), types.toArray(new Transfer[types.size()]));
		}
		finally
		{
			clipboard.dispose();
		}
	}
}
