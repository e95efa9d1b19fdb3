/*
 * Shows a web page inside the app and turns links to office documents and PDFs into downloads that
 * open in an external viewer. onCreate reads the target URL and title from the launching intent
 * and picks one of four routes: a form login that posts stored credentials, a page loaded with a
 * stored session cookie, a direct download, or a plain load. Downloads go through the system
 * DownloadManager, and a one-shot receiver opens the saved file when it finishes. The action-bar
 * spinner is shown and hidden by page and download events, and the back and forward menu items
 * follow the WebView history.
 */
package com.aldadex.general.webBrowser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.permissions.PermissionCallback;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import cz.msebera.android.httpclient.util.EncodingUtils;

import java.io.File;

/**
 * Activity that hosts one WebView and handles its page loads, document downloads and history
 * navigation.
 */
public class WebBrowser extends SlidingMenuActivity {

    public static final String TAG = "WebBrowser";

    public static final String URL = "url";
    public static final String TITLE = "title";
    protected WebView mWebView;
    protected WebChromeClient mWebChromeClient;
    /**
     * Holds the anonymous subclass built in onCreate, so its document check replaces the base
     * class's URL handling while the base page-start and page-finish handlers still run.
     */
    protected WebViewController mWebViewController;
    protected Global appState;

    /**
     * Menu items that updateButtons shows or hides; they stay null until onCreateOptionsMenu has
     * run.
     */
    protected MenuItem back;
    protected MenuItem forward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_viewer);
        appState = (Global) getApplicationContext();

        mWebView = findViewById(R.id.web_viewer_web_view);
        mWebChromeClient = new WebChromeClient();
        // Link handler that sends document URLs to downloadFile and returns true for them so the
        // WebView doesn't try to render them. It returns false for any other link, so the WebView
        // loads that link itself.
        mWebViewController = new WebViewController() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.debug(getLocalClassName(), "shouldOverrideUrlLoading, url: " + url);
                boolean downloadingFile = false;

                // Matches SharePoint-style ViewItem.aspx links, common office and PDF extensions,
                // schedule-host exports flagged with pdf=1 or xls=1, and docs-host URLs containing
                // ".pdf". Because && binds tighter than ||, the last two terms form their own
                // alternative.
                if (url.contains("ViewItem.aspx") || url.endsWith(".doc") || url.endsWith(".docx") ||
                        url.endsWith(".pdf") || url.endsWith(".xls") || url.endsWith(".xlsx") ||
                        url.endsWith(".ppt") || url.endsWith(".pptx") ||
                        (url.contains("schedule.example") && (url.contains("?pdf=1") || url.contains("?xls=1"))) ||
                        url.contains("docs.example") && url.contains(".pdf")) {

                    downloadingFile = true;

                    LogHelper.debug(getLocalClassName(), "shouldOverrideUrlLoading - hasPermission: " + hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                    // Writing to the public Downloads folder needs storage permission, so the
                    // download waits for the grant; if permission is refused, nothing is
                    // downloaded.
                    if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        requestPerms(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, new PermissionCallback() {
                            @Override
                            public void permissionGranted() {
                                downloadFile(url);
                            }

                            @Override
                            public void permissionNotGranted() {
                            }
                        });
                    else downloadFile(url);
                }
                // Returns true even while the permission request is still pending, so the page
                // stays where it is.
                return downloadingFile;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the main page hides the WebView and shows a toast; failed
                // sub-resources such as images are passed on without any visible change.
                if (request.isForMainFrame()) {
                    mWebView.setVisibility(View.GONE);
                    Toast.makeText(WebBrowser.this, R.string.could_not_load_page, Toast.LENGTH_SHORT).show();
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                LogHelper.debug(getLocalClassName(), "onReceivedLoginRequest, realm: " + realm + ", account: " + account + ", args: " + args);
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                LogHelper.debug(getLocalClassName(), "onReceivedHttpAuthRequest, host: " + host + ", realm: " + realm);
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        };

        // JavaScript is enabled for the hosted pages, and wide viewport plus overview mode make
        // the page start zoomed out to fit the screen width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewController);

        // Indeterminate spinner placed in the action bar as its custom view, hidden at first; the
        // page and download handlers toggle it through getCustomView.
        ProgressBar mProgressBar = new ProgressBar(this);
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.setIndeterminate(true);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(mProgressBar);

        // Empty defaults keep the later startsWith and contains calls safe when the intent has no
        // extras or lacks a key.
        String url = "";
        String title = "";
        Bundle intentBundle = getIntent().getExtras();

        if (intentBundle != null) {
            if (intentBundle.containsKey(URL))
                url = intentBundle.getString(URL);
            if (intentBundle.containsKey(TITLE))
                title = intentBundle.getString(TITLE);
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);
        setActionBarTitle(title);

        if (!url.startsWith("http"))
            url = "http://" + url;


        // For this one project, movementplus URLs go through the form login. The login is posted
        // at once with whatever credentials are stored, then the stored credentials are fetched
        // again to see whether any are set.
        if (appState.getProjectName().equals("project_155_2015_06_08") && url.contains("/movementplus")) {
            loadCenturiUrl(url);

            final String finalUrl = url;
            Callback callback = new Callback() {
                @Override
                public void onUpdate(boolean update) {
                }

                // Receives the stored username and password as test[0] and test[1]; if either is
                // empty, the credentials dialog is shown instead of retrying.
                @Override
                public void onUpdate(final String[] test) {
                    LogHelper.debug(TAG, "onUpdate(), user: " + test[0]);
                    if (test[0].length() == 0 || test[1].length() == 0) {
                        LogHelper.debug(TAG, "onUpdate(), showDialog()");
                        MovementCredentialsFragment movementCredentialsFragment = ConferenceHomeActivity.showMovementCredentials(appState, WebBrowser.this);
                        // After the user saves new credentials in the dialog, the login post is
                        // repeated with them.
                        movementCredentialsFragment.setCenturiCredentialsWrittenListener(new Callback() {
                            @Override
                            public void onUpdate(boolean update) {
                                loadCenturiUrl(finalUrl);
                            }

                            @Override
                            public void onUpdate(String update) {
                            }

                            @Override
                            public void onUpdate(String[] test) {
                            }
                        });

                    }
                }

                @Override
                public void onUpdate(String update) {
                }
            };
            // Starts the credential lookup that ends in the onUpdate(String[]) callback above.
            MovementCredentialsFragment.getCenturiCredentials(appState, callback);
        } else if (appState.getProjectName().equals("project_155_2015_06_08") && url.contains("schedule.example")) {
            LogHelper.debug(getLocalClassName(), "webBrowser, medinet, cookie set: " + (appState.getMedinetCookie() != null));
            loadMedinetUrl(url);

            final String finalUrl = url;
            Callback callback = new Callback() {
                @Override
                public void onUpdate(boolean update) {
                }

                @Override
                public void onUpdate(final String[] test) {
                    LogHelper.debug(TAG, "onUpdate(), user: " + test[0]);
                    // With missing credentials the dialog is shown, and the page is reloaded only
                    // after the dialog reports that a new cookie was fetched; with credentials
                    // present, it reloads right away.
                    if (test[0].length() == 0 || test[1].length() == 0) {
                        LogHelper.debug(TAG, "onUpdate(), showDialog()");
                        MovementCredentialsFragment movementCredentialsFragment = ConferenceHomeActivity.showMovementCredentials(appState, WebBrowser.this);
                        movementCredentialsFragment.setMedinetCookieFetchedListener(new Callback() {
                            @Override
                            public void onUpdate(boolean update) {
                                loadMedinetUrl(finalUrl);
                            }

                            @Override
                            public void onUpdate(String update) {
                            }

                            @Override
                            public void onUpdate(String[] test) {
                            }
                        });

                    } else {
                        loadMedinetUrl(finalUrl);
                    }
                }

                @Override
                public void onUpdate(String update) {
                }
            };
            MovementCredentialsFragment.getMedinetCredentials(appState, callback);
        } else if ((url != null && url.endsWith(".doc") || url.endsWith(".docx") ||
                url.endsWith(".pdf") || url.endsWith(".xls") || url.endsWith(".xlsx") ||
                url.endsWith(".ppt") || url.endsWith(".pptx"))) {

            // A start URL that is itself a document is downloaded instead of displayed, using the
            // same permission gate as in-page links; the WebView stays blank.
            LogHelper.debug(getLocalClassName(), "shouldOverrideUrlLoading - hasPermission: " + hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String finalUrl = url;
                requestPerms(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, new PermissionCallback() {
                    @Override
                    public void permissionGranted() {
                        downloadFile(finalUrl);
                    }

                    @Override
                    public void permissionNotGranted() {
                    }
                });
            } else downloadFile(url);
        } else {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Downloads url into the public Downloads folder with DownloadManager and opens the file with
     * a matching app when the download finishes. The file name comes from the RegNo query
     * parameter when there is one, and otherwise from the last path segment.
     */
    private void downloadFile(final String url) {
        LogHelper.debug(getLocalClassName(), "downloadFile, url: " + url);

        // Shows the action-bar spinner; the completion receiver hides it again.
        getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);

        final DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        final File destinationFile;
        // mkdirs makes sure the Downloads folder exists before it is used as the destination
        // directory.
        File sdcardFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        sdcardFile.mkdirs();

        Uri source = Uri.parse(url);

        LogHelper.debug(getLocalClassName(), "downloadFile, source: " + source);

        String name;
        String ending = "";

        // Query parameters decide the file ending: doctype 1 gives ".docx", doctype 4 gives
        // ".pdf", pdf=1 gives ".pdf" and xls=1 gives ".xls", checked in that order.
        final String regNo = source.getQueryParameter("RegNo");
        String doctype = source.getQueryParameter("doctype");
        String tempPdf = source.getQueryParameter("pdf");
        String tempXls = source.getQueryParameter("xls");

        if (doctype != null && doctype.equals("1")) {
            ending = ".docx";
        } else if (doctype != null && doctype.equals("4")) {
            ending = ".pdf";
        } else if (tempPdf != null && tempPdf.equals("1")) {
            ending = ".pdf";
        } else if (tempXls != null && tempXls.equals("1")) {
            ending = ".xls";
        }

        // Example: "…/ViewItem.aspx?RegNo=123&doctype=1" gives "123.docx". When RegNo is missing
        // or empty, this value is replaced in the else branch below.
        String fileName = (regNo + ending);

        if (ending.length() == 0)
            ending = url.substring(url.lastIndexOf(".") + 1);

        if (regNo != null && regNo.length() > 0) {
            name = regNo;
        } else {
            name = url.substring(url.lastIndexOf("/") + 1);
            fileName = name;
        }

        // The leading dot is stripped because MimeTypeMap expects a bare extension such as "pdf".
        // An unknown extension gives a null MIME type.
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ending.replace(".", ""));
        LogHelper.debug(getLocalClassName(), "downloadFile, name: " + name + ", ending: " + ending);

        final DownloadManager.Request request = new DownloadManager.Request(source);

        // DownloadManager makes its own HTTP request, so the WebView's cookies for this URL are
        // copied into the request to keep the logged-in session.
        String cookieString = CookieManager.getInstance().getCookie(url);
        LogHelper.debug(getLocalClassName(), "downloadFile, cookie set: " + (cookieString != null));
        request.addRequestHeader("Cookie", cookieString);

        // getName keeps only the last path part of fileName, so the file always lands directly
        // inside the Downloads folder.
        destinationFile = new File(sdcardFile, new File(fileName).getName());
        request.setDestinationUri(Uri.fromFile(destinationFile));
        LogHelper.debug(getLocalClassName(), "downloadFile, downloadFile, destinationFile: " + destinationFile);

        // Open downloaded file
        BroadcastReceiver receiver = new BroadcastReceiver() {
            // Runs on a download-complete broadcast, looks up that download's row, and on success
            // opens the file with an ACTION_VIEW intent typed with the MIME type worked out above.
            @Override
            public void onReceive(Context context, Intent intent) {
                LogHelper.debug(getLocalClassName(), "onComplete, mimeType: " + mimeType);
                getSupportActionBar().getCustomView().setVisibility(View.GONE);

                // -1 is the fallback when the broadcast has no id; a query for that id finds no
                // row, so moveToFirst fails and nothing is opened.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                final String TAG = "WebBrowser";
                Log.i(TAG, "downloadFile, Download completed");
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = manager.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c
                            .getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c
                            .getInt(columnIndex)) {


                        // The local URI is a file URI to the saved copy; its path is turned back
                        // into a File so it can be handed to the helper.
                        String uriString = c
                                .getString(c
                                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        File downloadedFile = new File(Uri.parse(uriString).getPath());
                        Log.i(TAG, "downloadFile, Download completed, mFile: " + downloadedFile + ", mimeType: " + mimeType);

                        if (downloadedFile.exists())
                            Log.i(TAG, "downloadFile, Download completed, mFile.exists(): " + downloadedFile.exists());

                        Intent openIntent = new Intent(Intent.ACTION_VIEW);

                        Uri uri = Helper.getUriFromFile(downloadedFile);

                        Log.i(TAG, "downloadFile, Download completed, URI: " + uri);
                        openIntent.setDataAndType(uri, mimeType);

                        // Grants the receiving viewer read access to the URI on Android 7 and
                        // later.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        // With no installed app for this MIME type, startActivity throws, and the
                        // dialog offers to open a store listing for a suitable reader.
                        try {
                            startActivity(openIntent);
                        } catch (ActivityNotFoundException ex) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(WebBrowser.this);

                            // Package name of the suggested reader, worked out by the helper from
                            // the file name.
                            final String appPackageName = Helper.getPackageNameFromFilename(downloadedFile.getAbsolutePath());

                            builder.setTitle("Ingen läsare för dokumentet");
                            builder.setMessage("Du har ingen läsare installerad. Klicka OK for att gå till Google Play och ladda ner en gratisläsare.");
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The market: scheme needs a store app; without one, the same
                                    // listing is opened as a web URL.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();

                        }
                    } else if (DownloadManager.STATUS_FAILED == c
                            .getInt(columnIndex)) {
                        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                        Toast.makeText(context, "Det gick inte att hämta dokumentet", Toast.LENGTH_SHORT).show();
                    } else if (DownloadManager.ERROR_TOO_MANY_REDIRECTS == c.getInt(columnIndex)) {
                        String reason = c.getString(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                        Toast.makeText(context, "Det gick inte att hämta dokumentet", Toast.LENGTH_SHORT).show();
                    }
                }

                // The receiver unregisters itself after the first broadcast it handles, so each
                // downloadFile call leaves no receiver behind.
                unregisterReceiver(this);
            }
        };

        // Registered before enqueue so that a download finishing quickly still reaches the
        // receiver.
        registerReceiver(receiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        manager.enqueue(request);

    }

    /**
     * Signs in by posting a login form to the fixed login endpoint, passing the target path in
     * curl so the server can return to it after login. url must contain "/movementplus", because
     * indexOf returns -1 otherwise and substring(-1) throws.
     */
    private void loadCenturiUrl(String url) {
        String[] loginDetails = appState.getCenturiUsernameAndPassowrd();

        int startIndex = url.indexOf("/movementplus");
        final String curl = url.substring(startIndex);
        final String encodedString = curl.replace("/", "Z2F");

        //Creating the parameters
        final String postData = "username=" + loginDetails[0] + "&password=" + loginDetails[1] + "&curl=" + encodedString + "&flags=0&forcedownlevel=0&formdir=6&trusted=4";

        final String targetURL = "https://login.example/CookieAuth.dll?Logon";
        // Posted to the UI thread because this method is also called from credential callbacks,
        // and WebView calls must happen on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.postUrl(targetURL, EncodingUtils.getBytes(postData, "BASE64"));
            }
        });
    }

    /**
     * Replaces the session cookies with the stored schedule cookie for the schedule host and then
     * loads url with it.
     */
    private void loadMedinetUrl(final String url) {
        CookieSyncManager.createInstance(mWebView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Clears session cookies first so an older session can't be sent along with the stored
        // cookie.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie("https://schedule.example", appState.getMedinetCookie());
        CookieSyncManager.getInstance().sync();

        // Posted to the UI thread for the same reason as in loadCenturiUrl, since this also runs
        // from callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }

        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_browser, menu);

        // Keeps references for updateButtons; the menu is rebuilt on each invalidateOptionsMenu
        // from the page handlers, so visibility is refreshed at every page start and finish.
        back = menu.findItem(R.id.action_back);
        forward = menu.findItem(R.id.action_forward);

        updateButtons();

        ActionBarHelper.setImageFilter(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows back and forward only when the WebView history allows them. It needs the menu to
     * exist, because back and forward are null before onCreateOptionsMenu.
     */
    protected void updateButtons() {
        if (mWebView.canGoBack())
            back.setVisible(true);
        else
            back.setVisible(false);

        // Set forward Button.
        if (mWebView.canGoForward())
            forward.setVisible(true);
        else
            forward.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar closes the browser instead of going back in the page history.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_back) {
            // After navigating, the buttons are refreshed at once; the page handlers refresh them
            // again when the new page starts loading.
            if (mWebView.canGoBack())
                mWebView.goBack();
            updateButtons();
            return true;
        } else if (item.getItemId() == R.id.action_forward) {
            if (mWebView.canGoForward())
                mWebView.goForward();
            updateButtons();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Stores the pause time that onResume compares against to decide whether the app was away
        // long enough.
        super.onPause();
        ((Global) this.getApplicationContext()).setLatestPause(System.currentTimeMillis());

        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Global appState = ((Global) this.getApplicationContext());
        long current = System.currentTimeMillis();
        long lastResume = appState.getLatestPause();
        long splashTime = appState.getSplashTime();

        // When the time away is longer than the splash time, the splash screen is shown again, or,
        // if the project has no splash, a background thread is started instead.
        if ((current - lastResume) > splashTime) {
            boolean useSplash = appState.getSL(appState.getProjectName()).isUseSplash();
            if (useSplash) {
                Intent intent = new Intent(this, SplashScreen.class);
                intent.putExtra("", "");
                startActivity(intent);
            } else {
                BackgroundThread bt = new BackgroundThread(getBaseContext(), appState);
                bt.start();

            }
        }

        // Resumes WebView timers and JavaScript, which onPause suspended through mWebView.onPause.
        if (mWebView != null) {
            mWebView.onResume();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.debug(TAG, "onActivityResult: " + requestCode);
    }

    /**
     * Base client that loads every link inside the same WebView and drives the spinner and menu
     * refresh. In this activity its shouldOverrideUrlLoading is replaced by the anonymous subclass
     * in onCreate.
     */
    private class WebViewController extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogHelper.debug(TAG, "shouldOverrideUrlLoading(): " + url);

            // Loading the URL here and returning true keeps navigation inside this WebView instead
            // of handing it to an external browser.
            mWebView.loadUrl(url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogHelper.debug(TAG, "onPageStarted(): " + url);
            // Shows the action-bar spinner while a page loads; onPageFinished hides it.
            getSupportActionBar().getCustomView().setVisibility(View.VISIBLE);
            // Rebuilds the options menu so back and forward match the history once the new page is
            // added to it.
            invalidateOptionsMenu();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            LogHelper.debug(TAG, "onPageFinished(): " + url);
            // Only checks whether any cookie exists for the finished URL; its value isn't used.
            String cookies = CookieManager.getInstance().getCookie(url);
            LogHelper.debug("onPageFinished", "Cookies set: " + (cookies != null));

            // Hides the spinner and refreshes the menu again, because the history can change once
            // the load has completed.
            getSupportActionBar().getCustomView().setVisibility(View.GONE);
            invalidateOptionsMenu();

            super.onPageFinished(view, url);
        }
    }


}
