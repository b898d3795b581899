package com.renveZa.audioDevice;

public interface Device {
    int open();

    int close();

    ReadResult send(byte[] buffer);
}
