/*
 * Builds the run-control group of a debugger launch tab and moves its settings to and from a
 * launch configuration. The constructor lays out three run-mode radio buttons with a stop-symbol
 * field, two optional script rows with file and workspace browse buttons, and an optional block of
 * commands to run after connecting. initializeFrom fills the widgets from configuration attributes
 * and performApply writes them back. The static getRunType, isValid and setDefaults work on a
 * configuration alone, without any widgets. The run mode is read back only from the
 * stopAtExpression attribute, so both directions rely on getRunType decoding it the same way.
 */
package com.belbelio.debugger.launcher2.tabs.debugger;

import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debugger.launcher2.AbstractLaunchPanel;
import com.belbelio.debugger.launcher2.CheckBoxAdapter;
import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.ICheckBox;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.IOlyBrowseButton;
import com.belbelio.debugger.launcher2.ITextField;
import com.belbelio.debugger.launcher2.LaunchHelper;
import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.debugger.launcher2.OlyBrowseButtonAdapter;
import com.belbelio.debugger.launcher2.TextFieldAdapter;
import com.belbelio.debugger.launcher2.tabs.files.UIFactory;
import com.belbelio.eclipse.toolkit.widget.browser.BrowseButton;
import com.belbelio.eclipse.toolkit.widget.browser.WorkspaceBrowseButton;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * This class is used for the "Run" part in the model
 */
public class RunPanelView extends AbstractLaunchPanel implements SelectionListener, ModifyListener, IRunPanelView
{
	/**
	 * Runs once when the class is loaded, so it comes before any constructor call.
	 */
	static
	{
		LocalizedMessages.initialize (RunPanel.class);
	};

	/**
	 * Default stop symbol. It fills txtSymbol at construction and when loading stop-at-entry, it
	 * is the default stopAtExpression in setDefaults, and isStopAtMain compares against it.
	 */
	static String STOP_AT_MAIN_EXPRESSION = "main"; //$NON-NLS-1$

	/**
	 * Fixed stopAtExpression value that getRunType maps to STOP_AT_ENTRY. Any other non-null
	 * expression is read as stop at main.
	 */
	private static String STOP_AT_ENTRY_EXPRESSION = "*$ENTRYPOINT"; //$NON-NLS-1$

	/** Indicate that a connection only should be created - just connect to the target */
	private Button optConnectOnly;

	/** Indicate that the debugger should run the application and stop at the entry point */
	private Button optStopAtEntry;

	/** Indicate that the application should run the application and stop at a particular symbol */
	private Button optStopAtMain;

	/** Button for running the target initialization script, or not */
	private Button chkRunTargetInitializationScript;

	/** Button to popup target initialization script file browser */
	private BrowseButton cmdTargetInitializationScriptBrowse;

	/** Button to popup target initialization script workspace browser */
	private WorkspaceBrowseButton cmdTargetInitializationScriptWorkspace;

	/** The name of the target initialization script to run */
	private Text txtTargetInitializationScript;

	/** Button for running the debug initialization script, or not */
	private Button chkRunDebugInitializationScript;

	/** Button to popup debug initialization script file browser */
	private BrowseButton cmdDebugInitializationScriptBrowse;

	/** Button to popup debug initialization script workspace browser */
	private WorkspaceBrowseButton cmdDebugInitializationScriptWorkspace;

	/** The name of the debug initialization script to run */
	private Text txtDebugInitializationScript;

	/** Whether there are any commands to run after connect */
	private Button chkPostConnectExecCommands;

	/** Commands to execute after connection. */
	private Text txtPostConnectExecCommands;

	/**
	 * Specify symbol (or expression) to stop at when Stop At... option is selected.
	 */
	private Text txtSymbol;

	/**
	 * True only while initializeFrom is filling the widgets. SWT fires ModifyEvent on programmatic
	 * setText, so the modify listeners check this flag to avoid marking a freshly loaded
	 * configuration dirty.
	 */
	private volatile boolean updating = false;

	/**
	 * Receives makeDirty(true) whenever the user changes a control, which tells the enclosing tab
	 * that its configuration needs applying.
	 */
	private IDirtyListener dirtyListener;

	/**
	 * The group uses a 6-column grid. The first row is three radios of one cell each plus
	 * txtSymbol spanning 3 cells. Each checkbox spans the full 6 cells. Each script text spans 4
	 * cells, which leaves room for the two buttons created after it.
	 */
	public RunPanelView(Composite parent, IDirtyListener listener)
	{
		super(parent, listener);

		setLayout(new FillLayout());

		dirtyListener = listener;

		Group group = new Group(this, SWT.NONE);
		group.setText(DebuggerTabMessages.M_RUN_CONTROL);
		group.setToolTipText(DebuggerTabMessages.M_RUN_CONTROL_TOOLTIP);

		group.setLayout(GridLayoutFactory.swtDefaults().numColumns(6).create());

		optConnectOnly = new Button(group, SWT.RADIO);
		optConnectOnly.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Each anonymous listener marks the panel dirty without checking updating. SWT
				// does not fire selection events for programmatic setSelection, so these fire only
				// on user clicks.
				dirtyListener.makeDirty(true);
			}
		});
		optConnectOnly.setText(DebuggerTabMessages.M_CONNECT_ONLY);
		HelpContextIDs.register(optConnectOnly, "com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER_CMD_CONNECT_ONLY"); //$NON-NLS-1$
		optConnectOnly.setToolTipText(DebuggerTabMessages.M_CONNECT_ONLY_TOOLTIP);
		// Registering this panel as well routes the click through widgetSelected, which refreshes
		// enablement, for example enabling txtSymbol only under stop at main.
		optConnectOnly.addSelectionListener(this);
		optConnectOnly.setLayoutData(GridDataFactory.swtDefaults().span(1, 1).create());

		optStopAtEntry = new Button(group, SWT.RADIO);
		optStopAtEntry.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				dirtyListener.makeDirty(true);
			}
		});
		PlatformUI.getWorkbench().getHelpSystem().setHelp(optStopAtEntry,
															"com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER_CMD_STOP_AT_ENTRY"); //$NON-NLS-1$
		optStopAtEntry.setText(DebuggerTabMessages.M_STOP_AT_ENTRY);
		optStopAtEntry.setToolTipText(DebuggerTabMessages.M_STOP_AT_ENTRY_APP_TOOLTIP);
		optStopAtEntry.addSelectionListener(this);
		optStopAtEntry.setLayoutData(GridDataFactory.swtDefaults().span(1, 1).create());

		optStopAtMain = new Button(group, SWT.RADIO);
		optStopAtMain.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				dirtyListener.makeDirty(true);
			}
		});
		optStopAtMain.setText(DebuggerTabMessages.M_STOP_AT_MAIN);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(optStopAtMain,
															"com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER_CMD_STOP_AT_MAIN"); //$NON-NLS-1$
		optStopAtMain.setToolTipText(DebuggerTabMessages.M_STOP_AT_MAIN_TOOLTIP);
		optStopAtMain.addSelectionListener(this);
		optStopAtMain.setLayoutData(GridDataFactory.swtDefaults().span(1, 1).create());

		txtSymbol = new Text(group, SWT.BORDER);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(txtSymbol,
															"com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER_TXT_STOP_AT"); //$NON-NLS-1$
		// Starts with the default symbol, so choosing stop at main before any configuration is
		// loaded yields "main".
		txtSymbol.setText(STOP_AT_MAIN_EXPRESSION);
		// This listener and the anonymous one after it both check updating, so neither marks the
		// panel dirty while a configuration is being loaded.
		txtSymbol.addModifyListener(this);
		txtSymbol.setToolTipText(DebuggerTabMessages.M_SYMBOL_TOOLTIP);
		txtSymbol.setLayoutData(GridDataFactory.defaultsFor(txtSymbol).span(3, 1).create());
		txtSymbol.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				if (!updating)
					dirtyListener.makeDirty(true);
			}
		});

		chkRunTargetInitializationScript = new Button(group, SWT.CHECK);
		chkRunTargetInitializationScript.setText(DebuggerTabMessages.M_RUN_TARGET_INITIALIZATION_SCRIPT);
		HelpContextIDs.register(chkRunTargetInitializationScript,
								"com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER_OPT_RUN_DEBUG_SESSION_SCRIPT"); //$NON-NLS-1$
		chkRunTargetInitializationScript.setToolTipText(DebuggerTabMessages.M_RUN_TARGET_INITIALIZATION_SCRIPT_TOOLTIP);
		chkRunTargetInitializationScript.addSelectionListener(this);
		// Spanning all 6 columns puts the checkbox on its own row above its text field and browse
		// buttons.
		chkRunTargetInitializationScript.setLayoutData(GridDataFactory.swtDefaults().span(6, 1).create());

		txtTargetInitializationScript = new Text(group, SWT.BORDER);
		HelpContextIDs.register(txtTargetInitializationScript,
								"com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER_TXT_DEBUG_SESSION_SCRIPT"); //$NON-NLS-1$
		txtTargetInitializationScript.addModifyListener(this);
		txtTargetInitializationScript.setToolTipText(DebuggerTabMessages.M_TARGET_INITIALIZATION_SCRIPT_TOOLTIP);
		GridData debugSessionGd =
			GridDataFactory.defaultsFor(txtTargetInitializationScript).span(4, 1).create();
									// Centres the text vertically so it lines up with the browse
									// buttons in the same row.
									debugSessionGd.verticalAlignment = SWT.CENTER;
									txtTargetInitializationScript.setLayoutData(debugSessionGd);
									txtTargetInitializationScript.addModifyListener(new ModifyListener()
									{
										@Override
										public void modifyText(ModifyEvent e)
										{
											if (!updating)
												dirtyListener.makeDirty(true);
										}
									});

								    // filterTitles and filterValues are parallel arrays: the title
								    // at index i labels the file pattern at index i. Both script
								    // rows share them.
								    String[] filterTitles = new String[] {
									    DebuggerTabMessages.M_FILTER_DS_TITLE,
									    DebuggerTabMessages.M_FILTER_PY_TITLE,
									    DebuggerTabMessages.M_FILTER_ALL_TITLE
									};
									String[] filterValues = new String[] {
									    DebuggerTabMessages.M_FILTER_DS_VALUE,
									    DebuggerTabMessages.M_FILTER_PY_VALUE,
									    DebuggerTabMessages.M_FILTER_ALL_VALUE
									};

									// The browse button is bound to txtTargetInitializationScript,
									// so a chosen file lands in that field and in turn fires its
									// modify listeners.
									cmdTargetInitializationScriptBrowse = UIFactory.createFileBrowseButton(
										group, txtTargetInitializationScript, filterTitles, filterValues, 0);
									cmdTargetInitializationScriptBrowse.addSelectionListener(this);
																		cmdTargetInitializationScriptWorkspace = UIFactory.createWorkspaceButton(
										group, txtTargetInitializationScript);
									cmdTargetInitializationScriptWorkspace.addSelectionListener(this);

									chkRunDebugInitializationScript = new Button(group, SWT.CHECK);
									chkRunDebugInitializationScript.addSelectionListener(new SelectionAdapter()
									{
										@Override
										public void widgetSelected(SelectionEvent e)
										{
											dirtyListener.makeDirty(true);
										}
									});
									chkRunDebugInitializationScript.setText(DebuggerTabMessages.M_RUN_DEBUG_INITIALIZATION_SCRIPT);
									HelpContextIDs.register(chkRunDebugInitializationScript,
															"com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER_OPT_RUN_POST_CONNECT_SCRIPT"); //$NON-NLS-1$
									chkRunDebugInitializationScript.setToolTipText(DebuggerTabMessages.M_RUN_DEBUG_INITIALIZATION_SCRIPT_TOOLTIP);
									chkRunDebugInitializationScript.addSelectionListener(this);
									chkRunDebugInitializationScript.setLayoutData(GridDataFactory.swtDefaults().span(6, 1).create());
									txtDebugInitializationScript = new Text(group, SWT.BORDER);
									HelpContextIDs.register(txtDebugInitializationScript,
															"com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER_TXT_POST_CONNECT_SCRIPT"); //$NON-NLS-1$
									txtDebugInitializationScript.addModifyListener(this);
									txtDebugInitializationScript.setToolTipText(DebuggerTabMessages.M_DEBUG_INITIALIZATION_SCRIPT_TOOLTIP);
									GridData postConnectGd =
										GridDataFactory.defaultsFor(txtDebugInitializationScript).span(4, 1).create();
									postConnectGd.verticalAlignment = SWT.CENTER;
									txtDebugInitializationScript.setLayoutData(postConnectGd);
									txtDebugInitializationScript.addModifyListener(new ModifyListener()
									{
										@Override
										public void modifyText(ModifyEvent e)
										{
											if (!updating)
												dirtyListener.makeDirty(true);
										}
									});
																		cmdDebugInitializationScriptBrowse = UIFactory.createFileBrowseButton(
										group, txtDebugInitializationScript, filterTitles, filterValues, 0);
									cmdDebugInitializationScriptBrowse.addSelectionListener(this);
																		cmdDebugInitializationScriptWorkspace = UIFactory.createWorkspaceButton(
										group, txtDebugInitializationScript);
									cmdDebugInitializationScriptWorkspace.addSelectionListener(this);

									// Connect only is the initial mode until initializeFrom
									// selects the mode stored in a configuration.
									optConnectOnly.setSelection(true);
									optConnectOnly.addSelectionListener(new SelectionAdapter()
									{
										@Override
										public void widgetSelected(SelectionEvent e)
										{
											dirtyListener.makeDirty(true);
										}
									});

									// Set up the post-connection commands.
									chkPostConnectExecCommands = new Button(group, SWT.CHECK);
									chkPostConnectExecCommands.addSelectionListener(new SelectionAdapter()
									{
										@Override
										public void widgetSelected(SelectionEvent e)
										{
											dirtyListener.makeDirty(true);
										}
									});
									chkPostConnectExecCommands.setText(DebuggerTabMessages.M_EXECUTE_COMMANDS);
									chkPostConnectExecCommands.setToolTipText(DebuggerTabMessages.M_EXECUTE_COMMANDS_TOOLTIP);
									chkPostConnectExecCommands.addSelectionListener(this);
									chkPostConnectExecCommands.setLayoutData(GridDataFactory.swtDefaults().span(6, 1).create());
									HelpContextIDs.register(chkPostConnectExecCommands,
															"com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER_CHK_EXEC_COMMANDS"); //$NON-NLS-1$

									// FILL with grab in both directions lets the command box take
									// any spare space. heightHint 100 sets its preferred height,
									// and span 6 gives it a full row.
									GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
												  gd.horizontalSpan = 6;
												  gd.heightHint = 100;
									txtPostConnectExecCommands = new Text(group, SWT.MULTI | SWT.WRAP
																				 | SWT.V_SCROLL | SWT.BORDER);
									txtPostConnectExecCommands.setToolTipText(DebuggerTabMessages.M_EXECUTE_COMMANDS_TOOLTIP);
									txtPostConnectExecCommands.setLayoutData(gd);
									txtPostConnectExecCommands.addModifyListener(new ModifyListener()
									{
										@Override
										public void modifyText(ModifyEvent e)
										{
											if (!updating)
												dirtyListener.makeDirty(true);
										}
									});
									HelpContextIDs.register(txtPostConnectExecCommands,
															"com.belbelio.debugger.launcher2.HELPID_TAB_DEBUGGER_TXT_EXEC_COMMANDS"); //$NON-NLS-1$
									// Syncs the enabled states with the initial selections. All
									// checkboxes start unchecked and stop at main starts
									// unselected, so every script field, browse button, txtSymbol
									// and the command box start disabled.
									updateEnablement();
								}

	/**
	 * Derives each dependent control's enabled state from its controlling button. The two script
	 * rows follow their checkboxes, txtSymbol follows the stop-at-main radio, and the command box
	 * follows its checkbox. It runs after construction, after loading and on every selection, so
	 * any enableRunFromButtons change to txtSymbol is overwritten at the next call.
	 */
	private void updateEnablement()
	{
		txtTargetInitializationScript.setEnabled(chkRunTargetInitializationScript.getSelection());
		cmdTargetInitializationScriptBrowse.setEnabled(chkRunTargetInitializationScript.getSelection());
	    cmdTargetInitializationScriptWorkspace.setEnabled(chkRunTargetInitializationScript.getSelection());
		txtDebugInitializationScript.setEnabled(chkRunDebugInitializationScript.getSelection());
		cmdDebugInitializationScriptBrowse.setEnabled(chkRunDebugInitializationScript.getSelection());
		cmdDebugInitializationScriptWorkspace.setEnabled(chkRunDebugInitializationScript.getSelection());
		txtSymbol.setEnabled(optStopAtMain.getSelection());
		txtPostConnectExecCommands.setEnabled(chkPostConnectExecCommands.getSelection());
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event)
	{
		// Treats default selection, such as Enter in a field, the same as a normal selection.
		widgetSelected(event);
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		// Enablement is refreshed even while updating, since it depends only on the current
		// selections.
		updateEnablement();
		if (!updating)
			dirtyListener.makeDirty(true);
	}

	@Override
	public void modifyText(ModifyEvent event)
	{
		if (!updating)
			dirtyListener.makeDirty(true);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config)
	{
		// Clears the attributes that only some branches below set, so values from an earlier mode
		// never remain. Under connect only, stopAtExpression stays null, which getRunType reads
		// back as CONNECT_ONLY.
		config.setAttribute("stopAtExpression", (String)null); //$NON-NLS-1$
		config.setAttribute("runAfterConnect", false); //$NON-NLS-1$
		config.setAttribute("runScriptAfterConnect", (String)null); //$NON-NLS-1$

		// Connect only
		if (optConnectOnly.getSelection())
		{
			config.setAttribute("connectOnly", true); //$NON-NLS-1$
		}
		// Stop at entry
		else if (optStopAtEntry.getSelection())
		{
			config.setAttribute("connectOnly", false); //$NON-NLS-1$
			config.setAttribute("stopAtExpression", STOP_AT_ENTRY_EXPRESSION); //$NON-NLS-1$
		}
		// Stop at main
		else if (optStopAtMain.getSelection())
		{
			config.setAttribute("connectOnly", false); //$NON-NLS-1$
			// The typed symbol is stored as is. An empty field stores "", which getRunType still
			// reads as STOP_AT_MAIN and isValid then rejects with M_ERROR_NO_SYMBOL.
			config.setAttribute("stopAtExpression", txtSymbol.getText()); //$NON-NLS-1$
		}

		// A checked box stores the text even if it is empty, and an unchecked box stores null. On
		// load, initializeFrom treats any non-null value as checked, so "" reloads as checked with
		// an empty path, which validateScript reports as M_ERROR_NO_SCRIPT.
		if (chkRunTargetInitializationScript.getSelection())
			config.setAttribute("runTargetInitializationScript", txtTargetInitializationScript.getText()); //$NON-NLS-1$
		else
			config.setAttribute("runTargetInitializationScript", (String)null); //$NON-NLS-1$

		if (chkRunDebugInitializationScript.getSelection())
			config.setAttribute("runScriptAfterConnect", txtDebugInitializationScript.getText()); //$NON-NLS-1$
		else
			config.setAttribute("runScriptAfterConnect", (String)null); //$NON-NLS-1$
		
		// Both the flag and the text are always written, so commands typed while the box is
		// unchecked survive a save and reload.
		config.setAttribute("KEY_COMMANDS_AFTER_CONNECT", chkPostConnectExecCommands.getSelection()); //$NON-NLS-1$
		config.setAttribute("KEY_COMMANDS_AFTER_CONNECT_TEXT", txtPostConnectExecCommands.getText()); //$NON-NLS-1$
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config) throws CoreException
	{
		// Set before any setText so the modify listeners ignore these changes. It is cleared at
		// the very end, so if a getAttribute call throws CoreException partway through, the flag
		// stays true.
		updating = true;

		// No buttons
		optConnectOnly.setSelection(false);
		optStopAtEntry.setSelection(false);
		optStopAtMain.setSelection(false);

		// Select appropriate option
		switch (getRunType(config))
		{
			case CONNECT_ONLY:
				optConnectOnly.setSelection(true);
				break;
			case STOP_AT_MAIN:
				optStopAtMain.setSelection(true);
				// getRunType returned STOP_AT_MAIN only because this attribute is non-null, so
				// setText never receives null here.
				final String expression = config.getAttribute("stopAtExpression", (String)null); //$NON-NLS-1$
				txtSymbol.setText(expression);
				break;
			case STOP_AT_ENTRY:
				optStopAtEntry.setSelection(true);
				// Refills the symbol field with the default, so switching from stop at entry to
				// stop at main offers "main" rather than leftover text.
				txtSymbol.setText(STOP_AT_MAIN_EXPRESSION);
				break;
			default:
				break;
		}

		// Run the target initialization script, or not.
		final String debugSessionScript = config.getAttribute("runTargetInitializationScript", (String)null); //$NON-NLS-1$
		// A null attribute means the script is off. Any other value, even "", checks the box and
		// shows the value.
		if (debugSessionScript != null)
		{
			chkRunTargetInitializationScript.setSelection(true);
			txtTargetInitializationScript.setText(debugSessionScript);
		}
		else
		{
			chkRunTargetInitializationScript.setSelection(false);
			txtTargetInitializationScript.setText(""); //$NON-NLS-1$
		}

		// Run the debug initialization script, or not.
		final String postConnectScript = config.getAttribute("runScriptAfterConnect", (String)null); //$NON-NLS-1$
		if (postConnectScript != null)
		{
			chkRunDebugInitializationScript.setSelection(true);
			txtDebugInitializationScript.setText(postConnectScript);
		}
		else
		{
			chkRunDebugInitializationScript.setSelection(false);
			txtDebugInitializationScript.setText(""); //$NON-NLS-1$
		}
		
		// Commands after connection.
		chkPostConnectExecCommands.setSelection(config.getAttribute("KEY_COMMANDS_AFTER_CONNECT", false)); //$NON-NLS-1$
		txtPostConnectExecCommands.setText(config.getAttribute("KEY_COMMANDS_AFTER_CONNECT_TEXT", "")); //$NON-NLS-1$ //$NON-NLS-2$

		// Needed after loading because programmatic setSelection does not trigger widgetSelected,
		// which would otherwise refresh enablement.
		updateEnablement();

		// Bare metal projects get their own tooltip for stop at entry. The check fails closed: a
		// missing or unreadable project type means not bare metal.
		boolean bareMetal = isBareMetal(config);
		if (!bareMetal)
			optStopAtEntry.setToolTipText(DebuggerTabMessages.M_STOP_AT_ENTRY_APP_TOOLTIP);
		else
			optStopAtEntry.setToolTipText(DebuggerTabMessages.M_STOP_AT_ENTRY_BARE_TOOLTIP);

		updating = false;
	}

	/**
	 * Set config defaults in a working copy
	 */
	public static void setDefaults(IConfigWrite config)
	{
		// A non-null default expression makes getRunType report STOP_AT_MAIN for new
		// configurations, so they open in stop-at-main mode with "main" as the symbol. Both script
		// attributes are null, so both script checkboxes start unchecked.
		config.setAttribute("stopAtExpression", STOP_AT_MAIN_EXPRESSION); //$NON-NLS-1$
		config.setAttribute("runAfterConnect", false); //$NON-NLS-1$
		config.setAttribute("KEY_COMMANDS_AFTER_CONNECT", false); //$NON-NLS-1$
		config.setAttribute("KEY_COMMANDS_AFTER_CONNECT_TEXT", ""); //$NON-NLS-1$ //$NON-NLS-2$
		config.setAttribute("runScriptAfterConnect", (String)null); //$NON-NLS-1$
		config.setAttribute("runTargetInitializationScript", (String)null); //$NON-NLS-1$
		config.setAttribute("runAfterConnect", false); //$NON-NLS-1$
	}

	/**
	 * Whether the connect only option is selected
	 */
    public boolean isConnectOnly() {
    	// Reads the live widget rather than a configuration, so it reflects unapplied edits.
    	return optConnectOnly.getSelection();
    }

	/**
	 * Checked exception that carries a user-facing message out of the validators. isValid turns it
	 * into its return value, so it never escapes this class.
	 */
	private static class DebugScriptException extends Exception
	{
		DebugScriptException(String msg)
		{
			super(msg);
		}
	}

	/**
	 * A null attribute means the script is off and passes. Otherwise the checks run in order:
	 * Eclipse variable substitution, where an IllegalStateException reports the unsubstituted text
	 * as missing; an empty result; a path that does not exist; and a path that is not a regular
	 * file, such as a directory. A relative path is resolved against the process working
	 * directory, which is why errors show the absolute file.
	 */
	private static void validateScript(ILaunchConfiguration config, String attrName) throws DebugScriptException, CoreException
	{
		String script = config.getAttribute(attrName, (String)null);
		if (script != null)
		{
			try
			{
				script = LaunchHelper.getStringWithSubsitutiedEclispeVars(script);
			}
			catch (IllegalStateException e)
			{
				throw new DebugScriptException(MessageFormat.format(DebuggerTabMessages.M_SCRIPT_FILE_NOT_EXIST, script));
			}

			if (script.isEmpty())
			{
				throw new DebugScriptException(DebuggerTabMessages.M_ERROR_NO_SCRIPT);
			}

			final File file = new File(script);
			if (!file.exists())
			{
				throw new DebugScriptException(MessageFormat.format(DebuggerTabMessages.M_SCRIPT_FILE_NOT_EXIST, file.getAbsoluteFile()));
			}

			if (!file.isFile())
			{
				throw new DebugScriptException(MessageFormat.format(DebuggerTabMessages.M_SCRIPT_NOT_FILE, file.getAbsoluteFile()));
			}
		}
	}

	/**
	 * Check the commands after connect panel.
	 * 
	 * @param config
	 * @throws DebugScriptException
	 * @throws CoreException
	 */
	private static void validateCommands(ILaunchConfiguration config) throws DebugScriptException, CoreException
	{
		// Commands are only checked when enabled. Text made only of whitespace, for example "
		// \n", trims to empty and fails with M_ERROR_NO_COMMANDS.
		boolean enabled = config.getAttribute("KEY_COMMANDS_AFTER_CONNECT", false); //$NON-NLS-1$
		if (enabled)
		{
			String commands = config.getAttribute("KEY_COMMANDS_AFTER_CONNECT_TEXT", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (commands.trim().isEmpty())
			{
				throw new DebugScriptException(DebuggerTabMessages.M_ERROR_NO_COMMANDS);
			}
		}
	}
	/**
	 * Check validity of text boxes and controls
	 */
	public static String isValid(ILaunchConfiguration config) throws CoreException
	{
		// Checks run in a fixed order and the first failure's message is returned. The target
		// script is checked, then the debug script, then the commands, and the symbol check only
		// runs after all three pass. A null return means the configuration is valid.
		try
		{
			validateScript(config, "runTargetInitializationScript"); //$NON-NLS-1$
			validateScript(config, "runScriptAfterConnect"); //$NON-NLS-1$
			validateCommands(config);
		}
		catch (DebugScriptException e)
		{
			return e.getMessage();
		}

		// Stop at entry stores a fixed expression and connect only stores none, so only stop at
		// main can hold an empty symbol.
		if(getRunType(config) == RunType.STOP_AT_MAIN)
		{
			final String expression = config.getAttribute("stopAtExpression", (String)null); //$NON-NLS-1$
			if (expression == null || expression.isEmpty())
			{
				return DebuggerTabMessages.M_ERROR_NO_SYMBOL;
			}
		}
		return null;
	}

	/**
	 * Run type
	 */
	public static RunType getRunType(ILaunchConfiguration config) throws CoreException
	{
		// Decodes the mode from stopAtExpression alone. A null value gives CONNECT_ONLY, the exact
		// entry expression gives STOP_AT_ENTRY, and any other value gives STOP_AT_MAIN. For
		// example, "" and "foo" both give STOP_AT_MAIN.
		RunType result;
		String expression = config.getAttribute("stopAtExpression", (String)null); //$NON-NLS-1$
		if (expression != null)
		{
			if (expression.equals(STOP_AT_ENTRY_EXPRESSION))
			{
				result = RunType.STOP_AT_ENTRY;
			}
			else
			{
				result = RunType.STOP_AT_MAIN;
			}
		}
		else
		{
			result = RunType.CONNECT_ONLY;
		}
		return result;
	}

	/**
	 * Returns null both when the key is missing and when reading it throws CoreException, so
	 * callers cannot tell the two apart.
	 */
	private static String getAttributeValue(ILaunchConfiguration config, String key)
    {
		try
        {
	          return config.getAttribute(key, (String)null);				
        }
        catch (CoreException e)
        {
        }
        return null;
    }
	
	private static boolean isBareMetal(ILaunchConfiguration config)
    {
	    // The stored project type id is compared as a string against the enum constant's toString
	    // form. A null attribute never matches because equals is called on the constant.
	    String BareMetal = IProjectType.ProjectTypeID.BARE_METAL.toString();
	    return BareMetal.equals(getAttributeValue(config, "config_db_project_type_id")); //$NON-NLS-1$
    }
	
    /**
     * Hooks one listener to SWT.Activate on all fourteen interactive controls, so the caller is
     * told whichever control becomes active. The group itself is not included.
     */
    public void addScrollListener(Listener listener)
    {
		optConnectOnly.addListener (SWT.Activate, listener);
		optStopAtEntry.addListener (SWT.Activate, listener);
		optStopAtMain.addListener (SWT.Activate, listener);
		txtSymbol.addListener (SWT.Activate, listener);
		chkRunTargetInitializationScript.addListener (SWT.Activate, listener);
		txtTargetInitializationScript.addListener (SWT.Activate, listener);
		cmdTargetInitializationScriptBrowse.addListener (SWT.Activate, listener);
		cmdTargetInitializationScriptWorkspace.addListener (SWT.Activate, listener);
		chkRunDebugInitializationScript.addListener (SWT.Activate, listener);
		txtDebugInitializationScript.addListener (SWT.Activate, listener);
		cmdDebugInitializationScriptBrowse.addListener (SWT.Activate, listener);
		cmdDebugInitializationScriptWorkspace.addListener (SWT.Activate, listener);
		chkPostConnectExecCommands.addListener (SWT.Activate, listener);
		txtPostConnectExecCommands.addListener (SWT.Activate, listener);
    }

    public boolean isStopAtMain()
    {		
		// True only when stop at main is selected and the symbol is exactly "main". For example, a
		// custom symbol "foo" returns false even though the radio is selected.
		if (optStopAtMain.getSelection () && txtSymbol.getText().equals(STOP_AT_MAIN_EXPRESSION))			
		{			
			return true;		
		}		
		return false;	
    }

	@Override
	public ICheckBox getRunTargetInitScriptCheckBox() {
		// Each getter wraps the widget in a new adapter on every call, so callers should not
		// expect the same adapter instance twice.
		return new CheckBoxAdapter(chkRunTargetInitializationScript);
	}
	@Override
	public IOlyBrowseButton getTargetInitScriptBrowseButton() {
		return new OlyBrowseButtonAdapter<BrowseButton>(cmdTargetInitializationScriptBrowse);
	}
	@Override
	public IOlyBrowseButton getTargetInitScriptWorkspaceBrowseButton() {
		return new OlyBrowseButtonAdapter<WorkspaceBrowseButton>(cmdTargetInitializationScriptWorkspace);
	}
	@Override
	public ITextField getTargetInitScriptTextField() {
		return new TextFieldAdapter(txtTargetInitializationScript);
	}
	@Override
	public IOlyBrowseButton getDebugInitScriptBrowseButton() {
		return new OlyBrowseButtonAdapter<BrowseButton>(cmdDebugInitializationScriptBrowse);
	}
	@Override
	public ITextField getDebugInitScriptTextField() {
		return new TextFieldAdapter(txtDebugInitializationScript);
	}
	@Override
	public IOlyBrowseButton getDebugInitScriptWorkspaceBrowseButton() {
		return new OlyBrowseButtonAdapter<WorkspaceBrowseButton>(cmdDebugInitializationScriptWorkspace);
	}
	@Override
	public ICheckBox getRunDebugInitScriptCheckBox() {
		return new CheckBoxAdapter(chkRunDebugInitializationScript);
	}
    /**
     * Enable the run from buttons.
     * 
     * @param enable whether to enable/disable the buttons.
     */
	public void enableRunFromButtons(boolean enable)
	{
		// Only the two stop radios and the symbol field are affected. txtSymbol's state here lasts
		// only until the next updateEnablement call, which ties it back to the stop-at-main radio.
		optStopAtEntry.setEnabled(enable);
		optStopAtMain.setEnabled(enable);
		txtSymbol.setEnabled(enable);
	}
}
