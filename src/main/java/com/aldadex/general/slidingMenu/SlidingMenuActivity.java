/*
 * Base activity that forces the app locale from the configured languages, styles the action bar,
 * attaches a sliding menu toggled by a burger item and the back key, sends QR scanner results to
 * the application object, and runs a runtime-permission flow. attachBaseContext runs before
 * onCreate and sets the default Locale. onCreate reads the settings list and the hide-slider flag,
 * which onPostCreate then uses to decide whether to create menu_2. requestPerms stores a
 * PermissionCallback that onRequestPermissionsResult later invokes. Permission "may ask" flags are
 * kept in the application's shared preferences, keyed by permission name.
 */
package com.aldadex.general.slidingMenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.permissions.PermissionCallback;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Locale;

public class SlidingMenuActivity extends AppCompatActivity {

	private static final String TAG = "SlidingMenuActivity";

	/**
	 * Set in onPostCreate only when useHideSlider is false and left null otherwise, which is why
	 * the burger, back and toggle handlers test useHideSlider before touching it.
	 */
	protected SlidingMenu menu_2;
	/**
	 * Both flags are copied from the settings list in onCreate. useHideSlider decides whether a
	 * sliding menu and burger item exist at all.
	 */
	private boolean isPortal;
	private boolean useHideSlider;

	/**
	 * The application object cast to Global. It is first assigned in attachBaseContext and
	 * assigned again in onCreate.
	 */
	public Global appState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appState = (Global) SlidingMenuActivity.this.getApplicationContext();
		sl = appState.getSL();

		isPortal = sl.isPortal();
		useHideSlider = sl.isUseHideSlider();

		// Assumes the theme provides a support action bar. Zero elevation removes the bar's
		// shadow.
		ActionBar bar = getSupportActionBar();
			bar.setElevation(0f);

			// Force language according to config
			if (sl.getSupportedLanguages() != null && sl.getSupportedLanguages().size() == 1) {
				// Make sure config and os locale are the same
				Resources res = getBaseContext().getResources();
				// If the configuration's language differs from the only supported one, the default
				// Locale and the base resources are switched to it. For example, a device in "en"
				// with only "sv" supported ends up with "sv" resources.
				Configuration config = res.getConfiguration();
				LogHelper.debug(TAG, "Configuration.locale: " + config.locale.getLanguage());
				String ikwaLang = sl.getSupportedLanguages().get(0);
				if (!(ikwaLang.equals(config.locale.getLanguage()))) {
					LogHelper.debug(TAG, "Configuration.locale, UPDATE LOCALE TO LANGUAGE: " + ikwaLang);

					Global.sDefSystemLanguage = ikwaLang;

					Locale locale = Helper.createLocale(ikwaLang);
					Locale.setDefault(locale);
					config.locale = locale;
					// Updating the base context's resources makes later string and layout lookups
					// in this activity use the forced language.
					getBaseContext().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
				} else {
					LogHelper.debug(TAG, "Configuration.locale, No need to update locale");
				}
			}
	}

	/**
	 * Read in onCreate. setActionBarTitle fetches its own local copy from appState.
	 */
	private SettingsList sl;

	@Override
	protected void attachBaseContext(Context newBase) {
		// This runs before onCreate, so the application must be taken from newBase. The stored
		// choice is kept only if the supported list contains it; otherwise the first supported
		// language is used. For example, stored "de" with supported [sv, en] gives "sv". If the
		// list is null or empty, the stored value, possibly null, is left as is.
		appState = (Global) newBase.getApplicationContext();
		String chosenLang = appState.getStoredChoosenLanguage();
		ArrayList<String> languages = appState.getSL().getSupportedLanguages();
		LogHelper.debug(TAG, "attachBaseContext, chosen language: " + chosenLang);
		LogHelper.debug(TAG, "attachBaseContext, supportedLanguages: " + languages);
		if (chosenLang == null || languages == null || languages.contains(chosenLang) == false) {
			if (languages != null && languages.size() > 0) {
				// Force first supported language if no language has been choosen
				chosenLang = languages.get(0);
			}
		}
		// Only the JVM default Locale changes here; newBase itself is passed on unchanged.
		if (chosenLang != null) {
			Locale newLocale = new Locale(chosenLang);
			Locale.setDefault(newLocale);
		}
		super.attachBaseContext(newBase);
	}

	/**
	 * Either colors the plain title text through HTML, or, when the custom nav bar setting is on,
	 * renders a custom layout to a bitmap and uses that bitmap as the bar background.
	 */
	protected void setActionBarTitle(String title) {

		ActionBar bar = getSupportActionBar();

		SettingsList sl = appState.getSL();
		int navigationBarBack = sl.colorNavigationBarBack;
		int navigationBarFront = sl.colorNavigationBarFront;

		// The match is a substring of the runtime class name, so any subclass whose name contains
		// it gets the home colors.
		if (this.getClass().getName().contains("ConferenceHomeActivity")) {
			// Set home colors for home activity
			navigationBarBack = sl.colorHomeNavigationBarBack;
			navigationBarFront = sl.colorHomeNavigationBarFront;
		}

		LogHelper.debug(TAG, "setActionBarTitle, navigationBarBack: " + Helper.createHexColorFromInt(navigationBarBack));
		LogHelper.debug(TAG, "setActionBarTitle, navigationBarFront: " + Helper.createHexColorFromInt(navigationBarFront));

		if (sl.isUseRKDesignNavBar()) {

			// Custom nav bar
			HomeConfig hc = appState.getHomeConfig(appState.getProjectName());
			// Inflated with no parent, so it has no layout params until they are set before
			// measuring below.
			LayoutInflater li = LayoutInflater.from(appState);
			View v = li.inflate(R.layout.clinic_custom_action_bar, null, false);
			v.setBackgroundColor(navigationBarBack);

			LogHelper.debug(TAG, "setActionBarTitle, title: " + title);
			TextView titleText = (TextView) v.findViewById(R.id.title_text);
			titleText.setText(title);
			titleText.setTextColor(navigationBarFront);
			TextView rightText = (TextView) v.findViewById(R.id.text_right);
			rightText.setTextColor(navigationBarFront);
			LinearLayout ruler = (LinearLayout) v.findViewById(R.id.ruler);
			ruler.setBackgroundColor(navigationBarFront);

			ImageView imageLogo = (ImageView) v.findViewById(R.id.logo_left);
			imageLogo.setImageBitmap(ImageHelper.loadImage("top_mini.png", "icon_180.png", R.drawable.top_mini, 200, appState.getDip(25), appState));

			LogHelper.debug(TAG, "setActionBarTitle, isUseOnlyTopLogo: " + sl.isUseOnlyTopLogo() + ", isUseOnlyTopTitle: " + sl.isUseOnlyTopTitle());
			// Logo-only hides the ruler and right text and centers the logo. Otherwise the right
			// text shows the top title, or the app name when that title is empty.
			if (sl.isUseOnlyTopLogo()) {
				// Just use the top logo, centered
				ruler.setVisibility(View.GONE);
				rightText.setVisibility(View.GONE);
				imageLogo.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageLogo.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				imageLogo.setLayoutParams(params);
			} else {
				if (appState.getSL().getTopTitle().length() > 0) {
					rightText.setText(appState.getSL().getTopTitle());
				} else {
					rightText.setText(getString(R.string.app_name));
				}
			}
			// Scales the right text from a 14sp base; for example, a multiplier of 2 gives 28sp. A
			// value of zero or below keeps the layout's own size.
			if (hc.getTopLogoHeightMultiplier() > 0) {
				LogHelper.debug(TAG, "setActionBarTitle, hc.getTopLogoHeightMultiplier(): " + hc.getTopLogoHeightMultiplier());
				rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * hc.getTopLogoHeightMultiplier());
			}

			// This check runs after the logo-only block, so if both flags are set, this one
			// decides the result: the logo is hidden and the text is shown centered.
			if (sl.isUseOnlyTopTitle()) {
				// Just use the top title text
				ruler.setVisibility(View.GONE);
				rightText.setVisibility(View.VISIBLE);
				imageLogo.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rightText.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rightText.setLayoutParams(params);
			}

			v.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			//Pre-measure the view so that height and width don't remain null.
			LogHelper.debug(TAG, "setActionBarTitle, screenPixelsX: " + appState.getScreenPixelsX());
			// The view is never attached to a window, so it is measured and laid out by hand at
			// full screen width and a height of getDip(75). The same two values are used for
			// layout, so the bitmap size matches the measurement.
			v.measure(View.MeasureSpec.makeMeasureSpec(appState.getScreenPixelsX(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(appState.getDip(75), View.MeasureSpec.EXACTLY));

			//Assign dummy width and height to the view.
			v.layout(0, 0, appState.getScreenPixelsX(), appState.getDip(75));

			//This will provide us with the Bitmap of the desired width and height.
			v.setDrawingCacheEnabled(true);
			v.buildDrawingCache();
			// The bar becomes a static image taken from the drawing cache, so the texts and logo
			// inside it are not live views afterwards.
			Bitmap b = v.getDrawingCache();

			LogHelper.debug(TAG, "setActionBarTitle navbar, w: " + appState.getScreenPixelsX() + ", h: " + appState.getDip(75));
			LogHelper.debug(TAG, "setActionBarTitle bitmap, w: " + b.getWidth() + ", h: " + b.getHeight());

			// Center the rendered bar image
			BitmapDrawable d = new BitmapDrawable(getResources(), b);
			d.setGravity(Gravity.CENTER);

			// The built-in title is turned off because the title is already drawn into the image.
			bar.setBackgroundDrawable(d);
			bar.setDisplayShowTitleEnabled(false);
		}
		else {
			// Without the custom bar, the title is wrapped in a font tag using
			// sl.colorNavigationBarFront directly, so the home-color override above does not
			// affect this path.
			bar.setTitle(Helper.convertToHtml("<font color='" + Helper.createHexColorFromInt(sl.colorNavigationBarFront) + "'>" + title + "</font>"));
		}
	}

	/**
	 * Animates back to the content. This depends on menu_2 having been created in onPostCreate.
	 */
	public void hideSlidingMenu()
	{
		menu_2.showContent(true);
	}

	/**
	 * Sets the application's slide menu config to null, repopulates menu_2 for this activity, and
	 * then requests a new layout pass.
	 */
	public void reloadSlidingMenu()
	{
		appState.setSlideMenuConfig(null);
		appState.populateSlidingMenu(menu_2, this);
		menu_2.requestLayout();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		// Runs after onCreate has read useHideSlider, and creates the menu before the superclass
		// post-create step.
		if (useHideSlider == false)
			menu_2 = appState.addSlidingMenuToActivity(SlidingMenuActivity.this);

		LogHelper.debug(TAG, "SlidingMenuActivity, isPortal: " + isPortal);
		LogHelper.debug(TAG, "SlidingMenuActivity, useHideSlider: " + useHideSlider);

		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Add burger menu
		if (useHideSlider == false && menu.findItem(R.id.action_burger_menu) == null) {
			// The item is added only when absent, because onPrepareOptionsMenu runs again each
			// time the menu is prepared. Order 100 with SHOW_AS_ACTION_ALWAYS keeps it as an icon
			// in the bar.
			MenuItem item = menu.add(Menu.NONE, R.id.action_burger_menu, 100, "");
			item.setIcon(R.drawable.action_bar_menu_burger);
			MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}

        ActionBarHelper.setImageFilter(menu, this);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The burger toggles the menu: it opens it when hidden and returns to the content when it
		// is showing.
		if (useHideSlider == false && item.getItemId() == R.id.action_burger_menu) {
			if(!menu_2.isMenuShowing())
				menu_2.showMenu(true);
			else
				menu_2.showContent(true);
			return true;
		}

		// The home/up button finishes this activity instead of navigating to a parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open sliding menu; only a second press reaches the normal back
		// handling.
		if (useHideSlider == false && menu_2.isMenuShowing())
		{
			menu_2.showContent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LogHelper.debug(TAG, "onActivityResult: " + requestCode + ", result: " + resultCode);
		// Handle QR code scanner here
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			String scannedQrCode = scanResult.getContents();
			LogHelper.debug(TAG, "raw scanning result: " + scannedQrCode);

			// The result code is passed along so the application can tell a cancelled scan, whose
			// contents are null, from a real one.
			appState.handleQRScan(resultCode, scannedQrCode, this, appState.getProjectName());
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	//--- PERMISSION REQUEST CODES ---
	public static final int REQUEST_PERMISSION_NONE = 1;				// Just requesting permissions
	/**
	 * These codes are passed to requestPerms and come back in onRequestPermissionsResult, which
	 * does not branch on them.
	 */
	public static final int REQUEST_PERMISSION_OPEN_INFO = 100;

	//--- PERMISSION FUNCTIONS ---

	private PermissionCallback pc;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		LogHelper.debug(getLocalClassName(), "onRequestPermissionsResult(), result: " + grantResults);

		// The outcome is judged by checking each permission again now, not by reading
		// grantResults.
		boolean allAllowed = true;
		boolean dialogShown = false;
		for(String perm : permissions){
			if(!hasPermission(perm)){
				allAllowed = false;

				// User denied and chose never to be asked again
				if (!shouldShowRequestPermissionRationale(perm) && !dialogShown) {
					// A missing permission with no rationale to show leads to at most one dialog
					// per result. The dialog lists every requested permission, not only the denied
					// ones, and offers the app's system settings page.
					dialogShown = true;

					String message = "";

					for (int i=0; i<permissions.length; i++) {
						// Labels come from the package manager, and unknown names give an empty
						// label. For example, three permissions become "A, B, C".
						String permName = getPermissionLabel(permissions[i], getPackageManager());
						message += permName;
						if (i < permissions.length - 1)
							message += ", ";
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(SlidingMenuActivity.this);
					builder.setTitle("Rättigheter")
							.setMessage("För att använda den här funktionen måste du tillåta följande rättigheter: " + message)
							.setPositiveButton("Till inställningar", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Opens this app's details screen in system settings. Its
									// result only reaches the logging and scanner check in
									// onActivityResult.
									Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
											.setData(Uri.fromParts("package", getPackageName(), null));
									startActivityForResult(intent, 0);
								}
							})
							.setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// User cancelled the dialog
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();

				}
			}
		}

		// The callback from the latest requestPerms call gets exactly one of granted or not
		// granted. Each anonymous Runnable is run directly on this thread, so it adds no deferral.
		if(allAllowed){
			if(pc != null){
				new Runnable(){public void run() {
					pc.permissionGranted();
				}}.run();
			}
		}else{
			if(pc != null){
				new Runnable(){public void run() {
					pc.permissionNotGranted();
				}}.run();
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * True above API 22, where runtime permissions exist. Below that, the checks in this class
	 * treat every permission as granted.
	 */
	public boolean canMakeSmores() {
		return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	public boolean hasPermission(String permission){
		if(canMakeSmores()){
			return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
		return true;
	}

	/**
	 * Returns false at the first missing permission. An empty array, or an old API level, gives
	 * true.
	 */
	public boolean hasPermissions(String[] permissions){
		if(canMakeSmores()){
			for(String s : permissions){
				if(!(checkSelfPermission(s) == PackageManager.PERMISSION_GRANTED))
					return false;
			}
		}
		return true;
	}

	/**
	 * Reads a per-permission flag keyed by the permission name. It defaults to true when nothing
	 * has been stored.
	 */
	private boolean shouldWeAsk(String permission){
		return (appState.getSharedPreferences().getBoolean(permission, true));
	}


	/**
	 * Returns the permission's display label, or an empty string after printing the stack trace
	 * when the system does not know the name.
	 */
	private String getPermissionLabel(String permission, PackageManager pm) {
		String label = "";
		try {
			PermissionInfo info = pm.getPermissionInfo(permission, 0);
			label += info.loadLabel(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return label;
	}

	private void markAsAsked(String permission){
	}

	/**
	 * Stores true under the permission name so shouldWeAsk allows asking again. commit writes
	 * synchronously.
	 */
	private void clearMarkAsAsked(String permission){
		appState.getSharedPreferences().edit().putBoolean(permission, true).commit();
	}



	/**
	 * Keeps the permissions that are not granted and whose stored flag still allows asking.
	 */
	public ArrayList<String> checkIfShouldRequestPermissions(String[] permissions){
		ArrayList<String> ask = new ArrayList<>();
		for(String perm : permissions){
			if(!hasPermission(perm) && shouldWeAsk(perm)){
				ask.add(perm);
			}
		}
		return ask;
	}

	/**
	 * Among the missing permissions, keeps those whose flag is false; these are treated as
	 * previously rejected.
	 */
	private ArrayList<String> findRejectedPermissions(String[] permissions){
		ArrayList<String> rejected = new ArrayList<>();
		for(String perm : permissions){
			if(!hasPermission(perm) && !shouldWeAsk(perm)){
				rejected.add(perm);
			}
		}
		return rejected;
	}

	/**
	 * Ask permissions, showing prompt for user all at once
	 */
	public void requestPerms(String[] permissions,
									  final int permissionRequestCode,
									  PermissionCallback permResult
									  ) {
		// Each call overwrites the stored callback, which onRequestPermissionsResult uses later.
		pc = permResult;

		final ArrayList<String> ask = checkIfShouldRequestPermissions(permissions);
		final ArrayList<String> prevAsk = findRejectedPermissions(permissions);

		LogHelper.debug(TAG, "ask.size(): " + ask.size());
		// There are three outcomes. Askable permissions go to the system prompt. If nothing is
		// askable or rejected, everything is granted and the callback fires at once. Otherwise a
		// dialog reports how many were rejected.
		if(ask.size() > 0){
			String[] askArr = new String[ask.size()];
			for(int i=0; i<ask.size(); i++){
				askArr[i] = ask.get(i);
				markAsAsked(ask.get(i));

				LogHelper.debug(getLocalClassName(), "requestPerms - Show dialog, askArr: " + askArr[i]);
			}
			// show the dialog for user to allow/dis-allow permission(s)
			requestPermissions(askArr, permissionRequestCode);

		}else if (prevAsk.isEmpty()) {
			// Fires synchronously, with no system prompt shown.
			if (pc != null)
				pc.permissionGranted();
		}else{

			LogHelper.debug(TAG, "Show snackbar");

			// No callback fires on this path. A count above one adds the plural suffix to both
			// words of the message.
			AlertDialog.Builder builder = new AlertDialog.Builder(SlidingMenuActivity.this);
			builder.setTitle("Rättigheter")
					.setMessage(prevAsk.size() + " rättighet" + ((prevAsk.size() > 1) ? "er" : "") + " var tidigare nekad" + ((prevAsk.size() > 1) ? "er" : ""))
					.setPositiveButton("Tillåt att fråga igen", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Resetting the flags lets a later requestPerms call put these
							// permissions to the system again.
							for (String perm : prevAsk) {
								clearMarkAsAsked(perm);
							}
					}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}


}
