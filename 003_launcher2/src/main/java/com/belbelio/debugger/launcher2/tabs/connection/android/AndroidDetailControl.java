/*
 * Fetches and caches details for Android devices by running a details script on a background
 * thread, and shows them in an AndroidDetailView next to an AndroidOptionsGroup holding the root
 * choice. displayDeviceInformation records the chosen device and shows its cached result or starts
 * a query; the query runs the script on a one-thread executor, stores the parsed result or an
 * error in storedDetails, and posts the display back to the SWT UI thread. Results reach the view
 * only if their device is still the selected one, so a slow query for a device the user has left
 * does not overwrite the newer choice. setEnabled must supply the script before any query runs.
 */
package com.belbelio.debugger.launcher2.tabs.connection.android;

import com.belbelio.debugger.launcher2.IDirtyListener;
import com.belbelio.debugger.launcher2.scriptcontrol.LauncherScriptException;
import com.belbelio.debugger.launcher2.scriptcontrol.ScriptUser;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class AndroidDetailControl implements DisposeListener
{
    /**
     * Written on the UI thread by setEnabled and read on the worker thread, hence volatile.
     */
    private volatile File mDetailsScript;
    private volatile String mDetailsArg;
    
    /**
     * Last result per device, either parsed details or an error; filled on the worker thread and
     * read on the UI thread.
     */
    private Map<String, DetailsResult> storedDetails = new ConcurrentHashMap<String, DetailsResult>();
    private AndroidDetailView detailsView;
    private AndroidOptionsGroup optionsView;
    
    /** The device most recently asked for; only its query result is displayed. */
    private volatile String mSelectedDevice;
    
    public AndroidDetailControl(Composite infoGroup, Composite outsideGroup, IDirtyListener d)
    {
        detailsView = new AndroidDetailView(infoGroup, d);
        optionsView = new AndroidOptionsGroup(outsideGroup, d);
        
        outsideGroup.addDisposeListener(this);
    }
    
    /**
     * A cached result, including a cached error, is shown at once without running the script
     * again.
     */
    void displayDeviceInformation(final String device)
    {
        mSelectedDevice = device;
        DetailsResult seen = storedDetails.get(device);
        if (seen != null) {
            
            setDetails(seen);
            
        } else {
            doAsyncQueryDeviceInformation(device);
        }
    }
    
    // Query device in background thread
    void doAsyncQueryDeviceInformation(final String device)
    {
        // The selected device is updated even when no script is set, so late results for an
        // earlier device are still suppressed.
        mSelectedDevice = device;
        if (mDetailsScript == null) {
            return;
        }
        
        // Copied to a local so the task uses the script set at submission, even if setEnabled
        // changes it later.
        final File detailsScript = mDetailsScript;
        
        // With one thread and a queue holding one task, a new submission while one is waiting
        // drops the waiting one; a dropped device gets no result stored or shown.
        executor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if (detailsScript == null) {
                    return;
                }
                
                final ScriptUser getDetails = new ScriptUser(detailsScript,
                                                          makeQueryDeviceArgs(device));
                
                try {
                    getDetails.run();
                    
                    final DetailsData details = makeDetails(getDetails.waitUntilCompletes());
                    
                    // Cached before the UI update is posted, so getDetails sees the result even if
                    // the selection has moved on.
                    storedDetails.put(device, details);
                    
                    // Widgets may only be touched on the UI thread, so the update is posted there.
                    Display.getDefault().asyncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (device.equals(mSelectedDevice)) {
                                setDetails(details);
                            }
                        }
                    });
                } catch (final LauncherScriptException exception) {
                    // Script failures are cached as errors too, so isValidNonstatic reports the
                    // message instead of treating the device as undetected.
                    storedDetails.put(device, new DetailsError(exception.getMessage()));
                    
                    Display.getDefault().asyncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (device.equals(mSelectedDevice)) {
                                setProgressMessage(exception.getMessage());
                            }
                        }
                    });
                } catch (final Throwable e) {
                    // Any other failure is cached and shown with the M_PYTHON_MESSAGE text.
                    storedDetails.put(device, new DetailsError(AndroidConnectionGroup.M_PYTHON_MESSAGE));
                    
                    Display.getDefault().asyncExec(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (device.equals(mSelectedDevice)) {
                                setProgressMessage(AndroidConnectionGroup.M_PYTHON_MESSAGE);
                            }
                        }
                    });
                }
            }
        });
    }
    
    /**
     * With a details argument X and device D the arguments are X then --device=D; without one,
     * only --device=D.
     */
    private String[] makeQueryDeviceArgs(String device)
    {
        String arg = mDetailsArg;
        return arg == null ? new String[] { "--device="+device } : new String[] { arg, "--device="+device };
    }
    
    /**
     * A line containing the prefix contributes the comma-separated fields after its first colon,
     * so "ADB device info: a,b" adds " a" and "b" with the leading space kept; other lines with a
     * comma are split whole, and lines with neither are ignored.
     */
    private DetailsData makeDetails(String lines)
    {
        DetailsData data = new DetailsData();
        
        for (String line : lines.split("\n")) {
            if (line.contains("ADB device info: ")) {
                // The content we're looking for follows the "ADB device info: " prefix
                String interesting = line.substring(line.indexOf(':') + 1);
                data.add(interesting.split(","));
            } else if (line.contains(",")) {
                // Otherwise, the line has no prefix, so we just presume our interesting line contains a comma.
                data.add(line.split(","));
            }
        }
        
        return data;
    }
    
    private void setDetails(DetailsResult details)
    {
        detailsView.display(details);
    }
    
    // Options view API
    
    public boolean getRootSelection()
    {
        return optionsView.getRootSelected();
    }
    
    public void setRootSelected(boolean root)
    {
        optionsView.setRoot(root);
    }
    
    // API for containing views
    
    public void setEnabled(boolean enabled, File detailsScript, String detailsArg)
    {
        mDetailsScript = detailsScript;
        mDetailsArg = detailsArg;
        optionsView.makeVisible(enabled);
    }
    
    public void setProgressMessage(String message)
    {
        detailsView.displayProgressMessage(message);
    }
    
    /**
     * Returns only what is already cached; a null or never-queried device yields null.
     */
    public DetailsResult getDetails(String device)
    {
        if (device != null && storedDetails.containsKey(device)) {
            return storedDetails.get(device);
        } else {
            return null;
        }
    }
    
    /**
     * Same lookup as getDetails, then calls getABIList on the cached result, which may be an error
     * entry.
     */
    public Collection<String> getABIs(String device)
    {
        if (device != null && storedDetails.containsKey(device)) {
            return storedDetails.get(device).getABIList();
        } else {
            return null;
        }
    }
    
    /**
     * Declared here but, like the other field initializers, set up before the constructor body
     * runs.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                                                                 new LinkedBlockingQueue<Runnable>(1),
                                                                 new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * shutdown accepts no new tasks but lets the running and queued ones finish.
     */
    public void widgetDisposed(DisposeEvent e)
    {
        executor.shutdown();
    }
}
