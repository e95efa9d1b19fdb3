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
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;
import com.aldadex.general.splashScreen.SplashConfigList;
import com.aldadex.general.splashScreen.SplashEntry;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Reads one plist file (XML, binary or ASCII) and turns it into the app's objects. The file is
 * parsed once, in the constructor; a file that cannot be read leaves the root null, and every
 * parse method then returns null.
 *
 * List files may have an array of entry dictionaries as root, or a dictionary holding that array
 * as its only array value; a dictionary without an array gives its values as entries (for
 * example entries keyed by id).
 */
public class PListHandler {

	private static final String TAG = "PListHandler";

	private NSObject rootNode;
	private Global appState;

	public PListHandler(File file, Global appState) {
		this.appState = appState;
		try {
			rootNode = PropertyListParser.parse(file);
		} catch (Exception e) {
			LogHelper.debug(TAG, "could not parse " + file + ": " + e);
			e.printStackTrace();
		}
	}

	/**
	 * The stream is read to its end and closed.
	 */
	public PListHandler(InputStream in, Global appState) {
		this.appState = appState;
		try {
			rootNode = PropertyListParser.parse(in);
		} catch (Exception e) {
			LogHelper.debug(TAG, "could not parse stream: " + e);
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The parsed root object, or null if the file could not be read.
	 */
	public NSObject getRootNode() {
		return rootNode;
	}

	/**
	 * The entries of a list file, or null when the root is neither an array nor a dictionary.
	 */
	private NSObject[] getEntries() {
		if (rootNode instanceof NSArray) {
			return ((NSArray) rootNode).getArray();
		}
		if (rootNode instanceof NSDictionary) {
			NSDictionary dic = (NSDictionary) rootNode;
			NSObject onlyArray = null;
			int arrays = 0;
			for (NSObject value : dic.values()) {
				if (value instanceof NSArray) {
					onlyArray = value;
					arrays++;
				}
			}
			if (arrays == 1) {
				return ((NSArray) onlyArray).getArray();
			}
			return dic.values().toArray(new NSObject[0]);
		}
		return null;
	}

	private NSDictionary getRootDictionary() {
		return rootNode instanceof NSDictionary ? (NSDictionary) rootNode : null;
	}

	public SettingsList parseSettings() {
		NSDictionary dic = getRootDictionary();
		return dic == null ? null : new SettingsList(dic);
	}

	public HomeConfig parseHomeConfig() {
		NSDictionary dic = getRootDictionary();
		return dic == null ? null : new HomeConfig(dic);
	}

	public SlideMenuConfig parseSlideMenuConfig() {
		NSDictionary dic = getRootDictionary();
		return dic == null ? null : new SlideMenuConfig(dic);
	}

	public ConfigList parseConfigList() {
		NSDictionary dic = getRootDictionary();
		return dic == null ? null : new ConfigList(dic);
	}

	/**
	 * localized_strings.plist: a dictionary from string resource name to the text that replaces it.
	 */
	public HashMap<String, String> parseLocalizationMap() {
		NSDictionary dic = getRootDictionary();
		if (dic == null) return null;
		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : dic.allKeys()) {
			map.put(key, dic.objectForKey(key).toString());
		}
		return map;
	}

	/**
	 * unconference.plist: a dictionary from event id to its number of votes.
	 */
	public HashMap<String, Integer> parseUnconferenceMap() {
		NSDictionary dic = getRootDictionary();
		if (dic == null) return null;
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (String key : dic.allKeys()) {
			NSObject value = dic.objectForKey(key);
			try {
				map.put(key, value instanceof NSNumber ? ((NSNumber) value).intValue() : Integer.parseInt(value.toString()));
			} catch (NumberFormatException e) {
				LogHelper.debug(TAG, "parseUnconferenceMap, not a number: " + key + "=" + value);
			}
		}
		return map;
	}

	/**
	 * scheme.plist: every event of the conference. When projectName is the open project, Global's
	 * scheme is replaced (see setSchemeList). Returns null if the file could not be read.
	 */
	public ArrayList<PdfObject> parseSchemeList(String projectName) {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<PdfObject> list = new ArrayList<PdfObject>();
		for (NSObject entry : entries) {
			list.add(new PdfObject((NSDictionary) entry));
		}
		if (appState.getProjectName().equals(projectName)) {
			setSchemeList(list, appState);
		}
		return list;
	}

	/**
	 * Hands a parsed scheme to Global: every event by id, all ids as the scheme, the ids of events
	 * that show as abstracts (PdfObject.isAbstractApproved), and for each block id the events in
	 * that block. The scheme ids are set last, since Global treats them as "parsed".
	 */
	public static void setSchemeList(ArrayList<PdfObject> list, Global appState) {
		HashMap<Integer, PdfObject> eventsMap = new HashMap<Integer, PdfObject>();
		HashSet<Integer> schemeIds = new HashSet<Integer>();
		HashSet<Integer> abstractIds = new HashSet<Integer>();
		HashMap<Integer, HashSet<Integer>> blockToEventIds = new HashMap<Integer, HashSet<Integer>>();
		for (PdfObject pdf : list) {
			eventsMap.put(pdf.getId(), pdf);
			schemeIds.add(pdf.getId());
			if (pdf.isAbstractApproved()) {
				abstractIds.add(pdf.getId());
			}
			if (pdf.getBlockId() != -1) {
				HashSet<Integer> events = blockToEventIds.get(pdf.getBlockId());
				if (events == null) {
					events = new HashSet<Integer>();
					blockToEventIds.put(pdf.getBlockId(), events);
				}
				events.add(pdf.getId());
			}
		}
		synchronized (appState) {
			appState.setEventsMap(eventsMap);
			appState.setBlockToEventIds(blockToEventIds);
			appState.setAbstractIds(abstractIds);
			appState.setSchemeIds(schemeIds);
		}
	}

	/**
	 * name_objects.plist: every person, by id.
	 */
	public HashMap<Integer, NameObject> parseNameObjectsList(String projectName) {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		HashMap<Integer, NameObject> map = new HashMap<Integer, NameObject>();
		for (NSObject entry : entries) {
			NameObject no = new NameObject((NSDictionary) entry);
			map.put(no.getId(), no);
		}
		return map;
	}

	/**
	 * people.plist and other attendee lists, in file order.
	 */
	public ArrayList<NameObject> parseNameObjectsArray() {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<NameObject> list = new ArrayList<NameObject>();
		for (NSObject entry : entries) {
			list.add(new NameObject((NSDictionary) entry));
		}
		return list;
	}

	public ArrayList<ExhibitorObject> parseExhibitorList(String projectName) {
		return parseAboutInfoList(projectName);
	}

	/**
	 * about.plist and the other info lists: each entry is an ExhibitorObject (an info item).
	 */
	public ArrayList<ExhibitorObject> parseAboutInfoList(String projectName) {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<ExhibitorObject> list = new ArrayList<ExhibitorObject>();
		for (NSObject entry : entries) {
			list.add(new ExhibitorObject((NSDictionary) entry));
		}
		return list;
	}

	public ArrayList<MapObject> parseMapList(String projectName) {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<MapObject> list = new ArrayList<MapObject>();
		for (NSObject entry : entries) {
			list.add(new MapObject((NSDictionary) entry));
		}
		return list;
	}

	public ArrayList<MapRoomObject> parseMapRoomList() {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<MapRoomObject> list = new ArrayList<MapRoomObject>();
		for (NSObject entry : entries) {
			list.add(new MapRoomObject((NSDictionary) entry));
		}
		return list;
	}

	public ArrayList<MyEventObject> parseMyEventList() {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<MyEventObject> list = new ArrayList<MyEventObject>();
		for (NSObject entry : entries) {
			list.add(new MyEventObject((NSDictionary) entry));
		}
		return list;
	}

	public ArrayList<Project> parseProjectsList() {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<Project> list = new ArrayList<Project>();
		for (NSObject entry : entries) {
			list.add(new Project((NSDictionary) entry));
		}
		return list;
	}

	public ArrayList<DownloadableFile> parseDownloadableFiles() {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<DownloadableFile> list = new ArrayList<DownloadableFile>();
		for (NSObject entry : entries) {
			list.add(new DownloadableFile((NSDictionary) entry));
		}
		return list;
	}

	public ArrayList<SentPush> parsePushList() {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<SentPush> list = new ArrayList<SentPush>();
		for (NSObject entry : entries) {
			list.add(new SentPush((NSDictionary) entry));
		}
		return list;
	}

	public ArrayList<Diagnose> parseDiagnoseList() {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<Diagnose> list = new ArrayList<Diagnose>();
		for (NSObject entry : entries) {
			list.add(new Diagnose((NSDictionary) entry));
		}
		return list;
	}

	public ArrayList<CMEPresenter> parseCMEPresenters() {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<CMEPresenter> list = new ArrayList<CMEPresenter>();
		for (NSObject entry : entries) {
			list.add(new CMEPresenter((NSDictionary) entry));
		}
		return list;
	}

	public ArrayList<CMEProject> parseCMEProjects() {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<CMEProject> list = new ArrayList<CMEProject>();
		for (NSObject entry : entries) {
			list.add(new CMEProject((NSDictionary) entry));
		}
		return list;
	}

	/**
	 * cme_statistics.plist: statistics by self-test id.
	 */
	public HashMap<Integer, CMEStatistics> parseCMEStatistics() {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		HashMap<Integer, CMEStatistics> map = new HashMap<Integer, CMEStatistics>();
		for (NSObject entry : entries) {
			CMEStatistics stat = new CMEStatistics((NSDictionary) entry);
			map.put(stat.getSelfTestId(), stat);
		}
		return map;
	}

	/**
	 * A form or quiz: its sections in order, each with its questions (see FormSectionObject).
	 */
	public ArrayList<FormSectionObject> parseFormList(String projectName) {
		NSObject[] entries = getEntries();
		if (entries == null) return null;
		ArrayList<FormSectionObject> list = new ArrayList<FormSectionObject>();
		for (NSObject entry : entries) {
			list.add(new FormSectionObject((NSDictionary) entry));
		}
		return list;
	}

	/**
	 * splash.plist: one splash dictionary (see SplashEntry), an array of them, or a dictionary
	 * whose value under the project's name is one of those two.
	 */
	public SplashConfigList parseSplashConfigList(String projectName) {
		SplashConfigList config = new SplashConfigList();
		NSObject node = rootNode;
		if (node instanceof NSDictionary && ((NSDictionary) node).objectForKey(projectName) != null) {
			node = ((NSDictionary) node).objectForKey(projectName);
		}
		if (node instanceof NSArray) {
			for (NSObject entry : ((NSArray) node).getArray()) {
				config.addSplash(new SplashEntry((NSDictionary) entry, appState));
			}
		} else if (node instanceof NSDictionary) {
			config.addSplash(new SplashEntry((NSDictionary) node, appState));
		}
		return config;
	}
}
