package com.belbelio.debugger.codeCoverage;

import com.belbelio.debugger.trace.decode.InstructionRecord;
import com.belbelio.debugger.trace.decode.TraceInstructionRecord;
import com.belbelio.debugger.trace.decode.TraceRecord;

public class CCData {
	/**
	 * Only trace instruction records are handled; other record types are ignored.
	 */
	public void recordTraceRecord(final TraceRecord rec) {
		if (rec instanceof TraceInstructionRecord) {
			final TraceInstructionRecord i_rec = (TraceInstructionRecord) rec;
			final InstructionRecord inst = i_rec.getInstruction();
			inst.getFunction();
		}
	}
}
