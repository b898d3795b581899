/*
 * Plain holder for one transfer row as read by TransferDao.getTransfer, with public mutable fields
 * and identity defined by the row id alone.
 */
package com.velvovik.library.net;

public class TransferInfo {

	public long id;
	public String filehash;
	public long totalBytes;
	public long currentBytes;
	public long lastModify;
	public int type;
	public int status;
	public String title;
	public String uri;
	public String mimeType;
	public String fileName;
	public String serverPath;
	public int operation;
	public int mountId;
	public String fileVersion;
	public long createTime;
	public int sync;

	/**
	 * Argument order differs from field order and follows the column reads in getTransfer, so both
	 * must change together.
	 */
	public TransferInfo(long id, String uri, String fileName, String mimeType, String title,
						int status, int type, long lastModify, String filehash, long currentBytes, long totalBytes,
						int operation, String serverPath, int mountId, int sync, String fileVersion, long createTime) {
		super();
		this.id = id;
		this.filehash = filehash;
		this.totalBytes = totalBytes;
		this.currentBytes = currentBytes;
		this.lastModify = lastModify;
		this.type = type;
		this.status = status;
		this.title = title;
		this.uri = uri;
		this.mimeType = mimeType;
		this.fileName = fileName;
		this.operation = operation;
		this.serverPath = serverPath;
		this.mountId = mountId;
		this.sync = sync;
		this.fileVersion = fileVersion;
		this.createTime = createTime;
	}

	/**
	 * Two objects with the same id are equal whatever their other fields hold, so a stale copy
	 * equals a fresh one.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof TransferInfo ? ((TransferInfo) o).id == this.id : false;
	}

	/**
	 * Uses the hash of the boxed id to stay consistent with equals.
	 */
	@Override
	public int hashCode() {
		return new Long(id).hashCode();
	}

	/**
	 * One field per line, with the id first and unlabelled; operation, createTime and sync are
	 * left out.
	 */
	@Override
	public String toString() {
		String retval = "";
		retval += this.id + "\n";
		retval += "mFilehash is:" + this.filehash + "\n";
		retval += "mTotalBytes is:" + this.totalBytes + "\n";
		retval += "mCurrentBytes is:" + this.currentBytes + "\n";
		retval += "mLastModify is:" + this.lastModify + "\n";
		retval += "mType is:" + this.type + "\n";
		retval += "mStatus is:" + this.status + "\n";
		retval += "mTtitle is:" + this.title + "\n";
		retval += "mUri is:" + this.uri + "\n";
		retval += "mMimeType is:" + this.mimeType + "\n";
		retval += "mFileName is:" + this.fileName + "\n";
		retval += "mServerPath is:" + this.serverPath + "\n";
		retval += "mMountId is:" + this.mountId + "\n";
		retval += "mFileVersion is:" + this.fileVersion + "\n";
		return retval;
	}
}
