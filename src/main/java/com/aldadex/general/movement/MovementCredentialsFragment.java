/*
 * Fills four fields with the decrypted Centuri and Medinet credentials and marks the dialog as
 * shown as soon as it is built. Save encrypts both pairs into preferences, copies them into
 * Global, tells the Centuri listener, and asks Global to fetch the Medinet cookie with the Medinet
 * listener. The static getters follow the same read path and also load the values into Global.
 * Encryption and decryption turn empty input, a missing Encryption or any failure into "", so
 * every read yields two strings and never null.
 */
package com.aldadex.general.movement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.aldadex.general.R;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;

import se.simbio.encryption.Encryption;

/**
 * Dialog where a user of the Movement project enters the user names and passwords of the two
 * booking systems (Centuri and Medinet). They are kept encrypted (Global.getEncryption) in the
 * project preferences; the static getters read them back for the web views.
 */
public class MovementCredentialsFragment extends DialogFragment {

	private static final String TAG = "MovementCredentials";

	/** IV of the credentials encryption (Global.getEncryption). */
	public static byte[] iv = new byte[]{12, 31, 7, 44, 90, 3, 18, 65, 27, 101, 5, 76, 33, 59, 14, 88};

	/**
	 * Public so other code can check it; onCreateDialog sets it to true.
	 */
	public static final String SHOWED_VIEW = "movement_credentials_showed_view";
	/**
	 * The four keys hold encrypted text in Global's shared preferences, or "" when a value was
	 * empty or could not be encrypted.
	 */
	private static final String CENTURI_USERNAME = "movement_centuri_username";
	private static final String CENTURI_PASSWORD = "movement_centuri_password";
	private static final String MEDINET_USERNAME = "movement_medinet_username";
	private static final String MEDINET_PASSWORD = "movement_medinet_password";

	/**
	 * Both listeners are optional. A null Centuri listener is skipped, while the Medinet one is
	 * passed to fetchMedinetCookie as it is, even when null.
	 */
	private Callback centuriCredentialsWrittenListener;
	private Callback medinetCookieFetchedListener;

	public static MovementCredentialsFragment newInstance() {
		return new MovementCredentialsFragment();
	}

	/**
	 * Told onUpdate(true) once new Centuri credentials are stored.
	 */
	public void setCenturiCredentialsWrittenListener(Callback listener) {
		this.centuriCredentialsWrittenListener = listener;
	}

	/**
	 * Handed to Global.fetchMedinetCookie after new Medinet credentials are stored.
	 */
	public void setMedinetCookieFetchedListener(Callback listener) {
		this.medinetCookieFetchedListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Global appState = (Global) getActivity().getApplicationContext();
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.movement_credentials, null);
		final EditText centuriUsername = (EditText) view.findViewById(R.id.movement_centuri_username);
		final EditText centuriPassword = (EditText) view.findViewById(R.id.movement_centuri_password);
		final EditText medinetUsername = (EditText) view.findViewById(R.id.movement_medinet_username);
		final EditText medinetPassword = (EditText) view.findViewById(R.id.movement_medinet_password);

		// Each call returns {username, password}.
		String[] centuri = readCredentials(appState, CENTURI_USERNAME, CENTURI_PASSWORD);
		String[] medinet = readCredentials(appState, MEDINET_USERNAME, MEDINET_PASSWORD);
		centuriUsername.setText(centuri[0]);
		centuriPassword.setText(centuri[1]);
		medinetUsername.setText(medinet[0]);
		medinetPassword.setText(medinet[1]);

		// The dialog is shown once on its own; after that only on request, whether it was saved
		// or cancelled.
		appState.getSharedPreferences().edit().putBoolean(SHOWED_VIEW, true).commit();

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.movement_credentials_title)
				.setView(view)
				.setPositiveButton(R.string.movement_save, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// User names are trimmed, but passwords are kept as typed, so leading or
						// trailing spaces stay part of the password.
						String cu = centuriUsername.getText().toString().trim();
						String cp = centuriPassword.getText().toString();
						String mu = medinetUsername.getText().toString().trim();
						String mp = medinetPassword.getText().toString();

						// Stored before Global and the listener are told, so anything that reads
						// preferences back afterwards gets the new pair.
						writeCredentials(appState, CENTURI_USERNAME, CENTURI_PASSWORD, cu, cp);
						writeCredentials(appState, MEDINET_USERNAME, MEDINET_PASSWORD, mu, mp);
						appState.setCenturiUsernameAndPassowrd(cu, cp);
						appState.setMedinetUsernameAndPassowrd(mu, mp);

						if (centuriCredentialsWrittenListener != null) {
							centuriCredentialsWrittenListener.onUpdate(true);
						}
						// Runs on every save, even when the Medinet fields are empty or unchanged.
						appState.fetchMedinetCookie(medinetCookieFetchedListener);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	/**
	 * Reads the stored Centuri credentials into Global and hands them to callback (if not null)
	 * as {username, password}; "" for what is not stored.
	 */
	public static void getCenturiCredentials(Global appState, Callback callback) {
		String[] credentials = readCredentials(appState, CENTURI_USERNAME, CENTURI_PASSWORD);
		// Global is updated whether or not a callback is given.
		appState.setCenturiUsernameAndPassowrd(credentials[0], credentials[1]);
		if (callback != null) {
			callback.onUpdate(credentials);
		}
	}

	/**
	 * As getCenturiCredentials, for Medinet.
	 */
	public static void getMedinetCredentials(Global appState, Callback callback) {
		String[] credentials = readCredentials(appState, MEDINET_USERNAME, MEDINET_PASSWORD);
		appState.setMedinetUsernameAndPassowrd(credentials[0], credentials[1]);
		if (callback != null) {
			callback.onUpdate(credentials);
		}
	}

	private static String[] readCredentials(Global appState, String usernameKey, String passwordKey) {
		SharedPreferences sp = appState.getSharedPreferences();
		return new String[]{decrypt(appState, sp.getString(usernameKey, "")), decrypt(appState, sp.getString(passwordKey, ""))};
	}

	/**
	 * One edit and a synchronous commit write both keys together.
	 */
	private static void writeCredentials(Global appState, String usernameKey, String passwordKey, String username, String password) {
		appState.getSharedPreferences().edit()
				.putString(usernameKey, encrypt(appState, username))
				.putString(passwordKey, encrypt(appState, password))
				.commit();
	}

	private static String encrypt(Global appState, String text) {
		Encryption encryption = appState.getEncryption();
		// An empty field is stored as "" without calling the cipher, and it reads back as "".
		if (text.length() == 0 || encryption == null) return "";
		try {
			return encryption.encrypt(text);
		} catch (Exception e) {
			LogHelper.debug(TAG, "encrypt failed: " + e);
			return "";
		}
	}

	private static String decrypt(Global appState, String text) {
		Encryption encryption = appState.getEncryption();
		// A missing preference arrives here as "" and returns "" without being decrypted.
		if (text.length() == 0 || encryption == null) return "";
		try {
			return encryption.decrypt(text);
		} catch (Exception e) {
			// Stored text that fails to decrypt reads as "", just like a value that was never
			// stored.
			LogHelper.debug(TAG, "decrypt failed: " + e);
			return "";
		}
	}
}
