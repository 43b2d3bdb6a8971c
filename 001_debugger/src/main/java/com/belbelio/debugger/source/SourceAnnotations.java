/*
 * One instance exists per connection, kept in a shared map and created by getInstance on first
 * use; callers set and remove annotations by key. Map updates happen under locks on the calling
 * thread, while every attach, detach and dispose is queued for the UI thread. initialize wires
 * connection events, which detach the old current connection's annotations, attach the new one's
 * and dispose those of a closed connection. It also adds part listeners that attach annotations to
 * each editor as it opens. An annotation is attached only to an editor whose file has the same
 * absolute path.
 */
package com.belbelio.debugger.source;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.IConnectionListener;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.util.WrappedAnnotation;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * The annotations (instruction pointer, breakpoints, tracepoints) that one connection places in
 * source editors, each stored under its key. Only the current connection's annotations are shown:
 * they are added to every open editor of their file, and to editors opened later. All changes to
 * editors' annotation models happen on the UI thread.
 */
public class SourceAnnotations
{
    /**
     * Keyed by controller and guarded by synchronizing on the map itself; a null key is allowed
     * and holds the annotations shown while no connection is current.
     */
    private static final Map<ConnectionController, SourceAnnotations> sInstances = new HashMap<ConnectionController, SourceAnnotations>();

    private final ConnectionController mController;
    /**
     * Guarded by its own lock; UI runnables work on copies taken by list(), so the lock is not
     * held while editors are changed.
     */
    private final Map<Object, WrappedAnnotation> mAnnotations = new HashMap<Object, WrappedAnnotation>();

    private SourceAnnotations(ConnectionController controller)
    {
        mController = controller;
    }

    /**
     * Follows the connections of the manager and the editors of the workbench windows.
     */
    public static void initialize(ConnectionManager manager)
    {
        manager.addConnectionListener(new IConnectionListener()
        {
            @Override
            public void connectionCreated(ConnectionController controller)
            {
            }

            @Override
            public void connectionDisposed(ConnectionController controller)
            {
                SourceAnnotations annotations;
                synchronized (sInstances)
                {
                    // Removed under the lock and disposed after it, so disposal does not run with
                    // sInstances held.
                    annotations = sInstances.remove(controller);
                }
                if (annotations != null)
                {
                    annotations.disposeAll();
                }
            }

            @Override
            public void currentConnectionChanged(ConnectionController oldController, ConnectionController newController)
            {
                // Uses find, not getInstance, so a connection with no annotations gets no instance
                // here; the old connection's annotations are detached before the new one's are
                // attached.
                SourceAnnotations previous = find(oldController);
                if (previous != null)
                {
                    previous.detachAll();
                }
                SourceAnnotations next = find(newController);
                if (next != null)
                {
                    next.attachAll();
                }
            }

            @Override
            public void connectionModified(ConnectionController controller)
            {
            }
        });

        // Without a running workbench there are no editors, and no part listeners are added.
        if (PlatformUI.isWorkbenchRunning())
        {
            UITask.callOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    listenToEditors(PlatformUI.getWorkbench());
                }
            });
        }
    }

    /**
     * @return the annotations of the connection, created on first use; with no connection, those
     *         shown while none is current
     */
    public static SourceAnnotations getInstance(ConnectionController controller)
    {
        synchronized (sInstances)
        {
            SourceAnnotations annotations = sInstances.get(controller);
            if (annotations == null)
            {
                annotations = new SourceAnnotations(controller);
                sInstances.put(controller, annotations);
            }
            return annotations;
        }
    }

    private static SourceAnnotations find(ConnectionController controller)
    {
        synchronized (sInstances)
        {
            return sInstances.get(controller);
        }
    }

    /**
     * Stores the annotation under its key, replacing (and disposing) any annotation stored under
     * the same key, and shows it if this is the current connection.
     */
    public void setAnnotation(final WrappedAnnotation annotation)
    {
        final WrappedAnnotation previous;
        synchronized (mAnnotations)
        {
            // Stored under the lock on the caller's thread, so a removeAnnotationByKey that
            // follows sees it even before the UI runnable has run.
            previous = mAnnotations.put(annotation.getKey(), annotation);
        }
        UITask.callOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Setting the same object again under its key must not dispose it.
                if (previous != null && previous != annotation)
                {
                    previous.dispose();
                }
                // Checked when the runnable runs, so a connection that stopped being current in
                // the meantime does not show the annotation.
                if (isCurrent())
                {
                    for (IEditorPart editor : openEditors())
                    {
                        // Offered to every open editor; attach skips those that show another file.
                        attach(annotation, editor);
                    }
                }
            }
        });
    }

    /**
     * Removes and disposes the annotation stored under the key, if any.
     */
    public void removeAnnotationByKey(Object key)
    {
        final WrappedAnnotation annotation;
        synchronized (mAnnotations)
        {
            annotation = mAnnotations.remove(key);
        }
        // Nothing is queued when the key was not stored.
        if (annotation != null)
        {
            UITask.callOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    annotation.dispose();
                }
            });
        }
    }

    private boolean isCurrent()
    {
        // Compares by identity; the instance for a null controller counts as current while no
        // connection is current.
        return mController == ConnectionManager.getInstance().getCurrentConnection();
    }

    private List<WrappedAnnotation> list()
    {
        synchronized (mAnnotations)
        {
            // A snapshot, so iteration on the UI thread neither holds the lock nor sees later
            // changes.
            return new ArrayList<WrappedAnnotation>(mAnnotations.values());
        }
    }

    private void attachAll()
    {
        UITask.callOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Open editors are collected once and reused for every annotation.
                List<IEditorPart> editors = openEditors();
                for (WrappedAnnotation annotation : list())
                {
                    for (IEditorPart editor : editors)
                    {
                        attach(annotation, editor);
                    }
                }
            }
        });
    }

    private void detachAll()
    {
        UITask.callOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (WrappedAnnotation annotation : list())
                {
                    // Detached but kept in the map, so attachAll can show the same objects again
                    // when this connection becomes current.
                    annotation.setAnnotationModel(null, null);
                }
            }
        });
    }

    private void disposeAll()
    {
        // The snapshot is taken before clearing, so the cleared annotations can still be disposed
        // on the UI thread.
        final List<WrappedAnnotation> annotations = list();
        synchronized (mAnnotations)
        {
            mAnnotations.clear();
        }
        UITask.callOnUIThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (WrappedAnnotation annotation : annotations)
                {
                    annotation.dispose();
                }
            }
        });
    }

    /**
     * Adds the annotation to the editor's annotation model when the editor shows its file. A
     * disposed annotation has no file and is skipped.
     */
    private static void attach(WrappedAnnotation annotation, IEditorPart editor)
    {
        File file = annotation.getFile();
        // Both sides are absolute paths; an editor with no local file gives null and never
        // matches.
        if (file == null || !file.getAbsoluteFile().equals(getFile(editor)))
        {
            return;
        }
        // Without a document provider or an annotation model, the editor cannot carry annotations
        // and is skipped.
        IDocumentProvider provider = DebuggerUtils.getDocumentProviderFromEditorPart(editor);
        if (provider == null)
        {
            return;
        }
        IAnnotationModel model = provider.getAnnotationModel(editor.getEditorInput());
        if (model != null)
        {
            annotation.setAnnotationModel(model, editor);
        }
    }

    private static File getFile(IEditorPart editor)
    {
        IEditorInput input = editor.getEditorInput();
        // Workspace files are mapped through their file-system location, which is null for a
        // resource that is not on the local file system.
        if (input instanceof IFileEditorInput && ((IFileEditorInput) input).getFile().getLocation() != null)
        {
            return ((IFileEditorInput) input).getFile().getLocation().toFile().getAbsoluteFile();
        }
        // URI inputs count only with the file scheme; any other input has no file and takes no
        // annotation.
        if (input instanceof IURIEditorInput && "file".equals(((IURIEditorInput) input).getURI().getScheme()))
        {
            return new File(((IURIEditorInput) input).getURI()).getAbsoluteFile();
        }
        return null;
    }

    private static List<IEditorPart> openEditors()
    {
        List<IEditorPart> editors = new ArrayList<IEditorPart>();
        // Returns an empty list when there is no workbench, so callers can loop over the result
        // without a check.
        if (!PlatformUI.isWorkbenchRunning())
        {
            return editors;
        }
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
        {
            for (IWorkbenchPage page : window.getPages())
            {
                for (IEditorReference reference : page.getEditorReferences())
                {
                    // Editors not yet restored have no annotation model; they are handled when opened.
                    IEditorPart editor = reference.getEditor(false);
                    if (editor != null)
                    {
                        editors.add(editor);
                    }
                }
            }
        }
        return editors;
    }

    /**
     * Gives each editor that opens the current connection's annotations for its file.
     */
    private static void listenToEditors(IWorkbench workbench)
    {
        final IPartListener2 partListener = new IPartListener2()
        {
            @Override
            public void partOpened(IWorkbenchPartReference reference)
            {
                IWorkbenchPart part = reference.getPart(false);
                // Looked up with find when the editor opens, so no instance is created and only
                // the current connection's annotations are added.
                SourceAnnotations current = find(ConnectionManager.getInstance().getCurrentConnection());
                if (part instanceof IEditorPart && current != null)
                {
                    for (WrappedAnnotation annotation : current.list())
                    {
                        attach(annotation, (IEditorPart) part);
                    }
                }
            }
        };
        // Windows already open get the listener now and later windows get it in windowOpened; a
        // closed window drops it.
        for (IWorkbenchWindow window : workbench.getWorkbenchWindows())
        {
            window.getPartService().addPartListener(partListener);
        }
        workbench.addWindowListener(new IWindowListener()
        {
            @Override
            public void windowOpened(IWorkbenchWindow window)
            {
                window.getPartService().addPartListener(partListener);
            }

            @Override
            public void windowClosed(IWorkbenchWindow window)
            {
                window.getPartService().removePartListener(partListener);
            }

            @Override
            public void windowActivated(IWorkbenchWindow window)
            {
            }

            @Override
            public void windowDeactivated(IWorkbenchWindow window)
            {
            }
        });
    }
}
