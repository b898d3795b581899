package com.hf.pay.views.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed behind a list row when it is swiped to the left.
 */
public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
