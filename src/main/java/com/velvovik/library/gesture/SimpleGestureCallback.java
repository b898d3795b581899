/*
 * Adapts GestureDetector callbacks into two hooks that subclasses override: onTouchStarted on each
 * down, and onTouchEnded on the up of a single or double tap.
 */
package com.velvovik.library.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 手势回调: 按下时 onTouchStarted, 单击或双击抬起时 onTouchEnded (滚动、长按后的抬起不经过监听器)
 */
public class SimpleGestureCallback extends GestureDetector.SimpleOnGestureListener {

    public void onTouchStarted() {
    }

    public void onTouchEnded() {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        onTouchStarted();
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        onTouchEnded();
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // onDoubleTapEvent also receives down and move events of the second tap, so only the up
        // ends the touch.
        if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            onTouchEnded();
        }
        return super.onDoubleTapEvent(e);
    }
}
