/*
 * Shows the training activities of the plan config received in the launch intent, and passes the
 * tapped one, with the config, to the edit screen for a result. The adapter wraps the config's own
 * operation list, so a list position is also an index into that list. The intent must carry the
 * config, because the adapter is built from it right away in onCreate.
 */
package com.aldadex.general.operation.addActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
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
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

/**
 * The activity library of an operation plan. Lists the training activities of the
 * OperationConfig passed as "OPERATION_CONFIG"; tapping one opens OperationEditActivity for it,
 * and once that screen has saved the activity into the plan this screen closes as well.
 */
public class OperationAddActivity extends SlidingMenuActivity {

	private static final String TAG = "OperationAddActivity";

	public static final String OPERATION_CONFIG = "OPERATION_CONFIG";

	/**
	 * OperationEditActivity sets this result code after a save.
	 */
	private static final int RESULT_SAVED = 100;
	private static final int REQUEST_EDIT = 1;

	private OperationConfig oc;
	private Global appState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operation_add_activity);

		appState = Global.getAppState();

		ActionBar actionBar = getSupportActionBar();
		getIntent().setAction(Intent.ACTION_VIEW);
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("Lägg till aktivitet");

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(OPERATION_CONFIG))
			oc = (OperationConfig) extras.get(OPERATION_CONFIG);

		ListView listView = (ListView) findViewById(R.id.operation_add_activity_list);
		listView.setAdapter(new OperationLibraryAdapter(this));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the config's list directly, since the adapter shows that same
				// list in the same order.
				Operation operation = oc.getOperations().get(position);
				LogHelper.debug(TAG, "onItemClick, operation: " + operation.getTitle());

				// Logs a patient click event labelled with the activity's id before the edit
				// screen opens.
				appState.addEvent(Global.GAClickName.PATIENT, "Training activity", "Show - " + operation.getId());

				Intent intent = new Intent(OperationAddActivity.this, OperationEditActivity.class);
				intent.putExtra(OperationEditActivity.OPERATION_ACTIVITY, operation);
				intent.putExtra(OperationEditActivity.OPERATION_CONFIG, oc);
				// Started for a result so that onActivityResult can close this library after the
				// activity is saved into the plan.
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any other result, such as leaving the edit screen without saving, keeps the library open
		// so another activity can be chosen.
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_SAVED)
			finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the time of leaving this screen in the app state.
		appState.setLatestPause(System.currentTimeMillis());
	}

	/**
	 * One row per library activity: its title and how long after the operation it starts.
	 */
	private class OperationLibraryAdapter extends ArrayAdapter<Operation> {

		private LayoutInflater mInflater;

		public OperationLibraryAdapter(Context context) {
			// ArrayAdapter keeps the given list rather than a copy, so getItem(position) returns
			// the same Operation the click handler fetches.
			super(context, R.layout.operation_cell, oc.getOperations());
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View cell, ViewGroup parent) {
			View root = cell;
			// Recycled rows keep their old text, colours and visibility, so every view below is
			// set again on each call.
			if (root == null)
				root = mInflater.inflate(R.layout.operation_cell, parent, false);

			TextView title = (TextView) root.findViewById(R.id.operation_cell_title);
			TextView subTitle = (TextView) root.findViewById(R.id.operation_cell_sub_title);
			TextView date = (TextView) root.findViewById(R.id.operation_cell_date);
			ImageView disclosure = (ImageView) root.findViewById(R.id.operation_cell_disclosure_arrow);
			ImageView trash = (ImageView) root.findViewById(R.id.operation_cell_trash);

			Operation operation = getItem(position);

			title.setText(operation.getTitle());
			title.setTextColor(getResources().getColor(R.color.cellLabelMain));

			// The cell layout also has a subtitle and a trash icon; library rows hide both and
			// show only the disclosure arrow.
			subTitle.setVisibility(View.GONE);
			trash.setVisibility(View.GONE);
			disclosure.setVisibility(View.VISIBLE);

			date.setTextColor(getResources().getColor(R.color.cellLabelDefault));
			// Only the largest nonzero unit is shown: years 0, months 3, days 10 gives "+3
			// månader"; days 1 gives "+1 dag"; all zero gives an empty label.
			if (operation.getYearPlus() > 0)
				date.setText("+" + operation.getYearPlus() + " år");
			else if (operation.getMonthPlus() > 0)
				date.setText("+" + operation.getMonthPlus() + " månader");
			else if (operation.getDayPlus() > 0)
				date.setText("+" + operation.getDayPlus() + (operation.getDayPlus() == 1 ? " dag" : " dagar"));
			else
				date.setText("");

			return root;
		}
	}
}
