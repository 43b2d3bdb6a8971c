/*
 * Drives each trace decoder over short hand-built byte streams and compares the records it
 * reports, as text from TraceTestSupport.describe, with an expected list. Helpers build a
 * TraceTestSupport around a trace source that source makes from method-name and return-value
 * pairs. TraceDecoderAbstract.create picks the decoder from that source, and decode runs it to the
 * end of the buffer. The ETMv4 data tests decode the instruction stream first, then read the data
 * stream with a TraceDecoderETM4XData bound to that decoder, and finally merge both record lists
 * with DataTraceMerger.
 */
package com.belbelio.debugger.trace.decode;

import static com.belbelio.debugger.trace.decode.TraceTestSupport.address;
import static com.belbelio.debugger.trace.decode.TraceTestSupport.bytes;
import static com.belbelio.debugger.trace.decode.TraceTestSupport.describe;
import static com.belbelio.debugger.trace.decode.TraceTestSupport.source;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.IARMCoreTraceSource.ContextIDSize;
import com.belbelio.debug.dtsl.IETMTraceSource;
import com.belbelio.debug.dtsl.IETMv4TraceSource;
import com.belbelio.debug.dtsl.IPTMTraceSource;
import com.belbelio.debug.dtsl.ITraceSource.TraceSourceEncodingType;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeEndOfBufferException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Each decoder runs a hand-built stream for the loop at 0x8000 (ADD, CMP, BNE 0x8000) taken once and
 * then not taken.
 */
class TraceDecoderTest
{
    // ETMv3.5 with 1-byte context IDs. The context ID packet before the I-sync is skipped: skipping
    // it as 4 bytes would swallow the I-sync and decode nothing.
    private static final byte[] ETM3 = bytes(
            0, 0, 0, 0, 0, 0x80,                        // A-sync
            0x6E, 0x07,                                 // context ID 7 (not yet in sync)
            0x08, 0x07, 0x21, 0x00, 0x80, 0x00, 0x00,   // I-sync: context ID, tracing enabled, ARM 0x8000
            0xD4,                                       // P-header: 5 E atoms, then N
            0x42, 0xB4, 0xA4, 0x80, 0x80, 0x80, 0x80, 0x00, // timestamp 0x1234 (49 bits)
            0x42, 0x00,                                 // timestamp low 7 bits 0: 0x1200 goes backwards
            0x0C,                                       // trigger
            0x6E, 0x09,                                 // context ID 9
            0x8D, 0x80, 0x80, 0x80, 0x48, 0x1C,         // branch to ARM 0x18 with exception 14 (IRQ)
            0x08, 0x07, 0x01, 0x00, 0x80, 0x00, 0x00,   // periodic I-sync at 0x8000
            0x84);                                      // P-header: 1 E atom

    /**
     * Shared by three tests; the BITS_7_0 size is what makes context ID packets carry one byte,
     * which the ETM3 stream is built around.
     */
    private static TraceTestSupport etm3()
    {
        return new TraceTestSupport(source(IETMTraceSource.class, "getEncodingName", TraceSourceEncodingType.ETM,
                "getMajorVersion", 3, "getMinorVersion", 5, "contextIDsEnabled", true, "getContextIDSize", ContextIDSize.BITS_7_0), false);
    }

    private static List<String> decode(TraceTestSupport callbacks, byte[] stream)
    {
        // decodeTrace returns, rather than throws, the exception that stopped it.
        TraceDecodeStopException end = TraceDecoderAbstract.create(callbacks)
                .decodeTrace(new TraceReaderBuffer(stream, 0, stream.length), callbacks);
        // Reaching the buffer's end is the only accepted stop, so a stream that stops the decoder
        // early fails here.
        assertTrue(end instanceof TraceDecodeEndOfBufferException);
        return describe(callbacks.mRecords);
    }

    @Test
    void etmv3()
    {
        // Timestamp 0x1234 shows as 4660, and the later, smaller 0x1200 shows as 4608, reported as
        // regressive. The atoms give the loop twice, with the last BNE marked N, and the periodic
        // I-sync with its one E atom ends the list at 8000.
        assertEquals(List.of("Tracing enabled", "8000", "8004", "8008", "8000", "8004", "8008 N", "Timestamp 4660",
                "Regressive timestamp 4608", "Trigger", "Context ID 9", "Exception IRQ (14)", "8000"), decode(etm3(), ETM3));
    }

    @Test
    void etmv3ISyncWithLoadStoreInProgress()
    {
        byte[] stream = bytes(
                0, 0, 0, 0, 0, 0x80,                        // A-sync
                0x08, 0x07, 0xA1, 0x00, 0x80, 0x00, 0x00,   // I-sync: load/store in progress, tracing enabled, ARM 0x8000
                0x85, 0x00,                                 // its branch-style address
                0x84);                                      // P-header: 1 E atom
        // The expected list asserts that the extra address bytes after a load/store-in-progress
        // I-sync are consumed, so only the I-sync and its single atom appear.
        assertEquals(List.of("Tracing enabled", "8000"), decode(etm3(), stream));
    }

    @Test
    void isyncPositionsThenDecodeFromTheSecond()
    {
        TraceTestSupport callbacks = etm3();
        TraceDecoderAbstract decoder = TraceDecoderAbstract.create(callbacks);
        // The expected offsets 8 and 35 are where the first and the periodic I-sync packets start
        // in ETM3.
        assertArrayEquals(new int[] { 8, 35 }, decoder.findISyncPositions(ETM3, 0, ETM3.length, true).toNativeArray());
        // Decoding from offset 35 sees only the periodic I-sync and its single E atom, so 8000 is
        // the one record.
        decoder.processFromSyncPoint(ETM3, 35, ETM3.length - 35);
        assertEquals(List.of("8000"), describe(callbacks.mRecords));
    }

    @Test
    void ptm()
    {
        TraceTestSupport callbacks = new TraceTestSupport(source(IPTMTraceSource.class, "getEncodingName", TraceSourceEncodingType.PTM,
                "getMajorVersion", 1, "contextIDsEnabled", true, "getContextIDSize", ContextIDSize.BITS_7_0), false);
        byte[] stream = bytes(
                0, 0, 0, 0, 0, 0x80,                        // A-sync
                0x6E, 0x07,                                 // context ID 7 (not yet in sync): 1 byte, not 4
                0x08, 0x00, 0x80, 0x00, 0x00, 0x20, 0x07,   // I-sync: ARM 0x8000, tracing enabled, context ID 7
                0x84,                                       // atom E: ADD, CMP, BNE taken
                0x86,                                       // atom N: ADD, CMP, BNE not taken
                0x42, 0xB4, 0xA4, 0x80, 0x80, 0x80, 0x80, 0x00, // timestamp 0x1234
                0x0C,                                       // trigger
                0x8D, 0x80, 0x80, 0x80, 0x48, 0x1C);        // branch to ARM 0x18 with exception 14 (IRQ)
        // Unlike the ETMv3 list, the context ID is reported right after tracing is enabled, before
        // any instruction. The list ends with the exception.
        assertEquals(List.of("Tracing enabled", "Context ID 7", "8000", "8004", "8008", "8000", "8004", "8008 N",
                "Timestamp 4660", "Trigger", "Exception IRQ (14)"), decode(callbacks, stream));
    }

    /**
     * dataTrace switches both data value trace and timestamping; data address trace is always on.
     */
    private static TraceTestSupport etm4(boolean dataTrace)
    {
        return new TraceTestSupport(source(IETMv4TraceSource.class, "getEncodingName", TraceSourceEncodingType.ETM,
                "getMajorVersion", 4, "getNumP0Keys", 32, "getNumP1Keys", 8, "getDataAddressSize", 4, "getDataValueSize", 4,
                "dataAddressTraceEnabled", true, "dataTraceEnabled", dataTrace, "timestampingEnabled", dataTrace), false);
    }

    private static final int[] ASYNC4 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x80 };

    private static byte[] etm4Stream(int... packets)
    {
        int[] all = new int[ASYNC4.length + packets.length];
        System.arraycopy(ASYNC4, 0, all, 0, ASYNC4.length);
        System.arraycopy(packets, 0, all, ASYNC4.length, packets.length);
        // bytes takes int values, so packet values above 0x7F need no casts.
        return bytes(all);
    }

    /** The data trace records of data, read to its end, for the instruction trace that decoder read. */
    private static ArrayList<TraceRecord> decodeData(TraceDecoderETM4X decoder, byte[] data) throws TraceDecodeStopException
    {
        ArrayList<TraceRecord> dataRecords = new ArrayList<>();
        try
        {
            // The data decoder reads against the instruction decoder, so every caller decodes the
            // instruction stream first.
            new TraceDecoderETM4XData(new TraceReaderBuffer(data, 0, data.length), decoder).process(dataRecords);
        }
        catch (TraceDecodeEndOfBufferException e)
        {
            // all read
        }
        return dataRecords;
    }

    @Test
    void etmv4()
    {
        byte[] stream = etm4Stream(
                0x01, 0x00,                         // trace info, no fields
                0x04,                               // trace on
                0x82, 0x00, 0x40, 0x00, 0x00, 0x21, // address ARM 0x8000 with context: EL1, non-secure, AArch32
                0xF7,                               // atom E: ADD, CMP, BNE taken
                0x02, 0xB4, 0x24,                   // timestamp 0x1234
                0x06, 0x1D, 0x9A, 0x01, 0x40, 0x00, 0x00, // exception 14 (IRQ), return address 0x8004
                0xF6);                              // atom N: CMP, BNE not taken
        // The exception arrives after ADD at 0x8000 with return address 0x8004, so its record sits
        // between 8000 and 8004, and the N atom then covers only CMP and BNE.
        assertEquals(List.of("Tracing enabled", "8000", "8004", "8008", "Timestamp 4660", "8000", "Exception IRQ (14)",
                "8004", "8008 N"), decode(etm4(false), stream));
    }

    @Test
    void etmv4DataTraceMergedIntoInstructionTrace() throws TraceDecodeStopException
    {
        TraceTestSupport callbacks = etm4(true);
        TraceDecoderETM4X decoder = (TraceDecoderETM4X) TraceDecoderAbstract.create(callbacks);
        byte[] instructions = etm4Stream(
                0x01, 0x00,                         // trace info: P0 key 0
                0x9A, 0x00, 0x40, 0x00, 0x00,       // address ARM 0x8000
                0xF7,                               // atom E (P0 key 0): ADD, CMP, BNE
                0x21,                               // numbered data sync marker 1
                0x02, 0x10);                        // timestamp 0x10
        // Decoded first, because the data stream below is matched against its P0 key and sync
        // marker.
        decoder.decodeTrace(new TraceReaderBuffer(instructions, 0, instructions.length), callbacks);

        byte[] data = etm4Stream(
                0x00, 0x01, 0x00,                   // trace info
                0x00, 0x13,                         // numbered data sync marker 1
                0x02, 0x10,                         // timestamp 0x10
                0x7A, 0x80, 0x20, 0x00,             // P1: address 0x1000, P0 key 0 (right key 1)
                0x24, 0xFE, 0xCA, 0x00, 0x00);      // P2: value 0xCAFE for key 1
        ArrayList<TraceRecord> dataRecords = decodeData(decoder, data);
        // Before merging, the instruction records still hold the P0 key and sync marker records.
        assertEquals(List.of("8000", "8004", "8008", "P0 key 0", "Data sync marker 1", "Timestamp 16"), describe(callbacks.mRecords));

        ArrayList<TraceRecord> merged = new DataTraceMerger(callbacks.mRecords, dataRecords, 32).mergeTrace(true);
        // Merging replaces the P0 key and sync marker with the data address and value records,
        // placed after the three instructions and before the timestamp.
        assertEquals(List.of("8000", "8004", "8008", "Data address 0x00001000", "Data value [0] 0x0000CAFE", "Timestamp 16"),
                describe(merged));
    }

    @Test
    void etmv4DataTraceMergedWhenOverflowEndsTheInstructionSync() throws TraceDecodeStopException
    {
        TraceTestSupport callbacks = etm4(true);
        TraceDecoderETM4X decoder = (TraceDecoderETM4X) TraceDecoderAbstract.create(callbacks);
        byte[] instructions = etm4Stream(
                0x01, 0x00,                         // trace info: P0 key 0
                0x9A, 0x00, 0x40, 0x00, 0x00,       // address ARM 0x8000
                0xF7,                               // atom E (P0 key 0): ADD, CMP, BNE
                0x21,                               // numbered data sync marker 1
                0x02, 0x10,                         // timestamp 0x10
                0x00, 0x05);                        // overflow
        decoder.decodeTrace(new TraceReaderBuffer(instructions, 0, instructions.length), callbacks);

        byte[] data = etm4Stream(
                0x00, 0x01, 0x00,                   // trace info
                0x00, 0x13,                         // numbered data sync marker 1
                0x02, 0x10,                         // timestamp 0x10
                0x7A, 0x80, 0x20, 0x00,             // P1: address 0x1000, P0 key 0 (right key 1)
                0x24, 0xFE, 0xCA, 0x00, 0x00,       // P2: value 0xCAFE for key 1
                0x02, 0x20);                        // timestamp 0x20
        ArrayList<TraceRecord> dataRecords = decodeData(decoder, data);

        // The data before the overflow still merges. The data stream's later timestamp 0x20 does
        // not appear, and the overflow and disable records close the list.
        ArrayList<TraceRecord> merged = new DataTraceMerger(callbacks.mRecords, dataRecords, 32).mergeTrace(true);
        assertEquals(List.of("8000", "8004", "8008", "Data address 0x00001000", "Data value [0] 0x0000CAFE", "Timestamp 16",
                "Trace overflow", "Tracing disabled"), describe(merged));
    }

    @Test
    void bbb()
    {
        TraceTestSupport callbacks = new TraceTestSupport(source(IARMCoreTraceSource.class, "getEncodingName", TraceSourceEncodingType.BBB), true);
        TraceDecoderAbstract decoder = TraceDecoderAbstract.create(callbacks);
        // Seeds the decoder's previous and current PC before the first packet, since the stream
        // holds only branch source and target pairs.
        decoder.setPreviousPC(address(0x8000));
        decoder.setPC(address(0x8006));
        byte[] stream = bytes(
                0x04, 0x80, 0, 0, 0x00, 0x80, 0, 0,           // branch 0x8004 -> 0x8000 (BNE taken)
                0x03, 0x80, 0, 0, 0x00, 0x90, 0, 0,           // exception (A bit) at 0x8002 -> handler 0x9000
                0x00, 0x90, 0, 0, 0xF9, 0xFF, 0xFF, 0xFF,     // BX lr 0x9000 -> EXC_RETURN 0xFFFFFFF9
                0xF9, 0xFF, 0xFF, 0xFF, 0x02, 0x80, 0, 0);    // return to 0x8002
        TraceDecodeStopException end = decoder.decodeTrace(new TraceReaderBuffer(stream, 0, stream.length), callbacks);
        assertTrue(end instanceof TraceDecodeEndOfBufferException);
        // Instructions run in 2-byte steps from 0x8000 to the branch at 0x8004, then back to 8000.
        // The exception taken at 0x8002 shows as a PC change to 0x9000. The BX to the EXC_RETURN
        // value reports the return, and execution resumes at 8002 before ending on 8004 marked N.
        assertEquals(List.of("8000", "8002", "8004", "8000", "PC changed from 0x00008002 to 0x00009000", "9000",
                "Exception return to Thread mode, main stack", "8002", "8004 N"), describe(callbacks.mRecords));
    }
}
