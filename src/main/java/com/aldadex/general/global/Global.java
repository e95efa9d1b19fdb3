package com.aldadex.general.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;

import com.aldadex.general.R;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.bonesupport.counter.Counter;
import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMERestrictedProjectFetchListener;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ExhibitorUser;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.AppProfileUser;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.projects.Project;
import com.birbit.android.jobqueue.JobManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.joda.time.LocalDateTime;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import se.simbio.encryption.Encryption;

public class Global extends MultiDexApplication {
    /**
     * Each value's text is what analytics receives through toString. Changing a string renames
     * that screen in the reports.
     */
    public enum GAScreenName {
        HOME("Home"),
        PROGRAM("Program"),
        INFO("Info"),
        EXHIBITOR("Exhibitor"),
        MY_EVENT("My Meeting"),
        MAP("Map"),
        CME("CME"),
        SPEAKER("Speakers"),
        ABSTRACTS("Abstracts"),
        ATTENDERS("Attenders"),
        SPLASH("Splash"),
        SLIDING_MENU("Sliding Menu");

        private final String text;

        private GAScreenName(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * As with the screen names, toString gives the text that analytics records as the event
     * category, so editing a string splits the event history.
     */
    public enum GAClickName {
        HOME("Home"),
        PROGRAM("Program"),
        INFO("Info"),
        EXHIBITOR("Exhibitor"),
        MY_EVENT("My Meeting"),
        MAP("Map"),
        CME("CME"),
        SPEAKER("Speakers"),
        ABSTRACTS("Abstracts"),
        ATTENDERS("Attenders"),
        SPLASH("Splash"),
        BECAME_ACTIVE("Became Active"),
        SLIDING_MENU("Sliding Menu"),
        PROJECT("Project"),
        SPONSOR("Sponsor"),
        CPUP("CPUP"),
        ACTA("ACTA"),
        PATIENT("Patient");

        private final String text;

        private GAClickName(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER
    }

    /**
     * Process-wide logged-in users, kept statically so they are reachable without a context.
     * onCreate restores them from preferences after a restart.
     */
    private static AppUser appUser;
    private static ExhibitorUser exhibitorUser;
    private static NameObject profileUser;
    private static AppProfileUser kardvaskProfileUser;
    private static CMEUser cmeUser;

    private final String TAG = "Global";
    private Date startDate;
    private Date endDate;

    public boolean isLargeScreen;
    public boolean isMiniScreen;
    public double screenInches;

	/**
	 * One client is shared by the whole app and its subclasses, using ports 80 and 443.
	 */
	protected static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    private static SyncHttpClient syncClient = new SyncHttpClient(false, 80, 443);

    private boolean shouldStartUploadThread;

    private boolean hasPhoneSupport;
    protected Gson gson;

    public boolean running;
    private long splashTime;

    private boolean backgroundThreadRunning;

    private ArrayList<Presentation> myDocumentsList;

    public static final String USE_LOCAL_PUSH = "use_local_push";

    // password from Medinet
    private String medinetPassword;
    // username from Medinet
    private String medinetUsername;
    // session cookie (collected from a log in to Medinet)
    private String medinetCookie;

    // password from Centuri
    private String centuriPassword;
    // username from Centuri
    private String centuriUsername;
    // session cookie (collected from a log in to Centuri)
    private String centuriCookie;

    // density for the screen
    private double density;

    private double xdpi;

    private HashMap<String, String> localizationMap;

    private Bitmap map;

    private ListType searchType;

    // list to hold all voted unconference events
    private HashMap<String, Integer> unconferenceMap;
    private HashMap<String, Boolean> notUploadedUnconferenceMap;

    private boolean hasColoredButtons;

    private ArrayList<Holder> favoritesList;

    private Drawable disclosure;
    private Drawable star;
    private Drawable starSelected;
    private Drawable starExtra;
    private Drawable starSpanning;
    private Drawable questionMark;
    private Drawable questionMarkSelected;

    private ArrayList<Diagnose> diagnosesFavoriteList;
    private ArrayList<ExhibitorObject> exhibitorFavoritesList;
    private ArrayList<Note> noteList;

    private Encryption encryption;

    private Bitmap defaultLogo;

    private ArrayList<ExhibitorObject> exhibitorsWithLogo;

    private ArrayList<ExhibitorObject> exhibitorList;

    public final boolean downloadsOff = false;

    private HashSet<String> exhibitorQuizCompanyIds;

    private JobManager jobManager;

    private ArrayList<AppUser> downloadedProjectListAppUsers;
    private ArrayList<Project> downloadedProjectList;

    private long millisSincesLastForcedSchemeDownload;

    private static final String DOWNLOADED_APP_USERS = "DOWNLOADED_APP_USERS";
    public static final int MAX = 0;
    public static final int MIN = 1;
    protected static Context mContext;
    public static String sDefSystemLanguage;

    private ArrayList<ExhibitorObject> aboutInfoList;
    private HashSet<Integer> abstractIds;
    private Bitmap appIcon;
    private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;
    private ArrayList<Integer> authorsFavoriteList;
    private BadgeListener badgeListener;
    private HashMap<Integer, HashSet<Integer>> blockToEventIds;
    private ConfigList cl;
    private ArrayList<CMERestrictedProjectFetchListener> cmeFethedListener;
    private ArrayList<CMEPresenter> cmePresentersList;
    private ArrayList<CMEProject> cmeProjectsList;
    private ArrayList<CMEProject> cmeProjectsRestrictedList;
    private HashMap<Integer, CMEStatistics> cmeStatisticsList;
    private Counter countThread;
    private AlertDialog dialog;
    private HashMap<Integer, PdfObject> eventsMap;
    private ArrayList<FormSectionObject> formList;
    protected HomeConfig hc;
    private int heightPixels;
    private ArrayList<ExhibitorObject> humorFoodList;
    private long latestPause;
    private Project mInnerProject;
    private DisplayImageOptions mOptions;
    private ArrayList<MapObject> mapList;
    private HashSet<String> mapRoomIds;
    private ArrayList<MapRoomObject> mapRoomList;
    private Monitor monitor;
    private ArrayList<MyEventObject> myEventList;
    private HashMap<Integer, NameObject> nameObjectsList;
    private HashSet<String> parsedFiles;
    private ArrayList<Project> projectList;
    private HashSet<Integer> schemeIds;
    private SettingsList sl;
    protected SlideMenuConfig slideMenuConfig;
    private int tabBarHeight;
    private HashSet<Integer> updatedAuthorIDs;
    private HashSet<String> updatedExhibitorIDs;
    private HashSet<String> updatedExhibitorIDsWithLogo;
    private HashSet<Integer> updatedSchemeIDs;
    private int widthPixels;
    private HashMap<TrackerName, Tracker> mTrackers;
    private HashMap<String, ArrayList<NameObject>> attendersList;

    public synchronized void addScreenView(GAScreenName screenName, String projectName) {
        LogHelper.debug(TAG, "addScreenView: " + screenName);
        Tracker t = getTracker(TrackerName.APP_TRACKER);
        // The screen name is the enum text with the project appended, e.g. "My Meeting_Conf", or
        // just "My Meeting" when projectName is null.
        t.setScreenName(screenName + (projectName != null ? "_" + projectName : ""));
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    public synchronized void addEvent(GAClickName click, String category, String label) {
        HitBuilders.EventBuilder hit = new HitBuilders.EventBuilder();
        // With an inner project the category is prefixed: a title "Conf" with EXHIBITOR gives
        // "Conf :: Exhibitor". Without one it is just "Exhibitor". The category argument is sent
        // as the action.
        String projectIdentifier = getInnerProject() == null ? "" : getInnerProject().getTitle() + " :: ";
        hit.setCategory(projectIdentifier + click.toString());
        hit.setAction(category);
        hit.setLabel(label);

        LogHelper.debug(TAG, "addEvent, id: " + getTracker(TrackerName.APP_TRACKER));
        getTracker(TrackerName.APP_TRACKER).send(hit.build());
    }

    public synchronized void addBecameActive() {
        HitBuilders.EventBuilder hit = new HitBuilders.EventBuilder();
        hit.setCategory(GAClickName.BECAME_ACTIVE + "");
        hit.setAction("becameActive");
        hit.setLabel("becameActive");

        getTracker(TrackerName.APP_TRACKER).send(hit.build());

        // A second, project-scoped hit is sent only when an inner project is set. One activation
        // then counts once globally and once for that project.
        if (getInnerProject() != null) {
            hit = new HitBuilders.EventBuilder();
            hit.setCategory(getInnerProject().getTitle() + " :: Became active");
            hit.setAction("becameActive");
            hit.setLabel("becameActive");

            getTracker(TrackerName.APP_TRACKER).send(hit.build());
        }
    }

    public synchronized void addSplashView(String projectName) {
        HitBuilders.EventBuilder hit = new HitBuilders.EventBuilder();
        hit.setCategory(GAClickName.SPLASH.toString());
        hit.setAction("Splash view");
        hit.setLabel(projectName);

        LogHelper.debug(TAG, "addSplashView: " + projectName);

        getTracker(TrackerName.APP_TRACKER).send(hit.build());
    }

    @Override
    public void onCreate() {
        LogHelper.debug(TAG, "Global - onCreate()");

        // the mInnerProject is stored in the root preferences
        SharedPreferences sharedPreferencesRoot = getSharedPreferencesRoot();
        LogHelper.debug(TAG, "onCreate(), mInnerProject: "
                + sharedPreferencesRoot.getString("mInnerProject", null));
        // With no stored project, mInnerProject stays null.
        if (sharedPreferencesRoot.getString("mInnerProject", null) != null)
            mInnerProject = gson.fromJson(sharedPreferencesRoot.getString("mInnerProject", null), Project.class);

        SettingsList sl = getSL();
        String storedLang = getStoredChoosenLanguage();

        LogHelper.debug(TAG, "onCreate, storedLang: " + storedLang);
        LogHelper.debug(TAG, "onCreate, sl.getSupportedLanguages(): " + sl.getSupportedLanguages());

        // A stored choice wins, and it only sets sDefSystemLanguage; the default Locale and the
        // resources are left unchanged. Otherwise the first supported language is applied to the
        // default Locale and the resource configuration. Without any supported language, the
        // device language is used.
        if (storedLang != null) {
            sDefSystemLanguage = storedLang;

        } else if (sl.getSupportedLanguages() != null && sl.getSupportedLanguages().size() > 0) {
            Locale locale = new Locale(sl.getSupportedLanguages().get(0));
            Locale.setDefault(locale);
            sDefSystemLanguage = locale.getLanguage();

            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());

        } else {
            sDefSystemLanguage = Locale.getDefault().getLanguage();
        }

        LogHelper.debug(TAG, "onCreate, sDefSystemLanguage: " + sDefSystemLanguage);

        ImageLoaderConfiguration defaultConfig = new ImageLoaderConfiguration.Builder(this).build();

        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(defaultConfig);

        // Images are cached on disk but not in memory, and views are cleared before each load.
        mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).resetViewBeforeLoading(true)
                .build();

        // Restores stored users after the language and the image loader are set up. A restored app
        // user with a project replaces the inner project read above.
        loadLoggedInUsers(sharedPreferencesRoot);

        if (getProjectName().equals("project_155_2015_06_08")) {
            MovementCredentialsFragment.getCenturiCredentials(this, null);
            MovementCredentialsFragment.getMedinetCredentials(this, null);
        }

        // restart the counter if its timer has not run out yet
        if (getProjectName().equals("project_169_2015_09_29")) {
            monitor = new Monitor(this);
            LocalDateTime counterStartDate = monitor.getStartDate();
            // The counter's end is its start plus the total timer seconds, truncated to int. For a
            // start of 10:00:00 and 90 seconds, the end is 10:01:30. The counter restarts only if
            // that moment is still in the future.
            LocalDateTime counterEndDate = counterStartDate.plusSeconds((int) BSHelper.getTotalTimerSeconds());
            LogHelper.debug(TAG, "onCreate, startDate: " + counterStartDate + ", endDate: " + counterEndDate);
            if (counterEndDate.isAfter(new LocalDateTime())) {
                startCountThread();
                monitor.setCounterRunning(true);
            }
        }

        // These limits apply to the shared static client. They are set only after the stored users
        // above have been restored.
        client.setMaxConnections(3);
        client.setTimeout(30);

        // The base class onCreate runs last, after all the state above is prepared.
        super.onCreate();
    }

    private void loadLoggedInUsers(SharedPreferences pref) {
        // Each stored user is restored on its own. A missing key or an empty string leaves that
        // user unset. Unparsable JSON is only printed, so the app starts without that user.
        if (pref.contains("ACTIVE_CME_USER")) {
            String userString = pref.getString("ACTIVE_CME_USER", "");
            LogHelper.debug(TAG, "Active CMEuser: " + userString + "\nlength: " + userString.length());
            if (userString.length() > 0) {
                // The CME user is parsed with gson, unlike the others below. A restored CME user
                // immediately triggers the two fetches.
                CMEUser user = gson.fromJson(userString, CMEUser.class);
                setLoggedInCMEUser(user);

                fetchCMERestrictedProjects(user);
                fetchCMEUserInfo(user);
            }
        }
        if (pref.contains("ACTIVE_APP_USER")) {
            String userString = pref.getString("ACTIVE_APP_USER", "");
            LogHelper.debug(TAG, "Active AppUser: " + userString + "\nlength: " + userString.length());
            if (userString.length() > 0) {
                try {
                    JSONObject json = new JSONObject(userString);
                    AppUser user = new AppUser(json);
                    setLoggedInAppUser(user);
                    // if the user has a project, set it as the inner project
                    if (user.getProject() != null)
                        setInnerProject(user.getProject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (pref.contains("ACTIVE_EXHIBITOR_USER")) {
            String userString = pref.getString("ACTIVE_EXHIBITOR_USER", "");
            LogHelper.debug(TAG, "Active ExhibitiorUser: " + userString + "\nlength: " + userString.length());
            if (userString.length() > 0) {
                try {
                    JSONObject json = new JSONObject(userString);
                    ExhibitorUser user = new ExhibitorUser(json);
                    setLoggedInExhibitorUser(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (pref.contains("ACTIVE_PROFILE_USER")) {
            String exhibitorString = pref.getString("ACTIVE_PROFILE_USER", "");
            LogHelper.debug(TAG, "Active ProfileUser: " + exhibitorString + "\nlength: " + exhibitorString.length());
            if (exhibitorString.length() > 0) {
                try {
                    JSONObject json = new JSONObject(exhibitorString);
                    NameObject user = new NameObject();
                    user.setAttributesFromExhibitorScan(json);
                    setLoggedInProfileUser(user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String kardvaskUserString = "ACTIVE_KARDVASK_PROFILE_USER";
        if (pref.contains(kardvaskUserString)) {
            String appProfileString = pref.getString(kardvaskUserString, "");
            LogHelper.debug(TAG, "Active AppProfileUser: " + appProfileString + "\nlength: " + appProfileString.length());
            if (appProfileString.length() > 0) {
                try {
                    JSONObject json = new JSONObject(appProfileString);
                    AppProfileUser kardvaskUser = new AppProfileUser(json);
                    // This setter also writes the user back to preferences, so restoring rewrites
                    // the same stored value. The favorite event IDs are then applied to the
                    // program favorites.
                    setLoggedInAppProfileUser(kardvaskUser);
                    setProgramFavoritesFromIds(kardvaskUser.getFavorizedEventIds());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getStoredChoosenLanguage() {
        return getSharedPreferencesRoot().getString("choosen_language", null);
    }

    public void storeChoosenLanguage(String language){
        LogHelper.debug(TAG, "storeChoosenLanguage: " + language);
        SharedPreferences.Editor editor = getSharedPreferencesRoot().edit();
        editor.putString("choosen_language", language);
        // commit writes synchronously, so the choice can be read by getStoredChoosenLanguage in
        // the next onCreate.
        editor.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Any configuration change replaces sDefSystemLanguage with the new locale's language.
        // This includes a language chosen in onCreate from stored settings.
        sDefSystemLanguage = newConfig.locale.getLanguage();
    }

	public synchronized Tracker getTracker(TrackerName trackerId) {
        // Trackers are created lazily, one per name. The method is synchronized so concurrent
        // callers never create two. Only APP_TRACKER uses app_tracker; every other name uses
        // global_tracker.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(trackerId == TrackerName.APP_TRACKER ? R.xml.app_tracker
                    : R.xml.global_tracker);
            mTrackers.put(trackerId, t);
        }

        return mTrackers.get(trackerId);
	}

    private ImageLoader mImageLoader;

    /**
     * Returns null until onCreate has initialised the loader.
     */
    public ImageLoader getImageLoader(){
        return mImageLoader;
    }

	public Global() {
        super();
        mTrackers = new HashMap<>();

        millisSincesLastForcedSchemeDownload = 0;
        shouldStartUploadThread = true;
        hasPhoneSupport = true;

        // Built here rather than in onCreate because onCreate and loadLoggedInUsers parse stored
        // JSON with it before anything else runs. Dates are read and written as year-month-day
        // only, e.g. "2015-06-08".
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .create();

        running = true;
        splashTime = 10000;

        attendersList = new HashMap<>();

        // Makes the static getters usable as soon as the application object exists. getAppState
        // and the static write and remove helpers depend on it, so they must not run before this
        // constructor.
        mContext = this;
	}

    public synchronized String getDeviceId_2(){
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static Context getContext()
    {
        return mContext;
    }


    /**
     * The cast holds because mContext is always set to this Global in the constructor.
     */
    public static Global getAppState() {
        return (Global)mContext;
    }
    
    public static AppUser getLoggedInAppUser() {
        LogHelper.debug("Global", "getLoggedInAppUser(): " + appUser);
        return appUser;
    }

    public static void setLoggedInAppUser(AppUser appUser) {
        Global.appUser = appUser;
    }

    public static ExhibitorUser getLoggedInExhibitorUser() {
        LogHelper.debug("Global", "getLoggedInExhibitorUser(): " + exhibitorUser);
        return exhibitorUser;
    }

    public static void setLoggedInExhibitorUser(ExhibitorUser exhibitorUser) {
        Global.exhibitorUser = exhibitorUser;
    }

    public static NameObject getLoggedInProfileUser() {
        LogHelper.debug("Global", "getLoggedInProfileUser(): " + profileUser);
        return profileUser;
    }

    public static void setLoggedInProfileUser(NameObject profileUser) {
        Global.profileUser = profileUser;
    }

    public static AppProfileUser getLoggedInKardvaskProfileUser() {
        LogHelper.debug("Global", "getLoggedInKardvaskProfileUser(): " + kardvaskProfileUser);
        return kardvaskProfileUser;
    }

    /**
     * Unlike the other login setters, this one also persists the user.
     */
    public static void setLoggedInAppProfileUser(AppProfileUser appProfileUser) {
        Global.kardvaskProfileUser = appProfileUser;
        writeLoggedInKardvaskProfileUser(Global.kardvaskProfileUser);
    }

    public static void writeLoggedInExhibitorUser(ExhibitorUser user) {
        SharedPreferences.Editor editor =  getAppState().getSharedPreferences().edit();
        editor.putString("ACTIVE_EXHIBITOR_USER", user.toJSON().toString());
        editor.commit();
    }

    /**
     * Clears both the in-memory user and the stored key. The write methods only persist and leave
     * the static field as it is.
     */
    public static void removeLoggedInExhibitorUser() {
        exhibitorUser = null;
        SharedPreferences.Editor editor =  getAppState().getSharedPreferences().edit();
        editor.remove("ACTIVE_EXHIBITOR_USER");
        editor.commit();
    }

    public static void writeLoggedInProfileUser(NameObject user) {
        SharedPreferences.Editor editor =  getAppState().getSharedPreferences().edit();
        editor.putString("ACTIVE_PROFILE_USER", user.toJSON().toString());
        editor.commit();
    }

    public static void removeLoggedInProfileUser() {
        profileUser = null;
        SharedPreferences.Editor editor =  getAppState().getSharedPreferences().edit();
        editor.remove("ACTIVE_PROFILE_USER");
        editor.commit();
    }

    public static void writeLoggedInKardvaskProfileUser(AppProfileUser user) {
        SharedPreferences.Editor editor = getAppState().getSharedPreferences().edit();
        editor.putString("ACTIVE_KARDVASK_PROFILE_USER", user.toJSON().toString());
        editor.commit();
    }

    public static void removeLoggedInKardvaskProfileUser() {
        kardvaskProfileUser = null;
        SharedPreferences.Editor editor =  getAppState().getSharedPreferences().edit();
        editor.remove("ACTIVE_KARDVASK_PROFILE_USER");
        editor.commit();
    }

    public static CMEUser getLoggedInCMEUser() {
        LogHelper.debug("Global", "getLoggedInCMEUser(): " + cmeUser);
        return cmeUser;
    }

    public static void setLoggedInCMEUser(CMEUser user) {
        cmeUser = user;
    }

    public double getCMEPoints(String username) {
        // Points are kept per username under "CME_POINTS_" followed by the name. The value is 0
        // when nothing is stored.
        float points = getSharedPreferences().getFloat("CME_POINTS_" + username, 0);
        LogHelper.debug(TAG, "getCMEPoints: " + points);
        return points;
    }

    public void setCMEPoints(double points, String username) {
        // Narrowed to float for storage, so precision is lost: 12.345678901 is stored as about
        // 12.345679.
        float fPoints = (float)points;
        LogHelper.debug(TAG, "setCMEPoints: " + points + ", " + fPoints);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putFloat("CME_POINTS_" + username, fPoints);
        editor.commit();
    }

    public void fetchCMEPoints(CMEUser cmeUser) {
        final RequestParams params = new RequestParams();
        params.put("get_cme_points", "get_cme_points");

        params.put("username", cmeUser.getUsername());
        params.put("client", cmeUser.getClient());

        String url = "https://www.vendor.example/kas/CMEAppUser";
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogHelper.debug(TAG, "onSuccess(): " + new String(responseBody));
                // Only status 200 is handled. Any other success code, and every failure, leave the
                // stored points unchanged.
                switch (statusCode) {
                    case 200: {
                        try {
                            JSONObject json = new JSONObject(new String(responseBody));
                            LogHelper.debug(TAG, "json: " + json);
                            double points = json.getDouble("points");
                            CMEUser user = getLoggedInCMEUser();
                            // Points are stored under the CME user logged in when the response
                            // arrives. This is not necessarily the cmeUser passed in.
                            setCMEPoints(points, user.getUsername());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        };

        client.post(url, params, responseHandler);
    }
}
