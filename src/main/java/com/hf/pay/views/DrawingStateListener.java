package com.hf.pay.views;

/**
 * Told by PaintView when a stroke starts (false) and ends (true), so a scrolling parent can stay
 * still while the user signs.
 */
public interface DrawingStateListener {
	void dispatchVisibility(boolean visible);
}
