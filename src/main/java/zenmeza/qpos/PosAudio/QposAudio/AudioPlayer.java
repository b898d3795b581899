/*
 * Wraps one streaming AudioTrack. start releases any earlier track, builds one with the minimum
 * buffer size for the format and starts playback. play writes PCM blocks and drops them before
 * start or after stop.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.media.AudioManager;
import android.media.AudioTrack;

/** Plays the codec's encoded PCM to the reader through the headset output. */
public class AudioPlayer {
	private AudioTrack track;

	public AudioPlayer() {
	}

	public void start(int sampleRate, int channelConfig, int encoding, float volume) {
		stop();
		int size = AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding,
				size, AudioTrack.MODE_STREAM);
		track.setVolume(volume);
		track.play();
	}

	public void play(byte[] pcm) {
		if (track != null && pcm != null) {
			track.write(pcm, 0, pcm.length);
		}
	}

	public void stop() {
		if (track != null) {
			// The track is stopped before release, and the field is nulled so that a second stop
			// does nothing.
			track.stop();
			track.release();
			track = null;
		}
	}
}
