/*
 * Builds a two-page swipe screen for card-not-present payment, with a credit-card form on page 0
 * and a savings-card form on page 1. initViews runs the setup in a set order: the indicator cursor
 * and tab widths first, then the tabs, then the ViewPager, which inflates both page views, then
 * the two forms, which look up their fields inside those views, and last the login check. Tapping
 * a tab or swiping moves the ViewPager, and PageChangeListener slides the cursor and swaps the
 * title colours. Each form checks its fields, converts the amount to fen and calls PhonePospApi.
 * The reply arrives in onSuccess, which opens NoCardPayActivity when an order id comes back.
 */
package com.hf.pay.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvovik.library.BaseActionBarActivity;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.util.Logger2;
import com.velvovik.library.util.ToastHelper;
import com.hf.pay.R;
import com.hf.pay.api.PhonePospApi;
import com.hf.pay.data.NoCardCheckData;
import com.hf.pay.data.UserData;
import com.hf.pay.util.AccountUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewNoCardPay extends BaseActionBarActivity implements HttpEngine.OperationListener{
    private ImageView cursor;// 动画图片
    private int tabWidth;// 每个标签时的宽度
    private int cursorStart;//指示线条动画起始位置
    private int cursorOffset;// 动画图片偏移量
    private int currentIndex;// 当前页卡编号
    private TextView creditTitleText;//信用卡支付标题TextView
    private TextView savingsTitleText;//储蓄卡支付标题TextView
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private UserData userData;
    private View creditView;
    private View savingView;
    private EditText creditAmountEdit;//支付金额
    private EditText creditCardNumEdit;//信用卡卡号
    private EditText cvv2Edit;//安全码
    private EditText phoneEdit;//信用卡预留手机号
    private Button creditCommitButton;//信用卡提交按钮
    private Spinner monthSpinner;//月下拉列表
    private Spinner yearSpinner;//年下拉列表
    private ArrayAdapter monthAdapter;//月下拉列表适配器
    private ArrayAdapter yearAdapter;//年下拉列表适配器
    /**
     * The month and year defaults are used until a spinner reports a selection.
     */
    private String selectedMonth = "01";//选定的月
    private String selectedYear = "10";//选定的年
    /**
     * Computed once at construction from the defaults ("01" + "10" = "0110"); it is rebuilt from
     * the current spinner values on each credit submit.
     */
    private String expiryDate = selectedMonth + selectedYear;

    private EditText savingAmountEdit;//储蓄卡支付金额EditText
    private EditText savingCardNumEdit;//储蓄卡号EditText
    private EditText cardHolderIdEdit;//身份证号EditText
    private EditText nameEdit;//姓名EditText
    private EditText savingPhoneEdit;//储蓄卡银行预留手机号
    private Button savingCommitButton;//提交按钮

    private void initViews() {
        setTitle("无卡支付");
        getSupportActionBar().show();
        // Order matters: PageChangeListener reads tabWidth when it is built in initViewPager, so
        // initCursor must run first; initCreditView and initSavingView search creditView and
        // savingView, which only exist after initViewPager.
        initCursor();
        initTabs();
        initViewPager();
        initCreditView();
        initSavingView();
        // The login check runs after all views are built, so a failed check calls finish() on a
        // fully set-up screen.
        initUserData();
    }

    private void initUserData() {
        userData = PhonePospApi.getInstance2().getUser();

        if(!AccountUtils.checkLogin(NewNoCardPay.this, userData)){
            this.finish();
        }
    }

    private void initCreditView(){
        creditAmountEdit = (EditText)creditView.findViewById(R.id.amount_pay_edit);
        creditCardNumEdit = (EditText)creditView.findViewById(R.id.credit_num_edit);
        // Regroups the card number into blocks of four as the user types, e.g. typing a fifth
        // digit into "1234" gives "1234 5" with the cursor moved past the new space. The three
        // callbacks share the fields below, in the order before → on → after.
        creditCardNumEdit.addTextChangedListener(new TextWatcher() {

            private char[] chars;// 输入的字符
            int lastLength = 0;// 上次输入的长度
            int currentLength = 0;// 当前输入长度
            boolean formatting = false;// 是否需要格式化
            int cursorPos = 0;           // 光标结束位置
            // Holds a copy of the new text from onTextChanged; afterTextChanged rebuilds the
            // spaced form in it.
            private StringBuffer buffer = new StringBuffer();// 文本输入框当前字符串
            // The number of spaces in the text before the edit; it is compared with the number of
            // spaces inserted to decide how far the cursor moves.
            int spaceCount = 0; // 原来就应该有多少个空格

            @Override
            public void afterTextChanged(Editable s) {
                // 长度变化时重新按4位分组插入空格
                if (formatting) {
                    // DO FORMATTING
                    cursorPos = creditCardNumEdit.getSelectionEnd();
                    // 去除所有空格
                    for (int i = 0; i < buffer.length(); ) {
                        // The index only advances when nothing was deleted, so runs of spaces are
                        // all removed.
                        if (buffer.charAt(i) == ' ')
                            buffer.deleteCharAt(i);
                        else
                            i++;
                    }

                    int insertCount = 0;
                    // 在4.9.14.19处插入空格
                    for (int i = 0; i < buffer.length(); i++) {
                        // Because each insert shifts later characters right, indices 4, 9, 14 and
                        // 19 produce "dddd dddd dddd dddd ddd…" for a digits-only buffer: at most
                        // four spaces, and digits after the fourth space are not grouped.
                        if (i == 4 || i == 9 || i == 14 || i == 19) {
                            buffer.insert(i, ' ');
                            insertCount++;
                        }
                    }

                    // 调整光标位置
                    if (insertCount > spaceCount) {
                        cursorPos += (insertCount - spaceCount);
                    }

                    chars = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), chars, 0);
                    String str = buffer.toString();
                    // Clamps the cursor to the new text, because a shortened string could leave it
                    // past the end.
                    if (cursorPos > str.length()) {
                        cursorPos = str.length();
                    } else if (cursorPos < 0) {
                        cursorPos = 0;
                    }

                    // setText re-enters this watcher; in that nested onTextChanged, formatting is
                    // still true, so it resets to false and the nested afterTextChanged does
                    // nothing, which stops endless recursion.
                    creditCardNumEdit.setText(str);
                    Editable etable = creditCardNumEdit.getText();
                    Selection.setSelection(etable, cursorPos);
                    formatting = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Records the pre-edit length and space count and empties the buffer, so each edit
                // starts from a clean buffer.
                lastLength = s.length();
                if (buffer.length() > 0)
                    buffer.delete(0, buffer.length());

                spaceCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        spaceCount++;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                currentLength = s.length();
                buffer.append(s.toString());

                // Skips formatting when the length is unchanged (e.g. one character replaced by
                // another), when the text has 3 characters or fewer (no space position reached),
                // or when this is the nested call from setText.
                if (currentLength == lastLength || currentLength <= 3
                        || formatting)
                    formatting = false;
                else
                    formatting = true;
            }
        });
        cvv2Edit = (EditText)creditView.findViewById(R.id.cvv2_edit);
        phoneEdit = (EditText)creditView.findViewById(R.id.phone_num_edit);
        creditCommitButton = (Button)creditView.findViewById(R.id.commit_pay_btn);

        // The spinners supply the two parts of the expiry date read in onClick.
        monthSpinner = (Spinner)creditView.findViewById(R.id.month_sp);
        yearSpinner = (Spinner)creditView.findViewById(R.id.year_sp);

        //将可选内容与ArrayAdapter连接起来
        List monthList = Arrays.asList(getResources().getStringArray(R.array.month));
        monthAdapter  = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,  monthList);
        //设置下拉列表的风格
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //将adapter 添加到spinner中
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                Logger2.log("您选择的是：" + monthAdapter.getItem(position));
                // 取出选中的选项
                selectedMonth = String.valueOf(monthAdapter.getItem(position));
                // Keeps the spinner visible after each selection event.
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger2.log("NONE");
                parent.setVisibility(View.VISIBLE);
            }
        });

        // The same setup as the month spinner, fed from R.array.year.
        List yearList = Arrays.asList(getResources().getStringArray(R.array.year));
        //创建一个字符串数组适配器，并绑定数据
        yearAdapter  = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,  yearList);
        //设置下拉列表的风格
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        yearSpinner.setAdapter(yearAdapter);

        //添加事件Spinner事件监听
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                Logger2.log("您选择的是：" + yearAdapter.getItem(position));
                // 取出选中的选项
                selectedYear = String.valueOf(yearAdapter.getItem(position));
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger2.log("NONE");
                parent.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initSavingView(){
        savingAmountEdit = (EditText)savingView.findViewById(R.id.saving_amount_pay_edit);
        savingCardNumEdit = (EditText)savingView.findViewById(R.id.saving_card_num_edit);
        cardHolderIdEdit = (EditText)savingView.findViewById(R.id.card_holder_id_edit);
        nameEdit = (EditText)savingView.findViewById(R.id.name_edit);
        savingPhoneEdit = (EditText)savingView.findViewById(R.id.saving_card_phone_num_edit);
        // The same four-digit grouping as the credit-card field, with its own separate state so
        // the two fields never share a buffer.
        savingCardNumEdit.addTextChangedListener(new TextWatcher() {

            private char[] chars;// 输入的字符
            int lastLength = 0;// 上次输入的长度
            int currentLength = 0;// 当前输入长度
            boolean formatting = false;// 是否需要格式化
            int cursorPos = 0;           // 光标结束位置
            private StringBuffer buffer = new StringBuffer();// 文本输入框当前字符串
            int spaceCount = 0; // 原来就应该有多少个空格

            @Override
            public void afterTextChanged(Editable s) {
                // 长度变化时重新按4位分组插入空格
                if (formatting) {
                    // DO FORMATTING
                    cursorPos = savingCardNumEdit.getSelectionEnd();
                    // 去除所有空格
                    for (int i = 0; i < buffer.length(); ) {
                        if (buffer.charAt(i) == ' ')
                            buffer.deleteCharAt(i);
                        else
                            i++;
                    }

                    int insertCount = 0;
                    // 在4.9.14.19处插入空格
                    for (int i = 0; i < buffer.length(); i++) {
                        if (i == 4 || i == 9 || i == 14 || i == 19) {
                            buffer.insert(i, ' ');
                            insertCount++;
                        }
                    }

                    // 调整光标位置
                    if (insertCount > spaceCount) {
                        cursorPos += (insertCount - spaceCount);
                    }

                    chars = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), chars, 0);
                    String str = buffer.toString();
                    if (cursorPos > str.length()) {
                        cursorPos = str.length();
                    } else if (cursorPos < 0) {
                        cursorPos = 0;
                    }

                    savingCardNumEdit.setText(str);
                    Editable etable = savingCardNumEdit.getText();
                    Selection.setSelection(etable, cursorPos);
                    formatting = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                lastLength = s.length();
                if (buffer.length() > 0)
                    buffer.delete(0, buffer.length());

                spaceCount = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        spaceCount++;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                currentLength = s.length();
                buffer.append(s.toString());

                if (currentLength == lastLength || currentLength <= 3
                        || formatting)
                    formatting = false;
                else
                    formatting = true;
            }
        });
        savingCommitButton = (Button)savingView.findViewById(R.id.saving_commit_pay_btn);
        savingCommitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are stripped from every field before checking, so a value made only of
                // spaces counts as empty.
                String amount = savingAmountEdit.getText().toString().replace(" ", "");
                if(TextUtils.isEmpty(amount)){
                    ToastHelper.showToast("支付金额为空！");
                    return;
                }
                // The amount is multiplied by 100 and rounded into fen: "0.29" gives 29.0, sent as "29"
                // after the int cast. Text that is not a number shows a toast and returns,
                // before the other fields are checked.
                double amountFen;
                try {
                    amountFen = Math.round(Double.valueOf(amount) * 100);
                } catch (NumberFormatException e) {
                    ToastHelper.showToast("支付金额格式不正确！");
                    return;
                }

                // Removes the spaces added by the formatter, so the raw digits are sent.
                String cardNum = savingCardNumEdit.getText().toString().replace(" ", "");
                if(TextUtils.isEmpty(cardNum)){
                    ToastHelper.showToast("储蓄卡号不可为空！");
                    return;
                }

                // The checks stop at the first empty field and show a toast naming it; later
                // fields are not checked.
                String cardHolderId = cardHolderIdEdit.getText().toString().replace(" ", "");
                if(TextUtils.isEmpty(cardHolderId)){
                    ToastHelper.showToast("身份证号不可为空！");
                    return;
                }

                String name = nameEdit.getText().toString().replace(" ", "");
                if(TextUtils.isEmpty(name)){
                    ToastHelper.showToast("姓名不可为空！");
                    return;
                }

                String phone = savingPhoneEdit.getText().toString().replace(" ", "");
                if(TextUtils.isEmpty(phone)){
                    ToastHelper.showToast("手机号不可为空！");
                    return;
                }
                // Sends the phone, the amount in fen as an integer string, the card number, the
                // user's saru number, the ID number and the name; the reply arrives in onSuccess.
                PhonePospApi.getInstance2().queryNoCardStatus(NewNoCardPay.this, phone, String.valueOf((int)amountFen), cardNum, userData.getSaruNum(), cardHolderId, name);
            }
        });
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager(){
        viewPager = (ViewPager) findViewById(R.id.vPager);
        pageViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        // Pages are inflated without a parent; PageListAdapter attaches and detaches these same
        // instances, and the forms read their fields from them.
        creditView = inflater.inflate(R.layout.activity_no_card_pay_check, null);
        savingView = inflater.inflate(R.layout.saving_card_pay_layout, null);
        pageViews.add(creditView);
        pageViews.add(savingView);
        viewPager.setAdapter(new PageListAdapter(pageViews));
        //导航页面在首页
        viewPager.setCurrentItem(0);
        // The listener computes its step from tabWidth when constructed here, which is why
        // initCursor runs before this.
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 初始化头标
     */
    private void initTabs(){
        creditTitleText = (TextView)findViewById(R.id.credit_pay_title_txt);
        savingsTitleText = (TextView)findViewById(R.id.savings_card_title_txt);
        // The tab index equals the page index in pageViews: 0 for the credit page, 1 for the
        // savings page.
        creditTitleText.setOnClickListener(new TabClickListener(0));
        savingsTitleText.setOnClickListener(new TabClickListener(1));
    }

    /**
     * 初始化滚动条的标志位置
     */
    private void initCursor() {
        cursor = (ImageView) findViewById(R.id.cursor);

        DisplayMetrics dm = new DisplayMetrics();// 获取分辨率
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        Logger2.log("screenW:" + screenW);
        // Each tab slot is a third of the screen, e.g. 1080 px wide gives tabWidth 360.
        tabWidth = screenW / 3;
        Logger2.log("screenWidth:" + tabWidth);
        // The cursor is tabWidth wide and 8 px tall, pushed right by a quarter of the tab (90 px
        // for a 360 px tab).
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(tabWidth, 8);
        para.setMargins(tabWidth / 4, 0, 0, 0);
        cursor.setLayoutParams(para);

        cursor.setScaleType(ImageView.ScaleType.MATRIX);
        //界面初始化停留在第一个tab页,指示线条动画起始位置设置为0
        cursorStart = 0;
        //父标签页栏中有两个tab页,偏移量为1/2
        //偏移量
        cursorOffset = tabWidth / 2;

        Logger2.log("offset:" + cursorOffset);
        Matrix matrix = new Matrix();
        // Shifts the image inside the ImageView, separate from the layout margin and from the
        // slide animation.
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);// 设置初始点
    }

    /**
     * 标签头点击监听，切换到对应页卡
     */
    private class TabClickListener implements View.OnClickListener
    {
        private int pageIndex = 0;
        public TabClickListener(int i) {
            pageIndex = i;
        }
        @Override
        public void onClick(View v) {
            // Changing the page triggers onPageSelected, which moves the cursor and swaps the
            // title colours just as a swipe does.
            viewPager.setCurrentItem(pageIndex);
        }
    }
    //定义viewpage的适配器
    public class PageListAdapter extends PagerAdapter {
        private List<View> pages;
        public PageListAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // Always 2 here, since exactly two views are added in initViewPager.
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pre-inflated view itself is attached and returned, so no page is recreated; its
            // typed field contents stay in the view.
            container.addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view without discarding it, so instantiateItem can attach the same
            // instance again.
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page View itself as its key object.
            return view == object;
        }
    }
    /**
     * 页卡切换监听
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * One and a half tab widths, e.g. 540 px for tabWidth 360; page n places the cursor n
         * steps from its start.
         */
        private int pageStep = (tabWidth *3 )/2 ;
        @Override
        public void onPageSelected(int position) {
            Logger2.log("fromX:" + pageStep * currentIndex + "   toX:"
                    + pageStep * position + "currIndex:" + currentIndex + " arg0:"
                    + position);
            // The animation runs from the old page's position to the new one, e.g. page 0 → 1
            // slides from 0 to 540; setFillAfter keeps it there, since the view's layout position
            // never changes.
            Animation animation = new TranslateAnimation(pageStep
                    * currentIndex, pageStep * position, 0, 0);
            // Updated only after the animation is built, so fromX uses the previous page.
            currentIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursor.startAnimation(animation);
            // The selected tab's title gets color_2 and the other tab's title gets color_d.
            if(currentIndex == 1){
                Logger2.log("offset"+pageStep);
                creditTitleText.setTextColor(getResources().getColor(R.color.color_d));
                savingsTitleText.setTextColor(getResources().getColor(R.color.color_2));
            }else if (currentIndex == 0){
                Logger2.log("offset"+pageStep);
                creditTitleText.setTextColor(getResources().getColor(R.color.color_2));
                savingsTitleText.setTextColor(getResources().getColor(R.color.color_d));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void onSuccess(int requestCode, Object obj, int status) {
        // Closes the progress dialog shown in onRequestStart before looking at the result,
        // including on network errors.
        ToastHelper.dismissProgressDialog(this);

        if (status == 1) {
            ToastHelper.showNetworkError();
        } else {
            // Only replies to request codes 30 or 53 are handled; other codes are ignored.
            if (requestCode == 30 || requestCode == 53) {
                ToastHelper.dismissProgressDialog(this);
                if (obj != null) {
                    NoCardCheckData noCardCheckData = (NoCardCheckData) obj;
                    // Success needs both result code 0 and a non-empty order id; otherwise the
                    // server's message is shown.
                    if (noCardCheckData.getResultCode() == 0 && !TextUtils.isEmpty(noCardCheckData.getOrderid())) {
                        Intent intent = new Intent(this, NoCardPayActivity.class);
                        // The whole reply goes in as an extra keyed by the class's simple name,
                        // for NoCardPayActivity to read back.
                        intent.putExtra(NoCardCheckData.class.getSimpleName(), noCardCheckData);
                        startActivity(intent);
                        // Closes this form, so going back from the next screen does not return to
                        // it.
                        finish();
                    } else {
                        ToastHelper.showToast(noCardCheckData.getMessage());
                    }
                } else {
                    ToastHelper.showToast(R.string.tip_connect_server_failed);
                }
            }
        }
    }

    @Override
    public void onRequestStart(int requestCode) {
        // A progress dialog is not shown on a finishing activity, e.g. after a failed login check.
        if (requestCode == 30 || requestCode == 53) if (!isFinishing())
            ToastHelper.showProgressDialog(this, "正在提交...", null, false);
    }

    @Override
    public void onRequestEnd(int requestCode) {

    }

    @Override
    public void onClick(View v) {
        // Handles clicks whose view id is commit_pay_btn, after the base class has handled the
        // click.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.commit_pay_btn:
                String amount = creditAmountEdit.getText().toString().replace(" ", "");
                if(TextUtils.isEmpty(amount)){
                    ToastHelper.showToast("支付金额为空！");
                    return;
                }
                double amountFen;
                try {
                    // Converts yuan text to fen with rounding, e.g. "12.345" → 1234.5 → 1235; text
                    // that is not a number shows a toast and stops before the other fields are
                    // checked.
                    amountFen = Math.round(Double.valueOf(amount) * 100);
                } catch (NumberFormatException e) {
                    ToastHelper.showToast("支付金额格式不正确！");
                    return;
                }

                String cardNum = creditCardNumEdit.getText().toString().replace(" ", "");
                if(TextUtils.isEmpty(cardNum)){
                    ToastHelper.showToast("信用卡号不可为空！");
                    return;
                }

                String cvv2 = cvv2Edit.getText().toString().replace(" ", "");
                if(TextUtils.isEmpty(cvv2)){
                    ToastHelper.showToast("cvv2 不可为空！");
                    return;
                }

                String phone = phoneEdit.getText().toString().replace(" ", "");
                if(TextUtils.isEmpty(phone)){
                    ToastHelper.showToast("手机号不可为空！");
                    return;
                }
                // Month then the first two characters of the year, e.g. "03" + "25" → "0325"; a
                // year string shorter than two characters would throw here.
                expiryDate = selectedMonth + selectedYear.substring(0,2);
                // The amount is sent as an int string; onSuccess receives the reply.
                PhonePospApi.getInstance2().noCardSubmitPay(NewNoCardPay.this, userData.getSaruNum(), String.valueOf((int)amountFen), cardNum, phone, cvv2, expiryDate);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose lookups and page inflation depend on it.
        setContentView(R.layout.activity_new_no_card_pay);
        initViews();
    }
}
