/*
 * Shows the user's investment totals and the list of wealth products, and opens the detail screen
 * for a tapped product. After the login check, onCreate sends two requests, investor info and
 * product list, whose replies return to onSuccess as types 41 and 42. A tapped product goes to
 * ManMoneyDetailActivity for a result. A purchase there returns RESULT_OK with data, which closes
 * this screen too. A title-bar button opens the purchase record screen.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.adapter.ProductAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.IvestorInfoData;
import com.hf.pay.data.ProductData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 理财
 */
public class ManageMoneyActivity extends BaseActionBarActivity implements
		HttpEngine.OperationListener {
	private UserData userData;//用户信息
	private TextView nowInvestAmountTv;//当前投资的总金额
	private TextView historyInvestAmountTv;//历史投资的总金额
	private TextView profitNowTv;//当前投资的总收益
	private TextView profitHistoryTv;//历史收益总额
	private ListView productListView;//理财列表
	
	private ProductAdapter productAdapter;
	/**
	 * Replaced by each product reply; the row click listener reads from it by index.
	 */
	private ArrayList<ProductData> products;
	IvestorInfoData investorInfo;
	
	private View.OnClickListener productClickListener = new View.OnClickListener() {//选择理财产品
		
		@Override
		public void onClick(View v) {
			// Each row's tag must hold an Integer position into products. The request code 1 is
			// not checked in onActivityResult.
			int index = (Integer) v.getTag();
			ProductData product = products.get(index);
			Intent intent = new Intent(ManageMoneyActivity.this,ManMoneyDetailActivity.class);
			intent.putExtra(ProductData.class.getSimpleName(), product);
			startActivityForResult(intent, 1);
		}
	};

	private void initViews(){
		setTitle("理财");
		getSupportActionBar().show();
		Button buyRecordBtn = (Button)LayoutInflater.from(this).inflate(R.layout.function_layout_func_btn, null);//添加记录按钮
		buyRecordBtn.setSingleLine();
		buyRecordBtn.setTextSize(12);
		buyRecordBtn.setText("购买记录");
		addTitleBarButton(buyRecordBtn, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				startActivity(new Intent(ManageMoneyActivity.this, ManMoneyBuiesActivity.class));
			}
		});
		nowInvestAmountTv = (TextView)findViewById(R.id.now_invest_amount_tv);
		historyInvestAmountTv = (TextView)findViewById(R.id.history_invest_amount_tv);
		profitNowTv = (TextView)findViewById(R.id.profit_now_tv);
		profitHistoryTv = (TextView)findViewById(R.id.profit_history_tv);
		productListView = (ListView)findViewById(R.id.list);
	}


	@Override
	public void onSuccess(int reqType, Object resultObj, int status) {
		
		// Only the first element of the investor list is used.
		if(reqType == 41){//查询投资方信息
			if(resultObj != null){
				ArrayList<IvestorInfoData> infos = (ArrayList<IvestorInfoData>)resultObj;
				if(infos != null && infos.size() > 0){
					investorInfo = infos.get(0);
					
					// The history totals format a Double with %s, so 1500 shows as 1500.0. The
					// current totals below use %.2f and no label, so 1500 shows as 1500.00.
					profitHistoryTv.setText(String.format("历史收益%s元", Double.valueOf(new BigDecimal(investorInfo.getInvestedProfit()).toPlainString())));
					
					historyInvestAmountTv.setText(String.format("历史投资%s元", Double.valueOf(new BigDecimal(investorInfo.getInvestedMoney()).toPlainString())));
					
					nowInvestAmountTv.setText(String.format("%.2f",Double.valueOf(new BigDecimal(investorInfo.getInvestingMoney()).toPlainString())));
					
					profitNowTv.setText(String.format("%.2f",Double.valueOf(new BigDecimal(investorInfo.getInvestingProfit()).toPlainString())));
					
				}else{
					ToastHelper.showToast("未获取到投资数据！");
				}
			}else{
				ToastHelper.showToast(R.string.tip_connect_server_failed);
			}
		}else if(reqType == 42){//查询产品信息
			if (resultObj != null) {
				ArrayList<ProductData> product = (ArrayList<ProductData>) resultObj;
				if (product != null && product.size() > 0) {

					// Each product reply builds a new adapter over the new list.
					products = product;
					productAdapter = new ProductAdapter(ManageMoneyActivity.this, products, productClickListener);
					productListView.setAdapter(productAdapter);

				} else {
					ToastHelper.showToast("未获取到任何产品数据！");
				}
			} else {
				ToastHelper.showToast(R.string.tip_connect_server_failed);
			}
		}
	}

	/**
	 * The start and end hooks are empty, so these requests show no progress dialog.
	 */
	@Override
	public void onRequestStart(int requestCode) {
		
	}

	@Override
	public void onRequestEnd(int requestCode) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//购买成功后关闭本页
		super.onActivityResult(requestCode, resultCode, data);
		// A null data means the detail screen finished without returning its Intent, for example
		// on a back press; this screen then stays open.
		if(data == null){
			return;
		}
		
		if(resultCode == RESULT_OK){
			finish();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_money);
		initViews();
		// If the login check fails, the activity closes before either request is sent.
		userData = PhonePospApi.getInstance2().getUser();
		if(!AccountUtils.checkLogin(this, userData)){
			finish();
		}else{
			PhonePospApi.getInstance2().queryInvestors(this, userData.getSaruNum());
			PhonePospApi.getInstance2().loadProducts(this);
		}
	}

}
