/*
 * Displays a local PDF whose path and title arrive as intent extras, and offers the file to other
 * apps through a share action in the toolbar. onCreate reads the extras, builds pdfFile and starts
 * loading it into the bound PDFView, fitting the pages to the view width after the first render.
 * The options menu is built after onCreate, so getShareIntent can rely on pdfFile already being
 * set when it wraps the file in a share Intent.
 */
package com.aldadex.general.pdfViewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;

public class PdfViewer extends SlidingMenuActivity implements ShareActionProvider.OnShareTargetSelectedListener {

	public static final String TAG = "PdfViewer";
	public static final String PDF_FILE_PATH = "PDF_FILE_PATH";
	public static final String PDF_TITLE = "PDF_TITLE";

	/**
	 * ButterKnife.bind assigns this through the generated binding, which writes the field
	 * directly, so the field cannot be private.
	 */
	@BindView(R.id.pdf_viewer_pdfview)
	public PDFView pdfView;

	private String filepath;
	private File pdfFile;

	private ShareActionProvider mShareActionProvider;
	private MenuItem shareItem;
	private boolean hasAskedForPermission = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_viewer);
		ButterKnife.bind(this);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(bar, this);

		// The launching Intent must carry extras with PDF_FILE_PATH set, because a missing bundle
		// or path ends in a NullPointerException. A missing title just leaves the title empty.
		Bundle filepathBundle = this.getIntent().getExtras();
		setActionBarTitle(filepathBundle.getString(PDF_TITLE, ""));

		filepath = filepathBundle.getString(PDF_FILE_PATH);
		pdfFile = new File(filepath);

		OnRenderListener renderListener = new OnRenderListener(){

			@Override
			public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
				// Called once the first pages are laid out, with the page count and size, so width
				// fitting happens only after the document has loaded.
				pdfView.fitToWidth();
			}
		};

		pdfView.fromFile(pdfFile)
				.onRender(renderListener)
				.load();
    }

    // HERE FOR OPTION MENU

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		LogHelper.debug(getClass().toString(), "onCreateOptionsMenu()");
		getMenuInflater().inflate(R.menu.menu_pdf_view, menu);
		ActionBarHelper.setImageFilter(menu, this);

		shareItem = menu.findItem(R.id.action_open_external);
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
		// The provider starts the chosen app with this Intent itself, and this activity is
		// registered as its selection listener.
		mShareActionProvider.setShareIntent(getShareIntent());
		mShareActionProvider.setOnShareTargetSelectedListener(this);
		ActionBarHelper.setShareIconColor(this);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The item that hosts the share provider opens its share menu; the event goes on to the
	 * parent handler.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_open_external:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private Intent getShareIntent() {
		LogHelper.debug(TAG, "getShareIntent()");

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("application/pdf");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Fil");

		LogHelper.debug(TAG, "getShareIntent, pdfFile: " + pdfFile.getAbsolutePath());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri photoURI = FileProvider.getUriForFile(this,
					getApplicationContext().getPackageName() + ".provider",
					pdfFile);
			shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
		} else{
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdfFile));
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		return shareIntent;
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider source , Intent intent) {
		// Returns false and does nothing else, since the share provider starts the chosen target
		// on its own.
		return false;
	}
	
}
