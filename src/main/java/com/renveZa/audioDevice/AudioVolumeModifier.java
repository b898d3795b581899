package com.renveZa.audioDevice;

import android.content.Context;
import android.media.AudioManager;

/**
 * Raises the music stream to at least the reader's minimum volume for an exchange and puts the
 * previous level back afterwards.
 */
public class AudioVolumeModifier {
	/** setRandomVolume: no audio service. */
	public static final int NO_AUDIO_SERVICE = 1;
	/** setRandomVolume: the asked level is above the stream's maximum. */
	public static final int VOLUME_OUT_OF_RANGE = 2;

	private final AudioManager audioManager;
	private int previousVolume = -1;

	public AudioVolumeModifier(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public int setRandomVolume(int minVolume) {
		if (audioManager == null) {
			return NO_AUDIO_SERVICE;
		}
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (minVolume > max) {
			return VOLUME_OUT_OF_RANGE;
		}
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (previousVolume < 0) {
			previousVolume = current;
		}
		if (current < minVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume, 0);
		}
		return 0;
	}

	public void recoverToPreviousVolume() {
		if (audioManager != null && previousVolume >= 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, previousVolume, 0);
			previousVolume = -1;
		}
	}
}
