package com.aldadex.general.infoView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An info list: each row is an info item (ExhibitorObject: title, slogan, logo); a tap opens it
 * through Global.pushInfoObject. Extras: "list" (the items as an ArrayList&lt;ExhibitorObject&gt;,
 * or the name of the info plist to read), "title", "use_only_list" (handed on for list items
 * that open further lists) and "imageOnSide" (an image shown beside the list, hidden when
 * missing).
 */
public class InfoListView extends SlidingMenuActivity {

	private static final String TAG = "InfoListView";

	private ArrayList<ExhibitorObject> infoList;
	private boolean useOnlyList;
	private boolean shouldShowSplash = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_list_view);

		Helper.setBackgroundColorToView(findViewById(R.id.info_list_view_holder));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		String title = getIntent().getStringExtra("title");
		setActionBarTitle(title != null ? title : "");

		useOnlyList = getIntent().getBooleanExtra("use_only_list", false);
		infoList = readList(getIntent().getSerializableExtra("list"));
		LogHelper.debug(TAG, "onCreate, items: " + infoList.size());

		String sideImageName = getIntent().getStringExtra("imageOnSide");
		if (sideImageName != null && sideImageName.length() > 0) {
			ImageView sideImage = (ImageView) findViewById(R.id.info_list_view_side_image);
			ImageHelper.setImageToViewWithHideIfNotFound(sideImageName, "", sideImage,
					appState.getScreenPixelsX() / 3, appState.getScreenPixelsY(), appState);
		}

		ListView listView = (ListView) findViewById(R.id.info_list_view_list);
		listView.setAdapter(new InfoAdapter(this, infoList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				appState.pushInfoObject(infoList.get(position), InfoListView.this, useOnlyList);
			}
		});
	}

	/**
	 * The list passed in, or the list read from the named file (JSON when the project takes its
	 * info from Atlas); an empty list when there is neither.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<ExhibitorObject> readList(Serializable list) {
		if (list instanceof ArrayList) {
			return (ArrayList<ExhibitorObject>) list;
		}
		if (list instanceof String) {
			String fileName = (String) list;
			ArrayList<ExhibitorObject> parsed = appState.getSL().isUseAtlasInfo()
					? JSONFileHelper.parseAboutList(fileName, appState.getProjectName(), appState)
					: PlistHelper.parseAboutList(fileName, appState.getProjectName(), appState);
			if (parsed != null) {
				return parsed;
			}
		}
		return new ArrayList<ExhibitorObject>();
	}

	@Override
	public void onPause() {
		super.onPause();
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
	}

	/**
	 * Rows with logo (mini logo first; none when the settings hide info logos), title and slogan;
	 * texts are centred when the settings ask for it.
	 */
	private class InfoAdapter extends ArrayAdapter<ExhibitorObject> {

		private LayoutInflater mInflater;
		private SettingsList sl;
		private int logoSize;

		public InfoAdapter(Context context, ArrayList<ExhibitorObject> items) {
			super(context, R.layout.info_cell, items);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			sl = appState.getSL();
			logoSize = appState.getDip(48);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.info_cell, parent, false);

			ExhibitorObject item = getItem(position);
			TextView title = (TextView) convertView.findViewById(R.id.info_cell_title);
			TextView subtitle = (TextView) convertView.findViewById(R.id.info_cell_subtitle);
			ImageView logo = (ImageView) convertView.findViewById(R.id.info_cell_logo);

			title.setText(item.getTitle());
			subtitle.setText(item.getSlogan());
			subtitle.setVisibility(item.getSlogan().length() > 0 ? View.VISIBLE : View.GONE);
			int gravity = sl.isUseCenteredInfo() ? Gravity.CENTER_HORIZONTAL : Gravity.START;
			title.setGravity(gravity);
			subtitle.setGravity(gravity);

			if (sl.isHideInfoLogos()) {
				logo.setVisibility(View.GONE);
			} else {
				ImageHelper.setImageToViewWithHideIfNotFound(item.getMiniLogo(), item.getLogo(), logo, logoSize, logoSize, appState);
			}
			return convertView;
		}
	}
}
