package com.renveZa.nativeInterface;

import com.renveZa.audioDevice.ReadResult;

/**
 * Java side of the audio link's native wave codec (like zenmeza's Codec). The native library is
 * not part of the project, so these calls fail with UnsatisfiedLinkError; no screen opens the
 * audio reader (XPOSAudio) that uses them.
 */
public class NativeAudioDataParser {
	public static native short[] generateAudioData(byte[] buffer, int length);

	public static native void clearAudioData();

	public static native void addAudioData(short[] pcm, int length);

	public static native void stopAnalysis();

	public static native ReadResult startAnalysis();

	public static native void setAdapterParams(String phoneName, boolean converseAnalysisWave,
			boolean converseOutputWave, int headOneNumber, int tailOneNumber,
			int analysisAlgorithmId, int minSampleNumOfWavOne, int minSampleNumOfWavZero,
			int minThresholdValueOfTopWave, int maxThresholdValueOfBottomWave,
			int minVoiceVolume, int valueIfOnlyHalfWave, int outputNumberOfZero,
			boolean notNeedCalcInflectionPoint, int maxSampleNumOfWavOne,
			int maxSampleNumOfWavZero);

	public static native byte[] wrap(byte[] data, int length, int command);

	public static native int check(byte[] pkg, int length);

	public static native void setLogcat(boolean debug1, boolean debug2);

	public static native void setLogSavePath(String path);
}
