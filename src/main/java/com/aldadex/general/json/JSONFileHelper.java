/*
 * Reads JSON content files for a project and pushes the parsed results into the shared Global
 * application state. parseFile skips platform- or version-specific file names, then finds the file
 * through Global, which returns either a downloaded File or a raw resource id. It builds a
 * JSONFileHandler and picks a parse method by the type prefix. Results are applied only when the
 * file belongs to the project currently loaded in Global. Some failed types queue the file for
 * download again. parseAboutList and parsePushList return their parsed lists to the caller,
 * falling back to raw resources when no stored file exists.
 */
package com.aldadex.general.json;

import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.push.SentPush;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class JSONFileHelper {
	
	private static final String TAG = "JSONFileHelper";
	
	public static void parseFile(String fileName, String type, String projectName, Global appState) {
		
		LogHelper.debug(TAG, "parseFile, filename: " + fileName +", type: "+ type);
		
		if(fileName.contains("_iOS_")) {
			LogHelper.debug(TAG, "parseFile, filename - : " + fileName +", type: "+ type);
			LogHelper.debug(TAG, "parseFile, filename - Skipping file due to iOS specific");
			return;
		} else if(fileName.contains("_android_") && !fileName.contains("_v"+appState.getVersionCode())) {
			LogHelper.debug(TAG, "parseFile, filename - : " + fileName +", type: "+ type);
			LogHelper.debug(TAG, "parseFile, filename - Skipping file due to android specific but not correct version. " +
												"Current version is: "+appState.getVersionCode());
			return;
		}
		
		int rawId = 0;
		File f = null;
		
		// The lookup returns an Integer raw resource id or a File. rawId stays 0 when a File comes
		// back, and 0 is later read as "no raw fallback".
		Object rawOrFile = appState.getFileOrRawWithAppVersionAndOrLanguage(fileName, projectName);
	
		if(rawOrFile instanceof Integer) {
			rawId = (Integer) rawOrFile;
		} else {
			f = (File) rawOrFile;
			// A missing stored file ends the call here, so the raw fallback further down is only
			// reached through the Integer branch.
			if(f == null || !f.exists()) return;
		}
		
		JSONFileHandler jsonFileHandler = null;
		
		if(f != null)
			LogHelper.debug(TAG, "parseFile, path: "+f.getAbsolutePath()+", type: "+ type);
		
		// Only names ending in ".json" are parsed; any other name leaves the method without
		// changing state.
		if(fileName.endsWith(".json")) {
			
			System.gc();
			
			if(f != null) LogHelper.debug(TAG, "parseFile, f.exists(): "+f.exists());
			//If there is a new file, parse this one
			if(f != null && f.exists()) {
				LogHelper.debug(TAG, "parseFile, file: ");
				
				jsonFileHandler = new JSONFileHandler(f, appState);
			} else { 
			//Otherwise, parse the one from raw folder
				if(rawId != 0) {
					InputStream in = appState.getResources().openRawResource(rawId);
					jsonFileHandler = new JSONFileHandler(in, appState);
				}
			}
			
			/*
			 * This is the content in the files, depending on what type of file it is.
			 */
			if(type.startsWith("settings")) {
				
				LogHelper.debug(TAG, "appState.getProjectName(): " + appState.getProjectName() + ", projectName: "+ projectName);
			
				SettingsList sl = jsonFileHandler.parseSettings(projectName);
				// Parsed data is applied only when it belongs to the project Global currently has
				// loaded. For settings, only rooms and categories are copied into the already
				// loaded SettingsList, and its other settings are left as they are.
				if(sl != null && appState.getProjectName().equals(projectName)) {
					SettingsList loadedSL = appState.getSL();
					if(loadedSL != null) {
						loadedSL.setRooms(sl.getRooms());
						loadedSL.setCategories(sl.getCategories());
					}
				}

			} if(type.startsWith("scheme")) {
				
				if(jsonFileHandler.parseSchemeList(projectName) != null && appState.getProjectName().equals(projectName)) {
					appState.checkScheduleFavorites(projectName);
				}
				
			} else if(type.startsWith("name_objects")) {
				
				HashMap<Integer, NameObject> nameObjectsMap = jsonFileHandler.parseNameObjectsList(projectName);
				if(nameObjectsMap != null && appState.getProjectName().equals(projectName)) {
					appState.setNameObjectsMap(nameObjectsMap);
				}
				
			} else if(type.startsWith("map_config")) {
				
				ArrayList<MapObject> mapList = jsonFileHandler.parseMapList(projectName);
				if(mapList != null && appState.getProjectName().equals(projectName)) {
					appState.setMapList(mapList);
				} else {
					// A null parse result, or a file for a project other than the loaded one,
					// queues "/" plus the file name for download again under the current atlas id.
					appState.addDownloadJob("/"+fileName, projectName, appState.getAtlasId(), true, true, null, null, null);
				}
			} else if (type.startsWith("map_info")) {
				
				ArrayList<MapRoomObject> mapRoomList = jsonFileHandler.parseMapRoomList();
				if(mapRoomList != null && appState.getProjectName().equals(projectName)) {
					appState.setMapRoomList(mapRoomList);
				} else {
					appState.addDownloadJob("/"+fileName, projectName, appState.getAtlasId(), true, true, null, null, null);
				}
			}  else if(type.startsWith("exhibitors")) {
				
				ArrayList<ExhibitorObject> exhibitorList = jsonFileHandler.parseExhibitorList(projectName);
				if(exhibitorList != null && appState.getProjectName().equals(projectName)) {
					appState.setExhibitorList(exhibitorList);
					appState.checkExhibitorFavorites(projectName);
				} else {
					appState.addDownloadJob("/"+fileName, projectName, appState.getAtlasId(), true, true, null, null, null);
				}
			} else if(type.startsWith("about")) {
				
				ArrayList<ExhibitorObject> aboutList = jsonFileHandler.parseAboutInfoList(projectName);
				if(aboutList != null && appState.getProjectName().equals(projectName)) {
					appState.setAboutInfoList(aboutList, projectName);
				} else {
					appState.addDownloadJob("/"+fileName, projectName, appState.getAtlasId(), true, true, null, null, null);
				}
				
			} else if(type.startsWith("downloadable_files")) {
				ArrayList<DownloadableFile> downloadableFiles = jsonFileHandler.parseDownloadableFiles();
				if(downloadableFiles != null && appState.getProjectName().equals(projectName)) {
					// Downloading starts only for the loaded project. A null list or another
					// project starts nothing and queues no download again.
					appState.downloadFiles(downloadableFiles, projectName, appState.getAtlasId());
				}
			}
		}  
	}
	
	public static ArrayList<ExhibitorObject> parseAboutList(String fileName, String projectName, Global appState) {
		
		LogHelper.debug(TAG, "parseAboutList() - fileName: " + fileName);
		
		File file = appState.getFileWithAppVersionAndOrLanguage(fileName, projectName); 
		
		JSONFileHandler jsonFileHandler;
		if(file != null && file.exists()) {
			jsonFileHandler = new JSONFileHandler(file, appState);
		} else {
			// The raw lookup uses only the last path segment, e.g. "about/about_en.json" becomes
			// "about_en.json", since raw resources have no folders.
			int rawId = appState.getResourceIDFromRawWithAppVersionAndOrLanguage(fileName.substring(fileName.lastIndexOf("/")+1));
			
			LogHelper.debug(TAG, "parseAboutList() - Raw id: "+rawId);
			
			// Returns an empty list, not null, when neither a stored file nor a raw resource
			// exists, so callers can iterate the result directly.
			if(rawId == 0)
				return new ArrayList<ExhibitorObject>();
		
			InputStream in = appState.getResources().openRawResource(rawId);
			jsonFileHandler = new JSONFileHandler(in, appState);
		}
	
		ArrayList<ExhibitorObject> aboutInfoList = jsonFileHandler.parseAboutInfoList(projectName);
		
		return aboutInfoList;
	
	}
	
	public static ArrayList<SentPush> parsePushList(String fileName, String projectName, Global appState) {
		
		LogHelper.debug(TAG, "parsePushList(), fileName: " + fileName);
		
		// Pushes are looked up directly in the project's storage folder, without the version or
		// language lookup used for the about list.
		File file = new File(appState.getStoragePath(projectName), fileName);
		
		JSONFileHandler jsonFileHandler;
		if(file.exists()) {
			jsonFileHandler = new JSONFileHandler(file, appState);
		} else {
			int rawId = appState.getResourceIDFromRawWithAppVersionAndOrLanguage(fileName.substring(fileName.lastIndexOf("/")+1));

			LogHelper.debug(TAG, "parsePushList() - Raw id: "+rawId);

			if(rawId == 0)
				return new ArrayList<SentPush>();

			InputStream in = appState.getResources().openRawResource(rawId);
			jsonFileHandler = new JSONFileHandler(in, appState);
		}
		
		ArrayList<SentPush> pushList = jsonFileHandler.parsePushList();

		return pushList;
	}

}
