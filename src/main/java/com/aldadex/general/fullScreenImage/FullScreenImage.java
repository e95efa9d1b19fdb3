/*
 * Shows one image inside a zoomable view, taking its location from the starting intent and loading
 * it at screen size through the image helper. The up arrow in the action bar closes the screen. On
 * pause it stores the current time in the shared application state. On resume, when more than the
 * splash interval has passed since that pause, it either reopens the splash screen or starts a
 * background thread, depending on the project settings.
 */
package com.aldadex.general.fullScreenImage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.zoomView.ZoomView;

public class FullScreenImage extends SlidingMenuActivity {
    /**
     * Intent extra keys. IMAGE_PATH is checked first; IMAGE_PATH_FULL marks a path that goes to
     * the full-path loader instead.
     */
    public static final String IMAGE_PATH = "image_path";
    public static final String IMAGE_PATH_FULL = "image_path_full";
    private static final String TAG = "FullScreenImage";
    private ZoomView zoomView;
    private Global appState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.full_image);
        appState = (Global) getApplicationContext();

        ActionBar mActionBar = getSupportActionBar();
        Intent intent = this.getIntent();
        intent.setAction(Intent.ACTION_VIEW);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(mActionBar, this);
        setActionBarTitle("");

        zoomView = (ZoomView) findViewById(R.id.zoom_view);
        // Caps the zoom factor of the view at 5.
        zoomView.setMaxZoom(5f);

        String image_path = "";
        boolean fullImage = false;
        Intent i = getIntent();

        // When both extras are present, IMAGE_PATH wins. When neither is present, the path stays
        // empty and the non-full loader is used.
        if (i.getStringExtra(IMAGE_PATH) != null) {
            image_path = i.getStringExtra(IMAGE_PATH);
        } else if (i.getStringExtra(IMAGE_PATH_FULL) != null) {
            image_path = i.getStringExtra(IMAGE_PATH_FULL);
            fullImage = true;
        }

        final ImageView fullImageView = (ImageView) findViewById(R.id.fullImage);

        LogHelper.debug(TAG, "Image: " + image_path + ", full: " + fullImage);
        if (fullImage) {
            // Both loaders are passed the screen width and height in pixels kept in the shared
            // state.
            ImageHelper.setImageToViewWithFullPath(image_path, fullImageView, appState.getScreenPixelsX(), appState.getScreenPixelsY(), appState);

        } else {
            ImageHelper.setImageToView(image_path, "", null, fullImageView, appState.getScreenPixelsX(), appState.getScreenPixelsY(), 0, false, appState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home item is the up arrow enabled in onCreate; it only finishes this activity.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        Global appState = ((Global) getApplicationContext());
        // Example: with a splash time of 60000, returning 90000 ms after the last onPause passes
        // the check, while 30000 ms does not. getSplashTime has to be in milliseconds to compare
        // with currentTimeMillis.
        if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
            SettingsList sl = appState.getSL(appState.getProjectName());
            if (sl.isUseSplash()) {
                Intent intent = new Intent(this, SplashScreen.class);
                String alarmIntent = "";
                intent.putExtra(alarmIntent, "");
                startActivity(intent);
            } else {
                new BackgroundThread(getBaseContext(), appState).start();
            }
        }
    }

}
