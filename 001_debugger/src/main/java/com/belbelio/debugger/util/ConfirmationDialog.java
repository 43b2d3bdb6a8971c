/*
 * Lets small batches through and asks a yes/no question only when the count exceeds the threshold.
 * The count is filled into the message as argument {0}.
 */
package com.belbelio.debugger.util;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Asks the user before an operation creates many items at once, so that dropping or pasting a
 * large selection by mistake can be cancelled. Call on the UI thread.
 */
public class ConfirmationDialog
{
	/** Up to this many items are created without asking. */
	private static final int THRESHOLD = 10;

	private ConfirmationDialog()
	{
	}

	/**
	 * @return true when the expressions should be added
	 */
	public static boolean confirmExpressions(int count)
	{
		return confirm(ConfirmationDialog_LS.EXPRESSIONS_MESSAGE, count);
	}

	/**
	 * @return true when the breakpoints should be set
	 */
	public static boolean confirmBreakpoints(int count)
	{
		return confirm(ConfirmationDialog_LS.BREAKPOINTS_MESSAGE, count);
	}

	private static boolean confirm(String message, int count)
	{
		// Ten items pass without a question. Eleven bring up the question, and its answer becomes
		// the result, so Yes returns true.
		if (count <= THRESHOLD)
		{
			return true;
		}
		return MessageDialog.openQuestion(Display.getDefault().getActiveShell(), ConfirmationDialog_LS.TITLE,
				MessageFormat.format(message, count));
	}
}
