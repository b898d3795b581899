/*
 * An image view whose placement is held in one Matrix, with the scale field mirroring its zoom
 * factor. Pinch events go through a ScaleGestureDetector, and one-finger moves pan the image only
 * while it is zoomed in. Every change ends in fixTranslation, which clamps the offset, updates the
 * public edge flags and applies the matrix. A pager can read canPagerScroll and the edge flags to
 * decide whether a swipe should change the page.
 */
package com.velvovik.library.gallery.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom (1x to 3x) and drag. atLeftEdge / atRightEdge tell the pager whether
 * the zoomed image shows its left / right border, so a drag outward may change the page.
 */
public class TouchImageView extends ImageView {

    /**
     * Upper zoom bound relative to the starting matrix; the lower bound is 1x.
     */
    private static final float MAX_SCALE = 3f;

    public boolean atLeftEdge = true;
    public boolean atRightEdge = true;

    /**
     * Starts as identity, so the drawable is first drawn at its intrinsic size from the top-left
     * corner.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the total scale stays within 1..3. For example, at scale 2.5
                // with a detector factor of 1.5, the upper bound is 3/2.5 = 1.2, so factor = 1.2
                // and scale becomes 3.0.
                float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                scale *= factor;
                // Scales around the fingers' focus point, so the content under the fingers stays
                // put. The step just before it keeps scale in sync with the matrix.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                return true;
            }
        });
    }

    /** 未放大时图片不拦截翻页 */
    public boolean canPagerScroll() {
        // The image is at its minimum of 1x here, which the onScale clamp keeps as the floor.
        return scale <= 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so it can track pinches that start or end inside
        // this method.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped while a pinch is running and at 1x. last is still updated, so
                // the next drag starts from the current finger position with no jump.
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the drag reference moves to a finger that stays down. If
                // index 0 lifts, index 1 is used; otherwise index 0. This avoids a jump on the
                // next move.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(keep), event.getY(keep));
                break;
        }
        // Consumes every event, so this view keeps receiving the whole gesture.
        return true;
    }

    /** 图片不离开视图, 并记下是否到达左右边缘 */
    private void fixTranslation() {
        Drawable d = getDrawable();
        float[] v = new float[9];
        matrix.getValues(v);
        // Width and height of the scaled image. With no drawable the view size is used, which
        // makes both bounds below zero and pins the offset at 0.
        float w = d == null ? getWidth() : d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
        float h = d == null ? getHeight() : d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
        // The offset may range from minX to 0. For a 1000 px wide view and a 1500 px scaled image,
        // minX = -500. When the image is narrower than the view, minX is 0 and the image is held
        // at the left.
        float minX = Math.min(0, getWidth() - w);
        float minY = Math.min(0, getHeight() - h);
        float x = Math.max(minX, Math.min(0, v[Matrix.MTRANS_X]));
        float y = Math.max(minY, Math.min(0, v[Matrix.MTRANS_Y]));
        // Moves by the difference between the clamped and the current offset, so the matrix ends
        // up exactly at (x, y).
        matrix.postTranslate(x - v[Matrix.MTRANS_X], y - v[Matrix.MTRANS_Y]);
        // An image no wider than the view sets both flags true, since x = minX = 0.
        atLeftEdge = x >= 0;
        atRightEdge = x <= minX;
        setImageMatrix(matrix);
    }
}
