package com.renveZa.audioDevice;

/**
 * 一次交互的结果: flag 为 AudioDevice 的返回码 (0 成功), data 为收到的有效数据.
 */
public class ReadResult {
    public int flag;
    public byte[] data;

    public ReadResult(int flag, byte[] data) {
        this.flag = flag;
        this.data = data;
    }
}
