/*
 * getIdentifier looks the name up under the given type, such as layout or id, in the calling app's
 * own package.
 */
package com.example.bjhtpaysdk.util;

import android.content.Context;

/**
 * 按名称查找应用包中的资源 id, 找不到时返回 0
 */
public class ResourceUtil {
	public static int getResourceId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
