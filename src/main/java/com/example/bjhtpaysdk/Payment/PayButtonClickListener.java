/*
 * Shared click handler for the payment screen's confirm, get-code and cancel buttons, which it
 * tells apart by resource ids looked up at click time. Each click first hides the soft keyboard
 * for both input fields. Confirm and get-code validate the trimmed phone number and read the pay
 * type from the button's tag. They check that PayUtils.getOperatorType matches what that type
 * needs, then hand off to YoufPayment with the activity's payCallback. A failed check only shows a
 * toast. Cancel delegates to resetPayState.
 */
package com.example.bjhtpaysdk.Payment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.example.bjhtpaysdk.util.ResourceUtil;

/**
 * "支付"的事件
 */
class PayButtonClickListener implements View.OnClickListener {

    final YoufPayActivity activity;

    PayButtonClickListener(YoufPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Each field is checked for null on its own, so the keyboard is hidden for whichever field
        // exists.
        if (activity.mobileEdit != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.mobileEdit.getWindowToken(), 0);
        }
        if (activity.mobileKeyEdit != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.mobileKeyEdit.getWindowToken(), 0);
        }

        // Ids are resolved by name through ResourceUtil, so the layout must name them
        // pay_back_enter, pay_get_mobile_key and pay_back_cancel for any branch to match.
        if (view.getId() == ResourceUtil.getResourceId(activity, "id", "pay_back_enter")) {
            // 点击"支付"
            String payMobile = activity.mobileEdit.getText().toString().trim();
            String verifyCode = activity.mobileKeyEdit.getText().toString().trim();
            String error = PayUtils.validatePhoneNumber(payMobile);
            // validatePhoneNumber returns an empty string when the number passes and a message to
            // show otherwise.
            if (!error.equals("")) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            } else {
                // Joining the tag to an empty string turns it into text, giving "null" when no tag
                // is set; that matches no branch below and nothing happens.
                String payType = "" + ((Button) view).getTag();

                // Types 6 and 9 both need operator type 1, and only type 9 needs a verification
                // code. Type 6 creates an order directly, while type 9 submits the code through
                // submitUnicomCode.
                if (payType.equals("6") || payType.equals("9")) {
                    // 移动
                    if (PayUtils.getOperatorType(payMobile) != 1) {
                        Toast.makeText(activity, "请输入正确中国移动手机号码", Toast.LENGTH_SHORT).show();
                    } else if (verifyCode.equals("") && payType.equals("9")) {
                        Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                    } else {
                        YoufPayment.isPaying = true;

                        // 提交收集到的手机号/验证码
                        YoufPayment.orderInfo.tel = payMobile;
                        if (payType.equals("6")) {
                            YoufPayment.makeOrder(payType, activity.payCallback);
                        } else if (payType.equals("9")) {
                            YoufPayment.submitUnicomCode(verifyCode, activity.payCallback);
                        }
                    }
                } else if (payType.equals("8")) {
                    // 电信
                    if (PayUtils.getOperatorType(payMobile) != 3) {
                        Toast.makeText(activity, "请输入正确中国电信手机号码", Toast.LENGTH_SHORT).show();
                    } else if (activity.mobileKeyLayout.getVisibility() == View.GONE || !verifyCode.equals("")) {
                        // Reached when the code field is hidden or a code was typed; an empty code
                        // with the field shown falls to the toast below.
                        YoufPayment.isPaying = true;

                        // 提交收集到的手机号/验证码
                        YoufPayment.orderInfo.tel = payMobile;
                        YoufPayment.makeOrder(payType, activity.payCallback);
                    } else {
                        Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                    }
                } else if (payType.equals("22")) {
                    // Type 22 needs operator type 2 and submits through submitTelecomSms, without
                    // setting isPaying or orderInfo.tel as the other branches do.
                    if (PayUtils.getOperatorType(payMobile) != 2) {//1-移动，2-联通，3-电信
                        Toast.makeText(activity, "请输入正确中国联通手机号码", Toast.LENGTH_SHORT).show();
                    } else if (activity.mobileKeyLayout.getVisibility() == View.GONE || !verifyCode.equals("")) {
                        // 提交收集到的手机号/验证码
                        YoufPayment.submitTelecomSms(verifyCode, activity.payCallback);
                    } else {
                        Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (view.getId() == ResourceUtil.getResourceId(activity, "id", "pay_get_mobile_key")) {
            // 获取手机验证码
            String payMobile = activity.mobileEdit.getText().toString().trim();
            String error = PayUtils.validatePhoneNumber(payMobile);
            if (!error.equals("")) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            } else {
                String payType = "" + ((Button) view).getTag();

                // Each type is matched only against its own operator: 8 needs type 3, 9 needs type
                // 1 and 22 needs type 2. Any other tag skips all three checks and goes on to
                // create an order.
                if (PayUtils.getOperatorType(payMobile) != 3 && payType.equals("8")) {
                    Toast.makeText(activity, "请输入正确中国电信手机号码", Toast.LENGTH_SHORT).show();
                } else if (PayUtils.getOperatorType(payMobile) != 1 && payType.equals("9")) {
                    Toast.makeText(activity, "请输入正确中国移动手机号码", Toast.LENGTH_SHORT).show();
                } else if (PayUtils.getOperatorType(payMobile) != 2 && payType.equals("22")) {
                    Toast.makeText(activity, "请输入正确中国联通手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    // 开启验证读秒
                    activity.payHelper = new CountdownThread(activity);
                    // Thirty seconds are set before start, so the thread's first loop check sees a
                    // non-negative count. The button stays disabled until CountdownHandler
                    // re-enables it at zero.
                    activity.countdownSeconds = 30;
                    activity.getMobileKeyButton.setEnabled(false);
                    activity.payHelper.start();
                    activity.mobileKeyEdit.setHint("请输入验证码");

                    // 提交收集到的手机号/验证码
                    YoufPayment.orderInfo.tel = payMobile;
                    // Requesting a code also creates the order for the chosen pay type, using the
                    // phone number just stored in orderInfo.tel.
                    YoufPayment.makeOrder(payType, activity.payCallback);
                }
            }
        } else if (view.getId() == ResourceUtil.getResourceId(activity, "id", "pay_back_cancel")) {
            // Cancel skips all validation and only calls resetPayState.
            activity.resetPayState();
        }
    }
}
