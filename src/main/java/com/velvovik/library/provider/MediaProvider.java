/*
 * Common contract for listing device media in chosen folders since a given time.
 */
package com.velvovik.library.provider;

import java.util.List;

public interface MediaProvider {
	/**
	 * 获取列表
	 */
	public List<?> list(String dir, String orgDirSplit, long lastTime);
}
