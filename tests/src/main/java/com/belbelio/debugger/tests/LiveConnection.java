/*
 * Helpers that drive the debugger as its user does, for tests that run inside the workbench.
 * configure builds a launch configuration through the debugger's own tab group on the UI thread,
 * using the attributes that files and set flatten into it, and saves it. connect and
 * connectFailing then launch it and look up the resulting ConnectionController by configuration in
 * the ConnectionManager singleton. Launch results arrive on other threads, so callers poll with
 * await, which blocks the calling thread, and connectFailing changes the global
 * ErrorDialog.AUTOMATED_MODE flag only for the length of one launch.
 */
package com.belbelio.debugger.tests;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.launcher2.LaunchTabGroup;

/**
 * Connections to the stand-in target made as a user makes them: a configuration of the debugger's type filled in by
 * its tabs (the user's choices set, everything else written by the tabs' own defaults and apply), launched through
 * the debugger's launch delegate.
 */
public final class LiveConnection
{
    /** The stand-in ELF image of the test data (functions add, bump, main). */
    public static final String IMAGE = new File(System.getProperty("debugger.test.data"), "target.elf").getPath();

    /**
     * Only static helpers, so no instance is ever made.
     */
    private LiveConnection()
    {
    }

    /**
     * A saved configuration of the stand-in platform ("Simulated Cortex-M4" etc.), made by the tabs with the user's
     * choices: its project type and activity, then attribute, value pairs as a tab stores them (e.g. a parameter).
     */
    public static ILaunchConfiguration configure(String name, String platform, String projectType, String activity,
            Object... choices) throws CoreException, InterruptedException
    {
        // A null container keeps the new configuration in the workspace metadata rather than in a
        // project.
        ILaunchConfigurationWorkingCopy copy = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType("com.belbelio.debugger.launcher2").newInstance(null, name);
        // The lambda runs on the UI thread and can only write through an effectively final local,
        // so this one-slot array carries a tab's RuntimeException back to be rethrown in the
        // calling thread.
        RuntimeException[] failure = new RuntimeException[1];
        // The tabs create SWT widgets, which belong to the display's thread, and syncExec blocks
        // until the whole setup there is done.
        Display.getDefault().syncExec(() -> {
            try
            {
                LaunchTabGroup group = new LaunchTabGroup();
                group.createTabs(null, ILaunchManager.DEBUG_MODE);
                // An unopened shell parents every tab's control, so the tabs have widgets before
                // setDefaults, initializeFrom and performApply use them; the shell is disposed
                // after the group.
                Shell shell = new Shell();
                for (ILaunchConfigurationTab tab : group.getTabs())
                    tab.createControl(shell);
                group.setDefaults(copy);
                // The platform chosen in the tree, by name (apply writes its taxonomy id).
                copy.removeAttribute("config_db_taxonomy_id");
                copy.setAttribute("config_db_platform_name", "Stand-in - " + platform);
                copy.setAttribute("config_db_project_type", projectType);
                copy.setAttribute("config_db_activity_name", activity);
                // Twice, as a user chooses the platform, applies, then fills in what its panels show and applies again.
                for (int i = 0; i < 2; i++)
                {
                    set(copy, choices);
                    // initializeFrom loads the attributes into the tabs' widgets, and performApply
                    // writes the widgets, with what the tabs derive from them, back into copy; set
                    // runs before each pass so the user's choices are what the widgets start from.
                    group.initializeFrom(copy);
                    group.performApply(copy);
                }
                group.dispose();
                shell.dispose();
            }
            catch (RuntimeException e)
            {
                failure[0] = e;
            }
        });
        // Rethrown here, once syncExec has returned, so the caller gets the tab's own exception.
        if (failure[0] != null)
            throw failure[0];
        // Saved, it is listed closed in the Debug Control view, as before a user presses Debug.
        ILaunchConfiguration config = copy.doSave();
        // config is returned whether or not its controller appeared within await's minute.
        await(() -> ConnectionManager.getInstance().findControllerByName(config) != null);
        return config;
    }

    /**
     * The choices of the Files tab for the debug operation op (e.g. ICE_DEBUG): resource type, value pairs (e.g.
     * APP_ON_HOST_TO_DOWNLOAD, with its symbols; SYMBOLS_FILE; TARGET_DOWNLOAD_DIR).
     */
    public static Object[] files(String op, String... resources)
    {
        // The count is an Integer, so set stores it as an int attribute, and resources are
        // numbered from 0; e.g. files("ICE_DEBUG", "SYMBOLS_FILE", "a.elf") gives COUNT 1, then
        // FILES.ICE_DEBUG.RESOURCES.0.TYPE = SYMBOLS_FILE, .0.VALUE = a.elf and
        // .0.OPTION.ALSO_LOAD_SYMBOLS = "true". The list is copied into an ArrayList because
        // List.of is immutable.
        List<Object> choices = new ArrayList<Object>(List.of("FILES." + op + ".RESOURCES.COUNT", resources.length / 2));
        // With an odd number of resources, the last type has no value and resources[i + 1] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < resources.length; i += 2)
        {
            String resource = "FILES." + op + ".RESOURCES." + i / 2;
            choices.addAll(List.of(resource + ".TYPE", resources[i], resource + ".VALUE", resources[i + 1],
                    resource + ".OPTION.ALSO_LOAD_SYMBOLS", "true"));
        }
        return choices.toArray();
    }

    /** Launches configuration in debug mode as Debug does and returns its connection. */
    public static ConnectionController connect(ILaunchConfiguration configuration) throws CoreException
    {
        // launch runs the launch delegate in this thread, and its ILaunch is not kept; the
        // controller is then looked up by the configuration.
        configuration.launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
        return ConnectionManager.getInstance().findControllerByName(configuration);
    }

    /** Launches configuration, whose connection is to fail, with the error dialog kept shut; returns the log. */
    public static String connectFailing(ILaunchConfiguration configuration) throws CoreException
    {
        StringBuilder log = new StringBuilder();
        // Every status that any plugin logs while the launch runs is collected, one message per
        // line.
        ILogListener listener = (status, plugin) -> log.append(status.getMessage()).append('\n');
        Platform.addLogListener(listener);
        // The flag is static and shared by every ErrorDialog, hence it is reset in finally.
        ErrorDialog.AUTOMATED_MODE = true;
        try
        {
            // The controller is not returned, so the failure is read from the log alone.
            connect(configuration);
            // The dialog is posted to the UI thread: it opens, and shuts, before the mode is left.
            Display.getDefault().syncExec(() -> {
            });
        }
        finally
        {
            // Reached even when launch throws CoreException, so later tests get dialogs again and
            // their log is not collected here.
            Platform.removeLogListener(listener);
            ErrorDialog.AUTOMATED_MODE = false;
        }
        return log.toString();
    }

    /** A port of this machine where nothing listens (for a gdbserver, or to find none there). */
    public static int freePort() throws IOException
    {
        // Port 0 makes the system pick an unused port; the socket closes on return, so nothing
        // holds the port until the caller binds it.
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
    }

    /** Waits up to a minute for condition (the connection's events arrive on threads of their own). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException
    {
        // Up to 600 polls 100 ms apart, about 60 s, stopping at the first true. The condition is
        // asked once more after the loop, so one that turns true during the last sleep still
        // counts, and an interrupt ends the wait with InterruptedException.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        return condition.getAsBoolean();
    }

    /** Sets attribute, value pairs; an Object[] among them (e.g. of {@link #files}) holds more pairs. */
    static void set(ILaunchConfigurationWorkingCopy copy, Object... pairs)
    {
        // Each step reads one slot: an Object[] is walked recursively, otherwise the ++i in the
        // next test moves to the value and pairs[i - 1] is its name. Example: set(copy, "A", 2,
        // new Object[] {"B", "x"}) stores the int 2 under A, then the string x under B. A value
        // that is neither an Integer nor a String throws ClassCastException, and a trailing name
        // without a value throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i++)
            if (pairs[i] instanceof Object[])
                set(copy, (Object[]) pairs[i]);
            else if (pairs[++i] instanceof Integer)
                copy.setAttribute((String) pairs[i - 1], (int) (Integer) pairs[i]);
            else
                copy.setAttribute((String) pairs[i - 1], (String) pairs[i]);
    }

    /**
     * Waits (up to 30 s) until a window that opened over the workbench window (which lies at the screen's corner) is
     * under the pointer at x, y: a native dialog, which gets the keys (with no window manager they follow the
     * pointer). False if none came.
     */
    public static boolean awaitNativeWindow(int x, int y) throws Exception
    {
        // The script makes up to 60 rounds of about 0.5 s each. In every round it moves the
        // pointer to x, y, takes the window under it from getmouselocation and reads that window's
        // geometry; an X above 0 ends it with status 0, which becomes true. inheritIO sends
        // xdotool's output to the test's own.
        return new ProcessBuilder("bash", "-c", "for i in $(seq 60); do xdotool mousemove " + x + " " + y
                + "; sleep 0.2; eval $(xdotool getmouselocation --shell); "
                + "eval $(xdotool getwindowgeometry --shell $WINDOW); [ $X -gt 0 ] && exit 0; sleep 0.3; done; exit 1")
                .inheritIO().start().waitFor() == 0;
    }

    /** Every control of type in control, in order. */
    public static <T extends Control> List<T> all(Control control, Class<T> type)
    {
        // Preorder: control itself first, then each child's subtree in getChildren order. SWT
        // widgets answer only on their display's thread, so this is called from UI code such as a
        // syncExec body.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(control))
            found.add(type.cast(control));
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                found.addAll(all(child, type));
        return found;
    }

    /**
     * Starts the stand-in gdbserver on port for the test image and returns once it listens; its output is read a
     * byte at a time up to there, so that the caller may read on.
     */
    public static Process gdbserver(int port) throws IOException
    {
        // The error stream is merged into the input stream, so the listening line is found
        // whichever stream gdbserver writes it to.
        Process gdbserver = new ProcessBuilder("gdbserver", ":" + port, IMAGE).redirectErrorStream(true).start();
        StringBuilder line = new StringBuilder();
        // Lines before the one starting "Listening on port" are read and dropped. The newline is
        // never appended, and a line that ends in CR still matches the prefix.
        while (!line.toString().startsWith("Listening on port"))
        {
            line.setLength(0);
            // Each byte is cast to a char as it stands, which is enough for the ASCII prefix; if
            // the stream ends before that line, IOException is thrown with what was read of the
            // current line.
            for (int c = gdbserver.getInputStream().read(); c != '\n'; c = gdbserver.getInputStream().read())
            {
                if (c < 0)
                    throw new IOException("gdbserver ended: " + line);
                line.append((char) c);
            }
        }
        return gdbserver;
    }
}
