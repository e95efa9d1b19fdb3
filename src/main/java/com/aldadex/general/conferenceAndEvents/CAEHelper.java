/*
 * Runs the login-and-install flow for a conference or event project. checkAccessAndDownloadProject
 * posts the SHA-1 hex of the password to a login servlet, stores the returned user as JSON under
 * the ACTIVE_APP_USER preference, and reports the outcome through CAELoginCallback.
 * downloadProject fetches the project's zip behind a tappable progress dialog that shows megabytes
 * received, writes it under the app's root storage, and unpacks it with Decompress into a folder
 * named after the project. When unpacking completes, the user is recorded as downloaded and
 * showHomeScreen restarts the app at SplashScreen. A cancel tap, network failure, write error or
 * failed unpack removes ACTIVE_APP_USER.
 */
package com.aldadex.general.conferenceAndEvents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.projects.Project;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.zipper.Decompress;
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

/**
 * Holds only static helpers with no state of their own; shared state lives in Global and its root
 * SharedPreferences.
 */
public class CAEHelper {
    private static final String TAG = "CAEHelper";

    /**
     * user.getProject() must be non-null because its title and name are read at once. The dialog
     * is built here but shown only at the end, and every response handler below closes over the
     * same dialog, title and progress bar.
     */
    public static void downloadProject(String metaCongressName, String is_debug, final AppUser user, final AsyncHttpClient client, final Activity act) {
        final Global appState = Global.getAppState();
        final AlertDialog dialog = new AlertDialog.Builder(act).create();
        final Project proj = user.getProject();

        appState.addEvent(Global.GAClickName.PROJECT, "download", proj.getTitle());
        View dialogLayout = act.getLayoutInflater().inflate(R.layout.dialog_progress, null);
        // Tapping the dialog body is the only way to leave, since setCancelable(false) below
        // blocks back and outside touches. The tap cancels this activity's requests (true allows
        // interrupting them), drops the stored active user and closes the dialog.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client.cancelRequests(act, true);
                clearActiveUser(appState);
                dialog.dismiss();
            }
        });
        final TextView title = (TextView) dialogLayout.findViewById(R.id.dialog_progress_text);
        final ProgressBar progressBar = (ProgressBar) dialogLayout.findViewById(R.id.dialog_progress_progress);
        progressBar.setProgress(0);
        title.setText(act.getString(R.string.cae_connecting) + "\n" + act.getString(R.string.cae_click_to_cancel) + ".");

        // The project name is used for both the folder and the file, so a project named "conf"
        // downloads servers/conf/conf.zip.
        String path = "https://files.example/servers/" + proj.getName() + "/" + proj.getName() + ".zip";
        LogHelper.debug(TAG, "Download zipFile: " + path);

        client.get(act, path, new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(long current, long max) {
                super.onProgress(current, max);
                // Converts bytes into a whole percent; for example, 3,145,728 of 12,582,912 bytes
                // gives 0.25 * 100 = 25.
                int progress = (int) (current * 1.0 / max * 100.0);
                // The bar and text are redrawn only when the whole percent changes, not on every
                // received chunk.
                boolean reload = progressBar.getProgress() != progress;
                if (reload) {
                    LogHelper.debug(TAG, "onProgress, reload() - " + progress + "%");
                    progressBar.setProgress(progress);
                    // Sizes are shown in MB with two decimals, so 5,242,880 bytes shows as 5.00.
                    // String.format uses the default locale, so the separator may be a comma.
                    title.setText(act.getString(R.string.cae_downloading) + "\n(" +
                            String.format("%.2f", current / 1024f / 1024f) + "MB/" +
                            String.format("%.2f", max / 1024f / 1024f) + "MB)\n" + act.getString(R.string.cae_click_to_cancel) + ".");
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
                // Switches the bar to a 0–100 scale, which onProgress then feeds.
                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network or HTTP error, nothing is written to disk; the stored user is
                // dropped and the dialog closes.
                clearActiveUser(appState);
                dialog.dismiss();
            }

            @Override
            public void onSuccess(final int statusCode, Header[] headers, byte[] binaryData) {
                title.setText(act.getString(R.string.cae_installing));
                // The bar turns indeterminate again because writing and unpacking report no byte
                // counts here.
                progressBar.setIndeterminate(true);
                LogHelper.debug(TAG, "onSuccess() - statusCode: " + statusCode);
                LogHelper.debug(TAG, "Headers: ");
                String type = "";
                Date lastModifiedDate = null;
                // Last-Modified is parsed with an RFC 1123-style pattern in the English locale,
                // and Content-Type is read. Both are only logged; an unparseable date leaves null.
                for (Header header : headers) {
                    LogHelper.debug(TAG, "Head: " + header.getName() + " - " + header.getValue());
                    if (header.getName().equalsIgnoreCase("last-modified")) {
                        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
                        try {
                            lastModifiedDate = formatter.parse(header.getValue());
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    } else if (header.getName().equalsIgnoreCase("Content-Type")) {
                        type = header.getValue();
                    }
                }
                LogHelper.debug(TAG, "Last-modified zip: " + lastModifiedDate);
                LogHelper.debug(TAG, "Content-Type: " + type);

                try {
                    // An IOException while creating the file is only printed; the write below is
                    // still tried and handles its own failures.
                    File file = appState.getRootFile(proj.getName() + ".zip");
                    LogHelper.debug(TAG, "File: " + file.getAbsolutePath());

                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // The whole response body sits in memory and is written in one call. The
                    // finally block closes the stream even when write throws, and that exception
                    // then reaches the catches below.
                    OutputStream stream = appState.getRootFileOutputStream(proj.getName() + ".zip");
                    try {
                        stream.write(binaryData);
                    } finally {
                        stream.close();
                    }
                    // The path is rebuilt from the root storage path, so it has to name the same
                    // file getRootFileOutputStream just wrote for the check and the unpack to find
                    // it.
                    final String path = appState.getRootStoragePath() + "/" + proj.getName() + ".zip";

                    if (new File(path).exists()) {
                        // The target directory, with a trailing slash, is created before
                        // Decompress writes into it.
                        String outPath = appState.getRootStoragePath() + "/" + proj.getName() + "/";
                        new File(outPath).mkdirs();
                        // The listener posts its toast and its screen switch through
                        // runOnUiThread, so neither callback relies on running on the UI thread.
                        Decompress d = new Decompress(path, outPath, appState, true, true, new Decompress.DecompressListener() {
                            @Override
                            public void onDecompressFailed() {
                                LogHelper.debug(TAG, "onDecompressFailed, project: " + proj);
                                act.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(appState, R.string.meeting_not_downloaded, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // Same removal as clearActiveUser, written inline.
                                SharedPreferences.Editor sharedPref = appState.getSharedPreferencesRoot().edit();
                                sharedPref.remove("ACTIVE_APP_USER");
                                sharedPref.commit();
                                if (dialog != null) dialog.dismiss();
                            }

                            @Override
                            public void onDecompressCompleted() {
                                LogHelper.debug(TAG, "onDecompressCompleted, adding project: " + proj);
                                // Records the user as having a downloaded project, then opens that
                                // user's project on the UI thread.
                                appState.addDownloadedProjectListAppUser(user);
                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CAEHelper.showHomeScreen(user.getProject(), act);
                                    }
                                });
                                if (dialog != null) dialog.dismiss();
                            }
                        });
                        // Unpacking starts here and onSuccess returns at once; the dialog stays
                        // open until a listener callback dismisses it.
                        d.start();
                    }
                } catch (FileNotFoundException e) {
                    // Either kind of write error ends like a network failure: the active user is
                    // cleared and the dialog closes.
                    e.printStackTrace();
                    clearActiveUser(appState);
                    if (dialog != null) dialog.dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    clearActiveUser(appState);
                    if (dialog != null) dialog.dismiss();
                }
            }
        });

        LogHelper.debug(TAG, "Download proj: " + proj.getTitle() + ", name: " + proj.getName());
        dialog.setView(dialogLayout, 0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // The dialog width is 80% of the screen width, capped at getDip(600); on a 1080-pixel-wide
        // screen this gives 864, which is kept if it is below the cap.
        int layoutWidth = (int) (appState.getScreenPixelsX() * 0.8);

        layoutParams.width = layoutWidth > appState.getDip(600) ? appState.getDip(600) : layoutWidth;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setCancelable(false);
        // A transparent window background lets the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Removes the persisted user JSON; commit() writes synchronously before returning.
     */
    private static void clearActiveUser(Global appState) {
        SharedPreferences.Editor sharedPref = appState.getSharedPreferencesRoot().edit();
        sharedPref.remove("ACTIVE_APP_USER");
        sharedPref.commit();
    }

    /**
     * callback may be null, since every use is null-checked. getSL(getProjectName()) must return
     * an object, because isClient() is called on it.
     */
    public static void checkAccessAndDownloadProject(String username, String password, final Activity activity, final AsyncHttpClient client, final CAELoginCallback callback) {
        final Global appState = Global.getAppState();
        // The password is never sent as typed: DigestUtils hashes its UTF-8 bytes with SHA-1, and
        // encodeHex turns the digest into 40 lowercase hex characters.
        String passHex = new String(Hex.encodeHex(DigestUtils.sha1(password)));
        LogHelper.debug(TAG, "Username: " + username);
        RequestParams params = new RequestParams();
        params.put("get_user", "get_user");
        params.put("client_id", appState.getRootProjectName());
        params.put("username", username);
        params.put("password", passHex);
        // For a client, client_id is overwritten with the current project name in place of the
        // root project name, and get_user is re-put with the same value. Otherwise the root
        // client_id stays and a project parameter is added.
        if(appState.getSL(appState.getProjectName()).isClient()) {
            params.put("get_user", "get_user");
            params.put("client_id", appState.getProjectName());
        } else {
            params.put("project", appState.getProjectName());
        }

        String url = "https://login.example/kas/AppUserServlet";

        Log.d(TAG, "checkAccessAndDownloadProject, url: " + url);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                LogHelper.debug(TAG, "Login succesfull");
                LogHelper.debug(TAG, "Response: " + new String(response));
                // only a 200 response carries the user
                if(statusCode == 200) {
                    try {
                        // The body is parsed into an AppUser, which becomes Global's logged-in
                        // user and is persisted under ACTIVE_APP_USER, the key that download
                        // failures remove.
                        JSONObject o = new JSONObject(new String(response));
                        AppUser user = new AppUser(o);
                        Global.setLoggedInAppUser(user);
                        SharedPreferences.Editor sharedPref = appState.getSharedPreferencesRoot().edit();
                        sharedPref.putString("ACTIVE_APP_USER", user.toJSON().toString());
                        sharedPref.commit();

                        if (callback != null) callback.onSuccess(user);
                    } catch (JSONException e) {
                        // Malformed JSON ends as a could-not-login toast and onError, with nothing
                        // stored.
                        e.printStackTrace();
                        Toast.makeText(appState, appState.getString(R.string.could_not_login), Toast.LENGTH_SHORT).show();
                        if (callback != null) callback.onError();
                    }
                } else {
                    // Any success-range status other than 200 counts as wrong credentials.
                    Toast.makeText(appState, appState.getString(R.string.wrong_credentials), Toast.LENGTH_SHORT).show();
                    if (callback != null) callback.onWrongCredentials();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                LogHelper.debug(TAG, "OnFail: " + statusCode + ", Throw: " + error);
                // 400 means the credentials were rejected; anything else is a login error
                if (statusCode == 400) {
                    Toast.makeText(appState, appState.getString(R.string.wrong_credentials), Toast.LENGTH_SHORT).show();
                    if (callback != null) callback.onWrongCredentials();
                } else {
                    Toast.makeText(appState, appState.getString(R.string.could_not_login), Toast.LENGTH_SHORT).show();
                    if (callback != null) callback.onError();
                }


            }
        });
    }

    /**
     * Resets Global's fields and sets this project as the inner project, then starts SplashScreen.
     * NEW_TASK | CLEAR_TASK clears the current task, so back does not return to the login or
     * download screens; the projectName extra is passed empty.
     */
    public static void showHomeScreen(final Project project, Activity act) {
        Global appState = Global.getAppState();
        LogHelper.debug(TAG, "Atlas id: " + project.getAtlasId());

        appState.resetAllFields();
        appState.setInnerProject(project);
        Intent intent = new Intent(act, SplashScreen.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("projectName", "");
        act.startActivity(intent);
    }
}
