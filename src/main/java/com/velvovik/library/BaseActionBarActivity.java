/*
 * Base activity that builds its action bar from a swappable custom view and adds tabs, a title, a
 * home button, double-tap gestures and listener lifecycle on top of it. onCreate applies the
 * theme, sets up an action bar that shows only the custom view, installs style 0 and hides the
 * bar. Subclasses show the bar and may switch style with setTitleBarStyle. Every lookup below
 * searches the current custom view, so it depends on which layout is installed. Tab buttons made
 * by setTabs report clicks through onClick to selectTab and the TabSelectListener. Pause and
 * resume pass the paused state to any LifecycleListeners in the map, and onDestroy releases them.
 */
package com.velvovik.library;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.gesture.SimpleGestureCallback;
import com.velvovik.library.listener.LifecycleListener;
import com.velvovik.library.util.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 基础ActionbarActivity
 */
public class BaseActionBarActivity extends ActionBarActivity implements View.OnClickListener{
	/**
	 * Tab选择事件的监听
	 */
	public TabSelectListener tabSelectListener;
	/**
	 * Listeners keyed by string. The map may be null, and every use checks for that first.
	 */
	private HashMap<String, LifecycleListener> lifecycleListeners;

	
	/**
	 * 默认的ActionBar背景
	 */
	public static int defaultActionBarBg = R.drawable.actionbar_bg;

	/**
	 * Style last passed to setTitleBarStyle. addTitleBarButton requires 0, and onClick acts on tab
	 * clicks only for 3 or 4.
	 */
	private int titleBarStyle;
	
	/**
	 * Set by the gesture callback in setDoubleTapListener once a touch has started and ended; it
	 * gates the double-tap callback.
	 */
	private boolean touchConfirmed;
	private boolean touchDown;
	
	/**
	 * Filled by setTabs with each button at the index stored in its tag. It stays null until then,
	 * and selectTab checks for that.
	 */
	private Button[] tabButtons;
	private int selectedTab = 0;

	/**
	 * Forward animations run in onCreate; the back pair runs in finish.
	 */
	private int enterAnim = R.anim.gk_push_left_in;
	private int exitAnim = R.anim.gk_push_left_out;
	private int backEnterAnim = R.anim.gk_push_right_in;
	private int backExitAnim = R.anim.gk_push_right_out;
	/**
	 * Applied before super.onCreate so the theme is in place when the window is built.
	 */
	private int themeRes = android.support.v7.appcompat.R.style.Theme_AppCompat_Light;

	/**
	 * The flag is the paused state: onPause passes true and onResume passes false to each
	 * listener's setPaused.
	 */
	private void dispatchVisibility(boolean visibility){
		if(lifecycleListeners != null){
			for (Map.Entry<String, LifecycleListener> entry : lifecycleListeners.entrySet()) {
				LifecycleListener listener = entry.getValue();
				listener.setPaused(visibility);
			}
		}
	}

	private void clearListeners() {
		if (lifecycleListeners != null) {
			// Removing through the iterator empties the map while walking it without a
			// ConcurrentModificationException. Each listener is released before its entry goes.
			Iterator<Map.Entry<String, LifecycleListener>> iterator = lifecycleListeners.entrySet().iterator();
			while (iterator.hasNext()) {
				LifecycleListener l = iterator.next().getValue();
				l.release();
				iterator.remove();
			}
			lifecycleListeners = null;
		}
	}

	
	public void addTitleBarButton(View child, View.OnClickListener listener) {
		// Only the style 0 layout is accepted; any other style throws before the container lookup.
		if (titleBarStyle != 0) {
			throw new IllegalArgumentException("it's only support for ios title bar style ");
		}
		LinearLayout parent = (LinearLayout) getSupportActionBar().getCustomView().findViewById(R.id.title_bar_function);
		
		parent.addView(child, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		child.setOnClickListener(listener);
	}

	/**
	 * Each touch on v goes to the detector. Returning consume as true stops v's own touch
	 * handling, such as click listeners.
	 */
	public void bindGestureDetector(View v, final boolean consume, final GestureDetector gd) {
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				gd.onTouchEvent(event);
				return consume;
			}
		});

	}

	/**
	 * The callback fires on a double tap only after touchConfirmed has been set by a completed
	 * touch. Because the detector is bound with consume true, v loses its other touch handling.
	 */
	public void setDoubleTapListener(final DoubleTapCallback callback, View v) {
		GestureDetector gd = new GestureDetector(this, new SimpleGestureCallback() {
			@Override
			public void onTouchStarted() {
				touchDown = true;
			}

			@Override
			public void onTouchEnded() {
				if (touchDown) {
					touchConfirmed = true;
				} else {
					touchDown = false;
				}
			}

			@Override
			public boolean onDoubleTap(MotionEvent event) {
				if (callback != null) {
					if (isTouchConfirmed()) {
						callback.onDoubleTapped();
					}
				}

				return super.onDoubleTap(event);
			}

		});
		bindGestureDetector(v, true, gd);
	}
	
	public void setTabSelectListener(
			TabSelectListener tabSelectListener) {
		this.tabSelectListener = tabSelectListener;
	}
	

	/**
	 * Each text becomes a weight-1 button in a container whose weightSum equals the count, so
	 * three texts give each tab a third of the width. The first button uses the left-rounded
	 * background and starts selected, the last uses the right-rounded one, and any others use the
	 * centre one. With a single text only the first-button branch runs.
	 */
	public void setTabs(String[] texts) {
		LinearLayout content = (LinearLayout) getSupportActionBar().getCustomView().findViewById(
				R.id.action_bar_custom_content_ll);

		int dimen = getResources().getDimensionPixelOffset(
				R.dimen.top_tab_margin);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
				1);
		// The right margin adds actionbar_offset_for_center to the shared margin; the other three
		// sides use the plain margin.
		params.setMargins(
				dimen,
				dimen,
				dimen
						+ getResources().getDimensionPixelOffset(
								R.dimen.actionbar_offset_for_center), dimen);

		/**
		 * content 对齐tabs和navigation的左侧;
		 * 设置了margin给tabs,则需要把container的margin,padding都去掉
		 */
		content.setPadding(0, 0, 0, 0);

		int count = texts.length;

		content.setWeightSum(count);
		content.setLayoutParams(params);

		tabButtons = new Button[count];

		for (int i = 0; i < count; i++) {

			Button tab = new Button(BaseActionBarActivity.this);

			if (i == 0) {
				tab.setBackgroundResource(R.drawable.top_tab_left_corner_round);
				tab.setSelected(true);
			} else if (i == count - 1) {
				tab.setBackgroundResource(R.drawable.top_tab_right_corner_round);
			} else {
				tab.setBackgroundResource(R.drawable.top_tab_center);
			}

			tab.setTextColor(getResources().getColorStateList(R.color.top_tab_text_selector));

			// The index stored as the tag is read back by onClick to select the tab.
			tab.setTag(i);
			tab.setOnClickListener(this);
			LinearLayout.LayoutParams tab_param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the pixel size from resources is used
			// unscaled.
			tab.setTextSize(0, (int) getResources().getDimensionPixelSize(R.dimen.text_small));
			tab.setText(texts[i]);
			tabButtons[i] = tab;
			content.addView(tab, tab_param);
		}

	}

	/**
	 * Clears the selected state on every tab, then selects index; an index outside the tab range
	 * throws. It does nothing before setTabs. selectedTab and the listener are updated only when a
	 * listener is set.
	 */
	public void selectTab(int index) {
		if (tabButtons != null) {
			int length = tabButtons.length;
			for (int i = 0; i < length; i++) {
				tabButtons[i].setSelected(false);
			}
			tabButtons[index].setSelected(true);
			if (tabSelectListener != null) {
				selectedTab = index;
				tabSelectListener.onTabSelected(index);
			}
		}

	}
	
	/**
	 * The view fills the content area, with a left margin equal to the centre offset.
	 */
	public void addCuttomView(View view){
		LinearLayout content = (LinearLayout) getSupportActionBar().getCustomView()
				.findViewById(R.id.action_bar_custom_content_ll);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		params.setMargins(
				getResources().getDimensionPixelOffset(
						R.dimen.actionbar_offset_for_center), 0, 0, 0);

		content.setPadding(0, 0, 0, 0);

		content.addView(view, params);
	}
	
	/**
	 * Styles 2 and 3 install the same layout and differ only in onClick, which handles tab clicks
	 * for 3 and 4. Other values keep the current custom view but are still stored. The home button
	 * is rebound after each swap because the new layout brings its own button, so each layout must
	 * contain title_bar_home.
	 */
	public void setTitleBarStyle(int style) {
		switch (style) {
		case 0: {
			// 大标题style
			getSupportActionBar().setCustomView(R.layout.ios_title_bar);
		}
			break;
		case 1: {
			// 大标题且带actionbar style
			getSupportActionBar().setCustomView(R.layout.ios_title_bar_with_action_bar);
		}
			break;
		case 2:{
			getSupportActionBar().setCustomView(R.layout.ios_custom_title_bar);
			break;
		}
		case 3:{
			getSupportActionBar().setCustomView(R.layout.ios_custom_title_bar);
			break;
		}
		case 4:{
			getSupportActionBar().setCustomView(R.layout.ios_custom_title_bar_with_func);
			break;
		}
		}
		titleBarStyle = style;
		getHomeButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * A double tap on the view opens TransManagerActivity.
	 */
	public void enableViewTransmit(View view){
		setDoubleTapListener(new DoubleTapCallback() {
			@Override
			public void onDoubleTapped() {
				AppUtils.startActivity(BaseActionBarActivity.this, TransManagerActivity.class);
			}
		}, view);
	}

	@Override
	public void finish() {
		super.finish();
		// The back animations run after every close, including the one from the home button.
		overridePendingTransition(backEnterAnim, backExitAnim);
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	/** 获取首页按钮 **/
	public Button getHomeButton() {
		return (Button) getSupportActionBar().getCustomView().findViewById(R.id.title_bar_home);
	}


	public boolean isTouchConfirmed() {
		return touchConfirmed && touchConfirmed;
	}

	@Override
	public void onClick(View v) {
		// Only tab buttons carry an Integer tag, so other views routed here are ignored.
		if(titleBarStyle == 3 || titleBarStyle == 4){
			if (v.getTag() instanceof Integer) {
				int tag = (Integer) v.getTag();
				selectTab(tag);
			}
		}
 
	}

	@Override
	protected void onCreate(Bundle arg0) {
		setTheme(themeRes);
		super.onCreate(arg0);
		
		overridePendingTransition(enterAnim, exitAnim);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(defaultActionBarBg));
		// 默认使用大标题
		setTitleBarStyle(0);

		// The bar is hidden by default; subclasses that want it call show.
		getSupportActionBar().hide();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearListeners();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The application object is told about pause and resume before the listeners get the new
		// state.
		CustomApplication.getInstance().onActivityPause();
		dispatchVisibility(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CustomApplication.getInstance().onActivityResume();
		dispatchVisibility(false);
	}
	
	@Override
	public void setTitle(int titleId) {
		TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_bar_title_tv);
		title.setText(titleId);
		super.setTitle(titleId);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		TextView titleView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_bar_title_tv);
		// A null or empty title shows app_name in the bar, while super.setTitle still gets the
		// original value.
		if(TextUtils.isEmpty(title)){
			titleView.setText(R.string.app_name);
		}else{
			titleView.setText(title);
		}
		
		super.setTitle(title);
	}
	
	/**
	 * Tab选择事件的监听接口
	 * 
	 * 
	 */
	public interface TabSelectListener {

		public void onTabSelected(int position);

	}

	protected interface DoubleTapCallback {
		public void onDoubleTapped();
	}

}
