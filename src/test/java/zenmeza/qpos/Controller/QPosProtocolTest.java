/*
 * Drives POSManage requests through OneReply, a POS subclass whose Start, write and read are
 * overridden, so each test chooses the exact reply frame and can inspect the frame written. Each
 * test first calls open() to create the Bluetooth-mode manager, then installs the fake in the
 * static POSManage.thePOS. It then checks the integer codes returned for a reply with an altered
 * last byte, a refusal, a truncated frame and a late reply, and the bytes sent for a terminal ID.
 * tearDown destroys the manager, clears the device reader and drains the main looper, so tests do
 * not share state.
 */
package zenmeza.qpos.Controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.hf.pay.QPos.QPosStatusListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

import readers.ReaderDevice;

/** QPos frames through POSManage/POS: the reply checks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderDevice.class)
public class QPosProtocolTest {

    /** The link below POS.SendData, answering with one fixed reply. */
    static class OneReply extends POS {
        /**
         * Returned by every read call; tests swap it between requests.
         */
        byte[] reply;
        /**
         * Holds only the last frame written, which is all the assertions need.
         */
        byte[] sent;

        @Override
        protected int Start() {
            return 8195;
        }

        @Override
        protected int write(byte[] data, int verifyMode, int timeout, boolean isStop) {
            sent = data;
            return 0;
        }

        @Override
        protected byte[] read() {
            return reply;
        }
    }

    private POSManage open() {
        BluetoothAdapter.getDefaultAdapter().enable();
        POSManage manage = POSManage.getInstance(POSManage.BLUETOOTHMODE);
        manage.setListener(RuntimeEnvironment.getApplication(),
                new QPosStatusListener(new Handler(Looper.getMainLooper())));
        return manage;
    }

    @After
    public void tearDown() {
        POSManage manage = POSManage.getInstance();
        if (manage != null) manage.Destroy();
        ReaderDevice.reader = null;
        // Runs tasks still queued on the main looper, so they finish inside this test rather than
        // in the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void repliesThatFailTheChecksComeBackAsCodes() {
        POSManage manage = open();
        OneReply pos = new OneReply();
        // thePOS is static and is replaced after open(), so the manager's requests reach this
        // fake.
        POSManage.thePOS = pos;
        pos.setListener(RuntimeEnvironment.getApplication(), (event, value) -> { });

        // A well-formed frame built by the same Packet code the app uses, so only the byte altered
        // below can make it fail.
        byte[] ok = Packet.CompositionPacket(0x02, 0x00, 0, new byte[18], 3);
        byte[] badCrc = ok.clone();
        // XOR with 0x5A always changes the last byte while keeping the length and header, so only
        // the frame's check should fail.
        badCrc[badCrc.length - 1] ^= 0x5A;
        pos.reply = badCrc;
        assertEquals(9992, manage.doGetTerminalID());
        // the request itself: 'M', N = 6, mode 3, command 02 00, timeout 8, no data
        assertEquals("4D000603020008000009", util.byteArray2Hex(pos.sent));

        // The refusal value given to the packet builder (0x31) comes back from doSignIn as the
        // result itself, not as one of the 999x codes.
        byte[] refused = Packet.CompositionPacket(13, 15, 0x31, null, 3);
        pos.reply = refused;
        assertEquals(0x31, manage.doSignIn("00"));

        // Seven bytes that begin like a reply but end early; the manager must report 9991 instead
        // of reading past the end.
        pos.reply = new byte[]{0x4D, 0x00, 0x09, 3, 2, 0, 0};
        assertEquals(9991, manage.doGetTerminalID());
    }

    /**
     * The timeout bounds the whole test, since the overridden read can spin for up to 2 s.
     */
    @Test(timeout = 30000)
    public void aReplyThatComesTooLateGivesTheTimeoutCodeAndReachesNoOtherCall() throws Exception {
        open();
        CountDownLatch askedAgain = new CountDownLatch(1);
        byte[] ok = Packet.CompositionPacket(0x02, 0x00, 0, new byte[18], 3);
        byte[] late = Packet.CompositionPacket(0x02, 0x00, 0, new byte[]{1}, 3);
        // Trace: call 1 (reply ok) returns ok at once. Call 2 (reply null) spins until the latch
        // drops or 2 s pass, then returns the late frame. Call 3 (reply ok) sees lateAsked,
        // releases the latch and sleeps 1 s before returning ok.
        OneReply pos = new OneReply() {
            boolean lateAsked;

            @Override
            protected byte[] read() {
                if (reply == null) { // the reader answers only when asked again, or after 2 s, whatever the app does
                    lateAsked = true;
                    long end = System.nanoTime() + 2_000_000_000L;
                    while (askedAgain.getCount() > 0 && System.nanoTime() < end) Thread.onSpinWait();
                    return late;
                }
                // Releasing the latch lets the spinning read hand back its late frame, and the
                // one-second sleep makes that frame arrive before this read's own reply.
                if (lateAsked) {
                    askedAgain.countDown();
                    sleep_ms(1000);
                }
                return reply;
            }
        };
        POSManage.thePOS = pos;
        pos.setListener(RuntimeEnvironment.getApplication(), (event, value) -> { });
        pos.reply = ok;
        assertArrayEquals(ok, pos.SendData(ok, 1, new byte[]{2, 0}, -1));
        pos.reply = null;
        // The second request must give up with 9990, returned as bytes and read back as an int.
        assertEquals(9990, util.byteArrayToInt(pos.SendData(ok, 1, new byte[]{2, 0}, -1)));
        pos.reply = ok;
        // The third request must get its own ok frame, not the late frame still pending from the
        // second.
        assertArrayEquals(ok, pos.SendData(ok, 3, new byte[]{2, 0}, -1));
    }

    @Test
    public void theTerminalIdIsSentAsGivenWhateverItsConfiguredLength() {
        open();
        OneReply pos = new OneReply();
        POSManage.thePOS = pos;
        pos.setListener(RuntimeEnvironment.getApplication(), (event, value) -> { });
        pos.reply = Packet.CompositionPacket(0x88, 5, 0, null, 4);
        // Tidlength is static, so it is set to 5 only around the call and then put back to 10 for
        // the other tests.
        POSManage.Tidlength = 5;
        InitKey.doSetTerminal("0102030405");
        POSManage.Tidlength = 10;
        // Passes only if all ten hex digits given appear in the written frame; the failure message
        // prints that frame.
        assertTrue(util.byteArray2Hex(pos.sent), util.byteArray2Hex(pos.sent).contains("0102030405"));
    }
}
