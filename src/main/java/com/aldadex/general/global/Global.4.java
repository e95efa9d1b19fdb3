package com.aldadex.general.global;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.R;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMERestrictedProjectFetchListener;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.reminderService.ReminderHelper;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.projects.Project;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Application-wide store for parsed project data and favorites. Most members lock on this
 * instance, so lazy parses and replacements do not interleave.
 */
public class Global extends MultiDexApplication {

    protected Gson gson;
    private SettingsList sl;

    private HashMap<Integer, NameObject> nameObjectsList;

    private ArrayList<Holder> favoritesList;
    private ArrayList<Integer> authorsFavoriteList;
    private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;

    private HashMap<Integer, PdfObject> eventsMap;
    private HashSet<Integer> abstractIds;
    private HashMap<Integer, HashSet<Integer>> blockToEventIds;
    private HashSet<Integer> schemeIds;

    private Bitmap map;

    private ArrayList<Project> projectList;

    private ArrayList<MapRoomObject> mapRoomList;
    private HashSet<String> mapRoomIds;
    private HashSet<String> exhibitorQuizCompanyIds;

    private ArrayList<MapObject> mapList;

    private ArrayList<FormSectionObject> formList;

    private ArrayList<ExhibitorObject> exhibitorList;

    /**
     * Static, so one client is shared by every request from this class.
     */
    protected static AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);
    private ArrayList<CMEProject> cmeProjectsRestrictedList;
    private ArrayList<CMERestrictedProjectFetchListener> cmeFethedListener;

    /**
     * The lock covers only building and sending the request. onSuccess runs later, outside it.
     * Only status 200 stores the user, both as the static logged-in user and as JSON under
     * ACTIVE_CME_USER.
     */
    public synchronized void fetchCMEUserInfo(final CMEUser cmeUser) {

        RequestParams params = new RequestParams();
        params.put("login", "login");
        params.put("username", cmeUser.getUsername());
        params.put("password", cmeUser.getPassword());

        client.post("https://www.vendor.example/kas/CMEAppUser", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                LogHelper.debug("Global", "fetch succesfull");
                LogHelper.debug("Global", "Response, status code: " + i);
                if (i == 200) {
                    // Decoded with the platform default charset, which is UTF-8 on Android.
                    CMEUser receivedCMEUser = gson.fromJson(new String(bytes), CMEUser.class);
                    Global.setLoggedInCMEUser(receivedCMEUser);
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putString("ACTIVE_CME_USER", gson.toJson(receivedCMEUser));
                    // commit writes synchronously, so the user is on disk before this callback
                    // returns.
                    editor.commit();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                LogHelper.debug("Global", "OnFail: " + i + ", Throw: " + throwable);
            }
        });
    }

    /**
     * On success the restricted project list is replaced, not merged. For each project a job for
     * "/cme_self_tests_<id>.plist" is added under that project's client, so id 12 gives
     * "/cme_self_tests_12.plist". Listeners are then notified.
     */
    public synchronized void fetchCMERestrictedProjects(final CMEUser user) {

        RequestParams params = new RequestParams();
        params.add("get_restricted_projects", "get_restricted_projects");
        params.add("username", user.getUsername());
        params.add("client", user.getClient());

        client.post("https://www.vendor.example/kas/CMEAppUser", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try {
                    String answer = new String(bytes, "utf-8");

                    LogHelper.debug("Global", "------ fetch restricted projects ans: " + answer);
                    Type listType = new TypeToken<ArrayList<CMEProject>>() {
                    }.getType();
                    cmeProjectsRestrictedList = gson.fromJson(answer, listType);

                    for (CMEProject project : cmeProjectsRestrictedList) {
                        LogHelper.debug("Global", "addDownloadJob: " + "/cme_self_tests_" + project.getId() + ".plist" + ", project: " + project.getClient());
                        addDownloadJob("/cme_self_tests_" + project.getId() + ".plist", project.getClient(), null);
                    }

                    // Listeners are notified only after addDownloadJob has been called for every
                    // project.
                    Global.this.notifyCMERestrictedProjectFetched();

                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                LogHelper.debug("Global", "------ fetch restricted projects error");
                throwable.printStackTrace();

            }
        });
    }

    /**
     * Creating the list here makes a notify before any registration a no-op. Listeners run in
     * registration order while the instance lock is held.
     */
    public void notifyCMERestrictedProjectFetched() {
        synchronized (this) {
            if(cmeFethedListener == null){
                // ArrayList for listeners
                cmeFethedListener = new ArrayList<CMERestrictedProjectFetchListener>();
            }
            // notify all registered listeners
            for (CMERestrictedProjectFetchListener listener : cmeFethedListener){
                listener.projectFetched();
            }
        }
    }

    /**
     * Duplicates are not filtered, so a listener registered twice is notified twice.
     */
    public synchronized void registerForCMERestrictedProjectFetched(CMERestrictedProjectFetchListener listener) {
        if(cmeFethedListener == null){
            // ArrayList for listeners
            cmeFethedListener = new ArrayList<CMERestrictedProjectFetchListener>();
        }
        cmeFethedListener.add(listener);
    }

    public synchronized HashSet<String> getExhibitorQuizCompanyIds() {
        return exhibitorQuizCompanyIds;
    }

    public synchronized void setExhibitorQuizCompanyIds(HashSet<String> exhibitorQuizCompanyIds) {
        this.exhibitorQuizCompanyIds = exhibitorQuizCompanyIds;
    }

    /**
     * A null ids leaves favoritesList untouched. Otherwise it is rebuilt from scratch, and ids
     * with no matching event are dropped. An empty ids gives an empty list.
     */
    public void setProgramFavoritesFromIds(ArrayList<Integer> ids) {

        synchronized (this) {


            if (ids != null) {

                favoritesList = new ArrayList<Holder>();

                for (int eventId : ids) {

                    if(getEventWithId(eventId) == null){
                        continue;
                    }


                    Holder data = new Holder(eventId, System.currentTimeMillis(), true);

                    favoritesList.add(data);
                }
            }
        }
    }

    /**
     * Toggles authorId in the list serialized to authorFavorites.txt, then writes the list back
     * and caches it. Membership comes from authorIsInAuthorList, not from the list just read, so
     * both must hold the same ids.
     */
    public synchronized void addOrDeleteNameObjectToAuthorFavorites(int authorId) {

        ArrayList<Integer> authorArray = null;

        try {

            FileInputStream fis = getFileInputStream("authorFavorites.txt");
            ObjectInputStream ois = new ObjectInputStream(fis);

            authorArray = (ArrayList<Integer>) ois.readObject();

            ois.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        //check if object is already in array
        boolean bObjectAlreadyInArray = authorIsInAuthorList(authorId);
        //remove from or add to array
        if (bObjectAlreadyInArray) {
            // indexOf returns a position, so this calls remove(int) and drops that element.
            // Passing authorId directly would also pick remove(int) and treat the id as an index.
            authorArray.remove(authorArray.indexOf(Integer.valueOf(authorId)));
        } else {
            authorArray.add(authorId);
        }

        //change author favorite id's
        authorsFavoriteList = authorArray;

        try {

            FileOutputStream fos = getFileOutputStream("authorFavorites.txt");

            ObjectOutputStream out = new ObjectOutputStream(fos);
            // The whole list is rewritten on every toggle.
            out.writeObject(authorArray);

            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }

    }

    /**
     * Toggles attender in the userCategory list kept in attenderFavorites.txt, then writes the
     * whole map back and refreshes attendersFavoriteMap. Membership comes from
     * attenderIsInAttenderList, so that check and NameObject.equals must agree.
     */
    public synchronized void addOrDeleteNameObjectToAttenderFavorites(NameObject attender, String userCategory) {
        LogHelper.debug("Global", "addOrDeleteNameObjectToAttenderFavorites(): " + userCategory);

        //noinspection RedundantInitialization
        HashMap<String, ArrayList<NameObject>> attenderMap = null;

        try {

            attenderMap = (HashMap<String, ArrayList<NameObject>>) Helper.readObjectFromDisk("attenderFavorites.txt");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        ArrayList<NameObject> attenderArrayForCurrentCategory = attenderMap.get(userCategory);
        if (attenderArrayForCurrentCategory == null) {
            attenderArrayForCurrentCategory = new ArrayList<NameObject>();
        }

        //check if object is already in array
        boolean bObjectAlreadyInArray = attenderIsInAttenderList(attender, userCategory);
        //remove from or add to array
        if (bObjectAlreadyInArray) {
            // remove(Object) drops the first element equal to attender under NameObject.equals.
            attenderArrayForCurrentCategory.remove(attender);
        } else {
            attenderArrayForCurrentCategory.add(attender);
        }

        // The category key is kept even when its list is now empty.
        attenderMap.put(userCategory, attenderArrayForCurrentCategory);

        //change attender favorites
        attendersFavoriteMap = attenderMap;

        try {
            Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole list for userCategory. If the file cannot be read, writing starts from an
     * empty map, so the file then holds only this category.
     */
    public synchronized void setNameObjectsToAttenderFavorites(ArrayList<NameObject> attenders, String userCategory) {
        LogHelper.debug("Global", "setNameObjectsToAttenderFavorites(): " + userCategory);

        //noinspection RedundantInitialization
        HashMap<String, ArrayList<NameObject>> attenderMap = null;

        try {

            attenderMap = (HashMap<String, ArrayList<NameObject>>) Helper.readObjectFromDisk("attenderFavorites.txt");

        } catch (IOException e) {
            e.printStackTrace();
            attenderMap = new HashMap<String, ArrayList<NameObject>>();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            attenderMap = new HashMap<String, ArrayList<NameObject>>();
        }

        attenderMap.put(userCategory, attenders);

        //change attender favorites
        attendersFavoriteMap = attenderMap;

        try {
            Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the stored entry equal to attender. If none matches, nothing is added, but the file
     * is still rewritten.
     */
    public synchronized void editNameObjectToAttenderFavorites(NameObject attender, String userCategory) {

        LogHelper.debug("Global", "editNameObjectToAttenderFavorites(): " + userCategory);

        //noinspection RedundantInitialization
        HashMap<String, ArrayList<NameObject>> attenderMap = null;

        try {

            attenderMap = (HashMap<String, ArrayList<NameObject>>) Helper.readObjectFromDisk("attenderFavorites.txt");

        } catch (IOException e) {
            e.printStackTrace();
            attenderMap = new HashMap<String, ArrayList<NameObject>>();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            attenderMap = new HashMap<String, ArrayList<NameObject>>();
        }

        ArrayList<NameObject> attenderArrayForCurrentCategory = attenderMap.get(userCategory);

        if (attenderArrayForCurrentCategory == null) {
            attenderArrayForCurrentCategory = new ArrayList<NameObject>();
        }

        // The stored entry is replaced by the passed object, so equals must match on the
        // identifying fields and not on the edited ones.
        int index = attenderArrayForCurrentCategory.indexOf(attender);

        LogHelper.debug("Global", "editNameObjectToAttenderFavorites, index: " + index);

        if (index >= 0) {
            attenderArrayForCurrentCategory.set(index, attender);
        }

        attenderMap.put(userCategory, attenderArrayForCurrentCategory);

        attendersFavoriteMap = attenderMap;

        try {
            Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets both sync flags to true for the entry with attendeeId. An unknown id leaves the list
     * unchanged, and the file is still rewritten.
     */
    public synchronized void setNameObjectUploadedToAttenderFavorites(int attendeeId, boolean uploaded, String userCategory) {

        LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites(): " + userCategory);

        //noinspection RedundantInitialization
        HashMap<String, ArrayList<NameObject>> attenderMap = null;

        try {

            attenderMap = (HashMap<String, ArrayList<NameObject>>) Helper.readObjectFromDisk("attenderFavorites.txt");

        } catch (IOException e) {
            e.printStackTrace();
            attenderMap = new HashMap<String, ArrayList<NameObject>>();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            attenderMap = new HashMap<String, ArrayList<NameObject>>();
        }

        ArrayList<NameObject> attenderArrayForCurrentCategory = attenderMap.get(userCategory);

        if (attenderArrayForCurrentCategory == null) {
            attenderArrayForCurrentCategory = new ArrayList<NameObject>();
        }

        NameObject searchObject = new NameObject();
        searchObject.setId(attendeeId);

        // The search key has only its id set, so a match is found only if NameObject.equals
        // compares ids alone.
        int index = attenderArrayForCurrentCategory.indexOf(searchObject);

        LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites, index: " + index);

        if (index >= 0) {

            NameObject obj = attenderArrayForCurrentCategory.get(index);
            obj.setSyncedToServer(true);
            obj.setModificationSyncedToServer(true);
            attenderArrayForCurrentCategory.set(index, obj);

            NameObject obj2 = attenderArrayForCurrentCategory.get(index);
            LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites, isSyncedToServer: " + obj2.isSyncedToServer());

        }

        attenderMap.put(userCategory, attenderArrayForCurrentCategory);

        attendersFavoriteMap = attenderMap;

        try {
            Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only the modification flag, so isSyncedToServer keeps its value.
     */
    public synchronized void setNameObjectModificationUploadedToAttenderFavorites(int attendeeId, boolean uploaded, String userCategory) {

        LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites(): " + userCategory);

        //noinspection RedundantInitialization
        HashMap<String, ArrayList<NameObject>> attenderMap = null;

        try {

            attenderMap = (HashMap<String, ArrayList<NameObject>>) Helper.readObjectFromDisk("attenderFavorites.txt");

        } catch (IOException e) {
            e.printStackTrace();
            attenderMap = new HashMap<String, ArrayList<NameObject>>();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            attenderMap = new HashMap<String, ArrayList<NameObject>>();
        }

        ArrayList<NameObject> attenderArrayForCurrentCategory = attenderMap.get(userCategory);

        if (attenderArrayForCurrentCategory == null) {
            attenderArrayForCurrentCategory = new ArrayList<NameObject>();
        }

        NameObject searchObject = new NameObject();
        searchObject.setId(attendeeId);

        int index = attenderArrayForCurrentCategory.indexOf(searchObject);

        LogHelper.debug("Global", "setNameObjectUploadedToAttenderFavorites, index: " + index);

        if (index >= 0) {

            NameObject obj = attenderArrayForCurrentCategory.get(index);
            obj.setModificationSyncedToServer(true);
            attenderArrayForCurrentCategory.set(index, obj);

        }

        attenderMap.put(userCategory, attenderArrayForCurrentCategory);

        attendersFavoriteMap = attenderMap;

        try {
            Helper.writeObjectToDisk("attenderFavorites.txt", attendersFavoriteMap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The toggle would remove an existing entry, so the presence check makes this add-only. The
     * nested call re-enters the same instance lock.
     */
    public synchronized void addNameObjectToQRScans(NameObject attender)
    {
        if (!attenderIsInAttenderList(attender, "qr_scans")) {
            addOrDeleteNameObjectToAttenderFavorites(attender, "qr_scans");
        }
    }

    /**
     * Add-only for the same reason as addNameObjectToQRScans, but for the "exhibitor_scans"
     * category.
     */
    public synchronized void addNameObjectToExhibitorQRScans(NameObject attender)
    {
        if (!attenderIsInAttenderList(attender, "exhibitor_scans")) {
            addOrDeleteNameObjectToAttenderFavorites(attender, "exhibitor_scans");
        }
    }

    /**
     * Parses map_info on first use and relies on that parse to set mapRoomList. mapId "all"
     * selects every room. A new list is returned on each call, and it is empty when nothing was
     * parsed.
     */
    public ArrayList<MapRoomObject> getMapRoomList(String mapId, String projectName) {

        synchronized (this) {

            if (mapRoomList == null) {

                if(sl.isUseAtlasMaps()){
                    JSONFileHelper.parseFile("map_info.json", "map_info.json", projectName, this);
                }
                else {
                    PlistHelper.parseFile("map_info.plist", "map_info.plist", projectName, this);
                }
            }

            if (mapRoomList != null) {

                ArrayList<MapRoomObject> filteredRoomList = new ArrayList<MapRoomObject>();

                for (MapRoomObject room : mapRoomList) {

                    if (room.getMapId().equals(mapId) || mapId.equals("all")) {

                        filteredRoomList.add(room);
                    }
                }

                return filteredRoomList;

            } else {
                return new ArrayList<MapRoomObject>();
            }
        }
    }

    /**
     * Same filter as getMapRoomList, but rooms flagged isGoogleMaps are excluded.
     */
    public ArrayList<MapRoomObject> getMapRoomListWithoutGoogleMaps(String mapId, String projectName) {

        synchronized (this) {

            if (mapRoomList == null) {

                if(sl.isUseAtlasMaps()){
                    JSONFileHelper.parseFile("map_info.json", "map_info.json", projectName, this);
                }
                else {
                    PlistHelper.parseFile("map_info.plist", "map_info.plist", projectName, this);
                }
            }

            if (mapRoomList != null) {

                ArrayList<MapRoomObject> filteredRoomList = new ArrayList<MapRoomObject>();

                for (MapRoomObject room : mapRoomList) {

                    if ((room.getMapId().equals(mapId) || mapId.equals("all")) && !room.isGoogleMaps()) {

                        filteredRoomList.add(room);
                    }
                }

                return filteredRoomList;

            } else {
                return new ArrayList<MapRoomObject>();
            }
        }
    }

    /**
     * Returns the cached list itself, so changes a caller makes show up in later calls.
     */
    public synchronized ArrayList<MapObject> getMapList(String projectName) {

        LogHelper.debug("Global", "sl.isUseAtlasSchedule(): " + sl.isUseAtlasSchedule());

        if (mapList == null) {

            if (sl.isUseAtlasMaps()) {
                JSONFileHelper.parseFile("map_config.json", "map_config.json", projectName, this);
            } else {
                PlistHelper.parseFile("map_config.plist", "map_config.plist", projectName, this);
            }

        }

        if (mapList != null) {

            LogHelper.debug("Global", "mapList: " + mapList);

            return mapList;

        } else {

            return new ArrayList<MapObject>();
        }
    }

    /**
     * maxMemory is the heap limit in MiB. A 64 MiB heap gets 2000x2000 bounds, and 50 MiB or less
     * gets 1000x1000. A missing resource falls back to R.drawable.map. The bitmap is loaded anew
     * on each call.
     */
    public synchronized Bitmap getMap(String mapFilename) {

        long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;

        // This local shadows the map field, so the field is not set here.
        Bitmap map = null;

        int resID = getResourceIDFromFile(mapFilename);

        if (resID == 0) {
            resID = R.drawable.map;
        }

        // smaller image on devices with little memory
        if (maxMemory > 50) {
            map = ImageHelper.loadImage(mapFilename, "", resID, 2000, 2000, this);
        } else {
            map = ImageHelper.loadImage(mapFilename, "", resID, 1000, 1000, this);
        }

        return map;
    }


    /**
     * Never returns null. If the parse leaves mapRoomIds unset, an empty set is stored, so later
     * calls do not parse again.
     */
    public HashSet<String> getMapRoomIds() {

        if (mapRoomIds == null) {

            if(sl.isUseAtlasMaps()){
                JSONFileHelper.parseFile("map_info.json", "map_info.json", this.getProjectName(), this);
            }
            else {
                PlistHelper.parseFile("map_info.plist", "map_info.plist", this.getProjectName(), this);
            }
        }

        if (mapRoomIds == null) {
            mapRoomIds = new HashSet<String>();
        }

        return mapRoomIds;
    }

    public void setMapRoomIds(HashSet<String> mapRoomIds) {
        this.mapRoomIds = mapRoomIds;
    }

    // the bitmap is not kept
    public synchronized void setBitmap(Bitmap map) {
    }

    /**
     * System.gc only requests a collection. The bitmap is freed once no other reference to it
     * remains.
     */
    public synchronized void clearMapImage() {

        map = null;
        System.gc();
    }

    public synchronized MapRoomObject getRoomFromCoordinate(int x, int y) {

        MapRoomObject outRoom = new MapRoomObject();

        return outRoom;
    }

    /**
     * Returns the first exhibitor whose room equals room.getRoomFull(). It does not load
     * exhibitorList and returns null while the list is unset.
     */
    public ExhibitorObject getExhibitorFromRoom(MapRoomObject room) {

        synchronized (this) {

            if (exhibitorList != null) {

                for (ExhibitorObject exhibitor : exhibitorList) {

                    if (exhibitor.getRoom().equals(room.getRoomFull())) {

                        return exhibitor;
                    }

                }

                return null;

            } else {
                return null;
            }
        }
    }

    /**
     * Loads exhibitorList on demand and returns the first exhibitor with a matching id, or null.
     */
    public ExhibitorObject getExhibitorWithId(String id) {

        synchronized (this) {

            if (exhibitorList == null) {

                getExhibitorList(this.getProjectName());

                if (exhibitorList == null) {
                    return null;
                }
            }

            for (ExhibitorObject exhibitor : exhibitorList) {

                if (exhibitor.getId().equals(id)) {

                    return exhibitor;
                }
            }

            return null;
        }
    }

    /**
     * mapRoomList must already be set, because this method does not parse it. When no room name
     * equals roomFull, {-1000, -1000} is returned.
     */
    public int[] getCoordinatesForRoom(String roomFull) {

        synchronized (this) {

            int outCoord[] = new int[2];

            for (MapRoomObject room : mapRoomList) {

                if (room.getRoom().equals(roomFull)) {

                    return outCoord;
                }
            }

            //not found
            outCoord[0] = -1000;
            outCoord[1] = -1000;

            return outCoord;

        }
    }

    public synchronized HashMap<Integer, PdfObject> getEventsMap() {
        return eventsMap;
    }

    public synchronized void setEventsMap(HashMap<Integer, PdfObject> eventsMap) {
        this.eventsMap = eventsMap;
    }

    public synchronized HashSet<Integer> getAbstractIds() {
        return abstractIds;
    }

    public synchronized void setAbstractIds(HashSet<Integer> abstractIds) {
        this.abstractIds = abstractIds;
    }

    public synchronized HashMap<Integer, HashSet<Integer>> getBlockToEventIds() {
        return blockToEventIds;
    }

    public synchronized void setBlockToEventIds(HashMap<Integer, HashSet<Integer>> blockToEventIds) {
        this.blockToEventIds = blockToEventIds;
    }

    public synchronized void setSchemeIds(HashSet<Integer> schemeIds) {
        this.schemeIds = schemeIds;
    }

    public synchronized HashMap<Integer, NameObject> getNameObjectsMap() {
        return nameObjectsList;
    }

    public synchronized void setNameObjectsMap(HashMap<Integer, NameObject> nameObjectsList) {
        this.nameObjectsList = nameObjectsList;
    }

    public synchronized void setProjectsList(ArrayList<Project> projects) {
        this.projectList = projects;
    }

    public synchronized void setMapRoomList(ArrayList<MapRoomObject> mapRoomList) {
        this.mapRoomList = mapRoomList;
    }

    /**
     * Has two modes. With a null formFileName it returns the cached list and parses form.plist
     * only when no list is cached yet. With a file name it parses every time, from storage if the
     * file exists, otherwise from the raw resource of that name. The result is not cached. An
     * empty list replaces a null result.
     */
    public synchronized ArrayList<FormSectionObject> getFormList(String formFileName, String projectId) {

        ArrayList<FormSectionObject> formList = new ArrayList<FormSectionObject>();

        if (formFileName == null) {
            if (this.formList == null) {
                PlistHelper.parseFile("form.plist", "form.plist", projectId, this);
            }
        }

        if (formFileName == null && this.formList != null) {
            return this.formList;
        }

        if (formFileName != null) {

            PListHandler formHandler = null;

            // replaceFirst removes the first "/" wherever it occurs, not only a leading one.
            // "/form_3.plist" becomes "form_3.plist", and "a/b.plist" becomes "ab.plist".
            File file = new File(getStoragePath(), formFileName.replaceFirst("/", ""));

            if (file.exists()) {

                formHandler = new PListHandler(file, this);

            } else {

                // A resource id of 0 is treated as no such raw resource.
                int formFileId = getResourceIDFromRaw(formFileName.replaceFirst("/", ""));

                if (formFileId != 0) {

                    InputStream rawStream = this.getResources().openRawResource(formFileId);
                    formHandler = new PListHandler(rawStream, this);
                }
            }

            formList = formHandler.parseFormList(projectId);
        }

        if (formList != null) {
            return formList;
        } else {
            return new ArrayList<FormSectionObject>();
        }
    }

    public synchronized void setFormList(ArrayList<FormSectionObject> formList) {
        this.formList = formList;
    }

    /**
     * The key joins uid and questionId, so "u1" and "q7" give "form_answer_u1_q7". getFormAnswer
     * returns "" for an unset key.
     */
    public synchronized void setFormAnswer(String uid, String questionId, String answer) {

        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences().edit();

        sharedPreferencesEditor.putString("form_answer_" + uid + "_" + questionId, answer);

        sharedPreferencesEditor.commit();
    }

    public synchronized String getFormAnswer(String uid, String questionId) {

        return getSharedPreferences().getString("form_answer_" + uid + "_" + questionId, "");
    }

    /**
     * Toggles a PDF in the program favorites. Removal is soft: the entry stays with added=false
     * and a fresh time, and its reminders are cancelled. Adding schedules the event reminder only
     * when internal push for events and local push are both on. It schedules the form reminder
     * only while "form_uploaded_form_event_<id>" is false. The list is loaded first and written
     * back last.
     */
    public synchronized void addOrDeletePdfToFavorites(PdfObject pdf, String projectName) {

        this.loadFavoritesList();

        Holder data = new Holder(pdf.getId(), System.currentTimeMillis(), true);

        // The lookup Holder carries the current time, so indexOf finds an entry only if
        // Holder.equals ignores the time.
        int index = favoritesList.indexOf(data);

        // An entry that exists but has isAdded() false counts as not favorited, so it falls to the
        // else branch and is added again.
        if (index != -1 && favoritesList.get(index).isAdded()) {

            Holder entry = favoritesList.get(index);
            entry.setAdded(false);
            entry.setTime(System.currentTimeMillis());
            favoritesList.set(index, entry);

            ReminderHelper.removeReminder(this, pdf);
            ReminderHelper.removeReminderForm(this, pdf);

        } else { //not in list or removed before, add element

            if (index == -1) {
                favoritesList.add(data);
            } else {
                // A soft-deleted entry is replaced in place, which keeps at most one entry per id
                // in favoritesList.
                favoritesList.set(index, data);
            }

            //save alarm for this item
            if (getSL(projectName).isUseInternalPushForEvent() && getUseLocalPush()) {
                ReminderHelper.addReminderPdf(this, pdf);
            }

            if (!getSharedPreferences().getBoolean("form_uploaded_form_event_" + pdf.getId(), false) && getSL(projectName).isUseInternalPushForEventForm()) {
                ReminderHelper.addReminderPdfForm(this, pdf);
            }
        }

        this.writeFavoritesList();
    }

}
