package com.aldadex.general.TableView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;
import android.widget.WrapperListAdapter;

/**
 * A FrameLayout around a list (id fast_scroll_view) that draws a draggable thumb at its right
 * edge. Dragging the thumb jumps through the list; when the list's adapter is a SectionIndexer the
 * jump goes section by section and the current section (for example the letter) is shown large in
 * the middle. The list passes its scroll events on through onScroll and onScrollStateChanged, and
 * calls listItemsChanged after its data changed. The thumb shows only for lists several screens
 * long, and hides again shortly after scrolling stops.
 */
public class CustomFastScrollView extends FrameLayout {

	/** A list must be at least this many screens long to get a thumb. */
	private static final int MIN_PAGES = 4;
	/** Milliseconds the thumb stays after scrolling stopped. */
	private static final long HIDE_DELAY = 1500;

	private AbsListView list;
	private SectionIndexer sectionIndexer;
	private Object[] sections;

	private boolean thumbVisible = false;
	private boolean dragging = false;
	private boolean longList = false;
	private int thumbY = 0;
	private int thumbWidth;
	private int thumbHeight;
	private String overlayText = "";

	private Paint thumbPaint;
	private Paint overlayPaint;
	private Paint overlayTextPaint;
	private RectF rect = new RectF();

	private final Runnable hideThumb = new Runnable() {
		@Override
		public void run() {
			if (!dragging) {
				thumbVisible = false;
				invalidate();
			}
		}
	};

	public CustomFastScrollView(Context context) {
		super(context);
		init(context);
	}

	public CustomFastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomFastScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		float density = context.getResources().getDisplayMetrics().density;
		thumbWidth = (int) (10 * density);
		thumbHeight = (int) (48 * density);

		thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbPaint.setColor(Color.argb(160, 90, 90, 90));

		overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		overlayPaint.setColor(Color.argb(200, 40, 40, 40));

		overlayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		overlayTextPaint.setColor(Color.WHITE);
		overlayTextPaint.setTextAlign(Paint.Align.CENTER);
		overlayTextPaint.setTextSize(48 * density);
	}

	// ================================ Calls from the list's owner ================================

	/**
	 * The list's data changed: its sections and length are read again on the next scroll event,
	 * and the thumb is moved to match.
	 */
	public void listItemsChanged() {
		sections = null;
		sectionIndexer = null;
		if (list != null)
			readSections();
		longList = false;
		thumbVisible = false;
		removeCallbacks(hideThumb);
		invalidate();
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (list != view) {
			list = view;
			readSections();
		}

		longList = visibleItemCount > 0 && totalItemCount > visibleItemCount
				&& totalItemCount / visibleItemCount >= MIN_PAGES;
		if (!longList) {
			thumbVisible = false;
			invalidate();
			return;
		}

		if (!dragging) {
			thumbY = (getHeight() - thumbHeight) * firstVisibleItem / (totalItemCount - visibleItemCount);
			if (thumbY > getHeight() - thumbHeight)
				thumbY = getHeight() - thumbHeight;
			if (thumbY < 0)
				thumbY = 0;
		}
		thumbVisible = true;
		removeCallbacks(hideThumb);
		postDelayed(hideThumb, HIDE_DELAY);
		invalidate();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			removeCallbacks(hideThumb);
			postDelayed(hideThumb, HIDE_DELAY);
		} else {
			removeCallbacks(hideThumb);
		}
	}

	// ================================ Internals ================================

	/** Finds the SectionIndexer behind the list's adapter, also when the list wraps it. */
	private void readSections() {
		sectionIndexer = null;
		sections = null;
		if (list == null)
			return;
		Adapter adapter = list.getAdapter();
		if (adapter instanceof WrapperListAdapter)
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		if (adapter instanceof SectionIndexer) {
			sectionIndexer = (SectionIndexer) adapter;
			sections = sectionIndexer.getSections();
		}
	}

	private AbsListView findList() {
		if (list != null)
			return list;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AbsListView) {
				list = (AbsListView) child;
				readSections();
				return list;
			}
		}
		return null;
	}

	/** Moves the thumb to y and the list to the matching section or position. */
	private void scrollTo(float y) {
		AbsListView listView = findList();
		if (listView == null || listView.getCount() == 0)
			return;

		thumbY = (int) y - thumbHeight / 2;
		if (thumbY < 0)
			thumbY = 0;
		if (thumbY > getHeight() - thumbHeight)
			thumbY = getHeight() - thumbHeight;

		float fraction = y / getHeight();
		if (fraction < 0)
			fraction = 0;
		if (fraction > 1)
			fraction = 1;

		if (sections == null && sectionIndexer == null)
			readSections();

		int position;
		if (sectionIndexer != null && sections != null && sections.length > 0) {
			int section = (int) (fraction * sections.length);
			if (section >= sections.length)
				section = sections.length - 1;
			position = sectionIndexer.getPositionForSection(section);
			overlayText = String.valueOf(sections[section]).trim();
		} else {
			position = (int) (fraction * (listView.getCount() - 1));
			overlayText = "";
		}
		if (position >= listView.getCount())
			position = listView.getCount() - 1;
		listView.setSelection(position);
		invalidate();
	}

	private boolean isOnThumb(float x, float y) {
		return thumbVisible && x > getWidth() - thumbWidth * 3 && y >= thumbY - thumbHeight / 2
				&& y <= thumbY + thumbHeight * 3 / 2;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isOnThumb(ev.getX(), ev.getY())) {
			dragging = true;
			removeCallbacks(hideThumb);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isOnThumb(ev.getX(), ev.getY())) {
				dragging = true;
				removeCallbacks(hideThumb);
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				scrollTo(ev.getY());
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				overlayText = "";
				postDelayed(hideThumb, HIDE_DELAY);
				invalidate();
				return true;
			}
			return false;
		}
		return dragging;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (!thumbVisible || !longList)
			return;

		// The thumb along the right edge.
		rect.set(getWidth() - thumbWidth, thumbY, getWidth(), thumbY + thumbHeight);
		canvas.drawRoundRect(rect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);

		// The section being dragged to, large in the middle.
		if (dragging && overlayText.length() > 0) {
			float size = overlayTextPaint.getTextSize() * 2;
			float left = (getWidth() - size) / 2f;
			float top = (getHeight() - size) / 2f;
			rect.set(left, top, left + size, top + size);
			canvas.drawRoundRect(rect, size / 8f, size / 8f, overlayPaint);
			float textY = top + size / 2f - (overlayTextPaint.descent() + overlayTextPaint.ascent()) / 2f;
			canvas.drawText(overlayText, getWidth() / 2f, textY, overlayTextPaint);
		}
	}
}
