/*
 * Shows a list of portal projects, either the ones available for download or the ones already
 * downloaded for the current project name, chosen by the "downloaded_view" argument. A row click
 * goes through projectOnClick, which deletes the row (edit mode), opens a downloaded project,
 * cancels a running download, or starts a download after an optional password check.
 * downloadProject fetches the project zip, writes it to root storage, unzips it with Decompress
 * and registers the project with Global. The list, the adapter, the download handles keyed by
 * project name and one shared dialog field are used by all these paths. The host activity must
 * implement OnProjectEventListener, and pull to refresh re-downloads projects.plist and rebuilds
 * the available list.
 */
package com.aldadex.general.projects.slideFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.projects.Project;
import com.aldadex.general.projects.adapter.ProjectsTableAdapter;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.DownloadJob;
import com.aldadex.general.zipper.Decompress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalProjectsFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = "PortalProjectsFragment";

	private DynamicListView mListView;
	/**
	 * The same list object is held by the adapter; click positions index into it directly, so
	 * every reload must pass the new list to the adapter too.
	 */
	private ArrayList<Project> mList;
	private ProjectsTableAdapter mAdapter;
	// true if this list show download list.
	private boolean mIsDownloadedView;

	private AsyncHttpClient mClient;
	/**
	 * Keyed by project name; a handle is stored after each zip request starts and is taken out and
	 * cancelled when the user clicks a row whose download is still active.
	 */
	private HashMap<String, RequestHandle> mDownloadHandles = new HashMap<String, RequestHandle>();
	/**
	 * When true, a row click deletes the row instead of opening or downloading it; it is reset to
	 * false every time the options menu is built.
	 */
	private boolean mIsInEditMode;
	private Global appState;
	/**
	 * A single field for whichever dialog was shown last, from either password dialog; download
	 * and decompress callbacks dismiss whatever it holds when they finish.
	 */
	private AlertDialog dialog;
	private DecimalFormat mDf = new DecimalFormat("#.00");

	/**
	 * Set only in the available-projects view, so it stays null in the downloaded view, where no
	 * refresh can start.
	 */
	private SwipeRefreshLayout mSwipeLayout;

	// Callback listener to the host activity
	private OnProjectEventListener mCallback;

	// Container Activity must implement this interface
	public interface OnProjectEventListener {
		/**
		 * Called once for each row removed from the downloaded list.
		 */
		public void onProjectedDeleted();

		/**
		 * Called after a downloaded project is unzipped and registered, and after a refresh has
		 * reloaded the list.
		 */
		public void onProjectedDownloaded();
	}

	public PortalProjectsFragment() {
		// The two numbers are the ports used for HTTP and HTTPS requests.
		mClient = new AsyncHttpClient(80, 443);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Casting here makes a host that lacks the interface fail at attach time, before any
			// view or callback can use mCallback.
			mCallback = (OnProjectEventListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnProjectEventListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The application context must be the Global subclass; it supplies the lists, storage
		// paths, preferences and the download queue.
		appState = ((Global) getActivity().getApplicationContext());

		Bundle args = getArguments();
		if (args != null) {
			// With no arguments, or without this key, the fragment shows the available list.
			mIsDownloadedView = args.getBoolean("downloaded_view", false);
		}

		View v = null;
		if (mIsDownloadedView) {
			// Inflate inner meeting picker if this list is downloaded list.
			v = inflater.inflate(R.layout.portal_projects_list_downloaded_fragment,
					container, false);
		} else {
			// Inflate inner meeting picker if this list is download
			// list(available for download).
			v = inflater.inflate(R.layout.portal_projects_list_fragment, container,
					false);
		}

		// List of downloaded or available projects
		if (!mIsDownloadedView) {
			mList = appState.getProjectsList();
		} else {
			// Downloaded projects are kept per project name, so the current name selects which set
			// is shown.
			mList = appState.getDownloadedProjectsList(appState
					.getProjectName());
			// Adding optionsMenu, needed direct here otherwise the options
			// menu is not instantiated at onCreateOptionsMenu().
			setHasOptionsMenu(true);
		}
		
		mListView = (DynamicListView) v.findViewById(R.id.dynamiclistview);
		// The adapter is connected to the list of downloaded or available
		// projects
		mAdapter = new ProjectsTableAdapter(appState,
				android.R.layout.simple_list_item_1, R.id.title, mList,
				mIsDownloadedView);

		if (mIsDownloadedView) {
			
			// Rows in the downloaded list are removed through a dismiss with undo; onDismiss
			// removes each project from the adapter and notifies the host once per row.
			TimedUndoAdapter mTimedUndoAdapter = new TimedUndoAdapter(mAdapter,
					getActivity(), new OnDismissCallback() {
						@Override
						public void onDismiss(@NonNull ViewGroup listView,
								@NonNull int[] reverseSortedPositions) {
							// Positions arrive highest first, so removing one row does not shift
							// the indices of the rows still to be removed.
							for (int position : reverseSortedPositions) {
								mAdapter.removeProject(position);
								mCallback.onProjectedDeleted();
							}
						}
					});
			mTimedUndoAdapter.setAbsListView(mListView);
			mListView.setAdapter(mTimedUndoAdapter);
			
		} else {
			mListView.setAdapter(this.mAdapter);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Get the item clicked
				Project proj = mList.get(position);
				// The position is used as an index into mList, which the adapter also shows.
				projectOnClick(proj, position, v);

			}
		});

		if (!mIsDownloadedView) {
			// Enable pull to refresh layout if file is not download file.
			mSwipeLayout = (SwipeRefreshLayout) v
					.findViewById(R.id.swipe_container);
			mSwipeLayout.setOnRefreshListener(this);
			mSwipeLayout.setColorScheme(R.color.holo_blue_bright,
					R.color.holo_green_light, R.color.holo_orange_light,
					R.color.holo_red_light);
		}
		return v;
	}

	/**
	 * Fetches the list again from Global for the current view type and hands it to the adapter. It
	 * calls notifyDataSetChanged, so it is meant to run on the UI thread.
	 */
	public void reloadData() {

		// If downloaded file is inflated
		if (mIsDownloadedView) {
			mList = appState.getDownloadedProjectsList(appState
					.getProjectName());
		} else {
			// Project download list(available file)
			mList = appState.getProjectsList();
		}
		mAdapter.setData(mList);
		mAdapter.notifyDataSetChanged();
	}

	private void projectOnClick(final Project proj, final int position,
			final View view) {

		// Check that file can be download
		
		LogHelper.debug(TAG, "zipFileSize: " + proj.getZipFileSize() + ", free space: " + appState.getFreeAppSpace());

		// The space check is skipped in edit mode and for projects that are already downloaded.
		// The zip size times three must fit in the free space: for example, a size of 100 with 250
		// free gives 300 > 250, so only a toast is shown.
		if (!mIsInEditMode
				&& !appState.getDownloadedProjectsList(appState.getProjectName()).contains(proj)
				&& proj.getZipFileSize() * 3 > appState.getFreeAppSpace()) {
			Toast.makeText(getActivity(),
					R.string.not_enough_available_space, Toast.LENGTH_LONG)
					.show();

		} else {

			// Fetch the list of downloaded projects, if clicked project is
			// available, open it directly
			ArrayList<Project> downloadedList = appState
					.getDownloadedProjectsList(appState.getProjectName());

			// Swipe is enabled just long enough to dismiss this one row and then disabled again,
			// so in edit mode rows are deleted by tapping, not by swiping.
			if (mIsInEditMode) {
				mListView.enableSimpleSwipeUndo();
				mListView.dismiss(position);
				mListView.disableSwipeToDismiss();
			} else if (downloadedList.contains(proj)) {
				openProject(proj);
			} else if (mAdapter.getActiveDownloads().containsKey(
					proj.getName())) {
				RequestHandle handle = mDownloadHandles.remove(proj.getName());
				if (handle != null) {
					handle.cancel(true);
				}
				mAdapter.removeActiveDownload(proj.getName());
			} else {

				// Fetch password if any
				String storedPassword = appState.getSharedPreferences().getString(
						(new StringBuilder()).append(
								"INNER_PROJECT_PASSWORD_")
								.append(proj.getName()).toString(), "");

				// proj.getPassword() holds a hex SHA-1 hash. The dialog is shown only when the
				// project has one and the stored hash for this project name differs; once a
				// correct hash is saved, later downloads skip the dialog.
				if (proj.getPassword().length() > 0
						&& !storedPassword.equals(proj.getPassword())) {
					// Show password dialog

					final AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					View dialogView = getActivity().getLayoutInflater()
							.inflate(R.layout.dialog_password, null);
					dialogView.setMinimumWidth((int) (400));
					final EditText password = (EditText) dialogView
							.findViewById(R.id.dialog_password_edit_text);
					Button save = (Button) dialogView
							.findViewById(R.id.dialog_password_save);

					save.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Hex.encodeHex gives lowercase hex, so the comparison below matches
							// only if the project's hash is stored in lowercase.
							String passSha1 = new String(
									Hex.encodeHex(DigestUtils.sha1(password
											.getText().toString())));

							if (proj.getPassword().equals(passSha1)) {
								// Add GA
								appState.addEvent(Global.GAClickName.PROJECT,
										"Correct password", proj.getTitle());
								// Save the correct password
								SharedPreferences.Editor editor = appState
										.getSharedPreferences().edit();
								editor.putString(
										(new StringBuilder())
												.append("INNER_PROJECT_PASSWORD_")
												.append(proj.getName())
												.toString(), passSha1);
								// commit writes synchronously, so the saved hash is already in
								// place when the download starts.
								editor.commit();
								// Download the project
								downloadProject(proj, view, position, null,
										null);
							} else {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getActivity(),
												R.string.wrong_password,
												Toast.LENGTH_SHORT).show();
									}
								});
							}
							// The dialog closes after both a right and a wrong password; a wrong
							// one just leaves the project undownloaded.
							dialog.dismiss();
						}

					});

					Button cancel = (Button) dialogView
							.findViewById(R.id.dialog_password_cancel);
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					// The listeners read the dialog field when clicked, so it must be assigned
					// here before the dialog is shown.
					dialog = builder.create();
					dialog.setView(dialogView, 0, 0, 0, 0);
					dialog.show();

				} else {
					downloadProject(proj, view, position, null, null);
				}

			}
		}
	}

	/**
	 * Has two callers: a row click passes the row view with a null pbIn and statusText, while the
	 * add-project dialog passes a null view, position 0 and its own progress bar and text. It
	 * queues the logo download, marks the project active in the adapter, starts the zip request
	 * and stores its handle.
	 */
	private void downloadProject(final Project proj, View view,
			final int position, final ProgressBar pbIn, final TextView statusText) {
		
		appState.addEvent(Global.GAClickName.PROJECT, "download",
				proj.getTitle());

		String managerName = appState.getRootProjectName();
		
		// A non-empty logo value is appended directly to the project's server path; otherwise a
		// default name built from the project name is used.
		if(proj.getLogo().length() > 0){
			appState.addDownloadJob(
                    "https://www.portal.example/servers/" + proj.getName() + proj.getLogo(), managerName, null);
		} else {
			appState.addDownloadJob(
                    "https://www.portal.example/servers/" + proj.getName() + "/logo_" + proj.getName() + ".png",
					managerName, null);
		}
		
		final ProgressBar pb;
		if (pbIn == null) {
			// With no progress bar passed in, view must be the clicked row.
			pb = (ProgressBar) view.findViewById(R.id.project_progress_bar);
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(0);
		} else {
			pb = pbIn;
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(0);
		}
		// The adapter's active entry makes the row draw as downloading and lets projectOnClick
		// recognise a second click as a cancel.
		mAdapter.setActiveDownload(proj.getName(), 0);

		final String zipUrl = "https://www.portal.example/servers/" + proj.getName()
				+ "/" + proj.getName() + ".zip";

		LogHelper.debug(TAG, "Download zipFile: " + zipUrl);

		RequestHandle handle = mClient.get(zipUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);

				// The percentage is kept in the adapter so the row can redraw correctly after
				// scrolling; for example, 5,000,000 of 20,000,000 bytes gives 25.
				mAdapter.setActiveDownload(proj.getName(), (int) (bytesWritten * 100 / totalSize));

				// Find the progress bar and status text of the visible row
				final TextView tv;
				final ProgressBar pb;
				if (pbIn == null) {
					// Only a row that is on screen can be updated. Its child index is the position
					// minus the first visible position: position 12 with 10 first visible gives
					// child 2.
					if (mListView.getFirstVisiblePosition() <= position
							&& mListView.getLastVisiblePosition() >= position) {
						int wantedChild = position
								- mListView.getFirstVisiblePosition();
						pb = (ProgressBar) mListView.getChildAt(wantedChild)
								.findViewById(R.id.project_progress_bar);
						tv = (TextView) mListView.getChildAt(wantedChild)
								.findViewById(R.id.project_location);
					} else {
						tv = null;
						pb = null;
					}
				} else {
					tv = statusText;
					pb = pbIn;
				}
				if (pb != null) {
					// Here the bar counts bytes, while the adapter stores a percentage.
					pb.setMax((int) totalSize);
					pb.setProgress((int) bytesWritten);
				}
				if (tv != null) {
					// Bytes are divided twice by 1024, so 1,572,864 bytes shows as 1.50;
					// String.format uses the default locale, so the decimal separator can be a
					// comma.
					tv.setText("(" + String.format("%.2f",
							((float) bytesWritten / 1024 / 1024))
							+ "MB/"
							+ String.format("%.2f",
									((float) totalSize / 1024 / 1024)) + "MB)");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				// On failure only the active state is cleared; the dialog is closed only for a
				// download started from the add-project dialog.
				mAdapter.removeActiveDownload(proj.getName());

				if (pbIn != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {

				final TextView tv;
				if (pbIn == null) {
					if (mListView.getFirstVisiblePosition() <= position
							&& mListView.getLastVisiblePosition() >= position) {
						int wantedChild = position
								- mListView.getFirstVisiblePosition();
						tv = (TextView) mListView.getChildAt(wantedChild)
								.findViewById(R.id.project_location);
					} else {
						tv = null;
					}
				} else {
					tv = statusText;
				}
				if (tv != null) {
					// Tells the user that unpacking has started, on the visible row or in the
					// dialog text.
					tv.setText("Packar upp...");
				}

				LogHelper.debug(TAG, "onSuccess() - statusCode: " + statusCode);
				LogHelper.debug(TAG, "Headers: ");

				Date lastModified = null;
				String contentType = "";

				for (Header h : headers) {
					LogHelper.debug(TAG, "Head: " + h.getName() + " - "
							+ h.getValue());

					if (h.getName().equalsIgnoreCase("last-modified")) {
						// Last-Modified is parsed in the HTTP date format with an English locale
						// so that day and month names parse on any device; a parse failure leaves
						// lastModified null.
						SimpleDateFormat inFormat = new SimpleDateFormat(
								"EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

						try {
							lastModified = inFormat.parse(h.getValue());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else if (h.getName().equalsIgnoreCase("Content-Type")) {
						contentType = h.getValue();
					}
				}

				LogHelper.debug(TAG, "Last-modified zip: " + lastModified);
				LogHelper.debug(TAG, "Content-Type: " + contentType);

				// The Content-Type must equal application/zip apart from case; any other value,
				// including one with parameters, ends the download without writing anything.
				if (!contentType.equalsIgnoreCase("application/zip")) {
					mAdapter.removeActiveDownload(proj.getName());
					return;
				} else {
					mAdapter.removeActiveDownload(proj.getName());
				}

				try {
					// Create an empty file, we will write to this file later
					File file = appState.getRootFile("" + proj.getName() + ".zip");
					LogHelper.debug(TAG, "File: " + file.getAbsolutePath());
					// A failure to create the file is only logged; the write below then reports
					// its own error.
					file.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				try {
					// Write to the created empty file
					OutputStream os = appState.getRootFileOutputStream(""
							+ proj.getName() + ".zip");
					try {
						// The whole body is already in memory and is written in one call; finally
						// closes the stream even if the write throws.
						os.write(binaryData);
					} finally {
						os.close();
					}

					// If last modified is not null
					if (lastModified != null) {
						// Gives the local zip the server's modification time, when the header was
						// present and parsed.
						appState.getRootFile("" + proj.getName() + ".zip")
								.setLastModified(lastModified.getTime());
					}

					// Get path to @proj .zip file
					String downloadedZipPath = appState.getRootStoragePath()
							+ "/" + proj.getName() + ".zip";

					// Make sure the zip file is downloaded
					if (new File(downloadedZipPath).exists()) {

						// Create a local path
						String location = appState.getRootStoragePath()
								+ "/" + proj.getName() + "/";
						// Files are unpacked into a folder named after the project under root
						// storage.
						new File(location).mkdirs();
						// Unzip the downloaded file above
						new Decompress(downloadedZipPath, location,
								appState, true, true,
								new Decompress.DecompressListener() {
									// UI work is posted with runOnUiThread and skipped when the
									// fragment is no longer attached; the dialog is still
									// dismissed in either case.
									public void onDecompressFailed() {
										LogHelper
												.debug(TAG,
														"onDecompressFailed, project: "
																+ proj);
										if (getActivity() != null) {
											getActivity().runOnUiThread(
													new Runnable() {
														public void run() {
															Toast.makeText(
																	appState,
																	R.string.meeting_not_downloaded,
																	Toast.LENGTH_SHORT)
																	.show();
															mAdapter.notifyDataSetChanged();
														}
													});
										}
										if (dialog != null)
											dialog.dismiss();
									}

									public void onDecompressCompleted() {
										LogHelper.debug(TAG,
												"onDecompressCompleted, adding project: "
														+ proj);

										// Add projects to memory
										appState.addDownloadedProjectToList(proj);

										if (getActivity() != null) {
											getActivity().runOnUiThread(
													new Runnable() {
														public void run() {
															mAdapter.notifyDataSetChanged();
															mCallback.onProjectedDownloaded();
														}
													});
										}
										if (dialog != null)
											dialog.dismiss();
									}
								}).start();

					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					if (dialog != null)
						dialog.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
					if (dialog != null)
						dialog.dismiss();
				}

			}
		});
		// Stored after get returns, so a cancel click can find the handle while the request runs.
		mDownloadHandles.put(proj.getName(), handle);

		LogHelper.debug(TAG, "Download proj: " + proj.getTitle() + ", name: "
				+ proj.getName());
		mAdapter.notifyDataSetChanged();
	}

	private void openProject(Project project) {
		appState.addEvent(Global.GAClickName.PROJECT, "enter",
				project.getTitle());
		Toast.makeText(getActivity(), R.string.opening, Toast.LENGTH_SHORT)
				.show();

		// Global's per-project fields are reset before the new project is set, so the reset cannot
		// clear it.
		appState.resetAllFields();
		appState.setInnerProject(project);

		BackgroundThread.checkFavoriteFilesAndNotes(appState);

		// Open project activity
		Intent i = new Intent(getActivity(), ConferenceHomeActivity.class);
		i.putExtra("show_actionbar", true);
		i.putExtra("title", project.getTitle());
		startActivity(i);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogHelper.debug(this.getClass().toString(), "onCreateOptionsMenu()");
		// Clearing first stops items from being added twice when the menu is rebuilt.
		menu.clear();

		inflater.inflate(R.menu.menu_portal_downloaded, menu);
		ActionBarHelper.setImageFilter(menu, getActivity());
		
		MenuItem editItem = menu
				.findItem(R.id.action_edit_downloaded_projects);
		// Each menu rebuild leaves edit mode and disables swipe, so the edit item's title and the
		// mode stay in step.
		mIsInEditMode = false;
		mAdapter.setIsInEditMode(false);
		mListView.disableSwipeToDismiss();
		editItem.setTitle(R.string.edit);
		
		MenuItem addProjectItem = menu
				.findItem(R.id.action_add_project);

		// The add-project item is shown only in the downloaded view, and only when the current
		// project's settings allow adding projects by password.
		if(mIsDownloadedView && appState.getSL(appState.getProjectName()).isUseAddProjectsByPassword()){
			addProjectItem.setVisible(true);
		} else {
			addProjectItem.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
			return true;
		}
		// Fragment specific action bar items
		else if (item.getItemId() == R.id.action_edit_downloaded_projects) {
			// Leaving edit mode turns swipe off again; entering it does not turn swipe on, since
			// deletion happens by tapping in projectOnClick.
			if (mIsInEditMode) {
				mListView.disableSwipeToDismiss();
				item.setTitle(R.string.edit);
				mIsInEditMode = false;
				mAdapter.setIsInEditMode(false);
				mAdapter.notifyDataSetChanged();
			} else {
				item.setTitle(R.string.done);
				mIsInEditMode = true;
				mAdapter.setIsInEditMode(true);

				Toast.makeText(getActivity(),
						R.string.press_to_delete,
						Toast.LENGTH_SHORT).show();
				mAdapter.notifyDataSetChanged();
			}
		} else if (item.getItemId() == R.id.action_add_project){
				addProjectOnClick();
		}
		// For the edit and add items, the return value comes from the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a code dialog, posts the SHA-1 hex of the entered code with this app's project name,
	 * and on a 200 reply builds a Project from the JSON and downloads it using the dialog's
	 * progress bar and text.
	 */
	public void addProjectOnClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_password, null);
		dialogView.setMinimumWidth((int) (400));

		final EditText password = (EditText) dialogView.findViewById(R.id.dialog_password_edit_text);
		final TextView text = (TextView) dialogView.findViewById(R.id.dialog_password_text);
		final ProgressBar progress = (ProgressBar) dialogView.findViewById(R.id.dialog_password_progress);
		text.setVisibility(View.GONE);

		final Button okButton = (Button) dialogView.findViewById(R.id.dialog_password_save);
		Button cancel = (Button) dialogView.findViewById(R.id.dialog_password_cancel);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				text.setVisibility(View.VISIBLE);
				text.setText("Autentisierar...");

				String pass = password.getText().toString();
				
				// Only the hash of the code is sent, as lowercase hex.
				String passSha1 = new String(Hex.encodeHex(DigestUtils.sha1(pass)));
				
				RequestParams params = new RequestParams();
				params.put("get_project", "true");
				params.put("code", passSha1);
				params.put("client_id", appState.getProjectName());

				mClient.post("https://www.portal.example/kas/AppProjectServlet",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {

								// Input is hidden after any successful reply; status codes other
								// than 203 and 200 leave the dialog open with no input.
								okButton.setVisibility(View.GONE);
								password.setVisibility(View.GONE);
								
								LogHelper.debug(TAG, "status(): " + statusCode);
								
								String response = new String(responseBody);
								LogHelper.debug(TAG, "onSuccess(): " + response);

								if (statusCode == 203) {
									Toast.makeText(getActivity(),
											R.string.wrong_credentials,
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								} else if (statusCode == 200) {
									try {
										// name, title, location, password, zip_size and logo are
										// required; if any is missing, JSONException shows the
										// login error and closes the dialog.
										JSONObject json = new JSONObject(response);
										Project proj = new Project();
										proj.setName(json.getString("name"));
										proj.setTitle(json.getString("title"));
										proj.setLocation(json.getString("location"));
										proj.setPassword(json.getString("password"));
										proj.setZipFileSize(json.getDouble("zip_size"));
										proj.setLogo(json.getString("logo"));
										
										// The dates are optional and use yyyy-MM-dd; a date that
										// cannot be parsed is logged and left unset.
										DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

										if (json.has("date_starts")) {
											try {
												proj.setStarts(format.parse(json.getString("date_starts")));
											} catch	(ParseException e) {
												e.printStackTrace();
											}
										}
										
										if (json.has("date_ends")) {
											try {
												proj.setEnds(format.parse(json.getString("date_ends")));
											} catch	(ParseException e) {
												e.printStackTrace();
											}
										}
										
										text.setVisibility(View.VISIBLE);
										text.setText("Startar nedladdning...");

										// Passing a progress bar and a text view makes
										// downloadProject skip the row lookup, so the null view
										// and position 0 are never used.
										downloadProject(proj, null, 0, progress, text);

									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(getActivity(),
												R.string.could_not_login,
												Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								}
							}
							

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								LogHelper.debug(TAG, "onFailure(), status: " + statusCode);
								// A network failure leaves the dialog open with the input still
								// shown, so the user can try again.
								text.setText("Det gick tyvärr inte att " +
										"autentisiera, var god kontrollera din" +
										" internetanslutning.");
							}
						});

			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = builder.create();
		dialog.setView(dialogView, 0, 0, 0, 0);
		dialog.show();
	}
	
    public void launchRingDialog(View view) {
        // Shows a progress dialog that cannot be cancelled and dismisses it from a background
        // thread after 3000 ms; an interrupted sleep still reaches the dismiss.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading meeting...", true);
        ringProgressDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (Exception e) {

                }
                ringProgressDialog.dismiss();
            }
        }).start();
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
	@Override
	public void onRefresh() {

		final Handler handle = new Handler();
		// After 10,000 ms a refresh that is still spinning is stopped with a toast; the activity
		// check skips this once the fragment is detached.
		handle.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Give up the refresh if it is still running
				if (mSwipeLayout.isRefreshing() && getActivity() != null) {
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(getActivity() , "Kunde inte uppdatera", Toast.LENGTH_SHORT).show();
				}
			}
		}, 10000);

		DownloadJob.OnDownloadListener jobListener = new DownloadJob.OnDownloadListener() {
			@Override
			public void onDownloaded() {
				// The plist is parsed in the listener's callback before the attach check, so
				// Global's list is updated even if the fragment has gone.
				PlistHelper.parseFile("projects.plist", "projects.plist", appState
						.getRootProjectName(), appState);
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The old list is cleared and replaced by Global's current list, which is
						// then handed to the adapter.
						mList.clear();
						mList = appState.getProjectsList();
						mAdapter.setData(mList);
						mAdapter.notifyDataSetChanged();
						mSwipeLayout.setRefreshing(false);
						mCallback.onProjectedDownloaded();
						
					}
				});
				
			}

			@Override
			public void onDownloadFailed() {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						mSwipeLayout.setRefreshing(false);
						Toast.makeText(getActivity(), getString(R.string.updating_failed), Toast.LENGTH_SHORT).show();
					}
				});

			}

			@Override
			public void onAlreadyLatestVersion() {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The stored file may be newer than the list shown: the update at start stores and parses it
						reloadData();
						mSwipeLayout.setRefreshing(false);
						Toast.makeText(getActivity(), getString(R.string.up_to_date), Toast.LENGTH_SHORT).show();
					}
				});
			}

		};
		
		// Queues a fresh download of the project list under the root project name; the outcome
		// arrives in one of the three listener methods.
		appState.addDownloadJob("/projects.plist", appState.getRootProjectName(), jobListener);
	}

}
