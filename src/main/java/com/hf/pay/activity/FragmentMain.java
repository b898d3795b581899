/*
 * Runs the home tab: a banner carousel filled from a server request, plus six tiles that open
 * payment and recharge screens. onActivityCreated binds the views and asks PhonePospApi for
 * banners. The type 47 response in onSuccess then builds the pages and indicator dots. A tile
 * click reads the cached user's renMark: "1" opens the screen at once, "2" offers a dialog that
 * leads to an auth screen, and any other value logs in again. The type 3 login response then opens
 * the screen stored in currentMode. An OK result from an auth or binding screen also triggers that
 * re-login.
 */
package com.hf.pay.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velvovik.library.CustomAlertDialogCreater;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.activity.t0.T0TakeNowActivity;
import com.hf.pay.adapter.BannerPagerAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.cardreader.modle.HexUtils;
import com.hf.pay.data.BannerData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.util.PaymentChannel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FragmentMain extends Fragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, View.OnLongClickListener, HttpEngine.OperationListener {
	private RelativeLayout bannerLayout;
	private ViewPager bannerPager;
	private BannerPagerAdapter bannerAdapter;
	private LinearLayout pointGroup;
	private ArrayList<BannerData> banners;

	private LinearLayout makeCollectionsLayout;
	private LinearLayout t0TakeNowLayout;
	private LinearLayout alipayLayout;
	private LinearLayout weixinPayLayout;
	private LinearLayout phoneRechargeLayout;
	private LinearLayout noCardPayLayout;
	
	/**
	 * Holds the reader-choice dialog built in onLongClick so its item listener can dismiss it. It
	 * is cleared to null after dismissal so a stale dialog is never dismissed twice.
	 */
	private Dialog deviceDialog;
	
	private UserData userData;

	/**
	 * These constants are the case labels of the switch in onSuccess. Because they are final
	 * fields with constant initializers, they count as compile-time constants, which a switch
	 * label requires.
	 */
	private final int modeCollect = 1;
	private final int modeNoCard = 2;
	private final int modeT0 = 3;
	private final int modePay = 4;
	private final int modeAlipay = 5;

	private ArrayList<ImageView> bannerViews;
	/**
	 * Holds one dot per banner, sized from banners.size() in initBanner. selectPoint indexes into
	 * it, so it must exist before any page change is reported.
	 */
	private ImageView[] pointViews;
	// screen to open once the re-login in onSuccess succeeds
	private int currentMode = modeCollect;

	/**
	 * Gives the dot at index the selected drawable and every other dot the normal one. An index
	 * outside the array leaves all dots normal.
	 */
	private void selectPoint(int index) {
		for (int i = 0; i < pointViews.length; i++) {
			if (i == index)
				pointViews[i]
						.setBackgroundResource(R.drawable.main_banner_circle_point_selected);
			else
				pointViews[i]
						.setBackgroundResource(R.drawable.main_banner_circle_point_normal);

		}
	}

	private void initViews() {
		bannerLayout = (RelativeLayout) getView()
				.findViewById(R.id.banner_rl);
		int screenWith = getActivity().getWindowManager()
				.getDefaultDisplay().getWidth();
		// Keeps the banner at a 2:5 height-to-width ratio using integer maths. For example, a 1080
		// px wide screen gives 1080 * 2 / 5 = 432 px, and any remainder is truncated.
		int bannerHeight = screenWith * 2 / 5;
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
				screenWith, bannerHeight);
		bannerLayout.setLayoutParams(layoutparams);

		bannerPager = (ViewPager) getView().findViewById(
				R.id.banner_view_pager);
		// The fragment is the page listener, so onPageSelected keeps the dots in step with the
		// pager.
		bannerPager.setOnPageChangeListener(this);

		makeCollectionsLayout = (LinearLayout) getView()
				.findViewById(R.id.make_collections_ll);
		t0TakeNowLayout = (LinearLayout) getView()
				.findViewById(R.id.t0_take_now_ll);
		alipayLayout = (LinearLayout) getView().findViewById(
				R.id.alipay_ll);
		weixinPayLayout = (LinearLayout) getView().findViewById(
				R.id.weixin_pay_ll);
		phoneRechargeLayout = (LinearLayout) getView().findViewById(
				R.id.phone_recharge_ll);
		noCardPayLayout = (LinearLayout) getView().findViewById(
				R.id.no_card_pay_ll);
		// Every tile routes to this fragment's onClick, which dispatches on the view id. The same
		// handler serves all six layouts.
		makeCollectionsLayout.setOnClickListener(this);
		t0TakeNowLayout.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		weixinPayLayout.setOnClickListener(this);
		noCardPayLayout.setOnClickListener(this);
		phoneRechargeLayout.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_xiumin_pay_new_layout,
				container, false);
	}

	/**
	 * Rebuilds the pager pages and dots from the banners field. It needs bannerPager from
	 * initViews and a non-empty banners list; onSuccess calls it only after checking size > 0.
	 */
	private void initBanner() {
		// 载入ViewPager的图片
		bannerViews = new ArrayList<ImageView>();
		for (int i = 0; i < banners.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Picasso loads each image asynchronously. The default picture shows both while
			// loading and when the load fails, so a bad path still yields a page.
			Picasso.with(getActivity())
					.load(banners.get(i)
							.getPicPath())
					.placeholder(R.drawable.show_default_pic)
					.error(R.drawable.show_default_pic).into(imageView);
			bannerViews.add(imageView);
		}
		bannerAdapter = new BannerPagerAdapter(bannerViews);
		bannerPager.setAdapter(bannerAdapter);

		// 载入ViewPager的点
		pointGroup = (LinearLayout) getView().findViewById(
				R.id.view_pager_point_group);
		// One dot per banner, so dot indexes line up with banner indexes.
		pointViews = new ImageView[banners.size()];

		for (int i = 0; i < pointViews.length; i++) {

			ImageView imageView = new ImageView(getActivity());

			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(10, 10);
			imageView.setLayoutParams(layout);
			pointViews[i] = imageView;

			// Only dot 0 starts selected, matching the first page the pager shows after
			// setAdapter.
			if (i == 0)
				pointViews[i]
						.setBackgroundResource(R.drawable.main_banner_circle_point_selected);
			else
				pointViews[i]
						.setBackgroundResource(R.drawable.main_banner_circle_point_normal);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			pointGroup.addView(pointViews[i], layoutParams);

		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// The modulo keeps the index within the dot array. For example, page position 4 with 3
		// banners selects dot 1. This method can fire only after initBanner has set the adapter,
		// so banners is non-null here.
		selectPoint(position % banners.size());

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK result that carries an Intent triggers the re-login; a cancel or an OK with
		// null data does nothing. The request code is not checked, so both the auth and the
		// reader-binding screens (both started with code 1) lead here.
		if(resultCode==Activity.RESULT_OK && data!=null){

			String user = AccountUtils.getAccountName(getActivity());
			String pwd = AccountUtils.getAccountPassword(getActivity());
			// Logs in again with the stored account name and password. The reply arrives in
			// onSuccess as type 3 and opens whichever screen currentMode holds from the last tile
			// click.
			PhonePospApi.getInstance2().login(this, user, pwd,"4");
		}
	}

	@Override
	public void onSuccess(int type, Object result, int status) {

		// Type 3 results are read as UserData; type 47 results are read as the banner list.
		if (type == 3) {
			if (result != null) {

				
			 // Writes the field userData. This is separate from the local userData that onClick
			 // reads from PhonePospApi.getUser().
			 userData = (UserData) result;
				if(userData.getResultCode()==0){
					if("1".equals(userData.getRenMark())){
						Intent intent = null;
							
								
								// Maps the tile remembered in currentMode to its screen. The
								// Alipay and WeChat Pay tiles share PayActivity and differ only in
								// the "id" extra (PaymentChannel.ALIPAY or WEIXINPAY).
								switch (currentMode) {
								case modeCollect:
									intent = new Intent(getActivity(), MakeCollAmountActivity.class);
									break;
								case modeNoCard:
									intent = new Intent(getActivity(), NewNoCardPay.class);
									break;
								case modeT0:
									intent = new Intent(getActivity(), T0TakeNowActivity.class);
									break;
								case modeAlipay:
									intent = new Intent(getActivity(), PayActivity.class);
									intent.putExtra("id", PaymentChannel.ALIPAY);
									break;
								case modePay:
									intent = new Intent(getActivity(), PayActivity.class);
									intent.putExtra("id", PaymentChannel.WEIXINPAY);
									break;
								}
							
						startActivity(intent);
					}else if("2".equals(userData.getRenMark())){
						
						// For renMark "2", the dialog's positive button opens AccountAuthActivity
						// with request code 1. Its OK result comes back through onActivityResult
						// and starts another login.
						CustomAlertDialogCreater creater = CustomAlertDialogCreater
								.newInstance(getActivity());
						creater.setTitle("提示");
					
							creater.setMessage("你的账户还未通过审核,现在递交审核资料?");
					
						creater.setPositiveButton(new CustomAlertDialogCreater.ButtonClickListener() {

							@Override
							public void onClick(Dialog dialog) {
								Intent intent = new Intent(getActivity(),
										AccountAuthActivity.class);
								 startActivityForResult(intent,1);
							}
						});
						creater.setNegativeButton(new CustomAlertDialogCreater.ButtonClickListener() {

							@Override
							public void onClick(Dialog dialog) {

								dialog.dismiss();
							}
						});
						Dialog dialog = creater.create();
						dialog.show();
						
					}else{
						// Any renMark other than "1" or "2" only shows a toast; nothing is opened.
						ToastHelper.showToast("正在审核中，请稍后...");
					}
				}else{
					// A non-zero result code shows the server's message instead of navigating.
					ToastHelper.showToast(userData.getMessage());
				}
				
			
				

				
				

			} else
				
				ToastHelper.showToast(R.string.tip_connect_server_failed);
			
		}else if(type == 47){
			
			if(result!=null){
				ArrayList<BannerData> tempData = (ArrayList<BannerData>) result;
				// An empty list keeps the current banners and skips the rebuild; only a null
				// result shows the failure toast.
				if(tempData.size()>0){
					banners = tempData;
					initBanner();
				}
			
			}else{
				ToastHelper.showToast("获取首页banner失败！");
			}
		}

	}

	@Override
	public void onRequestStart(int type) {

	}

	@Override
	public void onRequestEnd(int type) {

		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		initViews();
		// The banner request is sent after initViews because the type 47 reply in onSuccess needs
		// bannerPager and the point group view.
		PhonePospApi.getInstance2().loadBanners(this);
	}

	@Override
	public void onClick(View v) {
		
		// Reads the user cached in the PhonePospApi singleton on each click, not the userData
		// field set by onSuccess.
		UserData userData = PhonePospApi.getInstance2().getUser();

		String key = userData.getKey62();
		// Logs only whether key62 is present, never its value.
		Logger2.log("=======================" + (TextUtils.isEmpty(key) ? "no key" : "key set"));
		// Only when checkLogin returns true does any tile react; otherwise the click does nothing
		// here.
		if (AccountUtils.checkLogin(getActivity(), userData))
			switch (v.getId()) {
			case R.id.make_collections_ll:
				// currentMode is set before branching so that the re-login path in the else
				// branch, and onSuccess after it, know the target.
				currentMode = modeCollect;

				if ("1".equals(userData.getRenMark())) {
					
					
					// The collection screen opens only when the user has renMark "1" and a
					// non-empty key62. Without a key, the user is offered BanderDeviceActivity
					// instead.
					if(TextUtils.isEmpty(key)){
						
						CustomAlertDialogCreater creater = CustomAlertDialogCreater
								.newInstance(getActivity());
						creater.setTitle("提示");
						creater.setMessage("你的账户未绑定刷卡器，请绑定刷卡器！");
						creater.setPositiveButton(new CustomAlertDialogCreater.ButtonClickListener() {

							@Override
							public void onClick(Dialog dialog) {
								Intent intent = new Intent(getActivity(),
										BanderDeviceActivity.class);
								 // Uses the same request code 1 as the auth dialogs, so a
								 // successful binding also triggers the re-login in
								 // onActivityResult.
								 startActivityForResult(intent,1);
							}
						});
						creater.setNegativeButton(new CustomAlertDialogCreater.ButtonClickListener() {

							@Override
							public void onClick(Dialog dialog) {

								dialog.dismiss();
							}
						});
						Dialog dialog = creater.create();
						dialog.show();

							
					}else{
						Intent intent = new Intent();
						intent.setClass(getActivity(), MakeCollAmountActivity.class);
						startActivity(intent);
					}

				}else if ("2".equals(userData.getRenMark())) {
					CustomAlertDialogCreater creater = CustomAlertDialogCreater
							.newInstance(getActivity());
					creater.setTitle("提示");
					creater.setMessage("你的账户还未通过审核,现在递交审核资料?");
					creater.setPositiveButton(new CustomAlertDialogCreater.ButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {
							Intent intent = new Intent(getActivity(),
									AccountAuthCheckActivity.class);
							startActivityForResult(intent,1);
						}
					});
					creater.setNegativeButton(new CustomAlertDialogCreater.ButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {

							dialog.dismiss();
						}
					});
					Dialog dialog = creater.create();
					dialog.show();
					
					
				} else {
					
					currentMode = modeCollect;

					String user = AccountUtils.getAccountName(getActivity());
					String pwd = AccountUtils.getAccountPassword(getActivity());
					// Unlike the other tiles, this path starts the re-login without first showing
					// the in-review toast.
					PhonePospApi.getInstance2().login(this, user, pwd,"4");
				}


				break;
			case R.id.t0_take_now_ll:
				currentMode = modeT0;
				
				if ("1".equals(userData.getRenMark())) {

					Intent intent = new Intent();
					intent.setClass(getActivity(), T0TakeNowActivity.class);
					startActivity(intent);
					
				}else if ("2".equals(userData.getRenMark())) {
					CustomAlertDialogCreater creater = CustomAlertDialogCreater
							.newInstance(getActivity());
					creater.setTitle("提示");
					creater.setMessage("你的账户还未通过审核,现在递交审核资料?");
					creater.setPositiveButton(new CustomAlertDialogCreater.ButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {
							Intent intent = new Intent(getActivity(),
									AccountAuthCheckActivity.class);
							startActivityForResult(intent,1);
						}
					});
					creater.setNegativeButton(new CustomAlertDialogCreater.ButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {

							dialog.dismiss();
						}
					});
					Dialog dialog = creater.create();
					dialog.show();
					
				
				} else {
					
					// Shows the in-review toast and still logs in again, so onSuccess can open
					// T0TakeNowActivity if the fresh renMark is "1".
					ToastHelper.showToast("正在审核中，请稍后...");

					currentMode = modeT0;

					String user = AccountUtils.getAccountName(getActivity());
					String pwd = AccountUtils.getAccountPassword(getActivity());
					PhonePospApi.getInstance2().login(this, user, pwd,"4");
				}

				break;
			case R.id.alipay_ll:
				currentMode = modeAlipay;
				
				if ("1".equals(userData.getRenMark())) {

					Intent intent = new Intent(getActivity(), PayActivity.class);
					intent.putExtra("id", PaymentChannel.ALIPAY);
					startActivity(intent);
					
				}else if ("2".equals(userData.getRenMark())) {
					CustomAlertDialogCreater creater = CustomAlertDialogCreater
							.newInstance(getActivity());
					creater.setTitle("提示");
					creater.setMessage("你的账户还未通过审核,现在递交审核资料?");
					creater.setPositiveButton(new CustomAlertDialogCreater.ButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {
							Intent intent = new Intent(getActivity(),
									AccountAuthCheckActivity.class);
							startActivityForResult(intent,1);
						}
					});
					creater.setNegativeButton(new CustomAlertDialogCreater.ButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {

							dialog.dismiss();
						}
					});
					Dialog dialog = creater.create();
					dialog.show();
					
					
				} else {
					
					ToastHelper.showToast("正在审核中，请稍后...");

					currentMode = modeAlipay;

					String user = AccountUtils.getAccountName(getActivity());
					String pwd = AccountUtils.getAccountPassword(getActivity());
					PhonePospApi.getInstance2().login(this, user, pwd,"4");
				}
				
				break;
			case R.id.weixin_pay_ll:
				currentMode = modePay;
				
				
				if ("1".equals(userData.getRenMark())) {

					Intent intent = new Intent(getActivity(), PayActivity.class);
					intent.putExtra("id", PaymentChannel.WEIXINPAY);
					startActivity(intent);
				}else if ("2".equals(userData.getRenMark())) {
					CustomAlertDialogCreater creater = CustomAlertDialogCreater
							.newInstance(getActivity());
					creater.setTitle("提示");
					creater.setMessage("你的账户还未通过审核,现在递交审核资料?");
					creater.setPositiveButton(new CustomAlertDialogCreater.ButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {
							Intent intent = new Intent(getActivity(),
									AccountAuthCheckActivity.class);
							startActivityForResult(intent,1);
						}
					});
					creater.setNegativeButton(new CustomAlertDialogCreater.ButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {

							dialog.dismiss();
						}
					});
					Dialog dialog = creater.create();
					dialog.show();
					
					
				}
				else {
					ToastHelper.showToast("正在审核中，请稍后...");
					currentMode = modePay;

					String user = AccountUtils.getAccountName(getActivity());
					String pwd = AccountUtils.getAccountPassword(getActivity());
					PhonePospApi.getInstance2().login(this, user, pwd,"4");
				}
				
				break;
			case R.id.phone_recharge_ll:
				// Phone recharge opens regardless of renMark, provided checkLogin passed.
				startActivity(new Intent(getActivity(), PhoneRechargeActvity.class));
				break;
			
			case R.id.no_card_pay_ll:
				currentMode = modeNoCard;
				
				
				// With renMark "1", the tile opens MakeNoCardActivity directly, whereas onSuccess
				// opens NewNoCardPay for modeNoCard after a re-login.
				if ("1".equals(userData.getRenMark())) {
					Intent intent = new Intent(getActivity(), MakeNoCardActivity.class);
					startActivity(intent);
					
				} else if("2".equals(userData.getRenMark())){
					CustomAlertDialogCreater creater = CustomAlertDialogCreater
							.newInstance(getActivity());
					creater.setTitle("提示");
					creater.setMessage("你的账户还未通过审核,现在递交审核资料?");
					creater.setPositiveButton(new CustomAlertDialogCreater.ButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {
							Intent intent = new Intent(getActivity(),
									AccountAuthCheckActivity.class);
							startActivityForResult(intent,1);
						}
					});
					creater.setNegativeButton(new CustomAlertDialogCreater.ButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {

							dialog.dismiss();
						}
					});
					Dialog dialog = creater.create();
					dialog.show();
					
					
				}
				else {
					ToastHelper.showToast("正在审核中，请稍后...");
					currentMode = modeNoCard;

					String user = AccountUtils.getAccountName(getActivity());
					String pwd = AccountUtils.getAccountPassword(getActivity());
					PhonePospApi.getInstance2().login(this, user, pwd,"4");
				}
				
				
				break;
			default:
				break;
			}

	}
	

	@Override
	public boolean onLongClick(View v) {
		
		// Builds a two-item list dialog for picking the card-reader type. The choice is saved
		// under the "device_type" config key through HexUtils.setConfig as "AC" or "JHL".
		// Returning true consumes the long press so no click follows it.
		CustomAlertDialogCreater creater = CustomAlertDialogCreater
				.newInstance(getActivity());

		creater.setTitle("刷卡器选择");
		String[] dialogItem = { "艾创", "锦弘霖"};
		creater.setItems(dialogItem);
		creater.setItemListener(new CustomAlertDialogCreater.ItemSelectedListener() {

			@Override
			public void onItemSelected(int position) {
				switch (position) {
				case 0:
					HexUtils.setConfig("device_type", "AC");
					// The dialog is dismissed only when it is still showing, and then the
					// reference is cleared.
					if(deviceDialog!=null && deviceDialog.isShowing()){
						deviceDialog.dismiss();
						deviceDialog = null;
					}
					
					break;
				case 1:
					HexUtils.setConfig("device_type", "JHL");
					if(deviceDialog!=null && deviceDialog.isShowing()){
						deviceDialog.dismiss();
						deviceDialog = null;
					}
					break;
			
				default:
					break;
				}

			}
		});
		deviceDialog = creater.create();
		// The dialog is kept in deviceDialog before showing so the item listener above can reach
		// it.
		deviceDialog.show();

		return true;
	}
}
