package com.aldadex.general.cme;

import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.plist.PListHandler;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the CME self tests of a client. Each CME project of the client has its self tests in
 * "cme_self_tests_<projectId>.plist" (an array of self test dictionaries) in the storage of the
 * project's client, or bundled in raw; the files are downloaded by Global and SettingsList.
 */
public class CMEHelper {

	private static final String TAG = "CMEHelper";

	/**
	 * All self tests of the client's projects, the restricted projects of the logged-in user
	 * included. Projects whose file is neither downloaded nor bundled give none.
	 */
	public static ArrayList<CMESelfTest> getSelfTests(String client, Global appState) {
		ArrayList<CMESelfTest> selfTests = new ArrayList<CMESelfTest>();

		for (CMEProject project : appState.getCMEProjectsList(client)) {
			String projectClient = project.getClient() != null && project.getClient().length() > 0 ? project.getClient() : client;
			File file = new File(appState.getStoragePath(projectClient), "cme_self_tests_" + project.getId() + ".plist");

			LogHelper.debug(TAG, "getSelfTests, file: " + file + ", exists: " + file.exists());

			// Like the other project files: the stored copy, otherwise the bundled one
			int rawId = appState.getResourceIDFromRaw(file.getName());
			if (!file.exists() && rawId == 0)
				continue;

			NSObject root = (file.exists() ? new PListHandler(file, appState)
					: new PListHandler(appState.getResources().openRawResource(rawId), appState)).getRootNode();
			if (root instanceof NSArray) {
				NSArray array = (NSArray) root;
				for (int i = 0; i < array.count(); i++) {
					selfTests.add(new CMESelfTest((NSDictionary) array.objectAtIndex(i)));
				}
			}
		}

		return selfTests;
	}

	/**
	 * The self test that belongs to the program event with the given id, or null. The user may
	 * be null; only the client decides which self tests are searched.
	 */
	public static CMESelfTest getSelfTestToSessionId(CMEUser user, String client, int sessionId, Global appState) {
		for (CMESelfTest selfTest : getSelfTests(client, appState)) {
			if (selfTest.getSessionId() == sessionId)
				return selfTest;
		}

		return null;
	}
}
