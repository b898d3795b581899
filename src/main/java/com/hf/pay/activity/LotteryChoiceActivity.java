/*
 * Titled entry screen where any view routed to onClick opens LotteryActivity.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;

public class LotteryChoiceActivity extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_choice);
        setTitle("彩票");
        getSupportActionBar().show();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // No id check is made, so every click reaching this handler starts LotteryActivity.
        startActivity(new Intent(this, LotteryActivity.class));
    }
}
