package com.velvovik.library.data;

/**
 * Holds a file's full path together with its version number and last update time. The constructor
 * sets all three, and each can be changed afterwards.
 */
public class CompareVersion {

    /**
     * 完整路径
     */
    private String fullPath;
    /**
     * 版本
     */
    private int version;
    /**
     * 最后更新日期
     */
    private long dateline;

    /**
     * 构造函数
     *
     * @param fullPath
     * @param version
     * @param dateline
     */
    public CompareVersion(String fullPath, int version, long dateline) {
        this.fullPath = fullPath;
        this.version = version;
        this.dateline = dateline;
    }

    /**
     * 获取最后更新日期
     *
     * @return
     */
    public long getDateline() {
        return dateline;
    }

    /**
     * 获取完整路径
     *
     * @return
     */
    public String getFullPath() {
        return fullPath;
    }

    /**
     * 获取版本
     *
     * @return
     */
    public int getVersion() {
        return version;
    }

    /**
     * 设置最后更新日期
     *
     * @param dateline
     */
    public void setDateline(int dateline) {
        this.dateline = dateline;
    }

    /**
     * 设置完整路径
     *
     * @param fullPath
     */
    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    /**
     * 设置版本
     *
     * @param version
     */
    public void setVersion(int version) {
        this.version = version;
    }

}
