package com.renveZa.audioDevice;

import android.content.Context;
import android.media.AudioManager;

import java.util.Random;

/**
 * 设置媒体音量 (不低于设备要求的最低音量), 结束后恢复原音量.
 */
public class AudioVolumeModifier {
    /** 无法取得 AudioManager */
    public static final int NO_AUDIO_MANAGER = 1;
    /** 要求的最低音量高于最大音量 */
    public static final int VOLUME_TOO_HIGH = 2;

    private final AudioManager audioManager;
    private int previousVolume = -1;

    public AudioVolumeModifier(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Sets the music stream to a random level from minVolume up to its maximum.
     *
     * @return 0 成功, 否则错误码
     */
    public int setRandomVolume(int minVolume) {
        if (audioManager == null) {
            return NO_AUDIO_MANAGER;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (minVolume > max) {
            return VOLUME_TOO_HIGH;
        }
        if (previousVolume < 0) {
            previousVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        int level = minVolume + new Random().nextInt(max - minVolume + 1);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        return 0;
    }

    public void recoverToPreviousVolume() {
        if (audioManager != null && previousVolume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0);
            previousVolume = -1;
        }
    }
}
