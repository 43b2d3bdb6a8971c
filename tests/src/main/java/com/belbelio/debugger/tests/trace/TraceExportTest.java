/*
 * The three tests share one page, opened before all of them, and one temporary folder. report
 * fills in the report dialog through Trace.dialog and reads back the single file it writes; the
 * raw test does the same for the raw export's folder. Each export uses its own file name prefix
 * (view, buffer, raw), so the one-file checks hold in the shared folder in any test order.
 */
package com.belbelio.debugger.tests.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.views.trace.TracePage;

/** Export of the trace to a text report (ExportDialog) and of the raw trace (RawTraceExportDialog). */
class TraceExportTest
{
    private static TracePage sPage;
    private static File sFolder;

    @BeforeAll
    static void open() throws Exception
    {
        sPage = Trace.open("V20 export");
        // One folder for all the tests; the distinct prefixes keep their files apart.
        sFolder = Files.createTempDirectory("trace-export").toFile();
    }

    /**
     * Exports a report named name in format (index in the format list) of the source (radio button label) with the
     * columns named, and with the record types unchecked (all others checked).
     */
    private static List<String> report(String name, int format, String source, List<String> columns,
            String... unchecked) throws Exception
    {
        // The dialog's text fields are found by their tool tips, since they have no label text of
        // their own.
        Trace.dialog(() -> Trace.run(sPage.getSite().getActionBars().getToolBarManager(), "Export Trace Report..."),
                shell -> {
                    Trace.find(shell, Text.class, "The folder in which the report is written").setText(sFolder.getPath());
                    Trace.find(shell, Text.class, "The name of the report file, before the core and date are added")
                            .setText(name);
                    Combo combo = Trace.find(shell, Combo.class, null);
                    // select() sends no event, so Selection is sent by hand for the dialog to
                    // react to the new format.
                    combo.select(format);
                    combo.notifyListeners(SWT.Selection, new Event());
                    Trace.press(shell, source);
                    Trace.press(shell, "Include column headers");
                    // Every listed column is set explicitly, checked only if it is in columns, so
                    // earlier exports' choices do not carry over.
                    for (String column : List.of("Record Type", "Index", "Address", "Opcode", "Opcode (with 0x)",
                            "Cycles", "Detail", "Function", "Branch Target"))
                        Trace.check(shell, column, columns.contains(column));
                    // Check All first resets every record type to checked, so only the types named
                    // in unchecked end up off.
                    Trace.press(shell, "Check All");
                    for (String type : unchecked)
                        Trace.check(shell, type, false);
                    Trace.press(shell, "OK");
                });
        // The dialog adds the core and date to the name, so the file is found by the part before
        // the first dot, e.g. view for view.csv; name must therefore contain a dot.
        File[] files = sFolder.listFiles((dir, file) -> file.startsWith(name.substring(0, name.indexOf('.'))));
        assertEquals(1, files.length);
        return Files.readAllLines(files[0].toPath());
    }

    @Test
    void exportsTheTraceViewAsCsvWithTheColumnsChosen() throws Exception
    {
        // Format 1 is the comma-separated one, as the commas in the expected lines show.
        List<String> lines = report("view.csv", 1, "Trace view", List.of("Index", "Address", "Opcode", "Detail", "Function"));
        // Only the first six lines are checked. Records other than instructions leave Index and
        // Opcode empty, and a Detail that contains a comma is quoted.
        assertEquals(List.of("Index,Address,Opcode,Detail,Function", ",,,Discontinuity,", ",,,Tracing enabled,",
                ",,,Timestamp 1000000,", "0,0x00008044,,main,", "0,0x00008044,B580,\"push {r7, lr}\",main"),
                lines.subList(0, 6));
    }

    @Test
    void theBufferReportDecodesTheWholeCaptureAsTabSeparatedRecordsOfTheTypesIncluded() throws Exception
    {
        // Format 0 writes tabs, and Timestamps and Functions are the record types left out.
        List<String> lines = report("buffer.tsv", 0, "Trace buffer", List.of("Record Type", "Address", "Opcode", "Detail"),
                "Timestamps", "Functions");
        assertEquals("Record Type\tAddress\tOpcode\tDetail", lines.get(0));
        assertEquals("Instruction\t0x00008044\tB580\tpush {r7, lr}", lines.stream()
                .filter(l -> l.contains("0x00008044")).findFirst().get());
        // Every one of etm.bin's 1260 instructions is in the buffer report, not only the page the
        // view shows.
        assertEquals(1260, lines.stream().filter(l -> l.startsWith("Instruction\t")).count());
        // Neither timestamp records nor function records (a tab before main) may appear.
        assertEquals(List.of(), lines.stream().filter(l -> l.contains("Timestamp") || l.contains("\tmain"))
                .collect(Collectors.toList()));
    }

    @Test
    void exportsTheRawTraceAndADescriptionOfTheCapture() throws Exception
    {
        Trace.dialog(() -> Trace.run(sPage.getSite().getActionBars().getToolBarManager(), "Export Raw Trace..."),
                shell -> {
                    Trace.find(shell, Text.class, "The folder in which the raw trace file is written")
                            .setText(sFolder.getPath());
                    Trace.find(shell, Text.class, "The name of the raw trace file, before the date is added")
                            .setText("raw.bin");
                    Trace.press(shell, "OK");
                });
        // The raw export writes a folder, holding info.txt and RAW_TRACE, whose name starts with
        // raw.
        File[] dumps = sFolder.listFiles((dir, file) -> file.startsWith("raw"));
        assertEquals(1, dumps.length);
        // containsAll checks only that these lines are present, in any order.
        assertTrue(Files.readAllLines(new File(dumps[0], "info.txt").toPath()).containsAll(
                List.of("Capture size: 587", "Trace Source Name: ETM", "Major Version: 3", "Minor Version: 5")));
        // The ETM's 587 bytes with the stream ID, in frames of 16 bytes of which 15 carry data.
        assertEquals(16 * 40, new File(dumps[0], "RAW_TRACE").length());
    }
}
