package com.aldadex.general.plist;

import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Reads project plist files, preferring a stored copy and otherwise the bundled raw resource, and
 * hands the parsed data to the application state. The plist twin of JSONFileHelper.
 */
public class PlistHelper {

	private static final String TAG = "PlistHelper";

	/**
	 * Parses fileName as the kind of file type names (the type is matched by its start, so
	 * "about_sv.plist" counts as "about") and hands the result to Global through its setters.
	 *
	 * Data of a project (scheme, people, maps, exhibitors, info, configs, ...) is applied only
	 * when projectName is the open project. Exceptions: settings.plist is always applied (Global
	 * keeps the first settings it gets), projects.plist belongs to the root project, and the CME
	 * files are read from the CME client's folder. For a people list (type "people") fileName is
	 * also the key the list is kept under. Names that do not end in ".plist" are not parsed.
	 */
	public static void parseFile(String fileName, String type, String projectName, Global appState) {

		LogHelper.debug(TAG, "parseFile, filename: " + fileName + ", type: " + type + ", project: " + projectName);

		// Same rule as JSONFileHelper: "_iOS_" files are never parsed, "_android_" files only for
		// the current version code.
		if (fileName.contains("_iOS_")) {
			LogHelper.debug(TAG, "parseFile, skipping iOS specific file: " + fileName);
			return;
		} else if (fileName.contains("_android_") && !fileName.contains("_v" + appState.getVersionCode())) {
			LogHelper.debug(TAG, "parseFile, skipping file for another android version: " + fileName
					+ ", current version: " + appState.getVersionCode());
			return;
		}

		if (!fileName.endsWith(".plist")) return;

		PListHandler handler;
		if (type.startsWith("settings")) {
			// Settings are looked up without the language variants: finding those asks Global for
			// the settings, which would parse settings.plist again.
			handler = getHandler(appState.getFile(fileName, projectName), fileName, appState);
		} else {
			Object rawOrFile = appState.getFileOrRawWithAppVersionAndOrLanguage(fileName, projectName);
			if (rawOrFile instanceof Integer) {
				handler = new PListHandler(appState.getResources().openRawResource((Integer) rawOrFile), appState);
			} else {
				File f = (File) rawOrFile;
				if (f == null || !f.exists()) {
					LogHelper.debug(TAG, "parseFile, no such file: " + fileName);
					return;
				}
				handler = new PListHandler(f, appState);
			}
		}
		if (handler == null || handler.getRootNode() == null) {
			LogHelper.debug(TAG, "parseFile, nothing parsed: " + fileName);
			return;
		}

		boolean isOpenProject = appState.getProjectName().equals(projectName);

		if (type.startsWith("settings")) {
			SettingsList sl = handler.parseSettings();
			if (sl != null) {
				appState.setSettingsList(sl);
			}
		} else if (type.startsWith("localized_strings")) {
			HashMap<String, String> map = handler.parseLocalizationMap();
			if (map != null && isOpenProject) {
				appState.setLocalizationMap(map);
			}
		} else if (type.startsWith("home_config")) {
			HomeConfig hc = handler.parseHomeConfig();
			if (hc != null && isOpenProject) {
				appState.setHomeConfig(hc);
			}
		} else if (type.startsWith("sliding_menu")) {
			SlideMenuConfig smc = handler.parseSlideMenuConfig();
			if (smc != null && isOpenProject) {
				appState.setSlideMenuConfig(smc);
			}
		} else if (type.startsWith("config") || type.equals(projectName + "_config.plist")) {
			ConfigList cl = handler.parseConfigList();
			if (cl != null && isOpenProject) {
				appState.setConfigList(cl);
			}
		} else if (type.startsWith("scheme")) {
			// The handler sets the scheme itself when the project is open.
			if (handler.parseSchemeList(projectName) != null && isOpenProject) {
				appState.checkScheduleFavorites(projectName);
			}
		} else if (type.startsWith("name_objects")) {
			HashMap<Integer, NameObject> nameObjectsMap = handler.parseNameObjectsList(projectName);
			if (nameObjectsMap != null && isOpenProject) {
				appState.setNameObjectsMap(nameObjectsMap);
			}
		} else if (type.startsWith("people")) {
			ArrayList<NameObject> people = handler.parseNameObjectsArray();
			if (people != null && isOpenProject) {
				appState.setAttendersList(fileName, people);
			}
		} else if (type.startsWith("projects")) {
			ArrayList<Project> projects = handler.parseProjectsList();
			if (projects != null && appState.getRootProjectName().equals(projectName)) {
				appState.setProjectsList(projects);
			}
		} else if (type.startsWith("map_config")) {
			ArrayList<MapObject> mapList = handler.parseMapList(projectName);
			if (mapList != null && isOpenProject) {
				appState.setMapList(mapList);
			}
		} else if (type.startsWith("map_info")) {
			ArrayList<MapRoomObject> mapRoomList = handler.parseMapRoomList();
			if (mapRoomList != null && isOpenProject) {
				HashSet<String> mapRoomIds = new HashSet<String>();
				for (MapRoomObject room : mapRoomList) {
					mapRoomIds.add(room.getId());
				}
				appState.setMapRoomList(mapRoomList);
				appState.setMapRoomIds(mapRoomIds);
			}
		} else if (type.startsWith("exhibitors")) {
			ArrayList<ExhibitorObject> exhibitorList = handler.parseExhibitorList(projectName);
			if (exhibitorList != null && isOpenProject) {
				appState.setExhibitorList(exhibitorList);
				// Exhibitor favorites are rechecked only after the new list is set.
				appState.checkExhibitorFavorites(projectName);
			}
		} else if (type.startsWith("about")) {
			ArrayList<ExhibitorObject> aboutList = handler.parseAboutInfoList(projectName);
			if (aboutList != null && isOpenProject) {
				appState.setAboutInfoList(aboutList, projectName);
			}
		} else if (type.startsWith("humor")) {
			ArrayList<ExhibitorObject> humorList = handler.parseAboutInfoList(projectName);
			if (humorList != null && isOpenProject) {
				appState.setHumorFoodList(humorList);
			}
		} else if (type.startsWith("my_event_config")) {
			ArrayList<MyEventObject> myEventList = handler.parseMyEventList();
			if (myEventList != null && isOpenProject) {
				appState.setMyEventList(myEventList);
			}
		} else if (type.startsWith("unconference")) {
			HashMap<String, Integer> unconferenceMap = handler.parseUnconferenceMap();
			if (unconferenceMap != null && isOpenProject) {
				appState.setUnconferenceMap(unconferenceMap);
			}
		} else if (type.startsWith("form")) {
			ArrayList<FormSectionObject> formList = handler.parseFormList(projectName);
			if (formList != null && isOpenProject) {
				appState.setFormList(formList);
			}
		} else if (type.startsWith("cme_presenters")) {
			ArrayList<CMEPresenter> presenters = handler.parseCMEPresenters();
			if (presenters != null) {
				appState.setCMEPresentersList(presenters);
			}
		} else if (type.startsWith("cme_projects")) {
			ArrayList<CMEProject> cmeProjects = handler.parseCMEProjects();
			if (cmeProjects != null) {
				appState.setCMEProjectsList(cmeProjects);
			}
		} else if (type.startsWith("cme_statistics")) {
			HashMap<Integer, CMEStatistics> statistics = handler.parseCMEStatistics();
			if (statistics != null) {
				appState.setCMEStatisticsMap(statistics);
			}
		} else if (type.startsWith("downloadable_files")) {
			// A failed parse queues no new download.
			ArrayList<DownloadableFile> downloadableFiles = handler.parseDownloadableFiles();
			if (downloadableFiles != null && isOpenProject) {
				appState.downloadFiles(downloadableFiles, projectName, appState.getAtlasId());
			}
		} else {
			LogHelper.debug(TAG, "parseFile, no parser for type: " + type);
		}
	}

	/**
	 * The stored file if it exists, otherwise the raw resource of the same base name, otherwise
	 * null.
	 */
	private static PListHandler getHandler(File file, String fileName, Global appState) {
		if (file != null && file.exists()) {
			return new PListHandler(file, appState);
		}
		int rawId = appState.getResourceIDFromRaw(fileName.substring(fileName.lastIndexOf("/") + 1));
		if (rawId == 0) {
			return null;
		}
		InputStream in = appState.getResources().openRawResource(rawId);
		return new PListHandler(in, appState);
	}

	/**
	 * An info list (about.plist or any list an "L" button names), from storage with the version
	 * and language variants, otherwise from raw. Returns an empty list when neither exists.
	 */
	public static ArrayList<ExhibitorObject> parseAboutList(String fileName, String projectName, Global appState) {

		LogHelper.debug(TAG, "parseAboutList() - fileName: " + fileName);

		PListHandler handler = getVersionedHandler(fileName, projectName, appState);
		if (handler == null) {
			return new ArrayList<ExhibitorObject>();
		}
		ArrayList<ExhibitorObject> aboutInfoList = handler.parseAboutInfoList(projectName);
		return aboutInfoList == null ? new ArrayList<ExhibitorObject>() : aboutInfoList;
	}

	/**
	 * push.plist, looked up directly under the project storage path, otherwise from raw. Returns
	 * an empty list when neither exists.
	 */
	public static ArrayList<SentPush> parsePushList(String fileName, String projectName, Global appState) {

		LogHelper.debug(TAG, "parsePushList(), fileName: " + fileName);

		PListHandler handler = getHandler(new File(appState.getStoragePath(projectName), fileName), fileName, appState);
		if (handler == null) {
			return new ArrayList<SentPush>();
		}
		ArrayList<SentPush> pushList = handler.parsePushList();
		return pushList == null ? new ArrayList<SentPush>() : pushList;
	}

	/**
	 * A diagnosis list, looked up like an info list. Returns an empty list when there is none.
	 */
	public static ArrayList<Diagnose> parseDiagnoseList(String fileName, String projectName, Global appState) {

		LogHelper.debug(TAG, "parseDiagnoseList(), fileName: " + fileName);

		PListHandler handler = getVersionedHandler(fileName, projectName, appState);
		if (handler == null) {
			return new ArrayList<Diagnose>();
		}
		ArrayList<Diagnose> diagnoseList = handler.parseDiagnoseList();
		return diagnoseList == null ? new ArrayList<Diagnose>() : diagnoseList;
	}

	private static PListHandler getVersionedHandler(String fileName, String projectName, Global appState) {
		File file = appState.getFileWithAppVersionAndOrLanguage(fileName, projectName);
		if (file != null && file.exists()) {
			return new PListHandler(file, appState);
		}
		// Raw resources are matched by base name only: "dir/about.plist" gives "about.plist".
		int rawId = appState.getResourceIDFromRawWithAppVersionAndOrLanguage(fileName.substring(fileName.lastIndexOf("/") + 1));
		LogHelper.debug(TAG, "raw id for " + fileName + ": " + rawId);
		if (rawId == 0) {
			return null;
		}
		InputStream in = appState.getResources().openRawResource(rawId);
		return new PListHandler(in, appState);
	}
}
