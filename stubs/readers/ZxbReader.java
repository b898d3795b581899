/*
 * Stand-in for the zxb (YF) Bluetooth card reader (a device, not rebuilt). It answers the frames
 * that com.dalledor.zxbbluetooth sends (layout in sdk.utils.PacketsUtils) from what it was
 * given: its serial number and the swiped card's PAN and track 2. The tracks and the PIN come
 * back as the reader would send them to the host, here unencrypted.
 */
package readers;

import com.dalledor.zxbbluetooth.api.Instruct;
import com.dalledor.zxbbluetooth.sdk.utils.PacketsUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ZxbReader extends SocketReader {
    /** Error code answered to an instruction the reader does not know. */
    public static final int UNKNOWN_INSTRUCTION = 0x01;

    private final String sn;
    private final String pan;
    private final String track2;

    public ZxbReader(String sn, String pan, String track2) {
        this.sn = sn;
        this.pan = pan;
        this.track2 = track2;
    }

    @Override
    protected int onBytes(byte[] pending) {
        int used = 0;
        while (pending.length - used >= 9) {
            if (pending[used] != PacketsUtils.HEAD[0] || pending[used + 1] != PacketsUtils.HEAD[1]) {
                used++; // the app's echo of its acknowledgement buffer
                continue;
            }
            byte[] rest = Arrays.copyOfRange(pending, used, pending.length);
            if (!PacketsUtils.checkPacketsLength(rest)) {
                break;
            }
            int n = ((rest[7] & 0xFF) << 8 | (rest[8] & 0xFF)) + 12;
            used += n;
            if (n > 12 && rest[n - 3] == PacketsUtils.calculateXor(rest, 2, n - 5)) {
                answer(new byte[]{rest[9], rest[10]}, Arrays.copyOfRange(rest, 11, n - 3));
            }
        }
        return used;
    }

    private void answer(byte[] instruct, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (Arrays.equals(instruct, Instruct.GET_DEVICE_INFO)) {
            field(out, "ZXB-HW1".getBytes(StandardCharsets.US_ASCII));
            field(out, "1.0.0".getBytes(StandardCharsets.US_ASCII));
            field(out, sn.getBytes(StandardCharsets.US_ASCII));
            out.write(0);
            out.write(100);
        } else if (Arrays.equals(instruct, Instruct.OPEN_CARD_READER)) {
            out.write(0x00); // magnetic card swiped
        } else if (Arrays.equals(instruct, Instruct.READ_TRACK_DATA)) {
            byte[] account = String.format("%-19s", pan).getBytes(StandardCharsets.US_ASCII);
            out.write(account, 0, 19);
            out.write(new byte[8], 0, 8);
            field(out, packTrack(track2));
            field(out, new byte[0]);
        } else if (Arrays.equals(instruct, Instruct.ENCRYPT_PIN)) {
            out.write(new byte[8], 0, 8);
            out.write(data, 0, data.length); // [length][PIN block]
        } else if (!Arrays.equals(instruct, Instruct.UPDATE_KEY)
                && !Arrays.equals(instruct, Instruct.CLOSE_CARD_READER)
                && !Arrays.equals(instruct, Instruct.TEST_COMMUNICATE)) {
            send(frame('E', instruct, new byte[]{UNKNOWN_INSTRUCTION}));
            return;
        }
        send(frame('A', instruct, out.toByteArray()));
    }

    private static void field(ByteArrayOutputStream out, byte[] value) {
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static byte[] frame(char type, byte[] instruct, byte[] data) {
        byte[] frame = PacketsUtils.encapsulatePackets(instruct, data);
        int n = frame.length;
        frame[5] = (byte) type;
        frame[n - 3] = PacketsUtils.calculateXor(frame, 2, n - 5);
        return frame;
    }
}
