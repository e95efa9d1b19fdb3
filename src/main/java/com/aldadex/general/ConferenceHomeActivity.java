/*
 * Builds the home screen of a conference project: a grid of configurable tiles, optionally a
 * powered-by strip or a rotating news feed beneath it, the action bar, the options menu and badge
 * counts on some tiles. onCreate reads the settings list and home config from the application
 * object, sets up the action bar, handles push data and login query parameters from the launching
 * intent, then sizes the bottom strip. It leaves filling the grid to the first global layout pass,
 * when the grid's size is known. fillview rebuilds every tile from the config, runs again after a
 * language change, and stores badge TextViews in fields that fillBadges later updates, both on
 * resume and whenever the application calls the BadgeListener callback. onPause and onResume clear
 * and set this activity as badge listener and record the pause time that decides whether the
 * splash screen is shown again.
 */
package com.aldadex.general;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.WindowCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.bonesupport.monitor.Monitor.Listener;
import com.aldadex.general.bonesupport.monitor.Monitor.STEP;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.conferenceAndEvents.DownloadedProjects;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.NewsFeed;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.global.Global.GAClickName;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.login.LoginActivity;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.notifyer.Notifyer;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.push.SentPush;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home activity that turns the project's HomeConfig into a tile grid and receives badge-change
 * callbacks from the application object.
 */
public class ConferenceHomeActivity extends SlidingMenuActivity implements BadgeListener 
{
	private static final String	TAG = "ConferenceHomeActivity";
	
	/**
	 * Intent extra keys read in onCreate; when the title key is present, the extras are turned
	 * into a push message shown on top of the home screen.
	 */
	public static final String NOTIFICATION_TITLE = "notificationTitle";
	public static final String NOTIFICATION_INFO_LIST = "notificationInfoList";
	public static final String NOTIFICATION_INFO_ID = "notificationInfoId";
	public static final String NOTIFICATION_MESSAGE = "notificationMessage";
	public static final String NOTIFICATION_PROJECT = "notificationProject";
	
	/**
	 * Application object cast from getApplicationContext; it supplies the settings, home config,
	 * shared preferences, push registration and badge counts used throughout.
	 */
	protected Global appState;
	/**
	 * Settings for the project name current at creation, loaded before super.onCreate because they
	 * decide whether a window feature must be requested.
	 */
	private SettingsList sl;
	/**
	 * Taken from the "show_actionbar" extra; when true, onCreate starts a BackgroundThread and
	 * shows the action bar with an up arrow and the "title" extra.
	 */
	private boolean mShowActionbar;
	/**
	 * Badge views for the push, schedule, exhibitor and personal tiles, assigned by fillview; they
	 * stay null until the first fill, so fillBadges checks each one before use.
	 */
	private TextView pushTag;
	private TextView scheduleTag;
	private TextView exhibitorTag;
	private TextView myEventTag;
	/**
	 * Kept in a field so each language cell's click listener can dismiss the dialog once a
	 * language is applied.
	 */
	private AlertDialog languageDialog;
	private AlertDialog logOutDialog;
	private Menu mMenu;

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) 
	{
		// Captured here so the layout listener below can choose the right method name for removing
		// itself.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT; 
		this.appState = (Global)getApplicationContext();
		this.sl = this.appState.getSL(this.appState.getProjectName());

		// A window feature has to be requested before super.onCreate; the overlay lets the home
		// content draw under the action bar when the translucent nav bar is used.
		if (this.sl.isUseTranslucentNavBarInHome())
		{
			supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);
		}

	    super.onCreate(savedInstanceState);
	    
	    Fabric.with(this, new Crashlytics()); // Take care of crashes.
	    
		// onResume shows the splash screen only while this flag is true and enough time has passed
		// since the last pause.
		this.shouldShowSplash = true;

		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.setup(actionBar, this);
        setActionBarTitle("");

		// A colour of 0 counts as unset; the configured colour applies only outside the design and
		// translucent modes, and translucent mode removes the background so the overlay shows the
		// content behind it.
		int tmp = appState.getSL().colorHomeNavigationBarBack;
		if (tmp != 0 && !this.sl.isUseRKDesignNavBar() && !this.sl.isUseTranslucentNavBarInHome())
		{
			actionBar.setBackgroundDrawable(new ColorDrawable(tmp));
		}
		else if (this.sl.isUseTranslucentNavBarInHome())
		{
			actionBar.setBackgroundDrawable(null);
		}
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			this.mShowActionbar = extras.getBoolean("show_actionbar", false);
		}
		
		LogHelper.debug(TAG, "CHV, isPortal: "+this.sl.isPortal());
		// Hiding here is provisional: the project-user branch and the show_actionbar branch below
		// show the bar again.
		if (this.sl.isUseHideSlider() && !this.sl.isUseNavBarInHome())
		{
			actionBar.hide();
		}
		else
		{
			actionBar.show();
		}
		
		// Without an inner project this is the top-level home, so no up arrow is shown. Inside a
		// project, a logged-in app user bound to a project gets a custom title view whose tap
		// opens the log-out confirmation; anyone else gets an up arrow back out of the project.
		if (appState.getInnerProject() == null) 
		{
            actionBar.setDisplayHomeAsUpEnabled(false);
            LogHelper.debug(TAG, "actionBar.setDisplayHomeAsUpEnabled(false);");
		} 
		else 
		{        	
			AppUser user = Global.getLoggedInAppUser();
			Log.d(TAG, "getLoggedInAppUser(): "+user);
			if (user != null)
				Log.d(TAG, "getLoggedInAppUser(), project: "+user.getProject());
			
			if (user != null && user.getProject() != null)
			{
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.show();
				
				LayoutInflater inflater = getLayoutInflater();
				View customView = inflater.inflate(R.layout.actionbar_title, null);
				TextView title = (TextView)customView.findViewById(R.id.actionbarTitle);

				title.setOnClickListener(new OnClickListener() 
				{			
					@Override
					public void onClick(View v) 
					{
						Log.w("MainActivity", "ActionBar's title clicked.");
						logOut();
					}
				});
		        
		        actionBar.setCustomView(customView);
			}
			else
			{
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			LogHelper.debug(TAG, "actionBar.setDisplayHomeAsUpEnabled(true);");
		}
       
		// Push registration runs on every creation, under the project name current at that moment.
		this.appState.registerAppForPush(this.appState.getProjectName());
		
		if (this.sl.isUseAtlas() && this.appState.hasAtlasId())
		{
			this.appState.registerAppForPushToAtlas(this.appState.getAtlasId(), true);
		}

		if (this.mShowActionbar)
		{
			// The BackgroundThread gets the base context and the application object, not this
			// activity.
			new BackgroundThread(getBaseContext(), this.appState).start();
			actionBar.show();
			actionBar.setDisplayHomeAsUpEnabled(true);
			if (extras != null)
			{
				this.setActionBarTitle(extras.getString("title", ""));
			}
		}

		// Setting the pause time to now makes the onResume that follows creation see an elapsed
		// time near zero, so it refreshes badges instead of opening the splash screen.
		this.appState.setLatestPause(System.currentTimeMillis());
     
		// Show a push notification handed over in the intent extras.
		if (extras != null && extras.containsKey(NOTIFICATION_TITLE)) 
		{
			String notificationTitle = extras.getString(NOTIFICATION_TITLE);
			String notificationMessage = extras.getString(NOTIFICATION_MESSAGE);
			String notificationProject = extras.getString(NOTIFICATION_PROJECT);
			String infoList = extras.getString(NOTIFICATION_INFO_LIST, "");
			int infoId = extras.getInt(NOTIFICATION_INFO_ID, -1);
			LogHelper.debug(TAG, "onCreate, infoList: "+infoList+", infoId: "+infoId);
			Pushable pushable = null;
			// A link target is built only when both an info list and a non-negative id came with
			// the push; for example list "x" with id 3 gives a Pushable carrying id "3", otherwise
			// the message is shown with a null Pushable.
			if (infoList.length() > 0 && infoId >= 0)
			{
				pushable = new Pushable(notificationTitle, "INFO_INNER", infoList, ""+infoId);
			}

			LogHelper.debug(TAG, "ConferenceHomeActivity - push title: "+notificationTitle);
			// The message is shown only when Notifyer.hasProjectName accepts the project named in
			// the extras.
			if (Notifyer.hasProjectName(notificationProject, notificationProject, this))
			{
				this.appState.showPushMessage(notificationTitle, notificationMessage, pushable, this);
			}
		}
		
		Uri data = getIntent().getData();
		LogHelper.debug(TAG, "---intent data: "+data);
		// A launch URI carrying both username and password query parameters starts a CME login; if
		// either is missing nothing is sent.
		if (data != null)
		{
			String username = data.getQueryParameter("username");
			String password = data.getQueryParameter("password");
			if (username != null && password != null)
			{
				RequestParams rqParams = new RequestParams();
				rqParams.put("login", "login");
				rqParams.put("username", username);
				rqParams.put("password", password);

				LogHelper.debug(TAG, "username: "+username);
				
				// With AsyncHttpClient the first argument turns off the no-response workaround,
				// and 80 and 443 are the HTTP and HTTPS ports.
				AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);				
				// The same date format serves both for parsing the response and for storing the
				// user as JSON below, so the stored copy reads back the same way.
				final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
				String url = "https://www.conference-portal.example/kas/CMEAppUser";
				client.post(url, rqParams, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
					{
						LogHelper.debug(TAG, "fetch succesfull");
						LogHelper.debug(TAG, "Response, status code: "+statusCode+", resp: "+new String(responseBody));
						
						// Only status 200 logs the user in; other success codes are ignored and
						// failures are only logged.
						if (statusCode == 200)
						{
							CMEUser user = gson.fromJson(new String(responseBody), CMEUser.class);
							Global.setLoggedInCMEUser(user);
							
							SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
							// The user is kept globally and also as JSON under ACTIVE_CME_USER;
							// commit writes synchronously before the restricted projects are
							// fetched.
							editor.putString("ACTIVE_CME_USER", gson.toJson(user));
							editor.commit();
							
				    		appState.fetchCMERestrictedProjects(user);

							Toast.makeText(appState, "Du loggades in som CME-användare.", Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
					{
						LogHelper.debug(TAG, "OnFail: "+statusCode+", Throw: "+error);
					}
				});
			}
		}
		
	    // Project-specific step: while the flag is false the credentials dialog opens, otherwise
	    // the stored credentials are used at once. logOut removes this flag, so the dialog returns
	    // after the next login.
	    if (this.appState.getProjectName().equals("project_155_2015_06_08"))
	    {
	    	SharedPreferences sp = this.appState.getSharedPreferences();
	    	LogHelper.debug(TAG, "onCreate, movement_credentials_showed_view: "+sp.getBoolean("movement_credentials_showed_view", false));
	    	if (!sp.getBoolean("movement_credentials_showed_view", false))
	    	{
	    		showMovementCredentials(this.appState, this);
	    	}
	    	else
	    	{
		    	this.appState.fetchMedinetCookie(null);	    		
				MovementCredentialsFragment.getCenturiCredentials(this.appState, null);
	    	}
	    }
	    
	    HomeConfig hc = this.appState.getHomeConfig(this.appState.getProjectName());
		LogHelper.debug(TAG, "Homeconfig: "+hc);

		hc.getButtons();
		
		// The content view is set only here, after the action bar work, so every findViewById call
		// below runs against the home layout.
		setContentView(R.layout.main_layout_win8);
		GridLayout gridLayout = (GridLayout)findViewById(R.id.win8_gridlayout);
		HomeButton pb = hc.getPoweredBy();
		NewsFeed nf = hc.getNewsFeed();
		RelativeLayout liner = (RelativeLayout)findViewById(R.id.win8_bottom_container);
		RelativeLayout poweredByLayout = (RelativeLayout)findViewById(R.id.win8_powered_by_layout);
		RelativeLayout newsFeedLayout = (RelativeLayout)findViewById(R.id.win8_news_feed_layout);
		LogHelper.debug(TAG, "onCreate, PoweredBy: "+pb+", isUsePoweredBy: "		+ this.appState.getSL().isUsePoweredBy());
		LogHelper.debug(TAG, "onCreate, newsFeed: "+nf+", isUseNewsFeed: "		+ this.appState.getSL().isUseNewsFeed());
		// The bottom area shows the powered-by strip, the news feed, or neither, in that order of
		// precedence. The strip height is a fraction of the screen height: a fraction of 0.1 on a
		// 1920 px screen gives 192 px, which is taken off the grid's layout height and given to
		// the strip and its container.
		if (this.appState.getSL().isUsePoweredBy() && pb != null) 
		{
			RelativeLayout.LayoutParams lr = (RelativeLayout.LayoutParams) gridLayout.getLayoutParams();
			int PoweredByHeight = (int) (hc.getPoweredByHeight() * (double) this.appState.getScreenPixelsY());
			LogHelper.debug(TAG, "onCreate, PoweredByHeight: "+PoweredByHeight+", hc.PoweredByHeight: "+hc.getPoweredByHeight());

			lr.height -= PoweredByHeight;
			gridLayout.setLayoutParams(lr);
			
			RelativeLayout.LayoutParams lr2 = (RelativeLayout.LayoutParams) poweredByLayout.getLayoutParams();
			lr2.height = PoweredByHeight;
			poweredByLayout.setLayoutParams(lr2);
			poweredByLayout.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams lr3 = (RelativeLayout.LayoutParams) liner.getLayoutParams();
			lr3.height = PoweredByHeight;
			liner.setLayoutParams(lr3);
			liner.setVisibility(View.VISIBLE);
			
			ImageView im = (ImageView)findViewById(R.id.win8_powered_by_image);
			im.setImageBitmap(ImageHelper.loadImage(pb.getForegroundImage(), "", this.appState.getScreenPixelsX(), PoweredByHeight, this.appState));
			

			LogHelper.debug(TAG, "imageColor: "+pb.getImageColor()+", length: "+pb.getImageColor().length());
			// An empty configured colour falls back to the poweredByBackground resource colour.
			if (pb.getColor().length() > 0)
			{
				poweredByLayout.setBackgroundColor(Helper.parseColor(pb.getColor()));
			}
			else
			{
				poweredByLayout.setBackgroundColor(getResources().getColor(R.color.poweredByBackground));
			}
			
			// The strip becomes clickable only when the button names an object; the click is
			// routed like any home tile.
			if (pb.getObject().length() > 0)
			{
				poweredByLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						appState.homeButtonOnClick(new Pushable(pb), ConferenceHomeActivity.this, GAClickName.HOME);
					}
				});
			}
		}
		else if (this.appState.getSL().isUseNewsFeed() &&  this.appState.getNewsFeedList().size() > 0 &&  nf != null)
		{
			LogHelper.debug(TAG, "onCreate: showNeewsFeed()");
			RelativeLayout.LayoutParams lr = (RelativeLayout.LayoutParams) gridLayout.getLayoutParams();
			int nfHeight = this.appState.getDip(65);
			
			LogHelper.debug(TAG, "onCreate: showNeewsFeed(), nfHeight: "+nfHeight+", grid.getHeight: "+gridLayout.getHeight());
			// Before the first layout pass getHeight returns 0, so the grid is usually shrunk only
			// later, when fillview repeats this step with the measured height.
			if (gridLayout.getHeight() > 0)
			{
				lr.height  = gridLayout.getHeight() - nfHeight;
				LogHelper.debug(TAG, "onCreate: showNeewsFeed(), lr.height after: "+lr.height);
				gridLayout.setLayoutParams(lr);
			}
			
			RelativeLayout.LayoutParams lr2 = (RelativeLayout.LayoutParams) newsFeedLayout.getLayoutParams();
			lr2.height = nfHeight;
			newsFeedLayout.setLayoutParams(lr2);
			newsFeedLayout.setVisibility(View.VISIBLE);
			
			newsFeedLayout.setBackgroundColor(Helper.parseColor(nf.getBackgroundColor()));
			
			RelativeLayout.LayoutParams lr3 = (RelativeLayout.LayoutParams) liner.getLayoutParams();
			lr3.height = nfHeight;
			liner.setLayoutParams(lr3);
			liner.setVisibility(View.VISIBLE);
			
			// Cached for the news feed; newsFeedTimer looks the same views up again before using
			// them.
			newsFeedHolder = (RelativeLayout)findViewById(R.id.win8_news_feed_layout);
			newsFeedInnerHolder = (RelativeLayout)findViewById(R.id.win8_news_feed_inner_layout);
			newsFeedTitle = (TextView)findViewById(R.id.win8_news_feed_title);
			newsFeedMessage = (TextView)findViewById(R.id.win8_news_feed_message);
			newsFeedTime = (TextView)findViewById(R.id.win8_news_feed_time);
		}
		else
		{
			LogHelper.debug(TAG, "powered by 2: "+pb);
			// Neither strip: both are collapsed to height 0 and hidden, sharing one params object,
			// and the grid gets new params that fill its parent from top to bottom.
			RelativeLayout.LayoutParams lr2 = (RelativeLayout.LayoutParams) poweredByLayout.getLayoutParams();
			lr2.height = 0;
			poweredByLayout.setLayoutParams(lr2);
			poweredByLayout.setVisibility(View.GONE);
			newsFeedLayout.setLayoutParams(lr2);
			newsFeedLayout.setVisibility(View.GONE);

			RelativeLayout.LayoutParams lr3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lr3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			lr3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			lr3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			gridLayout.setLayoutParams(lr3);
		}
		
		// The buttons are laid out once the grid has its size.
        gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
			@Override
			public void onGlobalLayout() 
			{
				GridLayout gridLayout = ((GridLayout)findViewById(R.id.win8_gridlayout));

				fillview(gridLayout);

				final ViewTreeObserver observer= gridLayout.getViewTreeObserver();
				// Before Jelly Bean the removal method had the older, deprecated name.
				if(currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN)
				{
					observer.removeGlobalOnLayoutListener(this);
				}
				else
				{
					observer.removeOnGlobalLayoutListener(this);
				}
			}
        });

		int color_transparent = getResources().getColor(R.color.black);
		LogHelper.debug(TAG, "shouldShowChooseLanguageDialog: "+(this.sl.isUseLanguageChooserInHome() && this.appState.getStoredChoosenLanguage() == null));
		// On first start with the chooser enabled and no stored language, the user is asked to
		// choose one before using the home screen.
		boolean shouldShowChooseLanguageDialog = (this.sl.isUseLanguageChooserInHome() && this.appState.getStoredChoosenLanguage() == null) ? true : false;
		if (shouldShowChooseLanguageDialog)
		{
			showLanguageDialog();
		}
	}
	

	/**
	 * Rebuilds the background, bottom strip and every tile from the home config. It depends on the
	 * grid already being measured, because cell sizes come from getWidth and getHeight; the global
	 * layout listener and updateLanguage both call it.
	 */
	public void fillview(GridLayout gridLayout)
	{
		LogHelper.debug(TAG, "fillView: "+gridLayout);
		// Clearing first lets repeated calls, such as after a language change, rebuild without
		// duplicating tiles.
		gridLayout.removeAllViews();
		gridLayout.setBackgroundColor(Color.TRANSPARENT);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		HomeConfig hc = this.appState.getHomeConfig(this.appState.getProjectName());
		SettingsList sl = this.appState.getSL();
		// The landscape tile list is used only when the device is in landscape and that list is
		// not empty; otherwise the portrait list and portrait row and column counts apply even in
		// landscape.
		boolean isLandscape = Helper.isLandscape(this) && hc.getButtonsLandscape().size() > 0;
		LogHelper.debug(TAG, "fillview, isLandscape: "+isLandscape);
		ArrayList<HomeButton> buttons = isLandscape ? hc.getButtonsLandscape(): hc.getButtons();
		
		RelativeLayout rl = (RelativeLayout)this.findViewById(R.id.win8_main_layout);
		
		int color_homeTop = sl.colorHomeBackgroundTop;
		int color__homeBottom = sl.colorHomeBackgroundBottom;
		int color__homeFull = sl.colorHomeBackground;
		int userColor_backTop = sl.colorBackgroundTop;
		int userColor_backBottom = sl.colorBackgroundBottom;
		LogHelper.debug(TAG, "Home view - color_homeTop: "+color_homeTop);
		LogHelper.debug(TAG, "Home view - color__homeBottom: "+color__homeBottom);
		LogHelper.debug(TAG, "Home view - color__homeisUseHomeBackground: "+sl.isUseHomeBackground());
		LogHelper.debug(TAG, "Home view - color_backTop: "+userColor_backTop);
		LogHelper.debug(TAG, "Home view - color__backBottom: "+userColor_backBottom);
		
		// Background precedence: configured image, then gradient or solid home colours, then the
		// homeBackground resource colour.
		if (sl.isUseHomeBackground())
		{
			Log.d(TAG, "onCreate - color: setHomeBackgroundImage");
			String backgroundImageName = "home_background.png";
			if (hc.getHomeBackgroundImage().length() > 0)
			{
				// Only the last path segment is used as the image name, so "a/b/bg.png" becomes
				// "bg.png"; with no configured image "home_background.png" is loaded.
				backgroundImageName = hc.getHomeBackgroundImage().substring(hc.getHomeBackgroundImage().lastIndexOf("/")+1, hc.getHomeBackgroundImage().length());
			}
			LogHelper.debug(TAG, "Home view - color__homeisUseHomeBackground, image: "+backgroundImageName);
			Bitmap bitmap = ImageHelper.loadImage(backgroundImageName, "home_background.png", this.appState.getScreenPixelsX(), this.appState.getScreenPixelsY(), this.appState);
			BitmapDrawable background = new BitmapDrawable(bitmap);
			LogHelper.debug(TAG, "Home view - color__homeisUseHomeBackground, loaded: "+background);
			Helper.setBackgroundDrawabledView(rl, background);
		}
		else if ((color_homeTop != 0 && color__homeBottom != 0) || color__homeFull != 0)
		{
			Log.d(TAG, "onCreate - color: setHomeBackgroundColor");
			
			int[] colors = null;
			// A gradient needs both top and bottom colours; a single full colour is repeated as
			// both stops, which gives a solid fill.
			if (color_homeTop != 0 && color__homeBottom != 0)
			{
				colors = new int[] {color_homeTop, color__homeBottom};
			}
			else if (color__homeFull != 0)
			{
				colors = new int[] {color__homeFull, color__homeFull};
			}
			else
			{
				colors = null;
			}
			
			GradientDrawable grad = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
			if(currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				rl.setBackgroundDrawable(grad);
			}
			else
			{
				rl.setBackground(grad);
			}
		}
		else
		{
			Log.d(TAG, "onCreate - color: setHomeBackgroundColor from colors.xml");
			rl.setBackgroundColor(Helper.getColor(R.color.homeBackground));
		}

		// Defaults are 4 rows by 3 columns in portrait and 3 by 4 in landscape; a positive count
		// in the config overrides each one separately.
		int nbrOfRows = isLandscape ? 3 : 4;
		int nbrOfColoumns = isLandscape ? 4 : 3;		

		if (!isLandscape)
		{
			if (hc.getNbrOfRows() > 0)
			{
				nbrOfRows = hc.getNbrOfRows();
			}
			if (hc.getNbrOfColoumns() > 0)
			{
				nbrOfColoumns = hc.getNbrOfColoumns();
			}
		}
		else
		{
			if (hc.getNbrOfRowsLandscape() > 0)
			{
				nbrOfRows = hc.getNbrOfRowsLandscape();
			}
			if (hc.getNbrOfColoumnsLandscape() > 0)
			{
				nbrOfColoumns = hc.getNbrOfColoumnsLandscape();
			}
		}
		
		int red2 =  getResources().getColor(R.color.homeButtonFront);
		// A LightingColorFilter with multiplier 0 and the colour as the addend zeroes each pixel's
		// RGB and then adds the colour, so the image keeps its shape and alpha but is painted in
		// one flat colour; this is the default tint for tiles.
		LightingColorFilter lc2 = new LightingColorFilter(0x000000, red2);

		HomeButton pb = hc.getPoweredBy();
		NewsFeed nf = hc.getNewsFeed();
		RelativeLayout poweredByLayout = (RelativeLayout)findViewById(R.id.win8_powered_by_layout);
		RelativeLayout newsFeedLayout = (RelativeLayout)findViewById(R.id.win8_news_feed_layout);
		LogHelper.debug(TAG, "powered by: "+pb+", usePoweredBy: "+sl.isUsePoweredBy());
		LogHelper.debug(TAG, "News feed: "+nf+", useNewsFeed: "+sl.isUseNewsFeed());
		// Repeats the strip choice made in onCreate, now with image tinting, and starts the news
		// rotation when the feed is chosen.
		if (sl.isUsePoweredBy() && pb != null) 
		{
			newsFeedLayout.setVisibility(View.GONE);
			int PoweredByHeight = (int) (hc.getPoweredByHeight() * (double) this.appState.getScreenPixelsY());
			
			RelativeLayout.LayoutParams lr2 = (RelativeLayout.LayoutParams) poweredByLayout.getLayoutParams();
			lr2.height = PoweredByHeight;
			poweredByLayout.setLayoutParams(lr2);
			poweredByLayout.setVisibility(View.VISIBLE);
			
			ImageView im = (ImageView)findViewById(R.id.win8_powered_by_image);
			im.setImageBitmap(ImageHelper.loadImage(pb.getForegroundImage(), "", this.appState.getScreenPixelsX(), PoweredByHeight, this.appState));
			
			LogHelper.debug(TAG, "PoweredBy imageColor: "+pb.getImageColor()+", length: "+pb.getImageColor().length());
			// An explicit image colour wins; otherwise the default tint applies unless the config
			// skips overlays or the image path starts with "/".
			if (pb.getImageColor().length() > 0)
			{
				LightingColorFilter lc = new LightingColorFilter(0x000000, Helper.parseColor(pb.getImageColor()));
				im.getDrawable().setColorFilter(lc);
				LogHelper.debug(TAG, "PoweredBy setImageColor: "+pb.getImageColor()+", pbLc: "+lc);
			}
			else if (!hc.isSkipColorOverlay() && !pb.getForegroundImage().startsWith("/"))
			{
				im.getDrawable().setColorFilter(lc2);
			}
			
			if (pb.getColor().length() > 0)
			{
				poweredByLayout.setBackgroundColor(Helper.parseColor(pb.getColor()));
			}
			
			if (pb.getObject().length() > 0)
			{
				poweredByLayout.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						appState.homeButtonOnClick(new Pushable(pb), ConferenceHomeActivity.this, GAClickName.HOME);
					}
				});
			}
		}
		else if (sl.isUseNewsFeed() &&  this.appState.getNewsFeedList().size() > 0 &&  nf != null)
		{
			LogHelper.debug(TAG, "fillview: showNeewsFeed2()");
			poweredByLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lr = (RelativeLayout.LayoutParams) gridLayout.getLayoutParams();
			int nfHeight = this.appState.getDip(65);
			
			LogHelper.debug(TAG, "fillview: showNeewsFeed2(), nfHeight: "+nfHeight);
			// The grid is measured by now; for example 1500 px minus 65 dp at density 3 (195 px)
			// leaves 1305 px for the grid.
			lr.height  = gridLayout.getHeight() - nfHeight;
			LogHelper.debug(TAG, "onCreate: showNeewsFeed2(), lr.height after: "+lr.height);
			gridLayout.setLayoutParams(lr);
			
			RelativeLayout.LayoutParams lr2 = (RelativeLayout.LayoutParams) newsFeedLayout.getLayoutParams();
			lr2.height = nfHeight;
			newsFeedLayout.setLayoutParams(lr2);
			newsFeedLayout.setVisibility(View.VISIBLE);
			
			newsFeedLayout.setBackgroundColor(Helper.parseColor(nf.getBackgroundColor()));
			
			// Starts or restarts the rotation; newsFeedTimer cancels any earlier Timer first.
			newsFeedTimer(nf);
		}
		else
		{
			RelativeLayout.LayoutParams pbParams2 = (RelativeLayout.LayoutParams) poweredByLayout.getLayoutParams();
			pbParams2.height = 0;
			poweredByLayout.setLayoutParams(pbParams2);
			poweredByLayout.setVisibility(View.GONE);
			newsFeedLayout.setLayoutParams(pbParams2);
			newsFeedLayout.setVisibility(View.GONE);

			RelativeLayout.LayoutParams lr3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lr3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			lr3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			lr3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			gridLayout.setLayoutParams(lr3);
		}

		LogHelper.debug(TAG, "poweredByLayout: "+poweredByLayout.getHeight());
		LogHelper.debug(TAG, "grid.getWidth(): "+gridLayout.getWidth());
		LogHelper.debug(TAG, "grid.getHeight(): "+gridLayout.getHeight());
		// Adding the count before dividing rounds the cell size up: width 1080 with 3 columns
		// gives 1083 / 3 = 361 px, and height 1500 with 4 rows gives 1504 / 4 + 1 = 377 px, so the
		// cells fill the grid without a gap.
		int coloumnWidth = (gridLayout.getWidth() + nbrOfColoumns) / nbrOfColoumns;
		int coloumnHeight = (gridLayout.getHeight() + nbrOfRows) / nbrOfRows + 1;
		
		int screenPixelsX = this.appState.getScreenPixelsX();
		int screenPixelsY = this.appState.getScreenPixelsY();
		
		LogHelper.debug(getClass().getSimpleName(), "rows: "+nbrOfRows+", cols: "+nbrOfColoumns);
		LogHelper.debug(getClass().getSimpleName(), "Heigth: "+this.appState.getScreenPixelsY()+", coloumnHeight: "+coloumnHeight);
		
		// Row and column counts are set before children are added, since each child's spec refers
		// to those cells.
		gridLayout.setRowCount(nbrOfRows);
		gridLayout.setColumnCount(nbrOfColoumns);

		for (final HomeButton hb : buttons) 
		{
			// A timer tile gets its own view, showing the monitor's current step time or zeros and
			// a white-tinted icon, is sized like any tile and skips the normal tile setup; bsView
			// and bsTextTime keep the last such tile for registerBSListener.
			if (hb.getMethod().equals("TIMER_BS"))
			{
	    		bsView = getLayoutInflater().inflate(R.layout.bonesupport_timer_home_view, null);

	    		bsTextTime = (TextView) this.bsView.findViewById(R.id.timer_current_time_time);
	    		
	    		registerBSListener();
	    		
			    Monitor monitor = appState.getMonitor();
			    if (monitor.counterIsRunning())
			    {
			    	bsTextTime.setText(this.appState.secondsToTimerString(monitor.getCurrentStepSeconds()));
			    }
			    else
			    {
			    	bsTextTime.setText("00:00:00");
			    }
			    int red = getResources().getColor(R.color.white);
			    LightingColorFilter lc = new LightingColorFilter(0x000000, red);
				((ImageView)this.bsView.findViewById(R.id.timer_current_time_icon)).setColorFilter(lc);
	    		bsView.setOnClickListener(new OnClickListener() 
	    		{
					public void onClick(View v) 
					{
						appState.homeButtonOnClick(new Pushable(hb), ConferenceHomeActivity.this, GAClickName.HOME);
					}
				});
				GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
				layoutParams.height = hb.getRowSpan() * coloumnHeight;
				layoutParams.width = hb.getColSpan() * coloumnWidth;
				layoutParams.setGravity(Gravity.CENTER);
				layoutParams.columnSpec = GridLayout.spec(hb.getCol(), hb.getColSpan());
				layoutParams.rowSpec = GridLayout.spec(hb.getRow(), hb.getRowSpan());
				this.bsView.setLayoutParams(layoutParams);
				gridLayout.addView(this.bsView);
	    		continue;
			}


			int borderWidth = hc.getBorderWidth();
			
			final View view = getLayoutInflater().inflate(R.layout.win8_button, null);

			// The tile's inner area is its cell span minus the border on both sides; for one
			// column of 361 px and a border of 2 this gives 357, and the image slot below takes 40
			// percent of it, 142 px.
			int buttonWidth = hb.getColSpan() * coloumnWidth - borderWidth * 2;
			int buttonHeight = hb.getRowSpan() * coloumnHeight - borderWidth * 2;

			ImageView v = (ImageView) view.findViewById(R.id.win8_button_image);
			int imageWidth = (int) (buttonWidth * 0.4);
			int imageHeight = (int) (buttonHeight * 0.4);
			v.getLayoutParams().width = imageWidth;
			v.getLayoutParams().height = imageHeight;

			// Known keys are mapped to localized strings; the result doubles as the view's tag.
			String text = getHomeButtonText(hb.getLocalizedText());
		    view.setTag(text);
			LogHelper.debug(TAG, "BackgroundImage: "+hb.getBackgroundImage());

			if (hb.getBackgroundImage().length() > 0)
			{
				ImageView backV = (ImageView) view.findViewById(R.id.win8_button_background);
				if(currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN)
				{
					backV.setBackgroundDrawable(new BitmapDrawable(getResources(), ImageHelper.loadImage(hb.getBackgroundImage(), "", screenPixelsX, screenPixelsY, this.appState)));
				}
				else
				{
					backV.setBackground(new BitmapDrawable(getResources(), ImageHelper.loadImage(hb.getBackgroundImage(), "", screenPixelsX, screenPixelsY, this.appState)));
				}
				LogHelper.debug(TAG, "Home view - backgroundImage: "+hb.getBackgroundImage());
			}
			
			LogHelper.debug(TAG, "Home view - foregroundImage: "+hb.getForegroundImage());
			// An image-only tile stretches its foreground image over the whole cell span, a tile
			// with text keeps the 40 percent slot, and a tile without an image hides the slot.
			if (hb.getForegroundImage().length() > 0 && text.length() == 0)
			{
				LogHelper.debug(TAG, "Home view - foregroundImage: "+hb.getForegroundImage());
				imageWidth = hb.getColSpan() * coloumnWidth;
				imageHeight = hb.getRowSpan() * coloumnHeight;
				v.getLayoutParams().width = imageWidth;
				v.getLayoutParams().height = imageHeight;
				v.setImageBitmap(ImageHelper.loadImage(hb.getForegroundImage(), "", imageWidth, imageHeight, this.appState));
			}
			else if (hb.getForegroundImage().length() > 0)
			{
				v.setImageBitmap(ImageHelper.loadImage(hb.getForegroundImage(), "", imageWidth, imageHeight, this.appState));
			}
			else
			{
				v.setVisibility(View.GONE);
			}
			LogHelper.debug(TAG, "fillview, hc.isSkipColorOverlay(): "+hc.isSkipColorOverlay()+", hb.getForegroundImage(): "+hb.getForegroundImage());
			// Tinting needs a loaded drawable, overlays not skipped and an image path not starting
			// with "/". Colour precedence is the button's image colour, then the settings' front
			// colour, then the default tint lc2.
			if (!hc.isSkipColorOverlay() && !hb.getForegroundImage().startsWith("/") && v.getDrawable() != null)
			{
				if (hb.getImageColor().length() > 0)
				{
					int red = Helper.parseColor(hb.getImageColor());
					LogHelper.debug(TAG, "fillview, imageColor: "+red);
					LightingColorFilter lc = new LightingColorFilter(0x000000, red);
					v.getDrawable().setColorFilter(lc);
				}
				else if (sl.colorHomeButtonFront != 0)
				{
					int red = sl.colorHomeButtonFront;
					LogHelper.debug(TAG, "fillview, imageColor-2: "+red);
					LightingColorFilter lc = new LightingColorFilter(0x000000, red);
					v.getDrawable().setColorFilter(lc);
				}
				else
				{
					v.getDrawable().setColorFilter(lc2);
				}
			}

			TextView textView = (TextView) view.findViewById(R.id.win8_button_text);
			// An empty text hides the label. Text colour follows the same precedence as the image
			// tint: the button's own colour, the settings colour, then the homeButtonText
			// resource.
			if (text.length() > 0)
			{
				textView.setText(text);
				if (hb.getTextColor().length() > 0)
				{
					textView.setTextColor(Helper.parseColor(hb.getTextColor()));
				}
				else if (sl.colorHomeButtonText != 0)
				{
					textView.setTextColor(sl.colorHomeButtonText);
				}
				else
				{
					textView.setTextColor(getResources().getColor(R.color.homeButtonText));
				}
				
				// Clinic projects size the text by screen diagonal, 26 sp above 7 inches and 16 sp
				// otherwise; other projects drop to 11 sp only when the button is under 75 px tall
				// and keep the layout's size otherwise.
				if (sl.isClinic())
				{
					if (this.appState.getScreenInches(this) > 7)
					{
						textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
					}
					else
					{
						textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					}
				}
				else
				{
					if (buttonHeight < 75)
					{
						textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					}

					LogHelper.debug(TAG, "fillview, buttonHeight: "+buttonHeight);
				}
			}
			else
			{
				textView.setVisibility(View.GONE);
			}
			View l = view.findViewById(R.id.win8_button_inner_layout);

			int buttonColor = getResources().getColor(R.color.homeButtonBack);
			LogHelper.debug(TAG, "fillview, hb.getColor(): "+hb.getColor());
			if (hb.getColor().length() > 0)
			{
				buttonColor = Helper.parseColor(hb.getColor());
			}
			l.setBackgroundColor(buttonColor);
			// Only tiles with an action get a pressed look. Moving the HSV value halfway toward 1
			// lightens the colour, for example a value of 0.4 becomes 0.7. The pressed state is
			// added before the enabled state because a StateListDrawable uses the first state that
			// matches, and a pressed tile is also enabled.
			if (hb.getMethod().length() > 0)
			{
			    float hsv[] = new float[3];
			    Color.RGBToHSV(Color.red(buttonColor), Color.green(buttonColor), Color.blue(buttonColor), hsv);
			    
			    hsv[2] = (hsv[2]+1) * 0.5f;  // value component
			    int color = Color.HSVToColor(hsv);

				StateListDrawable listDrawable = new StateListDrawable();
				LogHelper.debug(TAG, "borderWidth: "+hc.getBorderWidth());
				
				int[] pressedState = new int[] {android.R.attr.state_pressed} ;
				GradientDrawable gradientDrawable1 = new GradientDrawable();
				gradientDrawable1.setCornerRadius(hc.getCornerRadius());
				gradientDrawable1.setColor(color);
				listDrawable.addState(pressedState, gradientDrawable1);
				

				int[] enabledState = new int[] {android.R.attr.state_enabled} ;
				GradientDrawable gradientDrawable2 = new GradientDrawable();
				gradientDrawable2.setCornerRadius(hc.getCornerRadius());
				gradientDrawable2.setColor(buttonColor);
				listDrawable.addState(enabledState, gradientDrawable2);
				// This drawable replaces the plain background colour set just above.
				l.setBackgroundDrawable(listDrawable);
			}
			
			View topBorder = view.findViewById(R.id.win8_top_border);
			View bottomBorder = view.findViewById(R.id.win8_bottom_border);
			View leftBorder = view.findViewById(R.id.win8_left_border);
			View rightBorder = view.findViewById(R.id.win8_right_border);	
			// Borders are sized in dp. With a border of 2 dp at density 3, inner edges get 6 px
			// and the grid's outer edges get 12 px. A tile spanning 2 columns from column 1 of 3
			// has a right inset of 6 px, doubled to 12 px because it reaches the last column.
			if (hc.getBorderWidth() > 0)
			{
				topBorder.setVisibility(View.VISIBLE);
				bottomBorder.setVisibility(View.VISIBLE);
				leftBorder.setVisibility(View.VISIBLE);
				rightBorder.setVisibility(View.VISIBLE);
				int borderWidth2 = this.appState.getDip(hc.getBorderWidth());
				RelativeLayout.LayoutParams lr3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// Outer edges of the grid get a double border.
				int top = hb.getRow() == 0 ? borderWidth2 * 2 : borderWidth2;
				int bottom = hb.getRow() == nbrOfRows - 1 ? borderWidth2 * 2 : borderWidth2;
				int left = hb.getCol() == 0 ? borderWidth2 * 2 : borderWidth2;
				int right = hb.getCol() == nbrOfColoumns - 1 ? borderWidth2 * 2 : borderWidth2;
				if (hb.getColSpan() > 1 && hb.getCol() + hb.getColSpan() == nbrOfColoumns)
				{
					right = right * 2;
				}

				// The ignore flags are applied in order: all four insets, then the horizontal
				// pair, then the vertical pair.
				if (hb.isIgnoreBorderInset())
				{
					top = bottom = left = right = 0;
				}
				if (hb.isIgnoreBorderInsetHorizontal())
				{
					left = right = 0;
				}
				if (hb.isIgnoreBorderInsetVertical())
				{
					top = bottom = 0;
				}
				lr3.setMargins(left, top, right, bottom);
				l.setLayoutParams(lr3);
				
				LogHelper.debug(TAG, "fillview, borderColor: "+hc.getBorderColor());
				// The four border views are sized to the same insets as the margins, so the
				// coloured strips fill the gap around the inner layout.
				topBorder.getLayoutParams().height = top;
				bottomBorder.getLayoutParams().height = bottom;
				leftBorder.getLayoutParams().width = left;
				rightBorder.getLayoutParams().width = right;
				View[] borders = new View[] {topBorder, bottomBorder, leftBorder, rightBorder};
				// A border colour that fails to parse is caught and drawn transparent, like an
				// empty one.
				if (hc.getBorderColor().length() > 0)
				{
					int color = 0;
					try
					{
						color = Helper.parseColor(hc.getBorderColor());
						this.setBackgroundColorToViews(borders, color);
					}
					catch (Exception e)
					{
						this.setBackgroundColorToViews(borders, Color.TRANSPARENT);
					}
				}
				else
				{
					this.setBackgroundColorToViews(borders, Color.TRANSPARENT);
				}
			}
			else
			{
				topBorder.setVisibility(View.GONE);
				bottomBorder.setVisibility(View.GONE);
				leftBorder.setVisibility(View.GONE);
				rightBorder.setVisibility(View.GONE);				
			}

			LogHelper.debug(TAG, "adding click listener: "+hb.getMethod());
		    view.setOnClickListener(new OnClickListener() 
		    {
				public void onClick(View v)
				{
					appState.homeButtonOnClick(new Pushable(hb), ConferenceHomeActivity.this, GAClickName.HOME);
				}
			});
		    
			// Badges start hidden. The tile's method string decides which badge field it fills,
			// checked in this order: contains "exhibitor", equals one of the two schedule methods,
			// contains "personal", contains "PUSH". When several tiles match, the field keeps the
			// last one added.
			final TextView badgeView = (TextView) view.findViewById(R.id.win8_button_badge);
			badgeView.setVisibility(View.GONE);
			if (hb.getMethod().contains("exhibitor"))
			{
				badgeView.setTag("1");
				exhibitorTag = badgeView;
			}
			else if (hb.getMethod().equals("scheduleButtonOnClick") || hb.getMethod().equals("listScheduleButtonOnClick"))
			{
				badgeView.setTag("2");
				scheduleTag = badgeView;
			}
			else if (hb.getMethod().contains("personal"))
			{
				badgeView.setTag("3");
				myEventTag = badgeView;
			}
			else if (hb.getMethod().contains("PUSH"))
			{
				badgeView.setTag("4");
				pushTag = badgeView;
			}
		    
			LogHelper.debug(getClass().getSimpleName(), "");
		    // Each tile takes its cell size times its row and column span and occupies the
		    // configured cells of the grid.
		    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
		    layoutParams.height = hb.getRowSpan() * coloumnHeight;
			layoutParams.width = hb.getColSpan() * coloumnWidth;
			layoutParams.setGravity(Gravity.CENTER);
		    layoutParams.columnSpec = GridLayout.spec(hb.getCol(), hb.getColSpan());
		    layoutParams.rowSpec = GridLayout.spec(hb.getRow(), hb.getRowSpan());
		    view.setLayoutParams(layoutParams);
		    gridLayout.addView(view);
		}
	}
	
	/**
	 * Cancelling the task and the Timer stops the news rotation thread once the activity is gone.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		if (this.newsFeedTimerTask != null)
			this.newsFeedTimerTask.cancel();
		if (this.newsFeedScheduler != null)
			this.newsFeedScheduler.cancel();
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
	}
	
	/**
	 * Set true in onCreate and again in onResume, so the splash decision rests on the elapsed time
	 * since the last pause.
	 */
	private boolean shouldShowSplash;
	/**
	 * Dropping the badge listener stops the application calling back into a paused screen; the
	 * pause time stored here is compared on the next resume.
	 */
	@Override
	public void onPause() 
	{		
		super.onPause();
		this.appState.setBadgeListener(null);
		this.appState.setLatestPause(System.currentTimeMillis());
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();	        
	}
	
	/**
	 * Re-registers for badge callbacks. When the time since the last pause exceeds the splash
	 * time, for example a 60000 ms limit after 90 s away, the return counts as a new activation
	 * and opens the splash screen or runs the BackgroundThread; otherwise badges and the timer
	 * tile are refreshed right away.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		this.appState.setBadgeListener(this);
		if (System.currentTimeMillis() - this.appState.getLatestPause() > this.appState.getSplashTime()  && this.shouldShowSplash) 
		{
			
			this.appState.addBecameActive();
			shouldShowSplash = true;
			if (this.appState.getSL(this.appState.getProjectName()).isUseSplash())
			{
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			}
			else
			{
				new BackgroundThread(getBaseContext(), this.appState).start();
			}
		}
		else
		{
			this.fillBadges();
			registerBSListener();
		}
	}

	private TextView bsTextTime;
	private View bsView;
	/**
	 * Only one project uses the timer tile. The text is brought up to date at once, and a monitor
	 * listener resets it on stepDone and shows each count-up value. Both callbacks post to the UI
	 * thread before touching the view and check for null, because the tile may not exist.
	 */
	private void registerBSListener()
	{
		if (this.appState.getProjectName().equals("project_169_2015_09_29"))
		{
		    Monitor monitor = appState.getMonitor();
		    LogHelper.debug(TAG, "onResume, bsView: "+bsView+", bsTextTime: "+bsTextTime+", monitor.counterIsRunning(): "+appState.getMonitor().counterIsRunning()+", stepSecs: "+monitor.getCurrentStepSeconds()+", textStr: "+appState.secondsToTimerString(monitor.getCurrentStepSeconds()));
		    if (bsTextTime != null)
		    {
		    	bsTextTime.setText(this.appState.secondsToTimerString(monitor.getCurrentStepSeconds()));
		    }
		    
		    
		    monitor.registerListener(new Listener() 
		    {		    	
		    	@Override
				public void onStateChanged(STEP state)
				{
		    		if (state == STEP.stepDone)
		    		{
		    			runOnUiThread(new Runnable() 
		    			{
			    			public void run()
			    			{
			    				if (bsTextTime != null)
			    				{
			    					bsTextTime.setText("00:00:00");
			    				}
			    			}
		    			});
		    		}
				}
		    	
		    	@Override
				public void onCountUpReceived(final long seconds)
				{
		    		runOnUiThread(new Runnable() 
			    	{
		    			public void run()
		    			{
		    				LogHelper.debug(TAG, "run: ");
		    				if (bsTextTime != null)
		    				{
		    					bsTextTime.setText(appState.secondsToTimerString(seconds));
		    				}
		    			}
		    		});
				}
		    });
		}
	}
    
    /**
     * Inflates the logged-in menu with log-out and edit-credentials hidden. The log-out item stays
     * hidden in both branches, so logging out goes through the title tap. For a user bound to a
     * project the custom title is set up again, now in the navigation bar's front colour, and
     * edit-credentials is shown only for one project.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	SettingsList sl = this.appState.getSL();
    	AppUser user = Global.getLoggedInAppUser();
    	LogHelper.debug(TAG, "onCreateOptionsMenu, user: "+user+(user != null ? ", user.getProject: "+user.getProject() : ""));
    	getMenuInflater().inflate(R.menu.menu_logged_in_user, menu);
    	MenuItem language = menu.findItem(R.id.action_choose_language);
    	MenuItem logout = menu.findItem(R.id.action_log_out);
    	MenuItem editCredentials = menu.findItem(R.id.action_edit_credentials);
    	logout.setVisible(false);
    	editCredentials.setVisible(false);
    	if (user != null && user.getProject() != null)
    	{
    		ActionBarHelper.setImageFilter(menu, this);
    		logout.setVisible(false);
    		ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.show();
			
			LayoutInflater inflater = getLayoutInflater();
			View customView = inflater.inflate(R.layout.actionbar_title, null);
			TextView title = (TextView)customView.findViewById(R.id.actionbarTitle);
			title.setTextColor(sl.colorHomeNavigationBarFront);

			title.setOnClickListener(new OnClickListener() 
			{			
				@Override
				public void onClick(View v) 
				{
					Log.w("MainActivity", "ActionBar's title clicked.");
					logOut();
				}
			});
	        
	        actionBar.setCustomView(customView);
	        if (user.getProjectStr().equals("project_155_2015_06_08"))
	        {
	        	editCredentials.setVisible(true);
	        }
	        else
	        {
	        	editCredentials.setVisible(false);
	        }
    	}
    	
    	// Each language submenu item is shown only when the settings support that language; a
    	// stored choice checks its item and sets the matching flag icon, and a missing choice
    	// becomes "" so nothing is checked.
    	if (sl.isUseLanguageChooserInHome())
    	{
    		language.setVisible(true);
    		ArrayList<String> supportedLangs = sl.getSupportedLanguages();
    		String choosenLang = this.appState.getStoredChoosenLanguage();
    		LogHelper.debug(TAG, "onCreateOptionsMenu, choosenLang: "+choosenLang);
    		if (choosenLang == null)
    		{
    			choosenLang = "";
    		}
    		Menu subMenu = language.getSubMenu();
			for (int i = 0; i < subMenu.size(); i++)
			{
				MenuItem item = subMenu.getItem(i);
				
				if (item.getItemId() == R.id.lang_sv && supportedLangs.contains("sv"))
				{
					item.setVisible(true);
					item.setTitle(getString(R.string.swedish));
					if (choosenLang.equals("sv"))
					{
						item.setChecked(true);
						menu.findItem(R.id.action_choose_language).setIcon(R.drawable.flag_sv);
					}
				}
				else if (item.getItemId() == R.id.lang_en && supportedLangs.contains("en"))
				{
					item.setVisible(true);
					item.setTitle(getString(R.string.english));
					if (choosenLang.equals("en"))
					{
						item.setChecked(true);
						menu.findItem(R.id.action_choose_language).setIcon(R.drawable.flag_en);
					}
				}
				else
				{
					item.setVisible(false);
				}
			}	
    	}
    	else
    	{
    		language.setVisible(false);
    	}
    	this.mMenu = menu;
    	return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Home leaves the project: fields are reset only inside an inner project, the inner project is
	 * cleared and the activity finishes. The language items store the choice, update the global
	 * default and apply the new locale, then fall through to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {    	
    	LogHelper.debug(TAG, "onOptionsItemSelected(): "+item.getItemId());
	    int itemId = item.getItemId();
	    Locale appLoc = null;
	    if (itemId == android.R.id.home) 
	    {
			if (appState.getInnerProject() != null) 
			{
				appState.resetAllFields();
			}			
    		appState.setInnerProject(null);
    		this.finish();
            return true;
	    } 
		else if (item.getItemId() == R.id.action_log_out) 
		{
        	logOut();
            return true;
	    } 
		else if (item.getItemId() == R.id.action_edit_credentials) 
		{
        	showMovementCredentials(appState, this);
            return true;
	    }
	    else if (item.getItemId() == R.id.lang_sv)
	    {
	    	item.setChecked(true);
	    	Global.sDefSystemLanguage = "sv";
	    	this.appState.storeChoosenLanguage("sv");
	        appLoc = Helper.createLocale("sv");
	    }
	    else if (item.getItemId() == R.id.lang_en)
	    {
	    	item.setChecked(true);
        	Global.sDefSystemLanguage = "en";
        	this.appState.storeChoosenLanguage("en");
	        appLoc = Helper.createLocale("en");
	    }
        if(appLoc != null)
        {
        	updateLanguage(appLoc);
        }
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Sets the default locale and the base resources' configuration, resets the application's
	 * cached fields, then rebuilds the grid, the sliding menu and the options menu so every label
	 * is loaded in the new language.
	 */
	private void updateLanguage(Locale appLoc)
	{        	
        Locale.setDefault(appLoc);
        Configuration appConfig = getBaseContext().getResources().getConfiguration();
        appConfig.locale = appLoc;
        getBaseContext().getResources().updateConfiguration(appConfig, getResources().getDisplayMetrics());
        this.appState.resetAllFields();
        
        LogHelper.debug(TAG, "reload local: "+appConfig.locale);
        fillview(((GridLayout)findViewById(R.id.win8_gridlayout)));
        this.reloadSlidingMenu();
        this.supportInvalidateOptionsMenu();
	}
	
	/**
	 * The dialog is 90 percent of the screen width, capped at 1000 px: 1080 px gives 972 and 1440
	 * px gives 1000. Each supported language gets a cell with a "flag_<code>.png" image at 40 dp;
	 * only "sv" and "en" get a label. The dialog cannot be cancelled, so it stays until a cell is
	 * tapped.
	 */
	private void showLanguageDialog()
	{		
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	LayoutInflater inflater = getLayoutInflater();
    	View v = inflater.inflate(R.layout.dialog_choose_language, null);
    	int maxWidth = 1000;
		if (this.appState.getScreenPixelsX() * 0.9 > maxWidth)
		{
			v.setMinimumWidth(maxWidth);
		}
		else
		{
			v.setMinimumWidth((int) (this.appState.getScreenPixelsX() * 0.9));
		}

		LinearLayout infoList = (LinearLayout)v.findViewById(R.id.language_dialog_info_list);

    	ArrayList<String> supportedLanguages = this.appState.getSL().getSupportedLanguages();
    	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	for (int i = 0; i < supportedLanguages.size(); i++)
    	{
    		final String lang = supportedLanguages.get(i);
    		View infoCell = vi.inflate(R.layout.language_cell, null, false);
    		ImageView imageV = (ImageView)infoCell.findViewById(R.id.language_cell_image);
    		TextView textV = (TextView)infoCell.findViewById(R.id.language_cell_text);
    		String language = "";
    		if (lang.equals("sv"))
    		{
    			language = getString(R.string.swedish);
    		}
    		else if (lang.equals("en"))
    		{
    			language = getString(R.string.english);
    		}
    		
			ImageHelper.setImageToView("flag_"+lang+".png", "", null, imageV, this.appState.getDip(40), this.appState.getDip(40), -1, false, this.appState);
    		textV.setText(language);
    		
    		infoCell.setOnClickListener(new OnClickListener() 
    		{		
				@Override
				public void onClick(View v) 
				{
					Global.sDefSystemLanguage = lang;
		        	appState.storeChoosenLanguage(lang);
			        Locale appLoc = Helper.createLocale(lang);
	    			updateLanguage(appLoc);
	    			supportInvalidateOptionsMenu();
		        	languageDialog.dismiss();
				}
			});
    		infoList.addView(infoCell);
    	}
    	
		this.languageDialog = builder.create();
		this.languageDialog.setView(v, 0, 0, 0, 0);

		// A transparent window background lets the inflated layout set the dialog's look.
		this.languageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.languageDialog.setCancelable(false);
		
		this.languageDialog.show();
	}
	
	/**
	 * Only logs the new locale; the layout is not rebuilt here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

        LogHelper.debug(TAG, "onConfigurationChanged, locale: "+newConfig.locale);
	}
	
	/**
	 * Asks for confirmation. Yes clears the credentials-shown flag and the stored ACTIVE_APP_USER,
	 * cancels the user's project downloads, leaves the inner project, then opens the project list
	 * in multi-app builds or the login screen otherwise and finishes this activity. No only logs.
	 */
	private void logOut()
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(getString(R.string.logout)).setMessage(getString(R.string.do_you_really_want_to_log_out)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() 
	    {
	        public void onClick(DialogInterface dialog, int id) 
	        {
				LogHelper.debug(TAG, "Log out: Yes");
				SharedPreferences.Editor editor2 = appState.getSharedPreferences().edit();
				editor2.remove("movement_credentials_showed_view");
				editor2.commit();

				SharedPreferences.Editor editor = appState.getSharedPreferencesRoot().edit();
		        editor.remove("ACTIVE_APP_USER");
		        editor.commit();
		        
		        AppUser user = Global.getLoggedInAppUser();
		        appState.cancelAllDownloadJobsForProject(user.getProjectStr());
				if (appState.getInnerProject() != null) 
				{
					appState.resetAllFields();
				}			
	    		appState.setInnerProject(null);
	    		
	    		Intent intent = getResources().getBoolean(R.bool.is_multi_app) ? new Intent(ConferenceHomeActivity.this, DownloadedProjects.class) : new Intent(ConferenceHomeActivity.this, LoginActivity.class);
	    		startActivity(intent);
	    		finish();
	        }
	    })
	    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int id) 
	        {
				LogHelper.debug(TAG, "Log out: No");
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}
	
	/**
	 * Static so any AppCompat activity can open the credentials dialog; it is shown with the tag
	 * "logOutDialog" and returned to the caller.
	 */
	public static MovementCredentialsFragment showMovementCredentials(Global appState, AppCompatActivity activity)
	{
		LogHelper.debug(TAG, "showMovementCredentials(), inches: "+appState.getScreenInches(activity));
		MovementCredentialsFragment logOutDialog = MovementCredentialsFragment.newInstance();
		logOutDialog.show(activity.getSupportFragmentManager(), "logOutDialog");
		return logOutDialog;
	}
	
	/**
	 * News feed state: the views being animated, the Timer and its task (cancelled in onDestroy),
	 * and a counter that picks the next item.
	 */
	private TextView newsFeedTitle;
	private TextView newsFeedMessage;
	private TextView newsFeedTime;
	private TimerTask newsFeedTimerTask;
	private RelativeLayout newsFeedInnerHolder;
	private RelativeLayout newsFeedHolder;
	private int newsFeedCurrentIndex = 0;
	private Timer newsFeedScheduler;
	/**
	 * Shows item 0 at once with "(1/n)" and advances the counter to 1, so the first tick shows
	 * item 1. The caller ensures the list is not empty. Tapping the feed opens a NEWS_FEED target
	 * through the home click handler.
	 */
	private void newsFeedTimer(NewsFeed nf)
	{
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		newsFeedHolder = (RelativeLayout)findViewById(R.id.win8_news_feed_layout);
		newsFeedInnerHolder = (RelativeLayout)findViewById(R.id.win8_news_feed_inner_layout);
		newsFeedTitle = (TextView)findViewById(R.id.win8_news_feed_title);
		newsFeedMessage = (TextView)findViewById(R.id.win8_news_feed_message);
		newsFeedTime = (TextView)findViewById(R.id.win8_news_feed_time);
		final ArrayList<SentPush> list = appState.getNewsFeedList();
		newsFeedTitle.setTextColor(Helper.parseColor(nf.getTextColor()));
		SentPush curr = list.get(0);
		newsFeedTitle.setText(curr.getTitle());
		newsFeedMessage.setText(curr.getMessage());
		newsFeedTime.setText(sdf.format(new Date(curr.getWhen().getTime())) + " (1/" + list.size() + ")");
		newsFeedCurrentIndex++;
		newsFeedHolder.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				final Pushable pushable = new Pushable("", "NEWS_FEED", "", "");
				Runnable run = new Runnable() 
				{
					public void run()
					{
						appState.homeButtonOnClick(pushable, ConferenceHomeActivity.this, GAClickName.HOME);
					}
				};
				runOnUiThread(run);
			}
		});
		
		// Cycle through the news, fading each one out and the next one in.
		if (newsFeedScheduler != null)
		{
			newsFeedScheduler.cancel();
		}
		Timer timer = new Timer();
		newsFeedScheduler = timer;
		newsFeedTimerTask = new TimerTask() 
		{
			@Override
	        public void run() 
	        {
				// The counter wraps by modulo: with 3 items the ticks show indices 1, 2, 0,
				// labelled "(2/3)", "(3/3)", "(1/3)".
				final int index = (newsFeedCurrentIndex % list.size());
				final int nbrOfNews = list.size();
				final SentPush curr = list.get(index);
				LogHelper.debug(TAG, "run, timer(), curr: "+curr.getTitle()+", message: "+curr.getMessage()+", time: "+curr.getWhen());
				newsFeedCurrentIndex++;
				newsFeedHolder.setTag(curr);
				
				Animation animationFadeIn = new AlphaAnimation(0, 1);
				animationFadeIn.setDuration(500);

				Animation animationFadeOut = new AlphaAnimation(1, 0);
				animationFadeOut.setDuration(500);

				// The task runs on the Timer thread, so the fade-out starts on the UI thread; when
				// it ends, the texts are swapped and a 500 ms fade-in starts, again on the UI
				// thread.
				runOnUiThread(new Runnable() 
				{
                	@Override
                    public void run() 
                    {
                    	newsFeedInnerHolder.startAnimation(animationFadeOut);
                    }
                });
				
				animationFadeOut.setAnimationListener(new AnimationListener() 
				{
				    public void onAnimationStart(Animation arg0) {} 
				    public void onAnimationRepeat(Animation arg0) {}
				    public void onAnimationEnd(Animation arg0) 
				    {
				    	runOnUiThread(new Runnable() 
						{
		                	@Override
		                    public void run() 
		                    {
				    	        newsFeedTitle.setText(curr.getTitle());
						        newsFeedMessage.setText(curr.getMessage());
						        newsFeedTime.setText(sdf.format(new Date(curr.getWhen().getTime())) + " (" + (index + 1) + "/" + nbrOfNews + ")");
				        
		                    	newsFeedInnerHolder.startAnimation(animationFadeIn);
		                    }
		                });
				        
				    }
				});
			}
		};
		
		// The period is the feed's timer in seconds turned into milliseconds, and the first swap
		// comes one period after the first item is shown; Timer rejects a non-positive period.
		timer.scheduleAtFixedRate(newsFeedTimerTask, nf.getTimer() * 1000, nf.getTimer() * 1000);
	}
	   
    /**
     * Refreshes the badge tiles from the application's update lists. Schedule counts updated
     * scheme IDs, exhibitor counts updated exhibitors with a logo, and the personal tile counts
     * updated scheme IDs plus all updated exhibitor IDs, so 2 sessions and 3 exhibitors show 5.
     * INVISIBLE hides a badge and keeps its space.
     */
    private void fillBadges()
    {    
		// Fill in badges if updates have occurred.
    	if (this.appState.getSL(this.appState.getProjectName()).isUseUpdatedNotification())
    	{
    		if (this.scheduleTag != null && this.appState.getUpdatedSchemeIDs().size() > 0)
    		{
    			this.scheduleTag.setVisibility(View.VISIBLE);
    			this.scheduleTag.setText(""+this.appState.getUpdatedSchemeIDs().size());
    		}
    		else if (this.scheduleTag != null)
    		{
    			this.scheduleTag.setVisibility(View.INVISIBLE);
    		}

    		if (this.exhibitorTag != null && this.appState.getUpdatedExhibitorIDsWithLogo().size() > 0)
    		{
    			this.exhibitorTag.setVisibility(View.VISIBLE);
    			this.exhibitorTag.setText(""+this.appState.getUpdatedExhibitorIDsWithLogo().size());
    		}
    		else if (this.exhibitorTag != null)
    		{
    			this.exhibitorTag.setVisibility(View.INVISIBLE);
    		}

    		if (this.myEventTag != null && this.appState.getUpdatedSchemeIDs().size() + this.appState.getUpdatedExhibitorIDs().size() > 0)
    		{
    			this.myEventTag.setVisibility(View.VISIBLE);
    			this.myEventTag.setText(""+(this.appState.getUpdatedSchemeIDs().size() + this.appState.getUpdatedExhibitorIDs().size()));
    		}
    		else if (this.myEventTag != null)
    		{
    			this.myEventTag.setVisibility(View.INVISIBLE);
    		}
    	}
    	else
    	{
    		// Do not show any notification updates.
    		if (this.scheduleTag != null)
    			this.scheduleTag.setVisibility(View.INVISIBLE);
    		if (this.exhibitorTag != null)
    			this.exhibitorTag.setVisibility(View.INVISIBLE);
    		if (this.myEventTag != null)
    			this.myEventTag.setVisibility(View.INVISIBLE);
    	}
    	
    	// Always show the number of unread push messages.
    	int notReadSentPushes = this.appState.getNbrOfNotReadPush();
    	LogHelper.debug(TAG, "push, not read: "+notReadSentPushes);
    	if (this.pushTag != null && notReadSentPushes > 0)
    	{
    		this.pushTag.setVisibility(View.VISIBLE);
    		this.pushTag.setText(""+notReadSentPushes);
    	}
    	else if (this.pushTag != null)
    	{
    		this.pushTag.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Applies one background colour to every view given, here the four border strips of a tile.
     */
    private void setBackgroundColorToViews(View[] views, int color)
    {
    	for (View v : views)
    	{
    		v.setBackgroundColor(color);
    	}
    }
    
    /**
     * Maps fixed, case-sensitive config keys to localized strings, "Sponsors" only with a capital
     * S; any other text is returned unchanged, so the config can also give a literal label.
     */
    private String getHomeButtonText(String text)
    {
    	if (text.equals("exhibitors") || text.equals("exhibitor"))
    	{
    		return getString(R.string.exhibitor_home_text);
    	}
    	else if (text.equals("Sponsors"))
    	{
    		return getString(R.string.sponsors_home_text);
    	}
    	else if (text.equals("authors"))
    	{
    		return getString(R.string.authors_home_text);
    	}
    	else if (text.equals("schedule"))
    	{
    		return getString(R.string.schedule_home_text);
    	}
    	else if (text.equals("myevent"))
    	{
    		return getString(R.string.my_event_home_text);
    	}
    	else if (text.equals("abstracts"))
    	{
    		return getString(R.string.abstract_home_text);
    	}
    	else if (text.equals("info"))
    	{
    		return getString(R.string.info_home_text);
    	}
    	else if (text.equals("map"))
    	{
    		return getString(R.string.map_home_text);
    	}
    	else if (text.equals("lecturer"))
    	{
    		return getString(R.string.lecturer_home_text);
    	}
    	else
    	{
    		return text;
    	}
    }

	/**
	 * Runs fillBadges on the UI thread, whichever thread the application calls from, since it
	 * changes views.
	 */
	@Override
	public void badgeNumberChanged() {
		runOnUiThread(new Runnable()
		{	
			@Override
			public void run() 
			{
				fillBadges();				
			}
		});
	}
}
