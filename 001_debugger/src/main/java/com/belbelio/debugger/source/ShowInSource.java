/*
 * The lookup runs in three stages on three threads: the caller sends the source-line request, a
 * worker thread waits for the answer, and the UI thread shows the result. show then takes the
 * first statement. It either opens the file and selects the line, opens the source file selection
 * editor when the file is missing, or reports that no source was found.
 */
package com.belbelio.debugger.source;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.ISourceStatement;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Opens the source line of a code address in an editor and selects it. When the engine knows the
 * line but the file is not on the host, the source file selection editor is opened instead.
 */
public class ShowInSource
{
    private ShowInSource()
    {
    }

    /**
     * May be called from any thread. The lookup waits on the engine, so it runs on another thread
     * and the editor is opened on the UI thread afterwards.
     */
    public static void showInSource(ConnectionController controller, final IAddress address)
    {
        // The request is sent at once on the caller's thread; only the wait for its answer is
        // moved off it.
        final Future<List<ISourceStatement>> future = controller.commands(false, false).getSourceLines(address);
        Task.callOnAnotherThread(new Runnable()
        {
            @Override
            public void run()
            {
                List<ISourceStatement> statements = null;
                try
                {
                    statements = future.get();
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait drops the request silently, with no dialog and no
                    // editor.
                    return;
                }
                catch (ExecutionException e)
                {
                    // An address without line information fails here; it is reported as no source.
                }
                // Copied into a final local because the UI runnable can only capture final
                // variables; null here means no source.
                final List<ISourceStatement> found = statements;
                UITask.callOnUIThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        show(address, found);
                    }
                });
            }
        });
    }

    private static void show(IAddress address, List<ISourceStatement> statements)
    {
        if (statements == null || statements.isEmpty())
        {
            // Null and empty are treated alike, and the address goes into the message in its own
            // string form.
            MessageDialog.openInformation(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    ShowInSource_LS.NO_SOURCE_TITLE, MessageFormat.format(ShowInSource_LS.NO_SOURCE, address));
            return;
        }

        // Only the first statement is shown, as the source stepper does.
        ISourceStatement statement = statements.get(0);
        File file = SourceStatementWrapper.findFile(statement);
        if (file == null)
        {
            // The engine knows the line but the host lacks the file, so the selection editor lets
            // the user locate it.
            SourceStepper.internalOpenFileSelectionEditor(statement);
            return;
        }

        IEditorPart editor = SourceStepper.internalOpenFile(file);
        // Nothing more is done when no editor was opened.
        if (editor == null)
        {
            return;
        }
        // The editor is brought to the front before its line is selected.
        editor.getSite().getPage().activate(editor);
        if (editor instanceof ITextEditor)
        {
            ITextEditor textEditor = (ITextEditor) editor;
            IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
            try
            {
                // Source lines are 1-based, document lines 0-based.
                int line = statement.getLineNumber() - 1;
                textEditor.selectAndReveal(document.getLineOffset(line), document.getLineLength(line));
            }
            catch (BadLocationException e)
            {
                DebuggerPlugin.log("Source file " + file + " has no line " + statement.getLineNumber(), e);
            }
        }
    }
}
