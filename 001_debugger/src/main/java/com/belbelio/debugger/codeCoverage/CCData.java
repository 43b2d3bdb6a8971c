package com.belbelio.debugger.codeCoverage;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.trace.decode.InstructionRecord;
import com.belbelio.debugger.trace.decode.TraceFunction;
import com.belbelio.debugger.trace.decode.TraceInstructionRecord;
import com.belbelio.debugger.trace.decode.TraceRecord;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

public class CCData {
	/**
	 * The connection's commands, which find the function of a traced instruction.
	 */
	private final Commands mCommands;

	/**
	 * The coverage of each function met in the trace, in the order of their names.
	 */
	private final Map<TraceFunction, CCFunction> mFunctions = new TreeMap<>();

	public CCData(Commands commands) {
		mCommands = commands;
	}

	/**
	 * Only trace instruction records are handled; other record types are ignored.
	 * Instructions outside any function are ignored too.
	 */
	public void recordTraceRecord(final TraceRecord rec) throws InterruptedException, ExecutionException {
		if (rec instanceof TraceInstructionRecord) {
			final TraceInstructionRecord i_rec = (TraceInstructionRecord) rec;
			final InstructionRecord inst = i_rec.getInstruction();
			CCFunction function = mFunctions.get(inst.getFunction());
			if (function == null && inst.getFunction() != TraceFunction.UNKNOWN) {
				function = new CCFunction(mCommands.findFunctionAndWait(inst.getEngineAddress()));
				mFunctions.put(inst.getFunction(), function);
			}
			if (function != null)
				function.recordInstruction(i_rec);
		}
	}

	public Collection<CCFunction> getFunctions() {
		return mFunctions.values();
	}
}
