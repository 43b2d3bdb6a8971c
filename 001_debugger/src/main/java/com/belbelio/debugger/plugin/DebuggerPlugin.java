package com.belbelio.debugger.plugin;

import com.belbelio.debug.core.engine.connection.ConnectionEventManager;
import com.belbelio.debug.core.interfaces.connection.IConnectionEventErrorListener;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.util.Overlay;
import com.belbelio.debugger.util.OverlayImage;
import com.belbelio.eclipse.toolkit.plugin.Images;
import com.belbelio.eclipse.toolkit.plugin.PluginVersion;
import com.belbelio.eclipse.toolkit.utility.AnalyticsCollector;
import com.belbelio.eclipse.toolkit.utility.io.StdLog;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.ThemeTracker;

import java.io.File;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator for the debugger UI. The static instance is set in start and cleared in stop,
 * so the static helpers below return null, or skip their work, while the plugin is not running.
 */
public class DebuggerPlugin extends AbstractUIPlugin
{
    public static final String PLUGIN_ID = "com.belbelio.debugger.ux";

    /**
     * Null before start and after stop. The logging helpers pass it to StdLog unchecked.
     */
    private static DebuggerPlugin INSTANCE = null;

    public static DebuggerPlugin getInstance()
    {
        return INSTANCE;
    }

    //set the instance
    private static void setInstance(DebuggerPlugin val)
    {
        INSTANCE = val;
    }

    /**
     * Returns null when the plugin has not been started or has already stopped.
     */
    public static IPreferenceStore getPreferences()
    {
        DebuggerPlugin instance = getInstance();
        if (instance == null)
            return null;

        return instance.getPreferenceStore();
    }

    private IConnectionEventErrorListener mErrorListener;

    private PluginVersion mVersion;

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);

        // Must come before getVersion below, which reads the instance without a null check.
        DebuggerPlugin.setInstance(this);

        // Routes connection error events into this plugin's log. It is kept in a field so stop
        // removes the same object it added.
        mErrorListener = new IConnectionEventErrorListener()
        {
            @Override
            public void error(RuntimeException re)
            {
                DebuggerPlugin.log(re.getMessage(), re);
            }

            @Override
            public void error(DebugException de)
            {
                DebuggerPlugin.log(de.getLocalizedMessage(), de);
            }
        };
        ConnectionEventManager.addErrorListener(mErrorListener);

        PluginVersion version = getVersion();
        AnalyticsCollector.setString("debugger", "version", version.getPrimary());
        AnalyticsCollector.setString("debugger", "build",   version.getBuild());
    }

    /**
     * The instance is cleared before super.stop, so static helpers called during or after shutdown
     * see null. The error listener is removed last.
     */
    @Override
    public void stop(BundleContext context) throws Exception
    {
        //dispose of theme tracker
        ThemeTracker.getInstance().dispose();

        //dispose of image caches
        OverlayImage.disposeImages();

        //clear the instance
        DebuggerPlugin.setInstance(null);

        super.stop(context);

        ConnectionEventManager.removeErrorListener(mErrorListener);
    }

    /**
     * AbstractUIPlugin calls this once, the first time getImageRegistry is used.
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry grid)
    {
        Images.registerImages(DebuggerImages.class, grid, PLUGIN_ID);
    }

    /** create an image from a plug-in image with the given overlays on top of it */
    public static Image getOverlayImage(String base, Overlay... overlay)
    {
        //overlay the image
        Image image = OverlayImage.getDebuggerImage(base, overlay);

        return image;
    }

    public static Image getSharedOverlayImage(String base, Overlay... overlay)
    {
        return OverlayImage.getSharedImage(base, overlay);
    }

    /**
     * Returns null when the plugin is not running or no image is registered under the path.
     */
    public static Image getImage(String path)
    {
        DebuggerPlugin instance = getInstance();
        if (instance == null)
            return null;

        ImageRegistry grid = instance.getImageRegistry();

        return grid.get(path);
    }

    public static ImageDescriptor getImageDescriptor(String path)
    {
        DebuggerPlugin instance = getInstance();
        if (instance == null)
            return null;

        ImageRegistry grid = instance.getImageRegistry();

        ImageDescriptor descriptor = grid.getDescriptor(path);
        return descriptor;
    }

    /**
     * A null color returns the plain image. Each path and color pair is built once, cached in the
     * registry, and reused after that.
     */
    public static Image getColorizedImage(String path, RGB color)
    {
        if (color == null)
            return getImage(path);

        DebuggerPlugin instance = getInstance();
        if (instance == null)
            return null;

        ImageRegistry grid = instance.getImageRegistry();
        // The cache key appends RGB.toString. For example, "x.png" with red gives "x.png_RGB {255,
        // 0, 0}".
        String imageName = path + "_" + color;
        Image image = grid.get(imageName);
        if (image == null)
        {
            image = DebuggerImages.createColorImage(getImage(path), color);
            grid.put(imageName, image);
        }

        return image;
    }

    /**
     * Prints out the message as an INFO message
     * @param msg - Message to log using the logger
     */
    public static void info(String msg)
    {
        StdLog.info(INSTANCE, msg);
    }

    /**
     * Prints out the message as a WARNING message
     * @param msg - Message to log using the logger
     */
    public static void warn(String msg)
    {
        StdLog.warn(INSTANCE, msg);
    }

    /**
     * Writes this message out into the plugin's log.
     * @param msg - String to log
     */
    public static void log(String msg)
    {
        StdLog.log(INSTANCE, msg);
    }

    /**
     * Writes this exception out into the plugin's log.
     * Note: This method is intended only for exceptions with useful stack trace information.
     *
     * @param ex - Exception to log.
     */
    public static void log(Throwable ex)
    {
        StdLog.log(INSTANCE, ex);
    }

    /**
     * Logs this error message and Exception out to the plugin's log.
     * Note: This method is intended only for exceptions with useful stack trace information.
     *
     * @param msg - Message to display
     * @param ex Exception to log
     */
    public static void log(String msg, Throwable ex)
    {
        StdLog.log(INSTANCE, msg, ex);
    }

    /**
     * Returns null when there is no active workbench window, and the dialog then opens without a
     * parent. Callers run it on the UI thread, where an active window can be found.
     */
    static Shell findParentShellForDialog()
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window != null)
            return window.getShell();

        return null;
    }

    /**
     * Shows an error dialog using the currently active (topmost) workbench window as a parent.
     * If none exists, parentless.
     *
     * This can be called from any thread.
     *
     * @param title Title of the error dialog
     * @param message Main message of the error dialog
     * @param throwable The error state (null for none)
     * @param log Log the error
     * @see #log(String, Throwable) for logging the error
     */
    public static void showError(final String title, final String message, final Throwable throwable, boolean log)
    {
        // Logging happens on the calling thread, before the dialog is handed to the UI thread.
        if (log)
            log(message, throwable);

        // Show dialog.
        UITask.callOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                Status status = new Status(IStatus.ERROR, PLUGIN_ID, message, throwable);
                // With a null message, ErrorDialog shows the status message as the main text.
                ErrorDialog.openError(findParentShellForDialog(), title, null, status);
            }
        });
    }

    /**
     * Shows an error dialog using the currently active (topmost) workbench window as a parent. If
     * none exists, parentless.
     *
     * This can be called from any thread.
     *
     * @param title Title of the error dialog
     * @param message Main message of the error dialog
     * @param status The error state (nonnull)
     * @param log Log the error
     * @see #log(String, Throwable) for logging the error
     */
    public static void showErrorWithStatus(final String title, final String message, final IStatus status, boolean log)
    {
        // The status must be non-null. Its message is appended after one space, so "Connect
        // failed" and "timeout" log as "Connect failed timeout".
        if (log)
            log(message + " " + status.getMessage(), status.getException());

        // Show dialog.
        UITask.callOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                ErrorDialog.openError(findParentShellForDialog(), title, message, status);
            }
        });
    }

    /**
     * Shows an warning dialog using the currently active (topmost) workbench window as a parent.
     * If none exists, parentless.
     *
     * This can be called from any thread.
     *
     * @param title Title of the warning dialog
     * @param message Main message of the warning dialog
     * @param log - log to output
     */
    public static void showWarning(final String title, final String message, boolean log)
    {
        // Warnings are logged at info level, not through warn.
        if (log)
            info(message);

        // Show dialog.
        UITask.callOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                Status status = new Status(IStatus.WARNING, PLUGIN_ID, message);
                // ErrorDialog is used for every severity, and its icon follows the status
                // severity, here WARNING.
                ErrorDialog.openError(findParentShellForDialog(), title, null, status);
            }
        });
    }

    /**
     * Shows an info dialog using the currently active (topmost) workbench window as a parent.
     * If none exists, parentless.
     *
     * This can be called from any thread.
     *
     * @param title Title of the info dialog
     * @param message Main message of the info dialog
     * @param log - log to output
     */
    public static void showInfo(final String title, final String message, boolean log)
    {
        if (log)
            info(message);

        // Show dialog.
        UITask.callOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                Status status = new Status(IStatus.INFO, PLUGIN_ID, message);
                ErrorDialog.openError(findParentShellForDialog(), title, null, status);
            }
        });
    }

    /**
     * Get the current path to "Documents" or "My Documents"
     * @return Path
     */
    public static final String getDefaultDocumentPath()
    {
        // Builds the path, for example <home>/Documents/Trace_Export, or <home>\My
        // Documents\Trace_Export on Windows before Vista.
        StringBuilder buffer = new StringBuilder();
        buffer.append(System.getProperty("user.home"));
        buffer.append(File.separator);

        if ((com.belbelio.eclipse.toolkit.utility.Platform.isWindows()) && (!com.belbelio.eclipse.toolkit.utility.Platform.isWindowsVistaOrNewer()))
            buffer.append("My ");

        buffer.append("Documents");
        buffer.append(File.separator);
        buffer.append("Trace_Export");

        String path = buffer.toString();
        // The mkdirs result is not checked, so the path is returned whether or not the folder
        // exists.
        new File(path).mkdirs();

        return path;
    }

    /**
     * Call only while the plugin is started. The version is built lazily and cached on the
     * instance.
     */
    public static final PluginVersion getVersion()
    {
        DebuggerPlugin self = getInstance();
        if (self.mVersion == null)
            self.mVersion = new PluginVersion(self);

        return self.mVersion;
    }
}
