package com.belbelio.debugger.codeCoverage;

import com.belbelio.debug.service.IFunction;
import com.belbelio.debugger.trace.decode.TraceInstructionRecord;

import java.util.HashMap;
import java.util.Map;

/*
 * Function based code coverage data.
 */
public class CCFunction {
  /**
   * The function this coverage data belongs to, fixed at construction.
   */
  private final IFunction mFunction;

  /**
   * The instructions of the function met in the trace, by address.
   */
  private final Map<Long, CCInstruction> mInstructions = new HashMap<>();

  public CCFunction(IFunction fn) {
    mFunction = fn;
  }
    
  /**
   * A canceled instruction counts as canceled, a failed one as failed, any other as executed.
   */
  void recordInstruction(TraceInstructionRecord rec) {
    final CCInstruction instruction = mInstructions.computeIfAbsent(rec.getInstruction().getRawAddress(), a -> new CCInstruction());
    if (rec.isCanceled())
      instruction.cancelCount++;
    else if (rec.isFailed())
      instruction.mFailCount++;
    else
      instruction.mExecutionCount++;
  }

  public String getName() {
    return mFunction.getFullyQualifiedName();
  }

  /**
   * The number of instructions of the function met in the trace.
   */
  public int getTracedCount() {
    return mInstructions.size();
  }

  /**
   * The number of those instructions executed at least once.
   */
  public long getExecutedCount() {
    return mInstructions.values().stream().filter(i -> i.mExecutionCount > 0).count();
  }

  public long getExecutionCount() {
    return mInstructions.values().stream().mapToLong(i -> i.mExecutionCount).sum();
  }

  public long getFailCount() {
    return mInstructions.values().stream().mapToLong(i -> i.mFailCount).sum();
  }

  public long getCancelCount() {
    return mInstructions.values().stream().mapToLong(i -> i.cancelCount).sum();
  }
}
