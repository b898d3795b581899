/*
 * Runs the amount-entry keypad for taking a payment. onClick() builds the amount as text: it
 * limits the integer part to 7 digits and the fraction to 2, replaces a lone leading zero and
 * accepts one decimal point. The retail and wholesale buttons set consumeType. The collect button
 * checks the amount, turns on Bluetooth and opens a payment activity chosen by the stored
 * "device_type", passing the consume type and the amount, then closes this screen. Separately, a
 * pre-draw listener measures the 1 key once and hands the keypad resizing to layoutHandler.
 */
package com.hf.pay.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.QPos.QPos_PayActivity;
import com.hf.pay.R;
import com.hf.pay.YFMpos.YF_PayActivity;
import com.hf.pay.util.PreferenceStore;

/**
 * 收款 输入金额界面
 */
public class MakeCollAmountActivity extends BaseActionBarActivity {
    /**
     * Retail/wholesale toggle. The selected button gets green text and the rate_bg background,
     * while the other gets dark text and no background.
     */
    private Button wholesaleButton;
    private Button retailButton;

    /**
     * Only num0, num1, num4, num7, the point key and the back key are resized by layoutHandler;
     * the other keys keep their layout sizes.
     */
    private Button num0Button;
    private Button num1Button;
    private Button num2Button;
    private Button num3Button;
    private Button num4Button;
    private Button num5Button;
    private Button num6Button;
    private Button num7Button;
    private Button num8Button;
    private Button num9Button;
    private Button pointButton;
    private ImageView backButton;
    private TextView displayText;

    /**
     * Holds the typed amount as text, e.g. "12.5". It is parsed to a double only when the collect
     * button is pressed.
     */
    private StringBuilder amountBuilder = new StringBuilder();
    private String consumeType = "03";//消费类型，默认零售

    /**
     * Makes the pre-draw listener act only once. The listener stays registered and runs on every
     * draw, but later calls only return true.
     */
    boolean viewMeasured;//判断布局是否完成
    /**
     * Starts as the full screen width in onCreate(), then is replaced by the measured width of the
     * 1 key.
     */
    int buttonWidth;//输入按钮的宽度
    int buttonHeight;
    /**
     * Receives the message sent from onPreDraw(), so the layout changes run in a later message
     * rather than inside the pre-draw callback.
     */
    private Handler layoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int margins = AppUtils.dipToPx(MakeCollAmountActivity.this, 1);//按钮间的间隔

            // Height stays the screen width divided by 4 and is not recalculated from the measured
            // key. For example, a 1080 px screen gives 270 px keys.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            num1Button.setLayoutParams(params);
            num4Button.setLayoutParams(params);
            num7Button.setLayoutParams(params);

            params = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
            // The point key gets a 1 dp left gap.
            params.setMargins(margins, 0, 0, 0);
            pointButton.setLayoutParams(params);

            // The 0 key is made one gap wider than the others. For example, with a 270 px key and
            // 1 dp = 3 px, it becomes 273 px.
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(buttonWidth + margins, buttonHeight);
            num0Button.setLayoutParams(params2);

            // Insets the back icon by 3/8 of the key width on every side. For example, 270 * 3 / 8
            // = 101 px, which leaves 68 px for the icon.
            int padding = buttonWidth * 3 / 8;
            backButton.setPadding(padding, padding, padding, padding);
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        String amount = amountBuilder.toString();// 显示的金额
        // Digit limits apply only to a non-empty amount, and the point, back, collect, retail and
        // wholesale keys are exempt. With 7 integer digits (e.g. "1234567") or 2 decimals (e.g.
        // "12.34"), further digits are ignored.
        if (!amount.equals("") && v.getId() != R.id.point_btn && v.getId() != R.id.num_back_btn && v.getId() != R.id.make_coll_btn
                && v.getId() != R.id.retail_btn && v.getId() != R.id.wholesale_btn) {//金额位数已满时忽略输入
            // Splits on a literal dot. "12." yields just ["12"], so the contains() check is needed
            // to tell it apart from "12".
            String[] arr = amount.split("\\.");
            if (arr.length == 1 && !amount.contains(".")) {//不带小数
                if (arr[0].length() >= 7) {//整数最多7位
                    return;
                }
            } else {//带小数
                // With "12." the array has one element, so this branch lets the first decimal
                // digit through.
                if (arr.length == 2 && arr[1].length() >= 2) {//两位小数
                    return;
                }
            }
        }
        switch (v.getId()) {
            case R.id.num_1_btn:
                // Uses the snapshot taken before the switch. For example, "0" drops its zero and
                // becomes "1", while "0.5" keeps it and becomes "0.51".
                if (amount.startsWith("0") && !amount.startsWith("0.")) {
                    amountBuilder.deleteCharAt(amountBuilder.length() - 1);
                }
                amountBuilder.append("1");
                displayText.setText(amountBuilder);
                break;
            case R.id.num_2_btn:
                if (amount.startsWith("0") && !amount.startsWith("0.")) {
                    amountBuilder.deleteCharAt(amountBuilder.length() - 1);
                }
                amountBuilder.append("2");
                displayText.setText(amountBuilder);
                break;
            case R.id.num_3_btn:
                if (amount.startsWith("0") && !amount.startsWith("0.")) {
                    amountBuilder.deleteCharAt(amountBuilder.length() - 1);
                }
                amountBuilder.append("3");
                displayText.setText(amountBuilder);
                break;
            case R.id.retail_btn:
                consumeType = "03";//03为零售，05为批发
                wholesaleButton.setTextColor(Color.parseColor("#3a4b60"));
                retailButton.setTextColor(Color.parseColor("#69BB64"));
                // A resource id of 0 removes the background.
                wholesaleButton.setBackgroundResource(0);
                retailButton.setBackgroundResource(R.drawable.rate_bg);
                break;
            case R.id.num_4_btn:
                if (amount.startsWith("0") && !amount.startsWith("0.")) {
                    amountBuilder.deleteCharAt(amountBuilder.length() - 1);
                }
                amountBuilder.append("4");
                displayText.setText(amountBuilder);
                break;
            case R.id.num_5_btn:
                if (amount.startsWith("0") && !amount.startsWith("0.")) {
                    amountBuilder.deleteCharAt(amountBuilder.length() - 1);
                }
                amountBuilder.append("5");
                displayText.setText(amountBuilder);
                break;
            case R.id.num_6_btn:
                if (amount.startsWith("0") && !amount.startsWith("0.")) {
                    amountBuilder.deleteCharAt(amountBuilder.length() - 1);
                }
                amountBuilder.append("6");
                displayText.setText(amountBuilder);
                break;
            case R.id.wholesale_btn:
                consumeType = "05";
                retailButton.setTextColor(Color.parseColor("#3a4b60"));
                wholesaleButton.setTextColor(Color.parseColor("#69BB64"));
                retailButton.setBackgroundResource(0);
                wholesaleButton.setBackgroundResource(R.drawable.rate_bg);
                break;
            case R.id.num_7_btn:
                if (amount.startsWith("0") && !amount.startsWith("0.")) {
                    amountBuilder.deleteCharAt(amountBuilder.length() - 1);
                }
                amountBuilder.append("7");
                displayText.setText(amountBuilder);
                break;
            case R.id.num_8_btn:
                if (amount.startsWith("0") && !amount.startsWith("0.")) {
                    amountBuilder.deleteCharAt(amountBuilder.length() - 1);
                }
                amountBuilder.append("8");
                displayText.setText(amountBuilder);
                break;
            case R.id.num_9_btn:
                if (amount.startsWith("0") && !amount.startsWith("0.")) {
                    amountBuilder.deleteCharAt(amountBuilder.length() - 1);
                }
                amountBuilder.append("9");
                displayText.setText(amountBuilder);
                break;
            case R.id.num_0_btn:
                // A lone "0" ignores another 0, so "00" is never formed. An empty amount becomes
                // "0".
                if (amount.startsWith("0") && !amount.startsWith("0.")) {
                    break;
                }
                amountBuilder.append("0");
                displayText.setText(amountBuilder);
                break;
            case R.id.point_btn:
                // A point needs at least one digit before it and is accepted only once, so the
                // amount never starts with "." or holds two points.
                if (amountBuilder.length() != 0 && !amountBuilder.toString().contains(".")) {
                    amountBuilder.append(".");
                    displayText.setText(amountBuilder);
                }
                break;
            case R.id.num_back_btn:
                // Back on an empty amount changes nothing but still refreshes the display.
                if (amountBuilder.length() > 0) {
                    amountBuilder.deleteCharAt(amountBuilder.length() - 1);
                }
                displayText.setText(amountBuilder);
                break;
            case R.id.make_coll_btn:
                // Reads the displayed text with spaces removed. It mirrors amountBuilder, because
                // every edit above copies the builder to the view.
                String displayAmount = displayText.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(displayAmount)) {
                    ToastHelper.showToast("收款金额不可为空！");
                    return;
                }
                // A trailing point still parses, so "12." gives 12.0. Amounts such as "0" or "0.0"
                // fail the one-cent check below.
                double amountF = Double.valueOf(displayAmount);
                if (amountF < 0.01) {
                    ToastHelper.showToast("收款金额不可小于一分！");
                    return;
                }
                // Bluetooth is requested on for every payment, even when the audio reader is used.
                // Devices with no adapter skip this step.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null) {
                    mBluetoothAdapter.enable();
                }
                // "bluetooth" opens QPos_PayActivity, and "audio" or an empty value opens
                // YF_PayActivity. Any other non-empty value starts nothing, but the screen still
                // finishes.
                String type = PreferenceStore.getInstance(this).getString("device_type");
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("bluetooth")) {
                        Intent intent = new Intent(this, QPos_PayActivity.class);
                        // The consume type extra is keyed by the ConsumeTypeChoiceActivity class
                        // name, and the amount is sent as a double under "amount".
                        intent.putExtra(ConsumeTypeChoiceActivity.class.getName(), consumeType);
                        intent.putExtra("amount", amountF);
                        startActivity(intent);
                    } else if (type.equals("audio")) {
                        Intent intent = new Intent(this, YF_PayActivity.class);
                        intent.putExtra(ConsumeTypeChoiceActivity.class.getName(), consumeType);
                        intent.putExtra("amount", amountF);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(this, YF_PayActivity.class);
                    intent.putExtra(ConsumeTypeChoiceActivity.class.getName(), consumeType);
                    intent.putExtra("amount", amountF);
                    startActivity(intent);
                }
                // This screen closes after any valid collect press, so returning from the payment
                // screen does not bring the keypad back.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_coll_cash_layout);

        setTitle("收款");
        getSupportActionBar().show();
        wholesaleButton = (Button) findViewById(R.id.wholesale_btn);
        retailButton = (Button) findViewById(R.id.retail_btn);


        num0Button = (Button) findViewById(R.id.num_0_btn);
        num1Button = (Button) findViewById(R.id.num_1_btn);
        num2Button = (Button) findViewById(R.id.num_2_btn);
        num3Button = (Button) findViewById(R.id.num_3_btn);
        num4Button = (Button) findViewById(R.id.num_4_btn);
        num5Button = (Button) findViewById(R.id.num_5_btn);
        num6Button = (Button) findViewById(R.id.num_6_btn);
        num7Button = (Button) findViewById(R.id.num_7_btn);
        num8Button = (Button) findViewById(R.id.num_8_btn);
        num9Button = (Button) findViewById(R.id.num_9_btn);
        pointButton = (Button) findViewById(R.id.point_btn);
        backButton = (ImageView) findViewById(R.id.num_back_btn);
        displayText = (TextView) findViewById(R.id.display_screen_tv);

        //监听输入按钮的布局，以改变其大小
        buttonWidth = getWindowManager().getDefaultDisplay().getWidth() ;
        // Key height is fixed here, from the screen width, before the keys are measured.
        buttonHeight = buttonWidth / 4;
        // Pre-draw runs after measurement, so the 1 key's measured width is available there.
        num1Button.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!viewMeasured) {
                    buttonWidth = num1Button.getMeasuredWidth();
                    Logger2.log("width:" + buttonWidth);
                    viewMeasured = true;
                    layoutHandler.sendEmptyMessage(1);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });
    }
}
