/*
 * Checks that each TraceFilter named by a string hides only its own kind of record. The same eight
 * records are run through two filter sets that share no filter, and the records kept are compared
 * in their original order.
 */
package com.belbelio.debugger.trace.decode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TraceFilterTest
{
    @Test
    void filtersHideTheirKindOfRecord()
    {
        TraceInstructionRecord canceled = new TraceInstructionRecord();
        canceled.setCanceled();
        TraceInstructionRecord executed = new TraceInstructionRecord();
        TraceRecord timestamp = new TraceRecordTimestamp(5);
        TraceRecord regressive = new TraceRecordRegressiveTimestamp(3);
        TraceRecord exception = new TraceRecordException(TraceExceptionNonMClass.get(14));
        TraceRecord emptyData = new TraceRecordDataTrace("", true);
        TraceRecord data = new TraceRecordDataTrace.DataValue(7, 0);
        TraceRecord trigger = new TraceRecordTrigger();
        List<TraceRecord> records = List.of(canceled, executed, timestamp, regressive, exception, emptyData, data, trigger);

        // NO_SUCH_FILTER must be skipped without failing. The first assertion also expects
        // TIMESTAMPS to hide the regressive timestamp along with the plain one.
        Set<TraceFilter> filters = TraceFilter.filterSetFromStrings(List.of("CANCELED_INSTRUCTIONS", "TIMESTAMPS", "DATA_TRACE_EMPTY", "NO_SUCH_FILTER"));
        assertEquals(List.of(executed, exception, data, trigger), records.stream().filter(r -> !TraceFilter.filterOut(filters, r)).toList());

        // INSTRUCTIONS hides executed and canceled instructions alike, and DATA_TRACE hides both
        // data records, so only the two timestamps remain.
        Set<TraceFilter> others = TraceFilter.filterSetFromStrings(List.of("INSTRUCTIONS", "EXCEPTIONS", "DATA_TRACE", "TRIGGER_PACKETS"));
        assertEquals(List.of(timestamp, regressive), records.stream().filter(r -> !TraceFilter.filterOut(others, r)).toList());
    }
}
