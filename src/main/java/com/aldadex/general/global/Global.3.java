package com.aldadex.general.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.R;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Application-wide holder of parsed project data. Each cache stays null until it is first loaded,
 * and access is synchronized on this instance.
 */
public class Global extends MultiDexApplication {

    private SettingsList sl;

    // Parsed data
    private HashSet<Integer> schemeIds;
    private HashSet<Integer> abstractIds;
    private HashMap<Integer, NameObject> nameObjectsList;
    private HashMap<Integer, PdfObject> eventsMap;
    private HashMap<String, ArrayList<NameObject>> attendersList;
    private ArrayList<Project> projectList;
    private ArrayList<Project> downloadedProjectList;
    private ArrayList<AppUser> downloadedProjectListAppUsers;
    private ArrayList<ExhibitorObject> aboutInfoList;
    private ArrayList<MyEventObject> myEventList;
    private ArrayList<MapObject> mapList;
    private ArrayList<ExhibitorObject> exhibitorList;
    private ArrayList<MapRoomObject> mapRoomList;

    // CME
    private ArrayList<CMEProject> cmeProjectsList;
    private ArrayList<CMEProject> cmeProjectsRestrictedList;
    private ArrayList<CMEPresenter> cmePresentersList;
    private HashMap<Integer, CMEStatistics> cmeStatisticsList;

    /**
     * Time in milliseconds of the last forced scheme download. It starts at 0, so the first failed
     * read always forces a download.
     */
    private long millisSincesLastForcedSchemeDownload;

    public void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies are serialized on the application instance. The caller owns both streams, and
        // they are left open.
        synchronized (this) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public void copyFile(File src, File dst) throws IOException {
        // Both files are opened and closed here. The destination is overwritten.
        synchronized (this) {
            byte[] buffer = new byte[1024];
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        }
    }

    public void share(String title, String text, Activity activity) {
        // These strings are the platform ACTION_SEND and EXTRA_* keys. The text is sent both as
        // the body and as the subject.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TITLE", title);
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.putExtra("android.intent.extra.SUBJECT", text);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * The first time a schedule item is favourised, asks the user whether local push should be used.
     */
    public synchronized void checkIfFirstTimeFavourising(Activity activity, final String projectName) {
        SharedPreferences prefs = getSharedPreferences();
        // The preference defaults to true, so a missing key counts as the first time. If internal
        // push is off for the project, the flag stays set and the question can still appear later.
        if (prefs.getBoolean(ScheduleListView.FIRST_SCHEDULE_FAVORITE, true)
                && getSL(projectName).isUseInternalPushForEvent()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.use_local_push_title));
            builder.setMessage(getString(R.string.use_local_push_message));
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setUseLocalPush(true, projectName);
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setUseLocalPush(false, projectName);
                }
            });
            builder.show();
            // The flag is cleared as soon as the dialog is shown, before the user answers, so
            // dismissing the dialog without choosing means it is never shown again.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(ScheduleListView.FIRST_SCHEDULE_FAVORITE, false);
            editor.commit();
        }
    }

    /**
     * Returns the events of the conference's scheme. If the scheme file can't be parsed, a new
     * download of it is forced ('addDownloadJob()'), at most once every 20 seconds.
     *
     * @return arraylist with all 'PdfObject'
     */
    public synchronized ArrayList<PdfObject> getSchemeList() {
        return getSchemeList(getProjectName());
    }

    public ArrayList<PdfObject> getSchemeList(String projectName) {
        synchronized (this) {
            SettingsList sl = getSL();
            LogHelper.debug("Global", "sl.isUseAtlasSchedule(): " + sl.isUseAtlasSchedule());
            // The parser is given this instance, and schemeIds is checked again afterwards. A
            // parse only counts as successful if it leaves the field non-null.
            if (schemeIds == null) {
                if (sl.isUseAtlasSchedule()) {
                    JSONFileHelper.parseFile("scheme.json", "scheme.json", projectName, this);
                }
                else {
                    PlistHelper.parseFile("scheme.plist", "scheme.plist", projectName, this);
                }
            }

            // A null schemeIds after the parse means the scheme file could not be read. It is then
            // replaced by an empty set, so isSchemeListNull() turns false and later calls skip
            // parsing and return an empty list instead of retrying.
            if (schemeIds == null) {
                schemeIds = new HashSet<>();

                // A forced download is throttled to one per 20000 ms. For example, if one is
                // forced at 100000 ms, a failed read at 115000 ms (a gap of 15000) is only logged.
                // The timestamp is shared with getAbstractsList, so a forced download from either
                // one holds back the other.
                if (System.currentTimeMillis() - millisSincesLastForcedSchemeDownload > 20000) {
                    if (sl.isUseAtlasSchedule()) {
                        LogHelper.debug("Global", "--- Forcing download of scheme.json, corrupt");
                        addDownloadJob("scheme.json", getProjectName(), getAtlasId(), true, getAtlasId() != null, "", "", null);
                    }
                    else {
                        LogHelper.debug("Global", "--- Forcing download of scheme.plist, corrupt");
                        addDownloadJob("scheme.plist", getProjectName(), getAtlasId(), true, getAtlasId() != null, "", "", null);
                    }
                    millisSincesLastForcedSchemeDownload = System.currentTimeMillis();
                }
                else {
                    LogHelper.debug("Global", "--- scheme.plist was null but less than 20 seconds than download, not Forcing download of scheme.plist");
                }
            }

            ArrayList<PdfObject> list = new ArrayList<>();
            // Ids with no entry in eventsMap are skipped. The order comes from a HashSet, so
            // callers get no particular ordering.
            for (int id : schemeIds) {
                PdfObject pdf = eventsMap.get(id);
                if (pdf != null) {
                    list.add(pdf);
                }
            }
            return list;
        }
    }

    public ArrayList<PdfObject> getAbstractsList(String projectName) {
        synchronized (this) {
            if (abstractIds == null) {
                if (sl.isUseAtlasSchedule()) {
                    JSONFileHelper.parseFile("scheme.json", "scheme.json", projectName, this);
                }
                else {
                    PlistHelper.parseFile("scheme.plist", "scheme.plist", projectName, this);
                }
            }

            // Same fallback as in getSchemeList: an empty set stops further parse attempts, and
            // the forced download uses the same 20-second window.
            if (abstractIds == null) {
                abstractIds = new HashSet<>();

                if (System.currentTimeMillis() - millisSincesLastForcedSchemeDownload > 20000) {
                    LogHelper.debug("Global", "--- Forcing download of scheme.plist, corrupt");
                    addDownloadJob("scheme.plist", getProjectName(), getAtlasId(), true, getAtlasId() != null, "", "", null);
                    millisSincesLastForcedSchemeDownload = System.currentTimeMillis();
                }
                else {
                    LogHelper.debug("Global", "--- scheme.plist was null but less than 20 seconds than download, not Forcing download of scheme.plist");
                }
            }
            ArrayList<PdfObject> list = new ArrayList<>();
            for (int id : abstractIds) {
                PdfObject pdf = eventsMap.get(id);
                if (pdf != null) {
                    list.add(pdf);
                }
            }
            return list;
        }
    }

    /**
     * Returns the NameObject with the given id.
     *
     * @param id an integer 'id' of the name object to retrieve
     * @return the 'name_object' with the id, or null if the name objects couldn't be parsed
     */
    public synchronized NameObject getNameObject(int id) {
        if (nameObjectsList == null) {
            if (sl.isUseAtlasSchedule()) {
                JSONFileHelper.parseFile("name_objects.json", "name_objects.json", getProjectName(), this);
            }
            else {
                PlistHelper.parseFile("name_objects.plist", "name_objects.plist", getProjectName(), this);
            }
        }
        // Unlike the scheme list, a failed parse leaves the field null, so the next call tries to
        // parse again.
        if (nameObjectsList != null) {
            return nameObjectsList.get(id);
        }
        else {
            return null;
        }
    }

    public synchronized PdfObject getEventWithId(int id) {
        // This is called only to make sure the scheme and eventsMap are parsed; its result is not
        // used.
        getSchemeList();
        return eventsMap.get(id);
    }

    /**
     * Returns a ArrayList of all projects, sorted by start date
     *
     * @return Arraylist with all 'project' objects
     */
    public synchronized ArrayList<Project> getProjectsList() {
        if (projectList == null) {
            PlistHelper.parseFile("projects.plist", "projects.plist", getString(R.string.project_name), this);
        }
        if (projectList != null) {
            // Sort after date
            Collections.sort(projectList, new Comparator<Project>() {
                public int compare(Project o1, Project o2) {
                    return o1.getStarts().compareTo(o2.getStarts());
                }
            });
        }
        return projectList;
    }

    /**
     * Returns a ArrayList of all downloaded projects on device
     *
     * @param projectName the name of the project
     * @return Arraylist with all 'project' objects
     */
    public synchronized ArrayList<Project> getDownloadedProjectsList(String projectName) {
        if (downloadedProjectList == null) {
            try {
                FileInputStream fileInputStream = getFileInputStream("downloadedProjects.txt", projectName);
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                // This is an unchecked cast of whatever was serialized to the file. A missing or
                // unreadable file, or an unknown class, falls back to an empty list, so this
                // method never returns null.
                downloadedProjectList = (ArrayList<Project>) objectInputStream.readObject();
                objectInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                downloadedProjectList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                downloadedProjectList = new ArrayList<>();
            }
        }
        if (downloadedProjectList != null) {
            // The cached list is sorted in place on every call. Every Project must have a non-null
            // getStarts() value.
            Collections.sort(downloadedProjectList, new Comparator<Project>() {
                public int compare(Project o1, Project o2) {
                    return o1.getStarts().compareTo(o2.getStarts());
                }
            });
        }
        return downloadedProjectList;
    }

    public synchronized void addDownloadedProjectToList(Project project) {
        // This is the cached list itself, so adding to it also updates the cache. The whole list
        // is then written back. The duplicate check relies on Project.equals.
        ArrayList<Project> list = getDownloadedProjectsList(getRootProjectName());
        if (!list.contains(project)) {
            list.add(project);
        }
        saveFileToDisk("downloadedProjects.txt", list);
    }

    public void removeDownloadedProjectFromList(String projectName) {
        synchronized (this) {
            ArrayList<Project> list = getDownloadedProjectsList(getRootProjectName());
            // remove from list
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getName().equals(projectName)) {
                    list.remove(i);
                    break;
                }
            }
            // remove from disk
            String path = getRootStoragePath() + "/" + projectName;
            File f = new File(path);
            // list() returns null when the path is missing or is not a directory. In that case
            // nothing is deleted except a possible plain file at that path.
            String[] fileNames = f.list();
            if (fileNames != null) {
                // Only entries directly inside the project folder are deleted. File.delete returns
                // false for a directory that still has contents.
                for (String fileName : fileNames) {
                    new File(f.getPath(), fileName).delete();
                }
            }
            f.delete();
            saveFileToDisk("downloadedProjects.txt", list);
        }
    }

    /**
     * App users of the downloaded projects, loaded from the root preferences on first use
     */
    public ArrayList<AppUser> getDownloadedProjectListAppUsers() {
        synchronized (this) {
            if (downloadedProjectListAppUsers == null) {
                // The list is assigned before parsing. Malformed JSON therefore keeps the users
                // read before the error, and the field is never null after this call.
                downloadedProjectListAppUsers = new ArrayList<>();
                try {
                    SharedPreferences prefs = getSharedPreferencesRoot();
                    if (prefs.contains("DOWNLOADED_APP_USERS")) {
                        // The stored value is a JSON array of AppUser.toJSON() objects, as written
                        // by addDownloadedProjectListAppUser.
                        JSONArray arr = new JSONArray(prefs.getString("DOWNLOADED_APP_USERS", ""));
                        for (int i = 0; i < arr.length(); i++) {
                            AppUser appUser = new AppUser(arr.getJSONObject(i));
                            downloadedProjectListAppUsers.add(appUser);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return downloadedProjectListAppUsers;
        }
    }

    public void addDownloadedProjectListAppUser(AppUser appUser) {
        synchronized (this) {
            if (downloadedProjectListAppUsers == null) {
                getDownloadedProjectListAppUsers();
            }
            // No duplicate check is done here. Callers can use indexOfDownloadedProjectListAppUser
            // first.
            downloadedProjectListAppUsers.add(appUser);
            JSONArray arr = new JSONArray();
            for (int i = 0; i < downloadedProjectListAppUsers.size(); i++) {
                arr.put(downloadedProjectListAppUsers.get(i).toJSON());
            }
            SharedPreferences prefs = getSharedPreferencesRoot();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DOWNLOADED_APP_USERS", arr.toString());
            editor.commit();
        }
    }

    public void removeDownloadedProjectListAppUser(AppUser appUser) {
        synchronized (this) {
            // This also loads the list if needed, so the field is non-null below. The list is
            // saved again even when nothing was removed.
            int index = indexOfDownloadedProjectListAppUser(appUser);
            if (index >= 0) {
                downloadedProjectListAppUsers.remove(index);
            }
            JSONArray arr = new JSONArray();
            for (int i = 0; i < downloadedProjectListAppUsers.size(); i++) {
                arr.put(downloadedProjectListAppUsers.get(i).toJSON());
            }
            SharedPreferences prefs = getSharedPreferencesRoot();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("DOWNLOADED_APP_USERS", arr.toString());
            editor.commit();
        }
    }

    public int indexOfDownloadedProjectListAppUser(AppUser appUser) {
        synchronized (this) {
            if (downloadedProjectListAppUsers == null) {
                getDownloadedProjectListAppUsers();
            }
            for (int i = 0; i < downloadedProjectListAppUsers.size(); i++) {
                // Users are matched only by getProjectStr(), so the first user for a project is
                // treated as that project's user.
                if ((downloadedProjectListAppUsers.get(i).getProjectStr().equals(appUser.getProjectStr()))) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Return all push-notifications
     *
     * @return Arraylist with all 'push' objects
     */
    public synchronized ArrayList<SentPush> getPushList() {
        // push.plist is always read. Entries from push.json are appended after it only when Atlas
        // push is enabled.
        ArrayList<SentPush> list = PlistHelper.parsePushList("push.plist", getProjectName(), this);
        if (list == null) {
            list = new ArrayList<>();
        }
        if (sl.isUseAtlasPush()) {
            list.addAll(JSONFileHelper.parsePushList("push.json", getProjectName(), this));
        }
        return list;
    }

    /**
     * Return all newsfeed items
     *
     * @return Arraylist with all 'push' objects
     */
    public ArrayList<SentPush> getNewsFeedList() {
        synchronized (this) {
            ArrayList<SentPush> list = getPushList();
            LogHelper.debug("Global", "getNewsFeedList(), list.size(): " + list.size());
            ArrayList<SentPush> newsFeeds = new ArrayList<>();
            for (SentPush push : list) {
                if (push.isNewsFeed()) {
                    newsFeeds.add(push);
                }
            }
            return newsFeeds;
        }
    }

    /**
     * Returns a HashSet with all the id:s of the push-notifications that are read by the user
     *
     * @return HashSet<Integer> ids
     */
    public HashSet<Integer> getReadPushIds() {
        synchronized (this) {
            SharedPreferences prefs = getSharedPreferences();
            // SharedPreferences has no integer set, so ids are stored as decimal strings. An entry
            // that is not a number makes Integer.parseInt throw NumberFormatException.
            Set<String> set = prefs.getStringSet("read_pushes", null);
            HashSet<Integer> response = new HashSet<>();
            if (set != null) {
                for (String id : set) {
                    response.add(Integer.parseInt(id));
                }
            }
            return response;
        }
    }

    public int getNbrOfNotReadPush() {
        synchronized (this) {
            ArrayList<SentPush> list = getPushList();
            ArrayList<SentPush> pushes = new ArrayList<>();
            for (SentPush s : list) {
                if (s.isPush()) {
                    pushes.add(s);
                }
            }
            HashSet<Integer> set = getReadPushIds();
            return pushes.size() - set.size();
        }
    }

    /**
     * Add a new 'read' push-notification.
     *
     * @return HashSet<Integer> with 'read_push' id's
     */
    public HashSet<Integer> addReadPushId(int pushId) {
        synchronized (this) {
            HashSet<Integer> set = getReadPushIds();
            set.add(pushId);
            // A fresh string set is built rather than changing a set returned by getStringSet,
            // which Android says must not be modified.
            HashSet<String> stringSet = new HashSet<>();
            for (int i : set) {
                stringSet.add("" + i);
            }
            SharedPreferences prefs = getSharedPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("read_pushes", stringSet);
            editor.commit();
            return set;
        }
    }

    /**
     * Add a lot of 'read' push-notifications.
     *
     * @param pushIdList a list of push ids
     * @return HashSet<Integer> with 'read_push' id's
     */
    public HashSet<Integer> addReadPushIds(HashSet<Integer> pushIdList) {
        synchronized (this) {
            HashSet<Integer> set = getReadPushIds();
            set.addAll(pushIdList);
            // Same storage rule as addReadPushId. Ids that are already read are merged by the set.
            HashSet<String> stringSet = new HashSet<>();
            for (int i : set) {
                stringSet.add("" + i);
            }
            SharedPreferences prefs = getSharedPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("read_pushes", stringSet);
            editor.commit();
            return set;
        }
    }

    /**
     * Registers this app for push-notifications for the specified project
     *
     * @param project the name of the project
     */
    public void registerAppForPush(String project) {
        SharedPreferences prefs = getSharedPreferencesRoot();
        String pushId = prefs.getString("push_id", "");

        LogHelper.debug("Global", "registerAppForPush(): " + project + ", pushId: " + pushId);

        AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
        RequestParams params = new RequestParams();
        params.put("project", project);
        params.put("id", pushId);
        params.put("register", "true");
        params.put("operating", "android");

        String targetURL = "https://www.vendor.example/kas/PushDatabase";
        LogHelper.debug("Global", "targetURL: " + targetURL);

        LogHelper.debug("Global", "shouldUploadPush(): " + pushId);
        client.post(targetURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                LogHelper.debug("Global", "onSuccess() - push uploaded");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                LogHelper.debug("Global", "onFailure() - push not uploaded");
            }
        });
    }

    // Atlas
    public void registerAppForPushToAtlas(String project, boolean asyncRequest) {
        SharedPreferences prefs = getSharedPreferencesRoot();
        String pushId = prefs.getString("push_id", "");

        LogHelper.debug("Global", "registerAppForPush(): " + project + ", pushId: " + pushId);

        // With asyncRequest false, SyncHttpClient blocks the calling thread until the response and
        // runs the handler on that thread. That path must not run on the main thread.
        AsyncHttpClient client = asyncRequest ? new AsyncHttpClient(true, 80, 443) : new SyncHttpClient(true, 80, 443);

        String targetURL = "https://atlas.conference-vendor.example/api/projects/" + project + "/pushes/register";

        RequestParams params = new RequestParams();
        params.put("push_id", pushId);
        params.put("operating", "android");

        LogHelper.debug("Global", "targetURL: " + targetURL);
        LogHelper.debug("Global", "atlas, params: " + params);
        LogHelper.debug("Global", "shouldUploadPush() to atlas: " + pushId);
        client.post(targetURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                LogHelper.debug("Global", "onSuccess() - push uploaded to atlas");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                LogHelper.debug("Global", "onFailure() - push not uploaded to atlas, resp: " + statusCode);
            }
        });
    }

    public synchronized ArrayList<NameObject> getAttendersList(String tag, String projectName) {
        // Expects attendersList to be non-null. Entries are cached per tag, and people.plist is
        // parsed under that tag.
        if (attendersList.get(tag) == null) {
            PlistHelper.parseFile(tag, "people.plist", projectName, this);
        }
        // The empty fallback is not cached, so a later call tries parsing again.
        if (attendersList.get(tag) == null) {
            return new ArrayList<>();
        }
        else {
            return attendersList.get(tag);
        }
    }

    public synchronized void setAttendersList(String tag, ArrayList<NameObject> list) {
        attendersList.put(tag, list);
    }

    public synchronized boolean isSchemeListNull() {
        return schemeIds == null;
    }

    public synchronized boolean isNameObjectsListNull() {
        return nameObjectsList == null;
    }

    public synchronized boolean isExhibitorListNull() {
        return exhibitorList == null;
    }

    public synchronized boolean isAboutListNull() {
        return aboutInfoList == null;
    }

    public synchronized boolean isMyEventListNull() {
        return myEventList == null;
    }

    public synchronized boolean isMapListNull() {
        return mapList == null;
    }

    public synchronized boolean isMapRoomListNull() {
        return mapRoomList == null;
    }

    public synchronized boolean isAttendersListNull() {
        return attendersList == null;
    }

    public synchronized ArrayList<CMEPresenter> getCMEPresentersList(String projectName) {
        if (cmePresentersList == null) {
            PlistHelper.parseFile("cme_presenters.plist", "cme_presenters.plist", projectName, this);
        }
        // The empty fallback is not stored, so a later call parses cme_presenters.plist again.
        if (cmePresentersList == null) {
            return new ArrayList<>();
        }
        else {
            return cmePresentersList;
        }
    }

    public synchronized void setCMEPresentersList(ArrayList<CMEPresenter> list) {
        cmePresentersList = list;
    }

    public synchronized ArrayList<CMEProject> getCMEProjectsList(String projectName) {
        if (cmeProjectsList == null) {
            PlistHelper.parseFile("cme_projects.plist", "cme_projects.plist", projectName, this);
        }
        if (cmeProjectsList == null) {
            return new ArrayList<>();
        }
        else {
            // Restricted projects come first, then the regular ones. A new list is built so
            // neither cached list is changed. Without restricted projects, the cached list itself
            // is returned.
            if (cmeProjectsRestrictedList != null && cmeProjectsRestrictedList.size() > 0) {
                ArrayList<CMEProject> newList = new ArrayList<>();
                newList.addAll(cmeProjectsRestrictedList);
                newList.addAll(cmeProjectsList);
                return newList;
            }
            else {
                return cmeProjectsList;
            }
        }
    }

    public synchronized void setCMEProjectsList(ArrayList<CMEProject> list) {
        cmeProjectsList = list;
    }

    public synchronized HashMap<Integer, CMEStatistics> getCMEStatisticsMap(String projectName) {
        if (cmeStatisticsList == null) {
            PlistHelper.parseFile("cme_statistics.plist", "cme_statistics.plist", projectName, this);
        }
        // A fresh empty map is returned and not cached, so the parse is retried on the next call.
        if (cmeStatisticsList == null) {
            return new HashMap<>();
        }
        else {
            return cmeStatisticsList;
        }
    }

    public synchronized void setCMEStatisticsMap(HashMap<Integer, CMEStatistics> map) {
        cmeStatisticsList = map;
    }

}
