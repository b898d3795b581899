/*
 * Holds a media-store video's path, title and size. Only path and size have getters.
 */
package com.velvovik.library.data;

/**
 * A video of the media store
 */
public class VideoData {

    private String path;
    private String title;
    private long size;

    public VideoData(String path, String title, long size) {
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
