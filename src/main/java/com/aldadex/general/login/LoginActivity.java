/*
 * Login screen that checks credentials against a server endpoint and keeps the accepted user as
 * JSON in shared preferences under ACTIVE_APP_USER. On start, a stored user skips the form and
 * goes straight to the splash screen. Otherwise the enter key or the login layout calls login(),
 * which posts the hashed password and, on success, either opens the home screen or, in client
 * builds, runs downloadProject(). That method shows a progress dialog, fetches the project zip,
 * writes it under root storage and unpacks it, clearing the stored user on every failure path it
 * handles. The dialog field is shared between downloadProject and its asynchronous callbacks.
 */
package com.aldadex.general.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.projects.Project;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.zipper.Decompress;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {

	private final String TAG = "LoginActivity";
	private RelativeLayout loginLayout;
	private TextView birthdayText;

	/**
	 * Only loginProgress is looked up in onCreate; it is shown while the login request runs and
	 * hidden in both response callbacks.
	 */
	private ProgressBar loginProgress, loginModalProgress;
	private EditText usernameText, passwordText, firstNameEdit, lastNameEdit,teamEdit;
	private LinearLayout passwordLayout;

	private AsyncHttpClient mClient;
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd")
			.create();
	private Global appState;
	private Date birthDate;
	private Spinner genderSpinner, weightSpinner;
	/**
	 * Assigned near the end of downloadProject, after the request is issued, so handlers and click
	 * listeners reach the dialog through this field rather than a local variable.
	 */
	private AlertDialog dialog;


	public LoginActivity() {
		// AsyncHttpClient arguments disable the no-HTTP-response workaround and use ports 80 and
		// 443 for HTTP and HTTPS.
		mClient = new AsyncHttpClient(false, 80, 443);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		appState = (Global)getApplicationContext();

		// Http request logging off
		mClient.setLoggingEnabled(false);

		// Mobile adjust: margins
		ImageView logoLogin = (ImageView)findViewById(R.id.login_logo );
		// On screens under 4.5 inches the logo gets a 20 dip margin on all four sides.
		if(appState.getScreenInches(this) < 4.5){
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logoLogin.getLayoutParams();
			int margin = appState.getDip(20);
			lp.setMargins(margin,margin,margin,margin);
		}


		// The logo is scaled to at most 80% of screen width and 60% of screen height, with
		// R.drawable.home_logo as the fallback image.
		ImageHelper.setImageToView("login_logo.png", "home_logo.png", null, logoLogin, (int)(appState.getScreenPixelsX()*0.8), (int)(appState.getScreenPixelsY()*0.6), R.drawable.home_logo, true, appState);

		LogHelper.debug(TAG, "onCreate, isUseImageAsBackgroundInLogin: " + appState.getSL().isUseImageAsBackgroundInLogin());
		if(appState.getSL().isUseImageAsBackgroundInLogin()){
			RelativeLayout loginBg = (RelativeLayout)findViewById(R.id.login_background );
			Bitmap bmp = ImageHelper.loadImage("login_background.png", "login_background.png", appState.getScreenPixelsX(), (int)(appState.getScreenPixelsY()*0.9), appState);
			// The layout background is replaced only if the image loaded, so a missing file keeps
			// the default background.
			if(bmp != null)
				loginBg.setBackground(new BitmapDrawable(bmp));
		}







		usernameText = (EditText) findViewById(R.id.login_username);
		passwordText = (EditText) findViewById(R.id.login_password);

		loginProgress = (ProgressBar) findViewById(R.id.login_progress);
		passwordLayout = (LinearLayout) findViewById(R.id.login_password_layout);
		loginProgress.setVisibility(View.INVISIBLE);

		View.OnKeyListener listener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Ignoring every action except ACTION_DOWN keeps one key press from firing login()
				// twice, once on press and once on release.
				if (event.getAction() != KeyEvent.ACTION_DOWN) {
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
						|| keyCode == KeyEvent.KEYCODE_ENTER) {
					login();
					return true;
				}
				return false;
			}
		};

		// In password-only mode the password row is hidden and the username field takes the
		// password, which is why login() reads the password from usernameText in this mode.
		if (appState.getSL().isUseOnlyPasswordInClient()) {
			passwordLayout.setVisibility(View.GONE);
			usernameText.setOnKeyListener(listener);
			usernameText.setHint(getString(R.string.password));
		} else {
			passwordText.setOnKeyListener(listener);
		}

		loginLayout = (RelativeLayout) findViewById(R.id.login_login_layout);
		loginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});

		// A non-empty ACTIVE_APP_USER holds the JSON written after a successful login, so the user
		// is rebuilt and the form is skipped. Malformed JSON is only printed and the login form
		// stays usable.
		SharedPreferences prefs = appState.getSharedPreferencesRoot();
		String activeUser = prefs.getString("ACTIVE_APP_USER", "");
		LogHelper.debug(TAG, "onCreate, active user: " + activeUser + ", length: " + activeUser.length());
		if(activeUser.length() > 0){
			try {
				JSONObject json = new JSONObject(activeUser);
				final AppUser user = new AppUser(json);
				Global.setLoggedInAppUser(user);
				showHomeScreen(user, appState.getSL().isClient());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void login() {
		loginProgress.setVisibility(View.VISIBLE);
		String user = usernameText.getText().toString();
		String pass = passwordText.getText().toString();
		if (appState.getSL().isUseOnlyPasswordInClient()) {
			pass = usernameText.getText().toString();
		}
		// Sends the lowercase hex form of the SHA-1 digest of the password: 20 digest bytes become
		// a 40-character string.
		String mdHash = new String(Hex.encodeHex(DigestUtils.sha1(pass)));
		LogHelper.debug(TAG, "Username: " + user);
		// Check if user exists on server
		RequestParams params = new RequestParams();
		params.put("login", "login");
		params.put("username", user);
		params.put("password", mdHash);
		// Client builds ask the servlet to return the user for the project name as client_id.
		// Other builds send the project name as project.
		if (appState.getSL(appState.getProjectName()).isClient()) {
			params.put("get_user", "get_user");
			params.put("client_id", appState.getProjectName());
		}else{
			params.put("project", appState.getProjectName());
		}
		mClient.post("https://www.portal.example/kas/AppUserServlet", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						LogHelper.debug(TAG, "Login succesfull");
						LogHelper.debug(TAG, "Response: " + new String(responseBody));
						loginProgress.setVisibility(View.INVISIBLE);
						// Any 2xx response other than 200 counts as wrong credentials. A 200 whose
						// body is not valid user JSON shows the could-not-login message.
						if (statusCode == 200) {
							try {
								JSONObject json = new JSONObject(new String(
										responseBody));
								AppUser user = new AppUser(json);
								Global.setLoggedInAppUser(user);
								// Log in succeded
								SharedPreferences.Editor editor = appState.getSharedPreferencesRoot().edit();
								// The user is saved before the project download starts. The
								// download failure paths remove it again so the next launch does
								// not skip login.
								editor.putString("ACTIVE_APP_USER", user.toJSON().toString());
								editor.commit();

								if (appState.getSL().isClient()) {

									downloadProject(user);
								}else{
									showHomeScreen(user, false);
								}
							} catch (JSONException e) {

								e.printStackTrace();
								Toast.makeText(appState, getString(R.string.could_not_login),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(appState, getString(R.string.wrong_credentials),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						LogHelper.debug(TAG, "OnFail: " + statusCode + ", Throw: "
								+ error);
						loginProgress.setVisibility(View.INVISIBLE);
						// In onFailure only status 400 means wrong credentials; every other
						// status, including 0 when no response arrived, shows the generic message.
						if (statusCode == 400) {
							Toast.makeText(appState, getString(R.string.wrong_credentials),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(appState, getString(R.string.could_not_login),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void downloadProject(AppUser user) {
		final Project proj = user.getProject();
		appState.addEvent(Global.GAClickName.PROJECT, "download", proj.getTitle());
		// Show download progress dialog
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_progress, null);
		// Tapping anywhere on the dialog view cancels the request tagged with this activity (the
		// same context passed to mClient.get), forgets the stored user and closes the dialog.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// Stopping http requests
				mClient.cancelRequests(LoginActivity.this, true);
				clearActiveUser();
				dialog.dismiss();
			}
		});
		final TextView title = (TextView) view.findViewById(R.id.dialog_progress_text);
		final ProgressBar pb = (ProgressBar) view.findViewById(R.id.dialog_progress_progress);
		pb.setProgress(0);
		title.setText("Ansluter...\nKlicka för att avbryta.");

		String zipFile = "https://www.portal.example/servers/"
				+ proj.getName() + "/" + proj.getName()
				+ ".zip";
		LogHelper.debug(TAG, "Download zipFile: " + zipFile);
		mClient.get(this, zipFile, new AsyncHttpResponseHandler() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Percentage of bytes received: 5 MB of 20 MB gives (5/20)*100 = 25. The bar and
				// text are updated only when the integer percentage changes, which limits UI work
				// to about one update per percent.
				int perc = (int) ((bytesWritten * 1.0 / totalSize * 100));
				if (pb.getProgress() != perc) {
					LogHelper.debug(TAG, "onProgress, reload() - " + perc + "%");
					pb.setProgress(perc);
					title.setText("Laddar ned...\n("
							+ String.format("%.2f", (bytesWritten / 1024f / 1024f))
							+ "MB/"
							+ String.format("%.2f", (totalSize / 1024f / 1024f))
							+ "MB)\nKlicka för att avbryta.");
				}
			}

			@Override
			public void onCancel() {
				LogHelper.debug(TAG, "onCancel()");
				super.onCancel();
			}

			@Override
			public void onStart() {
				super.onStart();
				LogHelper.debug(TAG, "onStart()");
				// The bar switches from indeterminate to a 0 to 100 scale once the request starts.
				pb.setIndeterminate(false);
				pb.setMax(100);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				clearActiveUser();
				dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				title.setText("Packar upp...");
				// Unpacking reports no progress, so the bar goes back to indeterminate.
				pb.setIndeterminate(true);

				LogHelper.debug(TAG, "onSuccess() - statusCode: " + statusCode);
				LogHelper.debug(TAG, "Headers: ");
				Date lastMod = null;
				String contentType = "";
				for (Header head : headers) {
					LogHelper.debug(TAG, "Head: " + head.getName() + " - "+ head.getValue());
					if(head.getName().equalsIgnoreCase("last-modified")){
						// English locale so day and month names in the header parse whatever the
						// device language. The parsed value is only logged.
						SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z",Locale.ENGLISH);
						try {
							lastMod = format.parse(head.getValue());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}else if(head.getName().equalsIgnoreCase("Content-Type")){
						contentType = head.getValue();
					}
				}
				LogHelper.debug(TAG, "Last-modified zip: " + lastMod);
				LogHelper.debug(TAG, "Content-Type: " + contentType);
				// The project name from the server is checked before any file is written, so a
				// name that would resolve outside root storage is rejected and the stored user
				// cleared.
				if (!isInsideRoot(appState.getRootStoragePath(), proj.getName())) {
					LogHelper.debug(TAG, "Invalid project name: " + proj.getName());
					clearActiveUser();
					if(dialog != null){
						dialog.dismiss();
					}
					return;
				}
				File file;
				try {
					file = appState.getRootFile(proj.getName() + ".zip");
					LogHelper.debug(TAG, "File: " + file.getAbsolutePath());
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				OutputStream fos = null;
				try {
					fos = appState.getRootFileOutputStream(proj.getName() + ".zip");
					fos.write(responseBody);
					fos.close();


					String root= appState.getRootStoragePath();
					String location = root + "/" + proj.getName() + ".zip";
					File fileToMove = new File(location);
					// The archive is unpacked into a folder named after the project, created first
					// with mkdirs.
					if(fileToMove.exists()){
						String target = root + "/" + proj.getName() +"/";
						new File(target).mkdirs();
						Decompress d = new Decompress(location, target , appState, true, true, new Decompress.DecompressListener() {
							@Override
							public void onDecompressFailed() {
								LogHelper.debug(TAG, "onDecompressFailed, project: " + proj);
								// Toast and screen change are posted with runOnUiThread because
								// they touch the UI from the decompress listener.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(appState, R.string.meeting_not_downloaded, Toast.LENGTH_SHORT).show();
									}
								});
								// Same effect as clearActiveUser(): a failed unpack must not leave
								// a stored user that skips login next time.
								SharedPreferences.Editor editor = appState.getSharedPreferencesRoot().edit();
								editor.remove("ACTIVE_APP_USER");
								editor.commit();

								if(dialog != null){
									dialog.dismiss();
								}
							}

							@Override
							public void onDecompressCompleted() {
								LogHelper.debug(TAG, "onDecompressCompleted, adding project: " + proj);
								// The project is recorded as downloaded only after the unpack
								// completes, before the home screen opens.
								appState.addDownloadedProjectToList(proj);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showHomeScreen(user, true);
									}
								});

								if(dialog != null){
									dialog.dismiss();
								}
							}
						});
						d.start();
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					clearActiveUser();
					if(dialog != null){
						dialog.dismiss();

					}
				} catch (IOException e) {
					// The write or close failed after the stream may have opened, so it is closed
					// quietly before the user is cleared and the dialog dismissed.
					e.printStackTrace();
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ignored) {
						}
					}
					clearActiveUser();
					if(dialog != null){
						dialog.dismiss();

					}
				}
			}
		});
		LogHelper.debug(TAG, "Download proj: " + proj.getTitle() + ", name: " + proj.getName());

		dialog = dialogBuilder.create();
		// Remove border around dialog
		dialog.setView(view, 0, 0, 0, 0);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		int totalWidth = (int)(appState.getScreenPixelsX() * 0.8);
		int maxWidth = appState.getDip(600);
		// Dialog width is 80% of screen width, capped at getDip(600); for example 1000 px gives
		// 800 unless the cap is smaller.
		totalWidth = totalWidth > maxWidth ? maxWidth : totalWidth;
		params.width = totalWidth;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Should not close dialog when cancelled
		dialog.setCancelable(false);
		// A transparent window background, together with zero view spacing, leaves only the
		// inflated layout visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.show();
		// The width and height are applied after show(), once the dialog window has been created.
		dialog.getWindow().setAttributes(params);
	}


	private void clearActiveUser() {
		SharedPreferences.Editor editor = appState.getSharedPreferencesRoot().edit();
		editor.remove("ACTIVE_APP_USER");
		editor.commit();
	}

	/**
	 * Compares canonical paths, so "." and ".." segments and symbolic links are resolved first.
	 * With root /data/app and name ../other, /data/other.zip does not start with /data/app/, so
	 * the result is false. Both the zip path and the folder path must stay inside. Null names and
	 * canonicalization errors return false.
	 */
	private boolean isInsideRoot(String root, String name) {
		if (name == null) {
			return false;
		}
		try {
			String base = new File(root + "/").getCanonicalPath();
			// The trailing separator keeps a sibling such as /data/appX from passing the prefix
			// test for /data/app.
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return new File(base, name + ".zip").getCanonicalPath().startsWith(base)
					&& new File(base, name).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void showHomeScreen(AppUser user, boolean isClient) {
		// Global state is reset before the user's project is set, and finish() removes this
		// activity so back does not return to the login form.
		appState.resetAllFields();
		appState.setInnerProject(user.getProject());
		Intent home = new Intent(this, SplashScreen.class);
		home.putExtra("projectName", "handcenter");
		startActivity(home);
		finish();
	}
}
