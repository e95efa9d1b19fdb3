/*
 * Lists the presentations of a PdfObject or ExhibitorObject passed in the fragment arguments, and
 * lets the user download, cancel, open and share each one. One click listener is set on every row,
 * and it finds its row by the view id, which getView sets to the list position. On a click it
 * either cancels an unfinished download, opens an existing local file in a PdfFragment, or starts
 * a download; a password-protected presentation first asks for the project credentials when the
 * stored ones don't match. Downloads are tracked in a map keyed by presentation id, and their
 * state reaches the rows through the adapter's per-position progress and barDone arrays. Opening a
 * file records it as the current presentation and rebuilds the options menu, whose share item
 * copies the file into the public Downloads folder once write-storage permission is held.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.permissions.PermissionCallback;
import com.aldadex.general.relativeLayout.AnimatingRelativeLayout;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the share-target listener so that choosing an app from the action bar share provider
 * can set the host activity's shouldShowSplash flag to false.
 */
public class DocumentsFragment extends Fragment implements ShareActionProvider.OnShareTargetSelectedListener {

	private final String TAG = "DocumentsFragment";

	private ListView list;
	private View rootView;
	private AnimatingRelativeLayout rel;
	private ImageView toggleArrow;
	private LinearLayout toggleLayout, pdfLayout;

	private DocumentsListAdapter adapter;

	private Global appState;
	/**
	 * Request handles keyed by presentation id. An entry stays after its download ends, so
	 * isFinished() is what separates a running download from a done one. The map is created only
	 * when null, so it outlives a second onCreateView on the same instance.
	 */
	private HashMap<String, RequestHandle> downloads;
	/**
	 * Set together with currPresentation when a local file is opened; the share item shows only
	 * while both are non-null, and onCreateView resets both.
	 */
	private File pdfFile;
	private View.OnClickListener listener;
	private Presentation currPresentation;
	private PdfObject pdf;
	private ExhibitorObject eo;
	/**
	 * Both come from the arguments: layoutId is inflated as the root, and pdfLayoutId names the
	 * container that the PdfFragment replaces.
	 */
	private int layoutId, pdfLayoutId;
	private MenuItem shareItem;

	private ShareActionProvider mShareActionProvider;
	/**
	 * Argument key; when true, the header holder's left, right and bottom margins are set to zero.
	 */
	public static final String NO_PADDING = "NO_PADDING";

	// ================================ onCreate ===============================

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		Bundle bundle = getArguments();
		// Both objects may arrive, but the click listener and the adapter read presentations from
		// eo whenever it is set, so eo takes precedence over pdf.
		if(bundle != null && bundle.get("pdf") != null) {
			pdf = (PdfObject) bundle.get("pdf");
		}
		if(bundle != null && bundle.get("eo") != null) {
			eo = (ExhibitorObject) bundle.get("eo");
		}
		if(pdf != null)
			LogHelper.debug(TAG, "onCreateView, presentations.size(): " + pdf.getPresentations().size());
		appState = (Global) getActivity().getApplicationContext();
		// Read without a null check on the arguments; a missing key gives 0 from getInt.
		layoutId = getArguments().getInt("layoutId");
		pdfLayoutId = getArguments().getInt("pdfLayoutId");
		rootView = inflater.inflate(layoutId, container, false);
		Helper.setBackgroundColorToView(rootView.findViewById(R.id.slide_abstract_events_holder));

		TextView subTitle = (TextView) rootView.findViewById(R.id.program_cell_sub_title);
		// A non-empty poster URL switches the header subtitle to the poster text.
		if(pdf != null && pdf.getPosterUrl().length() > 0)
			subTitle.setText(R.string.poster_text);

		if(getArguments() != null && getArguments().getBoolean(NO_PADDING)) {
			RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.slide_general_options_list_holder_head);
			if (layout != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
				params.leftMargin = 0;
				params.rightMargin = 0;
				params.bottomMargin = 0;
				layout.setLayoutParams(params);
			}
		}

		pdfLayout = (LinearLayout) rootView.findViewById(pdfLayoutId);
		// The PDF container stays hidden until a downloaded file is opened.
		pdfLayout.setVisibility(View.GONE);

		LogHelper.debug(TAG, "pdfLayoutId: " + pdfLayoutId + "layoutId: "+layoutId);

		if(downloads == null)
			downloads = new HashMap<String, RequestHandle>();
		pdfFile = null;
		currPresentation = null;

		// Shared by every row. v.getId() is the row position set in getView, and it indexes both
		// the presentation list and the adapter arrays.
		listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// ================= Get presentation from the exhibitor or the pdf object =================
				final Presentation presentation;
				if(eo != null) {
					presentation = eo.getPresentations().get(v.getId());
				} else {
					presentation = pdf.getPresentations().get(v.getId());
				}
				final int id = v.getId();
				LogHelper.debug(TAG, "Pres: " + presentation.getName() + " - " + presentation.getFilename());

				// The local file for this presentation; the branches below treat null or a missing
				// file as not yet downloaded.
				final File f = appState.getPresentation(presentation);

				LogHelper.debug(TAG, "downloads.containsKey(): " + downloads.containsKey(presentation.getId()));
				if(downloads.containsKey(presentation.getId())) {
					LogHelper.debug(TAG, "Finished: " + downloads.get(presentation.getId()).isFinished());
				}

				// A known, unfinished download is cancelled and its partial file deleted.
				// Resetting progress to -1 makes getView hide the bar and the "click to cancel"
				// text again.
				if(downloads.containsKey(presentation.getId()) && !downloads.get(presentation.getId()).isFinished()) {
					// Cancel the download
					downloads.get(presentation.getId()).cancel(true);
					f.delete();
					adapter.progress[v.getId()] = -1;
					adapter.notifyDataSetChanged();
				} else if(f != null && f.exists() && f.isFile()) {
					pdfFile = f;
					currPresentation = presentation;
					// Rebuilds the options menu so onCreateOptionsMenu sees the new pdfFile and
					// currPresentation and can show the share item.
					getActivity().supportInvalidateOptionsMenu();
					// The file path is placed on the activity's intent as ACTION_VIEW data.
					Uri uri = Uri.parse(f.getAbsolutePath());
					getActivity().getIntent().setData(uri);
					getActivity().getIntent().setAction(Intent.ACTION_VIEW);
					// Collapses the list and shows the closed arrow, matching what the toggle
					// shows for the hidden state.
					rel.hide();
					toggleArrow = (ImageView) rootView.findViewById(R.id.slide_general_options_arrow);
					toggleArrow.setImageResource(R.drawable.arrow);
					pdfLayout.setVisibility(View.VISIBLE);

					Bundle bundle = new Bundle();
					bundle.putString("pdf_file_name", presentation.getFilename()); // Set the Filename so it knows which PDF it needs to show

					// New instance with the bundle
					final PdfFragment pdfFragment = new PdfFragment();
					pdfFragment.setArguments(bundle);

					LogHelper.debug(TAG, "pdfLayoutId: " + pdfLayoutId);
					// replace, not add, so opening another document swaps out the PdfFragment
					// already in the container.
					getActivity().getSupportFragmentManager().beginTransaction().replace(DocumentsFragment.this.pdfLayoutId, pdfFragment).commit();


				} else {
					LogHelper.debug(TAG, "Download: " + presentation.getFilename());
					// The file does not already exists, and we need to view it, so we need to download it
					final SharedPreferences preferences = appState.getSharedPreferences();
					// Stored credentials default to "-1". An unprotected presentation downloads at
					// once; a protected one downloads without a prompt only when both stored
					// values equal the project SettingsList's username and password.
					String uName = preferences.getString("conf_username", "-1");
					String pWord = preferences.getString("conf_password", "-1");

					if(presentation.isPasswordProtected() && (!uName.equals(appState.getSL(appState.getProjectName()).getUsername()) || !pWord.equals(appState.getSL(appState.getProjectName()).getPassword()))) {
						// On success it stores the project's credentials, which promptPassword has
						// just checked against the typed ones, so later protected documents skip
						// the prompt. On failure only a toast is shown.
						com.aldadex.general.callBack.Callback callback = new com.aldadex.general.callBack.Callback() {
							@Override
							public void onUpdate(boolean success) {
								if(success) {
									// Save entered password
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("conf_username", appState.getSL(appState.getProjectName()).getUsername());
									editor.putString("conf_password", appState.getSL(appState.getProjectName()).getPassword());
									editor.commit();
									// The handle is stored so a later click on the same row can
									// cancel it.
									RequestHandle r = downloadFile(id, presentation, DocumentsFragment.this.adapter);
									downloads.put(presentation.getId(), r);
								} else {
									Toast.makeText(getActivity(), getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
								}
							}
							@Override
							public void onUpdate(String string) {
							}
							@Override
							public void onUpdate(String[] strings) {
							}
						};
						promptPassword(callback);
					} else {
						// Download the pdf
						RequestHandle r = downloadFile(id, presentation, DocumentsFragment.this.adapter);
						downloads.put(presentation.getId(), r);
					}
				}
				// Rows may have changed which views they show, so the list height is measured
				// again from its children.
				Utility.setListViewHeightBasedOnChildren(list);
			}
		};

		list = (ListView) rootView.findViewById(R.id.slide_general_options_list);
		// The adapter picks its own presentation list from eo or pdf, the same way the listener
		// does, so positions match.
		adapter = new DocumentsListAdapter(getActivity(), R.layout.slide_option_cell, pdf, listener);
		list.setAdapter(adapter);
		// Sets the list's height from the heights of all its rows.
		Utility.setListViewHeightBasedOnChildren(list);

		rel = (AnimatingRelativeLayout) rootView.findViewById(R.id.slide_general_options_list_holder);
		// The list starts expanded, with the open arrow shown below.
		rel.show();

		toggleArrow = (ImageView) rootView.findViewById(R.id.slide_general_options_arrow);
		toggleLayout = (LinearLayout) rootView.findViewById(R.id.slide_general_options_layout);
		toggleArrow.setImageResource(R.drawable.arrow_open);

		// Header click toggles the list between shown and hidden and swaps the arrow image to
		// match.
		toggleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rel.isVisible()) {
					rel.hide();
					toggleArrow.setImageResource(R.drawable.arrow);
				} else {
					rel.show();
					toggleArrow.setImageResource(R.drawable.arrow_open);
				}
			}
		});
		return rootView;
	}


	/**
	 * Shows a dialog with username and password fields. OK compares both entries with the current
	 * project's SettingsList and reports true or false to the callback. Cancel does nothing, so
	 * the callback is never called in that case.
	 */
	private void promptPassword(final com.aldadex.general.callBack.Callback callback) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle(getString(R.string.password));
		// Layout holding the username and password fields
		LinearLayout llParent = new LinearLayout(getActivity());
		llParent.setOrientation(LinearLayout.VERTICAL);
		llParent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		final EditText userInput = new EditText(getActivity());
		userInput.setHint(getString(R.string.username));

		final EditText passInput = new EditText(getActivity());
		passInput.setHint(getString(R.string.password));

		llParent.addView(userInput);
		llParent.addView(passInput);

		alert.setView(llParent);

		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Appending "" turns each Editable into a String for equals().
				String username = userInput.getText() + "";
				String password = passInput.getText() + "";
				if(username.equals(appState.getSL(appState.getProjectName()).getUsername()) && password.equals(appState.getSL(appState.getProjectName()).getPassword())) {
					callback.onUpdate(true);
				} else {
					callback.onUpdate(false);
				}
			}
		});

		alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alert.show();
	}


	/**
	 * Sets the row's progress to 0 so getView shows the bar, then fetches the file asynchronously
	 * and returns the handle so the click listener can cancel it. The URL is built from the
	 * project name and the presentation filename, or from getAtlasId() when the settings enable
	 * isUseAtlasSchedule.
	 */
	private RequestHandle downloadFile(final int pos, final Presentation presentation, final DocumentsListAdapter adapter) {
		adapter.progress[pos] = 0;
		adapter.notifyDataSetChanged();
		SettingsList sl = appState.getSL();
		// Plain HTTP and HTTPS use ports 80 and 443.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		String url  = "https://www.files.example/servers/" + appState.getProjectName() + "/" + presentation.getFilename();
		if(sl.isUseAtlasSchedule()) {
			url = "https://storage.example/projects/" + appState.getAtlasId() + "/" + presentation.getFilename();
		}
		LogHelper.debug(TAG, "downloadFile, url: " + url);
		return client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogHelper.debug(TAG, "downloadFile - fetch succesfull");
				LogHelper.debug(TAG, "downloadFile - Response, status code: " + statusCode);
				try {
					// Saves under the part of the filename after the last slash: "docs/a.pdf"
					// becomes "a.pdf". With no slash, lastIndexOf returns -1 and the whole name is
					// used.
					FileOutputStream os = appState.getFileOutputStream(presentation.getFilename().substring(presentation.getFilename().lastIndexOf("/") + 1));
					os.write(responseBody);
					os.close();
					// progress stays at 0 or above after success, so barDone is what tells getView
					// the download is finished.
					adapter.barDone[pos] = true;
					LogHelper.debug(TAG, "downloadFile - Done downloading");
					adapter.notifyDataSetChanged();
					// The presentation is added to the user's document list only after its bytes
					// are written.
					appState.addToMyDocumentsList(presentation);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					fileCouldNotBeUploaded(pos, presentation, adapter);
				} catch (IOException e) {
					e.printStackTrace();
					fileCouldNotBeUploaded(pos, presentation, adapter);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug(TAG, "downloadFile - OnFail: " + statusCode + ", Throw: " + error);
				// Network failures and write failures both end in the same cleanup.
				fileCouldNotBeUploaded(pos, presentation, adapter);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);

				// Only a row on screen has a view to update. The child index is relative to the
				// first visible row: position 7 with first visible 5 gives child 2.
				if(list.getFirstVisiblePosition() <= pos && list.getLastVisiblePosition() >= pos) {
					int position = pos - list.getFirstVisiblePosition();
					View view = (View) list.getChildAt(position);
					ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar);
					bar.setMax(100);
					// Percent done, for example 512 of 2048 bytes gives 25. The bar is written
					// directly, not through the adapter arrays.
					int prog = (int) (100.0 *(double)bytesWritten/(double)totalSize);
					LogHelper.debug(TAG, "onProgress, prog: " + prog + ", bar.prog: " + bar.getProgress());
					if(bar.getProgress() != prog)
						bar.setProgress(prog);
				}
			}
		});
	}


	/**
	 * Shows the toast only while attached to an activity, resets the row's progress to -1 and
	 * deletes whatever partial file exists.
	 */
	private void fileCouldNotBeUploaded(final int pos, final Presentation presentation, final DocumentsListAdapter adapter) {
		if(getActivity() != null)
			Toast.makeText(getActivity(),"Wasn't able to download pdf. Do you have internet connection?", Toast.LENGTH_LONG).show();
		adapter.progress[pos] = -1;
		File f = appState.getPresentation(presentation);
		f.delete();
	}


	// ================================ Options menu ================================

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogHelper.debug(getClass().toString(), "onCreateOptionsMenu()");
		// Cleared first so repeated invalidations don't add the menu items again.
		menu.clear();
		inflater.inflate(R.menu.menu_documents, menu);
		ActionBarHelper.setImageFilter(menu, getActivity());
		shareItem = menu.findItem(R.id.action_send_document);
		LogHelper.debug(TAG, "currPresentation: " + currPresentation);

		// Sharing is offered only for a printable presentation that has been opened.
		if(currPresentation != null && pdfFile != null && currPresentation.isPrintable()) {
			shareItem.setVisible(true);
			mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
			// Building the intent also copies the file into Downloads, either now or after
			// permission is granted.
			mShareActionProvider.setShareIntent(getShareIntent(false));
			mShareActionProvider.setOnShareTargetSelectedListener(this);
		} else {
			shareItem.setVisible(false);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		LogHelper.debug(TAG, "onOptionsItemSelected()");

		// Home closes the activity.
		if(item.getItemId() == android.R.id.home) {
			getActivity().finish();
			return true;
		} else if(item.getItemId() == R.id.action_send_document) {
			SlidingMenuActivity s = (SlidingMenuActivity) getActivity();
			// Requests write permission if it is missing, then calls getShareIntent again from the
			// grant callback.
			if(!s.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				s.requestPerms(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionCallback() {
					@Override
					public void permissionGranted() {
						getShareIntent(true);
					}

					@Override
					public void permissionNotGranted() {

					}
				});
			}
			LogHelper.debug(TAG, "Share notes");
			// Sets the host activity's shouldShowSplash to false before the share flow leaves the
			// app.
			if(getActivity() instanceof AbstractSlideView)
				((AbstractSlideView)getActivity()).shouldShowSplash = false;
			else if(getActivity() instanceof ExhibitorSlideView)
				((ExhibitorSlideView)getActivity()).shouldShowSplash = false;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Limits the permission request in getShareIntent to once per fragment instance.
	 */
	private boolean hasAskedForPermission = false;

	/**
	 * Builds an ACTION_SEND intent for a PDF. The subject comes from the pdf title, or from the
	 * exhibitor title when no pdf is set, and the stream points at a same-named copy in the public
	 * Downloads folder. The copy is made at once if write permission is held, otherwise after it
	 * is granted. Denial or a copy error hides the share item.
	 */
	private Intent getShareIntent(boolean doShare) {
		LogHelper.debug(TAG,"getShareIntent()");
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("application/pdf");
		LogHelper.debug(TAG, "pdf: " + pdf);
		if(pdf != null)
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, pdf.getTitle());
		else if(eo != null)
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, eo.getTitle());
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Creates the Downloads folder if needed so the copy below has a place to go.
		path.mkdirs();

		// Copy of the pdf in the public download folder
		final File cacheFile = new File(path, pdfFile.getName());
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(cacheFile));
		SlidingMenuActivity s = (SlidingMenuActivity) getActivity();
		if(!s.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// Ask for the write permission once before copying the file
			shareItem.setVisible(false);
			if(!hasAskedForPermission) {
				hasAskedForPermission = true;
				s.requestPerms(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100, new PermissionCallback() {
					@Override
					public void permissionGranted() {
						shareItem.setVisible(true);
						FileInputStream f = null;
						FileOutputStream t = null;
						try {

							// Deleting first replaces any earlier copy with the same name.
							cacheFile.delete();
							cacheFile.createNewFile();
							f = appState.getFileInputStream(pdfFile.getName());
							LogHelper.debug(TAG, "appState.getFileInputStream(): " + appState.getStoragePath() + "/" + pdfFile.getName());
							t = new FileOutputStream(cacheFile);
							appState.copyFile(f,t);
							LogHelper.debug(TAG, "cacheFile.exists(): " + cacheFile.exists());
						} catch (IOException e) {
							e.printStackTrace();
							shareItem.setVisible(false);
						} finally {
							Helper.closeQuietly(f);
							Helper.closeQuietly(t);
						}
					}

					@Override
					public void permissionNotGranted() {
						shareItem.setVisible(false);
					}


				});
			}
		} else {
			shareItem.setVisible(true);
			FileInputStream f = null;
			FileOutputStream t = null;
			try {
				// Same copy as in the grant callback: replace the public copy with the app's
				// stored file.
				cacheFile.delete();
				cacheFile.createNewFile();
				f = appState.getFileInputStream(pdfFile.getName());
				LogHelper.debug(TAG, "appState.getFileInputStream(): " + appState.getStoragePath() + "/" + pdfFile.getName());
				t = new FileOutputStream(cacheFile);
				appState.copyFile(f,t);
				LogHelper.debug(TAG, "cacheFile.exists(): " + cacheFile.exists());
			} catch (IOException e) {
				e.printStackTrace();
				shareItem.setVisible(false);
			} finally {
				Helper.closeQuietly(f);
				Helper.closeQuietly(t);
			}
		}
		return shareIntent;
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
		if(getActivity() instanceof AbstractSlideView)
			((AbstractSlideView)getActivity()).shouldShowSplash = false;
		else if(getActivity() instanceof ExhibitorSlideView)
			((ExhibitorSlideView)getActivity()).shouldShowSplash = false;
		return false;
	}

	/**
	 * Its rows come from the Presentation list, not from ArrayAdapter's own items, so getCount is
	 * overridden to match.
	 */
	public class DocumentsListAdapter extends ArrayAdapter<String> {

		private LayoutInflater mInflater;
		private Global appState;

		private ArrayList<Presentation> presentations;
		private PdfObject pdf;
		private View.OnClickListener listener;

		/**
		 * Indexed by position. progress -1 means no active download and 0 or more means one was
		 * started; barDone becomes true once the file is written. Both arrays are sized once, so
		 * the presentation list must keep its size for the adapter's lifetime.
		 */
		private int[] progress;
		private boolean[] barDone;

		public DocumentsListAdapter(Context context, int textViewResourceId, PdfObject pdf, View.OnClickListener listener) {
			super(context, textViewResourceId);

			this.pdf = pdf;
			this.listener = listener;
			LogHelper.debug(TAG, "DocumentsListAdapter, eo: " + eo + ", pdf: " + pdf);
			if(eo != null) {
				presentations = eo.getPresentations();
			} else {
				presentations = pdf.getPresentations();
			}
			LogHelper.debug(TAG, "DocumentsListAdapter, presentations: " + presentations.size());

			progress = new int[presentations.size()];
			barDone = new boolean[presentations.size()];

			// Every row starts as "not downloading".
			for(int p = 0; p < progress.length; p++)
				progress[p] = -1;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			appState = (Global) context.getApplicationContext();
		}


		public int getCount() {
			return presentations.size();
		}


		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.slide_option_cell, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
				holder.subTitle = (TextView) convertView.findViewById(R.id.slide_option_cell_sub_title);
				holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			Presentation p = presentations.get(pos);
			holder.title.setText(p.getName());

			File presentation = appState.getPresentation(p);

			// An unfinished download takes precedence over whatever file is on disk.
			if(progress[pos] >= 0 && !barDone[pos]) {
				holder.progress.setVisibility(View.VISIBLE);
				holder.subTitle.setVisibility(View.VISIBLE);
				holder.subTitle.setText("click to cancel");
			} else if(presentation != null && presentation.isFile()) {
				holder.subTitle.setText("click to open");
				holder.progress.setVisibility(View.GONE);
				holder.subTitle.setVisibility(View.GONE);
			} else {
				holder.progress.setVisibility(View.GONE);
				holder.subTitle.setVisibility(View.GONE);
			}

			// && binds tighter than ||, so the download arrow shows when there is no local file,
			// or when progress is above 0 and not done. Otherwise the document icon shows.
			if(presentation == null || !presentation.isFile() || progress[pos] > 0 && !barDone[pos]) {
				holder.image.setImageDrawable(appState.getResources().getDrawable(R.drawable.download_arrow));
			} else {
				holder.image.setImageDrawable(appState.getResources().getDrawable(R.drawable.document_icon));
			}

			// The click listener reads this id to find the presentation and its array slots.
			convertView.setId(pos);
			convertView.setOnClickListener(listener);
			return convertView;
		}

		/**
		 * Caches the four child views on each recycled row so getView skips repeated findViewById
		 * calls.
		 */
		private class ViewHolder {
			TextView title;
			TextView subTitle;
			ImageView image;
			ProgressBar progress;
		}
	}
}
