/*
 * Sets up the balance-query screen: it shows the action bar and title, finds the card-number and
 * password fields, and sends the next button's clicks to onClick, which passes them to the base
 * class.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.views.ClearEditText;
import com.hf.pay.R;

public class BalanceQueryActivity extends BaseActionBarActivity {
    private EditText cardNumEdit;
    private ClearEditText cardPassEdit;
    private Button nextButton;

    /**
     * Only delegates to initView, which onCreate calls after setContentView so the view lookups
     * find this layout.
     */
    private void init() {
        initView();
    }

    private void initView() {
        getSupportActionBar().show();
        setTitle("余额查询");
        cardNumEdit = (EditText) findViewById(R.id.bank_card_num_edit);
        cardPassEdit = (ClearEditText) findViewById(R.id.bank_card_pass_cedit);
        nextButton = (Button) findViewById(R.id.next_step_btn);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_query);
        init();
    }

}
