package com.aldadex.general.scrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A FrameLayout that scrolls its single child both horizontally and vertically, with drag and
 * fling. The child is measured without limits in both directions, so it may be wider and taller
 * than this view. Every change of the scroll position is reported to the OnScrollListener, which
 * the graphical schedules use to keep their room and time headers in line with the grid.
 */
public class TwoDScrollView extends FrameLayout {

	private OverScroller scroller;
	private VelocityTracker velocityTracker;
	private OnScrollListener onScrollListener;

	private int touchSlop;
	private int minimumVelocity;
	private int maximumVelocity;

	private float lastMotionX;
	private float lastMotionY;
	private boolean isBeingDragged = false;

	public TwoDScrollView(Context context) {
		super(context);
		init(context);
	}

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TwoDScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new OverScroller(context);
		setFocusable(true);
		setWillNotDraw(false);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	// ================================ Measuring ================================

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
		if (lp.width != ViewGroup.LayoutParams.MATCH_PARENT)
			childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
		if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT)
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	// ================================ Scroll range ================================

	/** How far the content can scroll horizontally; 0 when it fits. */
	private int getScrollRangeX() {
		if (getChildCount() == 0)
			return 0;
		return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	/** How far the content can scroll vertically; 0 when it fits. */
	private int getScrollRangeY() {
		if (getChildCount() == 0)
			return 0;
		return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	/**
	 * Keeps the position inside the content, so a position past the end stops at the end.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() > 0) {
			x = Math.max(0, Math.min(x, getScrollRangeX()));
			y = Math.max(0, Math.min(y, getScrollRangeY()));
		}
		if (x != getScrollX() || y != getScrollY())
			super.scrollTo(x, y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (onScrollListener != null)
			onScrollListener.onScrollChanged(l, t);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	private void fling(int velocityX, int velocityY) {
		if (getChildCount() == 0)
			return;
		scroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, getScrollRangeX(), 0, getScrollRangeY());
		postInvalidate();
	}

	// ================================ Touch ================================

	/**
	 * Takes the gesture only once it has moved beyond the touch slop, so taps still reach the
	 * children (the event boxes of the schedule).
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_MOVE && isBeingDragged)
			return true;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			// A tap during a fling stops the fling and starts a drag.
			isBeingDragged = !scroller.isFinished();
			if (isBeingDragged)
				scroller.abortAnimation();
			break;

		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop || Math.abs(ev.getY() - lastMotionY) > touchSlop) {
				isBeingDragged = true;
				lastMotionX = ev.getX();
				lastMotionY = ev.getY();
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isBeingDragged = false;
			break;
		}

		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0)
			return false;

		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished())
				scroller.abortAnimation();
			lastMotionX = ev.getX();
			lastMotionY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (lastMotionX - ev.getX());
			int deltaY = (int) (lastMotionY - ev.getY());
			if (!isBeingDragged && (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop)) {
				isBeingDragged = true;
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (isBeingDragged) {
				lastMotionX = ev.getX();
				lastMotionY = ev.getY();
				scrollTo(getScrollX() + deltaX, getScrollY() + deltaY);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				int velocityX = (int) velocityTracker.getXVelocity();
				int velocityY = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity)
					fling(-velocityX, -velocityY);
			}
			endDrag();
			break;

		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	private void endDrag() {
		isBeingDragged = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
