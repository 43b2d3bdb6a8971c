/*
 * Toolbar action that opens ConfigurationDialog on the active shell, seeded with the page's
 * current channels. When the dialog closes with OK, the configuration it built replaces the page's
 * configuration.
 */
package com.belbelio.debugger.views.events;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

public class ConfigurationAction extends Action
{
	private EventsPage		mPage;

	/*------------------------------------------------------------------------------*/

	public ConfigurationAction(EventsPage channelPage)
	{
		super(	ConfigurationAction_LS.CONFIGURE, DebuggerPlugin.getImageDescriptor("Configure.gif")); //$NON-NLS-1$
		mPage = channelPage;
		setToolTipText(ConfigurationAction_LS.CONFIGURE_TOOLTIP);
	}
	/*------------------------------------------------------------------------------*/

	@Override
	public void run()
	{
		// With no connection controller or no event controller, the action does nothing, and no
		// dialog appears.
		ConnectionController connectionController = mPage.getAnchor().getController();
		if (connectionController != null) {
			EventViewerController eventViewController = connectionController.getEventController();

			if (eventViewController != null) {
				ConfigurationDialog dialog = new ConfigurationDialog(
																PlatformUI.getWorkbench().getDisplay().getActiveShell(),
																eventViewController,
																mPage.getChannels());
				// Cancelling leaves the page's configuration untouched; only OK passes the
				// dialog's result back.
				if (dialog.open() == Window.OK) {
					mPage.setConfiguration(dialog.getConfiguration());
				}
			}
		}
	}
	/*------------------------------------------------------------------------------*/
}
