/*
 * Shows one event's message board as a web page in a WebView, and lets the user send a question to
 * a backend through a dialog. onCreate reads the title and event id from the intent extras, builds
 * the board URL from the project name and event id, and loads it, while page events show or hide a
 * spinning progress bar in the action bar. onPause blanks the page and stores the pause time in
 * the shared Global application object. onResume loads the board again and, if the pause lasted
 * longer than the splash time, starts either the splash screen or a background thread. Links
 * starting with "image:" open a full-screen image view instead of loading.
 */
package com.aldadex.general.messageBoard;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class MessageBoardActivity extends SlidingMenuActivity {
	private String TAG = "MessageBoardActivity";
	public static final String TITLE = "title";
	public static final String EVENT_ID = "event_id";
	private WebView webView;
	private AlertDialog dialog;
	private String url;
	private RelativeLayout sendLayout;
	private WebViewClient mWebViewClient;
    protected WebViewController mWebViewController;
    private String eventId;
    private Global appState;
    /**
     * When true, the board URL, the post URL and the posted project name all switch to a test
     * server and the project "test".
     */
    private boolean debug = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.message_board);	
        appState = (Global) this.getApplicationContext();

        webView = (WebView) findViewById(R.id.message_board_web_view);
        sendLayout = (RelativeLayout) findViewById(R.id.message_board_send_layout);
        String title = "";
        Bundle extras = getIntent().getExtras();
        // Without a TITLE extra the action bar title stays empty.
        if(extras != null && extras.containsKey(TITLE)){
        	title = extras.getString(TITLE);
        }
        
        if(extras != null && extras.containsKey(EVENT_ID)){
        	eventId = extras.getString(EVENT_ID);
        }

        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);
        setActionBarTitle(title);


		sendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSendMessage();
			}
		});
		
		mWebViewClient = new WebViewClient()
		{
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		    	LogHelper.debug(getLocalClassName(), "shouldOverrideUrlLoading(), url: " + url);
		    	// Because startsWith has already matched, indexOf returns 0, so the substring is
		    	// everything after the prefix: "image:/pics/a.jpg" gives "/pics/a.jpg". Returning
		    	// true stops the WebView from loading the link itself.
		    	if(url.startsWith("image:")){
		    		String pic = url.substring(url.indexOf("image:") + 6);
		    		LogHelper.debug(getLocalClassName(), "shouldOverrideUrlLoading, image: " + pic);
		            Intent mIntent = new Intent(MessageBoardActivity.this, FullScreenImage.class);
		            mIntent.putExtra("image_path", pic);
		            view.getContext().startActivity(mIntent);
		    		return true;
		    	}
		        // Returning false lets the WebView load any non-image link itself.
		        return false;
		    }
		};

        webView.setWebViewClient(this.mWebViewClient);
        
        // This override calls mWebViewClient, so WebViewController's own shouldOverrideUrlLoading,
        // which loads each link by hand, never runs for this instance. Image links open the
        // full-screen view, and all other links come back false.
        mWebViewController = new WebViewController(){

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
				super.onReceivedLoginRequest(view, realm, account, args);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String rurl) {
				return mWebViewClient.shouldOverrideUrlLoading(view, rurl);
			}
    		
    	};
    	
		// A WebView holds one client at a time, so this replaces the client set above. From here
		// on WebViewController and its overrides handle page events; its shouldOverrideUrlLoading
		// hands image: links to the client above.
		webView.setWebViewClient(mWebViewController);
    	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    	webView.getSettings().setJavaScriptEnabled(true);
    	
    	//Custom progress bar
    	final ProgressBar progressBar = new ProgressBar(this);
    	progressBar.setVisibility(View.GONE);  
    	progressBar.setIndeterminate(true);
    	// The custom view is the progress bar; WebViewController reaches it through
    	// getCustomView() to show it when a page starts and hide it when it finishes.
    	getSupportActionBar().setDisplayShowCustomEnabled(true);
    	getSupportActionBar().setCustomView(progressBar);
		// If no EVENT_ID extra was passed, eventId is null and the query ends in event_id=null.
		url = "https://www.backend.example/kas/MessageBoard?project=" + appState.getProjectName() + "&event_id=" + eventId ;
		if(debug) {
			url = "http://203.0.113.10:8080/kas/MessageBoard?project=" + "test" + "&event_id=" + eventId ;			
		}
		LogHelper.debug(TAG, "onCreate, url: " + url);
    	// onResume runs after onCreate and loads the same URL again, so a fresh start loads the
    	// page twice.
    	webView.loadUrl(url);

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		ActionBarHelper.setImageFilter(menu, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen, not a parent activity.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		((Global) this.getApplicationContext()).setLatestPause(System.currentTimeMillis());
		LogHelper.debug(TAG, "onPause():");
		if(webView != null){
			// Loading a blank page stops the board while the screen is hidden; onResume loads url
			// again.
			webView.loadUrl("about:blank");			
		}
	}

	@Override
    public void onResume() {
        super.onResume();
        if(webView != null){
        	webView.loadUrl(url);			
        }

        Global appState = (Global) this.getApplicationContext();

        // The check runs only when the time since the last pause is longer than the splash time;
        // shorter pauses just reload the board.
        if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()){
        	if(appState.getSL(appState.getProjectName()).isUseSplash()){
                Intent mIntent = new Intent(this, SplashScreen.class);
                mIntent.putExtra("", "");
                this.startActivity(mIntent);        		
        	}else{
            	BackgroundThread bt = new BackgroundThread(getBaseContext(), appState);
            	bt.start();
        	}

        }

    }
	

	
	private void showSendMessage(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_ask_moderator, null);
		int width;
		// The dialog is 90% of the screen width, capped at 1000 px: a 1080 px screen gives 972,
		// and a 1440 px screen gives 1296, which is cut to 1000.
		if(appState.getScreenPixelsX() * 0.90 > 1000){
			width = 1000;
		} else {
			width = (int) (appState.getScreenPixelsX() * 0.90);
		}
		dialogView.setMinimumWidth(width);
		
		final EditText username = (EditText) dialogView.findViewById(R.id.dialog_ask_moderator_edit_username);
		final EditText question = (EditText) dialogView.findViewById(R.id.dialog_ask_moderator_edit_question);
		// The name saved at the last send fills the field in advance; it is empty the first time.
		username.setText(appState.getSharedPreferences().getString("username", ""));
		ViewGroup.LayoutParams lp = username.getLayoutParams();
		// The name field is half the screen width, for example 540 px on a 1080 px screen.
		lp.width = (int) (appState.getScreenPixelsX() * 0.50);

		TextView send = (TextView) dialogView.findViewById(R.id.dialog_ask_moderator_send);
		send.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LogHelper.debug(TAG, "Username: " + username.getText() + ", question: " + question.getText()) ;
				// An empty question shows a toast and returns early, so the dialog stays open.
				if(question.getText().length() == 0){
		        	Toast.makeText(MessageBoardActivity.this, R.string.write_message_before_send, Toast.LENGTH_SHORT).show();
					return;
				}

				// The two numbers are the ports for plain HTTP and for HTTPS.
				AsyncHttpClient client = new AsyncHttpClient(80, 443);
		    	RequestParams rp = new RequestParams();
		    	
		    	// The name is saved before the request is sent, so it is kept even if posting
		    	// fails; commit writes it at once.
		    	SharedPreferences.Editor editor = MessageBoardActivity.this.appState.getSharedPreferences().edit();
		    	editor.putString("username", username.getText().toString());
		    	editor.commit();
		    	
		    	if(debug){
			    	rp.put("project", "test");
		    		rp.put("id", eventId); 
			    	rp.put("username", username.getText()); 
			    	rp.put("question", question.getText()); 
		    	}else{
			    	rp.put("project", appState.getProjectName());		
		    		rp.put("id", eventId); 
			    	rp.put("username", username.getText()); 
			    	rp.put("question", question.getText()); 
		    	}
		    	
		    	String postUrl = "https://www.backend.example/kas/askmoderatorupload";
		    	if(debug){
		    		postUrl = "http://203.0.113.10:8080/kas/askmoderatorupload";
		    	}
				// In this client, onSuccess is called for success status codes, but only 200 shows
				// "posted"; any other code that reaches onSuccess shows the failure toast, as
				// onFailure does.
				client.post(postUrl, rp, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogHelper.debug(TAG, "onSuccess(): " + new String(responseBody));
						if(statusCode == 200){
							LogHelper.debug(TAG, "Success");
							MessageBoardActivity.this.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(MessageBoardActivity.this, getString(R.string.posted), Toast.LENGTH_SHORT).show();
								}
							});
						}else{
							MessageBoardActivity.this.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(MessageBoardActivity.this, getString(R.string.could_not_be_posted), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						MessageBoardActivity.this.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(MessageBoardActivity.this, getString(R.string.could_not_be_posted), Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				
				// The dialog closes as soon as the request is sent, so the result shows up later
				// as a toast over the activity.
				dialog.dismiss();
			}
		});
		
		TextView cancel = (TextView) dialogView.findViewById(R.id.dialog_ask_moderator_cancel);
		cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The send and cancel listeners read the dialog field only when clicked, which is after it
		// is assigned here.
		dialog = builder.create();
		dialog.setView(dialogView, 0, 0, 0, 0);

		// A transparent window background leaves only the inflated layout's own look visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.show();
	}

	/**
	 * Drives the action bar progress bar from page start and finish events and puts an error page
	 * in place when the main page fails to load.
	 */
	private class WebViewController extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	LogHelper.debug(TAG, "shouldOverrideUrlLoading(): " + url);
			webView.loadUrl(url);
            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	LogHelper.debug(TAG, "onPageStarted(): " + url);
        	getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);
        	// Rebuilds the options menu through onCreateOptionsMenu each time the loading state
        	// changes.
        	invalidateOptionsMenu();
        	super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	LogHelper.debug(TAG, "onPageFinished(): " + url);
        	// Logs only whether cookies exist for the URL, never their values.
        	LogHelper.debug("onPageFinished", "Cookies present: " + (CookieManager.getInstance().getCookie(url) != null));
        	getSupportActionBar().getCustomView().setVisibility(View.GONE);
        	invalidateOptionsMenu();
        	super.onPageFinished(view, url);
        }

        @TargetApi(23)
		@Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        	LogHelper.debug(TAG, "onReceivedError(), request: " + request);
        	// This overload is called on API 23 and above. Only a failed main page is replaced by
        	// the error message; failed images, scripts and other subresources are only logged.
        	if(request.isForMainFrame()){
        		view.loadData("<html><head></head><body><h1>Could not load messages</h1></body></html", "text/html", "UTF-8");
        	}
        	super.onReceivedError(view, request, error);
        }
        
        @SuppressWarnings("deprecation")
		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	LogHelper.debug(TAG, "onReceivedError(), code: " + errorCode);
        	super.onReceivedError(view, errorCode, description, failingUrl);
        }
	}

}
