/*
 * Each touch gesture builds a Path that onDraw paints live over the cached bitmap. When the finger
 * lifts or the gesture is cancelled, the path is drawn into the bitmap and reset. The signed flag
 * records that at least one stroke reached the bitmap. Resizing copies the old drawing onto a new
 * white bitmap, and an optional listener is told when each stroke begins and ends.
 */
package com.hf.pay.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger signature pad. Strokes are drawn into a white bitmap the size of the view, which
 * getCachebBitmap hands out once a stroke is drawn (null before, and again after clear).
 */
public class PaintView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private DrawingStateListener callBack;
	/**
	 * Set once a stroke reaches the bitmap and cleared by clear. It gates what getCachebBitmap
	 * returns.
	 */
	private boolean signed;

	public PaintView(Context context) {
		this(context, null);
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setCallBack(DrawingStateListener callBack) {
		this.callBack = callBack;
	}

	public Bitmap getCachebBitmap() {
		return signed ? cacheBitmap : null;
	}

	public void clear() {
		signed = false;
		if (cacheCanvas != null) {
			cacheCanvas.drawColor(Color.WHITE);
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes are skipped because a bitmap cannot have zero width or height.
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(bitmap);
		cacheCanvas.drawColor(Color.WHITE);
		// The old drawing is copied at the top-left corner, so shrinking crops it and growing pads
		// it with white.
		if (cacheBitmap != null) {
			cacheCanvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		cacheBitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps parents such as a ScrollView from taking over the gesture while the user
				// draws.
				getParent().requestDisallowInterceptTouchEvent(true);
				if (callBack != null) {
					callBack.dispatchVisibility(false);
				}
				path.moveTo(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				path.lineTo(x, y);
				// Before the first layout there is no canvas, so the stroke is dropped and signed
				// stays false.
				if (cacheCanvas != null) {
					cacheCanvas.drawPath(path, paint);
					signed = true;
				}
				path.reset();
				if (callBack != null) {
					callBack.dispatchVisibility(true);
				}
				break;
		}
		invalidate();
		return true;
	}
}
