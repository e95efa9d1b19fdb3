/*
 * Builds and shows a splash screen from a splash config, then leaves on a timer or a tap. The
 * config comes from splash.plist in app storage, else from a bundled raw resource; without either,
 * or when parsing yields no entry, defaults are built from the settings colours. Background, logo,
 * tap areas and foreground images are all placed as fractions of the screen size. A timer thread
 * and a dot-animating AsyncTask both poll the volatile _active flag, and every tap clears it. The
 * proceed and fromBrowser flags decide whether the activity finishes on the timer or on return
 * from a browser, and first decides whether ConferenceHomeActivity is opened before finishing.
 */
package com.aldadex.general.splashScreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Shows the configured splash screen for a short time, then finishes
 * (opening the conference home first when started with a project name).
 */
public class SplashScreen extends SlidingMenuActivity {

	private final String TAG = "SplashScreen";
	private SettingsList sl;
	private Global appState;
	/**
	 * True when the starting intent carries a "projectName" extra; then leaving also opens
	 * ConferenceHomeActivity and configured "continue" areas are not added.
	 */
	private boolean first;
	/**
	 * Read by the timer thread and by doInBackground off the UI thread and cleared by taps and by
	 * leaving; volatile so those loops see the change.
	 */
	private volatile boolean _active =  true;
    /**
     * Milliseconds the timer thread counts before finishing; both branches in onCreate set 2000.
     */
    protected int _splashTime;
    /**
     * Cleared by sponsor and selector-image taps, so proceedButtonOnClick then skips opening the
     * home screen.
     */
    private boolean proceed;
    /**
     * Cycles through "", ".", "..", "..." on each progress tick of DownloadFilesTask.
     */
    private String dots = "";
	private TextView loadingTV;
	/**
	 * Set when the user leaves for a browser or an info object; onResume then finishes this
	 * screen.
	 */
	private boolean fromBrowser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		
		appState = ((Global) getApplicationContext());
		sl = appState.getSL();
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle("");
		actionBar.hide();
		
		// mkdirs' result is ignored; an already existing directory is fine here.
		File mf = new File(appState.getStoragePath());
		mf.mkdirs();
		
		// Starts true so the timer's finally block may finish the screen.
		proceed = true;
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey("projectName")) {
			first = true;
			_splashTime = 2000;
		}
		else {
			first = false;
			_splashTime = 2000;
		}

		
		LogHelper.debug(TAG, "_splashTime: "+_splashTime);
		
		// Runs alongside the splash; it is started before any layout work.
		new BackgroundThread(getBaseContext(), appState).start();
		
		// Load splash file per PList
		File sf;
		PListHandler plh = null;
		InputStream is = null;
	    (sf = new File(appState.getStoragePath(), "splash.plist")).exists();
		if(sf.exists()) {
			plh = new PListHandler(sf, appState);
		}
		else
		{
			// Fall back to the bundled raw resource
			int id = appState.getResourceIDFromRaw("splash.plist");
			// An id of 0 means no bundled plist, so plh and is stay null and the default entry
			// below is built.
			if(id != 0) {
				is = getResources().openRawResource(id);
				plh = new PListHandler(is, appState);
			}
		}
		SplashEntry se;
		// Defaults use home_logo.png and settings colours with alpha dropped, e.g. 0xFF336699 &
		// 0xFFFFFF gives "#336699".
		if(sf.exists() == false && is == null) {
			se = new SplashEntry(this.appState);
			se.setFilename("home_logo.png");
			SplashEntryImage sei = new SplashEntryImage(true);
			se.addImage(sei);
			se.setBackgroundStart(String.format("#%06X", 0xFFFFFF & sl.colorSplashBackgroundTop));
			se.setBackgroundEnd(String.format("#%06X", 0xFFFFFF & sl.colorSplashBackgroundBottom));
			LogHelper.debug(TAG, "onCreate splash, if");
		}
		else {
			// Picks the entry for the current project name; a null result falls back to the same
			// defaults.
			se = plh.parseSplashConfigList(appState.getProjectName()).getSplash();
			LogHelper.debug(TAG, "onCreate splash, else. se: "+se);
			if(se == null) {
				se = new SplashEntry(this.appState);
				se.setFilename("home_logo.png");
				SplashEntryImage sei = new SplashEntryImage(true);
				se.addImage(sei);
				se.setBackgroundStart(String.format("#%06X", 0xFFFFFF & sl.colorSplashBackgroundTop));
				se.setBackgroundEnd(String.format("#%06X", 0xFFFFFF & sl.colorSplashBackgroundBottom));
			}
		}
		LogHelper.debug(TAG, "onCreate splash, isSkipThisSplash(): "+se.isSkipThisSplash());
		// proceedWithoutClick only requests finishing, so the rest of onCreate still builds the
		// views.
		if(se.isSkipThisSplash()) {
			LogHelper.debug(TAG, "onCreate splash, splashSkipped");
			proceedWithoutClick();
		}
		LogHelper.debug(TAG, "onCreate splash, images: "+se.getImages().size());
		
		
		// Set Background
		LogHelper.debug(TAG, "se.getBackgroundStart(): "+se.getBackgroundStart()+", se.getBackgroundEnd(): "+se.getBackgroundEnd());
		LogHelper.debug(TAG, "se.getBackground(): "+se.getBackground());
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.RelativeLayoutBackgroundHolder);
		int start, end;
		// Precedence: explicit start and end colours, then one colour used for both ends, then the
		// home background colours from settings.
		if(se.getBackgroundStart().length() > 0 && se.getBackgroundEnd().length() > 0) {
			start = Helper.parseColor(se.getBackgroundStart());
			end = Helper.parseColor(se.getBackgroundEnd());
		}
		else if(se.getBackground().length() > 0) {
			start = Helper.parseColor(se.getBackground());
			end = Helper.parseColor(se.getBackground());
		}
		else {
			start = sl.colorHomeBackgroundTop;
			end = sl.colorHomeBackgroundBottom;
		}
		LogHelper.debug(TAG, "se.getStart(): "+start+", end: "+end);

		GradientDrawable gradientDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {start,end});
		gradientDrawable.setCornerRadius(0f);
		
		int sdk = android.os.Build.VERSION.SDK_INT;
		// setBackground exists only from API 16 (Jelly Bean); older devices need
		// setBackgroundDrawable.
		if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			rl.setBackgroundDrawable(gradientDrawable);
		} else {
			rl.setBackground(gradientDrawable);
		}
		
		// Bitmap replaces gradient
		LogHelper.debug(TAG, "back image: "+se.getBackgroundImage());
		// The image replaces the gradient only when it loads; a null bitmap keeps the gradient.
		if(se.getBackgroundImage().length() > 0) {
			Bitmap bmp = ImageHelper.loadImage(se.getBackgroundImage(), "", -1, appState.getScreenPixelsX(), appState.getScreenPixelsY(), appState);
			LogHelper.debug(TAG, "back bitmap: "+bmp);
			if(bmp != null) {
				if(sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					rl.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bmp));
				} else {
					rl.setBackground(new BitmapDrawable(this.getResources(), bmp));
				}
			}
		}
		
		// Display metrics
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay(); 
		display.getMetrics(dm);
		
		// Assumes a 25dp status bar, e.g. density 2.0 gives 50 px, so a 1920 px high display
		// leaves yPixels 1870.
		int statusHeight = (int) Math.ceil(25 * appState.getResources().getDisplayMetrics().density);
		int xPixels = dm.widthPixels;
		int yPixels = dm.heightPixels - statusHeight;

		// Get ImageView
		ImageView mIm = (ImageView)findViewById(R.id.RelativeLayoutBackground);
		
		LogHelper.debug(TAG, "create splash: "+se.getFilename());
		// Get decimal of width and height
		int widthDec = (int)(xPixels * se.getWidth());
		int heightDec = (int)(yPixels * se.getHeight());

		// Set the View to scale like normal
		mIm.setAdjustViewBounds(true);
		
		//set width and height from plist
		mIm.getLayoutParams().width = widthDec;
		mIm.getLayoutParams().height = heightDec;
		
		// Center the image on the configured top/left position
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mIm.getLayoutParams();
		// Top and left give the image centre, so margin is centre minus half size: 0.4 × 1870 −
		// 500/2 = 498.
		params.topMargin = (int)((yPixels * se.getTop()*1) - (heightDec*1.0/2));
		params.leftMargin = (int)((xPixels * se.getLeft()*1) - (widthDec*1.0/2));
		LogHelper.debug(TAG, "onCreate, params.topMargin: "+params.topMargin+", params.leftMargin: "+params.leftMargin+", widthDec: "+widthDec+", heightDec: "+heightDec);
		mIm.setLayoutParams(params);

		// Trigger Image Load
		mIm.setImageBitmap(ImageHelper.loadImage(se.getFilename(), "", -1, widthDec, heightDec, appState));

		// Position individual click areas
		final ArrayList<SplashClick> slashClicks = se.getSplashClicks();
		LogHelper.debug(TAG, "onCreate, slashClicks.size(): "+slashClicks.size());
		// Each click area is shifted markerSize px right and up from its configured point.
		int markerSize = 10;

		// One fixed layout slot per click area in order, so the config may hold at most ten click
		// areas.
		int ids[] = new int[] {R.id.LinearLayout01, R.id.LinearLayout02,
							   R.id.LinearLayout03, R.id.LinearLayout04,
							   R.id.LinearLayout05, R.id.LinearLayout06,
							   R.id.LinearLayout07, R.id.LinearLayout08,
							   R.id.LinearLayout09, R.id.LinearLayout10};
		// Loading text sits at 80% of the height unless a "spinner" area supplies its y.
		int yCordLoading = (int)(yPixels*0.80);
		boolean hasContinue = false;
		for(int i = 0; i < slashClicks.size(); i++) {
			boolean hasClick = true;
			final SplashClick sc = slashClicks.get(i);
			int x, y, width, height;
			// E.g. x 0.1 on 1080 px gives 108 + 10 = 118.
			x = (int)(xPixels*sc.getX()) + markerSize;
			y = (int)(yPixels*sc.getY()) - markerSize;
			width = (int)(xPixels*sc.getWidth());
			height = (int)(yPixels*sc.getHeight());
			

			LogHelper.debug(TAG, "---------SplashClick: "+sc.getType()+" - x: "+sc.getX()+", y: "+sc.getY()+", yPixels: "+yPixels+", status: "+statusHeight);

			LinearLayout ll = (LinearLayout)findViewById(ids[i]);
			RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lllp.setMargins(x, y, 0 , 0);
			ll.setLayoutParams(lllp);
			
			TextView tv = new TextView(getBaseContext());
			if(sc.getType().equals("continue")) {
				tv.setText(getResources().getString(R.string.splash_continue)+" >>");
				tv.setTextColor(se.getColorContinue().length() > 0 ? Color.parseColor(se.getColorContinue().startsWith("#") ? se.getColorContinue() : "#"+se.getColorContinue()) : appState.getResources().getColor(R.color.splashText));
				tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						proceedButtonOnClick(v);
					}
				});
				// When not first, a configured continue suppresses the default one added below;
				// when first the area is not shown at all.
				if(!first)
					hasContinue = true;
				else
					hasClick = false;
			}
			else if(sc.getType().equals("sponsor")) {
				tv.setBackgroundColor(getResources().getColor(R.color.transparent));
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// proceed false and _active false stop the timer; fromBrowser makes
						// onResume finish on return.
						fromBrowser = true;
						proceed = false;
						_active = false;
						LogHelper.debug(TAG, "onClick, setProceed: "+proceed+", link: "+sc.getLink());
						appState.openBrowser(sc.getLink(), "", SplashScreen.this);
					}
				});
			}
			else if(sc.getType().equals("spinner")) {
				// Find y value to fix text view
				yCordLoading = y;
			}
			else {
				tv.setBackgroundColor(getResources().getColor(R.color.transparent));
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Clearing _active stops the timer; openBrowser sets fromBrowser, so the
						// screen finishes on return.
						_active = false;
						openBrowser(sc.getLink());
					}
				});
			}
			// Minimum sizes make the tap target as large as the configured fractions.
			tv.setMinimumWidth(width);
			tv.setMinimumHeight(height);

			if(hasClick) {
				ll.addView(tv, lllp);
			}
		}
		// Add clickable images on foreground
		RelativeLayout rlLayer = (RelativeLayout)findViewById(R.id.splash_main_layout);
		LogHelper.debug(TAG, "onCreate, images: "+se.getImages().size());
		if(se.getImages().size() > 0 ) {
			// Screen size
			int displayWidth = appState.getScreenPixelsX();
			int displayHeight = appState.getScreenPixelsY();
			
			for(final SplashEntryImage sei: se.getImages()) {
				ImageView iv = new ImageView(this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				iv.setScaleType(ScaleType.FIT_CENTER);

				int ivWidth = (int)(sei.getSizeX()*displayWidth);
				int ivHeight = (int)(sei.getSizeY()*displayHeight);
				
				// Centre-based like the logo: centreX 0.5 and width 400 on 1080 gives 540 − 200 =
				// 340.
				lp.leftMargin = (int)(sei.getCenterX()*displayWidth - (ivWidth/2));
				lp.topMargin = (int)(sei.getCenterY()*displayHeight - ivHeight/2);
				lp.width = ivWidth;
				lp.height = ivHeight;

				LogHelper.debug(TAG, "onCreate, name: "+sei.getImageFileName()+", splash contentMode: "+sei.getContentMode());

				// Known content-mode names map to ScaleTypes; an unknown name keeps FIT_CENTER.
				if(sei.getContentMode().length() > 0) {
					// Set the View to scale like normal
					iv.setAdjustViewBounds(true);
					
					if(sei.getContentMode().equalsIgnoreCase("ScaleAspectFit")) {
						iv.setScaleType(ScaleType.FIT_CENTER);
					}
					else if(sei.getContentMode().equalsIgnoreCase("ScaleToFill")) {
						iv.setScaleType(ScaleType.FIT_XY);
					}
					else if(sei.getContentMode().equalsIgnoreCase("ScaleAspectFill")) {
						iv.setScaleType(ScaleType.CENTER_CROP);
					}
					else if(sei.getContentMode().equalsIgnoreCase("ScaleAspectFitTop")) {
						iv.setScaleType(ScaleType.FIT_START);
					}
				}

				ImageHelper.setImageToView(sei.getImageFileName(), "", null, iv, ivWidth, ivHeight, -1, true, appState);
				
				if(sei.getSelector().length() > 0) {
					
					// Tapping pushes an ExhibitorObject whose type is the selector and whose room
					// holds the image's object value; fromBrowser finishes this screen on return.
					iv.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View arg0) {
							ExhibitorObject e = new ExhibitorObject();
							
							e.setType(sei.getSelector());
							e.setTitle("");
							e.setRoom(sei.getObject());
							fromBrowser = true;
							proceed = false;
							_active = false;
							appState.pushInfoObject(e, SplashScreen.this, false);
						}
					});
					
				}
				iv.setLayoutParams(lp);
				rlLayer.addView(iv);
			}
		}
		
		if(hasContinue == false) {
			// Default continue button fills the bottom-right area from 55% width and 85% height,
			// e.g. 1080 px wide gives left 594, width 486; it reuses slot LinearLayout10.
			if(!first) {
				// Get size of top and bottom (height of bottom is fixed)
				int left, top, width, height;
				left = (int)(xPixels * 0.55);
				top = (int)(yPixels *0.85);
				width = xPixels-left;
				height = yPixels-top;
				
				final LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayout10);
				RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lllp.setMargins(left, top, 0, 0);
				ll.setLayoutParams(lllp);

				TextView tv = new TextView(getBaseContext());
				tv.setBackgroundResource(0);
				tv.setText(getResources().getString(R.string.splash_continue)+" >>");
				int splashTextColor = se.getColorContinue().length() > 0 ? Color.parseColor(se.getColorContinue().startsWith("#") ? se.getColorContinue() : "#"+se.getColorContinue()) : appState.getResources().getColor(R.color.splashText);
				LogHelper.debug(TAG, "------------- splashTextColor: "+splashTextColor+", colorInPList: "+se.getColorContinue());
				LogHelper.debug(TAG, "set proceedButtonOnClick");
				tv.setTextColor(splashTextColor);
				tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						proceedButtonOnClick(v);
					}
				});
				tv.setMinimumWidth(width);
				tv.setMinimumHeight(height);

				ll.addView(tv);
			}
		}

		// Loading text with animated dots
		TextView tvLoad = (TextView)findViewById(R.id.loadingTextView);
		tvLoad.setTextAppearance(getBaseContext(), R.style.home_medium_text_style);
		
		this.loadingTV = (TextView)findViewById(R.id.dots);
		// Colour accepted with or without a leading '#', e.g. "336699" becomes "#336699".
		int splashSpinnerColor = se.getColorSpinner().length() > 0 ? Color.parseColor(se.getColorSpinner().startsWith("#") ? se.getColorSpinner() : "#"+se.getColorSpinner()) : appState.getResources().getColor(R.color.splashSpinner);
		loadingTV.setTextColor(splashSpinnerColor);
		loadingTV.setTypeface(loadingTV.getTypeface(), Typeface.BOLD);
		
		tvLoad.setTextColor(splashSpinnerColor);
		// Tapping the loading text leaves like the continue button.
		tvLoad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				proceedButtonOnClick(v);
			}
		});
		
		LinearLayout llText = (LinearLayout)findViewById(R.id.linearLayoutText);
		RelativeLayout.LayoutParams lllpText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Horizontally centred at yCordLoading, either 80% of height or a spinner area's y.
		lllpText.setMargins((int)(xPixels*0), yCordLoading, 0 , 0);
		lllpText.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llText.setLayoutParams(lllpText);

		// Starts the dot animation, which runs until _active clears.
		new DownloadFilesTask().execute();

	    
	    // Following code will make sure that the splash screen
	    // goes away after _splashTime milliseconds.
	    Thread splashTread = new Thread() {
	         // Counts only while active, in 1 s steps while waited <= _splashTime: with 2000 it
	         // sleeps three times (0, 1000, 2000, 3000), about 3 s. The finally block finishes
	         // only if no tap cleared _active and proceed is still set.
	         @Override
	         public void run() {
	        	 
		        LogHelper.debug(TAG, "run()");
		       	((Global)getApplicationContext()).setBackgroundThreadRunning(true);
	        	 
	             try {
	                int waited = 0;
	                LogHelper.debug(TAG, "waited: "+waited+", splashTime: "+_splashTime+", _active: "+_active);
	                while(_active && (waited <= _splashTime)) {
	                   sleep(1000);
		               LogHelper.debug(TAG, "waited: "+waited+", splashTime: "+_splashTime+", _active: "+_active);
	                   if(_active) {
	                     waited += 1000;
	                   }
	                }
	             } catch(InterruptedException e) {
		               LogHelper.debug(TAG, "InterruptedException");
		               e.printStackTrace();
	            } finally {
		           LogHelper.debug(TAG, "finally: "+_active+", proceed: "+proceed);
	               if(_active && proceed) {
	                   proceedWithoutClick();
	               }
	            }
	         }
	    };

	    splashTread.start();
	    
	    // Tracking announcement
	    if(se.getSponsor().length() > 0)
	    	appState.addSplashView(se.getSponsor());
	    else
	    	appState.addSplashView("default");
	    appState.addBecameActive();
	}
	
	// Async task to allow for the updating of the dot's to display activity to user
	private class DownloadFilesTask extends AsyncTask<Object, String, String> {

		/**
		 * Runs on the UI thread; lengths step 0→1→2→3→0, so the dots grow then reset.
		 */
		@Override
		protected void onProgressUpdate(String ... progress) {
			LogHelper.debug(TAG, "onProgressUpdate()");
			switch(dots.length()) {
				case 0:
					dots = ".";
					break;
				case 1:
					dots = "..";
					break;
				case 2:
					dots = "...";
					break;
				default:
					dots = "";
					break;
			}
			loadingTV.setText(dots);
		}
		
		@Override
		protected String doInBackground(Object ...params) {
			
			// Publishes every 500 ms until _active clears; nothing is downloaded, the task only
			// animates.
			while(_active) {
				LogHelper.debug(TAG, "doInBackground()");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
				publishProgress(new String[] {""});
			}
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {

		}
	}
	
	/**
	 * After returning from a browser or info object, leaves immediately.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(fromBrowser)
			proceedWithoutClick();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Stores the pause time in the application object.
		this.appState = ((Global)getApplicationContext());
		appState.setLatestPause(System.currentTimeMillis());
		
		LogHelper.debug(TAG, "onPause()");
	}

	/**
	 * Opens the home screen only when first and no sponsor or selector tap cleared proceed, logs a
	 * "Skipped Intro" event, then finishes.
	 */
	public void proceedButtonOnClick(View v) {
		LogHelper.debug(TAG, "proceedButtonOnClick()");
		_active = false;
		if(first && proceed) {
			Intent i = new Intent(this, ConferenceHomeActivity.class);
			startActivity(i);
		}
	    this.appState = ((Global)getApplicationContext());
		appState.setLatestPause(System.currentTimeMillis());
		appState.addEvent(Global.GAClickName.SPLASH, "Skipped Intro", "");
		
		clearImage();
		SplashScreen.this.finish();  
	}
	
	/**
	 * Only stops the timer and dot animation; the link is not used.
	 */
	public void linkButtonOnClick(View v, String Link) {
		_active = false;
	}
	
	/**
	 * Unlike proceedButtonOnClick this ignores proceed and opens home whenever first; it is called
	 * on skip, from the timer thread and from onResume.
	 */
	public void proceedWithoutClick() {
		LogHelper.debug(TAG, "proceedWithoutClick(), proceed: "+proceed);

		_active = false;
		if(first) {
			Intent i = new Intent(this, ConferenceHomeActivity.class);
			startActivity(i);
		}

	    this.appState = ((Global)getApplicationContext());
		appState.setLatestPause(System.currentTimeMillis());
		clearImage();
		SplashScreen.this.finish();  
	}
	
	
	public void openBrowser(final String link) {
		Intent openBrowser = new Intent(Intent.ACTION_VIEW);
		String url = link;
		if(!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		
		openBrowser.setData(Uri.parse(url));
		startActivity(openBrowser);
		// Set after starting the browser so onResume finishes this screen on return.
		this.fromBrowser = true;
	}
	
	private void clearImage() {
	}
	
}
