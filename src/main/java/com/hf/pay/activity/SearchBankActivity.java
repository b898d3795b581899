/*
 * Lets a logged-in user search bank branches and return one to the caller. A search, from the
 * keyboard's search action or search_btn, sends the space-stripped text and the "bankId" extra to
 * PhonePospApi.queryBranches. The list returned for operation 13 is passed to branchHandler in a
 * Bundle, which replaces branches and refreshes branchAdapter. Tapping a row returns that
 * BranchData on the launching intent, keyed by the class name, with RESULT_OK, while a user who
 * fails AccountUtils.checkLogin has the screen closed before any view is set up.
 */
package com.hf.pay.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.adapter.BranchAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.data.BranchData;
import com.hf.pay.data.UserData;

import java.util.ArrayList;
import java.util.List;

public class SearchBankActivity extends BaseActionBarActivity implements TextView.OnEditorActionListener, HttpEngine.OperationListener {

    private ListView bankList;
    private EditText searchEdit;

    private SearchBankActivity activity = this;
    private UserData userData;
    private List<BranchData> branches;
    private BranchAdapter branchAdapter;
    private String bankId;
    /**
     * The what code branchHandler uses for a new result list.
     */
    private final int msgBranches = 1;

    /**
     * No-argument Handler, bound to the thread that creates the activity, so the list and adapter
     * are changed on that thread.
     */
    private Handler branchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgBranches:
                    Bundle bundle = msg.getData();
                    ArrayList<BranchData> data = bundle.getParcelableArrayList("data");
                    // Clearing first makes each search replace the previous results rather than
                    // add to them; an empty result empties the list view.
                    branches.clear();
                    branches.addAll(data);
                    branchAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_bank_layout);
        bankId = getIntent().getStringExtra("bankId");
        init();
    }

    private void init() {
        getSupportActionBar().show();
        setTitle("");
        userData = PhonePospApi.getInstance2().getUser();
        // When the check fails the activity finishes without initViews, so bankList, branches and
        // branchAdapter are never set.
        if (!AccountUtils.checkLogin(this, userData)) {
            finish();
        } else {
            initViews();
            branches = new ArrayList<>();
            branchAdapter = new BranchAdapter(this, branches);
            bankList.setAdapter(branchAdapter);
            bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id, cast to int, is used as the index into branches, so this relies
                    // on the adapter's ids matching list positions.
                    BranchData data = branches.get((int) id);
                    setResult(RESULT_OK, getIntent().putExtra(BranchData.class.getName(), data));
                    finish();
                }
            });
        }
    }

    private void initViews() {
        bankList = (ListView) findViewById(R.id.bank_list);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchEdit.setOnEditorActionListener(this);
    }

    @Override
    public void onSuccess(int op, Object result, int status) {
        // status 1 is reported as a network error before the operation number is looked at.
        if (status == 1) {
            ToastHelper.showNetworkError();
        } else if (op == 13) {
            // branch query
            if (result != null) {
                ArrayList<BranchData> datas = (ArrayList<BranchData>) result;
                Message msg = new Message();
                msg.what = msgBranches;
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("data", datas);
                msg.setData(bundle);
                branchHandler.sendMessage(msg);
                // The keyboard is hidden only after a non-null result has been handed to the list.
                AppUtils.hideSoftInput(activity);
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    @Override
    public void onRequestStart(int op) {
        // Every operation shows the progress dialog, and onRequestEnd dismisses it for every
        // operation.
        ToastHelper.showProgressDialog(this, "", null, true);
    }

    @Override
    public void onRequestEnd(int op) {
        ToastHelper.dismissProgressDialog(activity);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action sends a query, but returning true consumes every editor action,
        // search or not.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String key = v.getText().toString().replace(" ", "");
            PhonePospApi.getInstance2().queryBranches(activity, key, bankId);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_btn:
                String key = searchEdit.getText().toString().replace(" ", "");
                PhonePospApi.getInstance2().queryBranches(activity, key, bankId);
                break;
            default:
                break;
        }
    }
}
