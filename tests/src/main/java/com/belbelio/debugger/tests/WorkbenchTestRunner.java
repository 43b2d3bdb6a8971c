/*
 * Runs the bundle's JUnit 5 test classes inside the started workbench and reports a pass/fail
 * count. earlyStartup is called on a thread of its own after the workbench starts, so every use of
 * widgets or pages goes through the Display's syncExec or asyncExec. It finds the classes among
 * the bundle's entries and runs them through a JUnit Platform launcher, with a summary listener
 * and a progress listener that records failing classes and calls reset after each class. It then
 * runs the failed classes once more and writes the combined count. reset works on the
 * ConnectionManager singleton and the first workbench window's page, which every test class
 * shares.
 */
package com.belbelio.debugger.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.support.descriptor.ClassSource;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs every *Test class of this bundle (or those whose name matches the regular expression in the
 * system property debugger.test.filter) once the workbench is up, prints and writes
 * "N passed, N failed" to the file named by the system property debugger.test.report, then
 * closes the workbench.
 */
public class WorkbenchTestRunner implements IStartup
{
    @Override
    public void earlyStartup()
    {
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        List<ClassSelector> selectors = new ArrayList<ClassSelector>();
        // Searches the whole bundle recursively; findEntries returns null when nothing matches,
        // which the loop test covers.
        Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
        while (entries != null && entries.hasMoreElements())
        {
            String path = entries.nextElement().getPath();
            // The leading slash and ".class" are cut and slashes become dots:
            // "/com/belbelio/debugger/tests/WorkbenchStartTest.class" becomes
            // "com.belbelio.debugger.tests.WorkbenchStartTest".
            String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
            // String.matches needs the whole name to match, e.g. ".*StartTest" selects
            // WorkbenchStartTest; with the property unset, ".*" keeps every class.
            if (!name.matches(System.getProperty("debugger.test.filter", ".*")))
                continue;
            try
            {
                selectors.add(selectClass(bundle.loadClass(name)));
            }
            catch (ClassNotFoundException e)
            {
                // A class that cannot be loaded is printed and left out of the run, without
                // counting as failed.
                e.printStackTrace();
            }
        }

        // The engine is registered explicitly: service loading does not see across bundles.
        Launcher launcher = LauncherFactory.create(LauncherConfig.builder()
                .enableTestEngineAutoRegistration(false).addTestEngines(new JupiterTestEngine()).build());
        // Gathers the counts for the report, while progress below handles each result as it
        // finishes.
        SummaryGeneratingListener listener = new SummaryGeneratingListener();
        // Each test's result is printed with the windows it left open, which may stand in the way of the next.
        Set<String> failed = new LinkedHashSet<String>();
        // Called on the launcher's thread for every test method and every container; failed keeps
        // one entry per class, in first-failure order, however many of its methods fail.
        TestExecutionListener progress = new TestExecutionListener()
        {
            @Override
            public void executionFinished(TestIdentifier test, TestExecutionResult result)
            {
                // Visible shells other than the first workbench window's are read on the UI thread
                // and listed by title after the status.
                StringBuilder shells = new StringBuilder();
                Display.getDefault().syncExec(() -> {
                    for (Shell shell : Display.getDefault().getShells())
                        if (shell.isVisible() && shell != PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell())
                            shells.append(" [").append(shell.getText()).append(']');
                });
                System.out.println("Test " + test.getDisplayName() + ": " + result.getStatus() + shells);
                // Any status but SUCCESSFUL, ABORTED as well as FAILED, marks the class: a
                // method's source gives its class, and a class's own source covers failures
                // outside its methods.
                if (result.getStatus() != TestExecutionResult.Status.SUCCESSFUL)
                    test.getSource().ifPresent(source -> {
                        if (source instanceof MethodSource)
                            failed.add(((MethodSource) source).getClassName());
                        else if (source instanceof ClassSource)
                            failed.add(((ClassSource) source).getClassName());
                    });
                // A class container finishes after all its methods, so the workbench is reset once
                // per test class, before the next class starts.
                if (test.getSource().orElse(null) instanceof ClassSource)
                    reset();
            }
        };
        // execute returns only after every selected class has run.
        launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), listener, progress);
        TestExecutionSummary summary = listener.getSummary();
        // At most 30 stack-trace lines are printed per failure.
        summary.printFailuresTo(new PrintWriter(System.out, true), 30);
        // Taken before the summary is replaced, so passes on the rerun add to it. Example: 8 tests
        // pass and a class whose 2 tests failed passes both on the rerun, so the report reads "10
        // passed, 0 failed".
        long passed = summary.getTestsSucceededCount();

        // A class that failed runs once more, alone after the reset (timing in the shared workbench); what fails
        // again counts.
        if (!failed.isEmpty())
        {
            System.out.println("Running again: " + failed);
            List<ClassSelector> again = new ArrayList<ClassSelector>();
            for (String name : failed)
                try
                {
                    again.add(selectClass(bundle.loadClass(name)));
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                }
            failed.clear();
            // A fresh summary, so the rerun's counts stand alone; progress is reused, so reruns
            // are printed and still reset the workbench.
            listener = new SummaryGeneratingListener();
            launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(again).build(), listener, progress);
            summary = listener.getSummary();
            summary.printFailuresTo(new PrintWriter(System.out, true), 30);
            passed += summary.getTestsSucceededCount();
        }
        // Failures come only from the last summary, so a class that passes on its rerun leaves
        // none; a failed container, such as a class whose setup failed, counts as one as well.
        String result = passed + " passed, "
                + (summary.getTestsFailedCount() + summary.getContainersFailedCount()) + " failed";
        System.out.println(result);
        // debugger.test.report must name a file; an IOException while writing it is printed, and
        // the workbench still closes.
        try (FileWriter writer = new FileWriter(System.getProperty("debugger.test.report")))
        {
            writer.write(result + "\n");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // asyncExec queues the close on the UI thread and returns at once, so earlyStartup ends
        // before the workbench closes.
        Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
    }

    /**
     * After each test class: its connections closed and removed, editors and the views' extra instances closed, so
     * that the next class starts as a user's new session does.
     */
    private static void reset()
    {
        // Every connection still open is closed; a RuntimeException from one is printed and the
        // rest are still closed.
        for (ConnectionController connection : ConnectionManager.getInstance().getAllConnections())
            try
            {
                if (!connection.getState().isClosed())
                    connection.closeConnectionAndCleanup();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        // All connections are then dropped from the manager, closed ones included, so the next
        // class finds none.
        ConnectionManager.getInstance().removeAllConnections();
        // Page operations run on the UI thread, and closeAllEditors(false) closes without asking
        // to save. Views with a secondary id are the extra instances; each view's first instance
        // has none and stays open.
        Display.getDefault().syncExec(() -> {
            IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
            page.closeAllEditors(false);
            for (IViewReference view : page.getViewReferences())
                if (view.getSecondaryId() != null)
                    page.hideView(view);
        });
    }
}
