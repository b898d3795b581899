package com.dalledor.zxbbluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalledor.zxbbluetooth.api.Instruct;
import com.dalledor.zxbbluetooth.sdk.utils.PacketsUtils;

import org.junit.Test;

import java.util.Arrays;

public class PacketsUtilsTest {

    @Test
    public void requestFrameCarriesLengthInstructDataAndXor() {
        PacketsUtils.clearPacketIndex();
        byte[] p = PacketsUtils.encapsulatePackets(Instruct.OPEN_CARD_READER, new byte[]{0x00, 0x01});
        assertEquals(16, p.length);
        assertArrayEquals(new byte[]{0, 0, 1}, Arrays.copyOfRange(p, 2, 5)); // first index after clear
        assertArrayEquals(new byte[]{0, 4}, Arrays.copyOfRange(p, 7, 9));
        assertArrayEquals(Instruct.OPEN_CARD_READER, Arrays.copyOfRange(p, 9, 11));
        assertArrayEquals(new byte[]{0x00, 0x01}, Arrays.copyOfRange(p, 11, 13));
        assertEquals(PacketsUtils.calculateXor(p, 2, p.length - 5), p[p.length - 3]);
        assertEquals(2, PacketsUtils.encapsulatePackets(Instruct.GET_DEVICE_INFO, null)[4]);

        assertTrue(PacketsUtils.checkPacketsLength(p));
        assertFalse(PacketsUtils.checkPacketsLength(Arrays.copyOf(p, 15)));
        assertFalse(PacketsUtils.checkAckPackets(p));
        assertFalse(PacketsUtils.checkAckPackets(new byte[12]));
    }

    @Test
    public void ackIsTheTwelveByteFrameWithNoData() {
        byte[] ack = {PacketsUtils.HEAD[0], PacketsUtils.HEAD[1], 0, 0, 7, 'K', 0, 0, 0, 0,
                PacketsUtils.TAIL[0], PacketsUtils.TAIL[1]};
        ack[9] = PacketsUtils.calculateXor(ack, 2, 7);
        assertTrue(PacketsUtils.checkAckPackets(ack));
        ack[9] ^= 1;
        assertFalse(PacketsUtils.checkAckPackets(ack));
    }
}
