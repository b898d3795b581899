/*
 * Shows a static "about us" layout under a visible action bar, with no logic of its own.
 */
package com.hf.pay.activity;

import android.os.Bundle;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;

public class AboutUsActivity extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_layout);
        setTitle("关于我们");
        getSupportActionBar().show();
    }
}
