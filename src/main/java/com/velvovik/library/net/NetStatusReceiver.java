/*
 * Reacts to connectivity-change broadcasts. When sync is enabled and the new network is not Wi-Fi,
 * it pauses a running sync if the "SyncWifi" flag is set or otherwise has the session store clear.
 * It then shows a mobile-network toast while the app is in the foreground and reinitializes the
 * session store; losing the network only shows a toast in the foreground.
 */
package com.velvovik.library.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velvovik.library.AppConfig;
import com.velvovik.library.AppSessionStore;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.R;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;

public class NetStatusReceiver extends BroadcastReceiver {

    /**
     * Static, so one store is shared by every receiver instance; both uses check it for null
     * first.
     */
    private static AppSessionStore listener;


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.e("NetStatusReceiver", "net stat change");
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (AppUtils.isNetworkAvailable()) {// the net is surely available
                if (AppConfig.isSyncEnabledFor(context) && !AppUtils.isWifi(context)) {
                    if (AppConfig.getSyncFlag(context, "SyncWifi")) {
                        if (CustomApplication.getInstance().isSyncing())
                            CustomApplication.getInstance().pauseSync();
                    } else {
                        if (listener != null) {
                            listener.clear(context);
                        }
                    }
                }

                // The toast fires on every non-Wi-Fi change while in the foreground, independent
                // of the sync settings above.
                if (CustomApplication.getInstance().isForeground()
                        && !AppUtils.isWifi(context)) {
                    ToastHelper.showToast(R.string.tip_net_is_2g_or_3g_net);
                }
                if (listener != null) {
                    listener.init(context);
                }
            } else {
                if (CustomApplication.getInstance().isForeground()) {// the net is not available
                    ToastHelper.showToast(R.string.tip_net_is_not_available);
                }

            }
        }

    }
}
