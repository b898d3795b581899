/*
 * Menu of three bill buttons for water, electricity and gas. Each button opens LifePayActvity with
 * its BillType under the "id" extra, which that screen reads back to choose its title and
 * messages.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velvovik.library.BaseActionBarActivity;
import com.hf.pay.R;
import com.hf.pay.util.BillType;

public class LifeChoiceActvity extends BaseActionBarActivity {
    private Button waterPayBtn;
    private Button electricPayBtn;
    private Button gasPayBtn;

    @Override
    public void onClick(View v) {
        // The base-class handling runs first. Ids other than the three buttons fall through with
        // no action.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.water_pay_btn:
                intent = new Intent(this, LifePayActvity.class);
                // The "id" key must match the key LifePayActvity reads with getSerializableExtra,
                // or that screen gets null.
                intent.putExtra("id", BillType.WATER);
                startActivity(intent);
                break;
            case R.id.electric_pay_btn:
                intent = new Intent(this, LifePayActvity.class);
                intent.putExtra("id", BillType.ELECTRIC);
                startActivity(intent);
                break;
            case R.id.gas_pay_btn:
                intent = new Intent(this, LifePayActvity.class);
                intent.putExtra("id", BillType.GAS);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_choice_actvity);
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        setTitle("水电煤缴费");
        getSupportActionBar().show();
        waterPayBtn = (Button) findViewById(R.id.water_pay_btn);
        electricPayBtn = (Button) findViewById(R.id.electric_pay_btn);
        gasPayBtn = (Button) findViewById(R.id.gas_pay_btn);

        // The activity is its own listener, so taps on these buttons reach onClick above.
        waterPayBtn.setOnClickListener(this);
        electricPayBtn.setOnClickListener(this);
        gasPayBtn.setOnClickListener(this);

    }
}
