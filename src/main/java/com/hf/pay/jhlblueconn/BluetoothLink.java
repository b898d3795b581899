/*
 * Opens an RFCOMM socket to the chosen reader on a background thread, which then stays to read the
 * socket and cut the byte stream into length-prefixed frames, each posted to the handler. Writes
 * go straight to the socket's output stream while holding this object's lock. A generation
 * counter, raised by every closeAll, lets start, connect and closeAll supersede a connect still in
 * progress: its socket is closed when it arrives and no state is posted. The link fields, byte
 * counters and generation are all guarded by this object's monitor.
 */
package com.hf.pay.jhlblueconn;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial (RFCOMM SPP) link to a JHL reader. Frames on the link are [lenH lenL] + payload. Reports to
 * the handler: what 1 arg1 = state (1 connected, 0 connect failed, 2 disconnected, -1 no device),
 * what 2 arg2 = frame length with its 2-byte prefix and obj = the whole frame, what 4 obj = the
 * connected BluetoothDevice.
 */
public class BluetoothLink {
    private static final String TAG = "BluetoothLink";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler handler;
    private BluetoothSocket socket;
    private OutputStream out;
    private BluetoothDevice device;
    private boolean monitorEnabled;
    private long txBytes;
    private long rxBytes;
    /**
     * Raised by each closeAll. A connect thread whose captured value no longer matches has been
     * superseded.
     */
    private int generation;

    public BluetoothLink(Context context, Handler handler) {
        this.handler = handler;
    }

    /** Starts with no link and zeroed counters. */
    public synchronized void start() {
        closeAll();
        txBytes = 0;
        rxBytes = 0;
    }

    public synchronized void connect(final BluetoothDevice target) {
        closeAll();
        // Captured after closeAll, so this attempt stays current until the next close.
        final int gen = generation;
        // A null target posts state -1 and leaves the link closed.
        if (target == null) {
            handler.obtainMessage(1, -1, 0).sendToTarget();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    // Connecting blocks, so it runs on its own thread, and the same thread then
                    // becomes the reader thread.
                    s = target.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                    InputStream in = s.getInputStream();
                    synchronized (BluetoothLink.this) {
                        // A start, connect or closeAll ran while this socket was connecting. The
                        // socket is dropped without any message, so the newer state is left as it
                        // is.
                        if (gen != generation) {
                            close(s);
                            return;
                        }
                        socket = s;
                        out = s.getOutputStream();
                        device = target;
                    }
                    // The device (what 4) is posted before state 1.
                    handler.obtainMessage(4, target).sendToTarget();
                    handler.obtainMessage(1, 1, 0).sendToTarget();
                    readFrames(s, in);
                } catch (IOException e) {
                    Log.e(TAG, "connect failed: " + e.getMessage());
                    // Also reached when creating the socket throws, so s may still be null here;
                    // close ignores null.
                    close(s);
                    handler.obtainMessage(1, 0, 0).sendToTarget();
                }
            }
        }.start();
    }

    /** Reads whole frames until the socket closes; a lost link reports state 2. */
    private void readFrames(BluetoothSocket s, InputStream in) {
        // Holds bytes received that do not yet make a whole frame. It grows by each chunk and
        // shrinks by each frame cut off.
        byte[] buffer = new byte[0];
        byte[] chunk = new byte[1024];
        try {
            int n;
            while ((n = in.read(chunk)) > 0) {
                synchronized (this) {
                    rxBytes += n;
                }
                buffer = Arrays.copyOf(buffer, buffer.length + n);
                System.arraycopy(chunk, 0, buffer, buffer.length - n, n);
                // One read may hold several frames or only part of one, so frames are cut until
                // less than a whole frame remains.
                while (buffer.length >= 2) {
                    // The first two bytes give a big-endian length, plus 2 for the prefix. For
                    // example, 00 03 followed by three bytes gives 5, and a buffer of 4 bytes
                    // waits for more.
                    int frameLength = 2 + ((buffer[0] & 0xFF) << 8 | buffer[1] & 0xFF);
                    if (buffer.length < frameLength) {
                        break;
                    }
                    byte[] frame = Arrays.copyOf(buffer, frameLength);
                    buffer = Arrays.copyOfRange(buffer, frameLength, buffer.length);
                    if (monitorEnabled) {
                        Log.d(TAG, "rx " + frameLength + " bytes");
                    }
                    handler.obtainMessage(2, 0, frameLength, frame).sendToTarget();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read failed: " + e.getMessage());
        }
        boolean lost;
        synchronized (this) {
            // Only a socket that is still current counts as lost. If closeAll already detached it
            // (through disconnect, connect or start), nothing is posted here, so a disconnect is
            // not reported twice.
            lost = socket == s;
            if (lost) {
                closeAll();
            }
        }
        if (lost) {
            handler.obtainMessage(1, 2, 0).sendToTarget();
        }
    }

    /** Sends the bytes as they are; an empty array sends nothing. */
    public synchronized void write(byte[] data) {
        // With no link open, the bytes are dropped and no message is posted.
        if (out == null || data.length == 0) {
            return;
        }
        try {
            out.write(data);
            out.flush();
            // Counted only after a successful flush. A failed write leaves the counter unchanged
            // and does not close the link.
            txBytes += data.length;
            if (monitorEnabled) {
                Log.d(TAG, "tx " + data.length + " bytes");
            }
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e.getMessage());
        }
    }

    /**
     * Closes only when the address matches the connected reader. Any other address, or no link,
     * posts nothing.
     */
    public void disconnect(String address) {
        boolean closed = false;
        synchronized (this) {
            if (device != null && device.getAddress().equals(address)) {
                closeAll();
                closed = true;
            }
        }
        // Posted after leaving the lock. The reader thread then finds its socket detached and
        // stays silent, so this is the only state 2 for this close.
        if (closed) {
            handler.obtainMessage(1, 2, 0).sendToTarget();
        }
    }

    public synchronized void closeAll() {
        // Bumped first so that any connect in progress is invalidated. Closing the socket also
        // ends the reader thread's blocked read.
        generation++;
        close(socket);
        socket = null;
        out = null;
        device = null;
    }

    public synchronized void setMonitorEnabled(boolean enabled) {
        monitorEnabled = enabled;
    }

    public synchronized long getTxBytes() {
        return txBytes;
    }

    public synchronized long getRxBytes() {
        return rxBytes;
    }

    private static void close(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
