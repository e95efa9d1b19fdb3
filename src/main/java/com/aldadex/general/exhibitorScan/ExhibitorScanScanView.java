/*
 * Shows a logged-in exhibitor the people they have scanned, as a single-column grid under a header
 * with a QR-scan button, the user's name and the company title and logo. The list is read from
 * Global under the key in filename, sorted by comp and handed to AuthorTableAdapter. Each reload
 * repeats that read, sort and adapter update. onCreate asks ExhibitorScanServerHelper for the
 * scanned persons and reloads when the boolean callback arrives. A QR result comes back through
 * onActivityResult, is passed to Global.handleQRScan, and the list is then reloaded.
 * shouldShowSplash keeps the return from the scanner from being treated as the app coming back
 * after a long pause.
 */
package com.aldadex.general.exhibitorScan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AuthorTableAdapter;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.DrawableHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.etsy.android.grid.StaggeredGridView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExhibitorScanScanView extends SlidingMenuActivity
{
    /**
     * Intent extra; when it is true, the blocking "fetching" dialog is shown while the server
     * request runs.
     */
    public final static String FROM_LOGIN_VIEW = "FROM_LOGIN_VIEW";
    public final static String LIST_TYPE = "listType";
    static final int REQUEST_TAKE_PHOTO = 1;

    protected StaggeredGridView gridView;
    protected int mColumns;
    private String mCurrentPhotoPath;
    /**
     * Set false just before the scanner is launched and reset to true at the end of every
     * onResume, so only the resume that follows a scan skips the splash check.
     */
    private boolean shouldShowSplash;

    private Global appState;
    /**
     * Replaced on every reload; cellOnClick indexes into it, so it must be the same sorted list
     * the adapter was last given.
     */
    private ArrayList<NameObject> mScans;
    private AuthorTableAdapter mAdapter;

    private final String TAG = "ESScanView";

    private Comparator<NameObject> comp;
    /**
     * Storage key for the scans list in Global; it is also given to the adapter and cleared on
     * logout.
     */
    private String filename = "exhibitor_scans";
    private AsyncHttpClient mClient = new AsyncHttpClient(true,80,443);
    /**
     * Progress dialog that cannot be cancelled; every Callback variant dismisses it, so it closes
     * whichever result form the server helper reports.
     */
    private MaterialDialog mDialog;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);

        Helper.setBackgroundColorToView(findViewById(R.id.main_background));

        shouldShowSplash = true;
        
		Bundle receiveBundle = getIntent().getExtras();

        appState = (Global)getApplicationContext();
        
        // Restores the photo path saved under "image" across recreation.
        if(savedInstanceState != null && savedInstanceState.containsKey("image"))
        {
            mCurrentPhotoPath = savedInstanceState.getString("image");
        }

        mColumns = getResources().getInteger(R.integer.cols_portrait);
        
        ActionBar ab = getSupportActionBar();
        getIntent().setAction(Intent.ACTION_VIEW);
        ab.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(ab, this);
        setActionBarTitle("");

        gridView = (StaggeredGridView) this.findViewById(R.id.photos_list_grid_view);

        // scans with a date come first, ordered by date; the rest by name
        comp = new Comparator<NameObject>()
        {
			@Override
			public int compare(NameObject lhs, NameObject rhs)
			{
				// Example: A scanned at 10:00 and B at 09:00 gives B before A; a dated entry
				// against an undated one returns -1, so dated entries come first; two undated
				// entries compare names ignoring case, so "anna smith" sorts before "Bob Lee".
				if(lhs.getScanDate() != null && rhs.getScanDate() != null)
				{
					return lhs.getScanDate().compareTo(rhs.getScanDate());
				}
				else if(lhs.getScanDate() != null)
				{
					return -1;
				}
				else if(rhs.getScanDate() != null)
				{
					return 1;
				}
				else
					return lhs.getFirstLastName().compareToIgnoreCase(rhs.getFirstLastName());
			}
        };

        mScans = appState.getAttenderFavoritesList(filename);

        Collections.sort(mScans, comp);

        gridView.addHeaderView(getHeaderView());
        // One column in both orientations, whatever mColumns was read from resources.
        gridView.setColumnCountPortrait(1);
        gridView.setColumnCountLandscape(1);
        mAdapter = new AuthorTableAdapter(this, R.layout.attender_cell, R.id.attender_cell_institution, mScans, AuthorSort.SCAN_TIME, ListType.EXHIBITOR_SCANS, filename, 1, true);
        gridView.setAdapter(mAdapter);
        
        LogHelper.debug(TAG, "onCreate, receiveBundle: " + receiveBundle);
        if(receiveBundle != null)
        	LogHelper.debug(TAG, "onCreate, receiveBundle.FROM_LOGIN_VIEW: " + receiveBundle.getBoolean(FROM_LOGIN_VIEW, false));
        
        LogHelper.debug(TAG, "onCreate: showDialog()");
        // Always built so the callback can dismiss it, but only shown when the launch came from
        // the login view.
        mDialog = new MaterialDialog.Builder(this)
		        .title(R.string.es_fetching)
				.content(R.string.es_fetching_info)
		        .progress(true, 0)
		        .cancelable(false)
		        .build();

        Callback cb = new Callback()
        {
			@Override
			public void onUpdate(String update)
			{
				LogHelper.debug(TAG, "onUpdate: " + update);
				mDialog.dismiss();
			}

			@Override
			public void onUpdate(String[] update)
			{
				LogHelper.debug(TAG, "onUpdate: " + update);
				mDialog.dismiss();
			}

			// Only this boolean form reloads the list; the String forms just log and close the
			// dialog.
			@Override
			public void onUpdate(boolean update)
			{
				LogHelper.debug(TAG, "onUpdate: " + update);
				reloadScans();
				mDialog.dismiss();
			}
		};
        
        ExhibitorScanServerHelper.getInstance().getScannedPersonsFromServer(cb);
        
        if(receiveBundle != null && receiveBundle.getBoolean(FROM_LOGIN_VIEW, false))
        	mDialog.show();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Records the pause time that onResume compares against the splash time.
        appState.setBadgeListener(null);
        appState.setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        reloadScans();

        // Both sides are in milliseconds; with a splash time of 30000, a 45000 ms pause passes the
        // check and either the splash screen or a BackgroundThread is started.
        if(System.currentTimeMillis() - appState.getLatestPause() > appState.getSplashTime()
                && shouldShowSplash)
        {
            appState.addBecameActive();
            // The project's settings decide between showing the splash screen and running the
            // background thread directly.
            if(appState.getSL(appState.getProjectName()).isUseSplash())
            {
                Intent i = new Intent(this, SplashScreen.class);
                i.putExtra("", "");
                startActivity(i);
            }
            else
            {
                BackgroundThread bg = new BackgroundThread(getBaseContext(), appState);
                bg.start();
            }
        }

        // Re-arms the check after a scanner return skipped it.
        shouldShowSplash = true;
    }

    public View getHeaderView()
    {
    	View headerView = getLayoutInflater().inflate(R.layout.exhibitor_scan_list_header, null, false);
    	
    	//qr scan
    	ImageView qrImage = (ImageView) headerView.findViewById(R.id.es_scan_image);
    	int white = getResources().getColor(R.color.white);
    	qrImage.setImageDrawable(DrawableHelper.colorDrawable(R.drawable.icon_qr, white));

    	RelativeLayout qrHolder = (RelativeLayout) headerView.findViewById(R.id.es_scan_holder);
    	qrHolder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LogHelper.debug(TAG, "onClick: SCAN QR");
				
				// Stops the resume that follows the scanner from showing the splash or restarting
				// the background thread.
				shouldShowSplash = false;
				
				IntentIntegrator scanIntegrator = new IntentIntegrator(ExhibitorScanScanView.this);
                // The scan result arrives in onActivityResult.
                scanIntegrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
			}
		});

    	ImageView companyLogoImage = (ImageView) headerView.findViewById(R.id.es_scan_company_logo);
    	TextView companyTitle = (TextView) headerView.findViewById(R.id.es_company_title);
    	TextView userName = (TextView) headerView.findViewById(R.id.es_user_name);
    	
    	ExhibitorUser eUser = Global.getLoggedInExhibitorUser();
    	// The numeric exhibitor id is turned into a string for the lookup.
    	ExhibitorObject eObj = appState.getExhibitorWithId(eUser.getExhibitorId() + "");
    	
    	userName.setText(eUser.getFirstName() + " " + eUser.getLastName());
    	if(eObj != null)
    	{
	    	companyTitle.setText(eObj.getTitle());
			// The logo is limited to 80% of the screen width and 60dp of height.
			ImageHelper.setImageToView(eObj.getMiniLogo(),
	                "",
	                null,
	                companyLogoImage,
	                (int) (appState.getScreenPixelsX() * 0.8),
	                appState.getDip(60),
	                -1,
	                true,
	                appState);
    	}
    	else
    	{
	    	// If no exhibitor matches the id, the title stored on the user is shown and the logo
	    	// is hidden.
	    	companyTitle.setText(eUser.getExhibitorTitle());
	    	companyLogoImage.setVisibility(View.GONE);
    	}
    	
    	return headerView;
    }
    
    public void cellOnClick(View v)
    {
    	// Relies on the cell's view id being its position in mScans.
    	NameObject no = mScans.get(v.getId());
    	
    	Intent	intent = new Intent(this, ExhibitorScanEditPerson.class);
		intent.putExtra("name_object", no);
		startActivity(intent);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Returns null for results that do not belong to the scanner, so other activity results
        // are ignored.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null)
        {
            String scanContent = scanningResult.getContents();
            // getContents is null when the scan was cancelled; handleQRScan also gets resultCode,
            // and the list is reloaded to pick up any added person.
            appState.handleQRScan(resultCode, scanContent, this, appState.getProjectName(), true);
            reloadScans();
            LogHelper.debug(TAG, "onActivityResult, mScans.size: " + mScans.size());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_exhibitor_scan_view, menu);
        ActionBarHelper.setImageFilter(menu, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	LogHelper.debug(TAG, "onOptionsItemSelected(): " + item.getItemId());
        if(item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        else if(item.getItemId() == R.id.action_log_out)
        {
	        // Logging out clears the stored scans, so it asks for confirmation first.
	        new MaterialDialog.Builder(this)
			        .title(R.string.logout)
			        .content(R.string.do_you_really_want_to_log_out)
			        .positiveText(R.string.yes)
			        .negativeText(R.string.cancel)
			        .onPositive(new MaterialDialog.SingleButtonCallback()
					{
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
						{
							logOut();
						}
					})
			        .show();
        	
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void logOut()
    {
    	LogHelper.debug(TAG, "logOut()");
    	
        // Removes the exhibitor session and empties the stored scans list before closing the
        // screen.
        Global.removeLoggedInExhibitorUser();
        appState.setNameObjectsToAttenderFavorites(new ArrayList<NameObject>(), filename);
        
        finish();
    }

    private void reloadScans()
    {
        // Re-reads from Global instead of keeping the old list, so persons added by a QR scan or
        // the server fetch appear; the sort keeps cellOnClick's index in step with the adapter.
        mScans = appState.getAttenderFavoritesList(filename);
    	Collections.sort(mScans, comp);
    	mAdapter.setData(mScans);
    	mAdapter.notifyDataSetChanged();
    }
}
