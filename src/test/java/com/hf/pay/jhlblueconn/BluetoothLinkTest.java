/*
 * Tests BluetoothLink's framing over an RFCOMM socket supplied by a custom shadow. ReaderDevice
 * keeps the socket it creates in a static field, so the test can feed bytes in through the
 * shadow's input stream. The test sends one frame split across two writes, and the second write
 * also carries the whole next frame. It then checks that the Handler receives the connected state
 * and two whole frames, and that the byte count covers everything read.
 */
package com.hf.pay.jhlblueconn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothLinkTest.ReaderDevice.class)
public class BluetoothLinkTest {

    /** Hands out one socket the test can talk through. */
    @Implements(BluetoothDevice.class)
    public static class ReaderDevice extends ShadowBluetoothDevice {
        /**
         * Set on the link's connect thread and read by the test thread while it polls.
         */
        static BluetoothSocket socket;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            socket = Shadow.newInstanceOf(BluetoothSocket.class);
            return socket;
        }
    }

    @Test
    public void framesSplitAndJoinedOnTheLinkArriveWhole() throws Exception {
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each message is copied because the Looper recycles the original after
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        BluetoothLink link = new BluetoothLink(RuntimeEnvironment.getApplication(), handler);
        // start() must run before connect().
        link.start();
        link.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        OutputStream reader = null;
        // Polls for up to 200 * 10 ms = 2 s for the socket. If it never appears, reader stays null
        // and the write below throws.
        for (int i = 0; i < 200 && reader == null; i++) {
            Thread.sleep(10);
            if (ReaderDevice.socket != null) reader = shadowOf(ReaderDevice.socket).getInputStreamFeeder();
        }
        reader.write(new byte[]{0, 3, 0x38});
        reader.flush();
        // The pause lets the link read the first three bytes alone, so the first frame arrives in
        // two pieces.
        Thread.sleep(50);
        reader.write(new byte[]{0, 0, 0, 2, 0x40, 0});
        reader.flush();
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < 200 && frames.size() < 2; i++) {
            Thread.sleep(10);
            // Handler messages are delivered only when the main looper is idled, so each pass
            // idles it and rebuilds the list of frames from scratch.
            shadowOf(Looper.getMainLooper()).idle();
            frames.clear();
            // Messages whose what is 2 carry a frame in obj.
            for (Message m : messages) if (m.what == 2) frames.add((byte[]) m.obj);
        }
        assertEquals(1, messages.get(1).arg1); // state: connected
        // The five bytes are the first write's three plus the first two of the second write.
        assertArrayEquals(new byte[]{0, 3, 0x38, 0, 0}, frames.get(0));
        assertArrayEquals(new byte[]{0, 2, 0x40, 0}, frames.get(1));
        // All 3 + 6 = 9 bytes written count, including both frames.
        assertEquals(9, link.getRxBytes());
    }
}
