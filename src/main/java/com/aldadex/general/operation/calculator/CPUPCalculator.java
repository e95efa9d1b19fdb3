package com.aldadex.general.operation.calculator;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.text.DecimalFormat;

/**
 * CPUP hip calculator: the migration percentage (Reimers) of a hip from an X-ray, MP = A / B x
 * 100, where A is the width of the femoral head outside Perkin's line and B the width of the whole
 * femoral head, both in mm.
 */
public class CPUPCalculator extends SlidingMenuActivity {

	private static final String TAG = "CPUPCalculator";

	private Global appState;
	private EditText widthOutside;
	private EditText widthHead;
	private TextView result;
	private DecimalFormat df = new DecimalFormat("#.#");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cpup_calculator);

		appState = (Global) getApplicationContext();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(getString(R.string.cpup_calculator_title));

		widthOutside = (EditText) findViewById(R.id.cpup_calculator_a);
		widthHead = (EditText) findViewById(R.id.cpup_calculator_b);
		result = (TextView) findViewById(R.id.cpup_calculator_result);
		Button calculate = (Button) findViewById(R.id.cpup_calculator_calculate);

		calculate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calculate();
			}
		});
	}

	private void calculate() {
		double a;
		double b;
		try {
			a = Double.parseDouble(widthOutside.getText().toString().replace(",", "."));
			b = Double.parseDouble(widthHead.getText().toString().replace(",", "."));
		} catch (NumberFormatException e) {
			Toast.makeText(this, R.string.cpup_calculator_fill_in, Toast.LENGTH_SHORT).show();
			return;
		}

		if (a < 0 || b <= 0 || a > b) {
			Toast.makeText(this, R.string.cpup_calculator_invalid, Toast.LENGTH_SHORT).show();
			return;
		}

		double mp = a / b * 100;
		LogHelper.debug(TAG, "calculate, a: " + a + ", b: " + b + ", mp: " + mp);
		result.setText(getString(R.string.cpup_calculator_result) + " " + df.format(mp) + " %");

		appState.addEvent(Global.GAClickName.CPUP, "Calculator", "Calculate");
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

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
