/*
 * Settings screen for the signed-in account: it shows the account name, the real-name verification
 * state and whether a card reader is bound, and sends taps to the password, device, binding and
 * verification screens. The cached user in userData is read from PhonePospApi when the host
 * activity is created and each time the fragment is shown again. It is also replaced when a
 * request with code 3 succeeds. Verification either logs in again with the stored credentials or
 * opens AccountAuthCheckActivity for a result, and a successful return triggers the same login.
 * That login's response then refreshes the verification label through refreshAuthState.
 */
package com.hf.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

public class FragmentSetting extends Fragment implements View.OnClickListener, HttpEngine.OperationListener {
    private LinearLayout choiceDeviceTypeLayout;
    private LinearLayout modifyPasswordLayout;
    private LinearLayout authLayout;
    private LinearLayout banderDeviceTypeLayout;
    /**
     * Cached user whose renMark drives both the label and the click rules; onClick reads it
     * without a null check, so it must be set in onActivityCreated before any tap arrives.
     */
    private UserData userData;
    private TextView authStateTv;
    private TextView accountNameTv;
    private TextView banderDeviceTv;
    private Button signOutButton;
    /**
     * Request code for AccountAuthCheckActivity; onActivityResult acts only on this code.
     */
    private final int REQUEST_CODE_AUTH = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coffers_layout, container, false);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries an intent triggers a fresh login; a cancelled or empty
        // return leaves the shown state unchanged.
        if (requestCode == REQUEST_CODE_AUTH && resultCode == Activity.RESULT_OK && data != null) {
            String userName = AccountUtils.getAccountName(getActivity());
            String pwd = AccountUtils.getAccountPassword(getActivity());
            // Logs in again with the stored credentials so the server's new verification state
            // comes back through onSuccess.
            PhonePospApi.getInstance2().login(this, userName, pwd, "4");
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, int status) {
        // Only request code 3 is handled. A null result shows the connection tip, a non-zero
        // result code shows the server message, and result code 0 replaces userData and redraws
        // the label.
        if (requestCode == 3) {
            if (result != null) {
                userData = (UserData) result;
                if (userData.getResultCode() == 0) {
                    refreshAuthState();
                } else {
                    ToastHelper.showToast(userData.getMessage());
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onRequestStart(int requestCode) {
        if (requestCode == 3) {
            ToastHelper.showProgressDialog(getActivity(), "正在刷新用户状态...", null, true);
        }
    }

    @Override
    public void onRequestEnd(int requestCode) {
        // Dismisses for every request code, although onRequestStart shows the dialog only for code
        // 3.
        ToastHelper.dismissProgressDialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the host activity, so these ids must resolve in the
        // activity's hierarchy by this point.
        banderDeviceTypeLayout = (LinearLayout) getActivity().findViewById(R.id.bander_device_type_ll);
        banderDeviceTypeLayout.setOnClickListener(this);
        banderDeviceTv = (TextView) getActivity().findViewById(R.id.bander_device_tv);
        authLayout = (LinearLayout) getActivity().findViewById(R.id.real_name_auth_ll);
        authLayout.setOnClickListener(this);
        signOutButton = (Button) getActivity().findViewById(R.id.sign_out_btn);
        signOutButton.setOnClickListener(this);
        modifyPasswordLayout = (LinearLayout) getActivity().findViewById(R.id.modify_password_ll);
        modifyPasswordLayout.setOnClickListener(this);
        choiceDeviceTypeLayout = (LinearLayout) getActivity().findViewById(R.id.choice_device_type_ll);
        choiceDeviceTypeLayout.setOnClickListener(this);

        authStateTv = (TextView) getActivity().findViewById(R.id.auth_state_tv);
        accountNameTv = (TextView) getActivity().findViewById(R.id.account_name_tv);
        String accountName = AccountUtils.getAccountName(getActivity());
        accountNameTv.setText(accountName);
        userData = PhonePospApi.getInstance2().getUser();
        // refreshAuthState needs both authStateTv and userData, so it runs only after both are
        // assigned above.
        refreshAuthState();

        // A non-empty key62 counts as a bound reader, and the row is disabled so binding cannot be
        // started again.
        if (!TextUtils.isEmpty(userData.getKey62())) {
            banderDeviceTypeLayout.setEnabled(false);
            banderDeviceTv.setText("已绑定刷卡器");
        } else {
            banderDeviceTv.setText("未绑定");
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the transition to visible re-reads the cached user, so changes made on other
        // screens appear. Hiding does nothing.
        if (!hidden) {
            userData = PhonePospApi.getInstance2().getUser();
            refreshAuthState();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.choice_device_type_ll:
                intent = new Intent(getActivity(), ChoiceDeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.bander_device_type_ll:
                String renmark = userData.getRenMark();
                // Binding is allowed only for renMark "3" or "1", the submitted and verified
                // states named in refreshAuthState. Any other value, including null, shows the
                // verify-first toast.
                if ("3".equals(renmark) || "1".equals(renmark)) {
                    intent = new Intent(getActivity(), BanderDeviceActivity.class);
                    startActivity(intent);
                } else {
                    ToastHelper.showToast("请先进行实名认证");
                }
                break;
            case R.id.real_name_auth_ll:
                // With renMark "3" the form is already submitted, so a login fetches the current
                // state instead of reopening the form.
                if ("3".equals(userData.getRenMark())) {
                    String userName = AccountUtils.getAccountName(getActivity());
                    String pwd = AccountUtils.getAccountPassword(getActivity());
                    PhonePospApi.getInstance2().login(this, userName, pwd, "4");
                } else {
                    intent = new Intent(getActivity(), AccountAuthCheckActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_AUTH);
                }
                break;
            case R.id.modify_password_ll:
                intent = new Intent(getActivity(), ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.sign_out_btn:
                AccountUtils.logout(getActivity());
                break;
        }
    }

    private void refreshAuthState() {
        // When checkLogin returns false, the label is left untouched.
        boolean result = AccountUtils.checkLogin(getActivity(), userData);
        if (result) {
            String renMark = userData.getRenMark();
            // Only "1" disables the verification row. "3" means submitted but not verified, and
            // any other value, null included, is shown as unverified.
            if ("1".equals(renMark)) {
                authStateTv.setText("已认证激活");
                authLayout.setEnabled(false);
            } else if ("3".equals(renMark)) {
                authStateTv.setText("已提交审核，还未认证");
            } else {
                authStateTv.setText("未认证");
            }
            Logger2.log("返回的认证状态：" + renMark);
        }
    }
}
