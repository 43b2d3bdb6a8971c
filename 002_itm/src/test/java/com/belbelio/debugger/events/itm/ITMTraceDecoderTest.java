/*
 * Feeds ITM byte streams through the decoder into a message factory and checks the messages the
 * factory delivers. It covers stimulus ports and port pages, overflow, global and local
 * timestamps, encoded ports with their opening packets and headers, and the port filter. Every
 * stream starts with a synchronization packet, so the decoder is aligned before the bytes under
 * test.
 */
package com.belbelio.debugger.events.itm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ITMTraceDecoderTest
{
    /**
     * There are five zero bytes and then 0x80. The 0x80 ends the synchronization sequence.
     */
    private static final int[] SYNC = { 0, 0, 0, 0, 0, 0x80 };

    /** Decodes sync + the given bytes into a factory and returns what messagesReady delivers. */
    private static List<Message> decode(MessageFactory factory, IITMSourceMatcher matcher, int... bytes) throws Exception
    {
        // The buffer is the sync bytes followed by the test bytes, each cut to a byte.
        byte[] buffer = new byte[SYNC.length + bytes.length];
        for (int i = 0; i < buffer.length; i++)
            buffer[i] = (byte) (i < SYNC.length ? SYNC[i] : bytes[i - SYNC.length]);
        List<Message> delivered = new ArrayList<Message>();
        // The listener is registered before decoding, so no delivered batch is missed.
        factory.addMessageFactoryListener(messages -> delivered.addAll(messages));
        ITMTraceDecoder decoder = new ITMTraceDecoder(factory);
        decoder.setSourceMatcher(matcher);
        decoder.setData(buffer);
        decoder.parse();
        // The list is read only after complete(), so it holds everything the factory delivers,
        // whether during parse or at completion.
        factory.complete();
        return delivered;
    }

    @Test
    void decodesPortsOverflowAndGlobalTimestamp() throws Exception
    {
        List<Message> messages = decode(new MessageFactory(), null,
                0x01, 'A',                          // port 0, one byte
                0x09, 'B',                          // port 1, one byte
                0x13, 'w', 'o', 'r', 'd',           // port 2, a 4-byte write
                0x70,                               // overflow
                0x94, 0x81, 0x02,                   // global timestamp bits 0..25 = 257
                0xB4, 0x80, 0x80, 0x80, 0x00,       // bits 26..47 = 0: now valid
                0x19, 'C');                         // port 3, stamped 257

        // There are five messages: three data messages, one overflow message and the message on
        // port 3. The two timestamp packets give no message of their own.
        assertEquals(5, messages.size());
        assertEquals(0, messages.get(0).getPort());
        assertEquals("A", messages.get(0).getMessageAsText());
        assertEquals(1, messages.get(1).getPort());
        assertEquals("B", messages.get(1).getMessageAsText());
        assertEquals("word", messages.get(2).getMessageAsText());
        // The same four bytes are shown as data in hexadecimal, 'w' 'o' 'r' 'd' being 0x77 0x6f
        // 0x72 0x64.
        assertEquals("0x776f7264", messages.get(2).getMessageAsData());
        assertInstanceOf(OverflowMessage.class, messages.get(3));
        assertEquals(3, messages.get(4).getPort());
        // The timestamp is attached only once both global timestamp packets have arrived.
        assertEquals(257, messages.get(4).getTimestamp());
    }

    @Test
    void pagePacketSelectsStimulusPortPage() throws Exception
    {
        // The page packet selects page 1. Port 0 then becomes 1 × 32 + 0 = 32, and the page stays
        // in effect for the next packet.
        List<Message> messages = decode(new MessageFactory(), null, 0x18, 0x01, 'P', 0x01, 'Q');

        assertEquals(2, messages.size());
        assertEquals(32, messages.get(0).getPort());
        assertEquals("P", messages.get(0).getMessageAsText());
        assertEquals(32, messages.get(1).getPort());
        assertEquals("Q", messages.get(1).getMessageAsText());
    }

    @Test
    void multiByteLocalTimestampDropsContinuationBits() throws Exception
    {
        // 0x81 gives 1 and 0x02 gives 2 << 7 = 256, so the timestamp is 257.
        List<Message> messages = decode(new MessageFactory(), null, 0xC0, 0x81, 0x02, 0x01, 'T');

        assertEquals(257, messages.get(0).getTimestamp());
    }

    @Test
    void encodedPortAssemblesMessageOrReportsMissingOpeningPacket() throws Exception
    {
        MessageFactory factory = new MessageFactory();
        // Header 0x2B is port 5 with a 4-byte payload. Marking that port as encoded makes the
        // factory assemble messages across packets.
        factory.setPortEncoding(5, MessageFactory.Encoding.ENCODED);
        List<Message> messages = decode(factory, null,
                0x2B, 0x7E, 0x02, 0x08, 0x00,       // opening packet: type 2, 8 bytes in all
                0x2B, 0x10, 0x00, 0x00, 0x00,       // header: payload timestamp 0x10
                0x2B, 0x02, 0x00, 'H', 'i',         // header: payload size 2, then the payload
                0x2B, 'x', 'y', 'z', '!');          // no opening packet

        // The opening packet declares 8 bytes, which is 4 for the timestamp, 2 for the size and 2
        // for the payload. One message is complete after 'i'. The fourth packet gives an error.
        assertEquals(2, messages.size());
        EncodedMessage encoded = assertInstanceOf(EncodedMessage.class, messages.get(0));
        assertEquals(2, encoded.getEncodingType());
        assertEquals(0x10, encoded.getPayloadTimestamp());
        assertEquals("Hi", encoded.getMessageAsText());
        MessageEncodingError error = assertInstanceOf(MessageEncodingError.class, messages.get(1));
        // The error names the byte that was found instead of the opening 0x7E. Here it is 'x',
        // which is 0x78.
        assertEquals("Encoding error: expected 0x7E, found 0x78", error.getMessageAsText());
    }

    @Test
    void encodedPortSplitsAPacketThatEndsOneMessageAndStartsTheNext() throws Exception
    {
        MessageFactory factory = new MessageFactory();
        factory.setPortEncoding(5, MessageFactory.Encoding.ENCODED);
        // The 14 bytes are two messages of 7 each: a 4-byte timestamp, a 2-byte size and 1 payload
        // byte. The second header starts in the middle of a packet.
        List<Message> messages = decode(factory, null,
                0x2B, 0x7E, 0x02, 0x0E, 0x00,       // opening packet: type 2, 14 bytes in all
                0x2B, 0x10, 0x00, 0x00, 0x00,       // header: payload timestamp 0x10
                0x2B, 0x01, 0x00, 'H', 0x20,        // payload size 1, 'H', then the next header starts
                0x2B, 0x00, 0x00, 0x00, 0x01,       // next header: payload timestamp 0x20, payload size 1
                0x2B, 0x00, 'i', 0x00, 0x00);       // then its payload

        assertEquals(2, messages.size());
        EncodedMessage first = assertInstanceOf(EncodedMessage.class, messages.get(0));
        assertEquals(0x10, first.getPayloadTimestamp());
        assertEquals("H", first.getMessageAsText());
        EncodedMessage second = assertInstanceOf(EncodedMessage.class, messages.get(1));
        // The second timestamp is read from 0x20 00 00 00, taken from the end of the third packet
        // and the start of the fourth.
        assertEquals(0x20, second.getPayloadTimestamp());
        assertEquals("i", second.getMessageAsText());
    }

    @Test
    void sourceMatcherFiltersDataPacketsOnly() throws Exception
    {
        // The matcher accepts only port 1, so port 0's data is dropped. The overflow packet is not
        // a data packet and is still delivered.
        List<Message> messages = decode(new MessageFactory(), port -> port == 1, 0x01, 'A', 0x09, 'B', 0x70);

        assertEquals(2, messages.size());
        assertEquals(1, messages.get(0).getPort());
        assertInstanceOf(OverflowMessage.class, messages.get(1));
    }
}
