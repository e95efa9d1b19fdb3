/*
 * Lets a user cast one lettered answer, A to H, for an audience-response item and posts it to a
 * server. onCreateView reads the item id and dialog mode from the arguments, then colors and tags
 * eight buttons. It routes every click through answerMentometer, which picks one of two endpoints
 * and parameter sets from a setting and reports the result with a toast. newInstance always builds
 * the dialog variant; when shown inline, the navigation bar is hidden. onPause and onResume share
 * a pause timestamp in Global with the app's activities to decide whether to relaunch the splash
 * screen or start a background refresh.
 */
package com.aldadex.general.mentometer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class MentometerVoteFragment extends DialogFragment {

	private final String TAG = "SessionFeedbackChooseFragment";
	
	/**
	 * Argument keys written by newInstance and read back in onCreateView.
	 */
	public static String ID = "id";
	public static String IS_DIALOG = "is_dialog"; 
	
	/**
	 * Id of the item being answered, sent as "id" or "event_id" depending on the endpoint. It
	 * stays 0 when no argument carries ID.
	 */
	private int pdfId;
	private boolean isDialog;
	
	private Button buttonA, buttonB, buttonC, buttonD, buttonE, buttonF, buttonG, buttonH;
	
	private Global appState;
	private SettingsList sl;
	
	/**
	 * Builds a fragment for the given item id with dialog mode on, so the arguments are in place
	 * before onCreateView reads them.
	 */
	public static MentometerVoteFragment newInstance(int pdfId) {
		Bundle args = new Bundle();
		args.putInt(ID, pdfId);
		args.putBoolean(IS_DIALOG, true);
		MentometerVoteFragment fragment = new MentometerVoteFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	              Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mentometer_vote, container, false);
		Helper.setBackgroundColorToView(view.findViewById(R.id.main_background));
		appState = (Global) getActivity().getApplicationContext();
        sl = appState.getSL();
		setHasOptionsMenu(true);
		appState = (Global) getActivity().getApplicationContext();
		
		Bundle args = getArguments();
		// Without arguments or without the ID key, pdfId stays 0 and isDialog stays false, so the
		// fragment shows inline.
		if(args != null && args.containsKey(ID)) {
			pdfId = args.getInt(ID);
			isDialog = args.getBoolean(IS_DIALOG, false);
		}
        
        buttonA = (Button) view.findViewById(R.id.mentometer_vote_button_a);
        buttonB = (Button) view.findViewById(R.id.mentometer_vote_button_b);
        buttonC = (Button) view.findViewById(R.id.mentometer_vote_button_c);
        buttonD = (Button) view.findViewById(R.id.mentometer_vote_button_d);
        buttonE = (Button) view.findViewById(R.id.mentometer_vote_button_e);
        buttonF = (Button) view.findViewById(R.id.mentometer_vote_button_f);
        buttonG = (Button) view.findViewById(R.id.mentometer_vote_button_g);
        buttonH = (Button) view.findViewById(R.id.mentometer_vote_button_h);
        
        // Each tag is the answer letter that the shared click listener sends.
        buttonA.setTag("A");
        buttonB.setTag("B");
        buttonC.setTag("C");
        buttonD.setTag("D");
        buttonE.setTag("E");
        buttonF.setTag("F");
        buttonG.setTag("G");
        buttonH.setTag("H");
        
        // Two color schemes alternate across the buttons: A, C, F and H use the A colors, and B,
        // D, E and G use the B colors.
        buttonA.setBackgroundColor(sl.colorMentometerButtonABack);
        buttonC.setBackgroundColor(sl.colorMentometerButtonABack);
        buttonF.setBackgroundColor(sl.colorMentometerButtonABack);
        buttonH.setBackgroundColor(sl.colorMentometerButtonABack);
        
        buttonA.setTextColor(sl.colorMentometerButtonAFront);
        buttonC.setTextColor(sl.colorMentometerButtonAFront);
        buttonF.setTextColor(sl.colorMentometerButtonAFront);
        buttonH.setTextColor(sl.colorMentometerButtonAFront);
        
        buttonB.setBackgroundColor(sl.colorMentometerButtonBBack);
        buttonD.setBackgroundColor(sl.colorMentometerButtonBBack);
        buttonE.setBackgroundColor(sl.colorMentometerButtonBBack);
        buttonG.setBackgroundColor(sl.colorMentometerButtonBBack);
        
        buttonB.setTextColor(sl.colorMentometerButtonBFront);
        buttonD.setTextColor(sl.colorMentometerButtonBFront);
        buttonE.setTextColor(sl.colorMentometerButtonBFront);
        buttonG.setTextColor(sl.colorMentometerButtonBFront);
        
        View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String answer = (String) v.getTag();
				
				answerMentometer(answer);
			}
		};
		
        buttonA.setOnClickListener(clickListener);
        buttonB.setOnClickListener(clickListener);
        buttonC.setOnClickListener(clickListener);
        buttonD.setOnClickListener(clickListener);
        buttonE.setOnClickListener(clickListener);
        buttonF.setOnClickListener(clickListener);
        buttonG.setOnClickListener(clickListener);
        buttonH.setOnClickListener(clickListener);
		
		// getDialog() returns a dialog only when the fragment is shown as one, so the Done button
		// is wired up only in that mode.
		if(isDialog) {
			view.findViewById(R.id.mentometer_nav_done).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
				}
			});
		} else {
			view.findViewById(R.id.mentometer_nav_bar).setVisibility(View.GONE);
			RelativeLayout rl = ((RelativeLayout) view.findViewById(R.id.mentometer_main));
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
			// With the nav bar gone, the main area gets a 20 dp top margin, converted to pixels by
			// getDip.
			lp.topMargin = appState.getDip((20));
			rl.setLayoutParams(lp);
		}
		
	   	return view;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // The title bar has to be removed before the dialog's content is set, which happens after
	    // this returns.
	    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
	    return dialog;
	}
	
	/**
	 * Posts one answer for pdfId with the device id and the given letter. The settings flag
	 * chooses the endpoint. One option is the project-scoped audience-response URL built from
	 * getAtlasId, sent with event_id and vote. The other is the servlet, sent with insert_answer,
	 * id, project and answer. The request is asynchronous and its result arrives in the handler
	 * below.
	 */
	private void answerMentometer(String answer) {
		LogHelper.debug(TAG, "answerMentometer(), answer: " + answer);
		
		/* create asyn http client */
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        
        String url = "https://www.vendor.example/kas/MentometerResultServlet";
        
        if(sl.isUseAtlasAudienceResponse()) {
        	url = "https://api.vendor.example/api/projects/" + appState.getAtlasId() + "/audience-response-vote";
        }
        
        /* parameters for http/https post */
        RequestParams params = new RequestParams();
        params.put("phone_id", appState.getDeviceId_2());
        if(sl.isUseAtlasAudienceResponse()) {
        	params.put("event_id", pdfId);
        	params.put("vote", answer);
        } else {
        	params.put("insert_answer", "true");
            params.put("id", pdfId);
            params.put("project", appState.getProjectName());
            params.put("answer", answer);
        }        
        
        client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				LogHelper.debug(TAG, "onSuccess(), status code: " + statusCode);
                LogHelper.debug(TAG, "onSuccess(): " + new String(response));
                // Only status 200 counts as accepted. Any other status reaching onSuccess is
                // reported as an already-cast vote, the same as a failure.
                if(statusCode == 200) {
                	// The callback can arrive after the fragment is detached, so the activity and
                	// isAdded are checked before touching the UI. The toast uses the application
                	// context held in appState.
                	if(getActivity() != null && isAdded()){
		                getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(appState, 
		                    		getString(R.string.mentometer_thank_you), 
		                    		Toast.LENGTH_SHORT).show();
							}
						});
                	}
	            } else {     
	            	if(getActivity() != null && isAdded()){
		            	getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
		            			Toast.makeText(appState, 
			                        getString(R.string.mentometer_already_voted), 
			                        Toast.LENGTH_SHORT).show();
							}
						});
	            	}
	            }
			}
			
			@Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
				// The body can be null, for example when no response arrived, so a separate line
				// is logged for that case.
				if(response != null) LogHelper.debug(TAG, "onError(): " + new String(response));
				else LogHelper.debug(TAG, "onError(): nullResponse");
                if(getActivity() != null && isAdded()){
                	getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(appState, 
									getString(R.string.mentometer_already_voted), 
									Toast.LENGTH_SHORT).show();
						}
					});
                } 
            }
        });
	}

	
	@Override
    public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Relies on appState having been set in onCreateView, which runs before onResume.
		long then =  appState.getLatestPause();
		long now = System.currentTimeMillis();
		long splashtime = appState.getSplashTime();
		// The same rule as in the activities applies. An absence longer than the splash time
		// restarts through the splash screen when the project uses one; otherwise it starts a
		// background refresh thread.
		if(now - then > splashtime) {
			if(appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent startSplashIntent = new Intent(getActivity(), SplashScreen.class);
				startSplashIntent.putExtra("", "");
				startActivity(startSplashIntent);
			} else {
				BackgroundThread bgThread = new BackgroundThread(getActivity().getBaseContext(), appState);
				bgThread.start();
			}
		} 
	}
}
