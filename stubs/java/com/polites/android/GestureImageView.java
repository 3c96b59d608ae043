/*
 * Small stand-in for the gesture-imageview library (com.polites.android), written from this
 * app's calls to it, not from the library's code.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView where a double tap zooms to 2x around the tapped point (and back), and a drag
 * moves the zoomed image. No pinch zoom.
 */
public class GestureImageView extends ImageView {

	private GestureDetector detector;
	private Matrix zoomMatrix;
	private ScaleType normalScaleType;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				toggleZoom(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoomMatrix == null) {
					return false;
				}
				zoomMatrix.postTranslate(-dx, -dy);
				setImageMatrix(zoomMatrix);
				return true;
			}
		});
	}

	private void toggleZoom(float x, float y) {
		Drawable d = getDrawable();
		if (zoomMatrix != null) {
			zoomMatrix = null;
			setScaleType(normalScaleType);
		} else if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
				&& getWidth() > 0 && getHeight() > 0) {
			zoomMatrix = new Matrix();
			zoomMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			zoomMatrix.postScale(2f, 2f, x, y);
			normalScaleType = getScaleType();
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(zoomMatrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
