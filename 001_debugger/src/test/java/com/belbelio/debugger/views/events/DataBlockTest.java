/*
 * Checks that data blocks sort by their full 64-bit location, and that combining a block with the
 * block that follows it keeps only the bytes each block really holds.
 */
package com.belbelio.debugger.views.events;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * The blocks are built directly from a location, a declared size and a byte array.
 */
class DataBlockTest
{
    @Test
    void blocksSortByLocationAcrossTheFullRange()
    {
        // The high location is above 2^31, and it must still sort after the low one.
        DataBlock low = new DataBlock(0x10L, 0x10, new byte[0x10]);
        DataBlock high = new DataBlock(0x80000010L, 0x10, new byte[0x10]);
        assertTrue(low.compareTo(high) < 0);
        assertTrue(high.compareTo(low) > 0);

        TreeSet<DataBlock> set = new TreeSet<DataBlock>();
        set.add(new DataBlock(0L, 0x10, new byte[0x10]));
        // These locations differ only above bit 31. The set keeps both, so the comparison does not
        // stop at the low 32 bits.
        set.add(new DataBlock(0x100000000L, 0x10, new byte[0x10]));
        assertEquals(2, set.size());
    }

    @Test
    void aShortBlockDoesNotTakeTheFollowingBlocksBytes()
    {
        DataBlock full = new DataBlock(0x100, 4, new byte[] {1, 2, 3, 4});
        DataBlock next = new DataBlock(0x104, 2, new byte[] {5, 6});
        // Two adjacent blocks, 4 and 2 bytes long, combine into 6 bytes in address order.
        DataBlock combined = DataBlock.combine(full, next);
        assertEquals(6, combined.getSize());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, combined.getBytes());

        // This block declares 4 bytes but holds only 2.
        DataBlock shortBlock = new DataBlock(0x100, 4, new byte[] {1, 2});
        combined = DataBlock.combine(shortBlock, next);
        // The combined size still spans 0x100 up to 0x106. Its bytes stop at the short block's
        // two, and the next block's 5 and 6 are not moved in to fill the gap.
        assertEquals(6, combined.getSize());
        assertArrayEquals(new byte[] {1, 2}, combined.getBytes());
    }
}
