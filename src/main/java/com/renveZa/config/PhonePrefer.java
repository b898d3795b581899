package com.renveZa.config;

/**
 * 手机音频适配参数 (一种机型一份), AudioDevice.setParams 时下发给解析算法.
 */
public class PhonePrefer {
    /** 录音相对播放的启动位置 */
    public enum RecordPositon {
        UP, MIDDLE, DOWN
    }

    public static RecordPositon defaultRecordPosition = RecordPositon.UP;

    public RecordPositon recordPosition = defaultRecordPosition;
    public boolean doWaitUtilRecordBegan = false;
    public int recordBufferVolume = 2;
    public boolean advanceRecord = false;
    public String phoneName;
    public boolean isNeedConverseAnalasisWave = false;
    public boolean isNeedConverseOutputWave = false;
    public boolean isNotNeedCalcInflectionPoint = false;
    public int headOneNumber = 16;
    public int tailOneNumber = 16;
    public int analysisAlgorithmId = 1;
    public int minSampleNumOfWavOne = 4;
    public int maxSampleNumOfWavOne = 12;
    public int minSampleNumOfWavZero = 13;
    public int maxSampleNumOfWavZero = 30;
    public int minThresholdValueOfTopWave = 3000;
    public int maxThresholdValueOfBottomWave = -3000;
    public int valueIfOnlyHalfWave = 1;
    public int outputNumberOfZero = 10;

    private int minVoiceVolume;
    private String commandToMCU;

    public PhonePrefer(String phoneName, int minVoiceVolume, String commandToMCU) {
        this.phoneName = phoneName;
        this.minVoiceVolume = minVoiceVolume;
        this.commandToMCU = commandToMCU;
    }

    /** 最低媒体音量 */
    public int getMinVoiceVolume() {
        return minVoiceVolume;
    }

    /** 下发给芯片的音频设置命令 (HEX), 无则为 null */
    public String getCommandToMCU() {
        return commandToMCU;
    }
}
