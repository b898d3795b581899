/*
 * Keeps a process-wide handle to the application and a map of started activities keyed by class
 * name. onCreate publishes the instance and loads the API base URL from config into
 * PhonePospApi.baseUrl2. finishAll closes every recorded activity.
 */
package com.hf.pay;

import android.app.Activity;

import com.velvovik.library.CustomApplication;
import com.velvovik.library.util.Logger2;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.cardreader.modle.HexUtils;

import java.util.HashMap;
import java.util.Iterator;

public class BrushApplication extends CustomApplication {
	/** 记录当前启动的Activity */
	private HashMap<String, Activity> activities = new HashMap<>();

	public static BrushApplication getInstance() {
		return (BrushApplication) instance;
	}

    public void registerActivity(Activity activity) {
        if (activities == null) {
            activities = new HashMap<>();
        }
        // Null or finishing entries are pruned first. A second activity of the same class replaces
        // the earlier entry.
        Iterator<Activity> it = activities.values().iterator();
        while (it.hasNext()) {
            Activity a = it.next();
            if (a == null || a.isFinishing()) {
                it.remove();
            }
        }
        activities.put(activity.getClass().getName(), activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PhonePospApi.baseUrl2 = HexUtils.getConfigValue("url_api_server");
        Logger2.log(PhonePospApi.baseUrl2);
    }

	public void finishAll() {
		for (Activity activity : activities.values()) {
			if (activity != null) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
