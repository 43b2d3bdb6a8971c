/*
 * Decodes a byte stream of data trace packets into trace records appended to a caller's list. The
 * constructor precomputes two 256-entry tables that map every possible header byte, and every
 * extension subpacket byte, to an enum constant whose process method reads that packet's payload
 * from mIn. process first skips input up to an async marker, then loops reading a header byte and
 * dispatching it; the loop is left only by an exception. The handlers share mutable state (three
 * address registers, P1 left and right keys, P1 index, P2 left key, endianness and the last raw
 * timestamp), so packets must be handled in stream order, and clearState resets all of it on a
 * trace info subpacket.
 */
package com.belbelio.debugger.trace.decode;

import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debug.dtsl.IETMv4TraceSource;
import com.belbelio.debugger.trace.decode.exceptions.TraceCorruptedException;
import com.belbelio.debugger.trace.decode.exceptions.TraceDecodeStopException;
import com.belbelio.debugger.trace.decode.exceptions.TraceErrorCode;
import com.belbelio.eclipse.toolkit.utility.numeric.GrayCode;

import java.util.ArrayList;

public class TraceDecoderETM4XData
{
    /**
     * Raw value of the last timestamp packet, kept before any Gray decoding. A timestamp packet
     * replaces only the low bits it carries, so the rest come from here. clearState resets it to
     * 0.
     */
    long mLastDataTimestamp;

    /**
     * Header byte kinds, each matched by a pattern of fixed bits and x (don't-care) bits.
     * Constants without a body, such as Event and the Reserved ones, fall back to the empty
     * process below, so they consume only their header byte and emit nothing.
     */
    enum PacketType implements PacketProcessor
    {
        Extension           ("b00000000") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)                throws TraceCorruptedException, TraceDecodeStopException {
                // The first payload byte picks the subpacket handler and is passed to it as that
                // handler's header byte.
                int firstPayloadByte = decoder.mIn.read();
                PacketProcessor packetProcessor = decoder.mExtensionSubpacketLookupTable[firstPayloadByte];
                packetProcessor.process(decoder, firstPayloadByte);
            }
        },
        UnnumberedDataSyncMarker ("b00000001") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)                throws TraceCorruptedException, TraceDecodeStopException {
                decoder.addTraceRecord(new TraceRecordDataTrace.UnNumberedSyncMarker());
            }
        },
        Timestamp           ("b00000010") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)                throws TraceCorruptedException, TraceDecodeStopException {
                // Start from the previous raw timestamp so that bits this packet does not carry
                // keep their old values.
                long ts = decoder.mLastDataTimestamp;
                boolean c = true;

                // Up to eight bytes each carry 7 value bits (bits 0-6) and a continuation flag in
                // bit 7, and byte i lands at bit 7*i. Example: a single byte 0x05 clears c and
                // replaces only bits 0-6 of ts with 5.
                for (int i = 0; i < 8 && c; ++i)
                {
                    int data = decoder.mIn.read();
                    int val = field(6,0, data);
                    c = bit(7, data);
                    ts = insertField(ts, val, 7, 7*i);
                }
                // Eight continued bytes fill bits 0-55, so a ninth byte supplies all 8 of its bits
                // as bits 56-63.
                if (c)
                {
                    int data = decoder.mIn.read();
                    ts = insertField(ts, data, 8, 56);
                }

                decoder.setTimestamp(ts);
            }
        },
        Supression          ("b00000011") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)                throws TraceCorruptedException, TraceDecodeStopException {
                decoder.addTraceRecord(new TraceInfoRecord("Data Trace Supression Packet"));
            }
        },
        Event               ("b00000100"),
        Reserved1           ("b00000101"),
        Reserved2           ("b0000011x"),
        Reserved3           ("b00001xxx"),
        P1Format1           ("b0111xxxx") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)                throws TraceCorruptedException, TraceDecodeStopException {
                // The low 4 bits of the header pick the Table61 row. Example: header 0x7E gives
                // row b1110, which means register 0, a left key step of +1 and an index field.
                int code = field(3, 0, headerByte);
                Table61 entry = Table61.values()[code];

                long address = decoder.mDataAddressRegs[entry.mAddressRegister];
                boolean c= true;
                // Up to four 7-bit groups fill bits 0-27 of the address taken from the chosen
                // register, and insertField drops each continuation bit. Upper bits that are not
                // sent keep the register's value.
                for (int i = 0; i < 4 && c; ++i)
                {
                    int data = decoder.mIn.read();
                    c=bit(7, data);
                    address = insertField(address, data, 7, i*7);
                }
                boolean b = false;
                // A fifth byte adds bits 28-31. Its bit 7 flags that a 32-bit word holding bits
                // 32-63 follows later, after the key and index fields.
                if (c)
                {
                    int data = decoder.mIn.read();
                    address = insertField(address, data, 4, 28);
                    b = bit(7, data);
                }

                // A step of 0 in the table means the left key is sent explicitly; any other step
                // moves it relative to the current key.
                if (entry.mP1LeftKeyOffset == 0)
                    decoder.mP1LeftKey = decoder.mIn.readVariableLengthInt();
                else
                    decoder.updateP1LeftKey(entry.mP1LeftKeyOffset);

                int p1RightHandKey ;
                // A right key at or above mP1RightKeyMax is special: it goes into this record but
                // does not replace the running right key.
                if (entry.mReadRightHandKey)
                {
                    p1RightHandKey = decoder.mIn.readVariableLengthInt();
                    if (!decoder.isSpecialKey(p1RightHandKey))
                        decoder.mP1RightKey = p1RightHandKey;
                }
                else
                {
                    decoder.updateP1RightKey(1);
                    p1RightHandKey = decoder.mP1RightKey;
                }

                // Without an index field the index is 0 and the endianness of the previous packet
                // is kept.
                int index = 0;
                Endian endianness = decoder.mEndianness;
                if (entry.mReadIndex)
                {
                    int value = decoder.mIn.readVariableLengthInt();

                    // Bit 6 of the index field selects endianness and is left out of the index, as
                    // is bit 5; bits 0-4 and bits 7-31 are joined. Example: 0x85 gives little
                    // endian and index 5 | (1 << 5) = 37.
                    endianness = bit(6, value) ? Endian.BIG : Endian.LITTLE;
                    index =
                            ((field(4,0, value)) | (field(31,7, value)<<5));
                }
                decoder.mP1Index = index;
                decoder.mEndianness = endianness;

                // Read last because in the stream the high word follows every other field of the
                // packet.
                if ( b )
                {
                    int value = decoder.mIn.readInt();
                    address = (insertField(address, value, 32, 32));
                }

                decoder.updateAddressRegs(address, entry.mAddressRegister);
                decoder.emitP1Record(address, p1RightHandKey);
            }
        },
        P1Format2           ("b10xxxxxx") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)                throws TraceCorruptedException, TraceDecodeStopException {
                // tt (bits 0-1) selects the base register, where 3 means register 0 with a left
                // key step of 2; addr is bits 2-5. Example: header 0x9D gives tt 1 (register 1,
                // key +1) and addr 7, so address bits 2-5 become 0x1C.
                int tt = field(1, 0, headerByte);
                int addr = field(5, 2, headerByte);

                int reg = tt == 3 ? 0 : tt;
                int leftKeyOffset = tt == 3 ? 2 : 1;

                long address = decoder.mDataAddressRegs[reg];
                // Clears bits 0-5 of the base address and puts addr in bits 2-5, leaving bits 0-1
                // zero. The int mask is sign-extended to long, so every higher bit is kept.
                address &= ~((1<<6)-1);
                address |= (addr << 2);

                decoder.updateAddressRegs(address, reg);
                // As in formats 3 and 4, an address-only packet steps both keys and resets the
                // index to 0, and the record takes the stored right key.
                decoder.updateP1RightKey(1);
                decoder.mP1Index = 0;
                decoder.updateP1LeftKey(leftKeyOffset);
                decoder.emitP1Record(address);
            }
        },
        P1Format3           ("b000101xx") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)                throws TraceCorruptedException, TraceDecodeStopException {
                // The whole next byte supplies address bits 2-9.
                int addr = decoder.mIn.read();
                int tt = field(1, 0, headerByte);

                int reg = tt == 3 ? 0 : tt;
                int leftKeyOffset = tt == 3 ? 2 : 1;

                long address = decoder.mDataAddressRegs[reg];
                address &= ~((1<<10)-1);
                address |= (addr << 2);

                decoder.updateAddressRegs(address, reg);
                decoder.updateP1RightKey(1);
                decoder.mP1Index = 0;
                decoder.updateP1LeftKey(leftKeyOffset);
                decoder.emitP1Record(address);
            }
        },
        P1Format4           ("b0110xxxx") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)                throws TraceCorruptedException, TraceDecodeStopException {
                int tt = field(1, 0, headerByte);
                // Only two address bits are sent (header bits 2-3), and they replace address bits
                // 2-3.
                int addr = field(3, 2, headerByte);
                
                int reg = tt == 3 ? 0 : tt;
                int leftKeyOffset = tt == 3 ? 2 : 1;

                long address = decoder.mDataAddressRegs[reg];
                address &= ~((1<<4)-1);
                address |= (addr << 2);

                decoder.updateAddressRegs(address, reg);
                decoder.updateP1RightKey(1);
                decoder.mP1Index = 0;
                decoder.updateP1LeftKey(leftKeyOffset);
                decoder.emitP1Record(address);
            }
        },
        P1Format5           ("b11111xxx") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)                throws TraceCorruptedException, TraceDecodeStopException {
                // cc + 1 gives 1 to 4 address-less elements. With l set, each element starts a new
                // left key at index 0; otherwise it takes the next index under the same left key.
                int cc = field(1,0, headerByte);
                int elementCount = cc + 1;
                boolean l = bit(2, headerByte);

                for (int i = 0; i < elementCount; ++i)
                {
                    if (l)
                    {
                        decoder.mP1Index = 0;
                        decoder.updateP1LeftKey(1);
                    }
                    else
                        decoder.mP1Index++;

                    decoder.updateP1RightKey(1);

                    decoder.emitP1RecordNoAddress();
                }
            }
        },
        P1Format6           ("b1111011x") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)                throws TraceCorruptedException, TraceDecodeStopException {
                boolean l = bit(0, headerByte);

                // The explicit right key is read first; the index and key updates that follow read
                // no further bytes.
                int rhkey = decoder.mIn.readVariableLengthInt();

                if (l)
                {
                    decoder.mP1Index = 0;
                    decoder.updateP1LeftKey(1);
                }
                else
                    decoder.mP1Index++;

                // The stored right key always steps by one. A non-special key then overwrites it,
                // while a special key is carried only by this record.
                decoder.updateP1RightKey(1);
                if (!decoder.isSpecialKey(rhkey))
                    decoder.mP1RightKey = rhkey;

                decoder.emitP1RecordNoAddress(rhkey);
            }
        },
        P1Format7           ("b11110101") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)                throws TraceCorruptedException, TraceDecodeStopException {
                // Replaces bits 56-63 of register 0 without shifting the history or emitting a
                // record.
                int addr = decoder.mIn.read();

                long base = decoder.mDataAddressRegs[0];
                decoder.mDataAddressRegs[0] = insertField(base, addr, 8, 56);
            }
        },
        P2Format1           ("b0010xxxx") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)               throws TraceCorruptedException, TraceDecodeStopException {
                // Size code in bits 0-2: 0-4 read that many bytes, 5 reads 6, 6 reads 8, and 7 is
                // rejected. A size of 0 reads nothing and emits the value 0.
                int sizeCode = field(2,0, headerByte);

                int dataBytes;
                switch (sizeCode)
                {
                case 5: dataBytes = 6; break;
                case 6: dataBytes = 8; break;
                case 7: throw new TraceCorruptedException(TraceErrorCode.BAD_P2F1_SIZE_CODE);
                default: dataBytes = sizeCode; break;
                }

                // Bit 3 says an explicit left key follows. A special key steps the stored key by
                // one instead of replacing it, but the record still carries the special key.
                boolean containsKey = bit(3, headerByte);
                int thisLeftKey;

                if (containsKey)
                {
                    thisLeftKey = decoder.mIn.readVariableLengthInt();

                    if (decoder.isSpecialKey(thisLeftKey))
                        decoder.updateP2LeftKey(1);
                    else
                        decoder.mP2LeftKey = thisLeftKey;
                }
                else {
                    decoder.updateP2LeftKey(1);
                    thisLeftKey = decoder.mP2LeftKey;
                }

                long out = decoder.readDataBytesIntoLong(dataBytes);

                decoder.emitP2Packet(out, thisLeftKey);
            }
        },
        P2Format2           ("b00110xxx") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)              throws TraceCorruptedException, TraceDecodeStopException {
                // The low 3 bits pick a Table69 row holding both the key step and the byte count.
                // Example: b110 steps the key back by one and reads one byte.
                int code = field(2,0, headerByte);
                Table69 entry = Table69.values()[code];

                long out = decoder.readDataBytesIntoLong(entry.mDataBytes);

                decoder.updateP2LeftKey(entry.mLeftHandKeyOffset);
                decoder.emitP2Packet(out, decoder.mP2LeftKey);
            }
        },
        P2Format3           ("b010xxxxx") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)              throws TraceCorruptedException, TraceDecodeStopException {
                int ko = field(2,0, headerByte);
                boolean t = bit(3, headerByte);
                boolean s = bit(4, headerByte);

                int dataBytes = s ? 8 : 4;
                // With t set the step is ko-8 (-8 to -1); otherwise it is ko+2 (2 to 9). Example:
                // header 0x4B gives ko 3 with t set and s clear, so 4 data bytes are read and the
                // key steps by -5.
                int leftHandKeyOffset = t ? ko -8 : ko + 2;

                long out = decoder.readDataBytesIntoLong(dataBytes);
 
                decoder.updateP2LeftKey(leftHandKeyOffset);
                decoder.emitP2Packet(out, decoder.mP2LeftKey);
            }
        },
        P2Format4           ("b000100xx") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)              throws TraceCorruptedException, TraceDecodeStopException {
                int v = field(1,0, headerByte);


                // The value 1 to 4 is encoded in header bits 0-1, so no payload bytes are read.
                long out = v+1;

                decoder.updateP2LeftKey(1);
                decoder.emitP2Packet(out, decoder.mP2LeftKey);
            }
        },
        P2Format5           ("b00011xxx") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)              throws TraceCorruptedException, TraceDecodeStopException {
                // cnt (bits 0-1) gives cnt + 1 address-less P1 elements at the next indexes, and s
                // is bit 2 and picks 4 or 8 data bytes. The data is read first, but the P1 records
                // are emitted before the value.
                int cnt = field(1,0, headerByte);
                int s = field(2,2, headerByte);
                int[] dataByteCounts = {4, 8};

                int dataBytes = dataByteCounts[s];

                long out = decoder.readDataBytesIntoLong(dataBytes);

                for (int i = 0; i <= cnt; ++i)
                {
                    decoder.mP1Index++;
                    decoder.updateP1RightKey(1);

                    decoder.emitP1RecordNoAddress();
                }

                decoder.updateP2LeftKey(1);
                decoder.emitP2Packet(out, decoder.mP2LeftKey);
            }
       },
        P2Format6           ("b00111xxx") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)              throws TraceCorruptedException, TraceDecodeStopException {
                // Two 32-bit data words always follow. A ccc of 1-4 first emits that many
                // address-less P1 elements; 0, 5, 6 and 7 emit none.
                int ccc = field(2,0, headerByte);

                int data0 = decoder.mIn.readInt();
                int data1 = decoder.mIn.readInt();

                int count = ccc;
                if ((count <= 4) && (count > 0))
                {
                    for (int i = 0; i <= count-1; ++i)
                    {
                        decoder.mP1Index++;
                        decoder.updateP1RightKey(1);
                        decoder.emitP1RecordNoAddress();
                    }
                }

                // ccc sets the key step for the first value: 5 steps by 2, 6 by 3 and every other
                // code by 1. The second value always takes the next key.
                int offset;
                switch (ccc)
                {
                case 5: offset = 2; break;
                case 6: offset = 3; break;
                case 7: offset = 1; break;
                default: offset = 1;
                }
                decoder.updateP2LeftKey(offset);
                decoder.emitP2Packet(data0, decoder.mP2LeftKey);

                decoder.updateP2LeftKey(1);
                decoder.emitP2Packet(data1, decoder.mP2LeftKey);
            }
        },
        Reserved4           ("b110xxxxx"),
        Reserved5           ("b1110xxxx"),
        Reserved6           ("b111100xx"),
        Reserved7           ("b11110100"),
        ;
        /**
         * Builds the mask and value from the pattern: 0 and 1 become fixed bits, x becomes a
         * don't-care bit, and a character with no case, such as the leading b, is skipped.
         * Example: b0111xxxx gives mask 0xF0 and value 0x70.
         */
        private PacketType(String pattern) {
            int mask = 0;
            int value = 0;

            for (char c : pattern.toCharArray()) {
                switch (c) {
                case '1':
                    mask = (mask << 1) + 1;
                    value = (value << 1) + 1;
                    break;
                case '0':
                    mask = (mask << 1) + 1;
                    value = (value << 1) + 0;
                    break;
                case 'x':
                case 'X':
                    mask = (mask << 1) + 0;
                    value = (value << 1) + 0;
                    break;
                }
            }
            mMask = mask;
            mValue = value;
        }

        private boolean matches(int byteValue) {
            if ((byteValue & mMask) == mValue)
                return true;
            else
                return false;
        }

        /**
         * Returns the first constant in declaration order whose pattern matches, or null if none
         * does. The patterns above split all 256 byte values among the constants without overlap.
         */
        public static PacketProcessor find(int byteValue) {
            for (PacketType packetType : values()) {
                if (packetType.matches(byteValue))
                    return packetType;
            }
            return null;
        }

        /**
         * Default for constants with no body: the packet is just its header byte and yields no
         * record.
         */
        public void process(TraceDecoderETM4XData decoder, int headerByte)                throws TraceCorruptedException, TraceDecodeStopException {}

        private int mMask;
        private int mValue;
    };

    /**
     * Common handler shape for both tables; headerByte is the byte that selected the handler.
     */
    interface PacketProcessor
    {
        public void process(TraceDecoderETM4XData decoder, int headerByte)
                throws TraceCorruptedException, TraceDecodeStopException;
    }

    enum ExtensionSubPacket implements PacketProcessor
    {
        /**
         * Reached after header 0x00 and subpacket byte 0x00. Nine more zero bytes and a final 0x80
         * must follow, giving eleven zeros and then 0x80 in all, the same marker skipToAsync
         * searches for.
         */
        Async("b00000000") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)
                    throws TraceCorruptedException, TraceDecodeStopException {
                for (int i = 0; i < 9; ++i) {
                    int data = decoder.mIn.read();
                    if (data != 0x00) {
                        throw new TraceCorruptedException(TraceErrorCode.BAD_ASYNC_PACKET);
                    }
                }

                int data = decoder.mIn.read();
                if (data != 0x80) {
                    throw new TraceCorruptedException(TraceErrorCode.BAD_ASYNC_PACKET);
                }
            }
        },
        /**
         * Declared after Async because find takes the first match, so 0x00 maps to Async and every
         * other even byte maps here.
         */
        Reserved1("bxxxxxxx0"),
        TraceInfo("b00000001") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)
                    throws TraceCorruptedException, TraceDecodeStopException {
                // Only the payload control byte is consumed, and a set bit 7 counts as corruption.
                // Otherwise all shared decode state is reset before the info record is added.
                int payloadControlByte = decoder.mIn.read();
                boolean c = bit(7, payloadControlByte);
                if (c)
                    throw new TraceCorruptedException(TraceErrorCode.BAD_DATA_TRACE_INFO_PACKET);
                decoder.clearState();
                decoder.addTraceRecord(new TraceInfoRecord("Data Trace Info Packet"));
            }
        },
        Discard("b00000011") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)
                    throws TraceCorruptedException, TraceDecodeStopException {
                TraceInfoRecord traceRecord = new TraceRecordDataDiscard("Data Trace Discard Packet");
                decoder.addTraceRecord(traceRecord);
            } },
        Overflow("b00000101") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)
                    throws TraceCorruptedException, TraceDecodeStopException {
                decoder.addTraceRecord(new TraceRecordOverflow("Data Trace Overflow Packet"));
            } },
        Reserved2 ("b00000111"),
        Reserved3 ("b00001xx1"),
        NumberedDataSyncMarker("b0001xxx1") {
            public void process(TraceDecoderETM4XData decoder, int headerByte)
                    throws TraceCorruptedException, TraceDecodeStopException {
                // The marker number is bits 1-3 of the subpacket byte. Example: 0x15 gives 2.
                int dataSuncMarkerNumber = field(3, 1, headerByte);
                decoder.addTraceRecord(new TraceRecordDataTrace.NumberedSyncMarker(dataSuncMarkerNumber));
            } },
        Reserved4("b001xxxx1"),
        Reserved5("b01xxxxx1"),
        Reserved6("b1xxxxxx1");

        /**
         * Parses the pattern in the same way as PacketType.
         */
        private ExtensionSubPacket(String pattern) {
            int mask = 0;
            int value = 0;

            for (char c : pattern.toCharArray()) {
                switch (c) {
                case '1':
                    mask = (mask << 1) + 1;
                    value = (value << 1) + 1;
                    break;
                case '0':
                    mask = (mask << 1) + 1;
                    value = (value << 1) + 0;
                    break;
                case 'x':
                case 'X':
                    mask = (mask << 1) + 0;
                    value = (value << 1) + 0;
                    break;
                }
            }
            mMask = mask;
            mValue = value;
        }

        private boolean matches(int byteValue) {
            if ((byteValue & mMask) == mValue)
                return true;
            else
                return false;
        }

        /**
         * The first match in declaration order wins, which is what lets Async take 0x00 ahead of
         * Reserved1.
         */
        public static PacketProcessor find(int byteValue) {
            for (ExtensionSubPacket packetType : values()) {
                if (packetType.matches(byteValue))
                    return packetType;
            }
            return null;
        }

        public void process(TraceDecoderETM4XData decoder, int headerByte) throws TraceCorruptedException, TraceDecodeStopException {}

        private int mMask;
        private int mValue;
    }


    enum Endian { LITTLE, BIG }

    /**
     * Reads key counts and sizes from the trace source and builds both dispatch tables once, so
     * decoding each header byte is a single array lookup.
     */
    public TraceDecoderETM4XData(TraceReader traceReader, TraceDecoderETM4X instructionDecoder) {
        mIn = traceReader;
        mInstructionDecoder = instructionDecoder;

        IETMv4TraceSource traceSource = mInstructionDecoder.getETMv4TraceSource();
        mP1LeftKeyMax = traceSource.getNumP0Keys();
        int numP1Keys = traceSource.getNumP1Keys();
        int numSpecialP1Keys = traceSource.getNumSpecialP1Keys();

        // Right keys at or above this count are special, so only the ordinary keys form the cycle
        // that the right key and the P2 left key wrap around.
        mP1RightKeyMax = numP1Keys - numSpecialP1Keys;

        // The source reports sizes in bytes; they are kept here in bits.
        mDataAddressSize = traceSource.getDataAddressSize() * 8;
        boolean dataAddressTraceEnabled = traceSource.dataAddressTraceEnabled();
        if (!dataAddressTraceEnabled)
            mDataAddressSize = 8; // Data address trace disabled: use an 8-bit address size

        mDataValueSize = traceSource.getDataValueSize() * 8;

        mPacketLookupTable = new PacketProcessor[256];
        for (int headerByte = 0; headerByte < 256; ++headerByte) {
            mPacketLookupTable[headerByte] = PacketType.find(headerByte);
        }

        mExtensionSubpacketLookupTable = new PacketProcessor[256];
        for (int headerByte = 0; headerByte < 256; ++headerByte) {
            mExtensionSubpacketLookupTable[headerByte] = ExtensionSubPacket.find(headerByte);
        }
    }

    /**
     * Assembles the bytes little-endian, with the first byte read as bits 0-7. Example: 0x34 then
     * 0x12 give 0x1234. With 0 bytes nothing is read and 0 is returned.
     */
    protected long readDataBytesIntoLong(int dataBytes) throws TraceDecodeStopException {
        long out = 0;

        for (int i = 0; i < dataBytes; ++i)
        {
            int data = mIn.read();

            out |= ((long) data << (i*8));
        }
        return out;
    }

    protected void emitP2Packet(long data, int key) {
        addTraceRecord(new TraceRecordDataTrace.DataValue(data, key, mDataValueSize));
    }

    protected void emitP1RecordNoAddress(int rhkey) {
        addTraceRecord(
                new TraceRecordDataTrace.DataAddress(mP1LeftKey, rhkey, mP1Index));
    }

    protected void emitP1RecordNoAddress() {
        addTraceRecord(new TraceRecordDataTrace.DataAddress(mP1LeftKey, mP1RightKey, mP1Index));
    }

    protected void emitP1Record(long address) {
        emitP1Record(address, mP1RightKey);
    }

    protected void emitP1Record(long address, int p1RightHandKey) {
        addTraceRecord(
                new TraceRecordDataTrace.DataAddress(
                        address, mDataAddressSize, mEndianness, mP1LeftKey, p1RightHandKey, mP1Index));
    }

    /**
     * The raw value is kept as the base for the next timestamp packet. Only the emitted record is
     * Gray-decoded, and only when the instruction decoder reports Gray encoding.
     */
    protected void setTimestamp(long newTimestamp) {
        mLastDataTimestamp = newTimestamp;
        if (mInstructionDecoder.getTimestampEncoding() == IARMCoreTraceSource.TimestampEncoding.GRAY)
            newTimestamp = GrayCode.decodeGray(newTimestamp);
        addTraceRecord(new TraceRecordTimestamp(newTimestamp));
    }

    /**
     * Called on a trace info subpacket so that later relative keys, addresses and timestamps start
     * from zero.
     */
    protected void clearState() {
        mLastDataTimestamp = 0;
        mDataAddressRegs[0] = 0;
        mDataAddressRegs[1] = 0;
        mDataAddressRegs[2] = 0;
        mEndianness = Endian.LITTLE;
        mP1LeftKey = 0;
        mP1RightKey = 0;
        mP1Index = 0;
        mP2LeftKey = 0;
    }

    /**
     * Rows are indexed by the low 4 bits of a P1 format 1 header, in declaration order. Each row
     * holds the base register, the left key step (0 means an explicit key is read), whether a
     * right key is read and whether an index field is read.
     */
    enum Table61 {
        b0000(0, -2, false, false),
        b0001(0, -1, false, false),
        b0010(0, 1, false, false),
        b0011(0, 2, false, false),
        b0100(0, 3, false, false),
        b0101(1, 1, false, false),
        b0110(1, 2, false, false),
        b0111(1, 3, false, false),
        b1000(2, 1, false, false),
        b1001(2, 2, false, false),
        b1010(0, 0, false, false),
        b1011(1, 0, false, false),
        b1100(2, 0, false, false),
        b1101(0, 0, true, false),
        b1110(0, 1, false, true),
        b1111(0, 0, true, true);

        final int mAddressRegister;
        final int mP1LeftKeyOffset;
        final boolean mReadRightHandKey;
        final boolean mReadIndex;
        
        Table61(int addressRegister, int p1LeftKeyOffset, boolean readRightHandKey, boolean readIndex) {
            mAddressRegister = addressRegister;
            mP1LeftKeyOffset = p1LeftKeyOffset;
            mReadRightHandKey = readRightHandKey;
            mReadIndex = readIndex;
        }
    }

    /**
     * Rows are indexed by the low 3 bits of a P2 format 2 header; each holds the left key step,
     * then the number of data bytes.
     */
    enum Table69 {
        b000(2, 0),
        b001(2, 1),
        b010(2, 2),
        b011(3, 0),
        b100(3, 1),
        b101(3, 2),
        b110(-1, 1),
        b111(-1, 2);

        final int mLeftHandKeyOffset;
        final int mDataBytes;
        
        Table69(int leftHandKeyOffset, int dataBytes) {
            mLeftHandKeyOffset = leftHandKeyOffset;
            mDataBytes = dataBytes;
        }
    }

    /**
     * Wraps into 0 to mP1LeftKeyMax-1 even for negative steps. Example: max 4, key 0, step -2: -2
     * % 4 = -2, then +4 = 2, then % 4 = 2.
     */
    protected void updateP1LeftKey(int offset) {
        mP1LeftKey = ((mP1LeftKey + offset) % mP1LeftKeyMax + mP1LeftKeyMax) % mP1LeftKeyMax;
    }

    /**
     * A single modulo is enough here because every caller steps by +1.
     */
    protected void updateP1RightKey(int offset) {
        mP1RightKey = (mP1RightKey + offset) % mP1RightKeyMax;
    }

    /**
     * P2 left keys wrap with the same modulus as P1 right keys, and the double modulo handles
     * negative steps. Example: max 8, key 2, step -5 gives -3, then 5.
     */
    protected void updateP2LeftKey(int offset) {
        mP2LeftKey = ((mP2LeftKey + offset) % mP1RightKeyMax + mP1RightKeyMax) % mP1RightKeyMax;
    }

    /**
     * Keeps the three registers as a history with the most recent first. For register 0, older
     * entries shift down only when bits 6 and up change. For register 1, the old register 0 moves
     * to slot 1, so the two swap. For register 2, every entry shifts down. Example: [A,B,C] with
     * reg 2 and new address C' becomes [C',A,B].
     */
    protected void updateAddressRegs(long address, int reg) {
        switch (reg) {
        case 0:
            if ( (address & ~((1<<6)-1)) != (mDataAddressRegs[0] & ~((1<<6)-1)) ) {
                mDataAddressRegs[2] = mDataAddressRegs[1];
                mDataAddressRegs[1] = mDataAddressRegs[0];
            }
            break;
        case 1:
            mDataAddressRegs[1] = mDataAddressRegs[0];
            break;
        case 2:
            mDataAddressRegs[2] = mDataAddressRegs[1];
            mDataAddressRegs[1] = mDataAddressRegs[0];
            break;
        default:
            break;
        }
        mDataAddressRegs[0] = address;

    }

    /**
     * Slot 0 holds the most recent data address; slots 1 and 2 hold older bases that compressed
     * address packets can build on.
     */
    long [] mDataAddressRegs = new long [3];
    Endian mEndianness;
    /**
     * Running key and index state shared by the P1 and P2 handlers; clearState resets it.
     */
    int mP1LeftKey;
    int mP1RightKey;
    int mP2LeftKey;
    int mP1RightKeyMax;
    int mP1LeftKeyMax;
    int mP1Index;

    /**
     * A key is special when it lies outside the range of ordinary right keys.
     */
    protected boolean isSpecialKey(int key) {
        if (key>=mP1RightKeyMax)
            return true;
        else
            return false;
    }

    protected void addTraceRecord(TraceRecord traceRecord) {
        mOut.add(traceRecord);
    }

    /**
     * Stores the output list and never returns normally. A corrupted packet is printed and
     * decoding goes on with the next byte, while a TraceDecodeStopException from reading ends the
     * call.
     */
    public void process(ArrayList<TraceRecord> out)
            throws TraceDecodeStopException {
        mOut = out;
        skipToAsync();

        while (true) {
            int ch = mIn.read();
            PacketProcessor packetType = mPacketLookupTable[ch];
            try {
                packetType.process(this, ch);
            } catch (TraceCorruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Consumes bytes until a 0x80 follows at least eleven zero bytes. Any other non-zero byte
     * resets the count, while a 0x80 after too few zeros leaves it unchanged.
     */
    private void skipToAsync() throws TraceDecodeStopException {
        int consecutiveZeroBytes = 0;
        while (true) {
            int ch = mIn.read();
            switch (ch) {
            case 0x00: // Zero byte
                ++consecutiveZeroBytes;
                break;
            case 0x80: // Final byte of Async packet (e.g. 0x00-0x00-0x00-0x00-0x00-0x00-0x00-0x00-0x00-0x00-0x80)
                if (consecutiveZeroBytes >= 11)
                    return;
                break;
            default:
                consecutiveZeroBytes = 0;
                continue;
            }
        }
    }
    protected TraceReader mIn;
    private PacketProcessor [] mPacketLookupTable;
    /**
     * Indexed by the extension subpacket byte and read by the Extension handler.
     */
    PacketProcessor [] mExtensionSubpacketLookupTable;
    private final TraceDecoderETM4X mInstructionDecoder;
    private ArrayList<TraceRecord> mOut;
    /**
     * Bit width given to each address record; it is 8 when data address trace is disabled.
     */
    private int mDataAddressSize;
    private int mDataValueSize;

    /**
     * True when bit number bit of value is set.
     */
    protected static final boolean bit(int bit, int value) {
        if ((value & (1<<bit)) != 0)
            return true;
        else
            return false;
    }

    /**
     * Extracts bits lowBit to highBit inclusive, aligned to bit 0. Example: field(5, 2, 0x9D) = 7.
     */
    protected static final int field(int highBit, int lowBit, int value) {
        return (value >> lowBit) & ~(0xffffffff << (highBit - lowBit + 1));
    }

    /**
     * Replaces fieldSize bits of base, starting at fieldPosition, with the low fieldSize bits of
     * newBits and keeps the rest of base. Example: insertField(0xFF, 0x3, 4, 0) = 0xF3.
     */
    protected static final long insertField(long base, long newBits, int fieldSize, int fieldPosition) {
        long mask = ((0xffffffffffffffffL << fieldSize));
        long mask2 = (~mask);
        long d2 = (newBits & mask2);
        long d3 = d2 << fieldPosition;
        long mask3 = mask2 << fieldPosition;
        long mask4 = ~(mask3);
        long b2 = base & mask4;

        long out = b2 | d3;
        return out;
    }
}
