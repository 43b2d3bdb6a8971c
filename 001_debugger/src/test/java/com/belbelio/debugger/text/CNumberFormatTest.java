/*
 * Exercises the number formats used to show and edit raw values. Byte arrays are read most
 * significant byte first and cut to the requested bit size. Typed text is turned back into a byte
 * array of that size, or into null when it cannot be.
 */
package com.belbelio.debugger.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The number formats the value and memory views show and parse: raw values most significant byte first. */
class CNumberFormatTest
{
    @Test
    void formatsRawValuesAtTheirBitSize()
    {
        // The bytes 00 00 80 4A read as 0x804A, which is 32842.
        byte[] pc = { 0, 0, (byte) 0x80, 0x4A };
        assertEquals("0x0000804A", CNumberFormat.HEXADECIMAL.format(pc, 32));
        // At 8 bits, only the lowest byte, 0x4A, is kept.
        assertEquals("0x4A", CNumberFormat.HEXADECIMAL.format(pc, 8));
        assertEquals("32842", CNumberFormat.UNSIGNED.format(pc, 32));
        // The bytes FF FE are -2 when read as a signed 16-bit value and 65534 when read as
        // unsigned.
        byte[] minusTwo = { (byte) 0xFF, (byte) 0xFE };
        assertEquals("-2", CNumberFormat.SIGNED.format(minusTwo, 16));
        assertEquals("65534", CNumberFormat.UNSIGNED.format(minusTwo, 16));
        assertEquals("0b0000000000000101", CNumberFormat.BINARY.format(5, 16));
        // bytesToLong sign-extends, while bytesToLongUnsigned does not. That is why the same two
        // bytes give -2 and 0xFFFE.
        assertEquals(-2, CNumberFormat.bytesToLong(minusTwo));
        assertEquals(0xFFFE, CNumberFormat.bytesToLongUnsigned(minusTwo));
    }

    @Test
    void maximumLengthsHoldTheLongestValueAboveSixtyFourBits()
    {
        // Above 64 bits, the lengths still fit the widest value. That is 2^128-1 unsigned, -2^127
        // signed with its minus sign, and in octal a leading 0 followed by a top digit 3 and then
        // sevens.
        assertEquals("340282366920938463463374607431768211455".length(), CNumberFormat.UNSIGNED.getMaximumStringLength(128));
        assertEquals("-170141183460469231731687303715884105728".length(), CNumberFormat.SIGNED.getMaximumStringLength(128));
        assertEquals("03777777777777777777777777777777777777777777".length(), CNumberFormat.OCTAL.getMaximumStringLength(128));
        // The 8-bit unsigned maximum, 255, has three digits.
        assertEquals(3, CNumberFormat.UNSIGNED.getMaximumStringLength(8));
    }

    @Test
    void parsesTypedTextToBytesOfTheSizeOrNothing()
    {
        // The parsed value is padded to four bytes for 32 bits.
        assertArrayEquals(new byte[] { 0, 0, 0x12, 0x34 }, CNumberFormat.HEXADECIMAL.parseToBytes("0x1234", 32));
        assertArrayEquals(new byte[] { (byte) 0xFF }, CNumberFormat.SIGNED.parseToBytes("-1", 8));
        // 300 does not fit in 8 bits. Only the low byte, 300 - 256 = 44 = 0x2C, is kept.
        assertArrayEquals(new byte[] { 0x2C }, CNumberFormat.UNSIGNED.parseToBytes("300", 8));
        assertEquals(0xFFFFFFFFL, CNumberFormat.HEXADECIMAL.parse("0xFFFFFFFF", 32));
        // Binary output parses back to the same value.
        assertEquals(5, CNumberFormat.BINARY.parse(CNumberFormat.BINARY.format(5, 8), 8));
        // Hexadecimal text without its 0x prefix is rejected, and null is returned.
        assertNull(CNumberFormat.HEXADECIMAL.parseToBytes("1234", 32));
        assertNull(CNumberFormat.HEXADECIMAL.parseToBytes("0xZZ", 32));
        // A bit size of zero yields null.
        assertNull(CNumberFormat.SIGNED.parseToBytes("12", 0));
        // A short array is padded at the front to two bytes. An array that is too long is not cut
        // down, and null is returned.
        assertArrayEquals(new byte[] { 0, 0x7F }, CNumberFormat.fixByteArraySize(new byte[] { 0x7F }, 16, true));
        assertNull(CNumberFormat.fixByteArraySize(new byte[] { 1, 2, 3 }, 16, true));
    }
}
