/*
 * Robolectric shadow for BluetoothDevice: both RFCOMM socket factories return a fresh shadow
 * socket, wire its streams to the static reader and publish it in the static socket field.
 */
package readers;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.UUID;

/** Test shadow: each RFCOMM socket the app creates is answered by the reader set here. */
@Implements(BluetoothDevice.class)
public class ReaderDevice extends ShadowBluetoothDevice {
    /**
     * Static, so it is shared by every device and must be cleared between tests; when it is null
     * the sockets are returned with no reader attached.
     */
    public static SocketReader reader;
    public static volatile BluetoothSocket socket;

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        return newSocket();
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        return newSocket();
    }

    private static BluetoothSocket newSocket() {
        BluetoothSocket s = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = Shadow.extract(s);
        if (reader != null) {
            reader.attach(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        }
        // Volatile, so a test thread sees the socket most recently created on another thread.
        socket = s;
        return s;
    }
}
