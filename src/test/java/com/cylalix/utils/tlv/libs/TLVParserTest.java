package com.cylalix.utils.tlv.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TLVParserTest {
    @Test
    public void splitsKnownTagsAndStopsAtATruncatedValue() {
        TLV[] tlvs = new TLVParser(new byte[]{0x01, 0x5A}).getTLVs(
                new byte[]{0x01, 2, 0x11, 0x22, 0x5A, 1, 0x33, 0x01, 5, 0x44});
        assertEquals(2, tlvs.length);
        assertEquals("1", tlvs[0].getTag());
        assertArrayEquals(new byte[]{0x11, 0x22}, tlvs[0].getData());
        assertEquals("90", tlvs[1].getTag());
        assertEquals(1, tlvs[1].getLen());
    }
}
