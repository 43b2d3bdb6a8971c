/*
 * Per-address counters that CCFunction raises for executed, failed and canceled trace records.
 */
package com.belbelio.debugger.codeCoverage;

public class CCInstruction {
  long mExecutionCount = 0;
  long mFailCount = 0;
  long cancelCount = 0;
}
