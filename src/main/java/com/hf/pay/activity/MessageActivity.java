/*
 * Lists the user's messages in a pull-to-refresh list with paging, and opens a message's details
 * on tap. Pull-down reloads page 1 and pull-up asks for the next page, both with a page size of
 * 100. Replies arrive in onSuccess as type 46, which posts them to messageHandler instead of
 * touching the list. The handler replaces the list on refresh, appends on load more, and ends with
 * WHAT_FINISH to notify the adapter and stop the spinner. pageIndex is shared by the pull
 * listeners and onSuccess to choose between replacing and appending.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.ToastHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hf.pay.R;
import com.hf.pay.adapter.MessageAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.MessageData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.util.ArrayList;

public class MessageActivity extends BaseActionBarActivity implements
		HttpEngine.OperationListener {

	/**
	 * Lets the anonymous listeners pass this activity as the context and request callback.
	 */
	private MessageActivity self = this;
	
	private UserData userData;

	private ArrayList<MessageData> messages;

	private PullToRefreshListView messageListView;
	
	private MessageAdapter messageAdapter;
	
	private final int PAGE_SIZE = 100;
	/**
	 * One-based page number, reset to 1 on pull-down and incremented on pull-up.
	 */
	private int pageIndex = 1;
	
	/**
	 * Codes for messageHandler: replace the list, append to it, or finish the refresh.
	 */
	private final int WHAT_REFRESH = 1;
	private final int WHAT_LOAD_MORE = 2;
	private final int WHAT_FINISH = 3;
	
	/**
	 * If the login check fails, the activity finishes and no list is wired or loaded.
	 */
	private void initViews() {

		setTitle("消息中心");
		
		getSupportActionBar().show();
		
		userData = PhonePospApi.getInstance2().getUser();
		if(!AccountUtils.checkLogin(this, userData)){
			finish();
		}else{
			messageListView = (PullToRefreshListView) findViewById(R.id.msg_stream_ptrl);
			// BOTH enables pull-down refresh and pull-up loading.
			messageListView.setMode(PullToRefreshBase.Mode.BOTH);
			messageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					pageIndex = 1;//刷新恢复起始页
					PhonePospApi.getInstance2().loadMessages(self, pageIndex, PAGE_SIZE);
				}
				
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					pageIndex++;
					PhonePospApi.getInstance2().loadMessages(self, pageIndex, PAGE_SIZE);
				}
			});
			messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Looks up the message by the row id, so the adapter's item id must equal the
					// item's index in messages.
					MessageData message = messages.get((int) id);

					Intent intent = new Intent(self,MsgContentActivity.class);
					intent.putExtra(MessageData.class.getSimpleName(), message);
					startActivity(intent);
				}
			});
			// Created once; the adapter keeps this same instance, so the handler updates it in
			// place.
			messages = new ArrayList<MessageData>();
			PhonePospApi.getInstance2().loadMessages(this, pageIndex, PAGE_SIZE);
			
		}

	}

	@Override
	public void onSuccess(int reqType, Object resultObj, int status) {
		// A network failure only stops the spinner; the shown rows are left as they were.
		if(status == 1){
			ToastHelper.showNetworkError();
			messageHandler.sendEmptyMessage(WHAT_FINISH);
		}else if(reqType == 46){
			if (resultObj != null) {
				ArrayList<MessageData> resultList = (ArrayList<MessageData>) resultObj;
				if(resultList.size() > 0){
					
					Message msg = new Message();
					//刷新or加载更多
					if(pageIndex == 1){
						msg.what = WHAT_REFRESH;
					}else{
						msg.what = WHAT_LOAD_MORE;
					}
					
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("sourceDatas", resultList);
					msg.setData(bundle);
					messageHandler.sendMessage(msg);
					
				}else{
					// An empty page sends WHAT_REFRESH with no bundle data, so the handler finds a
					// null list, shows the "no more" toast and only finishes.
					messageHandler.sendEmptyMessage(WHAT_REFRESH);
				}
			} else {
				messageHandler.sendEmptyMessage(WHAT_REFRESH);
				ToastHelper.showToast(R.string.tip_connect_server_failed);
			}
			
		}
	}

	@Override
	public void onRequestStart(int requestCode) {

	}

	@Override
	public void onRequestEnd(int requestCode) {

	}
	
	/**
	 * Built during construction on the main thread, so list changes and adapter calls made here
	 * run on that thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REFRESH:
				Bundle refreshBundle = msg.getData();
				ArrayList<MessageData> refreshList = refreshBundle
						.getParcelableArrayList("sourceDatas");
				if (refreshList == null || refreshList.size() == 0) {
					ToastHelper.showToast("已无更多交易信息");
				}
				
				// 无数据时直接结束刷新状态
				if (refreshList == null) {
					messageHandler.sendEmptyMessage(WHAT_FINISH);
					return;
				}
				
				// Clearing and refilling the same list keeps the adapter's reference valid; the
				// adapter is created only on the first non-null refresh.
				messages.clear();
				messages.addAll(refreshList);
				
				if(messageAdapter == null){
					messageAdapter = new MessageAdapter(self, messages);
					messageListView.setAdapter(messageAdapter);
				}
				
				messageHandler.sendEmptyMessage(WHAT_FINISH);
				break;
			case WHAT_LOAD_MORE:
				Bundle loadMoreBundle = msg.getData();
				ArrayList<MessageData> loadList = loadMoreBundle
						.getParcelableArrayList("sourceDatas");
				if (loadList == null) {
					messageHandler.sendEmptyMessage(WHAT_FINISH);
					return;
				}
				// The appended rows appear once WHAT_FINISH notifies the adapter.
				messages.addAll(loadList);
				messageHandler.sendEmptyMessage(WHAT_FINISH);
				break;
			case WHAT_FINISH:
				// The adapter may still be null if no page has arrived yet; the spinner is stopped
				// either way.
				if (messageAdapter != null) {
					messageAdapter.notifyDataSetChanged();
				}
				messageListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initViews();
	}

}
