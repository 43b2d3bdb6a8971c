/*
 * Enables a vertical-ruler action only when the ruler line last clicked holds a breakpoint or
 * tracepoint, and stores that point in mContext for subclasses to act on. update() first asks
 * getLine() for the clicked line, which is found only when a WrappedAnnotation sits on it. It then
 * checks the breakpoint model for the current connection, file and line, and falls back to the
 * tracepoint model if no breakpoint is there. getFile(), getDocument() and getAnnotationModel()
 * each derive their value from the editor part given at construction, and each returns null when
 * that part or its input is of another kind.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerIsDisposedException;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.util.WrappedAnnotation;
import com.belbelio.debugger.views.breakpoints.UXBreakpoint;
import com.belbelio.debugger.views.breakpoints.UXPointObject;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

/*
    Base class for any action that acts on the context determined by
    the position of the mouse pointer in a vertical ruler of a source text editor.
*/
public class SourceRulerAnnotationAction extends Action implements IUpdate
{
    private final IWorkbenchPart mPart;
    private final IVerticalRulerInfo mRuler;
    /**
     * Null when the last update() found nothing; it is written only by update(), so it always
     * reflects the most recent ruler click at the time of that call.
     */
    protected UXPointObject mContext;

    public SourceRulerAnnotationAction(IWorkbenchPart part, IVerticalRulerInfo rulerInfo, String text)
    {
        super(text);
        this.mPart = part;
        this.mRuler = rulerInfo;
    }

    public SourceRulerAnnotationAction(IWorkbenchPart part, IVerticalRulerInfo rulerInfo, String text, ImageDescriptor image)
    {
        super(text, image);
        this.mPart = part;
        this.mRuler = rulerInfo;
    }

    /** Gets the context associated with the UXPoint at the mouse pointer position
     * in the vertical ruler. The context is available as the field 'mContext'. */
    public void update()
    {
        // Subclasses that read mContext depend on update() having run after the latest mouse
        // activity, since nothing else refreshes the field.
        mContext = getUXPointAtMouse();
        setEnabled(mContext != null);
    }

    /* Finds the context associated with a point in the vertical ruler. */
    protected UXPointObject getUXPointAtMouse()
    {
        // A value of -1 means there was no click on an annotated line, and the method then returns
        // null without querying either model.
        int line = getLine();
        if (line >= 0)
        {
            Collection<UXBreakpoint> allBreakpointsAtLine = ConnectionManager.getInstance().getBreakpointModel().listUXBreakpointsFor(ConnectionManager.getInstance().getCurrentConnection(), getFile(), line + 1);
            // The loop returns on its first pass, so only the first breakpoint at the line is
            // used; an empty collection falls through to the tracepoint lookup, which makes
            // breakpoints win over tracepoints on a shared line.
            Iterator i = allBreakpointsAtLine.iterator();
            while (i.hasNext())
            {
                return (UXBreakpoint) i.next(); // first item
            }
            try
            {
                // A disposed controller is printed and reported as no context, so the action ends
                // up disabled rather than failing.
                return ConnectionManager.getInstance().getTracepointModel().state(ConnectionManager.getInstance().getCurrentConnection()).findFirst(getFile(), line + 1);
            } catch (ControllerIsDisposedException e)
            {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Scans the annotation model rather than trusting the ruler line alone, so a click on a line
     * without a WrappedAnnotation gives -1 even when the line exists in the document.
     */
    private int getLine()
    {
        final IAnnotationModel annotationModel = getAnnotationModel();
        final IDocument document = getDocument();
        if (annotationModel != null)
        {
            final Iterator<?> iterator = annotationModel.getAnnotationIterator();
            while (iterator.hasNext())
            {
                final Object next = iterator.next();
                if (!(next instanceof WrappedAnnotation))
                    continue;

                final WrappedAnnotation annotation = (WrappedAnnotation) next;
                final Position position = annotationModel.getPosition(annotation);
                try
                {
                    final int annotationLineNumber = document.getLineOfOffset(position.getOffset());
                    if (annotationLineNumber == mRuler.getLineOfLastMouseButtonActivity())
                    {
                        return annotationLineNumber;
                    }
                } catch (final Exception exception)
                {
                    // A failure on one annotation, such as an offset that no longer maps to a
                    // document line, is logged and the scan goes on with the remaining
                    // annotations.
                    DebuggerPlugin.log(exception);
                }
            }
            return -1;
        }
        return -1;
    }

    protected IWorkbenchPart getTargetPart()
    {
        return mPart;
    }

    protected IVerticalRulerInfo getVerticalRulerInfo()
    {
        return mRuler;
    }

    /**
     * Workspace files are resolved through their file-system location and external files through
     * their URI; any other input, or a part that is not a text editor, gives null.
     */
    protected File getFile()
    {
        IWorkbenchPart part = getTargetPart();

        if (part instanceof ITextEditor)
        {
            ITextEditor editor = (ITextEditor) part;
            IEditorInput input = editor.getEditorInput();

            if (input instanceof FileEditorInput)
            {
                File file  = ((FileEditorInput) input).getFile().getLocation().toFile();
                return file;
            }
            else if (input instanceof FileStoreEditorInput)
            {
                File file = new File(((FileStoreEditorInput)input).getURI());
                return file;
            }
        }

        return null;
    }

    protected IDocument getDocument()
    {
        IWorkbenchPart part = getTargetPart();

        if (part instanceof ITextEditor)
        {
            ITextEditor editor = (ITextEditor) part;
            IDocumentProvider provider = editor.getDocumentProvider();

            if (provider != null)
            {
                // The document is looked up with the editor's current input, so it matches what
                // the editor shows.
                return provider.getDocument(editor.getEditorInput());
            }
        }

        return null;
    }

    protected IAnnotationModel getAnnotationModel()
    {
        IWorkbenchPart part = getTargetPart();

        if (part instanceof IEditorPart)
        {
            // The model shown by a SourceViewer is preferred; the document provider's model is
            // used only when the viewer is of another kind or cannot be found.
            ISourceViewer viewer = DebuggerUtils.getViewerFromEditorPart((IEditorPart)part);
            if (viewer instanceof SourceViewer)
            {
                SourceViewer sourceViewer = (SourceViewer)viewer;
                return sourceViewer.getVisualAnnotationModel();
            }

            IDocumentProvider provider = DebuggerUtils.getDocumentProviderFromEditorPart((IEditorPart)part);
            if (provider != null)
            {
                return provider.getAnnotationModel(((IEditorPart) part).getEditorInput());
            }
        }

        return null;
    }
}
