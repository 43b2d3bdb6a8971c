/*
 * Gives clipboard selections a transfer type of their own. The type is registered once per run and
 * reached through the single instance that getTransfer() returns.
 */
package com.belbelio.debugger.util;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.Transfer;

/**
 * A local selection transfer for the clipboard. It has its own type, so a selection copied to
 * the clipboard is kept apart from the one a drag and drop operation holds in
 * {@link LocalSelectionTransfer#getTransfer()}.
 */
public class ClipboardLocalSelectionTransfer extends LocalSelectionTransfer
{
	/**
	 * Adding the start time makes the type name differ on each run, so the clipboard does not
	 * match a type registered by another running workbench.
	 */
	private static final String TYPE_NAME = "com.belbelio.debugger.clipboard-local-selection-transfer" + System.currentTimeMillis(); //$NON-NLS-1$
	private static final int TYPE_ID = registerType(TYPE_NAME);
	private static final ClipboardLocalSelectionTransfer INSTANCE = new ClipboardLocalSelectionTransfer();

	private ClipboardLocalSelectionTransfer()
	{
	}

	public static ClipboardLocalSelectionTransfer getTransfer()
	{
		return INSTANCE;
	}

	@Override
	protected int[] getTypeIds()
	{
		return new int[] { TYPE_ID };
	}

	@Override
	protected String[] getTypeNames()
	{
		return new String[] { TYPE_NAME };
	}
}
