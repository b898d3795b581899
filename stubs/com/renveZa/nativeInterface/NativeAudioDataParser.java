/*
 * Stand-in for the audio reader's native library (JNI: com.renveZa.nativeInterface
 * .NativeAudioDataParser), which cannot be had. The audio reader is a device and is not rebuilt:
 * packages are wrapped and checked for real (72 bytes: [0] 0x02, [1] command, [2] groups
 * (hi total, lo id), [3..4] payload length, [5..] payload up to 64 bytes, [71] XOR of [0..70]),
 * audio is a plain square wave of the bytes, and since no device answers, startAnalysis waits until
 * stopAnalysis and reports the run interrupted. Only the members the app calls.
 */
package com.renveZa.nativeInterface;

import com.renveZa.audioDevice.AudioDevice;
import com.renveZa.audioDevice.ReadResult;

import java.util.Arrays;

public class NativeAudioDataParser {
    private static final int PACKAGE_LEN = 72;
    private static final int MAX_PAYLOAD = 64;
    private static final short AMPLITUDE = 16000;

    private static final Object lock = new Object();
    private static short[] audio = new short[0];
    private static boolean stopped;

    public static byte[] wrap(byte[] data, int len, int cmd) {
        int groups = Math.max(1, (len + MAX_PAYLOAD - 1) / MAX_PAYLOAD);
        if (groups > 15) {
            return new byte[0];
        }
        byte[] out = new byte[groups * PACKAGE_LEN];
        for (int g = 0; g < groups; g++) {
            int off = g * PACKAGE_LEN;
            int n = Math.min(MAX_PAYLOAD, len - g * MAX_PAYLOAD);
            out[off] = 0x02;
            out[off + 1] = (byte) cmd;
            out[off + 2] = (byte) ((groups << 4) | g);
            out[off + 3] = (byte) (n >> 8);
            out[off + 4] = (byte) n;
            if (n > 0) {
                System.arraycopy(data, g * MAX_PAYLOAD, out, off + 5, n);
            }
            out[off + PACKAGE_LEN - 1] = xor(out, off, PACKAGE_LEN - 1);
        }
        return out;
    }

    /** 0 when pkg is one whole package with a good XOR, else 1. */
    public static int check(byte[] pkg, int len) {
        return len == PACKAGE_LEN && pkg.length >= len && pkg[0] == 0x02
                && pkg[PACKAGE_LEN - 1] == xor(pkg, 0, PACKAGE_LEN - 1) ? 0 : 1;
    }

    /** Each bit LSB first: 1 = 4 samples up and 4 down, 0 = 8 up and 8 down. */
    public static short[] generateAudioData(byte[] buf, int len) {
        short[] out = new short[len * 8 * 16];
        int pos = 0;
        for (int i = 0; i < len; i++) {
            for (int bit = 0; bit < 8; bit++) {
                int half = ((buf[i] >> bit) & 1) == 1 ? 4 : 8;
                for (int s = 0; s < 2 * half; s++) {
                    out[pos++] = s < half ? AMPLITUDE : (short) -AMPLITUDE;
                }
            }
        }
        return Arrays.copyOf(out, pos);
    }

    public static void clearAudioData() {
        synchronized (lock) {
            audio = new short[0];
            stopped = false;
        }
    }

    public static void addAudioData(short[] pcm, int len) {
        synchronized (lock) {
            int old = audio.length;
            audio = Arrays.copyOf(audio, old + len);
            System.arraycopy(pcm, 0, audio, old, len);
        }
    }

    /** Blocks until stopAnalysis: no reader is there to answer. */
    public static ReadResult startAnalysis() {
        synchronized (lock) {
            while (!stopped) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            stopped = false;
        }
        return new ReadResult(AudioDevice.INTERRPUTED, null);
    }

    public static void stopAnalysis() {
        synchronized (lock) {
            stopped = true;
            lock.notifyAll();
        }
    }

    public static void setAdapterParams(String phoneName, boolean converseAnalysisWave,
            boolean converseOutputWave, int headOneNumber, int tailOneNumber, int algorithmId,
            int minSampleNumOfWavOne, int minSampleNumOfWavZero, int minThresholdOfTopWave,
            int maxThresholdOfBottomWave, int minVoiceVolume, int valueIfOnlyHalfWave,
            int outputNumberOfZero, boolean notNeedCalcInflectionPoint, int maxSampleNumOfWavOne,
            int maxSampleNumOfWavZero) {
    }

    public static void setLogcat(boolean debug1, boolean debug2) {
    }

    public static void setLogSavePath(String path) {
    }

    private static byte xor(byte[] b, int off, int len) {
        byte x = 0;
        for (int i = off; i < off + len; i++) {
            x ^= b[i];
        }
        return x;
    }
}
