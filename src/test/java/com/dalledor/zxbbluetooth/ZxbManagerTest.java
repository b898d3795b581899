package com.dalledor.zxbbluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalledor.zxbbluetooth.api.Instruct;
import com.dalledor.zxbbluetooth.api.ZxbManager;
import com.dalledor.zxbbluetooth.sdk.utils.PacketsUtils;
import com.hf.pay.YFMpos.BluetoothCardReaderListener;
import com.hf.pay.data.BluetoothCardReaderData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The zxb reader is a device: this test plays it at the Bluetooth socket under BluetoothController. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZxbManagerTest.ReaderDevice.class)
public class ZxbManagerTest {

    /** Hands out one socket the test can talk through. */
    @Implements(BluetoothDevice.class)
    public static class ReaderDevice extends ShadowBluetoothDevice {
        static BluetoothSocket socket;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            socket = Shadow.newInstanceOf(BluetoothSocket.class);
            return socket;
        }
    }

    private final List<Message> messages = new ArrayList<>();
    private ZxbManager zxb;

    @After
    public void tearDown() {
        zxb.destroy();
    }

    @Test
    public void answersAreParsedIntoTheListenerCalls() throws Exception {
        zxb = ZxbManager.getInstance(RuntimeEnvironment.getApplication());
        zxb.setZxbListener(new BluetoothCardReaderListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        }));
        zxb.connect("00:11:22:33:44:55");
        await(-2);
        OutputStream toApp = shadowOf(ReaderDevice.socket).getInputStreamFeeder();
        InputStream fromApp = shadowOf(ReaderDevice.socket).getOutputStreamSink();

        zxb.getDeviceInfo();
        assertArrayEquals(Instruct.GET_DEVICE_INFO, instructOf(readRequest(fromApp)));
        toApp.write(answer('A', Instruct.GET_DEVICE_INFO, bytes(2, "H1", 3, "F10", 4, "SN01", 0, 80)));
        assertEquals("SN01", await(-3).obj);

        zxb.readTrackData();
        assertArrayEquals(Instruct.READ_TRACK_DATA, instructOf(readRequest(fromApp)));
        toApp.write(answer('A', Instruct.READ_TRACK_DATA,
                bytes("6222021234567890   ", "RANDOM88", 3, 0x11, 0x22, 0x33, 1, 0x44)));
        BluetoothCardReaderData card = (BluetoothCardReaderData) await(-9).obj;
        assertEquals("6222021234567890", card.getCardNo());
        assertEquals("112233", card.getPSAMTrack());

        zxb.openCardReader(0, 60);
        readRequest(fromApp);
        toApp.write(answer('E', Instruct.OPEN_CARD_READER, bytes(0x03)));
        assertEquals(3, await(-4).obj);

        zxb.closeCardReader();
        readRequest(fromApp);
        byte[] broken = answer('A', Instruct.CLOSE_CARD_READER, null);
        broken[broken.length - 3] ^= 1;
        toApp.write(broken);
        assertEquals(-10, await(-4).obj);
    }

    private Message await(int what) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what) {
                    messages.remove(m);
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what);
    }

    /** The next request frame, skipping the 12-byte acks the app echoes after each answer. */
    private static byte[] readRequest(InputStream in) throws Exception {
        while (true) {
            byte[] head = in.readNBytes(12);
            if (head[5] == 'Q') {
                int length = ((head[7] & 0xFF) << 8) | (head[8] & 0xFF);
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(head);
                frame.write(in.readNBytes(length));
                byte[] p = frame.toByteArray();
                assertEquals(PacketsUtils.calculateXor(p, 2, p.length - 5), p[p.length - 3]);
                return p;
            }
        }
    }

    private static byte[] instructOf(byte[] p) {
        return Arrays.copyOfRange(p, 9, 11);
    }

    /** An answer frame of the given type: the request layout with the type byte changed. */
    private static byte[] answer(char type, byte[] instruct, byte[] data) {
        byte[] p = PacketsUtils.encapsulatePackets(instruct, data);
        p[5] = (byte) type;
        p[p.length - 3] = PacketsUtils.calculateXor(p, 2, p.length - 5);
        return p;
    }

    /** Integers as single bytes, strings as their ASCII bytes. */
    private static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object o : parts) {
            if (o instanceof String) out.writeBytes(((String) o).getBytes());
            else out.write((Integer) o);
        }
        return out.toByteArray();
    }
}
