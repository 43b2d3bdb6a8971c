/*
 * Writes trace records that pass the filters as delimited text rows, with a comma for CSV and a
 * tab for TSV, to a file. Each row has one field per selected export column, taken from the record
 * in list order. The nested Tracker counts the characters written and rolls output over into
 * numbered sibling files once a size threshold is crossed. Callers construct the reporter, call
 * writeHeaders once, call addTraceRecord for each record, and then call close.
 */
package com.belbelio.debugger.trace;

import com.belbelio.debugger.trace.decode.TraceFilter;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.debugger.views.trace.ExportColumns;
import com.belbelio.debugger.views.trace.OutputFormat;
import com.belbelio.eclipse.toolkit.utility.text.NumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Set;

public class TraceReporter {
	private Tracker out;
	private String delimiter;
	private static final String TAB = "\t";
	private static final String COMMA = ",";
	private static final String TWO_QUOTES = "\"\"";
	private static final String QUOTE = "\"";
	private final OutputFormat exportFormat;
	private final ArrayList<ExportColumns> toExport;
	private Exception exception = null;
	private final Set<TraceFilter> filters;

	// Writes to the file and rolls over to numbered files when the size limit is reached
	private static class Tracker {
		/**
		 * The limit is compared against a count of characters, not bytes.
		 */
		static final int FILE_SIZE_LIMIT = 1000000000; // approx 1gb
		private final File file;
		private PrintWriter writer;
		private int count;
		private int newLineLength = System.getProperty("line.separator").length(); //$NON-NLS-1$
		private int fileCount;

		public Tracker(File file) throws FileNotFoundException {
			this.file = file;
			writer = new PrintWriter(file);
			this.count = 0;
			fileCount = 1;
		}

		public void print(String s) {
			writer.print(s);
			count += s.length();
		}

		public void println() throws FileNotFoundException {
			writer.println();
			count += newLineLength;
			// Rollover is only checked after a line ends, so a row is never split across two
			// files.
			if (count >= FILE_SIZE_LIMIT) {
				writer.close();
				// The current writer was closed first, which frees the original file so it can be
				// renamed.
				writer = new PrintWriter(getModifiedFilename());
				count = 0;
			}
		}

		private File getModifiedFilename() {
			String name = file.getName();
			int dot = name.lastIndexOf("."); //$NON-NLS-1$
			if (dot == -1)
				dot = name.length();
			// On the first rollover, trace.csv is renamed to trace_001.csv and writing continues
			// in trace_002.csv. Later rollovers use trace_003.csv and so on. A name without a dot
			// gets the index appended at its end.
			if (fileCount == 1 && file.exists()) {
				file.renameTo(addIndexToFilename(name, dot));
			}
			fileCount++;
			return addIndexToFilename(name, dot);
		}

		private File addIndexToFilename(String name, int dot) {
			return new File(file.getParent(), name.substring(0, dot) + "_" + NumberUtils.zeroPad(fileCount + "", 3)
					+ name.substring(dot));
		}

		public void close() {
			writer.close();
		}
	}

	public TraceReporter(File file, OutputFormat exportFormat, ArrayList<ExportColumns> toExport,
			Set<TraceFilter> filters) throws FileNotFoundException {
		this.filters = filters;
		out = new Tracker(file);
		this.exportFormat = exportFormat;
		this.toExport = toExport;
		switch (exportFormat) {
		case CSV:
			delimiter = COMMA;
			break;
		case TSV:
			delimiter = TAB;
			break;
		default:
			break;
		}
	}

	public void writeHeaders() throws FileNotFoundException {
		boolean first = true;
		for (ExportColumns col : toExport) {
			if (first)
				first = false;
			else
				out.print(delimiter);
			out.print(quote(col.getName()));
		}
		out.println();
	}

	public void addTraceRecord(TraceRecord traceRecord) {
		// Once a rollover has failed, later records are silently dropped instead of being written.
		if (exception != null) {
			return;
		}
		if (TraceFilter.filterOut(filters, traceRecord)) {
			return;
		}
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		for (ExportColumns col : toExport) {
			String field = col.extractField(traceRecord);
			if (first)
				first = false;
			else
				sb.append(delimiter);
			field = quote(field);
			sb.append(field);
		}
		// The whole row is built before printing because the size count and rollover happen only
		// at the line end.
		out.print(sb.toString());
		try {
			out.println();
		} catch (FileNotFoundException e) {
			// The failure is kept rather than thrown, so callers of this method never see it.
			exception = e;
		}
	}

	private String quote(String field) {
		// With a comma delimiter, the field a"b,c becomes "a""b,c": the quotes are doubled and the
		// field is wrapped in quotes.
		if (field.contains(delimiter) || field.contains(QUOTE)) {
			return "\"" + field.replace(QUOTE, TWO_QUOTES) + "\""; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return field;
		}
	}


	public void close() {
		out.close();
	}
}
