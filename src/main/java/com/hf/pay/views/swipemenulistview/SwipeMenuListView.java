/*
 * Wraps the caller's adapter so each row becomes a SwipeRow: the caller's view at full width, with
 * a LinearLayout of menu buttons laid out past its right edge and revealed by scrolling the row.
 * onInterceptTouchEvent records the down point and row. The list takes over once a move is mostly
 * horizontal and past the touch slop, drags the row's scroll offset, and on release snaps it fully
 * open or shut. openRow tracks the single open row and is cleared when that row is closed, touched
 * away from or recycled.
 */
package com.hf.pay.views.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose rows slide to the left under the finger to reveal a menu of buttons built by the
 * SwipeMenuCreator. A row opens when dragged past half its menu width; touching another row or
 * tapping a menu button closes it.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;
	/**
	 * Minimum travel in pixels before a move can count as a swipe.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;
	/**
	 * The row's scroll offset at touch down, so dragging an already open row continues from its
	 * open position.
	 */
	private int downOffset;
	private boolean swiping;
	private SwipeRow touchRow;
	/**
	 * At most one row is open at a time.
	 */
	private SwipeRow openRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.swipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// pointToPosition gives an adapter position or -1, and subtracting the first visible
			// position turns it into a child index. An out-of-range index makes getChildAt return
			// null, so touching empty space gives no row.
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
			// Touching anywhere except the open row shuts it, including empty space.
			if (openRow != null && openRow != touchRow) {
				openRow.setOffset(0);
				openRow = null;
			}
			downOffset = touchRow == null ? 0 : touchRow.getScrollX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (!swiping && isHorizontalSwipe(ev)) {
					swiping = true;
					if (swipeListener != null) {
						swipeListener.onSwipeStart(touchRow.position);
					}
					// A copy of the event with action CANCEL ends ListView's own handling of the
					// gesture, such as a pressed state or a pending click, before the row starts
					// moving.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					// Moving the finger left raises the offset. From closed, 60 px to the left
					// gives 60, and setOffset keeps the result between 0 and the menu width.
					touchRow.setOffset(downOffset + (int) (downX - ev.getX()));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// Snap rule: with a 200 px menu, an offset of 101 opens the row fully to 200,
					// and an offset of 100 shuts it back to 0.
					boolean open = touchRow.getScrollX() > touchRow.menuView.getWidth() / 2;
					touchRow.setOffset(open ? touchRow.menuView.getWidth() : 0);
					openRow = open ? touchRow : null;
					if (swipeListener != null) {
						swipeListener.onSwipeEnd(touchRow.position);
					}
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Requires a row under the down point, horizontal travel past the slop, and more horizontal
	 * than vertical travel.
	 */
	private boolean isHorizontalSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		return touchRow != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	/**
	 * Wraps the caller's adapter: each row is that adapter's view with the menu beside it.
	 */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only if the caller's adapter hands back the same content
			// view. Otherwise the content gets a new SwipeRow, and its menu is built again.
			SwipeRow row = (SwipeRow) convertView;
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null || row.content != content) {
				row = new SwipeRow(content);
			}
			// A recycled row that was open now shows another item, so it is shut and no longer
			// tracked as open.
			if (row == openRow) {
				openRow = null;
			}
			row.position = position;
			// Every bound row starts closed.
			row.setOffset(0);
			return row;
		}
	}

	/**
	 * A list row: the content view at full width and the menu laid out to its right, shown by
	 * scrolling the row.
	 */
	private class SwipeRow extends ViewGroup {
		final View content;
		final LinearLayout menuView;
		int position;

		SwipeRow(View content) {
			super(SwipeMenuListView.this.getContext());
			this.content = content;
			menuView = new LinearLayout(getContext());
			addView(content);
			addView(menuView);
			// Without a creator the menu stays empty with width 0, so setOffset keeps the row at 0
			// and it cannot slide.
			if (menuCreator == null) {
				return;
			}
			final SwipeMenu menu = new SwipeMenu();
			// The creator runs once for each new row and fills a fresh SwipeMenu, so each row owns
			// its own menu and buttons.
			menuCreator.create(menu);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setBackground(item.background);
				button.setText(item.title);
				button.setTextSize(item.titleSize);
				button.setTextColor(item.titleColor);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes this row before reporting. position is read at click time, so it
						// is the item the row currently shows.
						setOffset(0);
						openRow = null;
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
		}

		void setOffset(int offset) {
			// Clamped to between 0 and the menu width: -30 becomes 0, and 250 with a 200 px menu
			// becomes 200.
			scrollTo(Math.max(0, Math.min(offset, menuView.getWidth())), 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// The content gets the list's width spec and an unspecified height, so its own
			// measured height sets the row height.
			content.measure(widthMeasureSpec, unspecified);
			int height = content.getMeasuredHeight();
			// The menu takes its natural width and exactly the content's height, so its buttons
			// fill the row vertically.
			menuView.measure(unspecified, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, b - t);
			// Placed just past the right edge, so it stays off screen until scrollX moves the row
			// to the left.
			menuView.layout(width, 0, width + menuView.getMeasuredWidth(), b - t);
		}
	}
}
