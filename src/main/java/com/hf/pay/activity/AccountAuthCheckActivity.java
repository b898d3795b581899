/*
 * Collects settlement-account details for real-name verification and passes them to
 * AccountAuthActivity. On creation it checks the login, then asks the server for the account's
 * current auth status, the province list and the bank list. Every reply comes back through
 * onSuccess, which picks its branch by requestId. Picking a province clears the city, and the city
 * list is only fetched once a province is picked, so a city is chosen after, and for, the current
 * province. The branch comes back from SearchBankActivity through onActivityResult. When
 * AccountAuthActivity reports RESULT_OK, this screen returns RESULT_OK to its own caller and
 * closes.
 */
package com.hf.pay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.adapter.BankAdapter;
import com.hf.pay.adapter.CityAdapter;
import com.hf.pay.adapter.ProvinceAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.data.BankEntity;
import com.hf.pay.data.BranchData;
import com.hf.pay.data.CityData;
import com.hf.pay.data.ProvinceData;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.UserData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 账户认证页
 */

public class AccountAuthCheckActivity extends BaseActionBarActivity implements HttpEngine.OperationListener {
    private TextView provinceTv;
    private TextView cityTv;
    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    /**
     * Filled by a non-empty requestId 50 reply and stays null until then; showProvinceDialog hands
     * it to the adapter as it is.
     */
    private ArrayList<ProvinceData> provinces;
    /**
     * Replaced by each non-empty requestId 51 reply, just before the city dialog opens.
     */
    private ArrayList<CityData> cities;
    private Dialog provinceDialog;
    private Dialog cityDialog;
    /**
     * Set from the province dialog; its id drives the city query and is sent as the "shengfen"
     * extra.
     */
    private ProvinceData selectedProvince;
    /**
     * Reset to null whenever a new province is picked, so submit asks for a city again.
     */
    private CityData selectedCity;

    private EditText bankChoiceEdit;
    private EditText bankNameEdit;
    private Spinner bankSpinner;
    private EditText accountNumEdit;
    private EditText accountNameEdit;
    private EditText holderIdEdit;
    private TextView resultTv;
    /**
     * Head-office number of the bank picked in the bank_choice_btn dialog, also sent as the
     * "bankId" extra to SearchBankActivity and AccountAuthActivity.
     */
    private String bankId;
    /**
     * Set by the requestId 5 reply; submit refuses to go on while it is null.
     */
    private List<BankEntity> bankList;
    private BankAdapter bankAdapter;
    private UserData userData;
    /**
     * Looked up from the same view id as holderIdEdit; its focus listener replaces it with the
     * view that lost or gained focus.
     */
    private EditText idCard;
    /**
     * Field copy of the ID number taken at submit; the local idNum inside onClick shadows it, so
     * there this.idNum means this field.
     */
    private String idNum;

    /**
     * Lets the anonymous listeners pass the activity as the request callback.
     */
    private AccountAuthCheckActivity activity = this;
    /**
     * Request codes that let onActivityResult tell the branch-search reply from the auth-screen
     * reply.
     */
    private final int BRANCH_REQUEST_CODE = 1;
    private final int AUTH_REQUEST_CODE = 2;

    private void loadBankList() {

        PhonePospApi.getInstance2().loadBankList(this);
    }

    private void initView() {
        setTitle("实名认证");
        getSupportActionBar().show();

        accountNumEdit = (EditText) findViewById(R.id.balance_account_num_edit);
        accountNameEdit = (EditText) findViewById(R.id.balance_account_name_edit);
        resultTv = (TextView) findViewById(R.id.textView);
        holderIdEdit = (EditText) findViewById(R.id.id_num_edit);
        bankChoiceEdit = (EditText) findViewById(R.id.bank_choice_btn);
        bankSpinner = (Spinner) findViewById(R.id.banks_sp);
        idCard = (EditText) findViewById(R.id.id_num_edit);
        // Only losing focus (b false) sends the entered number to loadIdCardUser; gaining focus
        // sends nothing.
        idCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                idCard = (EditText) view;
                if (!b) {
                    PhonePospApi.getInstance2().loadIdCardUser(activity, idCard.getText().toString());
                }
            }
        });
        bankNameEdit = (EditText) findViewById(R.id.bankName);
        bankNameEdit.setOnClickListener(this);


        findViewById(R.id.submit_bt_next).setOnClickListener(this);


        provinceTv = (TextView) findViewById(R.id.province_tv);
        cityTv = (TextView) findViewById(R.id.city_tv);
        provinceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProvinceDialog();
            }
        });
        cityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city query needs the province id, so no city can be fetched before a
                // province is picked; the city dialog opens from onSuccess once the list arrives.
                if (selectedProvince == null) {
                    ToastHelper.showToast("请先选择省份！");
                } else {
                    PhonePospApi.getInstance2().queryCities(activity, String.valueOf(selectedProvince.getProvince_id()));
                }
            }
        });

        // If checkLogin fails, the activity finishes and no request is sent; otherwise the auth
        // status and the province list are requested and their replies land in onSuccess.
        userData = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(activity, userData)) {
            finish();
            return;
        } else {
            PhonePospApi.getInstance2().checkAccountAuth(this, userData.getSaruNum());
            PhonePospApi.getInstance2().loadProvinces(this);
        }

    }

    /**
     * Builds a new dialog on each call from the current cities list; a tap stores the chosen city,
     * shows its name and closes the dialog.
     */
    private void showCityDialog() {
        cityDialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.listview, null);
        cityDialog.setContentView(view);
        cityDialog.setTitle("选择城市");
        ListView cityList = (ListView) view.findViewById(R.id.list);
        cityAdapter = new CityAdapter(this, cities);
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCity = cities.get(i);
                cityTv.setText(selectedCity.getCity_name());
                cityDialog.dismiss();
            }
        });
        cityDialog.show();
    }

    /**
     * Builds a new province picker from provinces on each tap of the province field.
     */
    private void showProvinceDialog() {
        provinceDialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.listview, null);
        provinceDialog.setContentView(view);
        provinceDialog.setTitle("选择省份");
        ListView proList = (ListView) view.findViewById(R.id.list);
        provinceAdapter = new ProvinceAdapter(this, provinces);
        proList.setAdapter(provinceAdapter);
        proList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedProvince = provinces.get(i);
                provinceTv.setText(selectedProvince.getProvince_name());
                // A new province clears the city text and selectedCity, since the old city may
                // belong to another province.
                cityTv.setText("");
                selectedCity = null;
                provinceDialog.dismiss();
            }
        });
        provinceDialog.show();
    }


    public AccountAuthCheckActivity() {
    }

    @Override
    public void onSuccess(int requestId, Object resultObject, int status) {
        // status 1 ends handling for every requestId.
        if (status == 1) {
            ToastHelper.showNetworkError();
            return;
        }
        // requestId 12: when the result code is 0, resultTv shows the server message, or the
        // rejection reason when an error is present; any other code is shown as a toast.
        if (requestId == 12) {
            if (resultObject != null) {
                ResponseResult result = (ResponseResult) resultObject;
                if (result.getResultCode() == 0) {
                    if (TextUtils.isEmpty(result.getError())) {
                        resultTv.setText(result.getMessage());
                    } else {
                        resultTv.setText("否决原因：" + result.getError());
                    }

                } else {
                    ToastHelper.showToast(result.getMessage());
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        } else if (requestId == 5) {
            // requestId 5 carries the bank list; the same bankAdapter backs both the spinner and
            // the bank_choice_btn dialog.
            if (resultObject != null) {
                bankList = (List<BankEntity>) resultObject;
                bankAdapter = new BankAdapter(this, bankList);
                bankSpinner.setAdapter(bankAdapter);
            } else {
                ToastHelper.showToast("连接服务器失败！");
            }

        } else if (requestId == 59) {
            // requestId 59 is checked as an ID-number reply: code 0 is only logged, and any other
            // code shows the server message.
            if (resultObject != null) {
                UserData data = (UserData) resultObject;
                if (data.getResultCode() == 0) {
                    Logger2.log("可用的身份证");
                } else {
                    ToastHelper.showToast(data.getMessage());
                }
            } else {
                ToastHelper.showToast("连接服务器失败！");
            }
        } else if (requestId == 50) {
            // requestId 50: a non-empty list becomes provinces, while an empty or null reply
            // leaves provinces unchanged and shows a toast; the progress dialog is dismissed in
            // every case.
            if (resultObject != null) {
                ArrayList<ProvinceData> pros = (ArrayList<ProvinceData>) resultObject;
                if (pros.size() > 0) {
                    ToastHelper.dismissProgressDialog(activity);
                    provinces = pros;
                } else {
                    ToastHelper.dismissProgressDialog(activity);
                    ToastHelper.showToast("未查询到任何省市！");
                }
            } else {
                ToastHelper.dismissProgressDialog(activity);
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        } else if (requestId == 51) {
            // requestId 51: a non-empty list replaces cities and opens the city picker at once.
            if (resultObject != null) {
                ArrayList<CityData> cityList = (ArrayList<CityData>) resultObject;
                if (cityList.size() > 0) {
                    ToastHelper.dismissProgressDialog(activity);
                    cities = cityList;
                    showCityDialog();
                } else {
                    ToastHelper.dismissProgressDialog(activity);
                    ToastHelper.showToast("未查询到任何省市！");
                }
            } else {
                ToastHelper.dismissProgressDialog(activity);
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }

    }

    @Override
    public void onRequestStart(int requestId) {
    }

    @Override
    public void onRequestEnd(int requestId) {
        // Dismisses the progress dialog for every requestId.
        ToastHelper.dismissProgressDialog(activity);
    }

    /**
     * Branch chosen in SearchBankActivity; submit requires it and sends its branch number as
     * "yinghang".
     */
    private BranchData branchData;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BRANCH_REQUEST_CODE) {
            // A branch reply without RESULT_OK or without data leaves the earlier branch in place.
            if (resultCode == RESULT_OK && data != null) {
                branchData = data.getParcelableExtra(BranchData.class.getName());
                bankNameEdit.setText(branchData.getBankBranchName());
            }
        } else if (requestCode == AUTH_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Success from AccountAuthActivity goes back to this screen's caller along with
                // the intent that started this screen, and then this screen closes.
                setResult(RESULT_OK, getIntent());
                finish();
            }

        }

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.submit_bt_next:
                // Validation runs top to bottom and stops at the first failure, so each tap shows
                // at most one toast. Spaces are removed before each emptiness check, so for
                // example "  " counts as empty.
                String saruNum = userData.getSaruNum();
                Log.e("PayDebug", "商户号：" + saruNum);

                String bankInfo = bankNameEdit.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(bankInfo)) {
                    ToastHelper.showToast("请输入银行卡所在支行信息");
                    return;
                }

                idNum = idCard.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(idNum)) {
                    ToastHelper.showToast("身份证信息不可为空！");
                    return;
                }

                String cardNum = accountNumEdit.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(cardNum)) {
                    ToastHelper.showToast("结算账号不可为空！");
                    return;
                }
                String accountNmae = accountNameEdit.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(accountNmae)) {
                    ToastHelper.showToast("账户名不可为空！");
                    return;
                }
                String idNum = holderIdEdit.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(idNum)) {
                    ToastHelper.showToast("账户名身份证不可为空！");
                    return;
                }
                if (bankList == null) {
                    ToastHelper.showToast("无法获取到银行列表！！");
                    return;
                }
                if (TextUtils.isEmpty(bankId)) {
                    ToastHelper.showToast("银行信息不可为空！");
                    return;
                }
                if (selectedCity == null) {
                    ToastHelper.showToast("请选择城市！");
                    return;
                }
                if (selectedProvince == null) {
                    ToastHelper.showToast("请选择省份！");
                    return;
                }
                if (branchData == null) {
                    ToastHelper.showToast("请输入银行卡所在支行信息");
                    return;
                }
                // Of these values only cities is not checked above; it is non-null once a city has
                // been picked, because the city dialog is only built after cities is set.
                if (bankInfo == null || this.idNum == null || idNum == null || bankId == null || cities == null || selectedProvince == null) {
                    Toast.makeText(this, "请完善上面的信息", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // "shengfen" and "chengshi" carry the province and city ids and "yinghang" the
                    // branch number. "shengfenzheng" is the raw ID field text with its spaces
                    // kept, while "idNum" is the holder ID with spaces removed.
                    Intent intent = new Intent();
                    intent.setClass(this, AccountAuthActivity.class);
                    intent.putExtra("bankInfo", bankInfo);
                    intent.putExtra("saruNum", saruNum);
                    intent.putExtra("cardNum", cardNum);
                    intent.putExtra("accountNmae", accountNmae);
                    intent.putExtra("idNum", idNum);
                    intent.putExtra("bankId", bankId);
                    intent.putExtra("yinghang", branchData.getBankBranchNum());
                    intent.putExtra("shengfen", selectedProvince.getProvince_id());
                    intent.putExtra("chengshi", selectedCity.getCity_id());
                    intent.putExtra("shengfenzheng", idCard.getText().toString());
                    // The reply comes back to onActivityResult under AUTH_REQUEST_CODE.
                    startActivityForResult(intent, AUTH_REQUEST_CODE);
                }
                break;
            case R.id.bankName:
                // Opens the branch search with the current bankId, which is still null if no bank
                // has been picked.
                Intent i = new Intent();
                i.putExtra("bankId", bankId);
                i.setClass(this, SearchBankActivity.class);
                startActivityForResult(i, BRANCH_REQUEST_CODE);
                break;
            case R.id.bank_choice_btn:
                // Lists the loaded banks through bankAdapter; picking one shows the head-office
                // name and stores its number as bankId.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setAdapter(bankAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BankEntity bankEntity = bankList.get(i);
                        bankChoiceEdit.setText(bankEntity.getBankHeadOfficeName());
                        bankId = bankEntity.getBankHeadOfficeNum();
                    }
                });
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_auth2);
        // initView must follow setContentView because it looks up views in this layout.
        // loadBankList runs after it either way.
        initView();
        loadBankList();

    }

    /**
     * Read once, when the class is loaded.
     */
    private static String storageState = Environment.getExternalStorageState();

    /**
     * Read once for each instance, when it is constructed.
     */
    File externalDir = Environment.getExternalStorageDirectory();

}
