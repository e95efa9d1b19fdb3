package com.aldadex.general.exhibitorScan.ServerHelper;

import com.aldadex.general.callBack.Callback;
import com.aldadex.general.exhibitorScan.ExhibitorUser;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.NameObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * Talks to the exhibitor scan server for the signed-in exhibitor user: sign in, upload of scanned
 * or edited people, and fetch of the people scanned so far. The scans live in the attender
 * favourites list "exhibitor_scans"; their sync flags record what the server has.
 */
public class ExhibitorScanServerHelper {

	private static final String TAG = "ExhibitorScanServerHelper";

	public static final String URL = "https://www.vendor.example/kas/ExhibitorScanServlet";
	public static final String SCANS = "exhibitor_scans";

	private static ExhibitorScanServerHelper instance;

	private AsyncHttpClient mClient = new AsyncHttpClient(false, 80, 443);

	public static synchronized ExhibitorScanServerHelper getInstance() {
		if (instance == null) {
			instance = new ExhibitorScanServerHelper();
		}
		return instance;
	}

	/**
	 * Signs in; a 200 reply carries the exhibitor user as JSON, 400 means wrong credentials.
	 * passwordHash is the SHA-1 hex of the password, as for the app users.
	 */
	public void login(String username, String passwordHash, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("login", "login");
		params.put("project", Global.getAppState().getProjectName());
		params.put("username", username);
		params.put("password", passwordHash);
		mClient.post(URL, params, handler);
	}

	/**
	 * Sends one person: isNew for a fresh scan, otherwise an edit of an uploaded one. On success
	 * the matching sync flag is set in the stored list. The callback, if any, gets onUpdate(ok).
	 */
	public void uploadPersonToServer(final NameObject person, final Callback callback, final boolean isNew) {
		ExhibitorUser user = Global.getLoggedInExhibitorUser();
		if (user == null) return;

		RequestParams params = userParams(user);
		params.put(isNew ? "upload_person" : "edit_person", "true");
		params.put("person", person.toJSON().toString());

		LogHelper.debug(TAG, "uploadPersonToServer(): " + person.getId() + ", new: " + isNew);
		mClient.post(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogHelper.debug(TAG, "uploadPersonToServer, onSuccess: " + statusCode);
				Global appState = Global.getAppState();
				if (isNew) {
					appState.setNameObjectUploadedToAttenderFavorites(person.getId(), true, SCANS);
				} else {
					appState.setNameObjectModificationUploadedToAttenderFavorites(person.getId(), true, SCANS);
				}
				if (callback != null) callback.onUpdate(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug(TAG, "uploadPersonToServer, onFailure: " + statusCode);
				if (callback != null) callback.onUpdate(false);
			}
		});
	}

	/**
	 * Uploads the stored scans the server does not have yet, and the edits it has not seen.
	 */
	public void uploadNotUploadedAndModifiedPersons() {
		if (Global.getLoggedInExhibitorUser() == null) return;

		// A copy, as fetches and uploads replace entries of the stored list meanwhile.
		for (NameObject person : new ArrayList<NameObject>(Global.getAppState().getAttenderFavoritesList(SCANS))) {
			if (!person.isSyncedToServer()) {
				uploadPersonToServer(person, null, true);
			} else if (!person.isModificationSyncedToServer()) {
				uploadPersonToServer(person, null, false);
			}
		}
	}

	/**
	 * Fetches the people this exhibitor has scanned (a JSON array) and adds those missing from
	 * the stored list, e.g. scans made on another device. The callback gets onUpdate(ok).
	 */
	public void getScannedPersonsFromServer(final Callback callback) {
		ExhibitorUser user = Global.getLoggedInExhibitorUser();
		if (user == null) return;

		RequestParams params = userParams(user);
		params.put("get_persons", "true");

		mClient.post(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				LogHelper.debug(TAG, "getScannedPersonsFromServer, onSuccess: " + statusCode);
				Global appState = Global.getAppState();
				ArrayList<NameObject> scans = appState.getAttenderFavoritesList(SCANS);
				try {
					JSONArray persons = new JSONArray(new String(responseBody));
					for (int i = 0; i < persons.length(); i++) {
						NameObject person = new NameObject();
						person.setAttributesFromExhibitorScan(persons.getJSONObject(i));
						person.setSyncedToServer(true);
						person.setModificationSyncedToServer(true);
						if (!scans.contains(person)) {
							scans.add(person);
						}
					}
					appState.setNameObjectsToAttenderFavorites(scans, SCANS);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onUpdate(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				LogHelper.debug(TAG, "getScannedPersonsFromServer, onFailure: " + statusCode);
				callback.onUpdate(false);
			}
		});
	}

	private RequestParams userParams(ExhibitorUser user) {
		RequestParams params = new RequestParams();
		params.put("project", Global.getAppState().getProjectName());
		params.put("exhibitor_id", user.getExhibitorId());
		params.put("username", user.getUsername());
		return params;
	}
}
