/*
 * Callback receiving the model, the affected range, and whether it was added, deleted or modified.
 */
package com.belbelio.debugger.trace;

public interface TraceRangeModelListener {

	public enum ChangeType {RANGE_ADDED,RANGE_DELETED,RANGE_MODIFIED};

	void TraceModelChanged(TraceRangeModel traceRangeModel, TraceRange traceDefinition, ChangeType changeType);
}
