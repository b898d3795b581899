/*
 * Shows the account balance query layout; the activity only sets its content view and adds no
 * behavior of its own.
 */
package com.hf.pay.activity;

import android.os.Bundle;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;

public class QueryAccountBalanceActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_balance_query_layout);
    }


}
