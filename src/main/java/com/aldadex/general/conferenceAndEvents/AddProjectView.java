/*
 * Lets a user enter a project code and fetch the matching project. A tap on the download holder,
 * or Enter or D-pad center in the code field, runs downloadProject. That method shows the spinner
 * and starts the access check through CAEHelper. On success it either downloads the project or,
 * when the project is already in the downloaded list, opens its home screen.
 */
package com.aldadex.general.conferenceAndEvents;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarerio.sof2018.R;
import com.aldadex.general.R2;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.login.AppUser;
import com.loopj.android.http.AsyncHttpClient;

public class AddProjectView extends AppCompatActivity {

    @BindView(R2.id.cae_fetch_project_holder)
    RelativeLayout downloadHolder;
    @BindView(R2.id.cae_project_code)
    EditText codeInput;
    @BindView(R2.id.cae_progress)
    ProgressBar loginProgress;
    @BindView(R2.id.cae_background_image)
    ImageView backgroundImage;

    private final String TAG = "DownloadedProjects";
    /**
     * One client serves both the access check and the download; it uses port 80 for HTTP and port
     * 443 for HTTPS.
     */
    private final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    private Global appState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar stays (set up and hidden below).
        Log.d(TAG, "onCreate() - DownloadedProjets");
        setContentView(com.aldadex.general.R.layout.cae_add_project_view);
        // Must run after setContentView, because binding looks the views up in the inflated
        // layout; the annotated fields stay null until then.
        ButterKnife.bind(this);

        //Get application state
        appState = ((Global) this.getApplicationContext());

        //Setup custom action bar
        ActionBar mActionBar = getSupportActionBar();
        ActionBarHelper.setup(mActionBar, this);
        mActionBar.setTitle("");
        mActionBar.hide();

        // The background is sized to the full screen pixel dimensions that Global reports.
        ImageHelper.setImageToView("downloaded_projects_background_with_overlay.jpg", "", null, backgroundImage, appState.getScreenPixelsX(), appState.getScreenPixelsY(), -1, false, appState);

        // The spinner starts hidden and is shown only while a request is running.
        loginProgress.setVisibility(View.GONE);

        downloadHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadProject();
            }
        });

        codeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down event acts, so one press of Enter does not start two downloads
                // on down and up.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            downloadProject();
                            // Consuming the key stops the field from handling Enter itself as
                            // well.
                            return true;
                        default:
                            break;
                    }
                }
                // Other keys fall through, so typing in the field works normally.
                return false;
            }
        });
    }

    private void downloadProject() {
        Log.d(TAG, "downloadProject(), code: " + codeInput.getText());
        // Concatenation turns the Editable into a String; an empty field gives an empty code,
        // which is still sent.
        String code = "" + codeInput.getText();
        // Each of the three outcomes hides the spinner that is shown below, so it does not stay
        // visible after the request ends.
        CAELoginCallback loginCallback = new CAELoginCallback() {
            @Override
            public void onWrongCredentials() {
                loginProgress.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(AppUser appUser) {
                loginProgress.setVisibility(View.GONE);
                int idx = appState.indexOfDownloadedProjectListAppUser(appUser);
                LogHelper.debug(TAG, "index of app user: " + idx + ", project: " + appUser.getProjectStr());
                // A negative index means this user's project is not in the downloaded list yet, so
                // it is fetched; otherwise the stored project opens directly without a second
                // download.
                if (idx < 0) {
                    CAEHelper.downloadProject(appUser.getUsername(), appUser.getPassword(), appUser, client, AddProjectView.this);
                } else {
                    CAEHelper.showHomeScreen(appUser.getProject(), AddProjectView.this);
                }
            }

            @Override
            public void onError() {
                loginProgress.setVisibility(View.GONE);
            }
        };
        loginProgress.setVisibility(View.VISIBLE);
        // The entered code is passed as both of the first two arguments.
        CAEHelper.checkAccessAndDownloadProject(code, code, this, client, loginCallback);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super, so the closing transition fades the previous screen in while this
        // one slides out downward.
        this.overridePendingTransition(android.support.v7.appcompat.R.anim.abc_fade_in, android.support.v7.appcompat.R.anim.abc_slide_out_bottom);
    }

}
