/*
 * Inflates the bank list layout and keeps a reference to its ListView; no adapter or listener is
 * attached here.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;

public class BankListActivity extends BaseActionBarActivity {
    private ListView bankListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        bankListView = (ListView) findViewById(R.id.bank_list);
    }
}
