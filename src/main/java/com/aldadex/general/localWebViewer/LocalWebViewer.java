/*
 * Shows a local HTML page in a WebView, with the page named by the URL intent extra and the action
 * bar title taken from the TITLE extra. Only the last path segment of the URL is used. The page is
 * loaded from the app's stored files when present, otherwise from a raw resource with that name.
 * Links of the form "image:" open a full-screen image activity instead of navigating. The pause
 * time is saved in Global, and on resume after more than the splash interval the app either shows
 * the splash screen or starts a background thread.
 */
package com.aldadex.general.localWebViewer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.FileNotFoundException;

public class LocalWebViewer extends SlidingMenuActivity {
	
	public static final String TITLE = "title";
	public static final String URL = "url";
	
	private static final String TAG = "LocalWebViewer";
	
	private Global appState;
	
	private WebViewClient mWebViewClient;
	
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_web_viewer);
		
		appState = (Global) getApplicationContext();
		
		webView = (WebView) findViewById(R.id.web_viewer_web_view);
		
		Bundle extras = getIntent().getExtras();
		
		String url = "";
		String title = "";
		
		// Both extras default to the empty string, so a missing URL leads to a lookup for "" and,
		// if nothing is found, an empty WebView.
		if(extras != null && extras.containsKey(URL)) {
			url = extras.getString(URL);
		}
		if(extras != null && extras.containsKey(TITLE)) {
			title = extras.getString(TITLE);
		}
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(title);
	
		// Drops any folder part, e.g. "pages/info.html" becomes "info.html", because stored files
		// and raw resources are looked up by bare name.
		if(url.contains("/")) {
			url = url.substring(url.lastIndexOf("/")+1);
		}
	
		File file = null;
		
		try {
			// A FileNotFoundException is only printed, and file stays null, which sends loading to
			// the raw resource branch.
			file = appState.getFile(url);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		
		mWebViewClient = new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				LogHelper.debug(getLocalClassName(), "shouldOverrideUrlLoading(), url: "+url);
				
				if(url.startsWith("image:")) {
					
					
					int imagePrefix = url.indexOf("image:");
					// The offset 6 is the length of "image:", so "image:maps/hall.png" yields
					// "maps/hall.png" for the image activity.
					String imagePath = url.substring((imagePrefix+6));
					
					LogHelper.debug(getLocalClassName(), "shouldOverrideUrlLoading, image: "+ imagePath);
					
					Intent intent = new Intent(LocalWebViewer.this, FullScreenImage.class);
					
					intent.putExtra("image_path", imagePath);
					
					view.getContext().startActivity(intent);
					
					// Returning true stops the WebView from loading the "image:" link itself. The
					// false below lets every other link load normally.
					return true;
				}
				
				return false;
		
			}
			
		};
		
		webView.setWebViewClient(mWebViewClient);
		
		LogHelper.debug(TAG, "LocalWebViewer, file: "+file+", exists: "+(file != null && file.exists())+", filename: "+url);
		
		if(file != null && file.exists())
			webView.loadUrl("file://"+file.getAbsolutePath());
		
		else {
			int raw = appState.getResourceIDFromRaw(url); 
			LogHelper.debug(TAG, "LocalWebViewer, raw: "+raw);
			if(raw != 0)  {
				// Raw resources are addressed by the same bare file name, including its extension,
				// under the android_res/raw scheme. Nothing is loaded when no resource id matches.
				String file_url = "file:///android_res/raw/"+url;
				webView.loadUrl(file_url);
			}
			
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		
		ActionBarHelper.setImageFilter(menu, this);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		Global appState = (Global) getApplicationContext();
		
		// This timestamp is what onResume compares against to decide whether the app was away long
		// enough to show the splash again.
		appState.setLatestPause(System.currentTimeMillis());
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		Global appState = (Global) getApplicationContext();
		
		// The splash or background refresh runs only when the time since the last pause exceeds
		// getSplashTime. Quick returns to this screen skip both.
		if((System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime())) {
    		if(appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
    		} else {
    		
    			Thread thread = new BackgroundThread(getBaseContext(), appState);
    			thread.start();
    		}	
		}
	}
}
