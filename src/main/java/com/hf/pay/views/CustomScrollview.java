package com.hf.pay.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that can be held still: with the flag off it leaves every touch to its children
 * (a signature pad inside it).
 */
public class CustomScrollview extends ScrollView {
	private boolean flag = true;

	public CustomScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return flag && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return flag && super.onTouchEvent(ev);
	}
}
