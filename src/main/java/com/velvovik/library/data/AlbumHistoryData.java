/*
 * Holds one history record as filled by AlbumHistoryDataList: the record id, sender and receiver
 * ids and names, a file count, an int dateline, and the files as key-value maps. It only stores
 * and returns values.
 */
package com.velvovik.library.data;

import java.util.ArrayList;
import java.util.HashMap;

public class AlbumHistoryData extends BaseData {

    private int ifSaved;

    /**
     * Filled from the record's "id" field.
     */
    private int recordId;

    private int fromId;

    private String fromName;

    private int toId;

    private String toName;

    /**
     * Filled from the JSON "fcount" field.
     */
    private int fount;

    /**
     * Each map has the keys "fname", "fhash" and "fsize". Their values are the raw JSON objects,
     * or null when a key was absent.
     */
    private ArrayList<HashMap> fileArr;

    /**
     * Package-private, and read as an int through optInt, so it is 0 when absent.
     */
    int dateline;

    public int getDateline() {
        return dateline;
    }

    public ArrayList<HashMap> getFileArr() {
        return fileArr;
    }

    public int getFount() {
        return fount;
    }

    public int getFromId() {
        return fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public int getIfSaved() {
        return ifSaved;
    }

    public int getRecordId() {
        return recordId;
    }

    public int getToId() {
        return toId;
    }

    public String getToName() {
        return toName;
    }

    public void setDateline(int dateline) {
        this.dateline = dateline;
    }

    public void setFileArr(ArrayList<HashMap> fileArr) {
        this.fileArr = fileArr;
    }

    public void setFount(int fount) {
        this.fount = fount;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setIfSaved(int ifSaved) {
        this.ifSaved = ifSaved;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }
}
