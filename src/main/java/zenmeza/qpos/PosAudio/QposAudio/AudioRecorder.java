/*
 * Captures microphone PCM on its own thread and passes each block read, copied to its exact
 * length, to the codec's dataIn. startRecorder ends any earlier session first. stopRecorder clears
 * the running flag, waits up to 500 ms for the thread, then stops and releases the AudioRecord.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import zenmeza.qpos.PosAudio.NativeInterface.Codec;
import zenmeza.qpos.Record.L;

/** Records PCM from the microphone input (the reader's jack) and feeds it to the codec. */
public class AudioRecorder {
	private final Codec codec;
	private AudioRecord record;
	private Thread thread;
	/**
	 * Volatile so the reading thread sees the false written by stopRecorder.
	 */
	private volatile boolean running = false;

	public AudioRecorder(Codec codec) {
		this.codec = codec;
	}

	public void startRecorder(int sampleRate, int channelConfig, int encoding) {
		stopRecorder();
		final int size = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding);
		record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
				encoding, size);
		record.startRecording();
		running = true;
		thread = new Thread() {
			@Override
			public void run() {
				byte[] buf = new byte[size];
				while (running) {
					int n = record.read(buf, 0, buf.length);
					if (n > 0) {
						// A copy is needed because buf is reused by the next read.
						byte[] data = new byte[n];
						System.arraycopy(buf, 0, data, 0, n);
						codec.dataIn(data);
					} else if (n < 0) {
						L.e("AudioRecord read error " + n);
						break;
					}
				}
			}
		};
		thread.start();
	}

	public void stopRecorder() {
		running = false;
		if (thread != null) {
			try {
				thread.join(500);
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of dropping it.
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
		if (record != null) {
			record.stop();
			record.release();
			record = null;
		}
	}
}
