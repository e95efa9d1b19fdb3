package com.aldadex.general.zoomView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * A frame whose content can be zoomed by pinching (from 1x up to the max zoom) and panned, and
 * toggled between 1x and 2.5x (or the max zoom, if lower) by a double tap.
 */
public class ZoomView extends FrameLayout {

	private float maxZoom = 2f;
	private float zoom = 1f;
	private float panX = 0f;
	private float panY = 0f;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomView(Context context) {
		this(context, null);
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				panX -= distanceX;
				panY -= distanceY;
				clampPan();
				invalidate();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(zoom > 1f ? 1f : Math.min(2.5f, maxZoom), e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	/**
	 * The content takes every touch, so the child views get none.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(panX, panY);
		canvas.scale(zoom, zoom);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	/**
	 * Zooms to newZoom keeping the content point under (focusX, focusY) where it is.
	 */
	private void zoomTo(float newZoom, float focusX, float focusY) {
		newZoom = Math.max(1f, Math.min(maxZoom, newZoom));
		panX = focusX - (focusX - panX) * newZoom / zoom;
		panY = focusY - (focusY - panY) * newZoom / zoom;
		zoom = newZoom;
		clampPan();
		invalidate();
	}

	/**
	 * Keeps the zoomed content covering the frame: no empty space at the edges.
	 */
	private void clampPan() {
		panX = Math.min(0f, Math.max(getWidth() * (1f - zoom), panX));
		panY = Math.min(0f, Math.max(getHeight() * (1f - zoom), panY));
	}
}
