/*
 * Drives the refresh indicator image held in b_3. While the layout is pulled, a(float) turns it
 * through a shared Matrix by an angle derived from the pull scale. While refreshing, b() spins it
 * with an endless animation, and d() stops the spin and resets the matrix. The turn is only
 * centred after a(Drawable) has set the pivot.
 */
package com.handmark.pulltorefresh.library.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public class RotateLoadingLayout extends LoadingLayout {
	/**
	 * Turns 0 to 720 degrees about the view's own centre every 1200 ms, restarting until d()
	 * clears it.
	 */
	private final Animation rotateAnimation;
	private final Matrix matrix;

	private float pivotX;
	private float pivotY;

	private final boolean rotateWhilePulling;

	public RotateLoadingLayout(Context context, PullToRefreshBase.b mode, PullToRefreshBase.h scrollDirection,
                               TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		rotateWhilePulling = attrs.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);

		b_3.setScaleType(ImageView.ScaleType.MATRIX);
		matrix = new Matrix();
		b_3.setImageMatrix(matrix);

		rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(a);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
	}

	/**
	 * Clears the previously set transformation
	 */
	private void resetMatrix() {
		if (null != matrix) {
			matrix.reset();
			b_3.setImageMatrix(matrix);
		}
	}

	@Override
	protected void a() {
	}

	// Rotates the image in proportion to how far the layout has been pulled
	@Override
	protected void a(float scaleOfLayout) {
		float angle;
		// In pulling mode the image turns steadily: scale 0.5 gives 45 degrees. Otherwise nothing
		// turns until half the pull, and then the angle runs from 0 to 180: scale 0.75 gives 270
		// minus 180, so 90, and any scale at or above 1 clamps to 180.
		if (rotateWhilePulling) {
			angle = 90f * scaleOfLayout;
		} else {
			angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
		}

		matrix.setRotate(angle, pivotX, pivotY);
		b_3.setImageMatrix(matrix);
	}

	// Rotation pivot is the centre of the drawable
	@Override
	public void a(Drawable drawable) {
		if (null != drawable) {
			// The pivot is half the intrinsic size, rounded: a 25-pixel-wide drawable gives 12.5,
			// which becomes 13. A null drawable keeps the old pivot.
			if (pivotX != Math.round(drawable.getIntrinsicWidth() / 2f)) {
				pivotX = Math.round(drawable.getIntrinsicWidth() / 2f);
			}
			if (pivotY != Math.round(drawable.getIntrinsicHeight() / 2f)) {
				pivotY = Math.round(drawable.getIntrinsicHeight() / 2f);
			}
		}
	}

	@Override
	protected void b() {
		b_3.startAnimation(rotateAnimation);
	}

	@Override
	protected void c() {

	}

	@Override
	protected void d() {
		b_3.clearAnimation();
		resetMatrix();
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_rotate;
	}
}
