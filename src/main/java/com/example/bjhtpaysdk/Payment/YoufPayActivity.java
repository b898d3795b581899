/*
 * Payment selection screen. It receives a list of pay types and a tips flag from start, reads the
 * current order from YoufApplication, and shows the types in a ListView, or in a GridView when the
 * isLayoutLand resource is true. Tapping a type either slides in a panel for a phone number, and
 * for some types a verification code, or calls YoufPayment.makeOrder directly with a numeric code.
 * The chosen type is kept in payType, saved across recreation and replayed through onClick;
 * resetPayState clears it and slides the list back. Results from a started activity are mapped to
 * codes and sent to the app's listener.
 */
package com.example.bjhtpaysdk.Payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.bjhtpaysdk.Application.YoufApplication;
import com.example.bjhtpaysdk.OrderInfo.YouFOrderInfo;
import com.example.bjhtpaysdk.util.ResourceUtil;

import java.util.ArrayList;

public class YoufPayActivity extends Activity implements android.view.View.OnClickListener {
	private FrameLayout contentLayout;
	private ListView payTypeListView;
	private GridView payTypeGridView;
	private LinearLayout continueLayout;
	private LinearLayout helpLayout;
	private TextView tipsText;
	LinearLayout mobileKeyLayout;
	EditText mobileEdit;
	EditText mobileKeyEdit;
	Button getMobileKeyButton;
	private Button enterButton;
	private TextView cancelText;
	private TextView propNameText;
	private TextView propPriceText;
	private LinearLayout helpIcon;
	private TextView helpText;
	private boolean helpShown;
	private boolean showTips;
	private boolean isBackEnabled;
	private YouFOrderInfo orderInfo;
	private YoufApplication app;
	private final String payTypeTagKey;
	private String payType;
	private final int initialPayType;
	private PayTypeAdapter payTypeAdapter;
	private ArrayList modelList;
	private TextView titleText;
	private AnimationSet slideInFromRight, slideInFromTop, slideOutToLeft, slideOutToRight, slideOutToTop, slideInFromLeft;
	PayStateListener payCallback;
	int countdownSeconds;
	CountdownThread payHelper;
	Handler messageHandler;
	ProgressDialog progressDialog;
	/**
	 * Static reference that onCreate sets to the newest instance.
	 */
	protected static Activity currentActivity;

	/**
	 * 初始化对话框
	 */
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(YoufPayActivity.this);
		progressDialog.setMessage("加载中");
		// Not cancelable, so the back key cannot dismiss it while it is shown.
		progressDialog.setCancelable(false);
	}

	/**
	 * Passes the pay-type list and the tips flag as intent extras, which onCreate reads back; an
	 * ArrayList is Serializable, so putExtra accepts it.
	 */
	public static void start(Activity activity,
			ArrayList modelList, boolean isTips) {
		Intent intent = new Intent(activity, YoufPayActivity.class);
		intent.putExtra("modelList", modelList);
		intent.putExtra("istips", isTips);
		activity.startActivity(intent);
	}

	/**
	 * 初始化命名变量
	 */
	public YoufPayActivity() {
		// Defaults before onCreate runs: back is allowed, no pay type is chosen and the countdown
		// starts at 30.
		helpShown = false;
		isBackEnabled = true;
		orderInfo = null;
		app = null;
		payTypeTagKey = "payTypeTag";
		payType = "";
		initialPayType = 1;
		countdownSeconds = 30;
		messageHandler = new CountdownHandler(this);
		payCallback = null;
	}

	/**
	 * 设置按钮的动画效果
	 */
	private void initAnimations() {
		slideInFromLeft = (AnimationSet) AnimationUtils.loadAnimation(this,
				ResourceUtil.getResourceId(this, "anim", "htpay_slide_in_from_left"));
		slideInFromRight = (AnimationSet) AnimationUtils.loadAnimation(this,
				ResourceUtil.getResourceId(this, "anim", "htpay_slide_in_from_right"));
		slideInFromTop = (AnimationSet) AnimationUtils.loadAnimation(this,
				ResourceUtil.getResourceId(this, "anim", "htpay_slide_in_from_top"));
		slideOutToLeft = (AnimationSet) AnimationUtils.loadAnimation(this,
				ResourceUtil.getResourceId(this, "anim", "htpay_slide_out_to_left"));
		slideOutToRight = (AnimationSet) AnimationUtils.loadAnimation(this,
				ResourceUtil.getResourceId(this, "anim", "htpay_slide_out_to_right"));
		slideOutToTop = (AnimationSet) AnimationUtils.loadAnimation(this,
				ResourceUtil.getResourceId(this, "anim", "htpay_slide_out_to_top"));
	}

	private void showPayPanel()
	{
		// Blocks the back key and list taps while the panel is up; resetPayState undoes both. The
		// list slides out to the left as the panel slides in from the right, and bringToFront
		// places the panel above its siblings.
		isBackEnabled = false;
		setListClickable(false);
		continueLayout.setClickable(true);
		startListAnimation(slideOutToLeft);
		continueLayout.startAnimation(slideInFromRight);
		continueLayout.bringToFront();
	}

	/**
	 * initPayTypes finds only one of the two views, so these helpers null-check both and act on
	 * whichever one exists.
	 */
	private void bringListToFront() {
		if (payTypeListView != null) {
			payTypeListView.bringToFront();
		}
		if (payTypeGridView != null) {
			payTypeGridView.bringToFront();
		}
	}

	private void startListAnimation(AnimationSet animationSet) {
		if (payTypeListView != null) {
			payTypeListView.startAnimation(animationSet);
		}
		if (payTypeGridView != null) {
			payTypeGridView.startAnimation(animationSet);
		}
	}

	private void bindAdapter(PayTypeAdapter adapter) {
		if (payTypeListView != null) {
			payTypeListView.setAdapter(payTypeAdapter);
		}
		if (payTypeGridView != null) {
			payTypeGridView.setAdapter(payTypeAdapter);
		}
	}

	private void setListClickable(boolean clickable) {
		if (payTypeListView != null) {
			payTypeListView.setClickable(clickable);
		}
		if (payTypeGridView != null) {
			payTypeGridView.setClickable(clickable);
		}
	}

	/**
	 * 判断是否应该退出Activity
	 */
	private boolean isOutsideTouch(Activity activity, MotionEvent event) {
		// A touch counts as outside when it lies more than the window touch slop beyond the decor
		// view's edges; for example slop 16 and width 720 mean x below -16 or above 736.
		int x = (int) event.getX();
		int y = (int) event.getY();
		int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		View decorView = activity.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > decorView.getWidth() + slop)
				|| (y > decorView.getHeight() + slop);
	}

	private void initViews() {
		// The Application must be a YoufApplication or the cast fails, and its order must already
		// be set, because initPayTypes reads price and goodsName from it.
		app = ((YoufApplication) getApplication());
		orderInfo = app.getOrderInfo();
		contentLayout = (FrameLayout) findViewById(ResourceUtil.getResourceId(this, "id", "dialog_content_layout"));
		// Order matters: the animations and orderInfo must exist before initPayTypes, and
		// initButtons must find continueLayout before the tips check below hides it.
		initAnimations();
		initPayTypes();
		initButtons();
		initHelp();
		titleText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "tv_dialog_titlebar_text"));
		titleText.setText(ResourceUtil.getResourceId(this, "string", "select_paytype"));
		this.tipsText = ((TextView) findViewById(ResourceUtil.getResourceId(this, "id", "pay_tips")));
		this.tipsText.setText("支付金额未在运营商支付资费范围内.");
		this.showTips = getIntent().getBooleanExtra("istips", false);
		// With tips on, the message is shown and the phone panel is set to GONE (0 and 8 are
		// VISIBLE and GONE).
		if (this.showTips)
		{
			this.tipsText.setVisibility(0);
			this.continueLayout.setVisibility(8);
		} else {
			this.tipsText.setVisibility(8);
		}
	}

	private void initButtons() {

		continueLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(this, "id", "pay_continue_layout"));
		mobileKeyLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(this, "id", "ll_mobile_key"));

		mobileEdit = (EditText) findViewById(ResourceUtil.getResourceId(this, "id", "pay_mobile"));
		mobileKeyEdit = (EditText) findViewById(ResourceUtil.getResourceId(this, "id", "pay_mobile_key"));

		cancelText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "pay_back_cancel"));
		cancelText.setOnClickListener(new PayButtonClickListener(this));

		getMobileKeyButton = (Button) findViewById(ResourceUtil.getResourceId(this, "id", "pay_get_mobile_key"));
		getMobileKeyButton.setOnClickListener(new PayButtonClickListener(this));

		enterButton = (Button) findViewById(ResourceUtil.getResourceId(this, "id", "pay_back_enter"));
		enterButton.setOnClickListener(new PayButtonClickListener(this));
	}

	private void initHelp() {
		helpIcon = (LinearLayout) findViewById(ResourceUtil.getResourceId(this, "id", "pay_help_icon"));
		SharedPreferences preferences = getSharedPreferences("help", 0);
		String helpContent = preferences.getString("help", "");
		// An empty or absent "help" preference hides the icon and leaves helpLayout and helpText
		// null, so toggleHelp must only be reached when help content exists.
		if (helpContent.equals("")) {
			helpIcon.setVisibility(8);
		} else {
			helpLayout = ((LinearLayout) findViewById(ResourceUtil.getResourceId(this, "id", "pay_help_layout")));
			helpLayout.setVisibility(8);
			helpText = ((TextView) findViewById(ResourceUtil.getResourceId(this, "id", "pay_help_text")));
			helpText.setText(helpContent);
			helpIcon.setOnClickListener(new ConfirmClickListener(this));
			helpText.setOnClickListener(new RetryClickListener(this));
		}
	}

	final void toggleHelp() {
		// Before each toggle the panel is sized to the content area's measured height minus 2 px,
		// so a layout pass must already have run.
		helpLayout.getLayoutParams().height = (contentLayout.getMeasuredHeight() - 2);
		if (!helpShown)
		{
			helpLayout.startAnimation(slideInFromTop);
			helpShown = true;
			helpLayout.bringToFront();
			helpLayout.setVisibility(0);
		} else {
			helpLayout.startAnimation(slideOutToTop);
			helpShown = false;
			// Hiding uses INVISIBLE, unlike the GONE set in initHelp, so the view still takes up
			// its space in the layout.
			helpLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void initPayTypes() {
		propPriceText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "pay_prop_price"));
		propNameText = (TextView) findViewById(ResourceUtil.getResourceId(this, "id", "pay_prop_name"));
		propPriceText.setText(orderInfo.price + "元");
		propNameText.setText(orderInfo.goodsName);
		// The boolean resource isLayoutLand picks the view: false uses pay_type_listview and true
		// uses pay_type_gridview.
		if (!getResources().getBoolean(ResourceUtil.getResourceId(this, "bool", "isLayoutLand")))
		{
			payTypeListView = ((ListView) findViewById(ResourceUtil.getResourceId(this, "id", "pay_type_listview")));
		}
		else {
			payTypeGridView = ((GridView) findViewById(ResourceUtil.getResourceId(this, "id", "pay_type_gridview")));
		}

		// modelList must already have been read from the intent, which onCreate does before
		// initViews.
		payTypeAdapter = new PayTypeAdapter(this, this);
		payTypeAdapter.setPayTypes(modelList);
		bindAdapter(payTypeAdapter);
	}

	final void resetPayState() {
		mobileEdit.setText("");
		mobileKeyEdit.setText("");
		countdownSeconds = -1;
		getMobileKeyButton.setEnabled(true);
		getMobileKeyButton.setText("获取验证码");
		isBackEnabled = true;
		setListClickable(true);
		continueLayout.setClickable(false);
		// Slides back only when payType is non-empty, so this check must run before payType is
		// cleared below.
		if (!payType.equals(""))
		{
			startListAnimation(slideInFromLeft);
			continueLayout.startAnimation(slideOutToRight);
		}
		// bringToFront runs in both cases, so the list ends up above the panel.
		bringListToFront();
		payType = "";
		titleText.setText(ResourceUtil.getResourceId(this, "string", "select_paytype"));
	}

	private void fillMobileNumber(String phone, String payTypeCode) {
		// Invalid numbers leave the field unchanged.
		if (PayUtils.isValidPhoneNumber(phone)) {
			int operatorType = PayUtils.getOperatorType(phone);
			// Code 6 or 9 fills in the number only for operator type 1, code 8 only for type 3 and
			// code 22 only for type 2; any other combination empties the field. For example, code
			// 22 with a type 2 number keeps it.
			if ((payTypeCode == "6") || (payTypeCode == "9")) {
				if (operatorType == 1) {
					mobileEdit.setText(phone);
				} else {
					mobileEdit.setText("");
				}

			} else if (payTypeCode == "8") {
				if (operatorType == 3) {
					mobileEdit.setText(phone);
				} else {
					mobileEdit.setText("");
				}
			}  else if (payTypeCode == "22") {
				if (operatorType == 2) {
					mobileEdit.setText(phone);
				} else {
					mobileEdit.setText("");
				}
			}
			// Moves the cursor to the end of whatever text is now in the field.
			mobileEdit.setSelection(mobileEdit.getText().length());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent does nothing, and requestCode and resultCode are ignored. Only the
		// pay_result extra matters: success sends 8, fail sends 9 and cancel sends 19 to the
		// listener and closes the screen; any other value leaves the screen open.
		if (data != null) {
			Bundle extras = data.getExtras();
			String result = extras.getString("pay_result");
			if (result.equalsIgnoreCase("success")) {
				PayResultDispatcher.notifyResult(this.app.getPayCallBackListener(),
						8, this.orderInfo);
				finish();
			} else if (result.equalsIgnoreCase("fail")) {
				PayResultDispatcher.notifyResult(this.app.getPayCallBackListener(),
						9, this.orderInfo);
				finish();
			} else if (result.equalsIgnoreCase("cancel")) {
				PayResultDispatcher.notifyResult(this.app.getPayCallBackListener(),
						19, this.orderInfo);
				finish();
			}
		}
	}

	/**
	 * The clicked view's tag names the pay type, so every view routed here must carry a non-null
	 * tag.
	 */
	@Override
	public void onClick(View view) {
        /* 获取点击的payType */
		payType = (view.getTag()).toString();
		String payTypeCode = "";
		if(!payType.equals("")){
			// Phone-panel types set the confirm tag to a code, prefill the number from
			// orderInfo.tel, show the panel and return early with payType kept, so it can be saved
			// and replayed.
			if(payType.equals("MobileMarket_Wap")){
				enterButton.setText("下一步");
				mobileEdit.setHint("请输入移动手机号码");
				mobileKeyLayout.setVisibility(View.GONE);
				fillMobileNumber(orderInfo.tel, "6");
				enterButton.setTag("6");
				showPayPanel();
				titleText.setText(ResourceUtil.getResourceId(this, "string", "china_mobile"));
				return;
			}else if(payType.equals("WebpageGame")){
				mobileKeyLayout.setVisibility(View.VISIBLE);
				enterButton.setText("支付");
				mobileEdit.setHint("请输入移动手机号码");
				mobileKeyEdit.setHint("请输入验证码");
				fillMobileNumber(orderInfo.tel, "9");
				enterButton.setTag("9");
				getMobileKeyButton.setTag("9");
				showPayPanel();
				titleText.setText(ResourceUtil.getResourceId(this, "string", "china_mobile"));
				return;
			}else if(payType.equals("UnicomWoStore")){
				// Direct types only pick a code here and fall through to makeOrder below.
				payTypeCode = "5";
			}else if(payType.equals("UnicomWo+")){
				mobileKeyLayout.setVisibility(View.VISIBLE);
				enterButton.setText("支付");
				mobileEdit.setHint("请输入联通手机号码");
				mobileKeyEdit.setHint("请输入验证码");
				fillMobileNumber(orderInfo.tel, "22");
				enterButton.setTag("22");
				getMobileKeyButton.setTag("22");
				showPayPanel();
				titleText.setText(ResourceUtil.getResourceId(this, "string", "china_unicom"));
				return;
			}else if(payType.equals("TelecomEsurfing")){
				enterButton.setText("下一步");
				mobileEdit.setHint("请输入电信手机号码");
				mobileKeyLayout.setVisibility(View.GONE);
				fillMobileNumber(orderInfo.tel, "8");
				enterButton.setTag("8");
				showPayPanel();
				titleText.setText(ResourceUtil.getResourceId(this, "string", "china_telecom"));
				return;
			}else if(payType.equals("alipay")){
				payTypeCode="4";
			}else if(payType.equals("online")){
				payTypeCode="3";
			}else if(payType.equals("wxpay")){
				payTypeCode="10";
			}else if(payType.equals("yinlian")){
				payTypeCode="11";
				// Cleared at once here; the block below clears payType for every direct code
				// anyway.
				payType="";
			}else if(payType.equals("cft")){
				payTypeCode="1";
			}
			// An unrecognised tag leaves the code empty, so nothing is ordered and payType keeps
			// the tag.
			if(!payTypeCode.equals("")){
				payType = "";
				YoufPayment.makeOrder(payTypeCode, payCallback);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getResourceId(this, "layout", "htpay_dialog_pay"));
		// The extras come from start: the pay-type list and the tips flag; initViews reads the
		// flag again.
		modelList = (ArrayList) getIntent().getSerializableExtra("modelList");
		showTips = getIntent().getBooleanExtra("istips",false);
		initProgressDialog();
		initViews();
		// Set before the restore block, which may replay onClick.
		payCallback = new ActivityDialogCallback(this);
		currentActivity = this;
		if (savedInstanceState != null)
		{
			payType = savedInstanceState.getString("payTypeTag");
			// A saved empty or null type resets to the list; otherwise a throwaway View tagged
			// with it replays onClick to rebuild the panel.
			if (TextUtils.isEmpty(payType)) {
				resetPayState();
			} else {
				View payTypeView = new View(this);
				payTypeView.setTag(payType);
				onClick(payTypeView);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: closes the help panel if it is open; otherwise finishes only while
		// isBackEnabled, that is, while no phone panel is up. The key is always consumed.
		if (keyCode == 4)
		{
			if (!helpShown) {
				if (isBackEnabled) {
					finish();
				}
			} else {
				toggleHelp();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves payType under the payTypeTag key, which onCreate reads back.
		outState.putString("payTypeTag", payType);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An ACTION_DOWN outside the window is consumed, which skips Activity's default handling
		// that can finish a windowed activity on such a touch.
		if ((event.getAction() == 0) && (isOutsideTouch(this, event))) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
