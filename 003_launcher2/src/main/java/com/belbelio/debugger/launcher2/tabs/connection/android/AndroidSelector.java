package com.belbelio.debugger.launcher2.tabs.connection.android;

import com.belbelio.debugger.launcher2.HelpContextIDs;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.scriptcontrol.LauncherScriptException;
import com.belbelio.debugger.launcher2.scriptcontrol.ScriptUser;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
* Composite that holds the Combo for Android device selection
 * and populates it from the output of a device script.
 * Each selection action also forwards up a call to the Details panel to repopulate it
 * with information about the currently-selected target.
 *
 */
public class AndroidSelector extends Composite
{
	/** Creates a new AndroidSelector with given parent, creates widgets, and registers at the given detail control.
	 * 
	 * @param parent Parent composite
	 * @param dl Dirty listener
	 * @param details Details control
	 */
	public AndroidSelector(Composite parent, IDirtyListener dl, AndroidDetailControl details)
	{
		// The constructor runs on the UI thread; only doAsyncDevicePopulation is meant to run off
		// it, with widget changes posted back through asyncExec.
		super(parent,SWT.NONE);
		
		// Remember pointer to details control so we can call it
		detailControl = details;
		
		// Remember dirty listener
		dirtyListener = dl;

		// Set layout
		GridLayout grid = GridLayoutFactory.swtDefaults().numColumns(2).create();
		grid.marginHeight = 1;
		grid.marginWidth = 0;
		this.setLayout(grid);	
		GridData layoutData = new GridData(SWT.BEGINNING,SWT.CENTER,true,false);
		this.setLayoutData(layoutData);
		// Create widgets
		selector = new Combo(this,SWT.READ_ONLY);
		// "Searching" is shown until the script's results arrive; setDevices then always removes
		// it through removeFakeDevices.
		selector.add(AndroidConnectionGroup.M_SEARCHING);
		selector.select(0);

		// Set help ID and tool tip
		HelpContextIDs.register(selector,"com.belbelio.debugger.launcher2.HELPID_TAB_CONNECTION_ANDROID_SELECTOR");
		selector.setToolTipText(AndroidConnectionGroup.M_SELECTOR_TOOLTIP);

		// Add listener
		selector.addSelectionListener(new SelectionListener ()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {updateDetails(); dirtyListener.makeDirty(true);}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {widgetSelected(e);}
		});
	}

	/** Run the device script and populate the Combo. The Combo will be modified when the script completes via Display.asyncExec() call.
	 * 
	 * @param deviceScript Script File to run
	 * @param browseArg Argument passed to the script
	 */
	void doAsyncDevicePopulation(File deviceScript, String browseArg)
	{
		// Create script user object
		ScriptUser getDevices = new ScriptUser(deviceScript,makeBrowseArgs(browseArg));
		// waitUntilCompletes blocks until the script finishes, so this method should be called
		// from a worker thread, not the UI thread.
		try
		{
			// Run the script
			getDevices.run();		
			// Wait for completion
			List<String> devices = makeDeviceList(getDevices.waitUntilCompletes());
				
			// Asynch call back to update the Combo
			Display.getDefault().asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					// This runs later on the UI thread; setDevices checks whether the Combo has
					// been disposed in the meantime.
					setDevices(devices);
					scriptSuccess = true;
					scriptError = null;
					dirtyListener.makeDirty(true);
				}
			});
		}
		catch (InterruptedException exception)
		{
			// On interrupt nothing is posted, and scriptSuccess and scriptError keep their
			// previous values.
			LauncherPlugin.log(exception);
		}
		catch (LauncherScriptException exception)
		{	
			// A failure that mentions both "adb" and "not recognized" gets the specific adb
			// message; any other failure is wrapped in the generic browse-script error.
			String details = exception.getMessage().trim();
			if ((details.contains("adb")) && (details.contains("not recognized")))
			{
				scriptError = AndroidConnectionGroup.M_ADB_NOT_FOUND;
			}
			else
			{
				scriptError = MessageFormat.format(AndroidConnectionGroup.M_BROWSE_SCRIPT_ERROR,details);
			}
			// Both fields are set before the notification is posted, so the dirty listener sees
			// the failure state when it runs.
			scriptSuccess = false;
			Display.getDefault().asyncExec(new Runnable()
			{
				@Override
				public void run() {dirtyListener.makeDirty(true);}
			});
		}
	}
	
	/** Utility to pre-format the argument list to the browse script
	 * (which has just one argument).
	 * @param browseArg Argument passed to the script
	 * @return Array with browseArg as single entry 
	 */
	private static String[] makeBrowseArgs(String browseArg)
	{
		String[] args = new String[1];
		args[0] = browseArg;
		return args;
	}
	
	/** Take the output from the script and turn it into a list of devices.
	 * 
	 * @param deviceList Output of script (from a call into waitUntilCompletes)
	 * @return Device names
	 */
	private static List<String> makeDeviceList(String deviceList)
	{
		List<String> devices = new ArrayList<String>();
		
		// All script output is \n-separated
		for (String device : deviceList.split("\n"))
		{
			device = device.trim();
			// trim only clears the ends; this also drops any \r or \n left inside the line, such
			// as one left by CRLF output.
			device = device.replaceAll("[\r\n]","");
			
			// The returned device may have extra text after the ID;
			// strip off everything from the first space onwards.
			int spacePos = device.indexOf(' ');
			// Only the first token is kept; for example "ABC123 device" becomes "ABC123". After
			// trim, a line cannot start with a space.
			if (spacePos > 0)
			{
				device = device.substring(0,spacePos);
			}

			// Blank lines are skipped and never added as devices.
			if (!device.isEmpty())
			{
				devices.add(device);
			}
		}
		return devices;
	}
	
	/** Update the list of devices listed by this Combo, and update the Details to reflect
	 * the specifics of the (possibly) newly-selected device. (The Details may still be for the
	 * same device it was before, of course.)
	 * 
	 * @param devices To set in the Combo
	 */
	private void setDevices(List<String> devices)
	{
		if (selector.isDisposed()) return;	
		mostRecentlyFoundDevices = devices;
	
		// For each new device, add it to the Combo if it isn't in there already
		for (String device : devices)
		{
			// Entries are only added, never removed. A device that has disappeared stays in the
			// Combo, and updateDetails reports it as not detected.
			if (selector.indexOf(device) == -1)
			{
				selector.add(device);
			}
		}
		// "No devices" is removed only when at least one real device was found. "Searching" is
		// always removed.
		removeFakeDevices(devices.size());
		updateDetails();
		dirtyListener.makeDirty(true);
	}
		
	/** Callback from browse script or selection listener.
	 * 
	 * Update the details with information from the selected device.
	 * Finally, if there are now no devices in the list, add a "No devices" entry.
	 */
	private void updateDetails()
	{
		if (selector.isDisposed()) return;
		
		String selectedDevice = selector.getText();
		if (((selectedDevice == null) || selectedDevice.equals("")) && (mostRecentlyFoundDevices.size() > 0))
		{
			// If nothing is selected but devices were found, the first entry is selected.
			selector.select(0);
			selectedDevice = selector.getText();
		}

		if ((selectedDevice != null) && (mostRecentlyFoundDevices != null) && mostRecentlyFoundDevices.contains(selectedDevice))
		{
			detailControl.displayDeviceInformation(selectedDevice);
		}
		else
		{
			// Covers placeholders and stale entries, which are not in the latest list.
			detailControl.setProgressMessage(AndroidConnectionGroup.M_DEVICE_NOT_DETECTED);
		}
		
		// If we've got no devices listed, add this
		if (selector.getItemCount() == 0)
		{
			// This placeholder keeps the read-only Combo from showing an empty selection.
			// getSelectedDevice maps it to null.
			selector.add(AndroidConnectionGroup.M_NO_DEVICES);
			selector.select(0);
		}
	}
	
	/** Tidies up the selector; removes the "Searching" or "No Device Found" entries if appropriate.
	 */
	private void removeFakeDevices(int actualDevices)
	{
		// If there are devices then remove the "No Device Found" entry.
		if (actualDevices > 0)
		{
			removeFakeDevice(AndroidConnectionGroup.M_NO_DEVICES);
		}
		removeFakeDevice(AndroidConnectionGroup.M_SEARCHING);
	}

	/** Carefully remove an entry using the string name of it. */
	private void removeFakeDevice(String phrase)
	{
		try
		{
			// Removing a string that is not in the Combo throws; the exception is swallowed, so
			// removing an absent placeholder does nothing.
			selector.remove(phrase);
		}
		catch (Exception e)
		{
			// Doesn't matter if there's an exception here
		}
	}
	
	/** Get the Device currently selected in the Combo */
	public String getSelectedDevice()
	{
		if (selector.getItemCount() == 0)
		{
			return null;
		}
		else
		{
			String value = selector.getText();
			// Placeholder entries never reach callers as device names.
			if (!value.equals(AndroidConnectionGroup.M_NO_DEVICES) && !value.equals(AndroidConnectionGroup.M_SEARCHING))
			{
				return value;
			}
			else
			{
				return null;
			}
		}
	}
	
	/** Set initial value when the dialog is created - don't bother with anything clever as we don't need to manage things further */
	public void setInitialValue(String device)
	{
		if ((device != null) && !device.isEmpty())
		{
			// This replaces every entry, including "Searching". A later setDevices adds any found
			// devices alongside this one.
			selector.removeAll();
			selector.add(device);
			selector.select(0);
		}
	}
	
	/** Given that browse has been called and has completed, was the script successful?
	 */
	public boolean browseScriptSuccessful()
	{
		return scriptSuccess;
	}

	/** Given that browse has been called and has completed, what was the error that caused the script to fail?
	 * @return String describing the reason for the failure, or null if no error has occurred
	 */
	public String getBrowseError()
	{
		return scriptError;
	}

	private final IDirtyListener dirtyListener;
	private final AndroidDetailControl detailControl;
	private Combo selector;
	/**
	 * Volatile because it is written on the script thread and read from the UI thread.
	 */
	private volatile boolean scriptSuccess = true;
	private String scriptError;
	private List<String> mostRecentlyFoundDevices;
}
