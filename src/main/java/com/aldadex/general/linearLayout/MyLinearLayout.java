package com.aldadex.general.linearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports each size change (new width, new height) to a listener; the
 * graphical schedules redraw their hour lines from it.
 */
public class MyLinearLayout extends LinearLayout {

	private MyLinearLayoutOnSizeChangedListener onSizeChangedListener;

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(MyLinearLayoutOnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (onSizeChangedListener != null)
			onSizeChangedListener.onSizeChanged(w, h);
	}
}
