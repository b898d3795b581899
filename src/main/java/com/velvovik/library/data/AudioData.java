/*
 * Holds an audio file's path, title and size, all fixed by the constructor; only the path and the
 * size can be read back.
 */
package com.velvovik.library.data;

/**
 * An audio file of the media store
 */
public class AudioData {

    private String path;
    private String title;
    private long size;

    public AudioData(String path, String title, long size) {
        this.path = path;
        this.title = title;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
