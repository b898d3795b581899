/*
 * Displays one message's title, content and time, read from the MessageData extra that
 * MessageActivity stores under the class's simple name.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;
import com.hf.pay.data.MessageData;

/**
 * 消息内容
 */
public class MsgContentActivity extends BaseActionBarActivity {
	
	private TextView titleTv;//标题
	
	private TextView contentTv;//内容
	
	private TextView timeTv;//时间
	
	private MessageData messageData;
	
	
	private void initViews(){
		setTitle("消息详情");
		getSupportActionBar().show();
		titleTv = (TextView)findViewById(R.id.msg_title_tv);
		contentTv = (TextView)findViewById(R.id.msg_content_tv);
		timeTv = (TextView)findViewById(R.id.msg_time_tv);
		
		messageData = getIntent().getParcelableExtra(MessageData.class.getSimpleName());
		
		// Without the extra, the three text views keep their layout defaults.
		if(messageData!= null){
			
			titleTv.setText(messageData.getMsName());
			
			contentTv.setText(messageData.getMsContent());
			
			timeTv.setText(messageData.getMsTime());
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_content);
		initViews();
	}
	
}
