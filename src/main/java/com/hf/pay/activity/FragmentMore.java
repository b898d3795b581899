/*
 * Runs the "more" tab: four rows that check for an app update, open an about screen, show a dial
 * dialog and open a website screen. A click on the update row asks PhonePospApi for the latest
 * version with this fragment as listener. onRequestStart and onRequestEnd wrap that request in a
 * progress dialog, and onSuccess compares the returned build number with the installed version
 * code.
 */
package com.hf.pay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.AndroidVersion;
import com.hf.pay.util.MediaUtils;

public class FragmentMore extends Fragment implements
		View.OnClickListener, HttpEngine.OperationListener {
	private LinearLayout checkUpdateLayout;
	private LinearLayout aboutUsLayout;
	private LinearLayout contactUsLayout;
	private LinearLayout websiteLayout;
	
	private Context context;
	
	/**
	 * Each entry becomes one item in the call dialog, and the tapped index selects the number to
	 * dial.
	 */
	private String phoneNumber[] = { "400-0000-000" };

	private void showCallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(phoneNumber, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("tel:" + phoneNumber[which]);
				// ACTION_DIAL with a tel: URI opens the dialer with the number filled in; the user
				// still has to place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
		builder.setTitle("请选择您要拨打的号码：");
		builder.create().show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_more_layout, container, false);
	}

	@Override
	public void onSuccess(int type, Object result, int status) {

		// status 1 shows the default toast whatever the type, so the version check below is skipped
		// for it.
		if (status == 1) {
			ToastHelper.showNetworkError();
		} else if(type==10){
			
			if(result!=null){
				AndroidVersion android  = (AndroidVersion)result;
				if(android.getResultCode()==0){
					
					Log.e("hf_pay", android.toString());
					Log.e("hf_pay", "version_code"+AppUtils.getVersionCode(getActivity()));
					// For example, a server build of 12 against an installed version code of 11
					// opens the update dialog. An equal or lower build only shows the
					// already-latest toast.
					if(android.getBuild()>AppUtils.getVersionCode(getActivity()))
						MediaUtils.showUpdateDialog(getActivity(), android);
					else
						ToastHelper.showToast("当前版本以为最新版本！");
					
				}else{
					
					ToastHelper.showToast(android.getMessage());
				}
				
			}else{
				ToastHelper.showToast(R.string.tip_connect_server_failed);
			}
			
		}

	}

	@Override
	public void onRequestStart(int op) {
		// Shown for every request this fragment starts, whatever op is.
		ToastHelper.showProgressDialog(context,"正在检查更新...",null,true);

	}

	@Override
	public void onRequestEnd(int op) {
		 ToastHelper.dismissProgressDialog(context);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The rows are looked up in the activity's whole view hierarchy rather than in getView().
		// This works because the fragment's view is attached by the time onActivityCreated runs.
		checkUpdateLayout = (LinearLayout) getActivity().findViewById(
				R.id.check_updata_ll);
		aboutUsLayout = (LinearLayout) getActivity().findViewById(
				R.id.about_us_ll);
		contactUsLayout = (LinearLayout) getActivity().findViewById(
				R.id.contact_us_ll);
		websiteLayout = (LinearLayout) getActivity().findViewById(
				R.id.website_us_ll);

		checkUpdateLayout.setOnClickListener(this);
		aboutUsLayout.setOnClickListener(this);
		contactUsLayout.setOnClickListener(this);
		websiteLayout.setOnClickListener(this);
		// onRequestStart and onRequestEnd use context. They fire only after a click starts a request,
		// which is after this assignment.
		context = getActivity();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_updata_ll:
			PhonePospApi.getInstance2().checkAppVersion(this);
			break;
		case R.id.about_us_ll:
			startActivity(new Intent(getActivity(),AboutUsActivity.class));
			break;
		case R.id.contact_us_ll:
			showCallDialog();
			break;
		case R.id.website_us_ll:
			startActivity(new Intent(getActivity(),WebsiteActivity.class));
			break;
		default:
			break;
		}
	}

}
