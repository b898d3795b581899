/*
 * Checks TLVParser built with known one-byte tags. Tags come back as decimal strings in input
 * order with their length and data, and bytes that are no known tag are skipped.
 */
package com.cylalix.utils.tlv.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TLVParserTest {

    @Test
    public void wellFormedInputGivesEachTagInOrder() {
        TLV[] tlvs = new TLVParser(new byte[]{0x10, 0x11}).getTLVs(
                new byte[]{0x10, 2, 0x31, 0x32, 0x11, 0, 0x10, 1, 0x7F});
        assertEquals(3, tlvs.length);
        assertEquals("16", tlvs[0].getTag());
        assertArrayEquals(new byte[]{0x31, 0x32}, tlvs[0].getData());
        assertEquals(0, tlvs[1].getLen());
        assertEquals("17", tlvs[1].getTag());
        assertArrayEquals(new byte[]{0x7F}, tlvs[2].getData());
    }

    @Test(timeout = 5000)
    public void bytesThatAreNoTagAreSkipped() {
        // The timeout keeps the test from hanging if the parser loops on the leading 0 or the
        // trailing 0xFF.
        TLV[] tlvs = new TLVParser(new byte[]{0x10}).getTLVs(new byte[]{0, 0x10, 1, 0x7F, (byte) 0xFF});
        assertEquals(1, tlvs.length);
        assertArrayEquals(new byte[]{0x7F}, tlvs[0].getData());
    }
}
