/*
 * Checks that CommandResultParser turns a reader's CommandReturn into BluetoothCardReaderData.
 * Byte arrays become uppercase hex text, the card type becomes its decimal text, and absent EMV
 * data stays null. A result code of 0xFF, or a null input, gives null.
 */
package com.hf.pay.aichuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hf.pay.data.BluetoothCardReaderData;
import com.itron.protol.android.CommandReturn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandResultParserTest {

    @Test
    public void successfulReadBecomesHexFields() {
        CommandReturn cr = new CommandReturn();
        cr.Return_PSAMTrack = new byte[]{0x62, 0x2A, (byte) 0xF0};
        cr.cardexpiryDate = new byte[]{0x28, 0x12};
        cr.CardType = 1;
        BluetoothCardReaderData data = CommandResultParser.parseResult(cr);
        // The bytes 0x62, 0x2A and 0xF0 become "622AF0": two uppercase digits per byte, with no
        // separator.
        assertEquals("622AF0", data.getPSAMTrack());
        assertEquals("2812", data.getCardexpiryDate());
        assertEquals("1", data.getCardType());
        assertNull(data.getEmvDataInfo());
    }

    @Test
    public void failedOrMissingResultGivesNoData() {
        CommandReturn cr = new CommandReturn();
        cr.Return_Result = (byte) 0xFF;
        cr.Return_PSAMTrack = new byte[]{1};
        // The PSAM track is set here as well, yet the failing result code still gives null.
        assertNull(CommandResultParser.parseResult(cr));
        assertNull(CommandResultParser.parseResult(null));
    }
}
