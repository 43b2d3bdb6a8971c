package com.belbelio.debugger.source;

import com.belbelio.debug.core.interfaces.events.DirectoryMappingAddedEvent;
import com.belbelio.debug.core.interfaces.events.DirectoryMappingDeletedEvent;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IDirectoryMappingAddedEventListener;
import com.belbelio.debugger.api.events.IDirectoryMappingDeletedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.TupleXML;
import com.belbelio.eclipse.toolkit.utility.io.FilePath;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.util.Tuple;
import com.belbelio.util.TupleList;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.CoreException;

/**
 * This maps between the filenames/paths saved in debug information and the actual files on the file system.
 */
@SuppressWarnings("javadoc")
public class SubstitutePath extends TupleXML implements
                                             IDirectoryMappingAddedEventListener,
                                             IDirectoryMappingDeletedEventListener
{
    /**
     * Controller whose configuration stores the saved list and whose commands reach the engine;
     * all reads and writes in this class go through it.
     */
    ConnectionController mController;
    private static final String SLASH = "/";

    public SubstitutePath(ConnectionController controller)
    {
        mController = controller;
        // Pairs with dispose(), which removes this same registration.
        mController.addDebuggerEventListener(this);
    }

    public void dispose()
    {
        mController.removeDebuggerEventListener(this);
    }

    /*
     * Update the local substitute path from the engine
     */
    public void updateSubstitutePathFromEngine()
    {
        // The engine query waits for its reply, so this work runs on another thread rather than on
        // the caller's.
        Task.callOnAnotherThread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    Commands commands = mController.commands();
                    TupleList<String, String> tuples = commands.getSubstitutePathAndWait();
                    // The saved configuration is updated before the thread model and current
                    // source file are refreshed, so any lookup they make sees the new list.
                    setSavedSubstitutePath(tuples);
                    mController.getThreadModel().update();
                    ConnectionManager.getInstance().updateCurrentSourceFile();
                }
                catch (InterruptedException e) {
                    // do nothing
                } catch (ExecutionException e) {
                    DebuggerPlugin.log("Unable to update substitute-path", e);
                } catch (CoreException e) {
                    DebuggerPlugin.log("Unable to update substitute-path", e);
                }
            }
        });
    }

    @Override
    public void observeEvent(ConnectionController controller,
                             DirectoryMappingAddedEvent event)
    {
        // Each controller has its own SubstitutePath, so events from other connections are
        // ignored.
        if (controller == mController) {
            updateSubstitutePathFromEngine();
        }
    }

    @Override
    public void observeEvent(ConnectionController controller,
                             DirectoryMappingDeletedEvent event)
    {
        if (controller == mController) {
            updateSubstitutePathFromEngine();
        }
    }

    @Override
    public void observeEvent(ConnectionController controller,
                             UpdateEvent event)
    {
    }

    /** Passes the saved substitute path to the Connection Controller */
    public void initializeSubstitutePath(boolean initial)
    {
        // Commands are fetched on the calling thread, and the engine calls below block it.
        Commands commands = mController.commands();
        try {
            TupleList<String, String> paths = getSavedSubstitutePath();
            if (paths == null) {
                // With nothing saved, the first call leaves the engine's list alone, while later
                // calls clear it with an empty list.
                if (!initial) {
                    commands.setSubstitutePathsAndWait(new TupleList<String, String>());
                }
            } else {
                commands.setSubstitutePathsAndWait(paths);
            }
        } catch (Exception t) {
            // Failures are only logged; the caller is not told.
            DebuggerPlugin.log("Unable to initialize substitute-path", t);
        }
    }

    /**
     * Append a substitute-path to the start of the list
     * @param path - the path reported by the debugger
     * @param substitutePath - the path to the file on the file-system
     * @throws IOException
     */
    public void appendSubstitutePath(String path, File substitutePath) throws IOException
    {
        Tuple<String, String> tuple = createSubstitutePathTuple(path, substitutePath);
        appendSubstitutePath(tuple);
    }

    /**
     * Append a substitute-path to the start of the list
     * @param tuple - the path reported by the debugger --> the path to the file on the file-system
     */
    public void appendSubstitutePath(final Tuple<String, String> tuple)
    {
        // Commands are taken on the calling thread, before the task runs.
        final Commands commands = mController.commands();
        Task.callOnAnotherThread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    // Reads the engine's current list, not the saved configuration, so the new
                    // entry goes ahead of every entry the engine holds.
                    TupleList<String, String> paths = commands.getSubstitutePathAndWait();

                    // add to the head of the list
                    paths.add(0, tuple);
                    commands.setSubstitutePathsAndWait(paths);
                } catch (Exception t) {
                    DebuggerPlugin.log("Unable to set the substitute-path", t);
                }
            }
        });
    }

    /** Update the list of substitute paths in the engine */
    public void setSubstitutePath(final TupleList<String, String> tupleList)
    {
        final Commands commands = mController.commands();
        Task.callOnAnotherThread(new Runnable(){
            @Override
            public void run()
            {
                try {
                    // A null list clears the engine's list.
                    if (tupleList == null)
                        commands.setSubstitutePaths(new TupleList<String, String>());
                    else
                        commands.setSubstitutePathsAndWait(tupleList);
                } catch (Exception t) {
                    DebuggerPlugin.log("Unable to set the substitute-path", t);
                }
            }
        });
    }

    /**
     * Get the list of substitute paths stored in the configuration
     * @throws CoreException
     * @throws IOException
     */
    public TupleList<String, String> getSubstitutePath() throws CoreException, IOException
    {
        // Returns the saved configuration's copy, not the engine's; null when nothing has been
        // saved.
        return getSavedSubstitutePath();
    }

    @Override
    public IDebuggerEventListener.Priority getPriority()
    {
        return IDebuggerEventListener.Priority.NORMAL;
    }

    //
    // Helpers
    //

    /**
     * Test that the substitute-path is valid, and that the paths are in canonical form.
     * @param path
     * @param substitutePath
     * @throws IOException
     */
    private Tuple<String, String> createSubstitutePathTuple(String path,
                                                            File substitutePath) throws IOException
    {
        // If the reported path has no parent this gives null, which ends in the IOException below.
        String newPath = FilePath.getParent(path);
        // The canonical form resolves "." and ".." and symbolic links; this can itself throw
        // IOException.
        File newSubstitutePath = substitutePath.getCanonicalFile();

        // a file maps to its containing directory
        if (newSubstitutePath.isFile()) {
            newSubstitutePath = newSubstitutePath.getParentFile();
        }

        if (newPath != null && newSubstitutePath != null) {
            // Both sides are given a trailing slash. For example, "/build/src/main.c" and the file
            // "/home/u/src/main.c" give "/build/src/" --> "/home/u/src/", assuming normalisation
            // leaves them unchanged.
            newPath = trailingSlash(FilePath.normalizeFullPath(newPath));
            String newSubstitutePathString = trailingSlash(FilePath.normalizeFullPath(newSubstitutePath.getCanonicalPath()));
            return new Tuple<String, String>(newPath,
                                             newSubstitutePathString);
        } else {
            throw new IOException("Invalid Substitute-path " + path + " --> " +
                                  substitutePath.getPath());
        }
    }


    /**
     * Return a map of the substitute-paths set for the launch
     * @throws IOException
     * @throws CoreException
     */
    private TupleList<String, String> getSavedSubstitutePath() throws CoreException,
                                                                      IOException
    {
        // The "substitutePath" attribute holds the list as XML; a missing attribute gives null
        // rather than an empty list.
        return stringToTupleList(mController.getConfigurationData().getAttribute("substitutePath",
                                                                                 (String)null));
    }


    /**
     * Set the substitute path in the configuration
     * @param tupleList
     */
    void setSavedSubstitutePath(TupleList<String, String> tupleList) throws CoreException
    {
        // A null list is stored as a null attribute, so a later read returns null again.
        mController.getConfigurationData().setAttribute("substitutePath",
                                                        tupleListToString(tupleList));
    }

    private String tupleListToString(TupleList<String, String> paths)
    {
        // Null passes through so that "nothing saved" stays distinct from an empty list.
        if (paths == null)
            return null;

        StringWriter stringWriter = new StringWriter();
        XMLWriter writer = new XMLWriter(stringWriter);
        saveState(writer, paths);
        return stringWriter.toString();
    }

    private TupleList<String, String> stringToTupleList(String encoded) throws IOException
    {
        // A missing attribute maps back to null, not to an empty list.
        if (encoded == null)
            return null;

        StringReader stringReader = new StringReader(encoded);
        XMLReader reader = new XMLReader(stringReader);
        return readState(reader);
    }

    /**
     * @return the path with a trailing slash
     */
    private String trailingSlash(String path)
    {
        // The path must not be null. "/a" becomes "/a/", and "/a/" is returned unchanged.
        if (!path.endsWith(SLASH)) {
            return path + SLASH;
        } else {
            return path;
        }
    }

}
