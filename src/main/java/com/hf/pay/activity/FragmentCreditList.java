/*
 * Lists the user's saved credit cards in a swipe-menu list and lets the user add, delete or pay a
 * card. On creation it checks the login and asks the API for the cards. onSuccess handles the list
 * reply (op 24) by refilling the shared banks list, and handles the delete reply (op 26) by
 * removing the row at selectedIndex. A delete can start from the swipe menu or from a button
 * inside a row, and both store the row index in selectedIndex before sending the request, so a
 * reply removes whichever index was stored last. Adding a card and paying each open another screen
 * for a result, which onActivityResult handles.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.AppUtils;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.adapter.SavedBanksAdapter;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.ResponseResult;
import com.hf.pay.data.SavedBanksData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;
import com.hf.pay.views.swipemenulistview.SwipeMenu;
import com.hf.pay.views.swipemenulistview.SwipeMenuCreator;
import com.hf.pay.views.swipemenulistview.SwipeMenuItem;
import com.hf.pay.views.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentCreditList extends Fragment implements View.OnClickListener, HttpEngine.OperationListener {
    private String firstParam;
    private String secondParam;
    private SwipeMenuListView banksListView;
    private SavedBanksAdapter adapter = null;
    /**
     * Rows shown by the adapter; showBanks refills it in place, a successful delete shrinks it,
     * and the click handlers index into it.
     */
    private ArrayList<SavedBanksData> banks = new ArrayList<>();
    private UserData user;
    /**
     * Index of the row whose delete request was sent most recently; it is read when the op 26
     * reply succeeds.
     */
    private int selectedIndex = 0;
    private LinearLayout addLayout;
    private Button addButton;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment_credit_list,
                container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the add-card screen; on RESULT_OK (-1) the card list is fetched again so it
        // includes the new card.
        if (requestCode == 1 && resultCode == -1) {
            PhonePospApi.getInstance2().queryCreditCards(this, user.getSaruNum());
        }
        // Code 2 is the payment screen; a successful payment closes the host activity.
        if (requestCode == 2 && resultCode == -1) {
            getActivity().finish();
        }
    }

    @Override
    public void onSuccess(int op, Object result, int status) {
        // status 1 means no network. Op 24 is the card-list reply and op 26 is the delete
        // reply.
        if (status == 1) {
            ToastHelper.showToast(R.string.tip_net_is_not_available);
        } else if (op == 24) {
            if (result != null) {
                ArrayList<SavedBanksData> sourceDatas = (ArrayList<SavedBanksData>) result;
                // An empty list only shows a "card list is empty" toast and keeps the rows already
                // displayed.
                if (sourceDatas.size() > 0) {
                    ToastHelper.dismissProgressDialog(getActivity());
                    showBanks(sourceDatas);
                } else {
                    ToastHelper.showToast("银行卡为空！");
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        } else if (op == 26) {
            if (result != null) {
                ResponseResult responseResult = (ResponseResult) result;
                if (responseResult.getResultCode() == 0) {
                    ToastHelper.dismissProgressDialog(getActivity());
                    // Example: with three cards and a delete on position 1, the reply removes
                    // banks[1] and the list redraws with two rows.
                    if (adapter != null && banks != null) {
                        banks.remove(selectedIndex);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastHelper.showToast("删除失败！");
                }
            } else {
                ToastHelper.showToast(R.string.tip_connect_server_failed);
            }
        }
    }

    /**
     * The first call creates the adapter around banks; later calls refill that same list and only
     * notify the adapter.
     */
    public void showBanks(ArrayList<SavedBanksData> sourceDatas) {
        banks.clear();
        banks.addAll(sourceDatas);
        if (adapter == null) {
            adapter = new SavedBanksAdapter(getActivity(), banks, deleteClickListener);
            banksListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestStart(int op) {
        // A loading dialog is shown here: "deleting" for op 26 and "loading" for anything else.
        // onRequestEnd dismisses it.
        if (op == 26) {
            ToastHelper.showProgressDialog(getActivity(), "正在删除...", null, false);
        } else {
            ToastHelper.showProgressDialog(getActivity(), "正在加载...", null, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public void onRequestEnd(int op) {
        ToastHelper.dismissProgressDialog(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addLayout = (LinearLayout) getView().findViewById(R.id.credit_add_ll);
        addLayout.setOnClickListener(this);
        addButton = (Button) getView().findViewById(R.id.add_btn);
        addButton.setOnClickListener(this);
        banksListView = (SwipeMenuListView) getView().findViewById(R.id.banks_ptrl);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                // Builds a red delete button 90 dp wide, converted to pixels for the screen
                // density.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xD8, 0x49, 0x48)));
                deleteItem.setWidth(AppUtils.dipToPx(getActivity(), 90.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        banksListView.setMenuCreator(creator);
        banksListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Saved before the request so the op 26 success branch removes this same row.
                selectedIndex = position;
                // The card number of the swiped row tells the server which card to delete.
                PhonePospApi.getInstance2().deleteCreditCard(FragmentCreditList.this, user.getSaruNum(), banks.get(position).getCardNum());
            }
        });
        banksListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        banksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row id, not the position, is used as the index into banks. The chosen card
                // goes to the payment screen as an extra, and that screen's result comes back with
                // request code 2.
                SavedBanksData savedBanksData = (SavedBanksData) banks.get((int) id);
                Intent intent = new Intent(getActivity(), CreditCardPaymentActivity.class);
                intent.putExtra(SavedBanksData.class.getName(), savedBanksData);
                startActivityForResult(intent, 2);
            }
        });

        // The user is taken from the API singleton; without a login the host activity finishes and
        // no list request is sent.
        user = PhonePospApi.getInstance2().getUser();
        if (!AccountUtils.checkLogin(getActivity(), user)) {
            getActivity().finish();
        } else {
            PhonePospApi.getInstance2().queryCreditCards(this, user.getSaruNum());
        }
    }

    /**
     * Passed to the adapter for the delete buttons inside rows; the clicked view's Integer tag is
     * taken as the row index.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            selectedIndex = index;
            PhonePospApi.getInstance2().deleteCreditCard(FragmentCreditList.this, user.getSaruNum(), banks.get(index).getCardNum());
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add row and the add button both open the add-card screen with request code 1.
            case R.id.credit_add_ll:
            case R.id.add_btn:
                startActivityForResult(new Intent(getActivity(), CreditAddActivity.class), 1);
                break;
        }
    }
}
