/*
 * Stand-in for a QPos Bluetooth card reader (a device, not rebuilt). It answers the frames that
 * zenmeza.qpos sends (layout in zenmeza.qpos.Controller.Packet) with the terminal number and
 * the card it was given: terminal id (0x02,0x00), sign-in and key blocks (13,x), trade
 * (0x02,0x88: an acknowledgement, then the card data once the "card is swiped").
 */
package readers;

import java.nio.charset.StandardCharsets;

import zenmeza.qpos.Controller.Packet;

public class QPosReader extends SocketReader {
    private final byte[] pid;
    private final byte[] tid;
    private final String track2;

    /**
     * @param terminal the reader's number: its first 8 characters are the PSAM id (PID), the
     *                 next 10 the terminal id (TID), space-padded
     * @param track2   the swiped card's track 2, PAN D YYMM service code ...
     */
    public QPosReader(String terminal, String track2) {
        String padded = String.format("%-18s", terminal);
        this.pid = padded.substring(0, 8).getBytes(StandardCharsets.US_ASCII);
        this.tid = padded.substring(8, 18).getBytes(StandardCharsets.US_ASCII);
        this.track2 = track2;
    }

    @Override
    protected int onBytes(byte[] pending) {
        int used = 0;
        while (pending.length - used >= 3) {
            if (pending[used] != 0x4D) {
                used++;
                continue;
            }
            int n = ((pending[used + 1] & 0xFF) << 8 | (pending[used + 2] & 0xFF)) + 4;
            if (pending.length - used < n) {
                break;
            }
            byte[] frame = new byte[n];
            System.arraycopy(pending, used, frame, 0, n);
            used += n;
            if (Packet.ValidLength(frame)) {
                answer(frame);
            }
        }
        return used;
    }

    private void answer(byte[] request) {
        int mode = request[3];
        int cmd = request[4];
        int sub = request[5];
        if (cmd == 0x02 && sub == 0x00) {
            byte[] data = new byte[pid.length + tid.length];
            System.arraycopy(pid, 0, data, 0, pid.length);
            System.arraycopy(tid, 0, data, pid.length, tid.length);
            send(Packet.CompositionPacket(0x02, 0x00, 0, data, mode));
        } else if (cmd == 0x02 && (sub & 0xFF) == 0x88 && request[9] == (byte) 0xFF) {
            return; // the app gives the trade up (POSManage.giveup): nothing to answer
        } else if (cmd == 0x02 && (sub & 0xFF) == 0x88) {
            send(Packet.CompositionPacket(0x02, 0x00, 0, null, mode));
            pause(300);
            send(Packet.CompositionPacket(0x02, 0x88, 0, tradeData(), mode));
        } else if (cmd == 0x02 || cmd == 13 || cmd == 7 || cmd == 9 || cmd == 10) {
            send(Packet.CompositionPacket(cmd, sub, 0, null, mode));
        }
    }

    /**
     * Trade answer laid out where POSManage's getters read it (Pwdlength 12, Tidlength 10):
     * [0] 24, [1..25) track 2 | [25..37) PIN block, whose [8] is the length byte k = 12 |
     * [37] PBOC length 4, [38..42) PBOC message | [42] 55-field length 0 | [46..54) PID |
     * [54..64) TID | [64] 0 | [65..71) expiry YYMM text, space-padded | [72] IC flag 0 | [73..77) |
     * [77..85) MAC | [85..89).
     */
    private byte[] tradeData() {
        byte[] data = new byte[89];
        data[0] = 24;
        byte[] track = packTrack(track2);
        System.arraycopy(track, 0, data, 1, Math.min(24, track.length));
        for (int i = 1 + Math.min(24, track.length); i < 25; i++) {
            data[i] = (byte) 0xFF;
        }
        data[33] = 12;
        data[37] = 4;
        System.arraycopy(pid, 0, data, 46, 8);
        System.arraycopy(tid, 0, data, 54, 10);
        String expiry = String.format("%-6s", expiryOf(track2));
        System.arraycopy(expiry.getBytes(StandardCharsets.US_ASCII), 0, data, 65, 6);
        return data;
    }
}
