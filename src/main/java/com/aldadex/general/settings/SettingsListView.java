package com.aldadex.general.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The settings screen. Extra "list" holds the setting entries Global.getSettingsList builds
 * (ExhibitorObjects: type, title, info text); extra "title" is the screen title. The entry
 * "useLocalPush" is a switch for reminders of favourite events (Global.setUseLocalPush). When the
 * project supports more than one language, a language row is added; choosing a language stores
 * it and opens the home screen again in that language.
 */
public class SettingsListView extends SlidingMenuActivity {

	private static final String TAG = "SettingsListView";
	private static final String TYPE_LANGUAGE = "language";

	private ArrayList<ExhibitorObject> settings;
	private boolean shouldShowSplash = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_list_view);

		Helper.setBackgroundColorToView(findViewById(R.id.settings_list_view_holder));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		String title = getIntent().getStringExtra("title");
		setActionBarTitle(title != null ? title : getString(R.string.settings));

		settings = new ArrayList<ExhibitorObject>();
		ArrayList<ExhibitorObject> passed = (ArrayList<ExhibitorObject>) getIntent().getSerializableExtra("list");
		if (passed != null) {
			settings.addAll(passed);
		}
		ArrayList<String> languages = appState.getSL().getSupportedLanguages();
		if (languages != null && languages.size() > 1) {
			ExhibitorObject language = new ExhibitorObject();
			language.setType(TYPE_LANGUAGE);
			language.setTitle(getString(R.string.settings_language));
			language.setE_info(languageName(currentLanguage()));
			settings.add(language);
		}

		ListView listView = (ListView) findViewById(R.id.settings_list_view_list);
		final SettingsAdapter adapter = new SettingsAdapter(this, settings);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExhibitorObject setting = settings.get(position);
				if (setting.getType().equals("useLocalPush")) {
					appState.setUseLocalPush(!appState.getUseLocalPush(), appState.getProjectName());
					adapter.notifyDataSetChanged();
				} else if (setting.getType().equals(TYPE_LANGUAGE)) {
					showLanguageDialog();
				}
			}
		});
	}

	private String currentLanguage() {
		String language = appState.getStoredChoosenLanguage();
		if (language == null) {
			language = Global.sDefSystemLanguage != null ? Global.sDefSystemLanguage : Locale.getDefault().getLanguage();
		}
		return language;
	}

	/**
	 * The language's own name, e.g. "Svenska" for "sv".
	 */
	private static String languageName(String code) {
		Locale locale = new Locale(code);
		String name = locale.getDisplayLanguage(locale);
		return name.length() > 0 ? name.substring(0, 1).toUpperCase(locale) + name.substring(1) : code;
	}

	private void showLanguageDialog() {
		final ArrayList<String> languages = appState.getSL().getSupportedLanguages();
		String[] names = new String[languages.size()];
		for (int i = 0; i < languages.size(); i++) {
			names[i] = languageName(languages.get(i));
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.settings_language)
				.setSingleChoiceItems(names, languages.indexOf(currentLanguage()), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						changeLanguage(languages.get(which));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Stores the language and reopens the home screen, so every screen is built again in it
	 * (SlidingMenuActivity applies the stored language when a screen starts).
	 */
	private void changeLanguage(String language) {
		LogHelper.debug(TAG, "changeLanguage(): " + language);
		if (language.equals(currentLanguage())) return;
		Global.sDefSystemLanguage = language;
		appState.storeChoosenLanguage(language);
		Locale.setDefault(new Locale(language));
		appState.resetAllFields();
		Intent intent = new Intent(this, ConferenceHomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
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
	 * Rows with title, info text and, for switch settings, the current value.
	 */
	private class SettingsAdapter extends ArrayAdapter<ExhibitorObject> {

		private LayoutInflater mInflater;

		public SettingsAdapter(Context context, ArrayList<ExhibitorObject> settings) {
			super(context, R.layout.settings_cell, settings);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.settings_cell, parent, false);

			ExhibitorObject setting = getItem(position);
			((TextView) convertView.findViewById(R.id.settings_cell_title)).setText(setting.getTitle());
			TextView info = (TextView) convertView.findViewById(R.id.settings_cell_info);
			info.setText(setting.getExtraInfo());
			info.setVisibility(setting.getExtraInfo().length() > 0 ? View.VISIBLE : View.GONE);

			SwitchCompat toggle = (SwitchCompat) convertView.findViewById(R.id.settings_cell_switch);
			if (setting.getType().equals("useLocalPush")) {
				toggle.setVisibility(View.VISIBLE);
				toggle.setChecked(appState.getUseLocalPush());
				// The row handles the tap, so the switch itself only shows the value.
				toggle.setClickable(false);
			} else {
				toggle.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
