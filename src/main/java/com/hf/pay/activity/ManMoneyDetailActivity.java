/*
 * Shows one wealth-management product passed in the launching Intent, animates its annual rate on
 * an arc, and lets the logged-in user buy it. onCreate reads the ProductData extra and fills the
 * views. After the login check, it adds a text watcher that asks the server for the expected
 * profit of each typed amount, then requests the user's balance. Server replies arrive in
 * onSuccess, keyed by request type: 8 stores the balance, 55 shows the expected profit, and 43
 * reports the purchase, returning RESULT_OK to the caller and closing on success. The buy click
 * checks the typed amount against the investable amount, the stored balance and the minimum before
 * sending the purchase request.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.velvovik.library.views.ClearEditText;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ExpectProfitData;
import com.hf.pay.data.ProductData;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.SaruEntity;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 理财项目详情
 */
public class ManMoneyDetailActivity extends BaseActionBarActivity implements HttpEngine.OperationListener{
	
	ArcProgress annualRateProgress;//年化率进度条
	
	TextView projectBonusTv;//项目奖励
	
	TextView minInvestAmountTv;//最小投资金额
	
	TextView canInvestAmountTv;//可投金额
	
	TextView balanceDayTv;//剩余天数
	
	TextView buyRatioTv;//已购比例
	
	ClearEditText amountEdit;//投资金额输入框
	
	TextView expectProfitTv;//预计收益
	
	Button buyButton;//购买按钮
	
	TextView buyProtocolTv;//购买协议
	
	TextView projectDescTv;//产品描述
	
	TextView projectNameTv;//项目名称
	
	
	/**
	 * Starts at 60, but onCreate overwrites it with the product's rate times 100 before the timer
	 * starts; a rate of 0.08 gives 8, so the arc climbs to 8.
	 */
	private double targetProgress = 60;//年化率进度条的目标值
	
	
	private UserData userData;// 用户信息
	
	private ProductData product;//产品信息
	
	/**
	 * Stays 0 until the balance reply (type 8) arrives, so until then any positive amount fails
	 * the balance check in onClick.
	 */
	private double balance;//用户余额
	
	/**
	 * Binds the views by id and routes clicks on the buy button and the protocol text to this
	 * activity's onClick.
	 */
	private void initViews(){
		annualRateProgress = (ArcProgress)findViewById(R.id.profit_of_year_ap);
		projectBonusTv = (TextView)findViewById(R.id.project_bonus_tv);
		minInvestAmountTv = (TextView)findViewById(R.id.min_invest_amount_tv);
		canInvestAmountTv = (TextView)findViewById(R.id.can_invest_amount_tv);
		balanceDayTv = (TextView)findViewById(R.id.banlance_day_tv);
		buyRatioTv = (TextView)findViewById(R.id.rate_buied_tv);
		amountEdit = (ClearEditText)findViewById(R.id.amount_will_buy_cet);
		expectProfitTv = (TextView)findViewById(R.id.expect_profit_tv);
		buyButton= (Button)findViewById(R.id.buy_btn);
		buyButton.setOnClickListener(this);
		buyProtocolTv = (TextView)findViewById(R.id.buy_protol_tv);
		buyProtocolTv.setOnClickListener(this);
		projectDescTv = (TextView)findViewById(R.id.project_desc_tv);
		projectNameTv = (TextView)findViewById(R.id.project_name_tv);
		
		
	}
	
	/**
	 * One callback serves every request from this screen. Status 1 is treated as a network error
	 * whatever the type; otherwise reqType picks the handler. The progress dialog is dismissed
	 * first, so it closes whatever the outcome.
	 */
	@Override
	public void onSuccess(int reqType, Object resultObj, int status) {
		
		ToastHelper.dismissProgressDialog(this);
		
		if(status == 1){
			ToastHelper.showNetworkError();
		}else{
			switch (reqType) {
			case 43://购买理财产品
				if (resultObj != null) {
					ResponseResult result = (ResponseResult) resultObj;
					if (result.getResultCode() == 0) {
						ToastHelper.showToast("购买成功！");
						// Handing back the launching Intent gives the list screen non-null data
						// with RESULT_OK, which makes it close as well.
						setResult(RESULT_OK, getIntent());
						finish();
					} else {
						ToastHelper.showToast(result.getMessage());
					}
				} else {
					ToastHelper.showToast(R.string.tip_connect_server_failed);
				}

				break;
			case 55://预计收益
				if(resultObj!=null){
					ExpectProfitData result = (ExpectProfitData)resultObj;
					if (result.getResultCode() == 0) {
						// Two fixed decimals, so a profit of 12.5 shows as 12.50.
						DecimalFormat df = new DecimalFormat("0.00");
						expectProfitTv.setText("预计收益 ￥" + df.format(result.getInvestPreProfit()) + "元");
					} else {
						ToastHelper.showToast(result.getMessage());
					}
				}else{
					ToastHelper.showToast(R.string.tip_connect_server_failed);
				}
				
				
				break;
			case 8://查询余额
				if(resultObj!=null){
					SaruEntity result = (SaruEntity)resultObj;
					if(result.getResultCode() == 0L){
						Log.e("hf_pay", result.toString());
						// Strips the currency sign and thousands separators before parsing, so
						// "￥1,234.50" becomes 1234.5; any other non-numeric text makes
						// Double.valueOf throw NumberFormatException.
						balance = Double.valueOf(result.getMoney().replace("￥", "").replace(",",""));
					}else{
						ToastHelper.showToast(result.getMessage());
					}
				}else{
					ToastHelper.showToast(R.string.tip_connect_server_failed);
				}
				
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onRequestStart(int requestCode) {
		// Only the purchase request (43) shows a blocking progress dialog; onSuccess dismisses it.
		if (requestCode == 43) {
			ToastHelper.showProgressDialog(this, "正在购买", null, false);
		}

	}

	@Override
	public void onRequestEnd(int requestCode) {
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()){
		case  R.id.buy_btn : //买
			String amount = amountEdit.getText().toString();
			if(TextUtils.isEmpty(amount)){
				ToastHelper.showToast("投资金额不可为空！");
				break;
			}
			
			//投资金额是否大于可投金额
			Double money;
			try {
				// Spaces are removed before parsing, so "1 000" reads as 1000; text that still is
				// not a number ends the click with a toast and sends nothing.
				money = Double.valueOf(String.valueOf(amountEdit.getText().toString().replace(" ", "")));
			} catch (NumberFormatException e) {
				ToastHelper.showToast("投资金额格式不正确！");
				break;
			}
			
			// With 5000 left to invest in the product, an entry of 6000 is rejected here.
			if(money > Double.valueOf(product.getSracMoney())){
				ToastHelper.showToast("投资金额不可大于可投金额！");
				break;
			}
			
			//投资金额是否大于余额
			if(money>balance){
				ToastHelper.showToast("投资金额不可大于余额！");
				break;
			}
			
			// The minimum check runs only after both upper bounds have passed.
			if(Double.valueOf(amount) < product.getMin_inv_money()){
				ToastHelper.showToast("投资金额不可小于最小金额！");
				break;
			}
			
			// The amount is sent as typed text, with the rate and product id as strings; the reply
			// comes back to onSuccess as type 43.
			PhonePospApi.getInstance2().buyWealth(this, userData.getSaruNum(), amount, String.valueOf(product.getAnn_rate()), String.valueOf(product.getPro_id()));
			
			break;
		case  R.id.buy_protol_tv://买协议
			startActivity(new Intent(this, BuyProtolActivity.class));
			break;
		
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_man_money_detail);
		setTitle("项目详情");
		getSupportActionBar().show();
		initViews();
		
		
		// The product must be in the extras under ProductData's simple class name, as
		// ManageMoneyActivity puts it; every view below and the timer target read from it.
		product = getIntent().getParcelableExtra(ProductData.class.getSimpleName());
		targetProgress = product.getAnn_rate() * 100;
		// After 30 ms, and then every 30 ms, a background timer step adds 1 to the arc on the UI
		// thread until it reaches targetProgress, then cancels itself; a target of 8 takes about 8
		// steps, roughly 240 ms.
		Timer t  = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				if(annualRateProgress.getProgress() < targetProgress){
					runOnUiThread(new Runnable() {
						public void run() {
							annualRateProgress.setProgress(annualRateProgress.getProgress() + 1);
						}
					});
				}else{
					t.cancel();
				}
			}
		}, 30,30);
		
		// toPlainString keeps large values out of exponent form, so 1.0E7 shows as 10000000.
		projectBonusTv.setText(new BigDecimal(product.getPro_money()).toPlainString());//项目奖励
		minInvestAmountTv.setText(new BigDecimal(product.getMin_inv_money()).toPlainString());//最小投资金额
		canInvestAmountTv.setText(new BigDecimal(product.getSracMoney()).toPlainString());//可投金额
		balanceDayTv.setText(product.getBalDate2());//剩余天数
		// The bought ratio is formatted to two decimals and followed by a percent sign, so 12.3
		// shows as 已购买12.30%.
		buyRatioTv.setText(String.format("已购买%s", String.format("%.2f", Float.valueOf(product.getButRatio()))) + "%");
		projectDescTv.setText(product.getPro_desc());//项目描述
		projectNameTv.setText(product.getPro_name());//项目名称
		
		userData = PhonePospApi.getInstance2().getUser();
		// When the login check fails, the activity closes and none of the watcher or balance setup
		// below runs.
		if(!AccountUtils.checkLogin(this, userData)){
			finish();
		}else{
			// A non-positive duration greys the button and disables the amount input.
			if(product.getPro_duration() <= 0){//项目期限已过，购买按钮变为灰色，输入框不可编辑
				buyButton.setBackgroundResource(R.drawable.grey_coners_normal);
				amountEdit.setEnabled(false);
			}else{//项目期限之内，购买按钮可以点击
				buyButton.setOnClickListener(this);
			}
			
			
			//监听预测收益变化
			amountEdit.addTextChangedListener(new TextWatcher() {  
	              
	            @Override  
	            public void onTextChanged(CharSequence s, int start, int before, int count) {  
	                amountEdit.setClearIconVisible(s.length() > 0);
	                Logger2.log("onTextChanged:" + s);
	                // An empty input resets the shown profit locally without a request.
	                if(TextUtils.isEmpty(s)){
	                	expectProfitTv.setText("预计收益 ￥0.00元");
	                }else{
						Double money;
						try {
							// Each change that parses as a number sends a profit request (type
							// 55); partial input such as "." fails to parse and sends nothing.
							money = Double.valueOf(String.valueOf(s));
						} catch (NumberFormatException e) {
							return;
						}
						PhonePospApi.getInstance2().calcWealthProfit(ManMoneyDetailActivity.this, userData.getSaruNum(), String.valueOf(money),String.valueOf(product.getAnn_rate()), String.valueOf(product.getPro_id()));
	                }
	            }  
	              
	            @Override  
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	                Logger2.log("beforeTextChanged:" + s);  
	            }  
	              
	            @Override  
	            public void afterTextChanged(Editable s) {  
	                Logger2.log("afterTextChanged:" + s);  
	            }  
	        });  
			
			
			//投资界面请求余额
			PhonePospApi.getInstance2().queryBalance(ManMoneyDetailActivity.this, userData.getSaruNum());
			
		}
		
	}
	
	
	

}
