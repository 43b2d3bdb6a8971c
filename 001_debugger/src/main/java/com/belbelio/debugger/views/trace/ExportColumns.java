/*
 * Defines the columns a trace export can write, each turning one trace record into a text cell.
 * Every constant carries a localized heading, a tooltip built from that heading, and a flag saying
 * whether it is selected by default. A constant fills its cell either by overriding extractField,
 * which sees every record, or by overriding extractInstructionField, which the base extractField
 * reaches only for records that carry an instruction record. The static helpers pick the default
 * columns and convert a selection to and from a comma-separated string of constant names.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debugger.trace.decode.TraceFunction;
import com.belbelio.debugger.trace.decode.TraceInstructionRecord;
import com.belbelio.debugger.trace.decode.TraceRecord;

import java.util.ArrayList;

public enum ExportColumns {

    RECORD_TYPE (ExportColumns_LS.RECORD_TYPE_TITLE, false) {
        public String extractField(final TraceRecord traceRecord) {
            return traceRecord.getRecordTypeString();
        }
    },
    
    INDEX (TracePanel_LS.INDEX_TITLE, false) {
        public String extractField(final TraceRecord traceRecord) {
            if (traceRecord.hasIndex()) {
                return Long.toString(traceRecord.getIndex());
            }
            return "";
        }
    },
    
    ADDRESS (TracePanel_LS.ADDRESS_TITLE, true) {
        public String extractField(final TraceRecord traceRecord) {
            final IAddress address = traceRecord.getAddress();
            if (address != null) {
                return address.toString();
            }
            else {
                return "";
            }
        }
    },
    
    OPCODE (TracePanel_LS.OPCODE_TITLE, true) {
        public String extractInstructionField(final TraceInstructionRecord traceInstructionRecord) {
            return traceInstructionRecord.getInstruction().getOpcode().toString();
        }
    },
    
    OPCODE_WITH_PREFIX (ExportColumns_LS.OPCODE_WITH_PREFIX_TITLE, false) {
        public String extractInstructionField(final TraceInstructionRecord traceInstructionRecord) {
            // Gives the same text as OPCODE with 0x in front; unlike OPCODE, it is off by default.
            return "0x" + traceInstructionRecord.getInstruction().getOpcode().toString();
        }
    },
    
    CYCLES (TracePanel_LS.CYCLES_TITLE, false) {
        public String extractInstructionField(final TraceInstructionRecord traceInstructionRecord) {
            return Long.toString(traceInstructionRecord.getCycles());
        }
    },
    
    DETAIL (TracePanel_LS.DETAIL_TITLE, true) {
        public String extractField(final TraceRecord traceRecord) {
            return traceRecord.getText();
        }
    },
    
    FUNCTION (TracePanel_LS.FUNCTION_TITLE, false) {
        public String extractInstructionField(final TraceInstructionRecord traceInstructionRecord) {
            final TraceFunction traceFunction = traceInstructionRecord.getFunction();
            if (traceFunction == null) {
                return "";
            }
            return traceFunction.getName();
        }
    },
    
    BRANCH_TARGET (TracePanel_LS.BRANCH_TITLE, false) {
        public String extractInstructionField(final TraceInstructionRecord traceInstructionRecord) {
            return traceInstructionRecord.isBranch() ? "true" : "false";
        }
    };
    
    private String mName;
    private String mToolTipText;
    private boolean mOnByDefault;

    /**
     * @return a short name suitable for use as a column heading.
     */
    public String getName() {
        return mName;
    }
    
    public String getToolTipText() {
        return mToolTipText;
    }

    public boolean isOnByDefault() {
        return mOnByDefault;
    }
    
    ExportColumns(final String name, final boolean onByDefault) {
        mName = name;
        // Each occurrence of NAME in the shared tooltip template is replaced by this column's
        // heading.
        mToolTipText = TracePanel_LS.TOOLTIP.replaceAll("NAME", mName);
        mOnByDefault = onByDefault;
    }

    /**
     * Returns the default-on constants in declaration order; with the current flags that is
     * ADDRESS, OPCODE and DETAIL.
     */
    public static ArrayList<ExportColumns> defaultColumns() {
        final ArrayList<ExportColumns> out = new ArrayList<ExportColumns>();
        for (final ExportColumns exportColumns : ExportColumns.values()) {
            if (exportColumns.isOnByDefault()) {
                out.add(exportColumns);
            }
        }
        return out;
    }
    
    /**
     * @return a List of the columns named in the given string, using commas as a separator.
     */
    public static ArrayList<ExportColumns> parseList(final String commaSeparatedColumnNames) {
        final ArrayList<ExportColumns> out = new ArrayList<ExportColumns>();
        // Names must match constant names exactly, including case and spaces, so " OPCODE" or
        // "opcode" is dropped. Unknown names are skipped silently, duplicates are kept, and an
        // empty string gives an empty list. The argument must not be null, because split runs
        // outside the try.
        for (final String columnName : commaSeparatedColumnNames.split(",")) {
            try {
                final ExportColumns exportColumns = ExportColumns.valueOf(columnName);
                out.add(exportColumns);
            }
            catch (Exception e) {
                // Ignore
            }
        }
        return out;
    }
    
    public static String createList(final ArrayList<ExportColumns> in) {
        // The delimiter starts empty and becomes a comma after the first name, so [ADDRESS,
        // DETAIL] gives ADDRESS,DETAIL with no trailing comma, which parseList reads back as the
        // same list.
        String delimiter = "";
        final StringBuilder sb = new StringBuilder();
        for (final ExportColumns columns : in) {
            sb.append(delimiter);
            sb.append(columns.name());
            delimiter = ",";
        }
        return sb.toString();
    }
    
    /**
     * Default for constants that override extractField instead; for them it is never called.
     */
    String extractInstructionField(final TraceInstructionRecord traceInstructionRecord) {
        return null;
    }

    public String extractField(final TraceRecord traceRecord) {
        // Records without an instruction record give an empty cell, so instruction-only columns
        // such as CYCLES and FUNCTION stay blank on them.
        final TraceInstructionRecord traceInstructionRecord = traceRecord.getTraceInstructionRecord();
        if (traceInstructionRecord != null) {
            return extractInstructionField(traceInstructionRecord);
        }
        return "";
    }
}
