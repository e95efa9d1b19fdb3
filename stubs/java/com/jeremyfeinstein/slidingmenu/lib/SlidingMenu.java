/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu:library), which no registry serves.
 * Only the members the app calls. It really attaches to the activity's window: the menu view it
 * is given sits on the left or right edge over the content, behind-offset wide of the screen edge,
 * and showMenu()/showContent() show and hide it. No swipe gestures and no sliding animation.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_WINDOW = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	private int mode = LEFT;
	private int behindOffset;
	private float fadeDegree;
	private View menu;
	private OnOpenedListener onOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(GONE);
		// a tap on the uncovered content closes the menu
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		// only the margin mode exists here: the menu opens through showMenu()
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void setMenu(View v) {
		if (menu != null)
			removeView(menu);
		menu = v;
		v.setClickable(true);
		int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
		addView(v, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT,
				mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		setBackgroundColor(Color.argb((int) (255 * fadeDegree), 0, 0, 0));
		decor.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return getVisibility() == VISIBLE;
	}

	public void showMenu(boolean animate) {
		setVisibility(VISIBLE);
		bringToFront();
		if (onOpenedListener != null)
			onOpenedListener.onOpened();
	}

	public void showContent(boolean animate) {
		setVisibility(GONE);
	}

	public void showContent() {
		showContent(true);
	}
}
