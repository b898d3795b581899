/*
 * Immutable-by-use holder for one media-store image row, filled through the constructor. Only
 * path, file date, file size and dateline can be read back; the other fields are stored but have
 * no getter.
 */
package com.velvovik.library.data;

/**
 * An image of the media store
 */
public class ImageData {

    private int id;
    private String title;
    private String path;
    private String displayName;
    private String mimeType;
    private String filedate;
    private long filesize;
    private long dateline;

    /**
     * Arguments are stored as given, with no checks, so null strings and any long values pass
     * through unchanged.
     */
    public ImageData(int id, String title, String path, String displayName, String mimeType,
                     String filedate, long filesize, long dateline) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.filedate = filedate;
        this.filesize = filesize;
        this.dateline = dateline;
    }

    public String getPath() {
        return path;
    }

    public String getFiledate() {
        return filedate;
    }

    public long getFilesize() {
        return filesize;
    }

    public long getDateline() {
        return dateline;
    }
}
