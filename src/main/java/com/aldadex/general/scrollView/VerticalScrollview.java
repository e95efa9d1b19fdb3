/*
 * A ScrollView that drives its own scrolling from the touch events it sees while intercepting, but
 * never takes the gesture away from its children.
 */
package com.aldadex.general.scrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollview extends ScrollView {
	
	public VerticalScrollview(Context context) {
		super(context);
	}

	public VerticalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns false in every case, so children always receive the gesture. Down, move and cancel
	 * still go to the ScrollView's own touch handling to track and scroll, but up does not.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			super.onTouchEvent(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			// progress the scroller, but let children keep the event
			super.onTouchEvent(ev);
			return false;

		case MotionEvent.ACTION_UP:
			return false;

		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(ev);
			break;
		}
		return false;
	}
	
	/**
	 * Claims every event that reaches it, after the ScrollView has handled it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		return true;
	}

}
