/*
 * Drives ZxbManager through a BluetoothCardReaderListener whose main-looper Handler copies each
 * message into a list. ReaderDevice is registered as a Robolectric shadow, with a ZxbReader set as
 * its reader. await idles the main looper and polls the list for a given what, so each request is
 * matched to a message code. These are -2 after connect, -3 for device info, -5 for the key
 * update, -7 for opening the reader, -9 for card data, -8 for the PIN and -4 after the stream
 * ends. tearDown destroys the manager and clears the shared static reader, so tests do not affect
 * each other.
 */
package com.dalledor.zxbbluetooth.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalledor.zxbbluetooth.sdk.utils.PacketsUtils;
import com.hf.pay.YFMpos.BluetoothCardReaderListener;
import com.hf.pay.data.BluetoothCardReaderData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import readers.ReaderDevice;
import readers.ZxbReader;

/** The zxb swipe job through ZxbManager and the YF listener, answered by the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderDevice.class)
public class ZxbProtocolTest {
    private final List<Message> messages = new ArrayList<>();
    private ZxbManager manager;

    /**
     * Up to 300 rounds of idling and a 10 ms sleep, about 3 s, because answers come from the app's
     * reading thread. A matched message is removed so it cannot be found twice, and the error
     * names the first waiting message to show what arrived instead.
     */
    private Message await(int what) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) if (m.what == what) { messages.remove(m); return m; }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what + " in " + (messages.isEmpty() ? "" : messages.get(0).what + "/" + messages.get(0).obj));
    }

    private void connect() throws InterruptedException {
        BluetoothAdapter.getDefaultAdapter().enable();
        manager = ZxbManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setZxbListener(new BluetoothCardReaderListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the delivered
                // message once handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        }));
        manager.connect("00:11:22:33:44:55");
        await(-2);
    }

    /**
     * Builds an answer frame: the PacketsUtils frame with byte 5 set to the type letter and the
     * XOR byte at length minus 3 recomputed, because the type byte changed. A 12-byte frame gives
     * the same arguments, 2 and 7, as the ack below.
     */
    private static byte[] frame(char type, byte[] instruct, byte[] data) {
        byte[] f = PacketsUtils.encapsulatePackets(instruct, data);
        f[5] = (byte) type;
        f[f.length - 3] = PacketsUtils.calculateXor(f, 2, f.length - 5);
        return f;
    }

    @After
    public void tearDown() {
        if (manager != null) manager.destroy();
        ReaderDevice.reader = null;
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeReadsSerialTrackAndPin() throws Exception {
        // The reader answers with this serial, card number and track.
        ReaderDevice.reader = new ZxbReader("ZXB0000123", "6222021234567890123", "6222021234567890123D2512101");
        connect();
        manager.getDeviceInfo();
        assertEquals("ZXB0000123", await(-3).obj);
        // The same 40-hex-digit key is passed as all three arguments.
        String key = "0123456789ABCDEF0123456789ABCDEF01234567";
        manager.updateKey(key, key, key);
        await(-5);
        manager.openCardReader(0, 1);
        assertEquals("00", await(-7).obj);
        manager.readTrackData();
        BluetoothCardReaderData card = (BluetoothCardReaderData) await(-9).obj;
        assertEquals("6222021234567890123", card.getCardNo());
        // The track comes back with an F appended, turning 27 hex digits into 28.
        assertEquals("6222021234567890123D2512101F", card.getPSAMTrack());
        manager.encryptPin("123456");
        // The expected answer holds one nibble per byte: 0, the length 6, the digits 1 to 6, then
        // 15s up to 16 bytes. That block is DES-ECB encrypted without padding under this key and
        // compared as upper-case hex.
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                new byte[]{0x11, 0x11, 0x11, 0x11, 0x22, 0x22, 0x22, 0x22}, "DES"));
        byte[] block = des.doFinal(new byte[]{0, 6, 1, 2, 3, 4, 5, 6, 15, 15, 15, 15, 15, 15, 15, 15});
        StringBuilder hex = new StringBuilder();
        for (byte b : block) hex.append(String.format("%02X", b));
        assertEquals(hex.toString(), await(-8).obj);
    }

    @Test
    public void readerAcknowledgementIsEchoedAfterTheAnswer() throws Exception {
        connect();
        // Bytes written to the feeder are what the app reads from its socket; the sink holds what
        // the app wrote.
        OutputStream reader = shadowOf(ReaderDevice.socket).getInputStreamFeeder();
        // A 12-byte frame of type K with no data, whose XOR byte at index 9 is filled in below.
        byte[] ack = {PacketsUtils.HEAD[0], PacketsUtils.HEAD[1], 0, 0, 9, 'K', 0, 0, 0, 0,
                PacketsUtils.TAIL[0], PacketsUtils.TAIL[1]};
        ack[9] = PacketsUtils.calculateXor(ack, 2, 7);
        reader.write(ack);
        reader.flush(); // wakes the app's reading thread now
        // Lets the reading thread take the ack before the answer arrives.
        Thread.sleep(100);
        reader.write(frame('A', Instruct.UPDATE_KEY, null));
        reader.flush();
        await(-5);
        byte[] echoed = new byte[12];
        // readFully takes exactly the 12 bytes the app wrote back, which must equal the ack.
        new DataInputStream(shadowOf(ReaderDevice.socket).getOutputStreamSink()).readFully(echoed);
        assertArrayEquals(ack, echoed);
    }

    @Test
    public void readerClosingTheStreamLeavesTheManagerNotConnected() throws Exception {
        connect();
        // Closing the feeder ends the app's input stream.
        shadowOf(ReaderDevice.socket).getInputStreamFeeder().close();
        Thread.sleep(100); // lets the app's reading thread see the end of the stream
        shadowOf(Looper.getMainLooper()).idle();
        manager.getDeviceInfo();
        // After the stream has ended, a request is answered with message -4, whose obj is also -4.
        assertEquals(-4, await(-4).obj);
    }
}
