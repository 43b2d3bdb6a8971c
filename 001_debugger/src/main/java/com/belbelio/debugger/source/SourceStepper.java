package com.belbelio.debugger.source;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.ISourceStatement;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.IConnectionListener;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.DebuggerColors;
import com.belbelio.debugger.util.DebuggerUtils;
import com.belbelio.debugger.util.IThreadModelListener;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.ThemeResponder;
import com.belbelio.eclipse.toolkit.widget.ThemeTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * This class provides functionality to set the stepping highlight in an
 * editor for the editor provided to this class. Its goal is to separate
 * code that is related to both the editor and the model.
 */
public class SourceStepper implements IConnectionListener, ThemeResponder, IThreadModelListener {
    /** Map used to track the current source statements of each connection */
    Map<ConnectionController, SourceStatementWrapper> mCurrentStatementMap = Collections.synchronizedMap(new HashMap<ConnectionController, SourceStatementWrapper>());
    /** This map tracks the source presentation handler for the given editor. This
     *  tracking is required so that when the handler needs to be removed from the
     *  editor, we can do so.
     */
    private Map<IEditorPart, SourcePresentationHandler> mSourcePresentationHandlers = new HashMap<IEditorPart, SourcePresentationHandler>();
    /**
     * This is written from the fetch thread, hence volatile.
     */
    volatile IAddress mExecutionAddress = null;
    /**
     * Constructor registers the stepper as a connection listener and theme responder.
     * 
     * @param connectionManager
     *            The connection manager to listen to.
     */
    public SourceStepper(ConnectionManager connectionManager)
    {
        connectionManager.addConnectionListener(this);
        ThemeTracker.getInstance().register(this);
    }

    /**
     * Any resources being used should be released here.
     */
    public void dispose()
    {
        ConnectionManager manager = ConnectionManager.getInstance();
        manager.removeConnectionListener(this);
    }

    /*********************************************************************
     * IConnectionListener interface
     *********************************************************************/
    @Override
    public void connectionCreated(final ConnectionController controller)
    {
        // To avoid confusion; we add the listener as soon as the connection is created. 
        // This has the added benefit of making sure that we add the thread model listener 
        // before the connection is set to the current connection.
        controller.getThreadModel().addThreadModelListener(this);
    }

    /**
     * The listener is removed before the statements are cleared, so no further fetches are
     * triggered for the disposed connection.
     */
    @Override
    public void connectionDisposed(final ConnectionController controller)
    {
        controller.getThreadModel().removeThreadModelListener(this);
        clearCurrentStatements(controller);
    }

    @Override
    public void connectionModified(final ConnectionController controller) { }

    /**
     * The clear and the fetch run on the UI thread in this order so that the previous connection's
     * highlight is removed before the next one's is looked up. A null previous connection finds no
     * map entry, so nothing is cleared.
     */
    @Override
    public void currentConnectionChanged(final ConnectionController previous, final ConnectionController next) {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                clearCurrentStatements(previous);
                fetchCurrentStatements(IWorkManager.NULL_MANAGER, next);
            }
        });
    }
  
    /**
     * Replaces the highlighting of the old statements with that of the new
     * statements, opening an editor if none is given.
     * 
     * @param oldStatements
     *            The old statements.
     * @param newStatements
     *            The new statements being shown.
     * @param editor
     *            An editor already opened for the new statements, or null.
     */
    void update(SourceStatementWrapper oldStatements, final SourceStatementWrapper newStatements, IEditorPart editor)
    {
        // Being passed in an editor is a sign that the calling function
        // has already opened the 'correct' editor for the newStatements
        if(editor == null)
        {
            // The auto find functions will create a 'Source File Selection' editor 
            // if neccessary. If that functionality was not used with newStatement
            // try to close it here.
            SourceFileSelectionEditor.closeSourceFileSelectionEditors();
        }
        // The old statements lose both their annotation and their editor highlight when there is
        // nothing new to show.
        if ( ( newStatements == null ) && ( oldStatements != null ) )
        {
            // Remove instruction pointer annotations from the previous editor.  
            internalClear(oldStatements, true);
            return;
        }
        if( newStatements == null )
        {
            // With no editor to clean up, this only removes the instruction pointer annotation.
            internalClear(null, true);
            return;
        }

        // Here we know that newStatements has some sources to check.
        // Clear the instruction pointers and annotations which may have been on screen from 
        // any previous editor
        internalClear(null, true);

        // Here we process the lists a line at a time, in case we find code which already
        // has an editor we should select the first thing we find which can be highlighted
        // on a line by line basis.
        for(Iterator<ISourceStatement> it = newStatements.getSourceStatements().iterator(); it.hasNext(); )
        {
            // source will have first entry of the array list on this first pass
            ISourceStatement source = it.next();
            // A null file means the statement's path could not be resolved on disk.
            File sourceFile = SourceStatementWrapper.findFile(source);

            // If we already have a source editor open which we should use to display
            // the source, then just update that one.
            if( editor == null )
            {
                // We do not have an editor already open, so we need to open one ourselves.
                // 
                // Check to see if we can find the source file which does not necessarily 
                // mean "we found an existing file to show". We may well have been given some useless 
                // path which is bogus.
                if( sourceFile == null )
                {
                    // Only a selection editor is opened here; the wrapper gets no editor part, so
                    // the old statements are unhighlighted further down.
                    SourceStepper.internalOpenFileSelectionEditor(source);
                }
                else
                {
                    // OK found the source file prepare to show it.
                    editor = SourceStepper.internalOpenFile( sourceFile );
                    // Be sure to note the editor we have used too, since we are not including in the call to highlight()
                    // and also to highlight the code.
                    newStatements.setEditorPart(editor);
                    // Only the first statement in the wrapper is ever displayed; the loop breaks
                    // after one pass.
                    highlight(sourceFile, editor, source);
                }
            }
            else 
            {
                // We have an editor already set, so here we want to see only display 
                // code on the screen which the user specifically asked us to see.
                if( sourceFile != null && editor.getEditorInput() instanceof FileEditorInput )
                {
                    // If a source file was found, if the opened file matches the designated file of the source statement prepare to show it
                    if (((FileEditorInput) editor.getEditorInput()).getFile().getLocation().toFile().equals(sourceFile)){
                        // Be sure to note the editor we have used too, since we are not including in the call to highlight().
                        // We have resolved the source file so we rely on the caller to have opened the 'correct' source file,
                        newStatements.setEditorPart(editor);
                        highlight(sourceFile, editor, source);
                    }
                }
            }

            // Only use a single statement to display the source code
            break;
        }
        // Unhighlight the old expression
        if( ( oldStatements != null ) && ( ( newStatements.getEditorPart() == null ) || (newStatements.getEditorPart() != oldStatements.getEditorPart() ) ) ) 
        {
            // Update the highlights as required.
            internalClear(oldStatements, false);
        }
    }

    /**
     * Update the current statements and put a task to retrieve the source
     * statements on another thread.
     * 
     * @param controller
     *            The connection to update.
     * @param address
     *            The address to retrieve the source lines for.
     * @param manager
     *            The manager to track operations.
     */
    void updateCurrentStatements(ConnectionController controller, IAddress address, final IWorkManager manager)
    {
        final Future<List<ISourceStatement>> future = controller.commands(false, false).getSourceLines(address);
        final ConnectionController connection = controller;
        // Mark the key ourself. This to avoid wrapping the entire outer
        // function and inner runnable (many) in a try-finally.
        final Object key = manager.increment();
        Task.callOnAnotherThread( new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    // future.get blocks, which is why this runs off the UI thread. On
                    // InterruptedException the map is left untouched. On ExecutionException the
                    // connection's entry and its highlight are cleared.
                    final SourceStatementWrapper newStatements = new SourceStatementWrapper(null, future.get());
                    // The previous wrapper is captured so that update can remove its highlight
                    // once the new one is shown.
                    final SourceStatementWrapper oldStatements = mCurrentStatementMap.remove(connection);
                    mCurrentStatementMap.put(connection, newStatements);
                    // The UI key is taken before the outer key is released in the finally below.
                    // This way the manager's count never drops to zero between the background
                    // fetch and the UI update.
                    final Object uiKey = manager.increment();
                    // Switch to the UI thread so that we can update the UI
                    UITask.callOnUIThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                update(oldStatements, newStatements, null);  
                            }
                            finally
                            {
                                manager.decrement(uiKey);
                            }
                        }                        
                    });
                }
                catch(InterruptedException e) {
                    // Nothing to do here
                }
                catch(ExecutionException e) {
                    // Clear the expression and entry in the map.
                    clear(mCurrentStatementMap.remove(connection));
                }
                finally
                {
                    manager.decrement(key);
                }
            }
        });
    }

    void clearCurrentStatements(ConnectionController controller)
    {
        clear(mCurrentStatementMap.remove(controller));
    }

    /**
     * Clears the highlighting for the expression provided.
     * 
     * @param expression
     *            Expression to unhighlight.
     */
    void clear(final SourceStatementWrapper expression) {
        // A null expression does nothing. The clear is posted to the UI thread because callers
        // include background tasks.
        if (expression != null) {
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    internalClear(expression, true);
                }
            });
        }
    }

    /**
     * Clears the highlighting for the expression provided.
     * 
     * @param expression
     *            Expression to unhighlight.
     */
    void internalClear(final SourceStatementWrapper expression, boolean removeAnnotations) {

        if ( removeAnnotations ) {
            // The instruction pointer annotation is removed from the current connection's
            // annotations, whichever connection the expression came from.
            SourceAnnotations sourceAnnotations = SourceAnnotations.getInstance(ConnectionManager.getInstance().getCurrentConnection());
            if ( sourceAnnotations != null ) {
                sourceAnnotations.removeAnnotationByKey(InstructionPointerAnnotation.KEY);
            }
        }

        try {

            if ( (expression != null) && (expression.getEditorPart() != null ) ) {
                IEditorPart editor = expression.getEditorPart();
                // The handler is taken out of the map before the viewer is looked up, so it is
                // dropped even when no viewer is found. A later highlight on the same editor
                // creates a fresh handler.
                SourcePresentationHandler presentationHandler = mSourcePresentationHandlers.remove(editor);

                if( (presentationHandler != null) && (editor != null) ) {
                    ISourceViewer viewer = DebuggerUtils.getViewerFromEditorPart(editor);

                    if (viewer != null) {
                        // After this loop highLine holds the smallest line number and lowLine the
                        // largest plus one. Lines 12 and 15 give 12 and 16. With no statements,
                        // highLine stays Integer.MAX_VALUE, and getLineOffset then fails with a
                        // BadLocationException that is logged below.
                        int highLine = Integer.MAX_VALUE;
                        int lowLine = 0;

                        for (ISourceStatement source : expression.getSourceStatements() ) {
                            int sourceLine = source.getLineNumber();

                            if(highLine > sourceLine) {
                                highLine = sourceLine;
                            }

                            if(lowLine < (sourceLine + 1)) {
                                lowLine = sourceLine + 1;
                            }
                        }

                        // This use case is where the instruction pointer (only the Instruction Pointer, not highlights and 
                        // annotations) for a given ISourceStatement is being removed.
                        int startOffset = 0;
                        IDocumentProvider provider = DebuggerUtils.getDocumentProviderFromEditorPart(editor);
                        if ( provider != null ) {
                            // This converts from 1-based to 0-based, so the view scrolls back to
                            // the first line of the cleared statements.
                            startOffset = provider.getDocument(editor.getEditorInput()).getLineOffset(highLine - 1);
                        }

                        if ( viewer instanceof SourceViewer ) {
                            SourceViewer sourceViewer = (SourceViewer) viewer;
                            sourceViewer.removeTextPresentationListener(presentationHandler);
                        }
                        viewer.invalidateTextPresentation();
                        viewer.revealRange(startOffset, 0);
                    }
                }
            }
        } catch (BadLocationException e) {
            DebuggerPlugin.log(e);
        }
    }

    /**
     * Highlights the source statement in the editor provided.
     * 
     * @param file
     *            The source file.
     * @param editor
     *            The editor showing the file.
     * @param source
     *            The source statement to highlight.
     */
    void highlight(File file, final IEditorPart editor, ISourceStatement source)
    {
        // Despite the names, highLine ends up as the statement's line and lowLine as the line
        // after it. For line 12 that gives highLine 12 and lowLine 13.
        int highLine = Integer.MAX_VALUE;
        int lowLine = 0;

        if(source != null)
        {
            int sourceLine = source.getLineNumber();
            if(highLine > sourceLine)
            {
                highLine = sourceLine;
            }
            if(lowLine < (sourceLine + 1))
            {
                lowLine = sourceLine + 1;
            }
        }
        else
        {
            // Bail out here as it does not make sense to highlight the whole window, which
            // is what would happen with source.getLineNumber() = Integer.MAX_VALUE
            return;
        }
        // This guards against overflow. For a line number of Integer.MAX_VALUE, sourceLine + 1
        // wraps to Integer.MIN_VALUE, so lowLine stays 0. Then highLine (MAX_VALUE) > lowLine (0)
        // and the method returns before any document offset is computed.
        if(highLine > lowLine)
        {
            // Integer rollover use case
            return;
        }
        if( editor instanceof AbstractTextEditor )
        {
            sourceHighlight(file, editor, highLine, lowLine, (AbstractTextEditor)editor);
        }
        else if( editor instanceof SourceFileSelectionEditor)
        {
            // No-op, this is '... click here ...'
        }
        else
        {
            // Any editor type other than a text editor or a selection editor cannot show the
            // highlight.
            DebuggerPlugin.log("Unexpected editor type : cannot trace source code: " + editor);
        }
    }

    private void sourceHighlight(File file, final IEditorPart editor, int highLine, int lowLine, AbstractTextEditor abstractTextEditor) {
        int startOffset = 0;
        int endOffset   = 0;
        int length = -1;
        try
        {
            // Source line numbers are 1-based and document lines are 0-based. Line 12 therefore
            // starts at document line 11, and the range ends at the start of document line 12. If
            // line 11 begins at offset 200 and line 12 at 245, the highlighted length is 45, which
            // is the whole line including its delimiter.
            startOffset = abstractTextEditor.getDocumentProvider().getDocument(abstractTextEditor.getEditorInput()).getLineOffset(highLine-1);
            endOffset   = abstractTextEditor.getDocumentProvider().getDocument(abstractTextEditor.getEditorInput()).getLineOffset(lowLine-1);
            length = endOffset - startOffset;
        }
        catch (BadLocationException e)
        {
            // A line number past the end of the document lands here, which usually means the file
            // on disk differs from the one the image was built from.
            DebuggerPlugin.log("Unable to highlight source lines in file: "+abstractTextEditor.getTitle()+" ("+highLine+", "+lowLine+") source file may not match image", e);
            return;
        }            

        SourceAnnotations sourceAnnotations = SourceAnnotations.getInstance(ConnectionManager.getInstance().getCurrentConnection());
        sourceAnnotations.setAnnotation(new InstructionPointerAnnotation(file, startOffset));

        // Since we already know the length of the source text we can move
        // directly to the source viewer instead of selecting and revealing
        // via the abstract text editor.
        ISourceViewer viewer = DebuggerUtils.getViewerFromEditorPart(editor);

        if (viewer != null) {               
            // There is one handler per editor, reused across steps. internalClear removes it from
            // the map and detaches it from the viewer.
            SourcePresentationHandler presentationHandler = mSourcePresentationHandlers.get(editor);

            if (presentationHandler == null) {
                presentationHandler = new SourcePresentationHandler(DebuggerColors.getInstructionHighlight(), DebuggerColors.getInstructionHighlight());
                mSourcePresentationHandlers.put(editor, presentationHandler);
            }

            if ( viewer instanceof SourceViewer ) {
                SourceViewer sourceViewer = (SourceViewer) viewer;
                sourceViewer.addTextPresentationListener(presentationHandler);
            }

            if ( length >= 0) {
                presentationHandler.setPrimaryHighlightRange(new Point(startOffset, length));
            }
            else {
                presentationHandler.setPrimaryHighlightRange();
            }
            // The handler is a text presentation listener, so the viewer has to repaint before the
            // new range shows.
            viewer.invalidateTextPresentation();

            viewer.revealRange(startOffset, length);
        }
        else {
            // Without a source viewer, plain selection is used to mark and reveal the line
            // instead.
            abstractTextEditor.selectAndReveal(startOffset, length);
        }
    }

    /**
     * Find all of the line number in source statements.
     * 
     * @param sources
     *            Collection of source statements.
     * @return Array containing each of the line numbers.
     */
    int[] findLineNumbers(List<ISourceStatement> sources)
    {
        TreeSet<Integer> lines = new TreeSet<Integer>();
        int[] retval = null;

        for(ISourceStatement source : sources)
        {
            // Line numbers are converted to 0-based, then sorted and de-duplicated by the TreeSet.
            // For example, lines 7, 3 and 7 give [2, 6], and an empty list gives an empty array.
            lines.add(new Integer(source.getLineNumber() - 1));
        }
        retval = new int[lines.size()];
        int idx = 0;

        for(Integer val : lines)
        {
            retval[idx] = val.intValue();
            idx++;
        }
        return retval;
    }

    /**
     * Opens an editor for the provided file on the UI thread.
     * 
     * @param file
     *            The file to open.
     * @return IEditorPart from the active page opened.
     */
    @SuppressWarnings("restriction")
    public static IEditorPart openFile(final File file)
    {
        // A one-element array carries the result out of the Runnable. syncExec blocks until the
        // run is finished, so retval holds the editor, or null, by the time it is returned.
        final IEditorPart[] retval = new IEditorPart[1];

        PlatformUI.getWorkbench ().getDisplay ().syncExec
        ( new Runnable ()
        {
            @Override
            public void run ()
            {
                retval[0] = SourceStepper.internalOpenFile(file);
            }
        }
        );
        return retval[0];
    }

    private static final String SOURCE_FILE_SELECTION_EDITOR_ID = "com.belbelio.debugger.source.SourceFileSelectionEditor";

    @SuppressWarnings("restriction")
    public static IEditorPart internalOpenFileSelectionEditor(ISourceStatement statement)
    {
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        SourceNotFoundEditorInput editorInput = new SourceNotFoundEditorInput(statement);
        try
        {
            // The final false opens the editor without activating it.
            return IDE.openEditor(activePage, editorInput, SOURCE_FILE_SELECTION_EDITOR_ID, false);
        }
        catch (PartInitException e)
        {
            DebuggerPlugin.log("Unable to open editor: " + editorInput.getDebugFile(), e);
        }
        return null;
    }

    @SuppressWarnings("restriction")
    public static IEditorPart internalOpenFile(final File file)
    {
        IEditorPart part = null;

        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        if (window != null)
        {
            IWorkbenchPage activePage = window.getActivePage();
            try
            {
                IEditorDescriptor desc = IDE.getEditorDescriptor(file.getName());
                if ( desc != null ) {
                    part = IDE.openEditor(activePage, file.toURI(), desc.getId(), false);
                }
                else {
                    // When no editor is registered for the file name, the C/C++ editor id is used
                    // as a fallback.
                    part = IDE.openEditor(activePage, file.toURI(), "org.eclipse.cdt.ui.editor.CEditor", false);                    
                }
            }
            catch (PartInitException e)
            {
                DebuggerPlugin.log("Unable to open editor: " + file.getPath(), e);
            }
        }
        return part;
    }

    /**
     * Find an existing editor for the file passed in.
     * 
     * @param page IWorkbenchPage to search in for matching editor.
     * @param file File to match editors on.
     * @return
     * @throws CoreException
     */
    public static IEditorPart findEditor(IWorkbenchPage page, File file) throws CoreException {
        if (file == null) {
            return null;
        }

        IFileStore fileStore = EFS.getStore(file.toURI());
        IEditorInput input = getEditorInput(fileStore);

        // The editor is looked up first by the workspace or file-store input. Failing that, it is
        // looked up by a FileEditorInput for the converted IFile, since an editor may have been
        // opened through either kind of input.
        IEditorPart editor = page.findEditor(input);
        if (editor == null) {
            IFile actualFile = DebuggerUtils.convertToIFile(file);
            if ( actualFile != null ) {
                input = new FileEditorInput(actualFile);
                editor = page.findEditor(input);                
            }
        }
        return editor;
    }

    /**
     * This method returns the IEditorInput for the specified IFileStore.
     * 
     * @param fileStore
     * @return
     */
    private static IEditorInput getEditorInput(IFileStore fileStore)
    {
        IFile workspaceFile = getWorkspaceFile(fileStore);
        if (workspaceFile != null)
        {
            return new FileEditorInput(workspaceFile);
        }
        return new FileStoreEditorInput(fileStore);
    }

    /**
     * This method returns the workspace file for the specified IFileStore.
     * 
     * @param fileStore
     * @return
     */
    private static IFile getWorkspaceFile(IFileStore fileStore)
    {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // Here we get all candidates even if the file does not actually exist
        // in the workspace, the function is not defensive for us.
        IFile files[] = root.findFilesForLocationURI(fileStore.toURI());
        // Trim candidates that are not in the workspace
        files = filterNonExistentFiles(files);
        // When one location maps to several existing workspace files, only the first is used.
        if (files == null || files.length == 0)
        {
            return null;
        }
        // for now only return the first file
        return files[0];
    }

    /**
     * This method filters out all non existent files passed to it.
     * A new array is returned unless null is passed.
     * 
     * @param files the array of files to work with
     * @return array of files containing only files that exist
     */
    private static IFile[] filterNonExistentFiles(IFile[] files)
    {
        if (files == null)
        {
            // Nothing to filter so returning the same object.
            return null;
        }
        int length = files.length;

        ArrayList<IFile> filesThatExists = new ArrayList<IFile>(length);

        for (int i = 0; i < length; i++)
        {
            if (files[i].exists())
            {
                filesThatExists.add(files[i]);
            }
        }
        // A new array is always returned, even when every file exists. An empty input gives an
        // empty array.
        IFile existentialFiles[] = filesThatExists.toArray(new IFile[filesThatExists.size()]);
        return existentialFiles;
    }

    /*********************************************************************
     * IThreadModelListener interface
     *********************************************************************/
    @Override
    public void threadModelChanged(ConnectionController controller, final IWorkManager manager) {
        // Only events from the current connection drive the highlight; all others are ignored.
        if (controller == ConnectionManager.getInstance().getCurrentConnection()) {
            fetchCurrentStatements(manager, controller);
        }
    }

    @Override
    public void threadsChanged(ConnectionController controller, UXThread[] threads) {
        if (controller == ConnectionManager.getInstance().getCurrentConnection()) {
            // update for the current thread's stopped state
            for (UXThread thread : threads) {
                // One refetch is enough however many threads changed, as long as the current
                // thread is among them.
                if (thread.isCurrentThread()) {
                    fetchCurrentStatements(IWorkManager.NULL_MANAGER, controller);
                    break;
                }
            }
        }
    }

    @Override
    public void currentThreadChanged(ConnectionController controller, UXThread currentThread) {
        if (controller == ConnectionManager.getInstance().getCurrentConnection()) {
            fetchCurrentStatements(IWorkManager.NULL_MANAGER, controller);
        }
    }

    @Override
    public void currentStackElementChanged(ConnectionController controller, UXThread currentThread) {
        if (controller == ConnectionManager.getInstance().getCurrentConnection()) {
            fetchCurrentStatements(IWorkManager.NULL_MANAGER, controller);
        }
    }

    @Override
    public void themeChanged() {
        // A theme change recolours every live handler; the secondary colour is reset to null.
        synchronized ( mSourcePresentationHandlers ) {
            Iterator<SourcePresentationHandler> iter = mSourcePresentationHandlers.values().iterator();
            while ( iter.hasNext() ) {
                SourcePresentationHandler handler = iter.next();
                handler.setPrimaryColor(DebuggerColors.getInstructionHighlight());
                handler.setSecondaryColor(null);
            }
        }
    }

    //The pending "fetch" task; a newly scheduled fetch replaces the previous one.
    private FetchRunnable      mFetchRunnable = null;
    private Task               mFetchTask     = null;
    private Object             mFetchLock     = new Object();

    /**
     * Invoke the actual fetch operation on its scheduled task.
     */
    private class FetchRunnable implements Runnable {
        private IWorkManager         mManager;
        private ConnectionController mController;
        private Object               mKey;
        private volatile boolean     mExecuted = false;

        public FetchRunnable( IWorkManager manager, ConnectionController controller ) {
            mManager    = manager;
            mController = controller;
            // Each runnable owns exactly one work key, taken here.
            mKey        = manager.increment();
        }

        @Override
        public void run() {
            // The flag is set before the fetch starts so that a cancel racing with this run
            // returns false and does not decrement the key a second time. The key is released
            // exactly once, either by cancel or by the finally in internalFetchCurrentStatements.
            mExecuted = true;
            internalFetchCurrentStatements( mManager, mController, mKey );
        }

        /**
         * "Cancel" the task, but make sure it hasn't already started running.
         */
        public boolean cancel() {
            if ( !mExecuted ) {
                mManager.decrement( mKey );
                mExecuted = true;
                return true;
            }

            return false;
        }

    }
    
    public void fetchCurrentStatements(final IWorkManager manager, final ConnectionController controller) {

        synchronized ( mFetchLock ) {

            // A cancelled task that never started still holds the work key it took in its
            // constructor, so that key is released here. FetchRunnable.cancel only decrements if
            // run has not begun, so a task that is already running keeps its key and releases it
            // itself in internalFetchCurrentStatements.
            if ( ( mFetchTask != null ) && mFetchTask.cancel() && ( mFetchRunnable != null ) ) {
                    //The previous task was cancelled before running, so release its work key
                    mFetchRunnable.cancel();
            }

            // The new runnable takes its work key as soon as it is built, not when it runs, so the
            // manager counts the fetch as pending during the 150 ms delay. Rapid thread events
            // within that delay collapse into a single fetch, because each call cancels the one
            // before.
            mFetchRunnable = new FetchRunnable( manager, controller );
            //Add a bit of a delay before running the task
            mFetchTask = Task.scheduleOnAnotherThread( mFetchRunnable, null, 150, TimeUnit.MILLISECONDS );
        }
    }

    /**
     * Fetch the current statements and update the source code highlighting.
     * 
     * @param manager
     *            The manager to track operations, etc.
     */
    void internalFetchCurrentStatements(final IWorkManager manager, ConnectionController controller, Object key) {
        try {

            IAddress nextExecutionAddress = null;

            if (controller == null) {
                controller = ConnectionManager.getInstance().getCurrentConnection();
            }

            // An address is only read for a live connection whose current thread is stopped and
            // not semihosting. In every other case the highlight is cleared.
            if (controller != null && controller.getPermissions().isNotDead()) {
                final UXThread thread = controller.getThreadModel().getCurrentThread();
                if (thread != null && thread.isStopped() && !thread.isSemihosting()) {
                    nextExecutionAddress = UXThread.getCurrentProgramAddress(thread, null);
                }
            }

            // Without an execution address there is nothing to show, so clear the statements.
            if (nextExecutionAddress == null) {
                // When the controller is null, there is no map entry, so nothing is cleared.
                mExecutionAddress = null;
                // Resets the old if it was not used. The old expression may be viewed
                // as the old indications for the running state of the program.
                clearCurrentStatements(controller);
            } else {
                mExecutionAddress = nextExecutionAddress;
                // updateCurrentStatements takes its own key before the finally releases this one,
                // so the manager sees one unbroken stretch of pending work from the event through
                // to the UI update.
                updateCurrentStatements(controller, mExecutionAddress, manager);
            }
        } finally {
            manager.decrement(key);
        }
    }

}
