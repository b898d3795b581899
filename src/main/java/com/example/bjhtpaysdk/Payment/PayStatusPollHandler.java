/*
 * Drives the QR-code screen's two-stage polling by message code. Message 1 polls while status is 0
 * (waiting for a scan) and message 2 polls while status is 1 (waiting for payment). Both post type
 * 2 with the order id to modifyOrderUrl. ScanStatusCallback or PayStatusCallback then reads the
 * reply, advances status and schedules the next message.
 */
package com.example.bjhtpaysdk.Payment;

import android.os.Handler;
import android.os.Message;

import com.example.bjhtpaysdk.network.ApiUrls;
import com.example.bjhtpaysdk.network.PostTask;

import java.util.HashMap;
import java.util.Map;

class PayStatusPollHandler extends Handler {

    final YoufPayQrcodeActivity activity;

    PayStatusPollHandler(YoufPayQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // When the activity has no callback, every message is dropped, so polling stops.
        if (activity.callback == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                // 等待扫码
                if (activity.status == 0) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", "2");
                    map.put("myorderid", activity.orderInfo.getYouf_orderId());
                    new PostTask(map, new ScanStatusCallback(this)).execute(ApiUrls.modifyOrderUrl);
                }
                break;
            case 2:
                // 等待支付
                if (activity.status == 1) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", "2");
                    map.put("myorderid", activity.orderInfo.getYouf_orderId());
                    new PostTask(map, new PayStatusCallback(this)).execute(ApiUrls.modifyOrderUrl);
                }
                break;
            default:
                break;
        }
    }
}
