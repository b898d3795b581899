/*
 * Shows the user agreement as a fixed layout under its own title, with the action bar visible,
 * loading no data and handling no input.
 */
package com.hf.pay.activity;

import android.os.Bundle;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;

/**
 *用户协议界面
 */
public class UserProtocolActivity extends BaseActionBarActivity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_protocol_layout);
        setTitle("用户协议");
        getSupportActionBar().show();
    }
}
