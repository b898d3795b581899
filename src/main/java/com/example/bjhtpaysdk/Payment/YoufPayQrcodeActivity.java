/*
 * Loads the QR layout, shows a loading dialog and asks YoufPayment to create an order with type
 * code "-2", passing a QrcodeCallback. generateQrCode draws the order's QR code into the image
 * view. requestPayStatus sends message 1 to a PayStatusPollHandler. onDestroy drops the callback,
 * clears every pending handler message and dismisses the dialog.
 */
package com.example.bjhtpaysdk.Payment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.bjhtpaysdk.Application.YoufApplication;
import com.example.bjhtpaysdk.OrderInfo.YouFOrderInfo;
import com.example.bjhtpaysdk.network.ApiUrls;
import com.example.bjhtpaysdk.util.ResourceUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 扫码支付: 下单 ("-2") 后显示订单二维码, 每秒查询一次订单状态 (0 等待扫码, 1 已扫码, 2 结束)
 */
public class YoufPayQrcodeActivity extends Activity {
	int status;
	TextView tipsText;
	Handler handler;
	PayStateListener callback;
	YoufApplication app;
	YouFOrderInfo orderInfo;
	Dialog loading;
	private ImageView qrImage;

	static void start(Activity activity) {
		activity.startActivity(new Intent(activity, YoufPayQrcodeActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(this, "layout", "htpay_dialog_qrcode"));
		// The host app's Application must be a YoufApplication, or this cast throws.
		// YoufPayment.getInstance makes the same cast.
		app = (YoufApplication) getApplication();
		orderInfo = app.getOrderInfo();
		qrImage = (ImageView) findViewById(ResourceUtil.getResourceId(this, "id", "img_qr"));
		tipsText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "tv_qr_tips"));
		handler = new PayStatusPollHandler(this);
		callback = new QrcodeCallback(this);
		loading = new ProgressDialog(this);
		((ProgressDialog) loading).setMessage("加载中");
		loading.show();
		// makeOrder stores this callback in YoufPayment's static field and calls its onSuccess
		// before it posts the order.
		YoufPayment.makeOrder("-2", callback);
	}

	/**
	 * 二维码内容: 网页支付地址加平台订单号
	 */
	void generateQrCode() {
		String content = ApiUrls.webPayUrl + "?orderId=" + orderInfo.getYouf_orderId();
		try {
			int size = 300;
			// The writer returns a matrix of size by size modules. Each set module becomes a black
			// pixel and each clear one a white pixel, stored row by row. For example, (x=5, y=2)
			// lands at index 2 * 300 + 5 = 605.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			qrImage.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void requestPayStatus() {
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onDestroy() {
		// Only this field is cleared. YoufPayment.callback still refers to the same
		// QrcodeCallback.
		callback = null;
		// A null token removes every queued message and runnable, so no pending poll runs after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		loading.dismiss();
		super.onDestroy();
	}
}
