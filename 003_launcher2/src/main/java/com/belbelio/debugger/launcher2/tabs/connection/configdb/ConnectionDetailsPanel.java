/*
 * Builds one launch-configuration panel of connection fields from the parameters that a
 * DebugOperation declares for an execution environment, plus optional Extended mode, Use RSE Host
 * and disconnect-terminate checkboxes. Each string parameter gets a Text field, stored in
 * widgetMap under the parameter ID. That map is the shared state every other method goes through.
 * performApply writes the field texts into the launch configuration and substitutes them into the
 * setup, teardown and launch script arguments, and initializeFrom and setGUIData push values back
 * into the fields. debugOpChange shows or hides controls according to the operation type.
 * checkConnectionType must run before any field is built, because the connection flags decide
 * layout and attribute key names.
 */
package com.belbelio.debugger.launcher2.tabs.connection.configdb;

import com.belbelio.debug.configdatabase.interfaces.IActivity;
import com.belbelio.debug.configdatabase.interfaces.IExecutionEnvironment;
import com.belbelio.debug.configdatabase.interfaces.IParameter;
import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.IScript;
import com.belbelio.debugger.launcher2.AbstractLaunchPanel;
import com.belbelio.debugger.launcher2.DebugLaunch2Constants;
import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;
import com.belbelio.debugger.launcher2.tabs.connection.browser.BrowseResult;
import com.belbelio.debugger.launcher2.tabs.connection.browser.DebugHardwareBrowserDialog;
import com.belbelio.util.Tuple;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Panel in a four-column grid whose connection flags are fixed at construction and whose layout
 * follows the selected debug operation.
 */
@SuppressWarnings("synthetic-access")
public class ConnectionDetailsPanel extends AbstractLaunchPanel
{
	/**
	 * Validator for each parameter Text field, keyed by the control itself rather than by
	 * parameter ID.
	 */
	private Map<Control, IValidator>					validatorMap	= new HashMap<>();
	private IScript										launchScript;

	/**
	 * Parameter ID to its Text field. A ConcurrentHashMap gives no iteration order, so the order
	 * of keys written by performApply and the order of placeholder substitution are not fixed.
	 */
	private Map<String, Control>						widgetMap		= new ConcurrentHashMap<>();

	private IScript										setupScript;

	private IScript										teardownScript;

	private IScript										browseScript;
	/**
	 * Created in the constructor and never replaced, so it is non-null after construction; whether
	 * it is shown is tracked by its visibility.
	 */
	private Button										discoTerminator	= null;
	private Button										extendedMode;
	private Button										useRSEHostButton;
	private Label										useRSEHostLabel;
	private Label										emLabel;

	/**
	 * As a regex this is an escaped dollar, so prefix plus key matches the literal placeholder,
	 * e.g. "$gdb_port" in a script argument string.
	 */
	private static String								KEY_PREFIX		= "\\$";

	private static String								TEARDOWN_SCRIPT_ID = "teardown";

	private boolean										isASerialConnection;

	private boolean										isBareMetal;

	private boolean										isModel;

	private boolean										isAndroid;

	private DebugOperation								debugOp;

	/**
	 * Sets the connection flags from the platform type, the environment name and the current debug
	 * operation. It reads debugOp, so the constructor must assign that field first.
	 */
	private void checkConnectionType(IExecutionEnvironment env, IPlatform.TypeID platformType)
	{
		isASerialConnection = false;

		isModel = platformType == IPlatform.TypeID.RTSM;
		isAndroid = platformType == IPlatform.TypeID.ANDROID;
		// Serial means the environment name contains "serial" in any letter case and the platform
		// is not a model, e.g. "Serial (COM1)" on a non-RTSM platform.
		isASerialConnection = env.getName().toLowerCase().contains("serial") & !isModel;
		
		// ICE debug operations are treated as bare metal
		setBareMetal(debugOp.getTypeID() == IActivity.TypeID.ICE_DEBUG || debugOp.getTypeID() == IActivity.TypeID.ICE_DEBUG_WITH_ETB_TRACE || debugOp.getTypeID() == IActivity.TypeID.ICE_DEBUG_WITH_TRACE);
	}

	/**
	 * Construct a new panel.
	 */
	public ConnectionDetailsPanel(Group parent, DebugOperation op, IExecutionEnvironment env, IDirtyListener dirtyListener, IPlatform.TypeID platformType, boolean wipe)
	{
		// Four columns hold a label and a field spanning three, or a label, a one-column field and
		// up to two extra controls.
		super(parent, dirtyListener, SWT.BORDER);
		this.debugOp = op;
		setLayout(new GridLayout(4, false));

		// Must come before createGuiComponents and the key methods, which branch on
		// isASerialConnection, isModel and isAndroid.
		checkConnectionType(env, platformType);

		// Extended mode starts checked unless the database default for the disable-extended-mode
		// parameter turns it off.
		boolean emEnabled = true;

		IScript setup = op.getSetupScript();
		if (setup != null)
		{
			setSetupScript(setup);
		}
		IScript teardown = op.getTeardownScript();
		if (teardown != null)
		{
			setTeardownScript(teardown);
		}
		IScript launch = op.getLaunchScript();
		if (launch != null)
		{
			setLaunchScript(launch);
		}
		IScript browse = op.getBrowseScript();
		if (browse != null)
		{
			setBrowseScript(browse);
		}

		Iterable<IParameter<?>> params = null;
		// Only parameters for this environment's name become fields.
		params = op.getParameters(env.getName());
		int visibleFieldCount = 0;
		if (params != null)
		{
			Tuple<Integer, Boolean> result = createGuiComponents(params, emEnabled, wipe);
			emEnabled = result.tb;
			visibleFieldCount = result.ta;
		}
		// With no visible field, a centred message spanning the whole row stands in for the
		// fields.
		if (visibleFieldCount == 0)
		{
			Label l = new Label(this, SWT.NONE);
			l.setText(getModelConnectionText(op));
			l.setLayoutData(getDefaultLayoutData());
		}

		// Models and bare-metal (ICE) operations get no Extended mode checkbox, so extendedMode
		// stays null for them.
		if (!(isModel || isBareMetal()))
		{
			addExtendedModeControl();
			extendedMode.setSelection(emEnabled);
		}

		createDisconnectTerminateControl();
		// Applies the operation-specific layout, which hides the disconnect-terminate box unless
		// the operation wants it.
		debugOpChange(op);
	}

	/**
	 * Builds the no-fields message. If any parameter has ID "gdb_sport_remote", its default value
	 * is appended through M_EXTRA_SERIAL_INFO. The lookup uses all parameters of the operation,
	 * not only this environment's.
	 */
	private String getModelConnectionText(DebugOperation op)
	{
		StringBuilder txt = new StringBuilder(ConnectionDetailsMessages.M_NO_PARAM_WIDGETS_MSG);
		Iterable<IParameter<?>> params = op.getParameters();
		if (params != null)
		{
			for (IParameter<?> val : params)
			{
				if (val.getID().equals("gdb_sport_remote"))
				{
					txt.append(' ');
					// The cast assumes that parameter's default is a String; a non-string default
					// would throw here.
					String port = (String) val.getDefaultValue();
					txt.append( MessageFormat.format(ConnectionDetailsMessages.M_EXTRA_SERIAL_INFO, port));
					break;
				}
			}
		}
		return txt.toString();
	}

	/**
	 * The default layout data for the groups within the panel.
	 */
	private GridData getDefaultLayoutData()
	{
		// Centred and spanning all four grid columns, so the control sits on a row of its own.
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = SWT.CENTER;
		gd.horizontalSpan = 4;
		return gd;
	}

	/**
	 * Create and set up all the GUI components. The return value is a pair of
	 * the number of fields displayed and whether the database wants extended
	 * mode enabled or not.
	 */
	private Tuple<Integer, Boolean> createGuiComponents(Iterable<IParameter<?>> params, boolean emEnabled, boolean wipe)
	{
		// Iterates the parameters in the order the operation supplies them. Only STRING parameters
		// produce widgets; each gets a label and a Text field in grid order.
		int visibleFieldCount = 0;
		boolean rseVisibility = false;
		for (final IParameter<?> param : params)
		{
			if (param.getParameterType() == IParameter.ParameterType.STRING)
			{
				@SuppressWarnings("unchecked")
				final IParameter<String> sp = (IParameter<String>) param;
				Label l = new Label(this, 1);

				l.setText(sp.getName());

				Text t = new Text(this, SWT.SINGLE | SWT.BORDER);
				t.setVisible(param.getVisibility());

				HelpContextIDs.register(t, "com.belbelio.debugger.launcher2.CONFIG_DB_PARAM_" + param.getID());

				String tag = sp.getRvcTag();

				// The ID is used as the tag.
				tag = sp.getID();
				// The key name depends on the serial flag, so this match relies on
				// checkConnectionType having already run.
				if (tag.equals(KeyDisableExtendedMode()))
				{
					// Let user override disabled extended mode
					emEnabled = !Boolean.valueOf((String)sp.getDefaultValue());
				}

				// Registered under the parameter ID; that ID is the configuration attribute name
				// and the $ placeholder name used in performApply.
				registerChildWidget(tag, t);
				if (sp.getDefaultValue() != null)
				{
					t.setText(sp.getDefaultValue().toString());
				}

				l.setToolTipText(sp.getDescription());
				t.setToolTipText(sp.getDescription());

				GridData labelLayout = new GridData();
				GridData textLayout = new GridData();
				textLayout.grabExcessHorizontalSpace = true;
				textLayout.widthHint = 200;
				textLayout.horizontalAlignment = SWT.FILL;
				textLayout.minimumWidth = 30;
				textLayout.horizontalSpan = 3;

				// Repeated for each string parameter but creates the label and button only once.
				// They therefore land in the grid cells right after the first string parameter's
				// field.
				createUseRSEHostControl();
				// Only a TCP-style gdb_address on a non-model, non-Android platform narrows its
				// field to one column to leave room for the checkbox.
				if (tag.equals("gdb_address") && !isASerialConnection && !isModel && !isAndroid)
				{
					textLayout.horizontalSpan = 1;
					// rseVisibility is reassigned for every string parameter, so the value used
					// after the loop is the one set by the last string parameter.
					rseVisibility = true;
				}
				else
				{
					rseVisibility = false;
				}

				// The debug hardware address field is narrowed so a Browse button can follow it on
				// the same row.
				if (tag.equals("rvi_address"))
				{
					final Text debugHardwareField = t;
					textLayout.horizontalSpan = 1;
					Button hwBrowserButton = new Button(this, SWT.PUSH);
					hwBrowserButton.setText("Browse..."); //$NON-NLS-1$
					hwBrowserButton.setToolTipText(ConnectionDetailsMessages.M_HARDWARE_BROWSER_TOOLTIP);
					hwBrowserButton.addSelectionListener(new SelectionAdapter()
					{
						@Override
						public void widgetSelected(SelectionEvent e)
						{
							DebugHardwareBrowserDialog dialog = null;

							// A browse script from the operation takes precedence; otherwise the
							// dialog is built from the operation's RDDI information.
							if (browseScript != null)
							{
								dialog = new DebugHardwareBrowserDialog(getShell(), browseScript);
							}
							else
							{
								dialog = new DebugHardwareBrowserDialog(getShell(), null, debugOp.getRddiInfo());
							}

							BrowseResult hardware = dialog.provideDialog();
							// A null result leaves the field unchanged. Otherwise the field shows
							// either the connection string or the display name, as the result
							// chooses.
							if (hardware != null)
							{
								debugHardwareField.setText(hardware.displayConnectString() ? hardware.getConnection() : hardware.getDisplayName());
							}
						}
					});
					HelpContextIDs.register(hwBrowserButton, "com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION_HW_BROWSE_BUTTON");
				}

				l.setLayoutData(labelLayout);
				t.setLayoutData(textLayout);

				// Every keystroke marks the panel dirty. The value itself is read back from the
				// field when the configuration is applied.
				t.addModifyListener(new ModifyListener()
				{
					ConnectionDetailsPanel mParent = ConnectionDetailsPanel.this;
					IParameter<?> mParam = sp;

					@Override
					public void modifyText(ModifyEvent e)
					{
						mParent.setValue(mParam.getID(), ((Text) e.widget).getText());
					}
				});

				// If not visible don't show the field or label.
				if (!param.getVisibility())
				{
					// Excluded cells take no grid space. The hidden field still stays in
					// widgetMap, so performApply still saves it.
					labelLayout.exclude = true;
					textLayout.exclude = true;
				}
				else
				{
					visibleFieldCount++;
				}

				// The validator comes from the factory for this parameter and is stored against
				// the Text control.
				this.setValidatorForChildWidget(t, FieldValidatorFactory.getInstance().getValidator(sp));
				continue;
			}

			param.getParameterType();
			final IParameter.ParameterType type = IParameter.ParameterType.STRING_CHOICE;
		}

		// Shows the checkbox only if the last string parameter allowed it, and enables the host
		// field to match.
		setRSEHostControlVisible(rseVisibility);

		// Tuple order is (visible field count, extended mode enabled), read back as ta and tb in
		// the constructor.
		return new Tuple<>(visibleFieldCount, emEnabled);
	}

	/**
	 * Puts the checkbox back into the layout. It is then disabled if the panel is disabled or
	 * Extended mode exists and is unchecked, because the option only applies in extended mode.
	 */
	private void addDisconnectTerminateControl()
	{
		GridData gd = (GridData) discoTerminator.getLayoutData();
		gd.exclude = false;
		discoTerminator.setLayoutData(gd);
		discoTerminator.setVisible(true);
		layout();
		if (!this.isEnabled() || ((extendedMode != null) && !extendedMode.getSelection()))
		{
			discoTerminator.setEnabled(false);
		}
	}

	/**
	 * Created visible with plain layout data; terminatorWanted later hides or shows it by toggling
	 * exclude.
	 */
	private void createDisconnectTerminateControl()
	{
		discoTerminator = new Button(this, SWT.CHECK);
		discoTerminator.setText(ConnectionDetailsMessages.M_DISCONNECT_TERMINATOR_LABEL);
		discoTerminator.setToolTipText(ConnectionDetailsMessages.M_DISCONNECT_TERMINATOR_TOOLTIP);
		discoTerminator.addSelectionListener(new SelectionListener()
		{
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				makeDirty(true);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				makeDirty(true);
			}
		});

		discoTerminator.setLayoutData(new GridData());
		HelpContextIDs.register(discoTerminator, "com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION_GDBSERVER_TERM_ON_DIS");

	}

	/**
	 * Adds an empty label cell and the Extended mode checkbox. Toggling the checkbox enables or
	 * disables the disconnect-terminate box to match.
	 */
	private void addExtendedModeControl()
	{
		emLabel = new Label(this, 1);
		GridData labelLayout = new GridData();
		emLabel.setLayoutData(labelLayout);

		extendedMode = new Button(this, SWT.CHECK);
		extendedMode.setText(ConnectionDetailsMessages.M_EXTENDED_MODE_LABEL);
		extendedMode.setToolTipText(ConnectionDetailsMessages.M_EXTENDED_MODE_TOOLTIP);
		extendedMode.addSelectionListener(new SelectionListener()
		{
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				if (discoTerminator != null)
				{
					boolean extendedModeEnabled = extendedMode.getSelection();
					discoTerminator.setEnabled(extendedModeEnabled);
				}

				makeDirty(true);
			}

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				makeDirty(true);
			}
		});

		GridData gd2 = new GridData();
		extendedMode.setLayoutData(gd2);
		// A panel created in a disabled state keeps the new checkbox disabled too.
		if (!isEnabled())
		{
			extendedMode.setEnabled(false);
		}
		HelpContextIDs.register(extendedMode, "com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION_GDBSERVER_EXTENDED_MODE");
	}

	/**
	 * Show/hide our checkbox.
	 */
	private void setRSEHostControlVisible(boolean visible)
	{
		// Besides showing or excluding the checkbox, this enables the gdb_address field exactly
		// when the checkbox is shown.
		if(useRSEHostButton!=null) {
			useRSEHostButton.setVisible(visible);
			GridData gd = (GridData) useRSEHostButton.getLayoutData();
			gd.exclude = !visible;
			useRSEHostButton.setLayoutData(gd);
			if(hostTextField()!=null) {
				hostTextField().setEnabled(visible);
			}
		}
	}

	/**
	 * Create view controls that require host aka DStreamHostname to be available.
	 * In particular when configuring the RSE host adapter the hostname of the
	 * target may be unavailable in which case in-lieu host controls should
	 * be used. Some connection types do not require hosts so should not use
	 * RSE host adapters.
	 *
	 */
	private void createUseRSEHostControl()
	{
		// Label and button are created at most once each. Later calls return early so repeated
		// calls during field creation add no widgets.
		if (useRSEHostLabel == null)
		{
			useRSEHostLabel = new Label(this, 1);
			GridData labelLayout = new GridData();
			useRSEHostLabel.setLayoutData(labelLayout);
		}

		if (useRSEHostButton != null)
			return;

		useRSEHostButton = new Button(this, SWT.CHECK);
		useRSEHostButton.setText(ConnectionDetailsMessages.M_USE_RSE_HOST_LABEL);
		useRSEHostButton.setToolTipText(ConnectionDetailsMessages.M_USE_RSE_HOST_TOOLTIP);
		// Starts checked, matching the true default that initializeFrom uses when RSE_USE_HOSTNAME
		// is absent.
		useRSEHostButton.setSelection(true);
		useRSEHostButton.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
				makeDirty(true);
			}

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Checking the box disables the host field, since the host name then comes from
				// the RSE connection.
				if (e.widget instanceof Button)
				{
					hostTextField().setEnabled(!((Button) e.widget).getSelection());
				}
				makeDirty(true);
			}
		});

		GridData gd2 = new GridData();
		useRSEHostButton.setLayoutData(gd2);

		if (!isEnabled())
		{
			useRSEHostButton.setEnabled(false);
		}

		HelpContextIDs.register(useRSEHostButton, "com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION_USE_RSE_RADIO");
	}

	/**
	 * Set the selection of the Use RSE Host button to true or false
	 *
	 * @param use true/false
	 */
	private void setUseRSEHost(boolean use)
	{
		// Changes the selection only when it differs; if the button was never created this does
		// nothing.
		if (useRSEHostButton != null && useRSEHostButton.getSelection() != use)
		{
			useRSEHostButton.setSelection(use);
		}
	}

	/**
	 * Show/hide our Use RSE Host button and modify host text field layouts to accommodate the button.
	 *
	 * @param display true to show the button, false to hide it
	 */
	private void displayUseRSEHost(boolean display)
	{
		// Does nothing when the button was never created. It touches useRSEHostLabel too, which is
		// created alongside the button.
		if (useRSEHostButton != null)
		{
			useRSEHostButton.setEnabled(display);
			useRSEHostButton.setVisible(display);
			((GridData) useRSEHostButton.getLayoutData()).exclude = !display;
			useRSEHostLabel.setVisible(display);
			((GridData) useRSEHostLabel.getLayoutData()).exclude = !display;
			useRSEHostButton.getParent().layout(true, true);

			if (hostTextField() != null)
			{
				GridData htfLayout = (GridData) hostTextField().getLayoutData();
				// Label plus a three-column field fills the four-column row when the checkbox is
				// hidden. One column leaves room for the checkbox pair.
				htfLayout.horizontalSpan = display ? 1 : 3;
				// The host field is editable whenever the checkbox is disabled or unchecked. For
				// example, display=false disables the button, so the field becomes enabled.
				boolean enableHostTextField = !useRSEHostButton.getEnabled();
				enableHostTextField |= !useRSEHostButton.getSelection();
				hostTextField().setEnabled(enableHostTextField);
			}
			useRSEHostButton.getParent().layout(true, true);
		}
	}

	public void setLaunchScript(IScript launchScript)
	{
		this.launchScript = launchScript;
	}

	/**
	 * Set the validator for a specific control.
	 *
	 * @param control
	 * @param validator
	 */
	public void setValidatorForChildWidget(Control control, IValidator validator)
	{
		validatorMap.put(control, validator);
	}

	private void registerChildWidget(String id, Control control)
	{
		widgetMap.put(id, control);
	}

	/**
	 * Marks the panel dirty. The key and value are not stored here; performApply reads each field
	 * directly.
	 */
	void setValue(String key, String value)
	{
		makeDirty(true);
		return;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy config)
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Control> e : widgetMap.entrySet())
		{
			if(e.getValue()!=null && e.getValue() instanceof Text){
				String value = ((Text)e.getValue()).getText();
				if(e.getKey().equals("rvi_address")) {
					// The hardware address is sanitized before storing. Script substitution below
					// reads values back from config, so it also sees the sanitized form.
					value = DebugLaunch2Constants.sanitizeDebugHardwareAddress(value);
				}
				config.setAttribute(e.getKey(), value);
				sb.append(e.getKey());
				sb.append(' ');
			}
		}
		if(!widgetMap.keySet().contains("connection_type")){
			config.setAttribute("connection_type", (String)null);
		}

		// Without a hardware address field, both the address and the RDDI library type are removed
		// from the configuration.
		if (!widgetMap.keySet().contains("rvi_address"))
		{
			config.setAttribute("rvi_address", (String)null);
			config.setAttribute("rddi_type", (String)null);
		}
		else
		{
			if(debugOp.getRddiInfo() != null)
			{
				config.setAttribute("rddi_type", debugOp.getRddiInfo().getLibraryName());
			}
			else
			{
				// if no rddi information has been returned from the database, we can assume that the RVI debug
				// hardware connection scheme is being used.
				config.setAttribute("rddi_type", "rddi-debug-rvi");
			}
		}

		// The setup attribute is a list of the script's abstract path followed by its argument
		// string with each $key replaced by that key's configured value.
		if (this.setupScript != null)
		{
			String abstractName = this.setupScript.getAbstractPath();
			try
			{
				List<String> argsList = new ArrayList<>();


				argsList.add(abstractName);
				String osName = System.getProperty("os.name");
				String osArch = System.getProperty("os.arch");
				// Only a 32-bit x86 JVM on Windows takes the Windows quoting branch; a JVM
				// reporting another architecture such as amd64 uses the plain branch.
				boolean isWin32 = osArch.equals("x86") && osName.contains("Windows"); 


				String tmp = this.setupScript.getArguments();
				for (String key : widgetMap.keySet())
				{
					// Quoted because replaceAll reads a backslash or dollar sign in the
					// replacement as an escape or group reference.
					String attrVal = Matcher.quoteReplacement(config.getAttribute(key, ""));
					// On this branch a value with spaces opens a quote at the space before the
					// placeholder's word and closes it after the value. For example, "-a
					// --addr=$gdb_address" with "my host" becomes "-a \"--addr=my host\"". If no
					// space precedes the placeholder, nothing is substituted.
					if (isWin32)
					{
						if (attrVal.contains(" "))
						{
						    int keyIndex = tmp.indexOf(new StringBuilder(String.valueOf('$')).append(key).toString());
						    int startOfFlag = tmp.lastIndexOf(' ',keyIndex);
						    if (keyIndex!=-1 && startOfFlag!=-1)
						    {
						    	tmp = new StringBuilder(String.valueOf(tmp.substring(0, startOfFlag))).append(" \"").append(tmp.substring(startOfFlag+1)).toString();
						    	tmp = tmp.replaceAll(new StringBuilder(String.valueOf(KEY_PREFIX)).append(key).toString(), new StringBuilder(String.valueOf(attrVal)).append('"').toString());
						    }
						}
						else
						{
							tmp = tmp.replaceAll(new StringBuilder(String.valueOf(KEY_PREFIX)).append(key).toString(), attrVal);
						}
					}
					else
					{
						// Elsewhere only the value is quoted, e.g. "--addr=$gdb_address" becomes
						// "--addr=\"my host\"".
						if (!attrVal.contains(" "))
						{
							tmp = tmp.replaceAll(new StringBuilder(String.valueOf(KEY_PREFIX)).append(key).toString(), attrVal);
						}
						else
						{
							tmp = tmp.replaceAll(new StringBuilder(String.valueOf(KEY_PREFIX)).append(key).toString(), new StringBuilder(String.valueOf('"')).append(attrVal).append('"').toString());
						}
					}
				}


				argsList.add(tmp);
				config.setAttribute("setup", argsList);

				sb.append("setup");
				sb.append(' ');
			}
			catch (CoreException e)
			{
				LauncherPlugin.log(e);
			}
		}
		
		// Unlike setup, teardown is stored as one string, the absolute path, a space, then the
		// substituted arguments, with space-containing values wrapped in quotes.
		if (this.teardownScript != null)
		{
			StringBuilder tdSb = new StringBuilder();
			try
			{
				tdSb.append(this.teardownScript.getAbsolutePath());
				tdSb.append(' ');
				String tmp = this.teardownScript.getArguments();
				for (String key : widgetMap.keySet())
				{
					String attrVal = Matcher.quoteReplacement(config.getAttribute(key, ""));
					if (attrVal.contains(" "))
					{
						attrVal = new StringBuilder(String.valueOf('"')).append(attrVal).append('"').toString();
					}
					tmp = tmp.replaceAll(new StringBuilder(String.valueOf(KEY_PREFIX)).append(key).toString(), attrVal);
				}
				tdSb.append(tmp);
				
				config.setAttribute(ConnectionDetailsPanel.TEARDOWN_SCRIPT_ID, tdSb.toString());

				sb.append(ConnectionDetailsPanel.TEARDOWN_SCRIPT_ID);
				sb.append(' ');
			}
			catch (CoreException e)
			{
				LauncherPlugin.log(e);
			}
		}
		


		// The launch argument string starts with the quoted install base option, e.g.
		// "\"-install_base=${eclipse_home}/../..\" " followed by the script's own arguments.
		if (launchScript != null)
		{
			String abstractName = launchScript.getAbstractPath();
			try
			{
				List<String> argsList = new ArrayList<>();

				argsList.add(abstractName);

				String installPath = getInstallBase();
				String tmp =new StringBuilder(String.valueOf('"')).append(installPath).append("\" ").append(launchScript.getArguments()).toString();
				for (String key : widgetMap.keySet())
				{
					//quoteReplacement tolerates string replacement with `$' or `\'.
					String attrVal = Matcher.quoteReplacement(config.getAttribute(key, ""));
					// parseInt decides quoting: "3000" stays bare but "host1" becomes "\"host1\"".
					// An empty value also fails parsing, so it becomes "\"\"".
					try
					{
						// numeric values are substituted without quotes
						Integer.parseInt(attrVal);
						tmp = tmp.replaceAll(new StringBuilder(String.valueOf(KEY_PREFIX)).append(key).toString(), attrVal);
					}
					catch (NumberFormatException e)
					{
						tmp = tmp.replaceAll(new StringBuilder(String.valueOf(KEY_PREFIX)).append(key).toString(), new StringBuilder(String.valueOf('"')).append(attrVal).append('"').toString());
					}
				}

				argsList.add(tmp);
				config.setAttribute("launch_script", argsList);

				sb.append("launch_script");
				sb.append(' ');
			}
			catch (CoreException e)
			{
				LauncherPlugin.log(e);
			}
		}
		else
		{
			config.setAttribute("launch_script", (String) null);//wipe out the launch script
		}
		// Defaults to true when no terminator box exists; the key name depends on the serial flag.
		boolean killOnExit = true;
		if (discoTerminator != null)
		{
			killOnExit = discoTerminator.getSelection();
		}

		sb.append(KeyKillOnExit());
		sb.append(' ');
		config.setAttribute(KeyKillOnExit(), killOnExit);

		// Stored as a disable flag, so a checked box writes "false". No Extended mode control, as
		// for models and bare metal, always writes "true".
		if (extendedMode != null)
		{
			config.setAttribute(KeyDisableExtendedMode(), Boolean.toString(!extendedMode.getSelection()));
			sb.append(KeyDisableExtendedMode());
			sb.append(' ');
		}
		else
		{
			config.setAttribute(KeyDisableExtendedMode(), Boolean.TRUE.toString());
			sb.append(KeyDisableExtendedMode());
			sb.append(' ');
		}

		// At least the kill-on-exit and extended-mode keys were appended, so the builder is never
		// empty and this only drops the trailing space.
		sb.deleteCharAt(sb.length() - 1);
		config.setAttribute("config_db_connection_keys", sb.toString());

		// Default to using the RSE host name when the config has no RSE configuration yet.
		boolean defaultUseRSEHost = false;
		try
		{
			// A configuration with no RSE_CONFIGURATION attribute yet always gets RSE_USE_HOSTNAME
			// true, whatever the checkbox says.
			if (!config.hasAttribute("RSE_CONFIGURATION"))
			{
				defaultUseRSEHost = true;
			}
		}
		catch (CoreException e)
		{
		}
		config.setAttribute("RSE_USE_HOSTNAME", shouldUseRSEHost() || defaultUseRSEHost);
	}

	/**
	 * False when the checkbox was never created.
	 */
	private boolean shouldUseRSEHost()
	{
		if (useRSEHostButton != null && useRSEHostButton.getSelection())
		{
			return true;
		}
		return false;
	}

	private String getInstallBase()
	{
		return "-install_base=${eclipse_home}/../..";
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config)
	{
		// Load the parameter values from the config into the widgets.
		for (Map.Entry<String, Control> param : widgetMap.entrySet())
		{
			try
			{
				String attr = config.getAttribute(param.getKey(), (String) null);
				if ((attr != null) && (widgetMap.get(param.getKey()) instanceof Text))
				{
					((Text) widgetMap.get(param.getKey())).setText(attr);
				}
			}
			catch (CoreException exception)
			{
				LauncherPlugin.log(exception);
			}
		}

		boolean killFlag = true;
		try
		{
			killFlag = config.getAttribute(KeyKillOnExit(), true);
		}
		catch (CoreException exception)
		{
		}

		try
		{
			// The stored operation name is converted to the enum. Only CONNECT_TO_GDB_SERVER
			// forces the terminator box to show.
			String selectedOpID = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String) null);
			IActivity.TypeID currentOperation = selectedOpID == null ? null : IActivity.TypeID.valueOf(selectedOpID);
			if (currentOperation == IActivity.TypeID.CONNECT_TO_GDB_SERVER)
			{
				terminatorWanted(true);
			}
		}
		catch (CoreException exception)
		{
		}

		String emFlag = Boolean.FALSE.toString();
		try
		{
			emFlag = config.getAttribute(KeyDisableExtendedMode(), emFlag);
		}
		catch (CoreException exception)
		{
		}
		if (extendedMode != null)
		{
			// The attribute holds the disable flag, so it is inverted; a missing attribute
			// defaults to "false", which leaves the box checked.
			extendedMode.setSelection(!Boolean.valueOf(emFlag));
		}

		if (discoTerminator != null)
		{
			discoTerminator.setSelection(killFlag);
			// The terminator box follows Extended mode only while the panel is enabled.
			if (this.isEnabled() && (extendedMode != null))
			{
				discoTerminator.setEnabled(extendedMode.getSelection());
			}
		}

		try
		{
			boolean useRSE = config.getAttribute("RSE_USE_HOSTNAME", true);

			if (useRSEHostButton != null)
			{
				useRSEHostButton.setSelection(useRSE);
			}
			setUseRSEHost(useRSE);
		}
		catch (CoreException e)
		{
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Enables every child first, then re-derives the controls whose state depends on other
		// controls, because the blanket pass overrides them.
		for (Control child : getChildren())
		{
			child.setEnabled(enabled);
		}
		if (enabled && (discoTerminator != null) && (extendedMode != null))
		{
			discoTerminator.setEnabled(extendedMode.getSelection());
		}
		if (enabled && (useRSEHostButton != null))
		{
			// Re-running the display logic puts the host field back in line with the checkbox
			// after the blanket enable.
			displayUseRSEHost(useRSEHostButton.getVisible());
		}
		super.setEnabled(enabled);
	}

	public void setSetupScript(IScript setupScript)
	{
		this.setupScript = setupScript;
	}

	public void setTeardownScript(IScript teardownScript)
	{
		this.teardownScript = teardownScript;
	}

	public void setBrowseScript(IScript browseScript)
	{
		this.browseScript = browseScript;
	}

	/**
	 * Hide/exclude or show this layouts widgets.
	 *
	 * @param visible set visibility, pass false to hide/exclude us and true to show
	 */
	private void setWidgetVisible(boolean visible)
	{
		// Reuses existing layout data so only its exclude flag changes. A panel with none yet gets
		// the centred four-column default.
		GridData gd = (GridData) this.getLayoutData();
		if (gd == null)
		{
			gd = getDefaultLayoutData();
		}

		gd.exclude = !visible;
		this.setLayoutData(gd);
		this.setVisible(visible);
	}


	/**
	 * Notify the panel of debug operation changes.
	 *
	 * @param selectedOp
	 */
	public void debugOpChange(DebugOperation selectedOp)
	{
		if ((selectedOp == null) || (selectedOp.getTypeID() == null))
		{
			return;
		}

		debugOp = selectedOp;
		switch (selectedOp.getTypeID())
		{
			// ICE operations are bare metal, so neither the terminator nor the RSE host checkbox
			// applies.
			case ICE_DEBUG:
			case ICE_DEBUG_WITH_ETB_TRACE:
			case ICE_DEBUG_WITH_TRACE:
			{
				terminatorWanted(false);
				displayUseRSEHost(false);
				break;
			}
			case DEBUG_RESIDENT_APP:
			case DEBUG_RESIDENT_ANDROID:
			{
				terminatorWanted(false);
				// A serial resident-application connection hides the entire panel.
				if (isASerialConnection)
					setWidgetVisible(false);
				if (isModel || isASerialConnection || isAndroid)
					displayUseRSEHost(false);
				else
					displayUseRSEHost(true);
				break;
			}
			case DOWNLOAD_AND_DEBUG:
			case DOWNLOAD_DEBUG:
			{
				terminatorWanted(false);
				if (isASerialConnection)
					setWidgetVisible(false);
				displayUseRSEHost(true);
				break;
			}
			case DOWNLOAD_DEBUG_ANDROID:
			case DEBUG_EXISTING_ANDROID:
			{
				terminatorWanted(false);
				setWidgetVisible(true);
				displayUseRSEHost(false);
				break;
			}
			// Only connecting to an existing gdbserver offers terminate-on-disconnect.
			case CONNECT_TO_GDB_SERVER:
			{
				terminatorWanted(true);
				setWidgetVisible(true);
				displayUseRSEHost(false);
				break;
			}
			// Other operation types leave the current layout as it is.
			default:
			{
				break;
			}
		}
		// Relayout is skipped once either this panel or its parent has been disposed.
		if (!isDisposed() && !getParent().isDisposed())
		{
			getParent().layout(true);
		}
	}

	/**
	 * Add or remove Disconnect/Terminate controls to the UI according to
	 * the value of the specified boolean.
	 *
	 * @param wanted
	 */
	private void terminatorWanted(boolean wanted)
	{
		// A hidden terminator counts as absent, so it is re-added only when wanted and not
		// visible. Any actual change marks the panel dirty.
		boolean terminatorExists = discoTerminator != null && discoTerminator.getVisible();
		if (wanted && !terminatorExists)
		{
			addDisconnectTerminateControl();
			makeDirty(true);
		}
		if (!wanted && terminatorExists)
		{
			removeDisconnectTerminateControl();
			makeDirty(true);
		}
	}

	/**
	 * Excluding and hiding leaves the widget in place, so addDisconnectTerminateControl can
	 * restore it.
	 */
	private void removeDisconnectTerminateControl()
	{
		GridData gd = (GridData) discoTerminator.getLayoutData();
		gd.exclude = true;
		discoTerminator.setLayoutData(gd);
		discoTerminator.setVisible(false);
		layout();
	}

	/**
	 * Serial connections use a separate attribute from TCP ones, so both settings can coexist in
	 * one configuration.
	 */
	private String KeyKillOnExit()
	{
		String keyKillOnExit = "TCP_KILL_ON_EXIT";
		if (isASerialConnection)
		{
			keyKillOnExit = "SERIAL_KILL_ON_EXIT";
		}

		return keyKillOnExit;
	}

	private String KeyDisableExtendedMode()
	{
		String keyDisableExtendedMode = "TCP_DISABLE_EXTENDED_MODE";
		if (isASerialConnection)
		{
			keyDisableExtendedMode = "SERIAL_DISABLE_EXTENDED_MODE";
		}

		return keyDisableExtendedMode;
	}

	/**
	 * Get the GUI's current data.
	 *
	 * @return a map of the gui data.

	 */
	Map<String, String> getGUIData()
	{
		// Only visible Text fields are copied. Unlike performApply, the Extended mode selection is
		// stored as-is under the disable key, which setGUIData reads back the same way.
		Map<String, String> guiData = new ConcurrentHashMap<>();

		// The RSE button and terminator are read without null checks, so this assumes both exist.
		Button hostNameButton = useRSEHostButton;
		guiData.put("RSE_USE_HOSTNAME", Boolean.toString(hostNameButton.getSelection()));
		guiData.put(KeyKillOnExit(), Boolean.toString(discoTerminator.getSelection()));

		for (Map.Entry<String, Control> entry : widgetMap.entrySet())
		{
			Control control = entry.getValue();
			if (control.isVisible())
			{
				if (control instanceof Text)
				{
					guiData.put(entry.getKey(), ((Text) control).getText());
				}
			}
		}

		if (extendedMode != null)
			guiData.put(KeyDisableExtendedMode(), Boolean.toString(extendedMode.getSelection()));
		return guiData;
	}

	/**
	 * Set the GUI's current data through a map.
	 *
	 * @param data - The map of data to display.
	 * @param wipeAddress - true to drop the debug hardware address from the data
	 */
	void setGUIData(Map<String, String> data, boolean wipeAddress)
	{
		// The address is removed from the caller's map itself, not from a copy.
		if (wipeAddress)
		{
			data.remove("rvi_address");
		}

		// Only keys with a registered widget are applied; a non-Text control gets the value as its
		// tooltip.
		for (Map.Entry<String, String> newData : data.entrySet())
		{
			if (this.widgetMap.containsKey(newData.getKey()))
			{
				Control control = widgetMap.get(newData.getKey());
				if (control instanceof Text)
				{
					((Text) control).setText(newData.getValue());
				}
				else
				{
					control.setToolTipText(newData.getValue());
				}
			}
		}

		// Show the Use RSE Host control only where it applies
		if(useRSEHostButton != null) {
			boolean useRSE = Boolean.valueOf(data.get("RSE_USE_HOSTNAME"));

			// The checkbox applies only to non-model, non-bare-metal, non-serial connections whose
			// operation is not a gdbserver connect or an Android download or attach.
			boolean canUseRSE = !isModel;
			canUseRSE &= !isBareMetal();
			canUseRSE &= !isASerialConnection;
			canUseRSE &= (debugOp.getTypeID() != IActivity.TypeID.CONNECT_TO_GDB_SERVER);
			canUseRSE &= (debugOp.getTypeID() != IActivity.TypeID.DOWNLOAD_DEBUG_ANDROID);
			canUseRSE &= (debugOp.getTypeID() != IActivity.TypeID.DEBUG_EXISTING_ANDROID);
			setRSEHostControlVisible(canUseRSE);

			setUseRSEHost(useRSE);

			//Toggle host name field
			if (hostTextField() != null)
			{
				// The host field is editable when the checkbox is hidden or unchecked.
				hostTextField().setEnabled(!useRSEHostButton.isVisible() || !useRSE);
			}
		}

		boolean allowDiscoTerminate = this.getEnabled();
		boolean discoTerminate = false;
		if (extendedMode != null)
		{
			// Reads the disable key without inverting, matching what getGUIData wrote.
			extendedMode.setSelection(Boolean.valueOf(data.get(KeyDisableExtendedMode())));
			// Terminate-on-disconnect is selected only when kill-on-exit is true and Extended mode
			// is checked. It is enabled only when the panel is enabled and Extended mode is
			// checked.
			discoTerminate = Boolean.valueOf(data.get(KeyKillOnExit())) & extendedMode.getSelection();
			allowDiscoTerminate &= extendedMode.getSelection();

		}
		else if (isModel)
		{
			discoTerminate = Boolean.valueOf(data.get(KeyKillOnExit()));
			allowDiscoTerminate &= true;
		}
		if (discoTerminator != null)
		{
			discoTerminator.setSelection(discoTerminate);
			discoTerminator.setEnabled(allowDiscoTerminate);
		}
	}

	/**
	 * Get a control that may be used as a host text field.
	 * @return
	 * Control the control that may be updated to reflect control changes, may be null
	 */
	private Control hostTextField()
	{
		// Null when the operation declares no gdb_address parameter; callers check for that.
		return widgetMap.get("gdb_address");
	}

	boolean isBareMetal()
	{
		return isBareMetal;
	}

	private void setBareMetal(boolean bm)
	{
		isBareMetal = bm;
	}

	/**
	 * Return the text of the connection name widget.
	 */
	String getConnectionName()
	{
		Control control = widgetMap.get("rvi_address");
		if (control instanceof Text)
		{
			return ((Text) control).getText();
		}

		return "";
	}

	/**
	 * Return the text of the connection type widget.
	 */
	@SuppressWarnings("unused")
	String getConnectionType()
	{
		Control control = widgetMap.get("connection_type");
		if (control instanceof Text)
		{
			return ((Text) control).getText();
		}

		return "";
	}

	/**
	 * Set the connection name to given name.
	 *
	 * @param dstreamName
	 */
	void forceConnectionName(String dstreamName)
	{
		Control control = widgetMap.get("rvi_address");
		if (control instanceof Text)
		{
			((Text) control).setText(dstreamName);
		}
	}
}
