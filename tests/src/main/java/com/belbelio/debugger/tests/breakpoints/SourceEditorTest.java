/*
 * Drives the source editor through its ruler and context menus, and checks the debugger's
 * annotations in the editor, the engine's tracepoints and the target's stopping line. Along the
 * way it covers run to line, set PC and a source step, the value shown on hover, and opening the
 * source of an address. A second test loads an image whose recorded source path is missing on this
 * machine. It uses Locate File to map that path to the file on disk, then resolves a pending
 * hardware breakpoint. Every read of the editor goes through `Ui.ui` on the display thread.
 */
package com.belbelio.debugger.tests.breakpoints;

import static com.belbelio.debugger.tests.breakpoints.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension2;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.source.ShowInSource;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.util.WrappedAnnotation;
import com.belbelio.debugger.views.breakpoints.UXTracepoint;

/** V6: the source editor sets breakpoints and tracepoints, runs, sets the PC, steps, shows values and sources. */
class SourceEditorTest
{
    /** The debugger's marks in the editor's ruler, as kind:line. */
    private static Set<String> marks(AbstractTextEditor editor)
    {
        return ui(() -> {
            IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
            IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
            Set<String> marks = new TreeSet<String>();
            for (Iterator<Annotation> i = model.getAnnotationIterator(); i.hasNext();)
            {
                Annotation a = i.next();
                if (a instanceof WrappedAnnotation)
                    marks.add(a.getClass().getSimpleName().replace("Annotation", "") + ":"
                            + (document.getLineOfOffset(model.getPosition(a).getOffset()) + 1));
            }
            return marks;
        });
    }

    /** What hovering over the first word at text shows. */
    private static String hover(AbstractTextEditor editor, String text)
    {
        return ui(() -> {
            ITextViewer viewer = editor.getAdapter(ITextViewer.class);
            // The hover is taken one character into the first occurrence of the text; if the text
            // is absent, `indexOf` gives -1 and the offset falls to 0.
            int offset = viewer.getDocument().get().indexOf(text) + 1;
            // `getTextHover` isn't public on `TextViewer`, so it is reached by reflection, with
            // the default state mask that a plain mouse hover uses.
            Method m = TextViewer.class.getDeclaredMethod("getTextHover", int.class, int.class);
            m.setAccessible(true);
            ITextHover hover = (ITextHover) m.invoke(viewer, offset, ITextViewerExtension2.DEFAULT_HOVER_STATE_MASK);
            IRegion region = hover.getHoverRegion(viewer, offset);
            return hover.getHoverInfo(viewer, region);
        });
    }

    /**
     * The 1-based start line of the selection in the active editor, which is where `ShowInSource`
     * puts the line it opens.
     */
    private static int selectedLine()
    {
        return ui(() -> {
            AbstractTextEditor editor = (AbstractTextEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage().getActiveEditor();
            return ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine() + 1;
        });
    }

    private static Stream<IEditorReference> editors()
    {
        return Stream.of(ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .getEditorReferences()));
    }

    /** The file on this machine the engine gives for the line the target is stopped at. */
    private static File hostFile(ConnectionController connection)
    {
        // Takes the first source line for the current execution address and the file on this
        // machine it maps to; checked exceptions are rethrown unchecked so the call can be used in
        // `await` conditions.
        try
        {
            return connection.commands().getSourceLinesAndWait(connection.commands().getExecutionAddressAndWait()).get(0)
                    .getFileName().getHostFile();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void rulerPointsRunToLineSetPcStepHoverAndShowInSource() throws Exception
    {
        ConnectionController connection = connect("V6", LiveConnection.IMAGE);
        AbstractTextEditor editor = editor();
        rulerMenu(editor, 25, "Toggle Breakpoint");
        rulerMenu(editor, 26, "Toggle Hardware Breakpoint");
        rulerMenu(editor, 21, "Toggle Trace Start Point");
        rulerMenu(editor, 23, "Toggle Trace Stop Point");
        rulerMenu(editor, 27, "Toggle Trace Trigger Point");
        // The expected set includes the instruction pointer at 21, where the target stands after
        // connecting; the trace start point also sits on 21, and the two appear as separate marks.
        Set<String> set = Set.of("InstructionPointer:21", "Breakpoint:25", "Breakpoint:26", "Tracepoint:21",
                "Tracepoint:23", "Tracepoint:27");
        assertTrue(LiveConnection.await(() -> marks(editor).equals(set)), () -> marks(editor).toString());
        // The engine-side model must hold the three trace points with their types and lines,
        // sorted so the order they were created in doesn't matter.
        assertEquals(List.of("TRACE_START_POINT:21", "TRACE_STOP_POINT:23", "TRACE_TRIGGER_POINT:27"),
                ConnectionManager.getInstance().getTracepointModel().listUXTracepoints(connection).stream()
                        .map(p -> p.getType() + ":" + ((UXTracepoint) p).getLineNumber()).sorted().toList());
        assertTrue(ui(() -> row("target.c:26").getText()).contains("HW"));

        // Disabling 26 shows up as a cleared check box in its row.
        rulerMenu(editor, 26, "Disable Breakpoint");
        assertTrue(LiveConnection.await(() -> !ui(() -> row("target.c:26").getChecked())));

        editorMenu(editor, 23, "Run to Line");
        assertTrue(LiveConnection.await(() -> marks(editor).contains("InstructionPointer:23")), () -> marks(editor).toString());
        assertEquals(23, line(connection));
        editorMenu(editor, 27, "Run to Line");
        assertTrue(LiveConnection.await(() -> marks(editor).contains("InstructionPointer:25")), () -> marks(editor).toString());
        // After the PC is set to 26, one source step must reach 27, and the old mark on 26 must be
        // gone, not left beside the new one.
        editorMenu(editor, 26, "Set PC to This Line");
        assertTrue(LiveConnection.await(() -> marks(editor).contains("InstructionPointer:26")), () -> marks(editor).toString());
        connection.commands().stepSourceLineAndWait();
        assertTrue(LiveConnection.await(() -> marks(editor).contains("InstructionPointer:27")), () -> marks(editor).toString());
        assertFalse(marks(editor).contains("InstructionPointer:26"));

        // Hovering over `counter` at this stop must show its value.
        assertEquals("5", hover(editor, "counter++"));

        ShowInSource.showInSource(connection, connection.commands().evaluateAddressExpressionAndWait(
                UXContextManager.getInstance().getDefaultContext().getExecutionContext(), "bump", false).getAddress());
        assertTrue(LiveConnection.await(() -> selectedLine() == 13), () -> "line " + selectedLine());
    }

    /** The image's source was compiled by its bare name in a folder this machine lacks. */
    @Test
    void aSourceTheDiskLacksOpensItsSelectionEditorAndLocateMapsIt() throws Exception
    {
        // The editor's title must still be `target.c` while its tooltip shows the recorded
        // `/build/bare` path that this machine lacks.
        ConnectionController connection = connect("V6 moved",
                new File(SOURCE.getParentFile(), "moved/bp-target.elf").getPath());
        assertTrue(LiveConnection.await(() -> editors().anyMatch(
                e -> e.getTitleToolTip().contains("/build/bare/target.c") && e.getTitle().equals("target.c"))));
        // Set in the file on disk, a hardware breakpoint waits with no address until the source is located.
        AbstractTextEditor editor = editor();
        rulerMenu(editor, 26, "Toggle Hardware Breakpoint");
        // Until the source is located, the row has an empty location after "@" and no kind after
        // the number.
        assertTrue(LiveConnection.await(() -> rows().equals(List.of("target.c:26 @  [#1 ]"))), rows()::toString);

        // Locate File is pressed through `asyncExec` because it opens the file chooser; the choice
        // counts as done once the engine maps the stop to `SOURCE`.
        chooseFile(() -> Display.getDefault().asyncExec(
                () -> press(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Locate File...")),
                SOURCE.getPath(), () -> SOURCE.equals(hostFile(connection)));

        // After the mapping, an editor with the real path must be open and no editor may still
        // point at the missing path.
        assertTrue(LiveConnection.await(() -> editors().anyMatch(e -> e.getTitleToolTip().equals(SOURCE.getPath()))
                && editors().noneMatch(e -> e.getTitleToolTip().contains("/build/bare"))));
        // Resolve then gives the breakpoint its address and the HW kind.
        rowMenu("target.c:26", "Resolve");
        assertTrue(LiveConnection.await(() -> rows().equals(List.of("target.c:26 @ main+0x2e 0x00008072 [#1 HW]"))),
                rows()::toString);
    }
}
