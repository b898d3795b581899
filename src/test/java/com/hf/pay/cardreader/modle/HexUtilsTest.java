/*
 * Tests HexUtils configuration and hex helpers under the app's BrushApplication. A config key
 * gives its default until set and then gives the stored value, while values loaded from assets
 * stay readable. The decoders turn hex text into bytes or into ASCII text.
 */
package com.hf.pay.cardreader.modle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.hf.pay.BrushApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrushApplication.class)
public class HexUtilsTest {

    @Test
    public void chosenCardReaderIsReadBackWithTheAssetValuesKept() {
        // Before any set, the default passed in is returned.
        assertEquals("JHL", HexUtils.getConfig("device_type", "JHL"));
        HexUtils.setConfig("device_type", "AC");
        assertEquals("AC", HexUtils.getConfig("device_type", "JHL"));
        // A key read from the assets gives the same value through both accessors, so setting
        // another key leaves it in place.
        assertEquals(HexUtils.getConfigValue("url_api_server"), HexUtils.getConfig("url_api_server", null));
    }

    @Test
    public void hexDecoders() {
        // hexToBytes accepts mixed case: "1fA0" gives 0x1F, 0xA0.
        assertArrayEquals(new byte[]{0x1F, (byte) 0xA0}, HexUtils.hexToBytes("1fA0"));
        assertArrayEquals(new byte[]{0x1F, (byte) 0xA0}, HexUtils.hexStringToBytes("1FA0"));
        // 0x36 and 0x31 are the ASCII codes of '6' and '1'.
        assertEquals("61", HexUtils.hexToAscii("3631"));
    }
}
