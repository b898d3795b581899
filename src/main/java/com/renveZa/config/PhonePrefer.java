package com.renveZa.config;

/** Audio tuning of one phone model: when recording starts and the wave decoder's thresholds. */
public class PhonePrefer {
	/** When recording starts: before playback (UP), after it (MIDDLE) or after playing (DOWN). */
	public enum RecordPositon {
		UP, MIDDLE, DOWN
	}

	public static RecordPositon defaultRecordPosition = RecordPositon.UP;

	public String phoneName = "default";
	public RecordPositon recordPosition = defaultRecordPosition;
	public boolean doWaitUtilRecordBegan = false;
	public int recordBufferVolume = 2;
	public boolean advanceRecord = false;
	public boolean isNeedConverseAnalasisWave = false;
	public boolean isNeedConverseOutputWave = false;
	public boolean isNotNeedCalcInflectionPoint = false;
	public int headOneNumber = 8;
	public int tailOneNumber = 8;
	public int analysisAlgorithmId = 0;
	public int minSampleNumOfWavOne = 4;
	public int minSampleNumOfWavZero = 8;
	public int minThresholdValueOfTopWave = 3000;
	public int maxThresholdValueOfBottomWave = -3000;
	public int valueIfOnlyHalfWave = 1;
	public int outputNumberOfZero = 0;
	public int maxSampleNumOfWavOne = 8;
	public int maxSampleNumOfWavZero = 16;

	int minVoiceVolume = 10;
	String commandToMCU = null;

	/** Lowest music-stream level at which the reader hears the phone. */
	public int getMinVoiceVolume() {
		return minVoiceVolume;
	}

	/** Hex setting command for the reader's chip, or null when the profile has none. */
	public String getCommandToMCU() {
		return commandToMCU;
	}
}
