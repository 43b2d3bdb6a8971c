package com.belbelio.debugger.launcher2.tabs.connection.browser;

import com.belbelio.debug.configdatabase.interfaces.IRDDIInfo;
import com.belbelio.debug.configdatabase.interfaces.IScript;
import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.LocalizedMessages;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/***
 * The Dialog container of the debug hardware browser panel.
 * 
 */
public class DebugHardwareBrowserDialog extends TrayDialog
{

	private DebugHardwareBrowserPanel hwBrowserPanel = null;

	private IRDDIInfo rddiInfo  = null;
	private String configFile = null;
	private IScript browseScript = null;

	public DebugHardwareBrowserDialog(Shell parent, String configFile, IRDDIInfo rddiInfo)
	{
		super(parent);

		this.rddiInfo = rddiInfo;
		this.configFile = configFile;
		
		// The configuration-file variant has a narrower minimum width (340) than the script
		// variant (460).
		minDialogWidth = 340;
		minDialogHeight = 300;
		// Modify the default style: application-modal, resizable, with title and close button
		setShellStyle(SWT.APPLICATION_MODAL|SWT.BORDER|SWT.TITLE|SWT.RESIZE|SWT.CLOSE);
	}
	
	public DebugHardwareBrowserDialog(Shell parent, IScript browseScript)
	{
		super(parent);
		
		this.browseScript = browseScript;
		
		minDialogWidth = 460;
		minDialogHeight = 300;
		
		// Modify the default style: application-modal, resizable, with title and close button
		setShellStyle(SWT.APPLICATION_MODAL|SWT.BORDER|SWT.TITLE|SWT.RESIZE|SWT.CLOSE);
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		HelpContextIDs.register(parent,"com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION_BROWSER_DIALOG");
		// This reference is captured so the anonymous listeners below can reach the dialog.
		final DebugHardwareBrowserDialog thisDialog = this;
		
		// Create the custom panel that is our complete UI component
		// we put inside the BrowserDialogs SWT framework, below.
		if (browseScript != null)
		{
			// A browse script, when one is given, takes precedence over the configuration file and
			// RDDI info.
			hwBrowserPanel = new DebugHardwareBrowserPanel(parent, browseScript);
		}
		else
		{
			hwBrowserPanel = new DebugHardwareBrowserPanel(parent, configFile, rddiInfo);	
		}
	
		GridData panelLayout = GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create();
		hwBrowserPanel.setLayoutData(panelLayout);
		
		// When the table selection changes, enable the OK button
		// only if an available item is selected
		hwBrowserPanel.addTableListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event e)
			{
				// The button may be null or disposed if the table fires before the button bar
				// exists or after the dialog closes.
				Button okButton = thisDialog.getButton(IDialogConstants.OK_ID);
				if (okButton != null && !okButton.isDisposed())
				{
					BrowseResult hardware = hwBrowserPanel.getSelectedHardware();
					// OK is enabled only for a selection that is marked available; clearing the
					// selection disables it again.
					okButton.setEnabled(hardware != null && hardware.getAvailable());
				}
				}
		});
		
		// Close this dialog when double-click item is selected.
		// Need to check to see if the double-click-ed item is available as well.
		hwBrowserPanel.addTableListener(SWT.DefaultSelection, new Listener()
		{
			public void handleEvent(Event e)
			{
				BrowseResult hardware = hwBrowserPanel.getSelectedHardware();
				if (hardware != null && hardware.getAvailable())
				{
					// close() does not set CANCEL as the return code, so provideDialog treats a
					// double-click like OK and reads the selection.
					thisDialog.close();
				}
			}
		});

		return hwBrowserPanel;
	}

	/***
	 * Overridden to disable the OK button by default.
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createButtonBar(Composite parent)
	{
		Control superBar = super.createButtonBar(parent);
		// Make the OK button insensitive by default until there
		// is an available item selected in the list
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return superBar;
	}
	
	/***
	 * Provide a connection dialog result.
	 * 
	 * @return the BrowseResult of a found item if OK was pressed
	 * otherwise return null
	 */
	public BrowseResult provideDialog()
	{
		// Same as passing null; the argument is not used.
		return provideDialog(null);
	}
	
	protected int getDialogBoundsStrategy ()
	{
		// The dialog remembers both its position and its size.
		return DIALOG_PERSISTLOCATION | DIALOG_PERSISTSIZE;
	}
	
	static DialogSettings dialogSettings = null;
	
	protected IDialogSettings getDialogBoundsSettings()
	{
		// The settings are static and held in memory, so bounds are shared by every instance of
		// this dialog for as long as the class stays loaded.
		if (dialogSettings == null)
		{
			dialogSettings = new DialogSettings("");
		}
		
		return dialogSettings;
	}
	
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setMinimumSize(new Point (minDialogWidth, minDialogHeight));
		shell.setText (M_DIALOG_TITLE);
	}

	/***
	 * Provide a connection dialog result.
	 * 
	 * @param configFile - not used.
	 * 
	 * @return the BrowseResult of a found item if OK was pressed
	 * otherwise return null
	 */
	public BrowseResult provideDialog(String configFile)
	{
		BrowseResult debugHardware;
		
		// Closing the window from its title bar also counts as CANCEL and returns null.
		if (open() == DebugHardwareBrowserDialog.CANCEL)
		{
			debugHardware = null;
		}
		else
		{
			debugHardware = hwBrowserPanel.getSelectedHardware();
		}
		
		return debugHardware;
	}
		
	@Override
	public Point getInitialSize()
	{
		// The size is raised to the minimum even if the computed size is smaller; it is never
		// reduced.
		Point superSize = super.getInitialSize();
		if (superSize.x < minDialogWidth)
		{
			superSize.x = minDialogWidth;
		}
		if (superSize.y < minDialogHeight)
		{
			superSize.y = minDialogHeight;
		}
		return superSize;
	}
	
	int minDialogWidth;
	int minDialogHeight;
	
	/**
	 * Messages are initialized once, when the class loads, before any dialog can call
	 * configureShell.
	 */
	static
	{
		LocalizedMessages.initialize(DebugHardwareBrowserDialog.class);
	}
	
	private static String M_DIALOG_TITLE;
}
