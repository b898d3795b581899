/*
 * A ViewPager that gives horizontal drags to a zoomable image until the image lets the pager have
 * them. Both touch methods call computeDrag, which stores the finger position in startPoint on
 * ACTION_DOWN and returns the offset from it on later moves and release. They then pass the event
 * to ViewPager only when imageView.canPagerScroll() is true or the drag pushes past the edge the
 * image shows.
 */
package com.velvovik.library.gallery.touchwedgit;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvovik.library.gallery.touchview.TouchImageView;

public class GalleryViewPager extends ViewPager {

    /**
     * Must be set before the first touch arrives, since both touch methods read it without a null
     * check.
     */
    public TouchImageView imageView;

    /**
     * Example: down at x=300 then a move to x=220 returns dx=-80, a leftward drag; ACTION_DOWN and
     * other actions return null.
     */
    private float[] computeDrag(MotionEvent event) {
        float[] clochDrag = null;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startPoint = new PointF(event.getX(0), event.getY(0));
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                PointF curPoint = new PointF(event.getX(0), event.getY(0));

                float dx = curPoint.x - startPoint.x;
                float dy = curPoint.y - startPoint.y;

                clochDrag = new float[]{dx, dy};
                break;

        }
        return clochDrag;
    }

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    PointF startPoint;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isInterceptTouchEvent = false;

        // On release ViewPager always sees the event once, so a drag it began can settle even when
        // the checks below withhold it.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                super.onInterceptTouchEvent(ev);
        }

        float[] cloch = computeDrag(ev);
        try {
            if (imageView.canPagerScroll()) {
                isInterceptTouchEvent = super.onInterceptTouchEvent(ev);
            } else if (cloch != null && imageView.atRightEdge && cloch[0] < 0) {
                isInterceptTouchEvent = super.onInterceptTouchEvent(ev);
            } else if (cloch != null && imageView.atLeftEdge && cloch[0] > 0) {
                isInterceptTouchEvent = super.onInterceptTouchEvent(ev);
            } else if (cloch == null && (imageView.atLeftEdge || imageView.atRightEdge)) {
                isInterceptTouchEvent = super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
        }

        return isInterceptTouchEvent;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean isOntouchEvent = false;

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                super.onTouchEvent(ev);
        }

        float[] cloch = computeDrag(ev);
        if (imageView.canPagerScroll()) {
            isOntouchEvent = super.onTouchEvent(ev);
        } else if (cloch != null && imageView.atRightEdge && cloch[0] < 0) {
            isOntouchEvent = super.onTouchEvent(ev);
        } else if (cloch != null && imageView.atLeftEdge && cloch[0] > 0) {
            isOntouchEvent = super.onTouchEvent(ev);
        } else if (cloch == null && (imageView.atLeftEdge || imageView.atRightEdge)) {
            isOntouchEvent = super.onTouchEvent(ev);
        }

        return isOntouchEvent;
    }
}
