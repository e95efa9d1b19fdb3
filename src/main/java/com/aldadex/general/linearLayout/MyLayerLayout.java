package com.aldadex.general.linearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A MyLinearLayout whose children lie over each other, each at its own left and top margin. The
 * rotated schedule's event layer: its room columns stand side by side by their left margins, and
 * a spanning event added first lies beneath them, as wide as the layer.
 */
public class MyLayerLayout extends MyLinearLayout {

	public MyLayerLayout(Context context) {
		super(context);
	}

	public MyLayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			// A child as wide as the layer does not widen it
			if (params.width != LayoutParams.MATCH_PARENT)
				width = Math.max(width, params.leftMargin + child.getMeasuredWidth() + params.rightMargin);
			height = Math.max(height, params.topMargin + child.getMeasuredHeight() + params.bottomMargin);
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			if (params.width == LayoutParams.MATCH_PARENT)
				child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - params.leftMargin - params.rightMargin, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			child.layout(params.leftMargin, params.topMargin,
					params.leftMargin + child.getMeasuredWidth(), params.topMargin + child.getMeasuredHeight());
		}
	}
}
