/*
 * Shows the photos from Global in a staggered grid and takes new ones through the device's camera
 * app. takePhoto picks a file in the app's pictures folder and records its path in
 * mCurrentPhotoPath before the camera starts. onSaveInstanceState keeps that path if the activity
 * is recreated meanwhile. onActivityResult adds the photo to Global only if the file exists,
 * refreshes the grid and clears the path. onPause and onResume keep the same splash-time rule as
 * the other screens.
 */
package com.aldadex.general.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * "My photos": a grid of the photos the user has taken in the app (Global.getPhotos). The menu
 * takes a new photo with the camera app; it is saved in the app's picture folder and added to the
 * list. Tapping a photo shows it full screen.
 */
public class PhotoListView extends SlidingMenuActivity {

	private static final String TAG = "PhotoListView";
	/**
	 * Sent with the camera intent and checked in onActivityResult to recognise the camera's
	 * answer.
	 */
	static final int REQUEST_TAKE_PHOTO = 1;

	private Global appState;
	private StaggeredGridView gridView;
	private PhotoAdapter adapter;
	private ArrayList<Photo> photos;
	/**
	 * Set by takePhoto and restored in onCreate. It is cleared after any result for
	 * REQUEST_TAKE_PHOTO, so a non-null value means a photo is pending.
	 */
	private String mCurrentPhotoPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photos);

		appState = (Global) getApplicationContext();
		Helper.setBackgroundColorToView(findViewById(R.id.main_background));

		// The camera app may outlive this activity, so the path of the pending photo is kept.
		if (savedInstanceState != null && savedInstanceState.containsKey("image"))
			mCurrentPhotoPath = savedInstanceState.getString("image");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("title"))
			setActionBarTitle(extras.getString("title"));
		else
			setActionBarTitle("");

		// Landscape shows one column more than portrait. Each cell is loaded at the screen width
		// divided by the portrait count, e.g. 1080 px / 3 = 360 px.
		int columns = getResources().getInteger(R.integer.cols_portrait);

		// The adapter wraps this same list object, so onActivityResult refills it in place instead
		// of assigning a new list.
		photos = appState.getPhotos();
		gridView = (StaggeredGridView) findViewById(R.id.photos_list_grid_view);
		gridView.setColumnCountPortrait(columns);
		gridView.setColumnCountLandscape(columns + 1);
		adapter = new PhotoAdapter(this, photos, appState.getScreenPixelsX() / columns);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoListView.this, FullScreenImage.class);
				// position indexes photos, the same list the adapter displays.
				intent.putExtra(FullScreenImage.IMAGE_PATH_FULL, photos.get(position).getPath());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoPath != null)
			outState.putString("image", mCurrentPhotoPath);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_photo_list, menu);
		ActionBarHelper.setImageFilter(menu, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_take_photo) {
			takePhoto();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// No app can handle image capture, so no path is recorded and nothing is started.
		if (intent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, R.string.photo_list_no_camera, Toast.LENGTH_LONG).show();
			return;
		}

		// This is the app-specific external pictures folder. It is null when external storage is
		// unavailable, and then the same toast is shown.
		File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (folder == null) {
			Toast.makeText(this, R.string.photo_list_no_camera, Toast.LENGTH_LONG).show();
			return;
		}
		// Creates the folder if it is missing; the return value is not checked.
		folder.mkdirs();
		File photoFile = new File(folder, "photo_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
		// Stored before the camera starts, because the result intent is not read for the file
		// location.
		mCurrentPhotoPath = photoFile.getAbsolutePath();
		LogHelper.debug(TAG, "takePhoto, path: " + mCurrentPhotoPath);

		// EXTRA_OUTPUT asks the camera to write the full image to this file. The flag lets the
		// camera app write to the URI.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Helper.getUriFromFile(photoFile));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_TAKE_PHOTO) {
			// A cancelled capture, a lost path or a file the camera did not write adds nothing.
			if (resultCode == Activity.RESULT_OK && mCurrentPhotoPath != null && new File(mCurrentPhotoPath).exists()) {
				appState.addPhoto(new Photo(mCurrentPhotoPath, "", -1));
				appState.addEvent(Global.GAClickName.MY_EVENT, "MY_PHOTOS", "Photo taken");
				// Refilling and notifying lets the grid show the new photo without rebuilding the
				// adapter.
				photos.clear();
				photos.addAll(appState.getPhotos());
				adapter.notifyDataSetChanged();
			}
			// Cleared on success and on cancel alike, so a later result cannot reuse an old path.
			mCurrentPhotoPath = null;
			return;
		}

		// Any other request codes are left to the superclass.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		appState.setLatestPause(System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();

		if (System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()) {
			appState.addBecameActive();
			if (appState.getSL(appState.getProjectName()).isUseSplash()) {
				Intent intent = new Intent(this, SplashScreen.class);
				intent.putExtra("", "");
				startActivity(intent);
			} else {
				new BackgroundThread(getBaseContext(), appState).start();
			}
		}
	}

	private class PhotoAdapter extends ArrayAdapter<Photo> {

		/**
		 * Width and height in pixels that each image is loaded at, one grid cell wide.
		 */
		private int size;

		public PhotoAdapter(Context context, ArrayList<Photo> photos, int size) {
			super(context, 0, photos);
			this.size = size;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as it is; only new cells get the crop, bounds and padding
			// setup.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(getContext());
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(2, 2, 2, 2);
			}

			// Called for new and recycled cells alike, so a reused view always gets the image for
			// its current position.
			ImageHelper.setImageToViewWithFullPath(getItem(position).getPath(), imageView, size, size, appState);

			return imageView;
		}
	}
}
