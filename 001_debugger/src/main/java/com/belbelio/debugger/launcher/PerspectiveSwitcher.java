/*
 * Both public entry points pick a preference key and a message word, then share one routine. That
 * routine filters on the caller's thread and does the real work in a runnable queued on the
 * display. The preference is read twice: once early to drop "never" without queuing anything, and
 * again on the UI thread, where it decides between asking, switching and doing nothing.
 */
package com.belbelio.debugger.launcher;

import com.belbelio.debugger.plugin.DebugPerspectiveFactory;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.preferences.PreferenceConstants;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * Brings the debug perspective to the front when a connection is launched or a breakpoint is hit.
 * Each case has its own preference holding "always", "never" or "prompt"; with "prompt" the user
 * is asked, and ticking the toggle stores the answer as "always" or "never".
 */
public class PerspectiveSwitcher
{
	/**
	 * True while the question is on screen. Its dialog runs the UI thread's queue, where another
	 * one (the launch's first stop at a breakpoint) would ask again on top of it.
	 */
	private static boolean sAsking;

	private PerspectiveSwitcher()
	{
	}

	public static void showDebuggerPerspectiveForLaunch()
	{
		showDebuggerPerspective(PreferenceConstants.SHOULD_SWITCH_PREFERENCE_LAUNCH_KEY, PerspectiveSwitcher_LS.LAUNCH_TYPE);
	}

	public static void showDebuggerPerspectiveForBreakpoint()
	{
		showDebuggerPerspective(PreferenceConstants.SHOULD_SWITCH_PREFERENCE_BREAK_KEY, PerspectiveSwitcher_LS.BREAKPOINT_TYPE);
	}

	/**
	 * May be called from any thread; the question and the switch run on the UI thread, after the
	 * caller has moved on.
	 */
	private static void showDebuggerPerspective(final String key, final String type)
	{
		final IPreferenceStore store = DebuggerPlugin.getPreferences();
		// With no preference store or no running workbench, as in a headless run, there is no
		// question and no switch.
		if (store == null || !PlatformUI.isWorkbenchRunning())
		{
			return;
		}
		if (MessageDialogWithToggle.NEVER.equals(store.getString(key)))
		{
			return;
		}

		final IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if (window == null)
				{
					return;
				}
				// Nothing to ask when the debug perspective is already showing.
				IWorkbenchPage page = window.getActivePage();
				IPerspectiveDescriptor current = (page == null) ? null : page.getPerspective();
				if (current != null && DebugPerspectiveFactory.ID.equals(current.getId()))
				{
					return;
				}

				// Read again here because it may have changed since the caller's check, for
				// example through the toggle of an earlier question.
				String choice = store.getString(key);
				if (MessageDialogWithToggle.PROMPT.equals(choice))
				{
					// Only touched on the UI thread, so a plain static flag is enough; a second
					// request that arrives while the question is open is dropped, not queued.
					if (sAsking)
					{
						return;
					}
					MessageDialogWithToggle dialog;
					sAsking = true;
					try
					{
						dialog = MessageDialogWithToggle.openYesNoQuestion(window.getShell(),
								PerspectiveSwitcher_LS.SWITCH_TITLE,
								MessageFormat.format(PerspectiveSwitcher_LS.SWITCH_MESSAGE, type),
								null, false, store, key);
					}
					finally
					{
						// Cleared in finally so that a dialog that fails does not block every
						// later question.
						sAsking = false;
					}
					if (dialog.getReturnCode() != IDialogConstants.YES_ID)
					{
						return;
					}
				}
				else if (!MessageDialogWithToggle.ALWAYS.equals(choice))
				{
					return;
				}

				try
				{
					workbench.showPerspective(DebugPerspectiveFactory.ID, window);
				}
				catch (WorkbenchException e)
				{
					// A failed switch is only logged; the user sees nothing.
					DebuggerPlugin.log(e);
				}
			}
		});
	}
}
