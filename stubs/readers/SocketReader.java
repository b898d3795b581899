/*
 * Stand-in plumbing for the Bluetooth card readers whose protocol code the project holds
 * (QPos, zxb): the reader end of an RFCOMM link. It reads what the app writes into its socket,
 * cuts it into frames and writes the answers back. A test or a host hands it the two streams of
 * the app's socket (the app's output as `fromApp`, the app's input as `toApp`).
 */
package readers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SocketReader {
    private volatile boolean running;
    private OutputStream toApp;

    /** Starts answering on a daemon thread. */
    public void attach(final InputStream fromApp, OutputStream toApp) {
        this.toApp = toApp;
        running = true;
        Thread thread = new Thread("card-reader") {
            @Override
            public void run() {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[256];
                while (running) {
                    int n;
                    try {
                        n = fromApp.read(chunk);
                    } catch (IOException e) {
                        // a pipe whose last writer thread has ended: wait for the next request
                        pause(50);
                        continue;
                    }
                    if (n < 0) {
                        break;
                    }
                    buffer.write(chunk, 0, n);
                    byte[] pending = buffer.toByteArray();
                    int used = onBytes(pending);
                    buffer.reset();
                    buffer.write(pending, used, pending.length - used);
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
    }

    /** Handles the whole frames at the start of pending; returns how many bytes it used. */
    protected abstract int onBytes(byte[] pending);

    protected void send(byte[] frame) {
        try {
            toApp.write(frame);
            toApp.flush();
        } catch (IOException e) {
            running = false;
        }
    }

    protected static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Digits (and 'D'/'=' separators as D) packed two to a byte, padded with F. */
    protected static byte[] packTrack(String track) {
        String digits = track.replace('=', 'D').toUpperCase();
        if (digits.length() % 2 != 0) {
            digits = digits + "F";
        }
        byte[] packed = new byte[digits.length() / 2];
        for (int i = 0; i < packed.length; i++) {
            packed[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return packed;
    }

    /** Expiry YYMM: the four digits after the track-2 separator. */
    protected static String expiryOf(String track2) {
        int sep = track2.toUpperCase().replace('=', 'D').indexOf('D');
        return sep < 0 || track2.length() < sep + 5 ? "" : track2.substring(sep + 1, sep + 5);
    }
}
