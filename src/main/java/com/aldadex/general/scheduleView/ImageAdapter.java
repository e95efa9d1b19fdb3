/*
 * Builds one view per day of the current project's schedule, counting the days from the start date
 * through the end date inclusive. All views are created up front in the constructor and kept in
 * arrays, so getView hands back a stored view for each position and ignores convertView. Each day
 * is an outer LinearLayout wrapping a vertical layout that holds two TextViews: the capitalised
 * weekday name and the day-and-month text. The selected styling is applied only while building,
 * using currentSelected; setCurrentSelected just stores the index, and views that already exist
 * keep their colours.
 */
package com.aldadex.general.scheduleView;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.layout.LayoutHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.joda.time.DateTime;
import org.joda.time.Days;
import java.util.Locale;

// Image adapter for day view
public class ImageAdapter extends BaseAdapter implements SpinnerAdapter {

	int mGalleryItemBackground;
	private Context mContext;
	private int numberOfDays;
	private int currentSelected = 0;
	/**
	 * Index i holds day i; views keeps the inner coloured layouts and viewsOut the wrappers
	 * returned by getView.
	 */
	public LinearLayout[] views;
	public LinearLayout[] viewsOut;
	/**
	 * Holds two entries per day: index 2*i is the weekday TextView and 2*i+1 the date TextView of
	 * day i.
	 */
	public TextView[] textViews;
	private Global appState;

	public ImageAdapter(Context c) {
		// appState has to be set before getNbrOfDays runs, because that method reads the project
		// settings through it.
		this.appState = (Global) c.getApplicationContext();

		numberOfDays = getNbrOfDays();
		mContext = c;
		views = new LinearLayout[numberOfDays];
		viewsOut = new LinearLayout[numberOfDays];
		textViews = new TextView[2 * numberOfDays];
		TypedArray a = c.obtainStyledAttributes(R.styleable.Gallery1);
		mGalleryItemBackground = a.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
		a.recycle();

		for (int i = 0; i < numberOfDays; i++) {

			LinearLayout ll = new LinearLayout(mContext);
			LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 12 dp side margin is converted to pixels for this device, while the 25 on the
			// inner text margins is applied as raw pixels.
			int pixels = LayoutHelper.converFromDpToPixels(12, c);
			headerParams.setMargins(pixels, 0, pixels, 0);

			LinearLayout outerLayer = new LinearLayout(mContext);
			outerLayer.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int p = 25;
			textParams.setMargins(p, 0, p, 0);
			TextView t1 = new TextView(mContext);
			TextView t2 = new TextView(mContext);

			// currentSelected is still 0 here, so at construction only the first day gets the
			// selected text style and colours.
			if (i == currentSelected) {
				t1.setSelected(true);
				t2.setSelected(true);
				t1.setTextAppearance(mContext, R.style.spinner_text_style);
				t2.setTextAppearance(mContext, R.style.spinner_text_style);
				t1.setTextColor(c.getResources().getColor(R.color.scheduleDayTextSelected));
				t2.setTextColor(c.getResources().getColor(R.color.scheduleDayTextSelected));
				outerLayer.setBackgroundColor(c.getResources().getColor(R.color.scheduleDayBackSelected));
			} else {
				t1.setSelected(false);
				t2.setSelected(false);
				t1.setTextAppearance(mContext, 0);
				t2.setTextAppearance(mContext, 0);
				t1.setTextColor(c.getResources().getColor(R.color.scheduleDayTextNormal));
				t2.setTextColor(c.getResources().getColor(R.color.scheduleDayTextNormal));
				outerLayer.setBackgroundColor(c.getResources().getColor(R.color.scheduleDayBackNormal));
			}

			// Each day's date is the project start date shifted forward by i days with Calendar,
			// so position 2 shows the start date plus two days.
			String startDate = appState.getSL(appState.getProjectName()).getStartDate();
			String curDate = "";
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = sdf.parse(startDate);

				Calendar c2 = Calendar.getInstance();
				c2.setTime(date);
				c2.add(Calendar.DATE, i);
				date = c2.getTime();

				SimpleDateFormat dayStringFormat = null;
				SimpleDateFormat dateFormat = null;
				// When the project name equals this literal, English day and month names are used;
				// any other project uses the device locale.
				if (appState.getProjectName().equals("iim")) {
					dayStringFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
					dateFormat = new SimpleDateFormat("d MMM", Locale.ENGLISH);
				} else {
					dayStringFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
					dateFormat = new SimpleDateFormat("d MMM", Locale.getDefault());
				}

				startDate = dayStringFormat.format(date);
				// Upper-cases only the first letter of the weekday name, which matters for locales
				// whose day names start in lower case.
				startDate = Character.toUpperCase(startDate.charAt(0)) + (startDate.length() > 1 ? startDate.substring(1) : "");
				curDate = dateFormat.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			t1.setText(startDate);
			t2.setText(curDate);
			outerLayer.addView(t1, textParams);
			outerLayer.addView(t2, textParams);
			ll.addView(outerLayer, headerParams);

			viewsOut[i] = ll;
			views[i] = outerLayer;
			textViews[2 * i] = t1;
			textViews[2 * i + 1] = t2;

		}

	}

	@Override
	public int getCount() {
		return numberOfDays;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as the item, boxed to an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView t1, t2;
		LinearLayout ll;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return viewsOut[position];
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	public void setCurrentSelected(int current) {
		this.currentSelected = current;
	}

	/**
	 * Days.daysBetween counts whole days, and adding 1 makes the range inclusive: a start and end
	 * date three days apart give 4. If either date fails to parse, it falls back to a single day.
	 */
	public int getNbrOfDays() {
		Date startDate = null, endDate = null;
		try {
			startDate = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getStartDate());
			endDate = new SimpleDateFormat("yyyy-MM-dd").parse(appState.getSL(appState.getProjectName()).getEndDate());
			long diff = Days.daysBetween(new DateTime(startDate.getTime()), new DateTime(endDate.getTime())).getDays() + 1;
			return (int) diff;

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 1;
	}

}
