/*
 * Plays one video, named by an intent extra, and shows an indeterminate spinner in the action bar
 * until the player reports that it is prepared. onCreate checks the name and then uses the first
 * source that is available: a copy in the app's files directory, a raw resource, or a remote
 * stream. onPause and onResume share a pause timestamp through the Global application object. When
 * the gap exceeds the splash time, onResume either starts a background thread or opens the splash
 * screen.
 */
package com.aldadex.general.videoPlayer;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoPlayer extends SlidingMenuActivity {

	/**
	 * Key of the intent extra that carries the video's file name.
	 */
	public static String FILE_NAME = "filename";
	private static final String TAG = "VideoPlayer";
	private VideoView videoView;
	private Global appState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		
        appState = ((Global)getApplicationContext());
		SettingsList mSettingsList = appState.getSL();
		String fileName = "";
        
		final Bundle oBundle = getIntent().getExtras();
        ActionBar mActionBar = getSupportActionBar();
        Intent localIntent = getIntent();
        localIntent.setAction(Intent.ACTION_VIEW);
        mActionBar.setDisplayHomeAsUpEnabled(true);
    	String name, title = "";
		ActionBarHelper.setup(mActionBar, this);	
        
    	// The title falls back to an empty string when there are no extras or the "title" key is
    	// absent.
    	name = (oBundle != null && oBundle.containsKey("title") ? oBundle.getString("title") : "");
    	
    	title = name;
        
		// set the title of the Action Bar
		setActionBarTitle(title);
		
		
		final ProgressBar pb = new ProgressBar(this);
		pb.setVisibility(View.VISIBLE);
		pb.setIndeterminate(true);
		
		int color = getResources().getColor(R.color.navigationBarFront);
		
		// A black multiplier zeroes the drawable's RGB before the navigation bar colour is added,
		// so the spinner is drawn in exactly that colour with its alpha kept.
		LightingColorFilter lcf = new LightingColorFilter(Color.BLACK, color);
		pb.getIndeterminateDrawable().setColorFilter(lcf);
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(pb);
			

		// A new activity instance starts with videoView null, so setup runs once per creation.
		if (videoView == null)
		{
			videoView = (VideoView) this.findViewById(R.id.video_player_video_view);
			
			Bundle b = getIntent().getExtras();
		
			if(b != null && b.containsKey(FILE_NAME))
				fileName = b.getString(FILE_NAME);
			
			// Only a bare name passes, so "clip.mp4" is accepted and "../clip.mp4" is rejected; on
			// rejection no video source is set.
			if (fileName == null || !isPlainFileName(fileName))
			{
				LogHelper.debug(TAG, "Invalid filename: " + fileName);
				return;
			}
			
			 FileInputStream fis;
			 FileOutputStream fos;
			 
			try {
				File video = appState.getFile(fileName, appState.getProjectName());
				
				if (Build.VERSION.SDK_INT >= 9)
				{
					// Makes the file readable by every user, not just its owner; File.setReadable
					// needs API level 9.
					video.setReadable(true, false);
				}
				
				LogHelper.debug(TAG, "File path: " + video.getAbsolutePath());
				LogHelper.debug(TAG, "Exists: " + video.exists());
				
        		LogHelper.debug(TAG, "recieved filename: " + fileName);	
				MediaController mediaController = new MediaController(this);
				videoView.setMediaController(mediaController );
				// The spinner stays visible until the player finishes preparing, whichever source
				// is used.
				videoView.setOnPreparedListener( new OnPreparedListener() 
				{
					@Override
					public void onPrepared(MediaPlayer mp) 
					{
						LogHelper.debug(TAG, "onPrepared");
						pb.setVisibility(View.GONE);
					}
				});
				
				// copy the stored video into the app's files directory before playback
				if(video.exists())
				{
	
					fis = appState.getFileInputStream(fileName);
					// Stored as test.mp4 in the files directory, private to the app: the player
					// opens the path in this process.
					fos = this.openFileOutput("test.mp4",MODE_PRIVATE );
					appState.copyFile(fis, fos);
					fis.close();
					fos.close();
				}
				// Location of the copied video, checked below before the local path is used.
				File test = new File(this.getBaseContext().getFilesDir().getAbsolutePath(), "test.mp4");
				// A result of 0 is treated as meaning there is no matching raw resource.
				int resId = appState.getResourceIDFromRaw(fileName);
				Uri video2 =null;
				
				// The local copy needs both the stored file and its copy; otherwise the raw
				// resource is tried, and a stream is the last resort.
				if(video.exists() && test.exists())
				{
			        video2 = Uri.parse(test.getAbsolutePath());
					videoView.setVideoURI(video2);
					videoView.start();
					
				}
				else if(resId != 0){
			        video2 = Uri.parse("android.resource://" + getPackageName() + "/" + resId);
					videoView.setVideoURI(video2);
					videoView.start();
					LogHelper.debug(TAG, "Uri: " + video2);
				}
				else
				{

					// The remote base depends on the isUseAtlasInfo setting, using either the
					// atlas id or the project name as a path segment before the file name.
					video2 = Uri.parse(mSettingsList.isUseAtlasInfo()? 
							"https://storage.example/projects/"+appState.getAtlasId()+"/" + fileName :
							"https://www.media-host.example/servers/" + appState.getProjectName() + "/" + fileName);
					videoView.setVideoURI(video2);
					videoView.start();
					LogHelper.debug(TAG, "Streaming Uri: " + video2);
				}
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				pb.setVisibility(View.GONE);
				Toast.makeText(this, "The video could not be loaded.", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	/**
	 * new File(name).getName() drops any directory part, so a name containing a separator no
	 * longer equals itself; "." and ".." are excluded explicitly because getName returns them
	 * unchanged.
	 */
	private static boolean isPlainFileName(String name) {
		return !".".equals(name) && !"..".equals(name)
				&& new File(name).getName().equals(name);
	}
	
	@Override
    public void onPause(){
		super.onPause();

		// Read back in onResume to measure how long the app was in the background.
		appState.setLatestPause(System.currentTimeMillis());
		
		
    }

    @Override
    public void onResume(){
        super.onResume();
		final Global appState = ((Global)getApplicationContext()); 
		
		// For example, a pause at 1000 ms and a resume at 5000 ms give 4000, which triggers the
		// branch below when the splash time is 3000.
		long pauseDifference = System.currentTimeMillis() - appState.getLatestPause();
		long splashtime = appState.getSplashTime();
		
		
		
		if(pauseDifference > splashtime)
		{
			// Splash settings are looked up for the current project; when splash is off, only the
			// background thread is started.
			if(!appState.getSL(appState.getProjectName()).isUseSplash())
			{
				new BackgroundThread(
						this.getBaseContext(), appState)
						.start();
			}
			else
			{

		        Intent splashIntent = new Intent(VideoPlayer.this,SplashScreen.class);
		        splashIntent.putExtra("", "");
		        startActivity(splashIntent);
			}
			
		}
    }
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	LogHelper.debug("Video Player", "onCreateOptionsMenu()");
        getMenuInflater().inflate(R.menu.menu_video_player, menu);
        // Applies the action bar helper's image filter to the icons of the menu just inflated.
        ActionBarHelper.setImageFilter(menu, this);

        return super.onCreateOptionsMenu(menu);

    }
    
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

    	if(item.getItemId() == android.R.id.home)
    	{
    		finish();
    		return true;
    	}
    	else
    	 return super.onOptionsItemSelected(item);
    }
}
