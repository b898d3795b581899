/*
 * EditText that uses its right compound drawable as a clear button: the icon shows only while the
 * field has focus and holds text, and a touch released over it empties the field. At construction
 * adjustDrawables scales every compound drawable to fit the field height and keeps the right one
 * in clearDrawable. setClearIconVisible then swaps that drawable in or out of the right slot. The
 * focus and text-change callbacks call it with the current state.
 */
package com.example.bjhtpaysdk.Control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.example.bjhtpaysdk.util.ResourceUtil;

/**
 * 自定义支付控件
 */
public class HTEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private Context context;
    private Drawable clearDrawable;
    private boolean hasFocus;

    public HTEditText(Context context) {
        this(context, null);
    }

    public HTEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public HTEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * @return 按比例获得图片的宽度
     */
    private int scaleToRatio(int width, int oldHeight, int ratioHeight) {
        // Scales the width by the height ratio; for example width 48, old height 64 and target 32
        // give (32/64)*48 = 24.
        return (int) (((double) ratioHeight / oldHeight) * width);
    }

    /**
     * 设置控件属性
     */
    private void init() {
        adjustDrawables(this);
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);

    }

    /**
     * 调整删除按钮图标尺寸
     */
    private void adjustDrawables(EditText editText) {
        if (editText != null) {
            Drawable[] drawables = editText.getCompoundDrawables();
            int expectHeight = this.context.getResources().getDimensionPixelSize(
                    ResourceUtil.getResourceId(this.context, "dimen", "htpay_edittext_height"));
            // A non-positive dimension falls back to 75 pixels.
            expectHeight = expectHeight <= 0 ? 75 : expectHeight;
            // The room for icons is the expected field height minus vertical padding; for example
            // 75 - 10 - 10 = 55.
            int desiredEditHeight = expectHeight - editText.getPaddingTop()
                    - editText.getPaddingBottom();
            for (int i = 0; i < drawables.length; i++) {
                if (drawables[i] != null) {
                    int width, height;
                    // Drawables taller than the room are shrunk to it with their aspect ratio
                    // kept; shorter ones keep their intrinsic size.
                    if (desiredEditHeight <= drawables[i].getIntrinsicHeight()) {
                        width = scaleToRatio(drawables[i].getIntrinsicWidth(),
                                drawables[i].getIntrinsicHeight(), desiredEditHeight);
                        height = desiredEditHeight;
                    } else {
                        width = drawables[i].getIntrinsicWidth();
                        height = drawables[i].getIntrinsicHeight();
                        // later drawables are sized against this smaller height
                        desiredEditHeight = height;
                    }
                    drawables[i].setBounds(0, 0, width, height);
                    // Index 2 is the right-hand drawable, so it becomes the clear icon.
                    if (i == 2) {
                        clearDrawable = drawables[i];
                    }
                }
            }
            editText.setCompoundDrawables(drawables[0], drawables[1],
                    drawables[2], drawables[3]);
        }
    }

    /**
     * 设置删除图标是否可见
     */
    protected void setClearIconVisible(boolean clearIconVisible) {
        Drawable drawable = clearIconVisible ? clearDrawable : null;
        // Reads the current drawables so the left, top and bottom ones stay as they are; hiding
        // passes null for the right slot while clearDrawable keeps the instance for later.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawable, getCompoundDrawables()[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stored so onTextChanged changes the icon only while the field is focused.
        this.hasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int length, int count) {
        if (hasFocus) {
            setClearIconVisible(text.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable edit) {
    }

    /**
     * 单击点击删除按钮图标后清空EditText的文本
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area is the strip between the start of the right padding plus drawable
                // and the inner edge of the plain right padding, which is where the right drawable
                // is drawn.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                }
            }
        }

        // The event is still passed to EditText, so normal touch handling runs after the text is
        // cleared.
        return super.onTouchEvent(event);
    }


}
