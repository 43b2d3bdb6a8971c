/*
 * Shows the Android connection options of a launch tab and keeps them in step with the selected
 * platform and launch configuration. The constructor builds a bordered group whose header holds an
 * AndroidSelector and whose panel holds the AndroidDetailControl, which the selector is given so a
 * device choice can drive the detail display. updateEnablement shows the group, hands the details
 * script to the detail control and starts a background poll that runs the browse script every ten
 * seconds; for a non-Android platform it hides the group and stops the poll. performApply and
 * initializeFrom move the device, root and ABI choices to and from the launch configuration, and
 * the two validation methods check them. Disposing the parent stops the poll and shuts down its
 * thread.
 */
package com.belbelio.debugger.launcher2.tabs.connection.android;

import com.belbelio.debug.configdatabase.interfaces.IPlatform;
import com.belbelio.debug.configdatabase.interfaces.IScript;
import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.LocalizedMessages;
import com.belbelio.debugger.launcher2.databasewrapper.DebugOperation;
import com.belbelio.debugger.launcher2.databasewrapper.PlatformWrapper;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.CustomGroup;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AndroidConnectionGroup implements DisposeListener
{
    /**
     * A single thread runs the device poll, so two polls never overlap; it is shut down in
     * widgetDisposed.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Handle of the running poll, or null when none runs; startPolling and stopPolling use the
     * null test so at most one poll is scheduled.
     */
    ScheduledFuture<?> pollerHandle;
    
    private AndroidSelector selector;
    private AndroidDetailControl detailInfo;

    /**
     * Group whose border is painted by hand, and which can be taken out of its GridLayout row
     * while hidden.
     */
    static class AndroidCustomGroup extends CustomGroup
    {
        public AndroidCustomGroup(Composite parent)
        {
            super(parent);
        }
        
        @Override
        public void paintControl(PaintEvent e)
        {
            Point size = getSize();
            
            // The border starts halfway down the header so the header sits across the top line;
            // for a 20 px header firstY is 10, and it is never less than 3.
            int firstY = Math.max(3, getHeader().getSize().y / 2);
            
            GC gc = e.gc;
            
            gc.setForeground(Colors.getSystemGray());
            // Width and height are reduced by one so the right and bottom edges fall inside the
            // control; with a height of 100 and firstY 10 the rectangle is 89 high and ends at y
            // 99.
            gc.drawRoundRectangle(0, firstY, size.x-1, size.y-(firstY+1), 6, 6);
        }
        

        /**
         * Hides and disables the group together; exclude makes the grid layout leave no empty
         * space for it, which relies on the GridData set in the outer constructor.
         */
        public void visible(boolean visible)
        {
            setVisible(visible);
            setEnabled(visible);
            ((GridData)getLayoutData()).exclude = !visible;
        }
    };
    
    private AndroidCustomGroup group;
    
    public AndroidConnectionGroup(Composite parent, IDirtyListener d)
    {
        group = new AndroidCustomGroup(parent);
        
        // One GridLayout with a one-pixel top and bottom margin is set on both the group and its
        // panel.
        GridLayout l = GridLayoutFactory.swtDefaults().numColumns(1).create();
        l.marginHeight = 1;
        group.setLayout(l);
        group.setLayoutData(GridDataFactory.swtDefaults()
                            .grab(true, false).align(SWT.FILL, SWT.FILL).span(2, 1).create());
        group.getPanel().setLayout(l);
        group.getPanel().setLayoutData(GridDataFactory.swtDefaults()
                .grab(true, false).align(SWT.FILL, SWT.FILL).span(2, 1).create());
        
        // The detail control is built first because the selector takes it as an argument; it also
        // receives the outer parent, where its options group is placed.
        detailInfo = new AndroidDetailControl(group.getPanel(), parent, d);
        selector = new AndroidSelector(group.getHeader(), d, detailInfo);
        
        // Disposing the parent stops polling and ends the scheduler thread through widgetDisposed.
        parent.addDisposeListener(this);
    }
    
    /**
     * Runs the browse script for the device list one second after the first call and then every
     * ten seconds; while a poll is running, later calls do nothing, so it keeps the script and
     * argument it was started with.
     */
    private void startPolling(final File browseScript, final String browseArg)
    {        
        if (pollerHandle == null) {
            pollerHandle = scheduler.scheduleAtFixedRate(new Runnable()
            {
                @Override
                public void run()
                {
                    selector.doAsyncDevicePopulation(browseScript, browseArg);
                }
            }, 1, 10, TimeUnit.SECONDS);
        }
    }
    
    private void stopPolling()
    {
        if (pollerHandle != null) {
            // Passing false lets a device population already in progress finish instead of
            // interrupting its thread; clearing the handle lets a later startPolling begin again.
            pollerHandle.cancel(false);
            pollerHandle = null;
        }
    }
    
    /**
     * The script paths and arguments come from the operation's browse and details scripts and are
     * null where the operation has none.
     */
    public void updateEnablement(PlatformWrapper platform, DebugOperation op)
    {
        if (platformIsAndroid(platform)) {
            group.visible(true);
            detailInfo.setEnabled(true, getDetailsScript(op), getDetailsArg(op));
            startPolling(getBrowseScript(op), getBrowseArg(op));
        } else {
            group.visible(false);
            detailInfo.setEnabled(false, null, null);
            stopPolling();
        }
    }
    
    public static boolean platformIsAndroid(PlatformWrapper platform)
    {
        if (platform == null) {
            return false;
        }
        if (platform.getPlatformType() == IPlatform.TypeID.ANDROID) {
            return true;
        }
        return false;
    }
    
    /**
     * Writes the current device, root choice and ABIs into the working copy; the kill-if-running
     * flag is always written as true.
     */
    public void performApply(ILaunchConfigurationWorkingCopy config)
    {
        String selectedDevice = selector.getSelectedDevice();
        config.setAttribute("ANDROID_DEVICE", selectedDevice);
        config.setAttribute("ANDROID_TRY_ROOT", detailInfo.getRootSelection());
        config.setAttribute("ANDROID_KILL_IF_RUNNING", true);
        storeABIs(config, selectedDevice);
    }
    
    /**
     * Stores the first two ABIs in the collection's iteration order: with two or more, the first
     * is preferred and the second secondary; with one, the secondary is cleared to null; with
     * none, both are cleared. When the device has no cached details the method returns early and
     * leaves any earlier ABI values in place.
     */
    private void storeABIs(ILaunchConfigurationWorkingCopy config, String selectedDevice)
    {
        Collection<String> abis = detailInfo.getABIs(selectedDevice);
        
        if (abis == null) {
            return;
        }
        
        Iterator<String> i = abis.iterator();
        
        if (abis.size() >= 1) {
            config.setAttribute("ANDROID_PREFERRED_ABI", i.next());
        } else {
            config.setAttribute("ANDROID_PREFERRED_ABI", (String)null);
        }
        
        if (abis.size() >= 2) {
            config.setAttribute("ANDROID_SECONDARY_ABI", i.next());
        } else {
            config.setAttribute("ANDROID_SECONDARY_ABI", (String)null);
        }
    }
    
    /**
     * Restores the device choice and root flag, clears the progress text, and treats a missing
     * root attribute as true.
     */
    public void initializeFrom(ILaunchConfiguration config) throws CoreException
    {
        String configuredDevice = config.getAttribute("ANDROID_DEVICE", (String)null);
        
        selector.setInitialValue(configuredDevice);
        
        detailInfo.setProgressMessage("");
        
        boolean root = config.getAttribute("ANDROID_TRY_ROOT",true);
        detailInfo.setRootSelected(root);
    }
    
    /**
     * The four helpers below turn the operation's browse and details scripts into a file and an
     * argument string, returning null when the operation has no such script.
     */
    private static File getDetailsScript(DebugOperation op)
    {
        IScript script = op.getBrowseDetailsScript();
        if (script != null) {
            return new File(script.getAbsolutePath());
        }
        return null;
    }
    
    private static File getBrowseScript(DebugOperation op)
    {
        IScript script = op.getBrowseScript();
        if (script != null) {
            return new File(script.getAbsolutePath());
        }
        return null;
    }
    
    private static String getDetailsArg(DebugOperation op)
    {
        IScript script = op.getBrowseDetailsScript();
        if (script != null) {
            return script.getArguments();
        }
        return null;
    }
    
    private static String getBrowseArg(DebugOperation op)
    {
        IScript script = op.getBrowseScript();
        if (script != null) {
            return script.getArguments();
        }
        return null;
    }

    /**
     * Message strings for this package; the static block hands this class to
     * LocalizedMessages.initialize once, when the class is loaded.
     */
    static String M_SEARCHING;
    static String M_NO_DEVICES;
    static String M_DEVICE_LABEL;
    static String M_NO_DEVICE_ERROR;
    static String M_API_LABEL;
    static String M_ROOT_LABEL;
    static String M_ABI_LABEL;
    static String M_KILL_LABEL;
    static String M_DEVICE_DETAILS_LABEL;
    static String M_ANDROID_OPTIONS_LABEL;
    static String M_QUERY_TARGET;
    static String M_NO_DEVICE_SELECTED;
    static String M_SELECTOR_TOOLTIP;
    static String M_DETAILS_TOOLTIP;
    static String M_AS_ROOT_TOOLTIP;
    static String M_KILL_PROCESS_TOOLTIP;
    static String M_PACKAGE_TOOLTIP;
    static String M_PROCESS_TOOLTIP;
    static String M_ACTIVITY_TOOLTIP;
    static String M_DEVICE_NOT_DETECTED;
    static String M_YOU_ARE_NOT_ROOT;
    static String M_ROOT_AVAILABLE;
    static String M_ROOT_NOT_AVAILABLE;
    static String M_BROWSE_SCRIPT_ERROR;
    static String M_DETAILS_SCRIPT_ERROR;
    static String M_ADB_NOT_FOUND;
    public static String M_PYTHON_MESSAGE;
    static
    {
        LocalizedMessages.initialize(AndroidConnectionGroup.class);
    }
    
    /**
     * Configuration-only check: for an Android platform, a missing or empty device, or one equal
     * to the M_NO_DEVICES text, yields M_NO_DEVICE_ERROR; every other case yields null, meaning
     * valid.
     */
    public static String isValid(ILaunchConfiguration config, PlatformWrapper platform) throws CoreException
    {
        String androidDevice = config.getAttribute("ANDROID_DEVICE", (String)null);
        
        if (   platformIsAndroid(platform)
            && (androidDevice == null || androidDevice.length() < 1 || androidDevice.equals(M_NO_DEVICES))) {
            return M_NO_DEVICE_ERROR;
        }
        return null;
    }
    
    /**
     * Checks live state in order: the last browse result, whether details for the configured
     * device are cached, any error those details carry, and root availability when root is
     * requested. The first failure returns its message; null means valid or not Android.
     */
    public String isValidNonstatic(ILaunchConfiguration config, PlatformWrapper platform) throws CoreException
    {
        String androidDevice = config.getAttribute("ANDROID_DEVICE", (String)null);
        
        if (platformIsAndroid(platform)) {
            if (!selector.browseScriptSuccessful()) {
                // A failed browse stops the poll, so no further device lists are fetched until
                // updateEnablement starts it again.
                stopPolling();
                return selector.getBrowseError();
            }
            
            // Only cached results are checked, so a device not yet queried, or a null device,
            // gives null and therefore M_DEVICE_NOT_DETECTED.
            DetailsResult details = detailInfo.getDetails(androidDevice);
            
            if (details == null) {
                return M_DEVICE_NOT_DETECTED;
            }
            
            String errorString = details.getError();
            
            if (errorString != null) {
                return errorString;
            }
            
            if (detailInfo.getRootSelection() == true) {
                if (details.getRootAvailable() == false) {
                    return M_YOU_ARE_NOT_ROOT;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Stops the poll before shutting down the scheduler so no further population runs are
     * scheduled.
     */
    public void widgetDisposed(DisposeEvent e)
    {
        stopPolling();
        
        scheduler.shutdown();
    }
}
