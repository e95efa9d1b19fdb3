/*
 * Lists sent messages, either the push list or the news feed, and opens the full message when one
 * is tapped. onResume rebuilds the list each time the screen returns. fillList refills the one
 * list that the adapter wraps, sorts it and takes the read ids from Global. Tapping a row records
 * its id as read, redraws the rows and shows the message. The adapter reads the current read set
 * while binding each row to decide on bold, and onPause and onResume handle the splash or a
 * background refresh as the other screens do.
 */
package com.aldadex.general.push;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * The messages sent to the app's users (Global.getPushList), newest first; with extra
 * "is_news_feed" the news items instead (Global.getNewsFeedList). Unread pushes are shown in bold.
 * A tap shows the whole message, with a button opening what it points to, and marks it read. Extra "title" is the screen title.
 */
public class PushListView extends SlidingMenuActivity {

	/**
	 * Same list object the adapter holds, so it is refilled in place and row positions index
	 * straight into it.
	 */
	private ArrayList<SentPush> pushList;
	/**
	 * Replaced by the set Global returns in fillList and showPush, and read by the adapter
	 * whenever a row is bound.
	 */
	private HashSet<Integer> readIds;
	private PushAdapter adapter;
	private boolean isNewsFeed;
	private boolean shouldShowSplash = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_list_view);

		Helper.setBackgroundColorToView(findViewById(R.id.push_list_view_holder));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		String title = getIntent().getStringExtra("title");
		setActionBarTitle(title != null ? title : "");

		isNewsFeed = getIntent().getBooleanExtra("is_news_feed", false);
		// Both stay empty until the first onResume calls fillList.
		pushList = new ArrayList<SentPush>();
		readIds = new HashSet<Integer>();

		ListView listView = (ListView) findViewById(R.id.push_list_view_list);
		adapter = new PushAdapter(this, pushList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPush(pushList.get(position));
			}
		});
	}

	private void fillList() {
		pushList.clear();
		if (isNewsFeed) {
			// News items are taken whole, with no push filter.
			pushList.addAll(appState.getNewsFeedList());
		} else {
			for (SentPush push : appState.getPushList()) {
				// Only entries flagged as pushes are kept, so an item sent with is_push false is
				// left out.
				if (push.isPush()) {
					pushList.add(push);
				}
			}
		}
		// Newest first; messages without a time last.
		Collections.sort(pushList, new Comparator<SentPush>() {
			@Override
			public int compare(SentPush p1, SentPush p2) {
				// With one time missing, 1 puts p1 after p2 and -1 puts p2 after p1. With both
				// present, the reversed comparison puts 10:00 before 09:00.
				if (p1.getWhen() == null) return p2.getWhen() == null ? 0 : 1;
				if (p2.getWhen() == null) return -1;
				return p2.getWhen().compareTo(p1.getWhen());
			}
		});
		// Re-read on each fill so ids marked read elsewhere show as read here.
		readIds = appState.getReadPushIds();
		adapter.notifyDataSetChanged();
		// The empty-state view is shown only when nothing was added.
		findViewById(R.id.push_list_view_empty).setVisibility(pushList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void showPush(SentPush push) {
		// The id is recorded before the message is shown, and the redraw removes the bold from
		// that row.
		readIds = appState.addReadPushId(push.getId());
		adapter.notifyDataSetChanged();
		// getPushable may be null when the message points to nothing.
		appState.showPushMessage(push.getTitle(), push.getMessage(), push.getPushable(), this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume measures the time away from this value.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The splash, or a background refresh, comes back only after a pause longer than the
		// splash time, and not on the first resume.
		if (shouldShowSplash && System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
		shouldShowSplash = true;

		// Runs on every resume, after the splash check, so the list and its read marks reload each
		// time the screen returns.
		fillList();
	}

	/**
	 * Rows with title, the start of the message and the time sent.
	 */
	private class PushAdapter extends ArrayAdapter<SentPush> {

		private LayoutInflater mInflater;
		/**
		 * One formatter per adapter, using the default locale and time zone.
		 */
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		public PushAdapter(Context context, ArrayList<SentPush> list) {
			super(context, R.layout.push_cell, list);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, and every field is set on each bind, so nothing carries over from
			// another message.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.push_cell, parent, false);

			SentPush push = getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.push_cell_title);
			title.setText(push.getTitle());
			// News items never show in bold; a push is bold only while its id is missing from
			// readIds.
			title.setTypeface(null, !isNewsFeed && !readIds.contains(push.getId()) ? Typeface.BOLD : Typeface.NORMAL);
			((TextView) convertView.findViewById(R.id.push_cell_message)).setText(push.getMessage());
			((TextView) convertView.findViewById(R.id.push_cell_time)).setText(push.getWhen() != null ? sdf.format(push.getWhen()) : "");
			return convertView;
		}
	}
}
