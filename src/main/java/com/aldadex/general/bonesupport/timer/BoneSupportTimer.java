/*
 * Links the Monitor shared through Global to the timer views. The button starts or stops the
 * count, and a Monitor.Listener redraws the screen on every tick and every state change.
 * updateViews takes all shown values from the monitor, so the screen keeps no timer state of its
 * own and can be rebuilt at any resume. onPause stores the pause time, which onResume uses to
 * decide whether the app counts as newly active.
 */
package com.aldadex.general.bonesupport.timer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import org.joda.time.LocalDateTime;

/**
 * The BoneSupport cement timer. Shows the current step, the time left in it and the step after
 * it, in the step's colour, and starts or stops the timer. The counting itself runs in Global's
 * Counter thread, so it goes on when this screen is closed.
 */
public class BoneSupportTimer extends SlidingMenuActivity {

	private static final String TAG = "BoneSupportTimer";

	private Global appState;
	private Monitor monitor;

	private View background;
	private TextView stepText;
	private TextView timeText;
	private TextView nextStepText;
	private Button startButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonesupport_timer);

		appState = (Global) getApplicationContext();
		monitor = appState.getMonitor();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("title"))
			setActionBarTitle(extras.getString("title"));
		else
			setActionBarTitle("");

		background = findViewById(R.id.bs_timer_background);
		stepText = (TextView) findViewById(R.id.bs_timer_step);
		timeText = (TextView) findViewById(R.id.bs_timer_time);
		nextStepText = (TextView) findViewById(R.id.bs_timer_next_step);
		startButton = (Button) findViewById(R.id.bs_timer_button);

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping ends Global's count thread first, then marks the monitor as not
				// running.
				if (monitor.counterIsRunning()) {
					LogHelper.debug(TAG, "stop");
					appState.stopCountThread();
					monitor.setCounterRunning(false);
				} else {
					LogHelper.debug(TAG, "start");
					// The start date must be set before the thread starts, because Counter.run
					// computes the elapsed seconds from it once at the start. A date of now gives
					// 0.
					monitor.addStartDate(new LocalDateTime());
					monitor.start();
					monitor.updateCurrentState();
					appState.startCountThread();
					monitor.setCounterRunning(true);
				}
				registerListener();
				updateViews();
			}
		});
	}

	/**
	 * Monitor keeps a single listener and drops it whenever the timer stops, so it is registered
	 * again on every resume and after every start or stop.
	 */
	private void registerListener() {
		monitor.registerListener(new Monitor.Listener() {
			@Override
			public void onCountUpReceived(long currentTime) {
				// The listener is called from the Counter thread, so the view changes are posted
				// to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						updateViews();
					}
				});
			}

			@Override
			public void onStateChanged(Monitor.STEP stepNew) {
				runOnUiThread(new Runnable() {
					public void run() {
						updateViews();
					}
				});
			}
		});
	}

	private void updateViews() {
		Monitor.STEP step = monitor.getCurrentState();

		// While the counter is stopped, the screen always shows stepUndefined's colour and title,
		// a time of 0 and stepMix as the next step, whatever step the monitor still holds.
		if (monitor.counterIsRunning()) {
			Monitor.STEP next = monitor.getNextStateFromStep(step);

			background.setBackgroundColor(step.color);
			stepText.setText(step.title);
			timeText.setText(appState.secondsToTimerString(monitor.getCurrentStepSeconds()));
			// The next-step line is left empty when the following step is stepUndefined.
			nextStepText.setText(next != Monitor.STEP.stepUndefined ? getString(R.string.bs_timer_next) + " " + next.title : "");
			startButton.setText(R.string.bs_timer_stop);
		} else {
			background.setBackgroundColor(Monitor.STEP.stepUndefined.color);
			stepText.setText(Monitor.STEP.stepUndefined.title);
			timeText.setText(appState.secondsToTimerString(0));
			nextStepText.setText(getString(R.string.bs_timer_next) + " " + Monitor.STEP.stepMix.title);
			startButton.setText(R.string.bs_timer_start);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Read in onResume to measure how long the screen was away.
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registering again here lets a timer that kept counting while the screen was closed
		// update the views again.
		registerListener();
		updateViews();

		// A pause longer than the splash time counts as becoming active again. If the splash time
		// were 60000 ms and the pause lasted 90000 ms, the splash screen opens when the project
		// settings use one, and otherwise a BackgroundThread starts.
		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			appState.addBecameActive();
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
	}
}
