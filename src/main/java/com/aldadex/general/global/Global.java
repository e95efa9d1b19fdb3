/*
 * Holds process-wide state for a multi-project conference app. onCreate restores the inner project
 * and the signed-in users from preferences, picks the content language and starts the image
 * loader. Per-project data is parsed lazily from plist or JSON files into fields. getProjectName
 * decides both the storage folder and the preferences file, so setInnerProject redirects later
 * reads, while lists already cached stay until resetAllFields clears them. User choices such as
 * favourites, notes, update markers and selected categories are kept as Java-serialized files that
 * are read and rewritten whole. Queued downloads and parse jobs share one lazily configured
 * JobManager, and the remaining members build bitmaps, dialogs, the sliding menu and the dispatch
 * from menu method strings to screens.
 */
package com.aldadex.general.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.customtabs.CustomTabsIntent;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.bonesupport.counter.Counter;
import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.bonesupport.timer.BoneSupportTimer;
import com.aldadex.general.cme.CMELoginActivity;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMERestrictedProjectFetchListener;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.diagnoseList.DiagnoseListViewNew;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ExhibitorScanEditPerson;
import com.aldadex.general.exhibitorScan.ExhibitorScanLoginActivity;
import com.aldadex.general.exhibitorScan.ExhibitorUser;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.googleMapsView.GoogleMapsView;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.helper.chromeCustomTabs.CustomTabsHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.layout.LayoutHelper;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.login.AppUser;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.messageBoard.MessageBoardActivity;
import com.aldadex.general.movement.MovementCredentialsFragment;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.objects.AppProfileUser;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.objects.reminderService.ReminderHelper;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.operation.OperationListView;
import com.aldadex.general.operation.calculator.CPUPCalculator;
import com.aldadex.general.operation.trainingCalendar.TrainingCalendarActivity;
import com.aldadex.general.pdfViewer.PdfViewer;
import com.aldadex.general.photo.Photo;
import com.aldadex.general.plist.PListHandler;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.profile.ProfileLoginActivity;
import com.aldadex.general.profile.kardvaskProfile.KardvaskProfileLoginActivity;
import com.aldadex.general.projects.Project;
import com.aldadex.general.projects.ProjectsActivity;
import com.aldadex.general.push.PushListView;
import com.aldadex.general.push.SentPush;
import com.aldadex.general.quizwalk.QuizAnswer;
import com.aldadex.general.quizwalk.QuizListView;
import com.aldadex.general.scheduleView.GraphicalSchedule;
import com.aldadex.general.scheduleView.GraphicalScheduleRotate;
import com.aldadex.general.scheduleView.ScheduleListView;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.aldadex.general.settings.SettingsListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.threads.DownloadJob;
import com.aldadex.general.threads.ParseJob;
import com.aldadex.general.videoPlayer.VideoPlayer;
import com.aldadex.general.webBrowser.WebBrowser;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import cz.msebera.android.httpclient.Header;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import se.simbio.encryption.Encryption;

/**
 * Application object that owns the per-project caches, the shared background job queue and the
 * helpers that map file names to the current project's storage. Most accessors lock on this
 * instance, so they share one monitor with downloadFiles().
 *
 * Application-wide holder of parsed project data. Each cache stays null until it is first loaded,
 * and access is synchronized on this instance.
 *
 * Application-wide store for parsed project data and favorites. Most members lock on this
 * instance, so lazy parses and replacements do not interleave.
 *
 * Application object that caches the user's favorites, notes, documents and pending-update IDs.
 * Each field stays null until first use and is then read from its own file as one serialized Java
 * object. Every public method holds the instance lock, so loads and rewrites never interleave.
 *
 * Most methods lock on this application instance, so image loading, lookups and state access from
 * different threads run one at a time.
 *
 * Application-wide state. It caches lists and persists them as serialized files. Most methods lock
 * this instance, so file read-modify-write and list changes do not interleave.
 *
 * Application class that holds app-wide helpers for dialogs, intents, vCards, schedule days, the
 * sliding menu and local-push settings.
 *
 * Application class (multidex) that holds the settings list and the menu-to-screen dispatch.
 *
 * Application class that holds the menu click handlers, each of which opens one screen with its
 * extras. It extends MultiDexApplication so the app can go past the single dex method limit.
 */
public class Global extends MultiDexApplication {
    /**
     * Screen names for analytics hits. addScreenView sends the constant's display text through
     * toString, so MY_EVENT is reported as "My Meeting" rather than as the constant's name.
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
     * Click categories for analytics events. addEvent prefixes the inner project's title, so
     * PROGRAM inside a project titled "Demo" is sent with the category "Demo :: Program".
     * addBecameActive and addSplashView use the bare text.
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
        /**
         * The only tracker this class sends hits to; getTracker builds it from R.xml.app_tracker.
         */
        APP_TRACKER,
        /**
         * getTracker builds any tracker id other than APP_TRACKER from R.xml.global_tracker.
         */
        GLOBAL_TRACKER
    }

    /**
     * Login state lives in static fields, so every caller in the process shares it.
     * loadLoggedInUsers restores it from the ACTIVE_* preference keys at start and again after
     * setInnerProject.
     */
    private static AppUser appUser;
    private static ExhibitorUser exhibitorUser;
    private static NameObject profileUser;
    private static AppProfileUser kardvaskProfileUser;
    private static CMEUser cmeUser;

    private final String TAG = "Global";
    /**
     * Only set and read through the synchronized setters and getters below; nothing in this class
     * derives them from the settings.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Public flags written by setScreenInches. More than 6 inches counts as large and less than
     * 3.2 as mini, so a 6.0 inch screen is neither.
     */
    public boolean isLargeScreen;
    public boolean isMiniScreen;
    public double screenInches;

	/**
	 * One client is shared by the whole app and its subclasses, using ports 80 and 443.
	 * Static, so one client is shared by every request from this class.
	 */
	protected static AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    /**
     * Blocking client. Because fetchMedinetCookie's handler runs on the calling thread, the cookie
     * field is already updated when get returns.
     */
    private static SyncHttpClient syncClient = new SyncHttpClient(false, 80, 443);

    // Set once to signal that the upload thread should be started
    private boolean shouldStartUploadThread;

    /**
     * Starts true and is only ever set to false, by showAttender when the telephony service
     * reports no phone type. It decides whether that dialog shows a call button.
     */
    private boolean hasPhoneSupport;
    /**
     * Shared Gson with a yyyy-MM-dd date format. It stores the inner project, CME users, self-test
     * answers and operation configs as JSON in preferences. It is created in the constructor
     * because onCreate uses it before anything else.
     */
    protected Gson gson;

    /**
     * Set true by the constructor; nothing in this class changes it afterwards.
     */
    public boolean running;
    /**
     * Splash duration in milliseconds. The constructor fixes it at 10000 and it is only read
     * through getSplashTime.
     */
    private long splashTime;

    /**
     * Flag with synchronized accessors. This class only stores it and does not start or stop any
     * thread because of it.
     */
    private boolean backgroundThreadRunning;

    /**
     * Cache of myDocuments.txt. resetAllFields does not clear it, so it keeps what was loaded
     * across a project switch.
     */
    private ArrayList<Presentation> myDocumentsList;

    /**
     * getUseLocalPush and setUseLocalPush use the same text both as the preferences file name and
     * as the key, written out literally rather than through this constant.
     */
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

    // globala variabler för densitet
    private double xdpi;

    /**
     * Filled by the parse of localized_strings.plist on the first getLocalizationMap call. It
     * stays null if that parse fails, and resetAllFields does not clear it.
     */
    private HashMap<String, String> localizationMap;

    /**
     * Only cleared by clearMapImage; setBitmap stores nothing here.
     */
    private Bitmap map;

    private ListType searchType;

    // list to hold all voted unconference events
    private HashMap<String, Integer> unconferenceMap;
    /**
     * Maps each questionnaire id to its free-form flag for entries still waiting to upload. Every
     * change is mirrored to notUploadedUnconferenceMap.txt.
     */
    private HashMap<String, Boolean> notUploadedUnconferenceMap;

    /**
     * Set once colorButtons has tinted the shared icons, so later calls do nothing.
     */
    private boolean hasColoredButtons;

    /**
     * Favourite schedule events as Holder entries. Removing a favourite keeps its Holder with
     * added=false and a new timestamp, so readers must check isAdded and not just whether the
     * entry is present.
     */
    private ArrayList<Holder> favoritesList;

    /**
     * Tinted icons, built lazily by their getters or eagerly by loadFavoriteStarsAndDisclosure and
     * then reused. resetAllFields does not clear them, so a colour change in newly parsed settings
     * does not reach icons already built.
     */
    private Drawable disclosure;
    private Drawable star;
    private Drawable starSelected;
    private Drawable starExtra;
    private Drawable starSpanning;
    private Drawable questionMark;
    private Drawable questionMarkSelected;

    /**
     * Lazily loaded copies of diagnosesFavorites.txt and exhibitorsFavorites.txt. The toggle
     * methods replace each with the list they just wrote.
     */
    private ArrayList<Diagnose> diagnosesFavoriteList;
    private ArrayList<ExhibitorObject> exhibitorFavoritesList;
    //Liste von NotizObjekten
    private ArrayList<Note> noteList;

    /**
     * Built once by getEncryption and then reused. It stays null if the platform lacks one of the
     * requested algorithms, and the next call then tries again.
     */
    private Encryption encryption;

    /**
     * Tinted placeholder logo, rendered once by getDefaultLogo.
     */
    private Bitmap defaultLogo;

    /**
     * Exhibitors that had a logo when checkExhibitorFavorites last ran, persisted in
     * exhibitorsWithLogo.txt. Comparing against it marks new or changed logos.
     */
    private ArrayList<ExhibitorObject> exhibitorsWithLogo;

    /**
     * Parsed exhibitor list of the current project. Some lookups call getExhibitorList to fill it;
     * others only read it and return null while it is unset.
     */
    private ArrayList<ExhibitorObject> exhibitorList;

    public final boolean downloadsOff = false;

    /**
     * Set from outside through setExhibitorQuizCompanyIds. This class never loads it itself, and
     * resetAllFields nulls it.
     */
    private HashSet<String> exhibitorQuizCompanyIds;

    /**
     * Built on first need by configureJobManager, whose consumer limits depend on the heap size.
     */
    private JobManager jobManager;

    /**
     * Mirror of the JSON array stored under DOWNLOADED_APP_USERS in the root preferences. Every
     * change rewrites the whole array.
     */
    private ArrayList<AppUser> downloadedProjectListAppUsers;
    /**
     * Read from downloadedProjects.txt in the folder of the project name passed to
     * getDownloadedProjectsList.
     */
    private ArrayList<Project> downloadedProjectList;

    /**
     * Holds the System.currentTimeMillis() value of the last forced scheme download, 0 until the
     * first one. forceSchemeDownload compares the current time against it using a 20 second
     * window.
     */
    private long millisSincesLastForcedSchemeDownload;

    private static final String DOWNLOADED_APP_USERS = "DOWNLOADED_APP_USERS";
    public static final int MAX = 0;
    public static final int MIN = 1;
    /**
     * The constructor sets it to this instance, so the static getContext and getAppState return
     * the application even before onCreate has run.
     */
    protected static Context mContext;
    /**
     * Language code that selects localized file names in insertLanguageExtension. onCreate derives
     * it, and onConfigurationChanged overwrites it with the new system locale.
     */
    public static String sDefSystemLanguage;

    private ArrayList<ExhibitorObject> aboutInfoList;
    private HashSet<Integer> abstractIds;
    private Bitmap appIcon;
    private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;
    private ArrayList<Integer> authorsFavoriteList;
    private BadgeListener badgeListener;
    /**
     * Maps a block id to the event ids in that block; only setBlockToEventIds fills it.
     */
    private HashMap<Integer, HashSet<Integer>> blockToEventIds;
    /**
     * Parsed config list. getCL replaces a failed parse with an empty ConfigList, so its callers
     * never get null.
     */
    private ConfigList cl;
    /**
     * Listeners called by notifyCMERestrictedProjectFetched. Entries are only ever added, never
     * removed.
     */
    private ArrayList<CMERestrictedProjectFetchListener> cmeFethedListener;
    private ArrayList<CMEPresenter> cmePresentersList;
    // CME
    private ArrayList<CMEProject> cmeProjectsList;
    /**
     * Restricted projects fetched from the server for the signed-in CME user. getCMEProjectsList
     * puts them ahead of the public ones.
     */
    private ArrayList<CMEProject> cmeProjectsRestrictedList;
    private HashMap<Integer, CMEStatistics> cmeStatisticsList;
    /**
     * Most recently started counter thread; startCountThread replaces this reference with a new
     * Counter each time.
     */
    private Counter countThread;
    /**
     * Last attender dialog built by showAttender. Its cancel and call buttons dismiss or hide it
     * through this field.
     */
    private AlertDialog dialog;
    /**
     * Maps event id to event for the whole scheme. schemeIds and abstractIds select entries from
     * it, and ids missing here are skipped.
     */
    private HashMap<Integer, PdfObject> eventsMap;
    private ArrayList<FormSectionObject> formList;
    /**
     * Home configuration parsed from home_config.plist; null until getHomeConfig has parsed it
     * successfully.
     */
    protected HomeConfig hc;
    private int heightPixels;
    private ArrayList<ExhibitorObject> humorFoodList;
    /**
     * Time of the last pause, stored exactly as callers pass it to setLatestPause.
     */
    private long latestPause;
    /**
     * When set, its name replaces the root project name in getProjectName, and that name picks the
     * storage folder and the per-project preferences. It is persisted as JSON under mInnerProject
     * in the root preferences.
     */
    private Project mInnerProject;
    /**
     * Display options built in onCreate: disk cache on, memory cache off, EXIF orientation
     * honoured, and views cleared before loading.
     */
    private DisplayImageOptions mOptions;
    private ArrayList<MapObject> mapList;
    private HashSet<String> mapRoomIds;
    private ArrayList<MapRoomObject> mapRoomList;
    /**
     * Counter state. onCreate creates it for one project, or getMonitor creates it on demand, and
     * startCountThread hands it to the Counter.
     */
    private Monitor monitor;
    private ArrayList<MyEventObject> myEventList;
    private HashMap<Integer, NameObject> nameObjectsList;
    /**
     * Cleared by resetAllFields; nothing in this class fills it.
     */
    private HashSet<String> parsedFiles;
    private ArrayList<Project> projectList;
    // Parsed data
    private HashSet<Integer> schemeIds;
    /**
     * Parsed settings.plist. Many methods read this field directly instead of calling getSL, so
     * they need an earlier getSL call (onCreate makes one) to have filled it. getSL never parses
     * again for another project while this field is set.
     */
    private SettingsList sl;
    /**
     * Sliding menu layout parsed from sliding_menu.plist. populateSlidingMenu reads its top,
     * my-event and main menus.
     */
    protected SlideMenuConfig slideMenuConfig;
    /**
     * Height in pixels computed by setScreenInches and kept between 25 and 60.
     */
    private int tabBarHeight;
    /**
     * Id sets of favourites changed on the server, loaded lazily. Each is persisted in its own
     * updated*.txt file and trimmed by checkScheduleFavorites or checkExhibitorFavorites.
     */
    private HashSet<Integer> updatedAuthorIDs;
    private HashSet<String> updatedExhibitorIDs;
    private HashSet<String> updatedExhibitorIDsWithLogo;
    private HashSet<Integer> updatedSchemeIDs;
    private int widthPixels;
    /**
     * One Tracker per TrackerName, created on the first getTracker call; the map itself exists
     * from the constructor on.
     */
    private HashMap<TrackerName, Tracker> mTrackers;
    /**
     * Attender lists keyed by tag, which is the file name passed to getAttendersList. The
     * constructor creates the map and resetAllFields recreates it, so lookups on it never meet a
     * null map.
     */
    private HashMap<String, ArrayList<NameObject>> attendersList;

    /**
     * Sends a screen view to the app tracker. The screen name is the enum text plus "_" and the
     * project name when one is given, so PROGRAM with "demo" becomes "Program_demo" and with null
     * just "Program".
     */
    public synchronized void addScreenView(GAScreenName screenName, String projectName) {
        LogHelper.debug(TAG, "addScreenView: " + screenName);
        Tracker t = getTracker(TrackerName.APP_TRACKER);
        t.setScreenName(screenName + (projectName != null ? "_" + projectName : ""));
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Builds an event whose category is the inner project's title, " :: " and the click text, or
     * only the click text when no inner project is set. The category argument becomes the action
     * and label becomes the label; CME in a project titled "Demo" gives the category "Demo ::
     * CME".
     */
    public synchronized void addEvent(GAClickName click, String category, String label) {
        HitBuilders.EventBuilder hit = new HitBuilders.EventBuilder();
        String projectIdentifier = getInnerProject() == null ? "" : getInnerProject().getTitle() + " :: ";
        hit.setCategory(projectIdentifier + click.toString());
        hit.setAction(category);
        hit.setLabel(label);

        LogHelper.debug(TAG, "addEvent, id: " + getTracker(TrackerName.APP_TRACKER));
        getTracker(TrackerName.APP_TRACKER).send(hit.build());
    }

    /**
     * Sends an app-wide became-active event. Inside an inner project it sends a second one whose
     * category carries that project's title, so both the overall total and per-project counts
     * appear.
     */
    public synchronized void addBecameActive() {
        HitBuilders.EventBuilder hit = new HitBuilders.EventBuilder();
        hit.setCategory(GAClickName.BECAME_ACTIVE + "");
        hit.setAction("becameActive");
        hit.setLabel("becameActive");

        getTracker(TrackerName.APP_TRACKER).send(hit.build());

        if (getInnerProject() != null) {
            hit = new HitBuilders.EventBuilder();
            hit.setCategory(getInnerProject().getTitle() + " :: Became active");
            hit.setAction("becameActive");
            hit.setLabel("becameActive");

            getTracker(TrackerName.APP_TRACKER).send(hit.build());
        }
    }

    /**
     * Logs one splash view under the Splash category, with the project name as its label.
     */
    public synchronized void addSplashView(String projectName) {
        HitBuilders.EventBuilder hit = new HitBuilders.EventBuilder();
        hit.setCategory(GAClickName.SPLASH.toString());
        hit.setAction("Splash view");
        hit.setLabel(projectName);

        LogHelper.debug(TAG, "addSplashView: " + projectName);

        getTracker(TrackerName.APP_TRACKER).send(hit.build());
    }

    /**
     * Startup order matters. The inner project is restored first because getProjectName depends on
     * it, and with it the settings, storage paths and per-project preferences used below;
     * super.onCreate runs last.
     */
    @Override
    public void onCreate() {
        LogHelper.debug(TAG, "Global - onCreate()");

        // the mInnerProject is stored in the root preferences
        SharedPreferences sharedPreferencesRoot = getSharedPreferencesRoot();
        LogHelper.debug(TAG, "onCreate(), mInnerProject: "
                + sharedPreferencesRoot.getString("mInnerProject", null));
        // Only restored when the key exists; otherwise getProjectName falls back to the root
        // project name from resources.
        if (sharedPreferencesRoot.getString("mInnerProject", null) != null)
            mInnerProject = gson.fromJson(sharedPreferencesRoot.getString("mInnerProject", null), Project.class);

        // getSL parses settings.plist for the current project into sl while it is still null. Many
        // methods below read the sl field directly, so this first call is what fills it.
        SettingsList sl = getSL();
        String storedLang = getStoredChoosenLanguage();

        LogHelper.debug(TAG, "onCreate, storedLang: " + storedLang);
        LogHelper.debug(TAG, "onCreate, sl.getSupportedLanguages(): " + sl.getSupportedLanguages());

        // A stored choice wins and leaves the locale configuration unchanged. Otherwise the first
        // supported language becomes the default locale and is pushed into the base context's
        // resources. Without a language list, the device language is used.
        if (storedLang != null) {
            sDefSystemLanguage = storedLang;

        } else if (sl.getSupportedLanguages() != null && sl.getSupportedLanguages().size() > 0) {
            Locale locale = new Locale(sl.getSupportedLanguages().get(0));
            Locale.setDefault(locale);
            sDefSystemLanguage = locale.getLanguage();

            // updateConfiguration makes later resource lookups on the base context follow the
            // chosen language.
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getResources().getDisplayMetrics());

        } else {
            sDefSystemLanguage = Locale.getDefault().getLanguage();
        }

        LogHelper.debug(TAG, "onCreate, sDefSystemLanguage: " + sDefSystemLanguage);

        // The image loader must be initialised here, before
        // getBitmapFromStringWithoutDefaultAndScaleDown loads through mImageLoader.
        ImageLoaderConfiguration defaultConfig = new ImageLoaderConfiguration.Builder(this).build();

        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(defaultConfig);

        mOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .considerExifParams(true).resetViewBeforeLoading(true)
                .build();

        // Users are restored from the root preferences. If one of them carries a project,
        // setInnerProject switches to it and rereads the users from that project's preferences.
        loadLoggedInUsers(sharedPreferencesRoot);

        // Extra credential loading, and the counter below, are switched on only for these exact
        // project names.
        if (getProjectName().equals("project_155_2015_06_08")) {
            MovementCredentialsFragment.getCenturiCredentials(this, null);
            MovementCredentialsFragment.getMedinetCredentials(this, null);
        }

        // restart the counter if its timer has not run out yet
        if (getProjectName().equals("project_169_2015_09_29")) {
            // The counter restarts only while its end time lies in the future. The end is the
            // monitor's start plus the total timer seconds, so a start of 10:00:00 with 5400
            // seconds ends at 11:30:00, and a launch at 11:00 resumes the counter.
            monitor = new Monitor(this);
            LocalDateTime counterStartDate = monitor.getStartDate();
            LocalDateTime counterEndDate = counterStartDate.plusSeconds((int) BSHelper.getTotalTimerSeconds());
            LogHelper.debug(TAG, "onCreate, startDate: " + counterStartDate + ", endDate: " + counterEndDate);
            if (counterEndDate.isAfter(new LocalDateTime())) {
                startCountThread();
                monitor.setCounterRunning(true);
            }
        }

        // Limits the shared async client to three parallel connections.
        client.setMaxConnections(3);
        client.setTimeout(30);

        super.onCreate();
    }

    /**
     * Restores each kind of user from its own key. An empty value means signed out and is skipped,
     * and malformed JSON is logged and skipped without stopping the other kinds. The CME user is
     * read with Gson, the others through their JSONObject constructors.
     */
    private void loadLoggedInUsers(SharedPreferences pref) {
        if (pref.contains("ACTIVE_CME_USER")) {
            String userString = pref.getString("ACTIVE_CME_USER", "");
            LogHelper.debug(TAG, "Active CMEuser: " + userString + "\nlength: " + userString.length());
            if (userString.length() > 0) {
                CMEUser user = gson.fromJson(userString, CMEUser.class);
                setLoggedInCMEUser(user);

                // A restored CME user immediately triggers two network requests, which refresh its
                // restricted projects and its stored profile.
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
                    // setLoggedInAppProfileUser also writes the user back to the current project's
                    // preferences. The user's favourite event ids then replace the in-memory
                    // schedule favourites.
                    setLoggedInAppProfileUser(kardvaskUser);
                    setProgramFavoritesFromIds(kardvaskUser.getFavorizedEventIds());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null until storeChoosenLanguage has run. The choice lives in the root preferences,
     * so it applies to every project.
     */
    public String getStoredChoosenLanguage() {
        return getSharedPreferencesRoot().getString("choosen_language", null);
    }

    /**
     * commit writes synchronously. onCreate reads the value, so it takes effect at the next start.
     */
    public void storeChoosenLanguage(String language){
        LogHelper.debug(TAG, "storeChoosenLanguage: " + language);
        SharedPreferences.Editor editor = getSharedPreferencesRoot().edit();
        editor.putString("choosen_language", language);
        editor.commit();
    }

    /**
     * A system locale change overrides sDefSystemLanguage even when the user stored a different
     * choice.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        sDefSystemLanguage = newConfig.locale.getLanguage();
    }

	/**
	 * Creates each tracker once and keeps it in mTrackers. It is synchronized so two threads
	 * cannot both create the same tracker.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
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
     * Null until onCreate has initialised the loader.
     */
    public ImageLoader getImageLoader(){
        return mImageLoader;
    }

	/**
	 * Runs before onCreate. gson must exist here because onCreate uses it first, and mContext is
	 * set here so the static accessors work from the start.
	 */
	public Global() {
        super();
        mTrackers = new HashMap<>();

        millisSincesLastForcedSchemeDownload = 0;
        shouldStartUploadThread = true;
        hasPhoneSupport = true;

        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .create();

        running = true;
        splashTime = 10000;

        attendersList = new HashMap<>();

        mContext = this;
	}

    /**
     * Returns the platform's per-device ANDROID_ID string from secure settings.
     */
    public synchronized String getDeviceId_2(){
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static Context getContext()
    {
        return mContext;
    }


    /**
     * Casts the stored context; this is valid because mContext is only ever set to this Global.
     */
    public static Global getAppState() {
        return (Global)mContext;
    }
    
    /**
     * The static getters log every call and return whatever loadLoggedInUsers or the setters
     * stored, or null when signed out.
     */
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
     * Also persists the user, so the argument must not be null: writeLoggedInKardvaskProfileUser
     * calls toJSON on it.
     */
    public static void setLoggedInAppProfileUser(AppProfileUser appProfileUser) {
        Global.kardvaskProfileUser = appProfileUser;
        writeLoggedInKardvaskProfileUser(Global.kardvaskProfileUser);
    }

    /**
     * Writes go to the current project's preferences file, which is the same as the root file
     * while no inner project is set.
     */
    public static void writeLoggedInExhibitorUser(ExhibitorUser user) {
        SharedPreferences.Editor editor =  getAppState().getSharedPreferences().edit();
        editor.putString("ACTIVE_EXHIBITOR_USER", user.toJSON().toString());
        editor.commit();
    }

    /**
     * Clears both the static field and the stored key, so the user stays signed out after a
     * restart.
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

    /**
     * Points are stored per project as a float under CME_POINTS_ plus the user name, and read back
     * as 0 when missing.
     */
    public double getCMEPoints(String username) {
        float points = getSharedPreferences().getFloat("CME_POINTS_" + username, 0);
        LogHelper.debug(TAG, "getCMEPoints: " + points);
        return points;
    }

    /**
     * Narrowing to float keeps about seven significant digits, so 12.3456789012 is stored as
     * roughly 12.345679.
     */
    public void setCMEPoints(double points, String username) {
        float fPoints = (float)points;
        LogHelper.debug(TAG, "setCMEPoints: " + points + ", " + fPoints);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putFloat("CME_POINTS_" + username, fPoints);
        editor.commit();
    }

    /**
     * Asks the server for the user's points and stores them on HTTP 200. The result is saved under
     * the name of the currently signed-in CME user, not the argument's, and failures are ignored.
     */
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
                switch (statusCode) {
                    case 200: {
                        try {
                            JSONObject json = new JSONObject(new String(responseBody));
                            LogHelper.debug(TAG, "json: " + json);
                            double points = json.getDouble("points");
                            CMEUser user = getLoggedInCMEUser();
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

	/**
	 * Reads the JSON list stored under ANSWERED_SELF_TESTS_ plus the project name. A missing or
	 * empty value yields an empty list.
	 */
	public ArrayList<CMESelfTestAnswer> getAnsweredSelfTests(String projectName) 
	{
		ArrayList<CMESelfTestAnswer> results = new ArrayList<CMESelfTestAnswer>();
		
		SharedPreferences prefs = getSharedPreferences();
		
		String answeredSelfTestsJson = prefs.getString("ANSWERED_SELF_TESTS_" + projectName, "");
		
		LogHelper.debug("Global", "Answered self tests: " + answeredSelfTestsJson + "\nlength: " + answeredSelfTestsJson.length());
		
		if (answeredSelfTestsJson.length() > 0)
		{
			results = gson.fromJson(answeredSelfTestsJson, new TypeToken<ArrayList<CMESelfTestAnswer>>(){}.getType());
		}
		
		return results;
	}

	/**
	 * Reads the same stored list as getAnsweredSelfTests, reduced to the set of answered self-test
	 * ids.
	 */
	public HashSet<Integer> getAnsweredSelfTestsIds(String projectName) 
	{
		HashSet<Integer> results = new HashSet<Integer>();
		
		SharedPreferences prefs = getSharedPreferences();
		
		String answeredSelfTestsJson = prefs.getString("ANSWERED_SELF_TESTS_" + projectName, "");
		
		LogHelper.debug("Global", "Answered self tests: " + answeredSelfTestsJson + "\nlength: " + answeredSelfTestsJson.length());
		
		if (answeredSelfTestsJson.length() > 0)
		{
			ArrayList<CMESelfTestAnswer> answers = gson.fromJson(answeredSelfTestsJson, new TypeToken<ArrayList<CMESelfTestAnswer>>(){}.getType());
			
			for (CMESelfTestAnswer answer : answers)
			{
				results.add(answer.getSelfTestId());
			}
		}
		
		return results;
	}

	/**
	 * Replaces the whole stored list for the project. Callers add to the list from
	 * getAnsweredSelfTests and pass it back.
	 */
	public void setAnsweredSelfTests(ArrayList<CMESelfTestAnswer> list, String projectName) 
	{
		SharedPreferences.Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putString("ANSWERED_SELF_TESTS_" + projectName, gson.toJson(list, new TypeToken<ArrayList<CMESelfTestAnswer>>() {}.getType()));
		prefsEditor.commit();
	}

	/**
	 * Drops the parsed caches so the next getters parse again for whatever getProjectName returns
	 * now. myDocumentsList, localizationMap, the icons, the trackers and the job manager are kept.
	 */
	public void resetAllFields() 
	{
		schemeIds = null;
		abstractIds = null;
		eventsMap = null;
		blockToEventIds = null;
		nameObjectsList = null;
		projectList = null;
		downloadedProjectList = null;
		downloadedProjectListAppUsers = null;
		authorsFavoriteList = null;
		favoritesList = null;
		updatedSchemeIDs = null;
		updatedAuthorIDs = null;
		updatedExhibitorIDs = null;
		updatedExhibitorIDsWithLogo = null;
		parsedFiles = null;
		mapList = null;
		mapRoomList = null;
		mapRoomIds = null;
		exhibitorList = null;
		exhibitorFavoritesList = null;
		exhibitorsWithLogo = null;
		diagnosesFavoriteList = null;
		attendersList = null;
		attendersFavoriteMap = null;
		exhibitorQuizCompanyIds = null;
		noteList = null;
		aboutInfoList = null;
		humorFoodList = null;
		myEventList = null;
		formList = null;
		unconferenceMap = null;
		
		notUploadedUnconferenceMap = null;
		
		sl = null;
		cl = null;
		
		hc = null;
		slideMenuConfig = null;
		badgeListener = null;
		
		// Recreated because getAttendersList and setAttendersList use the map without a null
		// check.
		attendersList = new HashMap<String, ArrayList<NameObject>>();
	}

	/**
	 * Returns true once if the upload thread should be started and resets the flag afterwards
	 * @return
	 */
	public synchronized boolean shouldStartUploadThread()
	{
		
		// Synchronized, so among concurrent callers only one sees true; every later call returns
		// false.
		if (shouldStartUploadThread)
		{
			shouldStartUploadThread = false;
			
			return true;
		}
		else
		{
			return false;
		}
		
	}

	/**
	 * Sizes the job queue from the heap limit, so low-memory devices run fewer downloads at once.
	 */
	private void configureJobManager()
	{
		// Heap limit in MB; for example, 268435456 bytes gives 256.
		long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		
		final int minConsumerSize = 1;
		
		final int maxConsumerSize;
		final int loadFactor;
		
		// With 50 MB or less, a single consumer works with load factor 1. Larger heaps allow up to
		// three consumers, and load factor 2 lets the queue add one once there are more than two
		// jobs per running consumer.
		if (maxMemory <= 50)
		{
			maxConsumerSize = 1;
			loadFactor = 1;					
		}
		else
		{
			maxConsumerSize = 3;
			loadFactor = 2;
		}
		
		// The custom logger reports debug as off and drops every message, so the queue stays
		// silent in the log. At least one consumer is always kept.
		com.birbit.android.jobqueue.config.Configuration configuration = new com.birbit.android.jobqueue.config.Configuration.Builder(this)
			.customLogger(new CustomLogger() 
			{
		    
				private static final String TAG = "JOBS";
		    
				@Override
				public boolean isDebugEnabled() 
				{
					return false;
		    }
		
				@Override
				public void d(String text, Object... args) 
				{
				}
		
				@Override
				public void e(Throwable t, String text, Object... args) 
				{
				}
		
				@Override
				public void e(String text, Object... args) 
				{
				}
		
				@Override
				public void v(String text, Object... args) 
				{
				}
			})
			.minConsumerCount(minConsumerSize)//always keep at least one consumer alive
			.maxConsumerCount(maxConsumerSize)
			.loadFactor(loadFactor)
			.consumerKeepAlive(60)//wait 1 minute
			.build();
		
		jobManager = new JobManager(configuration);
		
	}

	/**
	 * Builds the manager on first use; synchronized so only one is ever created.
	 */
	public synchronized JobManager getJobManager()				
	{
		if (jobManager == null)
		{
			configureJobManager();			
		}
		
		return jobManager;
	}

	/**
	 * Queues a forced download for every listed file whose server timestamp is newer than the
	 * local copy. A missing local file has lastModified 0, so it is always downloaded.
	 */
	public void downloadFiles(ArrayList<DownloadableFile> downloadableFileList, String projectName, String from) 
	{
		synchronized (this) 
		{
			for (DownloadableFile file : downloadableFileList) 
			{
				// Only the last path segment is looked up locally, so "media/logo.png" is compared
				// with logo.png in the project's folder.
				File fDownload = getFile(file.getFilepath().substring(file.getFilepath().lastIndexOf("/")+1), projectName);						
				
				Date realFileDate = new Date(fDownload.lastModified());
				
				if (file.getLastModified().after(realFileDate))
				{
					// The job gets the path with a leading "/", plus the listed file's atlas flag
					// and both of its checksums.
					addDownloadJob("/" + file.getFilepath(), projectName, from, true, file.isFromAtlas(), file.getSha256Checksum(), file.getMd5Checksum(), null);
				}				
				
				
			}
		}
	}

	/**
	 * Queues a plain download with no source, no forcing and no checksums; the priority follows
	 * the file extension.
	 */
	public synchronized void addDownloadJob(final String filepath, final String projectName, final DownloadJob.OnDownloadListener downloadListener)
	{
		LogHelper.debug("Global", "addDownloadJob(): " + filepath);
		
		if (jobManager == null)
		{
			configureJobManager();
		}
		
		int priority = getPriorityFromFilename(filepath);
		
		jobManager.addJobInBackground(new DownloadJob(filepath, projectName, this, downloadListener, priority));	
	}

	public synchronized void addDownloadJob(final String filepath, final String projectName, final String from, final boolean forced, final DownloadJob.OnDownloadListener downloadListener)
	{
		LogHelper.debug("Global", "addDownloadJob(): " + filepath);
		
		if (jobManager == null)
		{
			configureJobManager();
		}
		
		int priority = getPriorityFromFilename(filepath);
		
		// from != null doubles as the atlas flag, and empty strings are passed for both checksums.
		jobManager.addJobInBackground(new DownloadJob(filepath, projectName, from, forced, "", "", from != null, this, downloadListener, priority));	
	}

	/**
	 * Full form used by downloadFiles and forceSchemeDownload; every argument goes straight into
	 * the DownloadJob.
	 */
	public synchronized void addDownloadJob(final String filepath, final String projectName, final String from, final boolean forced, final boolean fromAtlas, final String sha256Checksum, final String md5Checksum, final DownloadJob.OnDownloadListener downloadListener)
	{
		LogHelper.debug("Global", "addDownloadJobForced(): " + filepath);
		
		if (jobManager == null)
		{
			configureJobManager();
		}
		
		int priority = getPriorityFromFilename(filepath);
		
		jobManager.addJobInBackground(new DownloadJob(filepath, projectName, from, forced, sha256Checksum, md5Checksum, fromAtlas, this, downloadListener, priority));	
	}

	/**
	 * Assigns a priority from the extension, ignoring case: plist and json get 50, png/jpg/jpeg
	 * get 20, everything else 10. So "/Scheme.PLIST" gets 50, "logo.JPG" 20 and "talk.pdf" 10. The
	 * job queue takes higher priorities first, so data files come ahead of images.
	 */
	private int getPriorityFromFilename(String filepath)
	{
		filepath = filepath.toLowerCase();
		
		int priority = 10;
		
		if (filepath.endsWith(".plist") || filepath.endsWith(".json"))
		{
			priority = 50;
		}
		else if (filepath.endsWith(".png") || filepath.endsWith(".jpg") || filepath.endsWith(".jpeg"))
		{
			priority = 20;
		}
		
		return priority;
	}

	/**
	 * Queues a ParseJob for the file in the given project's folder.
	 */
	public synchronized void addParseJob(final String filepath, final String projectName)
	{
		if (jobManager == null)
		{
			configureJobManager();
		}
		
		jobManager.addJobInBackground(new ParseJob(filepath, projectName, this));
	}

	/**
	 * Clears every queued job in the manager, not only those of one project. clear runs in an
	 * AsyncTask so the caller does not wait for it.
	 */
	public synchronized void cancelAllDownloadJobsForProject(String mProject)
	{
		new AsyncTask()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				jobManager.clear();
				
				return null;
			}
			
		}.execute();
	}

	public synchronized long getSplashTime()
	{
		return splashTime;
	}

	public Project getInnerProject()
	{
		return mInnerProject;
	}

	/**
	 * Persists the choice in the root preferences, which can be found without knowing any project,
	 * before switching the field.
	 */
	public void setInnerProject(Project project)
	{
		SharedPreferences.Editor mainPrefsEditor = getSharedPreferencesRoot().edit();
		
		if (project != null)
		{
			mainPrefsEditor.putString("mInnerProject", gson.toJson(project));
		}
		else
		{
			mainPrefsEditor.remove("mInnerProject");
		}
		
		mainPrefsEditor.commit();
		
		LogHelper.debug("Global", "setInnerProject(), mInnerProject: " + getSharedPreferencesRoot().getString("mInnerProject", null));
		
		mInnerProject = project;
		
		// Runs after the field is set, so getSharedPreferences already points at the new project's
		// file and that project's users are loaded.
		loadLoggedInUsers(getSharedPreferences());		
	}

	/**
	 * Project folder under the app's private files directory, for example <filesDir>/demo. It
	 * follows getProjectName, so it changes with the inner project.
	 */
	public synchronized String getStoragePath()				
	{
		return getBaseContext().getFilesDir().getAbsolutePath() + "/" + getProjectName();
	}

	public synchronized String getStoragePath(String projectName)				
	{
		return getBaseContext().getFilesDir().getAbsolutePath() + "/" + projectName;
	}

	public synchronized String getRootStoragePath()				
	{
		return getBaseContext().getFilesDir().getAbsolutePath();
	}

	/**
	 * FileOutputStream throws FileNotFoundException when the project folder does not exist;
	 * nothing here creates it.
	 */
	public synchronized FileOutputStream getFileOutputStream(String path) throws FileNotFoundException					
	{
		return new FileOutputStream(getStoragePath() + "/" + path);
	}	

	public synchronized FileOutputStream getFileOutputStream(String path, String projectName) throws FileNotFoundException					
	{
		return new FileOutputStream(getStoragePath(projectName) + "/" + path);
	}

	public synchronized FileOutputStream getRootFileOutputStream(String path) throws FileNotFoundException					
	{
		return new FileOutputStream(getRootStoragePath() + "/" + path);
	}

	public synchronized FileInputStream getFileInputStream(String path) throws FileNotFoundException					
	{
		return new FileInputStream(getStoragePath() + "/" + path);
	}

	public synchronized FileInputStream getFileInputStream(String path, String projectName) throws FileNotFoundException					
	{
		return new FileInputStream(getStoragePath(projectName) + "/" + path);
	}

	/**
	 * Only builds the File and never throws the declared exception, so callers still need
	 * exists().
	 */
	public synchronized File getFile(String path) throws FileNotFoundException					
	{
		return new File(getStoragePath(), path);
	}

	public synchronized File getFile(String path, String projectName)					
	{
		return new File(getStoragePath(projectName), path);
	}

	/**
	 * Picks the most specific variant that exists: version and language, then version, then
	 * language, then the plain name. With version 57 and language de, "about.plist" tries
	 * about_android_v57_de.plist, about_android_v57.plist and about_de.plist, and finally returns
	 * about.plist even if it is missing.
	 */
	public synchronized File getFileWithAppVersionAndOrLanguage(String path, String projectName)					
	{
		String filepathWithVersion = insertAppVersionExtension(path);
		String filepathWithLanguage = insertLanguageExtension(path);
		
		String filepathWithLanguageAndVersion = insertLanguageExtension(filepathWithVersion);
		
		File fileWithAppVersionAndLanguage = getFile(filepathWithLanguageAndVersion, projectName);
		File fileWithAppVersion = getFile(filepathWithVersion, projectName);
		File fileWithLanguage = getFile(filepathWithLanguage, projectName);
		
		LogHelper.debug("Global", "getFileWithAppVersionAndOrLanguage, fVersionAndLang: " + fileWithAppVersionAndLanguage);
		LogHelper.debug("Global", "getFileWithAppVersionAndOrLanguage, fLang: " + fileWithLanguage);
		LogHelper.debug("Global", "getFileWithAppVersionAndOrLanguage, fVersion: " + fileWithAppVersion);
		
		if (fileWithAppVersionAndLanguage.exists())
		{
			return fileWithAppVersionAndLanguage;
		}
		else if (fileWithAppVersion.exists())
		{
			return fileWithAppVersion;
		}
		else if (fileWithLanguage.exists())
		{
			return fileWithLanguage;
		}
		
		return getFile(path, projectName);
	}

	/**
	 * Returns either a File or an Integer raw resource id, so callers must test the type. At each
	 * level a downloaded file beats a bundled raw resource, and a resource id of 0 means none is
	 * bundled. When nothing exists, the missing plain File is returned.
	 */
	public synchronized Object getFileOrRawWithAppVersionAndOrLanguage(String path, String projectName)					
	{
		String filepathWithVersion = insertAppVersionExtension(path);
		String filepathWithLanguage = insertLanguageExtension(path);
		
		String filepathWithLanguageAndVersion = insertLanguageExtension(filepathWithVersion);
		
		File fileWithAppVersionAndLanguage = getFile(filepathWithLanguageAndVersion, projectName);
		File fileWithAppVersion = getFile(filepathWithVersion, projectName);
		File fileWithLanguage = getFile(filepathWithLanguage, projectName);
		File fileDefault = getFile(path, projectName);
		
		int versionAndLanguageResourceId = getResourceIDFromRaw(filepathWithLanguageAndVersion);
		int versionResourceId = getResourceIDFromRaw(filepathWithVersion);
		int languageResourceId = getResourceIDFromRaw(filepathWithLanguage);
		int defaultId = getResourceIDFromRaw(path);
		
		if (fileWithAppVersionAndLanguage.exists())
		{
			return fileWithAppVersionAndLanguage;
		}
		else if (versionAndLanguageResourceId != 0)
		{
			return versionAndLanguageResourceId;
		}
		else if (fileWithAppVersion.exists())
		{
			return fileWithAppVersion;
		}
		else if (versionResourceId != 0)
		{
			return versionResourceId;
		}
		else if (fileWithLanguage.exists())
		{
			return fileWithLanguage;
		}
		else if (languageResourceId != 0)
		{
			return languageResourceId;
		}
		else if (fileDefault.exists())
		{
			return fileDefault;
		}
		else if (defaultId != 0)
		{
			return defaultId;
		}
		
		return fileDefault;
	}

	public synchronized File getRootFile(String path) throws FileNotFoundException					
	{
		LogHelper.debug("Global", "Filename: " + path);
		
		return new File(getRootStoragePath(), path);
	}

	/**
	 * Inserts "_<language>" before the last dot when a language is set, differs from
	 * R.string.default_language, is in the settings' supported languages, and the name has an
	 * extension. With de, "map.png" becomes "map_de.png". A name that already contains "_de"
	 * anywhere is left unchanged.
	 */
	private String insertLanguageExtension(String fileName)
	{
		LogHelper.debug("Global", "insertLanguageExtension, hasLanguage(sDefSystemLanguage): " + hasLanguage(sDefSystemLanguage));
		
		if (sDefSystemLanguage != null && !sDefSystemLanguage.equals(getString(R.string.default_language)) && hasLanguage(sDefSystemLanguage) && fileName.contains("."))
	    {
	    	int dotIndex = fileName.lastIndexOf(".");											    	
	    	
	    	String infix = "_" + sDefSystemLanguage;
	    	
	    	if (!fileName.contains(infix))
			{
	    		fileName = fileName.substring(0, dotIndex) + infix + fileName.substring(dotIndex);
	    	}					    	
	    }
		
		return fileName;
	}

	/**
	 * Inserts "_android_v<versionCode>" before the last dot unless it is already present, so with
	 * version 57 "info.plist" becomes "info_android_v57.plist". If the version lookup fails, the
	 * infix is "_android_v-1".
	 */
	private String insertAppVersionExtension(String fileName) 
	{
	    if (fileName.contains(".")) 
	    {
	        int dotIndex = fileName.lastIndexOf(".");                                         
	
	        String infix = "_android_v" + getVersionCode();
	
	        
	        if (!fileName.contains(infix)) 
	        {
	            fileName = fileName.substring(0, dotIndex) + infix + fileName.substring(dotIndex);
	        }
	    }
	    return fileName;
	}

	/**
	 * Checks sDefSystemLanguage against the supported languages in the current settings; returns
	 * false while no language is set.
	 */
	private boolean hasLanguage(String language)
	{
		if (sDefSystemLanguage != null)
		{
			return getSL(getProjectName()).getSupportedLanguages().contains(sDefSystemLanguage);
		}
		
		return false;
	}

	public synchronized String getIOSName()				
	{
		return "android";		
	}

	public synchronized SharedPreferences getSharedPreferences(String name)			
	{
		return getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Per-project preferences named after getProjectName. While no inner project is set, this is
	 * the same file as getSharedPreferencesRoot.
	 */
	public synchronized SharedPreferences getSharedPreferences()			
	{
		LogHelper.debug("Global", "getSharedPreferences(), project: " + getProjectName());
		
		return getSharedPreferences(getProjectName(), Context.MODE_PRIVATE);
	}

	/**
	 * Preferences named after R.string.project_name, independent of the inner project. They hold
	 * the inner project itself, the language choice, the push id and the downloaded app users.
	 */
	public synchronized SharedPreferences getSharedPreferencesRoot()			
	{
		return getSharedPreferences(getResources().getString(R.string.project_name), Context.MODE_PRIVATE);
	}

	/**
	 * Opens the in-app viewer with the file's absolute path and title as extras; it does not check
	 * that the file exists.
	 */
	public void openPDFInternal(File file, String title, Activity activity)
	{	    	
		LogHelper.debug("Global", "openPDFInternal(), file: " + file.getAbsolutePath());
		
		Intent intent = new Intent(activity, PdfViewer.class);
		
		intent.putExtra("PDF_FILE_PATH", file.getAbsolutePath());
		intent.putExtra("PDF_TITLE", title);
		
		activity.startActivity(intent);	    	
	}

    /**
     * Copies the PDF to a temp file in public storage and offers it to an external viewer. A
     * downloaded file comes from the current project's folder; otherwise a bundled raw resource of
     * the same name is used.
     */
    public void openPDFInExternal(File file, Activity activity)
    {
    	LogHelper.debug("Global", "openPDFInExternal()");
    	LogHelper.debug("Global", "Filepath: " + file.getAbsolutePath() + ", filename: " + file.getName());
    	    	
    	if (file.exists())
    	{
    		File target = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    		
    		// mkdirs makes sure the public Downloads folder exists before createTempFile writes a
    		// tmp_*.pdf file into it.
    		target.mkdirs();
    	    
	    	File tempFile = null;
			try 
			{
				tempFile = File.createTempFile("tmp_", ".pdf", target);
				// Reads by file name from the current project's folder, not from the passed File's
				// own path.
				FileInputStream fis = getFileInputStream(file.getName());									
				
				LogHelper.debug("Global", "appState.getFileInputStream(): " + getStoragePath() + "/" + file.getName());
													
				FileOutputStream fos = new FileOutputStream(tempFile);
				copyFile(fis, fos);
				fis.close();
				fos.close();
			} catch (IOException e1) 
	        {
				e1.printStackTrace();
	        }
	    					
	    	if (tempFile != null)
	    	{
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
														
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
				    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				    final Uri contentUri = FileProvider.getUriForFile(
				                getContext(), 
				                activity.getApplicationContext()
				                        .getPackageName() + ".provider", 
				                       tempFile);
				    intent.setDataAndType(contentUri, "application/pdf");
				}
				else
				{
					intent.setDataAndType(Uri.fromFile(tempFile), "application/pdf");
					
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				
				LogHelper.debug("Global", "tmpFile: " + tempFile.getAbsolutePath());
				
				try 
				{
					activity.startActivity(intent);					
			    } 
				catch (ActivityNotFoundException e) 
			    {
					// No installed app handles PDFs, so the dialog offers to open the store
					// listing of a reader.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(R.string.pdf_no_reader);
					builder.setMessage(R.string.pdf_please_install);
					
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								// Tries the store app first and falls back to the web page of the
								// same listing when no store app is installed.
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
							} catch (android.content.ActivityNotFoundException anfe)
							{
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
							}
						}
					});
					
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();							
						}
					});
					
					AlertDialog alert = builder.create();
					alert.show();	                					                	
	            }
			}
	    	else
	    	{
	    		// tempFile is null only when creating or copying the temp file threw.
	    		Toast.makeText(activity, R.string.pdf_error_title, Toast.LENGTH_LONG).show();
	    	}	    	
    	}
    	else
    	{	    		
    		String fileName = file.getName();
    		
			if (fileName.length() > 0 && Character.isDigit(fileName.charAt(0)))
			{
				// Resource file starting with digits -> fix			
				fileName = "about_" + fileName;
			}
			
			// getResourceIDFromRaw strips ".pdf", converts the name, and returns 0 when nothing is
			// bundled under it.
			int drawableResourceId = getResourceIDFromRaw(fileName);
			
			LogHelper.debug("Global", "Filename: " + fileName);
			LogHelper.debug("Global", "drawableResourceId: " + drawableResourceId);
			
			if (drawableResourceId != 0)
			{
	    		try
				{
	    			InputStream ims = null;
			    	
					ims = getResources().openRawResource(drawableResourceId);
					// This branch writes into the root of external storage rather than into the
					// Downloads folder.
					File target = Environment.getExternalStorageDirectory();
					
					target.mkdirs();
					
					File tempFile = null;
					tempFile = File.createTempFile("tmp_", ".pdf", target);
					FileOutputStream fos = new FileOutputStream(tempFile);
					copyFile(ims, fos);
					ims.close();
					fos.close();
					
					if (tempFile != null)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
																
						
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						{
						    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						    
						    final Uri contentUri = FileProvider.getUriForFile(
						                getContext(), 
						                activity.getApplicationContext()
						                        .getPackageName() + ".provider", 
						                       tempFile);
						    intent.setDataAndType(contentUri, "application/pdf");
						}
						else
						{
							intent.setDataAndType(Uri.fromFile(tempFile), "application/pdf");
							
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						
						try 
						{
							activity.startActivity(intent);					
					    } 
						catch (ActivityNotFoundException e) 
					    {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setTitle(R.string.pdf_no_reader);
							builder.setMessage(R.string.pdf_please_install);
							
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
									} catch (android.content.ActivityNotFoundException anfe)
									{
										activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.adobe.reader")));
									}
								}
							});
							
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();							
								}
							});
							
							AlertDialog alert = builder.create();
							alert.show();	                					                	
			            }	    						
					}	    						
					
				}
				catch (IOException e)
				{
					// Any I/O failure while copying the bundled PDF ends with the
					// restart-with-internet hint, as does a missing resource below.
					Toast.makeText(activity, R.string.restart_with_internet, Toast.LENGTH_LONG).show();						
				}
			}
			else
			{
				Toast.makeText(activity, R.string.restart_with_internet, Toast.LENGTH_LONG).show();
			}	    		
    	}	    	
    }   

    /**
     * Returns null when the presentation has no file name. Otherwise it returns the last path
     * segment inside the current project's folder, whether or not that file exists.
     */
    public File getPresentation(Presentation presentation)
	{
		File file = null;
		
		if (presentation.getFilename().length() > 0)
		{				
			file = new File(getStoragePath(), presentation.getFilename().substring(presentation.getFilename().lastIndexOf("/")+1));			
		}
		
		return file;
	}

    /**
     * Copies in 1 KB chunks while holding this instance's lock; the caller still owns and must
     * close both streams.
     */
    public void copyFile(InputStream in, OutputStream out) throws IOException {
        synchronized (this) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Opens both files, copies in 1 KB chunks, then flushes and closes them, all under this
     * instance's lock.
     */
    public void copyFile(File src, File dst) throws IOException {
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

    /**
     * Offers plain text through the system chooser. The text goes into both the text and subject
     * extras, and the title into the title extra.
     */
    public void share(String title, String text, Activity activity) {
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
        // The first-favourite flag lives in the current project's preferences and defaults to
        // true.
        SharedPreferences prefs = getSharedPreferences();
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
            // The flag is cleared right after the dialog is shown, before any answer. Dismissing
            // the dialog without choosing therefore keeps getUseLocalPush at its default of false,
            // and the question is not asked again.
            builder.show();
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

    /**
     * Parses the scheme once per cache lifetime. getSL(), the current project's settings, decides
     * whether JSON or plist is read, while the file comes from the folder of projectName.
     */
    public ArrayList<PdfObject> getSchemeList(String projectName) {
        synchronized (this) {
            SettingsList sl = getSL();
            LogHelper.debug("Global", "sl.isUseAtlasSchedule(): " + sl.isUseAtlasSchedule());
            if (schemeIds == null) {
                if (sl.isUseAtlasSchedule()) {
                    JSONFileHelper.parseFile("scheme.json", "scheme.json", projectName, this);
                }
                else {
                    PlistHelper.parseFile("scheme.plist", "scheme.plist", projectName, this);
                }
            }

            // A null here means the parse failed. An empty set is cached, so later calls return
            // nothing without parsing again until resetAllFields, and a fresh download is
            // requested.
            if (schemeIds == null) {
                schemeIds = new HashSet<>();

                forceSchemeDownload();
            }

            // Ids without an entry in eventsMap are skipped, and the order follows the HashSet,
            // not the timetable.
            ArrayList<PdfObject> list = new ArrayList<>();
            for (int id : schemeIds) {
                PdfObject pdf = eventsMap.get(id);
                if (pdf != null) {
                    list.add(pdf);
                }
            }
            return list;
        }
    }

    /** Forces a new download of the schedule file (scheme.json or scheme.plist) after a failed read. */
    private void forceSchemeDownload() {
        // Throttled to one forced download per 20 seconds. With the last one at 100000 ms, a call
        // at 115000 is skipped, while one at 121000 queues the job and resets the timestamp.
        if (System.currentTimeMillis() - millisSincesLastForcedSchemeDownload > 20000) {
            if (sl.isUseAtlasSchedule()) {
                LogHelper.debug("Global", "--- Forcing download of scheme.json, corrupt");
                // The atlas id is passed as the source, and whether it is present sets the atlas
                // flag.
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

    /**
     * Abstract ids come from the same scheme file as the schedule. A parse here fills both id
     * sets, and a failure triggers the same throttled download.
     */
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

            if (abstractIds == null) {
                abstractIds = new HashSet<>();

                forceSchemeDownload();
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
        // Also returns null for an id the map does not contain.
        if (nameObjectsList != null) {
            return nameObjectsList.get(id);
        }
        else {
            return null;
        }
    }

    /**
     * getSchemeList makes sure the scheme, and with it eventsMap, has been parsed first.
     */
    public synchronized PdfObject getEventWithId(int id) {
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
            // projects.plist is always read from the root project's folder, whichever inner
            // project is active.
            PlistHelper.parseFile("projects.plist", "projects.plist", getString(R.string.project_name), this);
        }
        // Sorted in place by start date on every call, so the cached list itself is reordered.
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
        // Any read failure caches an empty list, so a missing file behaves as if no projects were
        // downloaded.
        if (downloadedProjectList == null) {
            try {
                FileInputStream fileInputStream = getFileInputStream("downloadedProjects.txt", projectName);
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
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
            Collections.sort(downloadedProjectList, new Comparator<Project>() {
                public int compare(Project o1, Project o2) {
                    return o1.getStarts().compareTo(o2.getStarts());
                }
            });
        }
        return downloadedProjectList;
    }

    /**
     * Adds the project unless an equal one is already present, then rewrites the list through
     * saveFileToDisk.
     */
    public synchronized void addDownloadedProjectToList(Project project) {
        ArrayList<Project> list = getDownloadedProjectsList(getRootProjectName());
        if (!list.contains(project)) {
            list.add(project);
        }
        saveFileToDisk("downloadedProjects.txt", list);
    }

    /**
     * Removes the first list entry with that name and deletes the project's folder under root
     * storage.
     */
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
            // Only plain files directly inside the folder are deleted; File.delete on the folder
            // succeeds only once it is empty.
            String[] fileNames = f.list();
            if (fileNames != null) {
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
                // Set to an empty list before parsing. A JSON error therefore keeps the users
                // parsed so far, and the read is not retried until resetAllFields.
                downloadedProjectListAppUsers = new ArrayList<>();
                try {
                    SharedPreferences prefs = getSharedPreferencesRoot();
                    if (prefs.contains("DOWNLOADED_APP_USERS")) {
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

    /**
     * Appends without a duplicate check and rewrites the whole JSON array in the root preferences.
     */
    public void addDownloadedProjectListAppUser(AppUser appUser) {
        synchronized (this) {
            if (downloadedProjectListAppUsers == null) {
                getDownloadedProjectListAppUsers();
            }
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

    /**
     * Removes the entry with the same project string, if there is one, then rewrites the stored
     * array.
     */
    public void removeDownloadedProjectListAppUser(AppUser appUser) {
        synchronized (this) {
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

    /**
     * Matches on getProjectStr only; returns -1 when no entry has that project.
     */
    public int indexOfDownloadedProjectListAppUser(AppUser appUser) {
        synchronized (this) {
            if (downloadedProjectListAppUsers == null) {
                getDownloadedProjectListAppUsers();
            }
            for (int i = 0; i < downloadedProjectListAppUsers.size(); i++) {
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
        // Parsed from disk on every call rather than cached. push.plist is always read, and
        // push.json is appended when the settings enable it.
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
        // Keeps only the entries flagged as news feed, in the order getPushList returned them.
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
        // Read ids are stored as a string set under read_pushes. A fresh HashSet<Integer> is built
        // on each call, so changing it does not touch the stored set.
        synchronized (this) {
            SharedPreferences prefs = getSharedPreferences();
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

    /**
     * Counts the entries flagged isPush and subtracts the number of stored read ids. It compares
     * counts, not ids, so 7 pushes and 4 read ids give 3.
     */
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
        // Adds the id to the stored set and writes the whole set back as strings; the returned set
        // is the updated copy.
        synchronized (this) {
            HashSet<Integer> set = getReadPushIds();
            set.add(pushId);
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
        // Same as addReadPushId, but merges many ids in one write.
        synchronized (this) {
            HashSet<Integer> set = getReadPushIds();
            set.addAll(pushIdList);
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
        // Posts the stored push id (empty when none is stored) for the given project with a new
        // client. The outcome is only logged.
        SharedPreferences prefs = getSharedPreferencesRoot();
        String pushId = prefs.getString("push_id", "");

        LogHelper.debug("Global", "registerAppForPush(): " + project + ", pushId: " + pushId);

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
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
        // With asyncRequest false this uses SyncHttpClient, which blocks the calling thread until
        // the request ends, so that mode belongs on background threads.
        SharedPreferences prefs = getSharedPreferencesRoot();
        String pushId = prefs.getString("push_id", "");

        LogHelper.debug("Global", "registerAppForPush(): " + project + ", pushId: " + pushId);

        AsyncHttpClient client = asyncRequest ? new AsyncHttpClient(false, 80, 443) : new SyncHttpClient(false, 80, 443);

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

    /**
     * The tag is both the cache key and the file parsed, with people.plist as the second name.
     * When parsing leaves no entry, an empty list is returned but not cached, so the next call
     * parses again.
     */
    public synchronized ArrayList<NameObject> getAttendersList(String tag, String projectName) {
        if (attendersList.get(tag) == null) {
            PlistHelper.parseFile(tag, "people.plist", projectName, this);
        }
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

    /**
     * These checks let callers test a cache without triggering a parse.
     */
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

    /**
     * Parsed on first use. A failed parse yields an empty list that is not cached, so later calls
     * retry.
     */
    public synchronized ArrayList<CMEPresenter> getCMEPresentersList(String projectName) {
        if (cmePresentersList == null) {
            PlistHelper.parseFile("cme_presenters.plist", "cme_presenters.plist", projectName, this);
        }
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

    /**
     * When restricted projects were fetched, returns a new list with them first and the public
     * projects after, so 2 restricted and 5 public give 7 entries. Otherwise the cached list
     * itself is returned.
     */
    public synchronized ArrayList<CMEProject> getCMEProjectsList(String projectName) {
        if (cmeProjectsList == null) {
            PlistHelper.parseFile("cme_projects.plist", "cme_projects.plist", projectName, this);
        }
        if (cmeProjectsList == null) {
            return new ArrayList<>();
        }
        else {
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

    /**
     * Same lazy pattern for statistics keyed by integer id; on failure an empty map is returned
     * and not cached.
     */
    public synchronized HashMap<Integer, CMEStatistics> getCMEStatisticsMap(String projectName) {
        if (cmeStatisticsList == null) {
            PlistHelper.parseFile("cme_statistics.plist", "cme_statistics.plist", projectName, this);
        }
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

    /**
     * Logs in with the stored credentials. On HTTP 200 it replaces the signed-in CME user with the
     * server's copy and stores it as JSON under ACTIVE_CME_USER in the current project's
     * preferences.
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
                    CMEUser receivedCMEUser = gson.fromJson(new String(bytes), CMEUser.class);
                    Global.setLoggedInCMEUser(receivedCMEUser);
                    SharedPreferences.Editor editor = getSharedPreferences().edit();
                    editor.putString("ACTIVE_CME_USER", gson.toJson(receivedCMEUser));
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
     * Asks for the projects this user may see. The handler replaces cmeProjectsRestrictedList,
     * queues each project's self-test plist into the folder named by that project's client, and
     * then notifies the registered listeners.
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
                    // The body is decoded as UTF-8 before Gson reads it as a list of CMEProject.
                    String answer = new String(bytes, "utf-8");

                    LogHelper.debug("Global", "------ fetch restricted projects ans: " + answer);
                    Type listType = new TypeToken<ArrayList<CMEProject>>() {
                    }.getType();
                    cmeProjectsRestrictedList = gson.fromJson(answer, listType);

                    for (CMEProject project : cmeProjectsRestrictedList) {
                        LogHelper.debug("Global", "addDownloadJob: " + "/cme_self_tests_" + project.getId() + ".plist" + ", project: " + project.getClient());
                        addDownloadJob("/cme_self_tests_" + project.getId() + ".plist", project.getClient(), null);
                    }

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
     * Calls every registered listener while holding this instance's lock, creating the list first
     * if nothing was registered yet.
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
     * Listeners are kept for the life of the process; registering the same listener twice means it
     * is called twice.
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
     * Replaces the in-memory favourites with added Holders for the given ids, stamped with the
     * current time. Ids with no event in the scheme are dropped, and nothing is written to
     * favorites.txt. A null list leaves the favourites untouched.
     */
    public void setProgramFavoritesFromIds(ArrayList<Integer> ids) {

        synchronized (this) {


            if (ids != null) {

                favoritesList = new ArrayList<Holder>();

                for (int eventId : ids) {

                    // getEventWithId parses the scheme if needed, so this check also works before
                    // the schedule has been opened.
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
     * Toggles an author id in authorFavorites.txt. The file is read fresh, membership is decided
     * from the cached list through authorIsInAuthorList, and the edited list becomes the new cache
     * before being written back.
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

        if (authorArray == null) {
            authorArray = new ArrayList<>();
        }

        //check if object is already in array
        boolean bObjectAlreadyInArray = authorIsInAuthorList(authorId);
        //remove from or add to array
        if (bObjectAlreadyInArray) {
            // Integer.valueOf makes indexOf search for the boxed id, and its result is then passed
            // to remove(int) as a position.
            authorArray.remove(authorArray.indexOf(Integer.valueOf(authorId)));
        } else {
            authorArray.add(authorId);
        }

        //change author favorite id's
        authorsFavoriteList = authorArray;

        try {

            FileOutputStream fos = getFileOutputStream("authorFavorites.txt");

            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(authorArray);

            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }

    }

    /**
     * Toggles one attender in the list for userCategory inside attenderFavorites.txt. Membership
     * comes from the cached map; the map read from disk is edited, becomes the cache and is
     * written back.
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

        if (attenderMap == null) {
            attenderMap = new HashMap<String, ArrayList<NameObject>>();
        }

        ArrayList<NameObject> attenderArrayForCurrentCategory = attenderMap.get(userCategory);
        if (attenderArrayForCurrentCategory == null) {
            attenderArrayForCurrentCategory = new ArrayList<NameObject>();
        }

        //check if object is already in array
        boolean bObjectAlreadyInArray = attenderIsInAttenderList(attender, userCategory);
        //remove from or add to array
        if (bObjectAlreadyInArray) {
            attenderArrayForCurrentCategory.remove(attender);
        } else {
            attenderArrayForCurrentCategory.add(attender);
        }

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
     * Replaces the whole list of one category and keeps the other categories as read from disk; a
     * read failure starts from an empty map.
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
     * Overwrites the stored entry equal to attender with the new object. An attender not already
     * in the list is not added.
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
     * Marks one stored attender, and its modification, as synced. The search key is a NameObject
     * carrying only the id, so indexOf finds the entry only if NameObject.equals matches on id.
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
     * Like setNameObjectUploadedToAttenderFavorites, but sets only the modification-synced flag.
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
     * Adds the person only when they are not already in qr_scans, so a repeated scan never toggles
     * them out.
     */
    public synchronized void addNameObjectToQRScans(NameObject attender)
    {
        if (!attenderIsInAttenderList(attender, "qr_scans")) {
            addOrDeleteNameObjectToAttenderFavorites(attender, "qr_scans");
        }
    }

    /**
     * Same as addNameObjectToQRScans, for the exhibitor_scans category.
     */
    public synchronized void addNameObjectToExhibitorQRScans(NameObject attender)
    {
        if (!attenderIsInAttenderList(attender, "exhibitor_scans")) {
            addOrDeleteNameObjectToAttenderFavorites(attender, "exhibitor_scans");
        }
    }

    /**
     * "all" returns every room; any other map id gives a new list of the rooms with that map id.
     * The sl field's maps flag chooses between the JSON and plist file.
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
     * Same filter, also dropping rooms flagged isGoogleMaps.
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
     * Parsed once. When parsing fails, an empty list is returned but not cached.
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
     * Looks for a bundled drawable named after the file and falls back to R.drawable.map. The size
     * cap passed to ImageHelper is 2000 px on heaps above 50 MB and 1000 px otherwise.
     */
    public synchronized Bitmap getMap(String mapFilename) {

        long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;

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
     * Parses map_info once, and caches an empty set when parsing leaves the field null.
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
     * Drops the reference and asks the VM to collect; System.gc is only a hint.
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
     * Does not parse, so it returns null while the exhibitor list is unloaded. It matches each
     * exhibitor's room against the room's full name.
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
     * Parses the exhibitor list if needed; returns null when parsing fails or no id matches.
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

    /**
     * The setters below replace the cached object with the one given, without copying it.
     */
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
     * Works in two modes. With no file name it returns the cached form.plist list, parsing it
     * once. With a name it parses that file on every call, from the project's folder or otherwise
     * from a bundled raw resource.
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

            // replaceFirst removes only the first slash, so "/forms/a.plist" becomes
            // "forms/a.plist".
            File file = new File(getStoragePath(), formFileName.replaceFirst("/", ""));

            if (file.exists()) {

                formHandler = new PListHandler(file, this);

            } else {

                int formFileId = getResourceIDFromRaw(formFileName.replaceFirst("/", ""));

                if (formFileId != 0) {

                    InputStream rawStream = this.getResources().openRawResource(formFileId);
                    formHandler = new PListHandler(rawStream, this);
                }
            }

            if (formHandler != null) {
                formList = formHandler.parseFormList(projectId);
            }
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
     * Answers are stored per project under form_answer_<uid>_<questionId>, for example
     * form_answer_42_q7.
     */
    public synchronized void setFormAnswer(String uid, String questionId, String answer) {

        SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences().edit();

        sharedPreferencesEditor.putString("form_answer_" + uid + "_" + questionId, answer);

        sharedPreferencesEditor.commit();
    }

    /**
     * Returns an empty string for an unanswered question.
     */
    public synchronized String getFormAnswer(String uid, String questionId) {

        return getSharedPreferences().getString("form_answer_" + uid + "_" + questionId, "");
    }

    /**
     * Toggles an event in the favourites and keeps its reminders in step. The lookup uses a new
     * Holder for the event, so indexOf finds the entry only if Holder.equals compares event ids.
     */
    public synchronized void addOrDeletePdfToFavorites(PdfObject pdf, String projectName) {

        this.loadFavoritesList();

        Holder data = new Holder(pdf.getId(), System.currentTimeMillis(), true);

        int index = favoritesList.indexOf(data);

        // A present, added entry is marked removed with a new time and its reminders are
        // cancelled, but it stays in the list.
        if (index != -1 && favoritesList.get(index).isAdded()) {

            Holder entry = favoritesList.get(index);
            entry.setAdded(false);
            entry.setTime(System.currentTimeMillis());
            favoritesList.set(index, entry);

            ReminderHelper.removeReminder(this, pdf);
            ReminderHelper.removeReminderForm(this, pdf);

        } else { //not in list or removed before, add element

            // A missing entry is appended; a previously removed one is replaced by the fresh added
            // Holder.
            if (index == -1) {
                favoritesList.add(data);
            } else {
                favoritesList.set(index, data);
            }

            //save alarm for this item
            if (getSL(projectName).isUseInternalPushForEvent() && getUseLocalPush()) {
                ReminderHelper.addReminderPdf(this, pdf);
            }

            // Event reminders need both the setting and the user's local-push choice. The form
            // reminder is added only while no form for this event is marked uploaded and form
            // reminders are enabled.
            if (!getSharedPreferences().getBoolean("form_uploaded_form_event_" + pdf.getId(), false) && getSL(projectName).isUseInternalPushForEventForm()) {
                ReminderHelper.addReminderPdfForm(this, pdf);
            }
        }

        // Writes the whole list back, removed entries included.
        this.writeFavoritesList();
    }

    /**
     * Toggles a diagnosis. Membership comes from the cached list, the change is applied to the
     * list read from diagnosesFavorites.txt, and that list becomes the cache and is written back.
     */
    public synchronized void addOrDeleteDiagnoseToDiagnoseFavorites(Diagnose diagnose){
            ArrayList<Diagnose> diagnosesList;
            try {
                FileInputStream fisDiagnoseFavorites = getFileInputStream("diagnosesFavorites.txt");
                ObjectInputStream oisDiagnoseFavorites = new ObjectInputStream(fisDiagnoseFavorites);
                diagnosesList = (ArrayList<Diagnose>) oisDiagnoseFavorites.readObject();
                oisDiagnoseFavorites.close();
            } catch (IOException e) {
                diagnosesList = new ArrayList<>();
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                diagnosesList = new ArrayList<>();
                e.printStackTrace();
            }

            if (diagnoseIsInFavorites(diagnose)) {
                diagnosesList.remove(diagnose);
            } else {
                if (diagnosesList.contains(diagnose)) {
                    diagnosesList.add(diagnose);
                } else {
                    diagnosesList.add(diagnose);
                }
            }
            diagnosesFavoriteList = diagnosesList;
            try {
                FileOutputStream fileOutputStream = getFileOutputStream("diagnosesFavorites.txt");
                ObjectOutputStream oosFavorites = new ObjectOutputStream(fileOutputStream);
                oosFavorites.writeObject(diagnosesList);
                oosFavorites.flush();
                oosFavorites.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }

    }

    /**
     * Same toggle for exhibitors in exhibitorsFavorites.txt; a read failure starts from an empty
     * list.
     */
    public synchronized void addOrDeleteExhibitorToExhibitorFavorites(ExhibitorObject exhibitorObject) {
        ArrayList<ExhibitorObject> exhibitorList = new ArrayList<>();
        try {
            FileInputStream fisNoteList = getFileInputStream("exhibitorsFavorites.txt");
            ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
            exhibitorList = (ArrayList<ExhibitorObject>) oisFavorites.readObject();
            oisFavorites.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (exhibitorIsInFavorites(exhibitorObject)) {
            exhibitorList.remove(exhibitorObject);
        } else {
            exhibitorList.add(exhibitorObject);
        }
        exhibitorFavoritesList = exhibitorList;
        try {
            FileOutputStream fileOutputStream = getFileOutputStream("exhibitorsFavorites.txt");

            ObjectOutputStream oosFavorites = new ObjectOutputStream(fileOutputStream);
            oosFavorites.writeObject(exhibitorList);
            oosFavorites.flush();
            oosFavorites.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Adds, replaces or deletes a note in notes.txt. An equal note with empty text is removed;
     * with text, it is moved to the end with the new content. An unknown note is added only when
     * it has text.
     */
    public synchronized void addOrDeleteNoteToNoteList(Note note){
        ArrayList<Note> noteList = new ArrayList<>();
        try {
            FileInputStream fisNoteList = getFileInputStream("notes.txt");
            ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
            noteList = (ArrayList<Note>) oisFavorites.readObject();
            oisFavorites.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (noteList.contains(note)){
            if(note.getNoteText().equals("")) {
                noteList.remove(note);
            }else{
                noteList.remove(note);
                noteList.add(note);
            }
        }else{
            if (!note.getNoteText().equals(""))noteList.add(note);
        }
        this.noteList = noteList;
        try {
            FileOutputStream fileOutputStream = getFileOutputStream("notes.txt");

            ObjectOutputStream oosFavorites = new ObjectOutputStream(fileOutputStream);
            oosFavorites.writeObject(this.noteList);
            oosFavorites.flush();
            oosFavorites.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    //Methode um zu protokollieren, dass bestimmte Unkonferenzen hochgeladen werden müssen
    public void addUploadToUnconference(String questionareID, boolean isFreeForm){
        // Loads the map once, records the id with its free-form flag (a repeated id overwrites its
        // flag), then writes the whole map back.
        synchronized (this){
            //Ladet die Map, wenn dies noch nicht gemacht wurde
            if (notUploadedUnconferenceMap==null) {
                try {
                    FileInputStream fis = getFileInputStream("notUploadedUnconferenceMap.txt");
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    notUploadedUnconferenceMap = (HashMap<String, Boolean>) ois.readObject();
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (notUploadedUnconferenceMap==null) {
                notUploadedUnconferenceMap=new HashMap<>();
            }

            notUploadedUnconferenceMap.put(questionareID,isFreeForm);
            //speichert die Map
            for(String id:notUploadedUnconferenceMap.keySet()){
                try {
                    FileOutputStream fof = getFileOutputStream("notUploadedUnconferenceMap.txt");

                    ObjectOutputStream oos = new ObjectOutputStream(fof);
                    oos.writeObject(notUploadedUnconferenceMap);
                    oos.flush();
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A failed load starts from an empty map before the id is removed and the map is written back.
     */
    public synchronized void removeUploadToUnconference(String questionareID){
        //Ladet die Map, wenn dies noch nicht gemacht wurde
        if (notUploadedUnconferenceMap==null) {
            try {
                FileInputStream fis = getFileInputStream("notUploadedUnconferenceMap.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                notUploadedUnconferenceMap = (HashMap<String, Boolean>) ois.readObject();
                ois.close();
            } catch (IOException e) {
                notUploadedUnconferenceMap=new HashMap<>();
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                notUploadedUnconferenceMap=new HashMap<>();
                e.printStackTrace();
            }
        }
        // entfernt diejenige Konferenz, die nicht mehr hochgeladen werden soll
        notUploadedUnconferenceMap.remove(questionareID);
        //speichert die Map
        try {
            FileOutputStream fof = getFileOutputStream("notUploadedUnconferenceMap.txt");
            ObjectOutputStream oos = new ObjectOutputStream(fof);
            oos.writeObject(notUploadedUnconferenceMap);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when nothing is cached and the file cannot be read.
     */
    public synchronized HashMap<String,Boolean> getNotUploadedUnconference(){
        //Ladet die Map, wenn dies noch nicht gemacht wurde
        if (notUploadedUnconferenceMap==null) {
            try {
                FileInputStream fis = getFileInputStream("notUploadedUnconferenceMap.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                notUploadedUnconferenceMap = (HashMap<String, Boolean>) ois.readObject();
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return notUploadedUnconferenceMap;
    }

    /**
     * Loads the favourites if needed; an entry counts only while its isAdded flag is set.
     */
    public synchronized boolean pdfIsInFavorites(PdfObject pdfObject) {
        loadFavoritesList();
        int index = favoritesList.indexOf(pdfObject);
        return index != -1 && favoritesList.get(index).isAdded();
    }

    /**
     * A failed read caches an empty list, so the file is not read again until resetAllFields.
     */
    public synchronized boolean exhibitorIsInFavorites(ExhibitorObject exhibitorObject) {
        if (exhibitorFavoritesList == null) {
            try {
                FileInputStream fisNoteList = getFileInputStream("exhibitorsFavorites.txt");
                ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
                ArrayList<ExhibitorObject> exhibitorObjectList = (ArrayList<ExhibitorObject>) oisFavorites.readObject();
                oisFavorites.close();
                exhibitorFavoritesList = exhibitorObjectList;
            } catch (IOException e) {
                e.printStackTrace();
                exhibitorFavoritesList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                exhibitorFavoritesList = new ArrayList<>();
            }
        }

        return exhibitorFavoritesList.contains(exhibitorObject);
    }

    /**
     * Same lazy load and membership test for diagnoses, based on Diagnose equality.
     */
    public synchronized boolean diagnoseIsInFavorites(Diagnose diagnose){
        if (diagnosesFavoriteList == null) {
            try {
                FileInputStream fisDiagnoseFavorites = getFileInputStream("diagnosesFavorites.txt");
                ObjectInputStream oisDiagnoseFavorites = new ObjectInputStream(fisDiagnoseFavorites);
                ArrayList<Diagnose> diagnosesObjectList = (ArrayList<Diagnose>) oisDiagnoseFavorites.readObject();
                oisDiagnoseFavorites.close();
                diagnosesFavoriteList = diagnosesObjectList;
            } catch (IOException e) {
                e.printStackTrace();
                diagnosesFavoriteList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                diagnosesFavoriteList = new ArrayList<>();
            }
        }
        if (diagnosesFavoriteList.contains(diagnose)){
            return  diagnosesFavoriteList.contains(diagnose);
        }else{
            return false;
        }
    }

    /**
     * Same lazy load for notes; Note equality decides membership.
     */
    public synchronized boolean noteIsInNotes(Note note){
        if(noteList==null) {
            try {
                FileInputStream fisNoteList = getFileInputStream("notes.txt");
                ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
                ArrayList<Note> noteObjectList = (ArrayList<Note>) oisFavorites.readObject();
                oisFavorites.close();
                noteList = noteObjectList;
            } catch (IOException e) {
                e.printStackTrace();
                noteList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                noteList = new ArrayList<>();
            }
        }

        return noteList.contains(note);
    }

    /**
     * Looks up the note attached to an event, using a Note with empty text as the key. Unlike the
     * sibling lookups, a failed read leaves noteList null, so this returns null and retries on the
     * next call.
     */
    public synchronized Note getNoteFromNoteListWithPdf(PdfObject pdfObject){
        if(noteList==null) {
            try {
                FileInputStream fisNoteList = getFileInputStream("notes.txt");
                ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
                ArrayList<Note> noteObjectList = (ArrayList<Note>) oisFavorites.readObject();
                oisFavorites.close();
                fisNoteList.close();
                noteList = noteObjectList;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (noteList!=null){
            Note tempNote = new Note(pdfObject,"");
            int index = noteList.indexOf(tempNote);
            if (index!=-1){
                return noteList.get(index);
            }
            return null;
        }
        return null;
    }

    /**
     * Same lookup, keyed by a person.
     */
    public synchronized Note getNoteFromNoteListWithNO(NameObject nameObject){
        if(noteList==null) {
            try {
                FileInputStream fisNoteList = getFileInputStream("notes.txt");
                ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
                ArrayList<Note> noteObjectList = (ArrayList<Note>) oisFavorites.readObject();
                oisFavorites.close();
                noteList = noteObjectList;
            } catch (IOException e) {
                e.printStackTrace();
                noteList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                noteList = new ArrayList<>();
            }
        }
        Note tempNote = new Note(nameObject,"");
        int index = noteList.indexOf(tempNote);
        if (index!=-1){
            return noteList.get(index);
        }
        return null;
    }

    /**
     * Same lookup, keyed by an exhibitor; a failed read caches an empty list.
     */
    public synchronized Note getNoteFromNoteListWithExhibitor(ExhibitorObject exhibitorObject){
        if(noteList==null) {
            try {
                FileInputStream fisNoteList = getFileInputStream("notes.txt");
                ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
                ArrayList<Note> noteObjectList = (ArrayList<Note>) oisFavorites.readObject();
                oisFavorites.close();
                noteList = noteObjectList;
            } catch (IOException e) {
                e.printStackTrace();
                noteList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                noteList = new ArrayList<>();
            }
        }
        Note tempNote = new Note(exhibitorObject,"");
        int index = noteList.indexOf(tempNote);
        if (index!=-1){
            return noteList.get(index);
        }
        return null;
    }

   /**
    * Loads favorites.txt once. Any read failure caches an empty list, and the next
    * writeFavoritesList then replaces the file with that list.
    */
   private void loadFavoritesList() {
        synchronized (this) {
            if (favoritesList == null) {
                ArrayList<Holder> holderList = new ArrayList<>();
                try {
                    FileInputStream fis = getFileInputStream("favorites.txt");
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    Object readObject = ois.readObject();
                    if (readObject.getClass().equals(holderList.getClass())){
                        holderList = (ArrayList<Holder>) readObject;
                    }else{
                        // sonst enthält die Datei PdfObjects, die in Holder umgewandelt werden
                        for (PdfObject pdfObject:(ArrayList<PdfObject>)readObject){
                            holderList.add(new Holder(pdfObject.getId(),System.currentTimeMillis(),true));
                        }
                    }
                    ois.close();
                    favoritesList = holderList;
                } catch (IOException e) {
                    e.printStackTrace();
                    favoritesList = new ArrayList<>();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    favoritesList = new ArrayList<>();
                }
            }
        }
    }

    /**
     * Writes the whole list, removed entries included, to the current project's folder; failures
     * are only logged.
     */
    private synchronized void writeFavoritesList() {
        try {
            FileOutputStream fof = getFileOutputStream("favorites.txt");

            ObjectOutputStream oos = new ObjectOutputStream(fof);
            oos.writeObject(favoritesList);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Resolves the added Holders to events through getEventWithId and drops ids the current scheme
     * no longer has; removed entries are skipped.
     */
    public ArrayList<PdfObject> getFavoritesList() {
        synchronized (this) {
            loadFavoritesList();
            ArrayList<PdfObject> pdfObjectList = new ArrayList<>();
            for (Holder holder:favoritesList){
                if (holder.isAdded()){
                    PdfObject pdfObject = getEventWithId(holder.getEventId());
                    if (pdfObject!=null){
                        pdfObjectList.add(pdfObject);
                    }
                }
            }
            return pdfObjectList;
        }
    }

    /**
     * Loads authorFavorites.txt once and maps each id through Helper.getNameObjectWithId, dropping
     * ids with no matching person.
     */
    public ArrayList<NameObject> getAuthorFavoritesList(){
        synchronized (this) {
            ArrayList<NameObject> favoritesList = new ArrayList<>();
            if (authorsFavoriteList==null){
                try {
                    FileInputStream fis = getFileInputStream("authorFavorites.txt");
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    ArrayList<Integer> favList = (ArrayList<Integer>) ois.readObject();
                    ois.close();
                    authorsFavoriteList=favList;
                } catch (IOException e) {
                    e.printStackTrace();
                    authorsFavoriteList = new ArrayList<>();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    authorsFavoriteList = new ArrayList<>();
                }

            }

            for (Integer i:authorsFavoriteList){
                NameObject nameObject = Helper.getNameObjectWithId(i);

                if (nameObject!=null) {
                    favoritesList.add(nameObject);
                }
            }
            return favoritesList;
        }

    }

    /**
     * Returns the cached list itself when present, so a caller's changes change the cache.
     */
    public synchronized ArrayList<NameObject> getAttenderFavoritesList(String organisationKey){
        if (attendersFavoriteMap==null){
            try {
                FileInputStream fis = getFileInputStream("attenderFavorites.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                attendersFavoriteMap = (HashMap<String,ArrayList<NameObject>>)ois.readObject();
                ois.close();
            } catch (IOException e) {
                e.printStackTrace();
                attendersFavoriteMap = new HashMap<String, ArrayList<NameObject>>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                attendersFavoriteMap = new HashMap<String, ArrayList<NameObject>>();
            }
        }
        ArrayList<NameObject> nameObjectList = attendersFavoriteMap.get(organisationKey);
        if (nameObjectList==null){
            return new ArrayList<>();
        }else{
            return nameObjectList;
        }
    }

    /**
     * Makes sure a general note with id "-1" exists by adding it to the cached list in memory
     * only. generalNoteButtonOnClick finds it through this method.
     */
    public synchronized ArrayList<Note> getNoteList(){
        if(noteList==null) {
            try {
                FileInputStream fisNoteList = getFileInputStream("notes.txt");
                ObjectInputStream oisFavorites = new ObjectInputStream(fisNoteList);
                ArrayList<Note> noteObjectList = (ArrayList<Note>) oisFavorites.readObject();
                oisFavorites.close();
                noteList = noteObjectList;
            } catch (IOException e) {
                e.printStackTrace();
                noteList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                noteList = new ArrayList<>();
            }
        }
        Note note = new Note("-1","",getString(R.string.note_general));
        if (!noteList.contains(note)){
            noteList.add(note);
        }
        return noteList;
    }

    /**
     * Loads myDocuments.txt once; a read failure caches an empty list.
     */
    public synchronized ArrayList<Presentation> getMyDocumentsList(){
        if (myDocumentsList==null){
            try {
                FileInputStream fis = getFileInputStream("myDocuments.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                ArrayList<Presentation> presentationArrayList = (ArrayList<Presentation>)ois.readObject();
                ois.close();
                myDocumentsList = presentationArrayList;
            } catch (IOException e) {
                e.printStackTrace();
                myDocumentsList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                myDocumentsList = new ArrayList<>();
            }
            return myDocumentsList;
        }else{
            return myDocumentsList;
        }
    }

    /**
     * Appends without a duplicate check and rewrites the whole file.
     */
    public synchronized void addToMyDocumentsList(Presentation presentation) {
        ArrayList<Presentation> myDocuments = getMyDocumentsList();
        myDocuments.add(presentation);
        myDocumentsList=myDocuments;
        try {
            FileOutputStream fos = getFileOutputStream("myDocuments.txt");
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(myDocumentsList);
            oos.flush();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Set der Scheme-IDs, die aktualisiert werden müssen
     * @return Set mit allen zum updaten anstehenden IDs
     */
    public synchronized HashSet<Integer> getUpdatedSchemeIDs(){
        // Loaded once; a read failure caches an empty set, so the file is not retried until
        // resetAllFields.
        if (updatedSchemeIDs==null){
            try {
                FileInputStream fis = getFileInputStream("updatedSchemeIDs.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                HashSet<Integer> updatedSchemeIDsSet = (HashSet<Integer>)ois.readObject();
                ois.close();
                updatedSchemeIDs = updatedSchemeIDsSet;
            } catch (IOException e) {
                e.printStackTrace();
                updatedSchemeIDs = new HashSet<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                updatedSchemeIDs = new HashSet<>();
            }
            return updatedSchemeIDs;
        }else{
            return updatedSchemeIDs;
        }
    }

    /**
     * Set der Autoren-IDs, die aktualisiert werden müssen
     * @return Set von IDs der zu aktualisierenden Autoren
     */
    public synchronized HashSet<Integer> getUpdatedAuthorIDs(){
        // Same lazy load for author ids.
        if (updatedAuthorIDs==null){
            try {
                FileInputStream fis = getFileInputStream("updatedAuthorIDs.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                HashSet<Integer> updatedAuthorIDsSet = (HashSet<Integer>)ois.readObject();
                ois.close();
                updatedAuthorIDs = updatedAuthorIDsSet;
            } catch (IOException e) {
                e.printStackTrace();
                updatedAuthorIDs = new HashSet<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                updatedAuthorIDs = new HashSet<>();
            }
            return updatedAuthorIDs;
        }else{
            return updatedAuthorIDs;
        }
    }

    /**
     * Set der Exhibitor-IDs, die aktualisiert werden müssen
     * @return Set von IDs welche upgedatet werden müssen
     */
    public synchronized HashSet<String> getUpdatedExhibitorIDs(){

        // Any exception here, including a class mismatch, caches an empty set.
        if (updatedExhibitorIDs==null){
            try {
                FileInputStream fis = getFileInputStream("updatedExhibitorIDs.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                HashSet<String> updatedExhibitorIDsSet = (HashSet<String>)ois.readObject();
                ois.close();
                updatedExhibitorIDs = updatedExhibitorIDsSet;
            } catch (Exception e) {
                e.printStackTrace();
                updatedExhibitorIDs = new HashSet<>();
            }
            return updatedExhibitorIDs;
        }
        return updatedExhibitorIDs;
    }

    /**
     * Set der Exhibitor-IDs, die samt Logo aktualisiert werden müssen
     * @return Set von IDs welche upgedatet werden müssen
     */
    public synchronized HashSet<String> getUpdatedExhibitorIDsWithLogo(){

        if (updatedExhibitorIDsWithLogo==null){
            try {
                FileInputStream fis = getFileInputStream("updatedExhibitorIDsWithLogo.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                HashSet<String> updatedExhibitorIDsWithLogoSet = (HashSet<String>)ois.readObject();
                ois.close();
                updatedExhibitorIDsWithLogo = updatedExhibitorIDsWithLogoSet;
            } catch (Exception e) {
                e.printStackTrace();
                updatedExhibitorIDsWithLogo = new HashSet<>();
            }
            return updatedExhibitorIDsWithLogo;
        }
        return updatedExhibitorIDsWithLogo;
    }

    /**
     * contains autoboxes the int so it matches the stored Integer values.
     */
    public synchronized boolean authorIsInAuthorList(int authorID){
        if (authorsFavoriteList==null){
            try {
                FileInputStream fis = getFileInputStream("authorFavorites.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                ArrayList<Integer> favList = (ArrayList<Integer>) ois.readObject();
                ois.close();
                authorsFavoriteList=favList;
            } catch (Exception e) {
                e.printStackTrace();
                authorsFavoriteList = new ArrayList<>();
            }

        }
        return authorsFavoriteList.contains(authorID);
    }

    /**
     * Returns false for a category that has no list yet.
     */
    public synchronized boolean attenderIsInAttenderList(NameObject nameObject,String organisationKey){
        if (attendersFavoriteMap==null){
            try {
                FileInputStream fis = getFileInputStream("attenderFavorites.txt");
                ObjectInputStream ois = new ObjectInputStream(fis);
                attendersFavoriteMap = (HashMap<String,ArrayList<NameObject>>)ois.readObject();
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
                attendersFavoriteMap = new HashMap<String, ArrayList<NameObject>>();
            }

        }
        ArrayList<NameObject> organisationFavoriteList = attendersFavoriteMap.get(organisationKey);
        if (organisationFavoriteList==null){
            return false;
        }
        return organisationFavoriteList.contains(nameObject);
    }

	/**
	 * Eagerly builds 50x50 tinted icons, replacing any that were built lazily.
	 * LightingColorFilter(0, color) multiplies every channel by 0 and adds the colour, so every
	 * pixel takes that colour while the alpha keeps the shape.
	 */
	public synchronized void loadFavoriteStarsAndDisclosure() {
		
		int colorStarNormal = getSL().colorStarNormal;
		LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarNormal);
		
		Bitmap starBitmap = ImageHelper.loadImage("", "", R.drawable.icon_star, 50, 50, this);
		star = new BitmapDrawable(getResources(), starBitmap);
		star.setColorFilter(lightingColorFilter);
		
		Bitmap starExtraBitmap = ImageHelper.loadImage("", "", R.drawable.favorites_icon, 50, 50, this);
		starExtra = new BitmapDrawable(getResources(), starExtraBitmap);
		starExtra.setColorFilter(lightingColorFilter);
		
		Bitmap disclosureBitmap = ImageHelper.loadImage("", "", R.drawable.disclosure_indicator, 50, 50, this);
		disclosure = new BitmapDrawable(getResources(), disclosureBitmap);
		disclosure.setColorFilter(lightingColorFilter);
		
		Bitmap questionMarkBitmap = ImageHelper.loadImage("", "", R.drawable.question_mark_icon, 50, 50, this);
		questionMark = new BitmapDrawable(getResources(), questionMarkBitmap);
		questionMark.setColorFilter(lightingColorFilter);
		
		int colorStarSelected = getSL().colorStarSelected;
		LightingColorFilter selectedColorFilter = new LightingColorFilter(0, colorStarSelected);
		
		Bitmap starSelectedBitmap = ImageHelper.loadImage("", "", R.drawable.icon_star_selected, 50, 50, this);
		starSelected = new BitmapDrawable(getResources(), starSelectedBitmap);
		starSelected.setColorFilter(selectedColorFilter);
		
		Bitmap questionMarkSelectedBitmap = ImageHelper.loadImage("", "", R.drawable.question_mark_icon_selected, 50, 50, this);
		questionMarkSelected = new BitmapDrawable(getResources(), questionMarkSelectedBitmap);
		questionMarkSelected.setColorFilter(selectedColorFilter);
	}

	/**
	 * Built once from favorites_icon. mutate() gives this copy its own state, so the filter does
	 * not reach other users of the resource, and the bounds are set to 50x50 px.
	 */
	public Drawable getStar() {
		
		if (star == null) {
			int colorStarNormal = getSL().colorStarNormal;
	    	
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarNormal);
			
			star = getResources().getDrawable(R.drawable.favorites_icon).getConstantState().newDrawable().mutate();
			star.setColorFilter(lightingColorFilter);
			star.setBounds(0, 0, 50, 50);
		}
		
		return star;
    }

	/**
	 * Same star shape, tinted with the spanning-schedule front colour.
	 */
	public Drawable getStarSpanning() {
		
		if (starSpanning == null) {
			int colorSpanningScheduleFront = getSL().colorSpanningScheduleFront;
	    	
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorSpanningScheduleFront);
			
			starSpanning = getResources().getDrawable(R.drawable.favorites_icon).getConstantState().newDrawable().mutate();
			starSpanning.setColorFilter(lightingColorFilter);
			starSpanning.setBounds(0, 0, 50, 50);
		}
		
		return starSpanning;
    }

	/**
	 * Disclosure arrow tinted with the normal star colour, built once.
	 */
	public Drawable getDisclosure() {
		
		if (disclosure == null) {
			int colorStarNormal = getSL().colorStarNormal;
	    	
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarNormal);
			
			disclosure = getResources().getDrawable(R.drawable.disclosure_indicator).getConstantState().newDrawable();
			disclosure.setColorFilter(lightingColorFilter);
		}
		
		return disclosure;
    }

	public Drawable getQuestionMark() {
		
		if (questionMark == null) {
			int colorStarNormal = getSL().colorStarNormal;
	    	
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarNormal);
			
			questionMark = getResources().getDrawable(R.drawable.question_mark_icon).getConstantState().newDrawable().mutate();
			questionMark.setColorFilter(lightingColorFilter);
			questionMark.setBounds(0, 0, 50, 50);
		}
		
		return questionMark;
    }

	/**
	 * Filled star tinted with the selected colour, built once.
	 */
	public Drawable getStarSelected() {
		
		if (starSelected == null) {
			int colorStarSelected = getSL().colorStarSelected;
			
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarSelected);
						
			starSelected = getResources().getDrawable(R.drawable.favoritesfill_icon).getConstantState().newDrawable().mutate();
			starSelected.setColorFilter(lightingColorFilter);
			starSelected.setBounds(0, 0, 50, 50);
		}
		
		return starSelected;
    }

	public Drawable getStarExtra() {
		
		if (starExtra == null) {
			int colorStarSelected = getSL().colorStarSelected;
	    	
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarSelected);
			
			starExtra = getResources().getDrawable(R.drawable.favorites_icon).getConstantState().newDrawable().mutate();
			starExtra.setColorFilter(lightingColorFilter);
			starExtra.setBounds(0, 0, 50, 50);
		}
		
		return starExtra;
    }

	public Drawable getQuestionMarkSelected() {
		
		if (questionMarkSelected == null) {
			int colorStarSelected = getSL().colorStarSelected;
	    	
			LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorStarSelected);
			
			questionMarkSelected = getResources().getDrawable(R.drawable.question_mark_icon_selected).getConstantState().newDrawable().mutate();
			questionMarkSelected.setColorFilter(lightingColorFilter);
			questionMarkSelected.setBounds(0, 0, 50, 50);
		}
		
		return questionMarkSelected;
    }

	/**
	 * Tints four shared resource icons with the default icon colour, once per process;
	 * hasColoredButtons prevents repeats.
	 */
	public synchronized void colorButtons() {
		
		if (!hasColoredButtons) {
			    	
	    	int colorDefaultIcon = getSL().colorDefaultIcon;
	    	
	    	LightingColorFilter lightingColorFilter = new LightingColorFilter(0, colorDefaultIcon);
	    	
	    	getResources().getDrawable(R.drawable.info_icon).setColorFilter(lightingColorFilter);
	    	getResources().getDrawable(R.drawable.schedule_icon).setColorFilter(lightingColorFilter);
	    	getResources().getDrawable(R.drawable.author_icon).setColorFilter(lightingColorFilter);
	    	getResources().getDrawable(R.drawable.notes_icon).setColorFilter(lightingColorFilter);
	    	hasColoredButtons = true;
		}
    }

	/**
	 * Searches every room of every map for the exhibitor's room id; returns null when none
	 * matches.
	 */
	public MapRoomObject getMapObjectFromExhibitor(ExhibitorObject exhibitor, String projectName) {
		
		synchronized (this) {
			for (MapRoomObject mapRoom : getMapRoomList("all", projectName)) {
				if (mapRoom.getId().equals(exhibitor.getRoomId())) {
					return mapRoom;
				}
			}
		}
		
		return null;
	}

	public MapRoomObject getMapRoomObjectFromId(String id, String projectName) {
		
		synchronized (this) {
			for (MapRoomObject mapRoom : getMapRoomList("all", projectName)) {
				if (mapRoom.getId().equals(id)) {
					return mapRoom;
				}
			}
		}
		
		return null;
	}

	/**
	 * Matches on the room's full name.
	 */
	public MapRoomObject getMapRoomObjectFromRoom(String room, String projectName) {
		
		synchronized (this) {
			for (MapRoomObject mapRoom : getMapRoomList("all", projectName)) {
				if (mapRoom.getRoomFull().equals(room)) {
					return mapRoom;
				}
			}
		}
		
		return null;
	}

	/**
	 * Finds the map a room belongs to by comparing map ids.
	 */
	public MapObject getMapObjectFromMapRoomObject(MapRoomObject mapRoom, String projectName) {
		
		synchronized (this) {
			for (MapObject map : getMapList(projectName)) {
				if (map.getId().equals(mapRoom.getMapId())) {
					return map;
				}
			}
		}
		
		return null;
	}

	public synchronized void setMapList(ArrayList<MapObject> mapList) {
		this.mapList = mapList;
	}

	/**
	 * Parses exhibitors.json or exhibitors.plist once, as the sl field's exhibitor flag decides. A
	 * failed parse returns an empty list without caching it.
	 */
	public synchronized ArrayList<ExhibitorObject> getExhibitorList(String projectName) {
		
		LogHelper.debug("Global", "getExhibitorList(), sl.isUseAtlasExhibitors(): " + sl.isUseAtlasExhibitors());
		
		if (exhibitorList == null) {
			if (sl.isUseAtlasExhibitors()) {
				JSONFileHelper.parseFile("exhibitors.json", "exhibitors.json", projectName, this);
			} else {
				PlistHelper.parseFile("exhibitors.plist", "exhibitors.plist", projectName, this);
			}
		} 	
		
		if (exhibitorList == null) {
			return new ArrayList<>();
		}
		
		return exhibitorList;
	}

	public synchronized void setExhibitorList(ArrayList<ExhibitorObject> exhibitorList) {
		this.exhibitorList = exhibitorList;
	}

	/**
	 * Stores the list and appends menu entries to the caller's list: a quiz-walk entry of type
	 * useExhibitorQuiz and a settings entry of type SETTINGS. pushInfoObject knows how to open
	 * both.
	 */
	public synchronized void setAboutInfoList(ArrayList<ExhibitorObject> aboutInfoList, String projectName) {
		
		this.aboutInfoList = aboutInfoList;
		
		if (getSL(projectName).isUseExhibitorQuiz()) {
    		
    		ExhibitorObject e = new ExhibitorObject();
    		e.setType("useExhibitorQuiz");
    		e.setTitle(getString(R.string.quiz_walk));
    		aboutInfoList.add(e);
    	}
		
		if (getSL(projectName).isUseInternalPushForEvent()) {
    		
    		ExhibitorObject e = new ExhibitorObject();
    		e.setTitle(getString(R.string.settings));
    		e.setType("SETTINGS");
    		aboutInfoList.add(e);
    	}
		
	}

	/**
	 * Parsed once from my_event_config.plist; on failure an empty list is returned but not cached.
	 */
	public synchronized ArrayList<MyEventObject> getMyEventList(String projectName) {
		
		if (myEventList == null) {
			PlistHelper.parseFile("my_event_config.plist", "my_event_config.plist", projectName, this);
		}
				
		if (myEventList == null) {
			return new ArrayList<>();
		}
		
		return myEventList;
	}

	public synchronized void setMyEventList(ArrayList<MyEventObject> myEventList) {
		this.myEventList = myEventList;
	}

	/**
	 * An empty map is cached when parsing fails, so the file is not parsed again until
	 * resetAllFields.
	 */
	public synchronized HashMap<String, Integer> getUnconferenceMap(String projectName) {		
		
		if (unconferenceMap == null) {
			PlistHelper.parseFile("unconference.plist", "unconference.plist", projectName, this);
		}
		
		if (unconferenceMap == null) {
			unconferenceMap = new HashMap<>();
		}
		
		return unconferenceMap;
	}

	public void setUnconferenceMap(HashMap<String, Integer> unconferenceMap) {
		this.unconferenceMap = unconferenceMap;
	}

	/**
	 * Reads info.json or about.plist once, depending on the info setting.
	 */
	public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String projectName) {
		
    	if (aboutInfoList == null) {
    		if (sl.isUseAtlasInfo()) {
    			JSONFileHelper.parseFile("info.json", "info.json", projectName, this);
    		} else {
    			PlistHelper.parseFile("about.plist", "about.plist", projectName, this);
    		}
    	} 
    	
    	if (aboutInfoList == null) {
			return new ArrayList<>();
		}
    	
		return aboutInfoList;
	}

	/**
	 * Parses the about list for the given language on every call, without touching the cache.
	 */
	public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String projectName, String language) {
		
		ArrayList<ExhibitorObject> aboutInfoList = null;
		
    	if (sl.isUseAtlasInfo()) {
    		aboutInfoList = JSONFileHelper.parseAboutList(projectName, language, this);		
    	} else {
    		aboutInfoList = PlistHelper.parseAboutList(projectName, language, this);
    	}
    	
    	if (aboutInfoList == null) {
			aboutInfoList = new ArrayList<>();
		}
    	
		return aboutInfoList;
	}

	/**
	 * Set from outside. personalReplicaButtonOnClick parses humor_outer.plist itself while this is
	 * null.
	 */
	public ArrayList<ExhibitorObject> getHumorFoodList() {
		return humorFoodList;
	}

	public void setHumorFoodList(ArrayList<ExhibitorObject> humorFoodList) {
		this.humorFoodList = humorFoodList;
	}

	/**
	 * Photos live as a JSON array under user_photos in the project's preferences. A malformed
	 * entry stops the loop but keeps the photos read before it.
	 */
	public ArrayList<Photo> getPhotos() {
		
		synchronized (this) {
			
			ArrayList<Photo> photos = new ArrayList<>();

			SharedPreferences sp = getSharedPreferences();
			
			try {
				
				JSONArray photosJA = new JSONArray(sp.getString("user_photos", "[]"));
				
				for (int i = 0; i < photosJA.length(); i++) {					
					photos.add(new Photo(photosJA.getJSONObject(i)));
				}				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
			return photos;
		}		
	}

	/**
	 * Returns the photos attached to one object, matched on both type and id.
	 */
	public ArrayList<Photo> getPhotos(String type, int id) {
		
		synchronized (this) {
			
			ArrayList<Photo> photos = new ArrayList<>();

			SharedPreferences sp = getSharedPreferences();
			
			try {
				
				JSONArray photosJA = new JSONArray(sp.getString("user_photos", "[]"));
				
				for (int i = 0; i < photosJA.length(); i++) {					
					
					Photo p = new Photo(photosJA.getJSONObject(i));
					
					if (p.getTypeId() == id && p.getType().equals(type)) {
						photos.add(p);
					}					
				}				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return photos;
		}
	}

	/**
	 * Rebuilds the whole array from the stored photos plus the new one and commits it; always
	 * returns true.
	 */
	public boolean addPhoto(Photo photo) {
				
		synchronized (this) {
			
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			
			JSONArray photosJA = new JSONArray();
			
			ArrayList<Photo> photos = getPhotos();
			
			for (int i = 0; i < photos.size(); i++) {
				
				Photo p = photos.get(i);
				photosJA.put(p.toJSON());				
			}
			
			photosJA.put(photo.toJSON());
			
			editor.putString("user_photos", photosJA.toString());
			editor.commit();
		}
				
		return true;
	}

	/**
	 * Loaded once; a failed read caches an empty list.
	 */
	public synchronized ArrayList<ExhibitorObject> getExhibitorFavoritesList() {
		
		if (exhibitorFavoritesList == null) {
			
			try {
				
				FileInputStream fis = getFileInputStream("exhibitorsFavorites.txt");
				ObjectInputStream ois = new ObjectInputStream(fis);
				exhibitorFavoritesList = (ArrayList<ExhibitorObject>) ois.readObject();
				ois.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<>();
			}
			
		}		
		
		return exhibitorFavoritesList;
	}

	public synchronized ArrayList<Diagnose> getDiagnoseFavoritesList() {
		
		if (diagnosesFavoriteList == null) {
			
			try {
				
				FileInputStream fis = getFileInputStream("diagnosesFavorites.txt");
				ObjectInputStream ois = new ObjectInputStream(fis);
				diagnosesFavoriteList = (ArrayList<Diagnose>) ois.readObject();
				ois.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				diagnosesFavoriteList = new ArrayList<>();
			}
			
		}		
		
		return diagnosesFavoriteList;
	}

	public synchronized void setDiagnoseFavoritesList(ArrayList<Diagnose> dfl) {
		
		diagnosesFavoriteList = dfl;			
		// Kept like addOrDeleteDiagnoseToDiagnoseFavorites keeps it, so a new order outlasts a restart
		saveFileToDisk("diagnosesFavorites.txt", dfl);
	}

	/**
	 * Snapshot loaded once from exhibitorsWithLogo.txt; any failure caches an empty list.
	 */
	public synchronized ArrayList<ExhibitorObject> getExhibitorsWithLogo() {
		
		if (exhibitorsWithLogo == null) {
			
			try {
				
				FileInputStream fis = getFileInputStream("exhibitorsWithLogo.txt");
				ObjectInputStream ois = new ObjectInputStream(fis);
				exhibitorsWithLogo = (ArrayList<ExhibitorObject>) ois.readObject();
				ois.close();
				
			} catch (Exception e) {
				e.printStackTrace();
				exhibitorsWithLogo = new ArrayList<>();
			}			
			
		}		
		
		return exhibitorsWithLogo;
	}

	public synchronized void setSettingsList(SettingsList sl) {
		this.sl = sl;
	}

	/**
	 * Stays null when the parse fails and is retried on every call until it succeeds.
	 */
	public HashMap<String, String> getLocalizationMap() {
		
		if (localizationMap == null) {			
			PlistHelper.parseFile("localized_strings.plist", "localized_strings.plist", getProjectName(), this);			
		}
		
		return localizationMap;
	}

	public void setLocalizationMap(HashMap<String, String> localizationMap) {
		this.localizationMap = localizationMap;
	}

	public synchronized SettingsList getSL() {
		return getSL(getProjectName());
	}

	/**
	 * Cached across project names: once sl is set, any later projectName gets the same settings
	 * until resetAllFields or setSettingsList replaces them. Returns null when parsing fails.
	 */
	public synchronized SettingsList getSL(String projectName) {
						
		if (sl == null) {			
			PlistHelper.parseFile("settings.plist", "settings.plist", projectName, this);			
		}
		
		return sl;
	}	

	public synchronized void setConfigList(ConfigList cl) {
		this.cl = cl;
	}

	/**
	 * Passes projectName + "_config.plist" as the first name and "config.plist" as the second,
	 * where the other parses pass the same name twice. A failed parse caches an empty ConfigList.
	 */
	public synchronized ConfigList getCL(String projectName) {
						
		if (cl == null) {			
			PlistHelper.parseFile(projectName + "_config.plist", "config.plist", projectName, this);			
		}
		
		if (cl == null) {
			cl = new ConfigList();			
		}
		
		return cl;
	}	

	/**
	 * Returns null when home_config.plist cannot be parsed; the next call tries again.
	 */
	public synchronized HomeConfig getHomeConfig(String projectName) {
		
		LogHelper.debug("Global", "getHomeConfig(): " + projectName);
		
		if (hc == null) {
			PlistHelper.parseFile("home_config.plist", "home_config.plist", projectName, this);
		}
		
		return hc;
	}

	public synchronized void setHomeConfig(HomeConfig hc) {
		this.hc = hc;
	}	

	public synchronized SlideMenuConfig getSlideMenuConfig(String projectName) {
		
		if (slideMenuConfig == null) {
			PlistHelper.parseFile("sliding_menu.plist", "sliding_menu.plist", projectName, this);
		}
		
		return slideMenuConfig;
	}

	public synchronized void setSlideMenuConfig(SlideMenuConfig smc) {
		this.slideMenuConfig = smc;
	}	

	public synchronized void setStartDate(Date date) {
		startDate = date;
	}

	public synchronized void setEndDate(Date date) {
		endDate = date;
	}

	public synchronized Date getStartDate() {
		return startDate;
	}

	public synchronized Date getEndDate() {
		return endDate;
	}

	/**
	 * Fits the bitmap inside limits given in dp, keeping its aspect ratio and scaling up as well
	 * as down. If the limits convert to 200x100 px, a 400x400 bitmap gets ratios 0.5 and 0.25; the
	 * smaller wins, giving 100x100.
	 */
	public int[] keepRatio(Bitmap bitmap, int maxWidthDp, int maxHeightDp) {
		
		synchronized (this) {
			
			int[] widthHeight = new int[2];
			
			int toWidth = LayoutHelper.converFromDpToPixels(maxWidthDp, this);
			int toHeight = LayoutHelper.converFromDpToPixels(maxHeightDp, this);
			
			double widthRatio = (double) toWidth / (double) (bitmap.getWidth() * 1.0);
			double heightRatio = (double) toHeight / (double) (bitmap.getHeight() * 1.0);
			
			double finalRatio = widthRatio < heightRatio ? widthRatio : heightRatio;
			
			widthHeight[0] = (int) ((double) bitmap.getWidth() * finalRatio);
			widthHeight[1] = (int) ((double) bitmap.getHeight() * finalRatio);
			
			return widthHeight;
		}		
	}

	/**
	 * Same fit with limits already in pixels; a null bitmap yields 1x1.
	 */
	public int[] keepRatioWithoutDpiConversion(Bitmap bitmap, int maxWidth, int maxHeight) {
		
		synchronized (this) {
			
			int[] widthHeight = new int[2];
			
			if (bitmap == null) {
				
				widthHeight[0] = 1;
				widthHeight[1] = 1;
				
			} else {
				double widthRatio = (double) maxWidth / (double) (bitmap.getWidth() * 1.0);
				double heightRatio = (double) maxHeight / (double) (bitmap.getHeight() * 1.0);
				
				double finalRatio = widthRatio < heightRatio ? widthRatio : heightRatio;
				
				widthHeight[0] = (int) ((double) bitmap.getWidth() * finalRatio);
				widthHeight[1] = (int) ((double) bitmap.getHeight() * finalRatio);
			}
			
			return widthHeight;
		}
		
	}

    /**
     * Same fit for a drawable's intrinsic size, with limits in dp.
     */
    public int[] keepRatio(Drawable d, int width, int height)
    {
        synchronized (this) {
            int image[] = new int[2];
            int w, h;
            double imageRatio, destRatio;

            // calculate real px sizes
            w = LayoutHelper.converFromDpToPixels(width, this);
            h = LayoutHelper.converFromDpToPixels(height, this);
            
            // calculate ratio
            imageRatio = (double)w / (1.0 * (double)d.getIntrinsicWidth());
            destRatio = (double)h / (1.0 * (double)d.getIntrinsicHeight());

            // pick the smaller one for dest ratio
            if(imageRatio < destRatio) 
                destRatio = imageRatio;

            // calculate new image size
            image[0] = (int)((double)d.getIntrinsicWidth() * destRatio);
            image[1] = (int)((double)d.getIntrinsicHeight() * destRatio);

            // return image size
            return image;
        }
    }

    /**
     * Turns a camelCase name into the lowercase underscore form that resource names need.
     * "mapHallA" becomes "map_hall_a", and "-" or "@" become "_", so "logo-big@2x" becomes
     * "logo_big_2x".
     */
    public String convertFromiOS(String s)
    {
        synchronized (this) {
            String conv     = "";
            // The lookahead splits before each uppercase letter without consuming it.
            String s1[]     = s.split("(?=[A-Z])");
            int index       = 0;
            if(s.length() > 0 && Character.isUpperCase(s.charAt(0)))    
                index = 1;
            for(int i = index; i < s1.length; i++) 
            {
                conv += s1[i].toLowerCase();
                if(i != s1.length-1)
                    conv += "_";
            }
            // remove - and @
            conv = conv.replaceAll("-", "_");
            conv = conv.replaceAll("@", "_");

            return conv;
        }
    }

    /**
     * Returns the title of the first exhibitor in that room whose title does not start with a
     * space. It returns the room itself when none qualifies or the list cannot be loaded.
     */
    public String getNameFromRoom(String room)
    {
        synchronized (this) {
            if(exhibitorList == null) {
                getExhibitorList(getProjectName());
                if(exhibitorList == null)
                    return room;
            }

            for(ExhibitorObject e : exhibitorList)
            {
                if(e.getRoom().equals(room) && !e.getTitle().startsWith(" ")) {
                    room = e.getTitle();
                    break;
                }
            }
            return room;
        }
    }

    /**
     * Same lookup by room id, with "" as the fallback.
     */
    public String getNameFromRoomId(String roomId)
    {
        synchronized (this) {
            if(exhibitorList == null) {
                getExhibitorList(getProjectName());
                if(exhibitorList == null)
                    return "";
            }

            String title = "";
            for(ExhibitorObject e : exhibitorList)
            {
                if(e.getRoomId().equals(roomId) && !e.getTitle().startsWith(" ")) {
                    title = e.getTitle();
                    break;
                }
            }
            return title;
        }
    }

    /**
     * Returns the first exhibitor whose room equals the text, parsing the list if needed.
     */
    public ExhibitorObject getExhibitorFromRoom(String room)
    {
        synchronized (this) {
            if(exhibitorList == null) {
                getExhibitorList(getProjectName());
                if(exhibitorList == null)
                    return null;
            }

            for(ExhibitorObject e : exhibitorList)
            {
                if(e.getRoom().equals(room))
                    return e;
            }
            return null;
        }
    }

    /**
     * Drawable id for a file name: the suffix is stripped and the name converted, and 0 means
     * nothing is bundled. "mapHallA.png" is looked up as map_hall_a.
     */
    public synchronized int getResourceIDFromFile(String filename)
    {
        return getResources().getIdentifier(convertFromiOS(stripSuffix(filename)), "drawable", getPackageName());
    }

    public synchronized int getResourceIDFromRaw(String filename)
    {
        return getResources().getIdentifier(convertFromiOS(stripSuffix(filename)), "raw", getPackageName());
    }

    /**
     * Tries the language variant first, then the plain name.
     */
    public synchronized int getResourceIDFromFileWithLang(String filename)
    {
        int id      = 0;
        String lang = insertLanguageExtension(filename);
        id          = getResources().getIdentifier(convertFromiOS(stripSuffix(lang)), "drawable", getPackageName());
        if(id != 0)
            return id;
        id = getResources().getIdentifier(convertFromiOS(stripSuffix(filename)), "drawable", getPackageName());
        return id;
    }

    /**
     * Tries language and version, then language only, then the plain name; a version-only variant
     * is not tried here.
     */
    public synchronized int getResourceIDFromRawWithAppVersionAndOrLanguage(String filename)
    {
        int id                              = 0;
        String filenameWithAppVersion       = insertAppVersionExtension(filename);
        String withLang                     = insertLanguageExtension(filename);
        String appVersionAndwithLang        = insertLanguageExtension(filenameWithAppVersion);

        LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, filename: " + filename + ", withLang: " + withLang + ", versionAndLangName: " + appVersionAndwithLang);
        int langId                          = getResources().getIdentifier(convertFromiOS(stripSuffix(withLang)), "raw", getPackageName());
        int langAndVersionId                = getResources().getIdentifier(convertFromiOS(stripSuffix(appVersionAndwithLang)), "raw", getPackageName());
        LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, langId: " + langId + ", versionAndLangName: " + appVersionAndwithLang);

        if(langAndVersionId != 0)  // for file.abc_de.xyz or file.abc_1.xyz
            return langAndVersionId;
        else if(langId != 0) // for file.xyz_de
            return langId;

        // file
        id = getResources().getIdentifier(convertFromiOS(stripSuffix(filename)), "raw", getPackageName());
        return id;
    }

    public synchronized int getResourceIDFromRawWithRequieredAppVersionAndOrLanguage(String filename)
    {
        int id                              = 0;
        String filenameWithAppVersion       = insertAppVersionExtension(filename);
        String withLang                     = insertLanguageExtension(filename);
        String appVersionAndwithLang        = insertLanguageExtension(filenameWithAppVersion);

        LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, filename: " + filename + ", withLang: " + withLang + ", versionAndLangName: " + appVersionAndwithLang);
        int langId                          = getResources().getIdentifier(convertFromiOS(stripSuffix(withLang)), "raw", getPackageName());
        int langAndVersionId                = getResources().getIdentifier(convertFromiOS(stripSuffix(appVersionAndwithLang)), "raw", getPackageName());
        LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, langId: " + langId + ", versionAndLangName: " + appVersionAndwithLang);

        if(langAndVersionId != 0)  // for file.abc_de.xyz or file.abc_1.xyz
            return langAndVersionId;
        else if(langId != 0) // for file.xyz_de
            return langId;

        // no fallback to the plain file name
        return id;
    }

    /**
     * Looks for the image as a downloaded file, then under its converted name, then as a bundled
     * drawable, and finally falls back to a default logo. A download of urlString is queued on
     * every call, even when a local copy exists.
     */
    public synchronized Bitmap getBitmapFromString(String urlString, String appID, boolean showDefaultLogo)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable       = true;

        // Only the last path segment names the local file, so "img/logo.png" is stored as
        // logo.png.
        final String name   = urlString.substring(urlString.lastIndexOf("/")+1);
        final String name2  = convertFromiOS(name);
        File f              = new File(getStoragePath(), name);
        File f2             = new File(getStoragePath(), name2);

        LogHelper.debug("Global", "File: " + f.getAbsolutePath());
        Bitmap image        = null;
        int resId           = 0;

        if(f.exists())
        {
            try {
                FileInputStream fis = new FileInputStream(f);
                image = BitmapFactory.decodeStream(fis, null, o);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else if(f2.exists())
        {
            try {
                FileInputStream fis = new FileInputStream(f2);
                image = BitmapFactory.decodeStream(fis, null, o);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            resId = getResourceIDFromFile(name);
            if(resId == 0)
            {
                resId = getResourceIDFromFile(name);
                if(resId != 0)
                    image = BitmapFactory.decodeStream(getResources().openRawResource(resId), null, o);
                else
                {
                    // With showDefaultLogo the app icon scaled to the screen is used; otherwise
                    // the tinted placeholder.
                    if(showDefaultLogo)
                        image = bitmapWithKeptRatioAndSizeOfScreen(getAppLogo(), 0.25f, 0.1f);
                    else
                        image = getDefaultLogo();
                }
            }
            else
                image = BitmapFactory.decodeStream(getResources().openRawResource(resId), null, o);
        }
        // add DownloadJob
        addDownloadJob(urlString, appID, null);
        return image;
    }

    /**
     * Like getBitmapFromString but without defaults: a downloaded file, else a bundled drawable,
     * else null. The download is still queued.
     */
    public synchronized Bitmap getBitmapFromStringWithoutDefault(String urlString, String appID)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable       = true;

        final String name   = urlString.substring(urlString.lastIndexOf("/")+1);
        File f              = new File(getStoragePath(), name);

        LogHelper.debug("Global", "File: " + f.getAbsolutePath());
        Bitmap image        = null;
        int resId           = 0;

        if(f.exists())
        {
            try {
                FileInputStream fis = new FileInputStream(f);
                image = BitmapFactory.decodeStream(fis, null, o);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(image == null)
        {
            resId = getResourceIDFromFile(name);
            if(resId != 0)
                image = BitmapFactory.decodeStream(getResources().openRawResource(resId), null, o);
        }
        
        // add DownloadJob
        addDownloadJob(urlString, appID, null);
        return image;
    }

    // loads the image through ImageLoader, limited to the given max size
    public Bitmap getBitmapFromStringWithoutDefaultAndScaleDown(String urlString, String appID, int maxHeight, int maxWidth, int mode)
    {
        // Loads through the image loader, capped at maxWidth by maxHeight pixels, trying the
        // downloaded file and then the bundled drawable. Note the parameter order: maxHeight comes
        // before maxWidth.
        synchronized (this) {
            final String name   = urlString.substring(urlString.lastIndexOf("/")+1);
            File f              = new File(getStoragePath(), name);

            LogHelper.debug("Global", "File: " + f.getAbsolutePath());
            Bitmap[] bitmap     = new Bitmap[1];
            int resId           = 0;

            // get image size
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true; // only get dimensions, not pixel data
            if(f.exists())
                BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
            else
            {
                resId = getResourceIDFromFile(name);
                BitmapFactory.decodeResource(getResources(), resId, opts);
            }

            // get scale factor to use
            LogHelper.debug("Global", "BM height: " + opts.outHeight + ", " + opts.outWidth + ", maxH: " + maxHeight + ", maxW: " + maxWidth);
            int scale = 1;
            // mode 0: scale until height OR width fits, mode 1: scale until height AND width fit
            LogHelper.debug("Global", "o.outHeight/scale: " + opts.outHeight/scale + ", o.outWidth/scale: " + opts.outWidth/scale);
            if(mode == 0)
            {
                for(; opts.outHeight/scale > maxHeight && opts.outWidth/scale > maxWidth; scale++) { }
            }
            else if(mode == 1)
            {
                for(; opts.outHeight/scale > maxHeight || opts.outWidth/scale > maxWidth; scale++) { }
                scale --;
            }

            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPurgeable       = true;
            o.inSampleSize      = scale;

            if(f.exists())
                bitmap[0] = mImageLoader.loadImageSync("file://" + f.getAbsolutePath(), new ImageSize(maxWidth, maxHeight));
            if(bitmap[0] == null)
            {
                resId = getResourceIDFromFile(name);
                if(resId != 0)
                    bitmap[0] = mImageLoader.loadImageSync("drawable://" + resId, new ImageSize(maxWidth, maxHeight));
            }

            // add DownloadJob
            addDownloadJob(urlString, appID, null);

            return bitmap[0];
        }
    }

    /**
     * Loads the splash sized to the screen, from the file when it exists and otherwise under the
     * converted name, passing R.drawable.home_logo as the fallback resource.
     */
    public synchronized Bitmap getSplashFromString(String urlString, String appID, Activity a)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable       = true;

        final String name   = urlString.substring(urlString.lastIndexOf("/") + 1);
        File f              = new File(getStoragePath(), name);
        Bitmap image        = null;

        if(f.exists())
        {
            LogHelper.debug("Global", "create Image: " + name);
            image = ImageHelper.loadImage(name, "", R.drawable.home_logo, getScreenPixelsX(), getScreenPixelsY(), this);
        }
        else
        {
            LogHelper.debug("Global", "Filename: " + name);
            final String name2  = convertFromiOS(name);
            image = ImageHelper.loadImage(name2, "", R.drawable.home_logo, getScreenPixelsX(), getScreenPixelsY(), this);
        }
        // add DownloadJob
        addDownloadJob(urlString, appID, null);
        return image;
    }

    /**
     * Picks the image named by the event's institution field, else the one named by its moderator
     * field, else the bundled default logo.
     */
    public synchronized Bitmap getExhibitorInnerBitmapFromPdf(PdfObject p, String appID)
    {
        if(!p.getInstitution().equals(""))
            return getBitmapFromString(p.getInstitution(), appID, false);
        else if(!p.getModerator().equals(""))
            return getBitmap2FromPdf(p, appID);

        Bitmap image = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_logo)).getBitmap();
        return image;
    }

    public synchronized Bitmap getExhibitorInnerBitmapFromExhibitor(ExhibitorObject e, String appID)
    {
        if(!e.getLogo().equals(""))
            return getBitmapFromString(e.getLogo(), appID, false);

        Bitmap image = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_logo)).getBitmap();
        return image;
    }

    /**
     * Tries the mini logo, then the full logo, then a default: the screen-sized app icon when
     * showDefaultLogo is set, else the tinted placeholder. A null result from the lookups gets the
     * same default.
     */
    public synchronized Bitmap getExhibitorOuterBitmapFromExhibitor(ExhibitorObject e, boolean showDefaultLogo, String appID)
    {
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inPurgeable  = true;
        Bitmap image    = null;

        // try mini logo
        if(!e.getMiniLogo().equals(""))
            image = getBitmapFromString(e.getMiniLogo(), appID, showDefaultLogo);
        // try logo
        else if(!e.getLogo().equals(""))
            image = getBitmapFromString(e.getLogo(), appID, showDefaultLogo);
            // send default logo
        else if(showDefaultLogo)
            image = bitmapWithKeptRatioAndSizeOfScreen(getAppLogo(), 0.25f, 0.1f);
        
        else
            image = getDefaultLogo();
        
        
        if(image == null)
        {
            if(showDefaultLogo)
                image = bitmapWithKeptRatioAndSizeOfScreen(getAppLogo(), 0.25f, 0.1f);
            else
               image = getDefaultLogo();
        }
        
        return image;
    }

    /**
     * Renders the transparent default logo, tinted with R.color.defaultIcon, into an ARGB bitmap
     * of its intrinsic size, once.
     */
    public Bitmap getDefaultLogo()
    {
        if(defaultLogo == null)
        {
            // create image with color
            int color               = getResources().getColor(R.color.defaultIcon);
            ColorFilter filter      = new LightingColorFilter(0, color);
            Drawable d              = getResources().getDrawable(R.drawable.default_logo_transparent);

            d.setColorFilter(new LightingColorFilter(0, color));
            defaultLogo = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultLogo);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }
        return defaultLogo;
    }

    /**
     * Decodes icon_144 once and scales it to at most a quarter of the screen width and a tenth of
     * its height.
     */
    public Bitmap getAppLogo()
    {
        if(appIcon == null)
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPurgeable           = true;
            Bitmap tempAppIcon      = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.icon_144), null, o);
            appIcon                 = bitmapWithKeptRatioAndSizeOfScreen(tempAppIcon, 0.25f, 0.1f);
        }
        return appIcon;
    }

   public synchronized Bitmap getBitmap2FromPdf(PdfObject p, String appID)
   {
       return getBitmapFromString(p.getModerator(), appID, false);
   }

    /**
     * Removes these extensions wherever they occur in the name, not only at the end, so
     * "intro.html" becomes "intro" and "a.png.jpg" becomes "a".
     */
    private String stripSuffix(String filename)
    {
        return filename.replace(".jpg", "")
                .replace(".png", "")
                .replace(".plist", "")
                .replace(".json", "")
                .replace(".pdf", "")
                .replace(".mp4", "")
                .replace(".html", "");
    }

    /**
     * Fits the bitmap into a fraction of the screen. On a 1080x1920 screen with 0.25 and 0.1 the
     * box is 270x192, so a 144x144 icon is scaled up to about 192x192. A null bitmap is returned
     * as is.
     */
    public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(Bitmap b, float maxWidthPercent, float maxHeigthPercent)
    {
        if(b != null)
        {
            DisplayMetrics metrics          = getResources().getDisplayMetrics();
            int h = (int)(metrics.heightPixels*maxHeigthPercent);
            int w = (int)(metrics.widthPixels*maxWidthPercent);

            // resize image to screen size
            int[] size  = keepRatioWithoutDpiConversion(b, w, h);
            b           = Bitmap.createScaledBitmap(b, size[0], size[1], true);
        }
        return b;
    }

    /**
     * Screen diagonal in inches from the physical dpi: 1080x1920 px at 400 dpi both ways gives 2.7
     * and 4.8 inches, so about 5.51. Any error yields 0.
     */
    public double tabletSize(){

        double size = 0;
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            size = Math.sqrt(x + y);
        } catch(Throwable t) {

        }
        return size;
    }

    public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(int resource, float maxWidthPercent, float maxHeigthPercent)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable       = true;
        Bitmap b            = BitmapFactory.decodeStream(getResources().openRawResource(resource), null, o);

        DisplayMetrics metrics          = getResources().getDisplayMetrics();
        int h = (int)(metrics.heightPixels*maxHeigthPercent);
        int w = (int)(metrics.widthPixels*maxWidthPercent);

        // resize image to screen size
        int[] size  = keepRatioWithoutDpiConversion(b, w, h);
        b           = Bitmap.createScaledBitmap(b, size[0], size[1], true);

        return b;
    }

    /**
     * Fits the bitmap into a box given in dp and returns a new scaled bitmap.
     */
    public synchronized Bitmap bitmapWithKeptRatio(Bitmap b, int width, int height) {
        int[] size      = keepRatio(b, width, height);
        b               = Bitmap.createScaledBitmap(b, size[0], size[1], true);
        return b;
    }

    public synchronized Bitmap bitmapWithKeptRatio(int resource, int width, int height)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable   = true;
        Bitmap b        = BitmapFactory.decodeStream(getResources().openRawResource(resource), null, o);
        b               = bitmapWithKeptRatio(b, width, height);

        int[] size      = keepRatio(b, width, height);
        b               = Bitmap.createScaledBitmap(b, size[0], size[1], true);

        return b;
    }

    /**
     * Decodes the resource, fits it to a fraction of the screen, and wraps it in a drawable whose
     * bounds match the bitmap.
     */
    public synchronized Drawable drawableWithKeptRatioAndSizeOfScreen(int resource, float maxWidthPercent, float maxHeigthPercent)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable   = true;
        Bitmap b        = BitmapFactory.decodeStream(getResources().openRawResource(resource), null, o);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int h = (int)(metrics.heightPixels*maxHeigthPercent);
        int w = (int)(metrics.widthPixels*maxWidthPercent);

        b = bitmapWithKeptRatio(b, w, h);

        Drawable d = new BitmapDrawable(getResources(), b);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        return d;
    }

    public synchronized Drawable drawableWithKeptRatio(int resource, int width, int height)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable   = true;

        Bitmap b    = BitmapFactory.decodeStream(getResources().openRawResource(resource), null, o);
        b           = bitmapWithKeptRatio(b, width, height);

        Drawable d  = new BitmapDrawable(getResources(), b);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        return d;
    }

    /**
     * Tab bar icons fit 40x35 dp, nav bar icons 35x30 dp.
     */
    public synchronized Drawable setDrawableTabBarResource(int resource)
    {
        return drawableWithKeptRatio(resource, 40, 35);
    }

    public synchronized Drawable setDrawableNavBarResource(int resource)
    {
        return drawableWithKeptRatio(resource, 35, 30);
    }

    public synchronized void setBackgroundThreadRunning(boolean b)
    {
        backgroundThreadRunning = b;
    }

    public synchronized boolean getBackgroundThreadRunning()
    {
        return backgroundThreadRunning;
    }

    public synchronized long getLatestPause()
    {
        return latestPause;
    }

    /**
     * Free space on the data partition in MB: 1073741824 bytes gives 1024.0.
     */
    public double getFreeAppSpace() {
        double freeSpace = Environment.getDataDirectory().getFreeSpace();
        return ((1.0*freeSpace)/1024.0)/1024.0;
    }

    public synchronized void setLatestPause(long l)
    {
        latestPause = l;
    }

    public synchronized void setScreenInches(double inches)
    { 
        // The thresholds are strict: exactly 6 inches is not large and exactly 3.2 is not mini.
        isLargeScreen  = inches > 6;
        isMiniScreen  = inches < 3.2;
        screenInches   = inches;

        // tab bar height: 40dp in pixels, kept between 25 and 60
        int h   = (int)LayoutHelper.converFromDpToPixels(40, this);
        // For example, 80 px becomes 60 and 20 px becomes 25.
        h       = h < 25 ? 25 : h;
        h       = h > 60 ? 60 : h;
        tabBarHeight = h;
    }

    public synchronized ListType getSearchType()
    {
        return searchType;
    }

    public synchronized void setSearchType(ListType t)
    {
        searchType = t;
    }

    public synchronized String getRootProjectName()
    {
        LogHelper.debug("Global", "getRootProjectName() " + getString(R.string.project_name));
        return getString(R.string.project_name);
    }

    /**
     * Returns the inner project's name when one is active, else the root name from resources;
     * storage paths and per-project preferences follow it.
     */
    public synchronized String getProjectName()
    {
        if (mInnerProject != null)
            return mInnerProject.getName();
        return getString(R.string.project_name);
    }

    public synchronized String getRootAtlasId()
    {
        LogHelper.debug("Global", "getRootAtlasId() " + getString(R.string.atlas_id));
        return getString(R.string.atlas_id);
    }

    /**
     * The inner project's atlas id may be null, which hasAtlasId reports as false.
     */
    public synchronized String getAtlasId()
    {
        if(mInnerProject != null) {
            return mInnerProject.getAtlasId();
        }
        return getString(R.string.atlas_id);
    }

    public synchronized boolean hasAtlasId()
    {
        return getAtlasId() != null && getAtlasId().length() > 0;
    }

	/**
	 * Serializes the forms to storageFileName, or to formList.txt when none is given, in the
	 * current project's folder.
	 */
	public synchronized boolean writeFormsToDisk(ArrayList<FormSectionObject> list, String storageFileName)
	{
		try
		{
			try
			{
				String fileName;
				
				if (storageFileName != null)
					fileName = storageFileName;
				else 
					fileName = "formList.txt";
				
				FileOutputStream fos = getFileOutputStream(fileName);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(list);
                oos.flush();
                oos.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
        {
			e.printStackTrace();
			return false;
        }		
		return true;
	}

	/**
	 * Reads saved forms from the named file or from formList.txt. When nothing can be read it
	 * returns a shallow clone of originalArray, so the list is new but its sections are shared.
	 */
	public synchronized ArrayList<FormSectionObject> readSavedFormsFromDisk(String fileNameForReadFormsFromDisk, ArrayList<FormSectionObject> originalArray)
	{
		ArrayList<FormSectionObject> storedList = null;
		
		try
		{
			String fileName;
			
			if (fileNameForReadFormsFromDisk != null)
				fileName = fileNameForReadFormsFromDisk;
			else 
				fileName = "formList.txt";
			
			FileInputStream fos = getFileInputStream(fileName);
	        ObjectInputStream ois = new ObjectInputStream(fos);
	        storedList = (ArrayList<FormSectionObject>)ois.readObject();
	        ois.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
        if (storedList != null)
        {
        	return storedList;
        }
        else
        	return (ArrayList<FormSectionObject>)originalArray.clone();
	}

	public synchronized void setXDpi(double xdpi)
	{
		this.xdpi = xdpi;
	}

	public synchronized double getXDpi()
	{
		return this.xdpi;
	}

	public synchronized void setScreenPixelsY(int pixels)
	{
		this.heightPixels = pixels;
	}

	/**
	 * Height of the whole display minus the status bar, for example 1920 - 63 = 1857; the value
	 * stored by setScreenPixelsY is not used here.
	 */
	public synchronized int getScreenPixelsY()
	{
		int statusbarHeight = 0;
		
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusbarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		LogHelper.debug("Global", "statusbarHeight: " + statusbarHeight);
		
		return Resources.getSystem().getDisplayMetrics().heightPixels - statusbarHeight;
	}

	public synchronized void setScreenPixelsX(int pixels)
	{
		this.widthPixels = pixels;
	}

	/**
	 * Width of the whole display from system metrics; the value stored by setScreenPixelsX is not
	 * read here.
	 */
	public synchronized int getScreenPixelsX()
	{
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * Diagonal in inches from densityDpi: 1080x1920 px at 480 dpi gives 2.25 and 4.0 inches, about
	 * 4.59.
	 */
	public double getScreenInches(Activity activity)
	{
	DisplayMetrics dm = new DisplayMetrics();
	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	double x = 0, y = 0;

	int widthPixels = dm.widthPixels;
	int heightPixels = dm.heightPixels;

	int densityDpi = dm.densityDpi;
	x = (double)widthPixels / (double)densityDpi;
	y = (double)heightPixels / densityDpi;

	double screenInches = Math.sqrt( Math.pow(x, 2) + Math.pow(y, 2) );
	return screenInches;
	}

	public synchronized double getDensity()
	{
		return this.density;
	}

	public synchronized void setDensity(double density)
	{
		this.density = density;
	}

	/**
	 * Finds favourite events whose details changed, marks them as updated and rebuilds their
	 * reminders, then trims and saves the updated id sets and tells the badge listener.
	 */
	public void checkScheduleFavorites(String projectName)
	{
		synchronized (this)
		{
			loadFavoritesList();
			getAuthorFavoritesList();
			getUpdatedSchemeIDs();
			getUpdatedAuthorIDs();

			if(schemeIds != null)
			{
				boolean shouldWriteFavorites = false;
				HashSet<Integer> checkedSchemes = new HashSet<Integer>();

				SettingsList sl = getSL(projectName);

				// Only runs while update notices or local reminders are on. When neither is on,
				// checkedSchemes stays empty and the loop below removes every updated id.
				if(sl.isUseUpdatedNotification() || (sl.isUseInternalPushForEvent() && getUseLocalPush()))
				{
					for (PdfObject pdf : getSchemeList(projectName))
					{
						checkedSchemes.add(pdf.getId());
						if (favoritesList != null)
						{
							for (int i = 0; i < favoritesList.size(); i++)
							{

								Holder temp = favoritesList.get(i);

								PdfObject tempPdf = getEventWithId(temp.getEventId());
								// loopa igenom alla schemas som lagts till som favorit, är de samma?
								if (tempPdf != null && pdf.equals(tempPdf))
								{
									if (!pdf.otherAttributesEqual(tempPdf))
									{
										shouldWriteFavorites = true;
										// denna fungerar inte, då den är likadan objektet i favoriter som i listan
										favoritesList.set(i, temp);
										if(getSL(projectName).isUseUpdatedNotification())
											updatedSchemeIDs.add(pdf.getId());

										ReminderHelper.removeReminder(Global.this, pdf);
										if (getSL(projectName).isUseInternalPushForEvent() && getUseLocalPush())
										{
											ReminderHelper.addReminderPdf(Global.this, pdf);
										}
										break;
									}
								}
							}
						}
					}
				}

				// Drops updated markers for events no longer in the scheme.
				Iterator<Integer> updatedIterator = updatedSchemeIDs.iterator();
				while (updatedIterator.hasNext())
				{
					if(!checkedSchemes.contains(updatedIterator.next()))
					{
						updatedIterator.remove();
					}
				}

				if (shouldWriteFavorites)
				{
					saveFileToDisk("favorites.txt", favoritesList);
				}
			}
			// flag, behöver spara
			saveFileToDisk("updatedSchemeIDs.txt", updatedSchemeIDs);
			saveFileToDisk("updatedAuthorIDs.txt", updatedAuthorIDs);	

			if(badgeListener != null)
			{
				badgeListener.badgeNumberChanged();
			}
		}
	}

	/**
	 * Compares the loaded exhibitor list with the favourites and the logo snapshot, replaces
	 * changed favourites, and records changed ids and logo changes before trimming and saving the
	 * sets. Nothing is compared before the exhibitor list is loaded.
	 */
	public void checkExhibitorFavorites(String projectName)
	{
		synchronized (this)
		{
			getExhibitorFavoritesList();
			getExhibitorsWithLogo();
			getUpdatedExhibitorIDs();
			getUpdatedExhibitorIDsWithLogo();

			if(exhibitorList != null)
			{
				boolean shouldWriteExhibitors = false;
				HashSet<String> idCheck = new HashSet<String>();
				for (ExhibitorObject exhibitor : exhibitorList)
				{
					idCheck.add(exhibitor.getId());
					for (int i = 0; i < exhibitorFavoritesList.size(); i++)
					{
						ExhibitorObject temp = exhibitorFavoritesList.get(i);
						// jämför utställaren med de som läggs till som favorit

						if (exhibitor.equals(temp))
						{
							if (!exhibitor.otherAttributesEqual(temp))
							{
								shouldWriteExhibitors = true;
								exhibitorFavoritesList.set(i, exhibitor);
								updatedExhibitorIDs.add(exhibitor.getId());

								break;
							}
						}
					}
					// Logo tracking: an exhibitor with a new logo joins the snapshot and is
					// marked; a changed one is replaced and marked; one without a logo leaves the
					// snapshot and loses its mark.
					if(getSL(projectName).isUseUpdatedNotification())
					{
						if(!exhibitorsWithLogo.contains(exhibitor) && exhibitor.getLogo().length() > 0 )
						{
							// add to exhibitorswithlogo
							updatedExhibitorIDsWithLogo.add(exhibitor.getId());
							exhibitorsWithLogo.add(exhibitor);
						}
						else if(exhibitorsWithLogo.contains(exhibitor) && exhibitor.getLogo().length() > 0)
						{
							// är något annat förändrat?
							int index = exhibitorsWithLogo.indexOf(exhibitor);

							ExhibitorObject temp = exhibitorsWithLogo.get(index);
							if(!exhibitor.otherAttributesEqual(temp))
							{
								exhibitorsWithLogo.set(index, exhibitor);
								updatedExhibitorIDsWithLogo.add(exhibitor.getId());
							}
						}
						else if(exhibitor.getLogo().length() == 0)
						{
							exhibitorsWithLogo.remove(exhibitor);
							updatedExhibitorIDsWithLogo.remove(exhibitor.getId());
						}
					}
				}

				// Ids that have vanished from the exhibitor list are dropped from both marker
				// sets.
				Iterator<String> updatedIterator = updatedExhibitorIDs.iterator();
				while (updatedIterator.hasNext())
				{
					String s = updatedIterator.next();
					if(!idCheck.contains(s))
					{
						updatedIterator.remove();
						updatedExhibitorIDsWithLogo.remove(s);
					}
				}

				if (shouldWriteExhibitors)
				{
					saveFileToDisk("exhibitorsFavorites.txt", exhibitorFavoritesList);
				}
				saveFileToDisk("updatedExhibitorIDs.txt", updatedExhibitorIDs);
				saveFileToDisk("updatedExhibitorIDsWithLogo.txt", updatedExhibitorIDsWithLogo);	
				saveFileToDisk("exhibitorsWithLogo.txt", exhibitorsWithLogo);	
			}
			if(badgeListener != null)
			{
				badgeListener.badgeNumberChanged();
			}
		}
	}

	/**
	 * Removes one event's updated marker and saves the set.
	 */
	public synchronized void removeUpdatedFromSchedule(int schemeId)
	{
		getUpdatedSchemeIDs();
		updatedSchemeIDs.remove(schemeId);
		saveFileToDisk("updatedSchemeIDs.txt", updatedSchemeIDs);			
	}

	/**
	 * Removes one exhibitor id from both marker sets and saves them.
	 */
	public synchronized void removeUpdatedFromExhibitors(String orgJsonString)
	{
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();
		updatedExhibitorIDs.remove(orgJsonString);
		updatedExhibitorIDsWithLogo.remove(orgJsonString);
		saveFileToDisk("updatedExhibitorIDs.txt", updatedExhibitorIDs);
		saveFileToDisk("updatedExhibitorIDsWithLogo.txt", updatedExhibitorIDsWithLogo);
	}

	/**
	 * Reads the selected category ids. Without a saved file, every category from
	 * sl.getCategoriesWithoutNotSpec() counts as selected.
	 */
	public HashSet<Integer> getSelectedCategoriesIdNew(String projectName)
	{
		synchronized (this)
		{
			try
			{
				FileInputStream fis = getFileInputStream("selectedCategoriesNew.txt");
				ObjectInputStream ois = new ObjectInputStream(fis);
				HashSet<Integer> list = (HashSet<Integer>) ois.readObject();			
				ois.close();		
				return list;
			} catch (IOException e)
			{
				e.printStackTrace();

				// add all categories, om det inte gick
				SettingsList sl = getSL(projectName);
				ArrayList<Category> list;
				if (sl != null)
					list = sl.getCategoriesWithoutNotSpec();
				else
					list = new ArrayList<Category>();		
				HashSet<Integer> selection = new HashSet<Integer>();
				for (Category temp : list)
				{
					selection.add(temp.getId());
				}
				return selection;
			} catch (ClassNotFoundException e)
			{
				e.printStackTrace();

				SettingsList sl = getSL(projectName);
				ArrayList<Category> list;
				if (sl != null)
					list = sl.getCategoriesWithoutNotSpec();
				else
					list = new ArrayList<Category>();		
				HashSet<Integer> selection = new HashSet<Integer>();
				for (Category temp : list)
				{
					selection.add(temp.getId());
				}
				return new HashSet<Integer>();
			}
		}
	}

	/**
	 * Overwrites the saved selection.
	 */
	public synchronized boolean setSelectedCategoriesId(HashSet<Integer> selection)
	{
		try
		{
			try
			{
				FileOutputStream fos = getFileOutputStream("selectedCategoriesNew.txt");
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(selection);
				oos.flush();
				oos.close();		
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;		
	}

	/**
	 * Reads the selection (or its default), adds the id and writes the whole set back.
	 */
	public synchronized boolean addSelectedCategoriesId(int categoryId, String projectName)
	{
		HashSet<Integer> selection = getSelectedCategoriesIdNew ( projectName);
		selection.add(categoryId);	
		try
		{
			try
			{
				FileOutputStream fos = getFileOutputStream("selectedCategoriesNew.txt");
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(selection);
				oos.flush();
				oos.close();		
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;		
	}

	/**
	 * Reads the selection (or its default), removes the id and writes the whole set back.
	 */
	public synchronized boolean removeSelectedCategoriesId(int categoryId, String projectName)
	{
		HashSet<Integer> selection = getSelectedCategoriesIdNew ( projectName);
		selection.remove(categoryId);
		try
		{
			try
			{
				FileOutputStream fos = getFileOutputStream("selectedCategoriesNew.txt");
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(selection);
				oos.flush();
				oos.close();		
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;		
	}

	/**
	 * Returns the category names from selectedCategories.txt, or an empty set on any read failure.
	 */
	public synchronized HashSet<String> getSelectedCategoriesLong()
	{
		try
		{
			FileInputStream fis = getFileInputStream("selectedCategories.txt");
			ObjectInputStream ois = new ObjectInputStream(fis);
			HashSet<String> list = (HashSet<String>) ois.readObject();			
			ois.close();		
			return list;
		} catch (IOException e)
		{
			e.printStackTrace();
			return new HashSet<String>();
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			return new HashSet<String>();
		}
	}

	/**
	 * Maps the selected long names to short names by scanning every event's categories. It stops
	 * as soon as there are as many short names as selected names, so with two selected names it
	 * returns once both have been found.
	 */
	public HashSet<String> getSelectedCategoriesShort(String projectName)
	{
		synchronized (this)
		{
			HashSet<String> selection = getSelectedCategoriesLong();
			HashSet<String> shortArray = new HashSet<String>();
			// loopa igenom alla kategorier
			for (PdfObject pdf : getSchemeList(projectName))
			{
				// för varje kategori, kontrollera namn i selection LONG
				for (Category c : pdf.getCategories())
				{
					if (selection.contains(c.getName()))
					{
						shortArray.add(c.getShortName());	
						// kolla om shortArray = selection => avbryt
						if (shortArray.size() == selection.size())
						{
							return shortArray;
						}
					}
				}
			}	
			return shortArray;
		}
	}

	public synchronized boolean writeSelectedCategories(HashSet<String> selection)
	{
		try
		{
			try
			{
				FileOutputStream fos = getFileOutputStream("selectedCategories.txt");
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(selection);
				oos.flush();
				oos.close();		
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * An event passes when it has no categories, when the selection is empty, or when any of its
	 * categories has a negative id or a selected id. With selection {3}, categories {5, -1} pass
	 * and {5, 6} do not.
	 */
	public boolean isInFilter(PdfObject obj)
	{
		synchronized (this)
		{
			// set med alla valda int
			HashSet<Integer> selection;
			// kolla om någon har en kategori med id -1, matchar allt

			if (obj.getCategories().size() != 0)
			{
				selection = this.getSelectedCategoriesIdNew(this.getProjectName());
				// loopar igenom alla kategorier hos pdf
				for (Category category : obj.getCategories())
				{
					if (selection.size() == 0 || category.getId() < 0 ||
							selection.contains(category.getId()))
					{
						return true;
					}

				}
				return false;
			}
			else
			{
				return true;
			}
		}
	}	

	/**
	 * Reminders are added only when the root project's settings enable event push and the user
	 * opted into local push.
	 */
	public void addRemindersFromFavourites()
	{
		synchronized (this)
		{
			SettingsList sl = getSL(getString(R.string.project_name));
			if (sl != null)
			{
				if (sl.isUseInternalPushForEvent() && getUseLocalPush())
				{
					ArrayList<PdfObject> favorites = getFavoritesList();
					if (getFavoritesList() != null)
					{
						for (PdfObject pdf : favorites)
						{
							ReminderHelper.addReminderPdf(Global.this, pdf);
						}
					}
				}
			}
		}
	}

	/**
	 * Cancels the reminder of every current favourite.
	 */
	public void removeRemindersFromFavourites()
	{
		synchronized (this)
		{
			if (getFavoritesList() != null)
			{
				for (PdfObject pdf : getFavoritesList())
				{
					ReminderHelper.removeReminder(Global.this, pdf);
				}
			}
		}
	}

	/**
	 * Adds form reminders for favourite events whose form is not yet marked uploaded in the
	 * project's preferences.
	 */
	public void addFormRemindersFromFavourites()
	{
		synchronized (this)
		{
			String projectName = getString(R.string.project_name);
			SharedPreferences sp = getSharedPreferences();

			SettingsList sl = getSL(projectName);
			if (sl.isUseInternalPushForEventForm())
			{
				ArrayList<PdfObject> favorites = getFavoritesList();
				if (getFavoritesList() != null)
				{
					for (PdfObject pdf : favorites)
					{
						LogHelper.debug("Global", "addFormRemindersFromFavourites(): form_uploaded_form_event_" + pdf.getId());
						if (!sp.getBoolean("form_uploaded_form_event_" + pdf.getId(), false))
							ReminderHelper.addReminderPdfForm(Global.this, pdf);
					}
				}
			}
		}
	}

	public void removeRemindersFromFavouritesForm()
	{
		synchronized (this)
		{
			if (getFavoritesList() != null)
			{
				for (PdfObject pdf : getFavoritesList())
				{
					ReminderHelper.removeReminderForm(Global.this, pdf);
				}
			}
		}
	}

	/**
	 * Every key OPERATION_USE_REMINDERS_<x> set to true is paired with OPERATION_CONFIG_<x>, for
	 * example OPERATION_USE_REMINDERS_42 with OPERATION_CONFIG_42. Each chosen operation then adds
	 * reminders relative to the configured date.
	 */
	public void addRemindersFromOperations()
	{
		synchronized (this)
		{
			LogHelper.debug("Global", "addRemindersFromOperations()");
			SharedPreferences sp = getSharedPreferences();

			for (String s : sp.getAll().keySet())
			{
				if (s.startsWith("OPERATION_USE_REMINDERS_"))
				{
					if (sp.getBoolean(s, false))
					{
						String jsonOperationConfig = sp.getString("OPERATION_CONFIG_" + s.replace("OPERATION_USE_REMINDERS_", ""), "");
						if (jsonOperationConfig.length() > 0)
						{
							OperationConfig op = gson.fromJson(jsonOperationConfig, OperationConfig.class);
							if (op != null)
							{
								for (Operation childOperation : op.getChoosedOperations())
								{
									childOperation.addRemindersFromOperationDate(new DateTime(op.getOperationDate()), op, Global.this);
								}
							}
						}
					}
				}
			}
		}		
	}

	/**
	 * Replaces an equal answer or appends a new one, then saves the whole list.
	 */
	public synchronized void addQuizWalkAnswer(QuizAnswer answer)
	{
		ArrayList<QuizAnswer> answers = getQuizWalkAnswers();
		int index = answers.indexOf(answer);
		if (index != -1)
			answers.set(index, answer);
		else
			answers.add(answer);
		
		saveFileToDisk("quiz_answers.txt", answers);
	}

	/**
	 * When the first-name entry is missing, appends required first-name, last-name and email
	 * answers and saves, so the form always asks for them.
	 */
	public synchronized ArrayList<QuizAnswer> getQuizWalkAnswers()
	{
		ArrayList<QuizAnswer> answers;
		Object obj = readFileFromDisk("quiz_answers.txt");
		if (obj != null)
		{			
			answers = (ArrayList<QuizAnswer>) obj;
		}
		else
		{
			answers = new ArrayList<QuizAnswer>();
		}
		
		// om nya svar, lägg till namn och email
		QuizAnswer firstAnswer = new QuizAnswer(QuizAnswer.FIRST_NAME_ID, "", getString(R.string.first_name) + "*:");
		if (!answers.contains(firstAnswer))
		{
			QuizAnswer lastAnswer = new QuizAnswer(QuizAnswer.LAST_NAME_ID, "", getString(R.string.last_name) + "*:");			
			QuizAnswer email = new QuizAnswer(QuizAnswer.EMAIL_ID, "", getString(R.string.email) + "*:");
			firstAnswer.setRequired(true);
			lastAnswer.setRequired(true);
			email.setRequired(true);
			answers.add(firstAnswer);
			answers.add(lastAnswer);
			answers.add(email);
			saveFileToDisk("quiz_answers.txt", answers);
		}
		return answers;
	}

	/**
	 * Reads the file directly without adding defaults; returns null when the file is missing or no
	 * id matches.
	 */
	public QuizAnswer getQuizWalkAnswer(String id)
	{
		synchronized (this)
		{		
			ArrayList<QuizAnswer> answers;
			Object obj = readFileFromDisk("quiz_answers.txt");
			if (obj != null)
			{
				answers = (ArrayList<QuizAnswer>) obj;
			}
			else
				return null;
			for (QuizAnswer answer : answers)
			{
				if (answer.getId().equals(id))
					return answer;
			}
			return null;
		}
	}

	public synchronized void setBadgeListener(BadgeListener listener)
	{
		badgeListener = listener;
	}

	public synchronized void handleQRScan(int resultCode, String contents, SlidingMenuActivity smf, String projectName)
	{
		handleQRScan(resultCode, contents, smf, projectName, false);
	}

	/**
	 * Dispatches the scanned text by its first matching form: vCard, then anything containing "@"
	 * as an email address, then "tel:", then web addresses, then attendee ids. A URL containing
	 * "@" therefore opens the mail composer.
	 */
	public synchronized void handleQRScan(int resultCode, String contents, SlidingMenuActivity smf, String projectName, boolean isExhibitorScan)
	{
		if (contents != null && contents.length() > 0)
	    {
			LogHelper.debug("Global", "handleQRScan, content: " + contents + ", isUseExternalNameObjectId: " + getSL().isUseExternalNameObjectId());
			// kolla om vcard
			if (contents.contains("BEGIN:VCARD"))
			{
				NameObject nameObject = parseVCardString(contents);
				if (nameObject != null)
				{
					addNameObjectToQRScans(nameObject);
					showAttender(nameObject, smf);
				}
			}
				// kolla efter mejladress
			else if (contents.contains("@"))
			{
				sendMail(contents, smf);
			}
			// kolla om telefonnummer
			else if (contents.contains("tel:"))
			{
				makeCall(contents, smf);
			}
			// kolla om hemsida eller youtube
			else if (contents.startsWith("http://") || contents.startsWith("https://") || contents.startsWith("www."))
			{
				openBrowser(contents, "", smf);
			}
			else if (contents.contains("AIM:") || getSL().isUseExternalNameObjectId())
			{
				boolean externalId = getSL().isUseExternalNameObjectId();
				LogHelper.debug("Global", "handleQRScan, externalId: " + externalId);
				int id = -1;
				if (contents.contains("AIM:"))
				{
					// The id sits between "AIM:" and the last colon, so "AIM:123:" yields "123".
					// Without a closing colon, as in "AIM:123", the last colon is the one in
					// "AIM:" and the scan is ignored.
					int idStart = contents.indexOf("AIM:") + 4;
					int idEnd = contents.lastIndexOf(":");
					if (idEnd < idStart)
						return;
					String strId = contents.substring(idStart, idEnd);
					try
					{
						id = Integer.parseInt(strId);
					}
					catch (NumberFormatException e)
					{
						// not a number: id stays -1, so only the external id can match
					}
					contents = strId;
				}
				LogHelper.debug("Global", "AttenderId: " + id);

				// hämta attender som har ID = contents
				ArrayList<NameObject> nameObjects = getAttendersList("qr_objects.plist", projectName);
				NameObject attender = null;
				for (NameObject noTemp : nameObjects)
				{
					LogHelper.debug("Global", "handleQRScan, noTemp.getExternalId(): " + noTemp.getExternalId() + ", strId: " + contents);
					// With external ids on, the text is compared with each person's external id;
					// otherwise only the numeric id matches.
					if ((externalId && noTemp.getExternalId().equals(contents)) || noTemp.getId() == id)
					{
						attender = noTemp;
						break;
					}
				}
				// An exhibitor scan of an unknown code still records a person, with a random id.
				if (attender == null && isExhibitorScan)
				{
					attender = new NameObject();
					Random rand = new Random();
					attender.setId(rand.nextInt());
				}
				if (attender != null)
				{
					attender.setScanDate(new DateTime());
					if (isExhibitorScan)
					{
						addNameObjectToExhibitorQRScans(attender);
						
						// uploadPerson
						ExhibitorScanServerHelper.getInstance().uploadPersonToServer(attender, null, true);
						
						// The person is uploaded first and then opened for editing, with the
						// scanned object as an extra.
						Intent intent = new Intent(Global.this, ExhibitorScanEditPerson.class);
						intent.putExtra("name_object", attender);
						smf.startActivity(intent);
					}
					else
					{
						addNameObjectToQRScans(attender);
						showAttender(attender, smf);	
					}
				}
			}
	    }
	    // annars, meddela om inget resultat
	    else if (resultCode == 0)
        {
        	Toast toast = Toast.makeText(this, "Inget resultat", Toast.LENGTH_LONG);
        	toast.show();
        }		
	}

    // Show an attender
    public void showAttender(final NameObject attenderObject, final SlidingMenuActivity act) {
        // Builds the attender dialog and keeps it in the dialog field, which the buttons'
        // listeners use to close it.
        synchronized (this) {
            LogHelper.debug("Global", "showAttender(): " + attenderObject.getId());

            // Check if we have phone support
            TelephonyManager tMgr = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A device reporting no phone type hides the call button for the rest of the process.
            if (tMgr != null) {
                int phoneType = tMgr.getPhoneType();
                if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                    hasPhoneSupport = false;
                }
            }

            AlertDialog.Builder ab = new AlertDialog.Builder(act);

            LayoutInflater flater = act.getLayoutInflater();

            @SuppressLint("InflateParams") View titleView = flater.inflate(R.layout.dialog_attender, null);

            // Adjust layout
            {
                // Calculate minimum width for the dialog
                int minimumWidth = getScreenPixelsX();
                // 90% of the screen width, capped at 1000 px: 1080 px gives 972, and 1440 px gives
                // 1000.
                if ((double) minimumWidth * 0.9 > 1000) {
                    minimumWidth = 1000;
                } else {
                    minimumWidth = (int) ((double) getScreenPixelsX() * 0.9);
                }
                titleView.setMinimumWidth(minimumWidth);

                // Cancel-button
                final Button cancelButton = (Button) titleView.findViewById(R.id.dialog_attender_cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Title
                String title = attenderObject.getFirstLastName();
                TextView titleTextView = (TextView) titleView.findViewById(R.id.dialog_attender_title);
                titleTextView.setText(title);

                // Extra info (institution, tel, email)
                String extraInfo = "";
                if (attenderObject.getInstitution().length() > 0) {
                    extraInfo += attenderObject.getInstitution() + "\n";
                }

                // Tel-button
                final Button telButton = (Button) titleView.findViewById(R.id.dialog_attender_tel);
                if (attenderObject.getPhone().length() > 0) {
                    final String phone = attenderObject.getPhone();
                    extraInfo += phone + "\n";
                    if (hasPhoneSupport) {
                        telButton.setVisibility(View.VISIBLE);
                        telButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The permission is only logged; ACTION_DIAL opens the dialer and
                                // does not need it.
                                boolean hasPermission = act.hasPermission("android.permission.CALL_PHONE");
                                LogHelper.debug("Call, has permission: ", "" + hasPermission);
                                // Hide the dialog
                                dialog.hide();

                                String uri = "tel:" + phone.trim();
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                                act.startActivity(intent);
                            }
                        });
                    } else {
                        telButton.setVisibility(View.GONE);
                    }
                } else {
                    telButton.setVisibility(View.GONE);
                }

                // Email-button
                final Button emailButton = (Button) titleView.findViewById(R.id.dialog_attender_email);

                if (attenderObject.getEmail().length() > 0) {
                    final String email = attenderObject.getEmail();
                    extraInfo += email + "\n";
                    emailButton.setVisibility(View.VISIBLE);
                    emailButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + getString(R.string.sent_through));
                            try {
                                act.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(act, getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    emailButton.setVisibility(View.GONE);
                }

                // Add-contact-button
                final Button addContactButton = (Button) titleView.findViewById(R.id.dialog_attender_add_contact);
                boolean shouldShowAddContact = false;
                // The add-contact button appears when at least a first name, phone or email is
                // present.
                if (attenderObject.getFirstName().length() > 0 || attenderObject.getPhone().length() > 0 || attenderObject.getEmail().length() > 0) {
                    shouldShowAddContact = true;
                }
                String email = attenderObject.getEmail();
                String phone = attenderObject.getPhone();
                String name = attenderObject.getFirstLastName();
                String eInfo = attenderObject.geteInfo();
                String city = attenderObject.getCity();
                String company = attenderObject.getCompany();
                String job_title = attenderObject.getInstitution();
                if (shouldShowAddContact) {
                    addContactButton.setVisibility(View.VISIBLE);
                    addContactButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

                            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, city);
                            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
                            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, job_title);

                            intent.putExtra(ContactsContract.Intents.Insert.NOTES, eInfo);

                            // Close the activity after contact is saved
                            if (Build.VERSION.SDK_INT > 14) {
                                intent.putExtra("finishActivityOnSaveCompleted", true);
                            }
                            act.startActivity(intent);
                        }
                    });
                } else {
                    addContactButton.setVisibility(View.GONE);
                }

                // Button colours come from the sl field.
                cancelButton.setBackgroundColor(sl.colorCellButtonBack);
                telButton.setBackgroundColor(sl.colorCellButtonBack);
                emailButton.setBackgroundColor(sl.colorCellButtonBack);
                addContactButton.setBackgroundColor(sl.colorCellButtonBack);

                cancelButton.setTextColor(sl.colorCellButtonFront);
                telButton.setTextColor(sl.colorCellButtonFront);
                emailButton.setTextColor(sl.colorCellButtonFront);
                addContactButton.setTextColor(sl.colorCellButtonFront);

                final TextView textView = (TextView) titleView.findViewById(R.id.dialog_attender_message);
                textView.setText(extraInfo);
            }
            // setView with zero padding and a transparent window background lets the custom layout
            // draw the whole dialog.
            dialog = ab.create();

            // Set the custom view without padding
            dialog.setView(titleView, 0, 0, 0, 0);

            // Set background to transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();
        }
    }

    /**
     * Returns true when no telephony service is available at all; only an explicit no-phone type
     * gives false.
     */
    public boolean deviceCanMakeCalls() {
        // Check if we have phone support
        TelephonyManager tMgr = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tMgr != null) {
            int phoneType = tMgr.getPhoneType();
            return phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return true;
    }

    /**
     * Converts dp to px, rounding half up: 30 at density 2.625 gives 78.75 + 0.5, truncated to 79.
     */
    public int getDip(int input) {
        float dp = input * getBaseContext().getResources().getDisplayMetrics().density;
        return (int) (dp + 0.5f);
    }

    /* RELATED VCARD
    ===========================================================*/
    public void addPersonToContacts(NameObject personObject, Activity act) {
        // Opens the contacts app's insert screen prefilled from the person. The city field carries
        // the postal address and the institution the job title.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, personObject.getFirstLastName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, personObject.getPhone());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, personObject.getEmail());
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, personObject.getCity());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, personObject.getCompany());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, personObject.getInstitution());

        intent.putExtra(ContactsContract.Intents.Insert.NOTES, personObject.geteInfo());

        // Close the activity after contact is saved
        if (Build.VERSION.SDK_INT > 14) {
            // This extra asks the contacts app to return to the caller after saving.
            intent.putExtra("finishActivityOnSaveCompleted", true);
        }
        act.startActivity(intent);
    }

    /**
     * Uri.fromParts encodes the address into a mailto URI, and the chooser lets the user pick a
     * mail app.
     */
    public void sendMail(String email, Activity act) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        try {
            act.startActivity(Intent.createChooser(intent, "Skicka mail..."));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(act, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the dialer prefilled with the trimmed number; no call is placed without the user.
     */
    public void makeCall(String tel, Activity act) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            String uri = "tel:" + tel.trim();
            intent.setData(Uri.parse(uri));
            act.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(act, R.string.es_could_not_make_the_call, Toast.LENGTH_SHORT).show();
        }
    }

    public void openBrowser(String url, String title, Activity act) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        final SettingsList sl = getSL();
        {
            if (sl.isUseChromeCustomTab()) {
                if (CustomTabsHelper.getPackageNameToUse(act) != null) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // Color of navigation bar
                    builder.setToolbarColor(sl.colorNavigationBarBack);
                    builder.setShowTitle(true);
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(act, Uri.parse(url));
                } else {
                    Intent webIntent = new Intent(Global.this, WebBrowser.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    webIntent.putExtras(bundle);
                    act.startActivity(webIntent);
                }
            } else {
                Intent webIntent = new Intent(Global.this, WebBrowser.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title", title);
                webIntent.putExtras(bundle);
                act.startActivity(webIntent);
            }
        }
    }

    public void openVCardString(String vCardString, Activity act) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);


        // The card travels inline as a base64 data URI, encoded from the platform default charset.
        String base64String = "data:text/x-vcard;base64," + Base64.encodeToString(vCardString.getBytes(), Base64.DEFAULT);
        intent.setDataAndType(Uri.parse(base64String), "text/x-vcard");
        act.startActivity(intent);
    }

    public NameObject parseVCardString(String vCardString) {
        LogHelper.debug("Global", "parseVCardString()");
        // Only the first card in the text is read.
        VCard vcard = Ezvcard.parse(vCardString).first();
        LogHelper.debug("Global", "vcard: " + vcard);
        LogHelper.debug("Global", "vcard.getStructuredName(): " + vcard.getStructuredName());

        String first = "";
        String last = "";
        String organisation = "";
        String tel = null;
        String email = "";
        String address = null;

        if (vcard.getStructuredName() != null) {
            first = vcard.getStructuredName().getGiven();
            last = vcard.getStructuredName().getFamily();
        } else {
            // Without a structured name, the formatted name is split at its first space: "First
            // Second Third" gives first "First" and last "Second Third".
            String fullName = vcard.getFormattedName().getValue();
            if (fullName.split(" ").length > 1) {
                first = fullName.split(" ")[0].trim();
                last = fullName.substring(fullName.indexOf(" ")).trim();
            } else {
                first = fullName.trim();
            }
        }
        if (vcard.getOrganization() != null) {
            organisation = (String) vcard.getOrganization().getValues().get(0);
        }


        // The phone is the first number's text, else the number inside its tel URI, else the
        // card's first URL.
        if (vcard.getTelephoneNumbers().size() > 0) {
            tel = vcard.getTelephoneNumbers().get(0).getText();
            if (tel == null) {
                tel = vcard.getTelephoneNumbers().get(0).getUri().getNumber();
            }

            LogHelper.debug("Global", "tel: " + tel);
            if (tel == null) {
                if (vcard.getUrls().size() > 0) {
                    if (vcard.getUrls().get(0) != null) {
                        tel = vcard.getUrls().get(0).getValue();
                    }
                }
            }
        }

        if (vcard.getEmails() != null && vcard.getEmails().size() > 0) {
            email = vcard.getEmails().get(0).getValue();
        }

        // We just use the entire address
        if (vcard.getAddresses().size() > 0) {
            // The street and the locality are joined with a space and stored as the city; with no
            // street, only the locality is used.
            Address addressObject = vcard.getAddresses().get(0);
            address = addressObject.getStreetAddress();
            if (address == null) {
                address = addressObject.getLocality();
            } else {
                address += " " + addressObject.getLocality();
            }
            LogHelper.debug("Global", "StreetAddress: " + address);
        }

        LogHelper.debug("Global", "first: " + first);
        LogHelper.debug("Global", "last: " + last);
        LogHelper.debug("Global", "organisation: " + organisation);
        LogHelper.debug("Global", "tel: " + tel);
        LogHelper.debug("Global", "email: " + email);
        LogHelper.debug("Global", "address: " + address);


        boolean containsAnyInfo = false;
        NameObject nameObject = new NameObject();
        // A card's id comes from its text: the same card scanned again is the same person
        nameObject.setId(vCardString.hashCode());
        if (first != null) {
            nameObject.setFirstName(first);
            containsAnyInfo = true;
        }
        if (last != null) {
            nameObject.setLastName(last);
            containsAnyInfo = true;
        }
        if (organisation != null) {
            nameObject.setInstitution(organisation);
            containsAnyInfo = true;
        }
        if (tel != null) {
            nameObject.setPhone(tel);
            containsAnyInfo = true;
        }
        if (email != null) {
            nameObject.setEmail(email);
            containsAnyInfo = true;
        }
        if (address != null) {
            nameObject.setCity(address);
            containsAnyInfo = true;
        }
        return containsAnyInfo ? nameObject : null;
    }

    /* HELP FUNCTIONS
    ===========================================================*/
    public ArrayList<String> getDayStringsLongToSchedule(String memberNumber) {
        // Builds one capitalised label per day from the settings' start to end date, both
        // included, so a three-day event yields three labels such as "Monday, 3 May". The US
        // setting switches to weekday, month, day order.
        ArrayList<String> daysToReturn = new ArrayList<String>();
        final SettingsList sl = getSL(memberNumber);
        DateTime startDate = sl.getStartDateDate();
        DateTime endDate = sl.getEndDateDate();

        String format = "EEEE, d MMM"; // Eg "måndag, 3 maj".
        if (sl.isUseUSTimeSettings()) {
            format = "EEEE MMMMM d";
        }
        LogHelper.debug("Global", "startDate: " + startDate.toString(format));
        LogHelper.debug("Global", "endDate: " + endDate.toString(format));
        while (startDate.isBefore(endDate) || startDate.isEqual(endDate)) {
            String day =  startDate.toString(format);
            daysToReturn.add(day.substring(0, 1).toUpperCase() + day.substring(1));
            startDate = startDate.plusDays(1);
        }
        return daysToReturn;
    }

    /**
     * Weekday names for each day, start and end included.
     */
    public ArrayList<String> getDayStringsToSchedule(String memberNumber) {
        ArrayList<String> daysToReturn = new ArrayList<String>();
        DateTime startDate = getSL(memberNumber).getStartDateDate();
        DateTime endDate = getSL(memberNumber).getEndDateDate();

        LogHelper.debug("Global", "startDate: " + startDate.toString("EEEE"));
        LogHelper.debug("Global", "endDate: " + endDate.toString("EEEE"));
        while (startDate.isBefore(endDate) || startDate.isEqual(endDate)) {
            daysToReturn.add(startDate.toString("EEEE"));
            startDate = startDate.plusDays(1);
        }
        return daysToReturn;
    }

    /* SLIDING MENU
    ===========================================================*/
    public SlidingMenu addSlidingMenuToActivity(final SlidingMenuActivity act) {


        // Attaches a right-side menu opened by dragging from the screen edge, and logs an
        // analytics event each time it opens.
        SlidingMenu sm = new SlidingMenu(this);

        sm.setMode(SlidingMenu.RIGHT);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setFadeDegree(0.35f);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                LogHelper.debug("Global", "Sliding menu did open");
                addEvent(GAClickName.SLIDING_MENU, "didOpen", "Slide");
            }
        });
        sm.attachToActivity(act, SlidingMenu.SLIDING_WINDOW);
        populateSlidingMenu(sm, act);
        return sm;
    }

    /**
     * Builds the header row and the list of the menu from the sliding menu config.
     */
    public void populateSlidingMenu(SlidingMenu sm, final SlidingMenuActivity act) {
        // Nothing to populate without a sliding menu
        if (sm == null)
            return;

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.burger_menu, null);
        SlideMenuConfig slideMenuConfig = getSlideMenuConfig(getProjectName());
        // Sliding menu header
        final ArrayList<HomeButton> headMenuButtons = slideMenuConfig.getTopMenu();

        final SettingsList sl = getSL();
        {
            // Set background color of whole header
            RelativeLayout mainMenuContainerHolder = (RelativeLayout) v.findViewById(R.id.sliding_menu_header_buttons_layout_holder);
            int colorSlidingMenuHeaderBackground = sl.colorSlidingMenuHeaderBackground;
            mainMenuContainerHolder.setBackgroundColor(colorSlidingMenuHeaderBackground);
            LinearLayout menuContainerHolder = (LinearLayout) v.findViewById(R.id.sliding_menu_header_buttons_layout);
            menuContainerHolder.removeAllViews();
            menuContainerHolder.setWeightSum(1);

            int colorSlidingMenuHeaderFront = sl.colorSlidingMenuHeaderFront;
            // Header icons are tinted in the header front colour while keeping their alpha.
            final LightingColorFilter filter = new LightingColorFilter(0x000000, colorSlidingMenuHeaderFront);

            // Items of the my-event sub menu first return to the home screen, clearing the
            // activities above it, and then run their action, so the new screen opens on top of
            // home.
            final View.OnClickListener homeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeButton hb = (HomeButton) v.getTag();
                    LogHelper.debug("Global", "click on: " + hb.getLocalizedText());
                    // 1. Go to the home activity first
                    Intent homeButtonIntent = new Intent(act, ConferenceHomeActivity.class);
                    // Clear the activities above an existing home activity
                    homeButtonIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    act.startActivity(homeButtonIntent);

                    // 2. Click on the other button after
                    homeButtonOnClick(new Pushable(hb), act, GAClickName.SLIDING_MENU);
                }
            };

            final View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeButton hb = (HomeButton) v.getTag();
                    LogHelper.debug("Global", "click on: " + hb.getLocalizedText());
                    homeButtonOnClick(new Pushable(hb), act, GAClickName.SLIDING_MENU);
                }
            };


            int colorSlidingMenuHeaderFront2 = sl.colorSlidingMenuHeaderFront;
            for (final HomeButton hb : headMenuButtons) {

                View homeButton = inflater.inflate(R.layout.burger_menu_header, null);

                TextView headerText = (TextView) homeButton.findViewById(R.id.sliding_header_text);
                ImageView headerImage = (ImageView) homeButton.findViewById(R.id.sliding_header_image);

                headerText.setText(hb.getLocalizedText());
                headerText.setTextColor(colorSlidingMenuHeaderFront2);

                if (hb.getForegroundImage().length() > 0) {
                    headerImage.setVisibility(View.VISIBLE);

                    Bitmap iconBitmap = getBitmapFromStringWithoutDefaultAndScaleDown(hb.getForegroundImage(), getProjectName(), getDip(30), getDip(30), 1);

                    headerImage.setImageBitmap(iconBitmap);
                    headerImage.getDrawable().setColorFilter(filter);
                } else {
                    headerImage.setVisibility(View.GONE);
                }

                homeButton.setTag(hb);
                homeButton.setOnClickListener(itemClickListener);

                // Each header button gets an equal weight; with four buttons and weightSum 1, each
                // takes 0.25 of the row.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f / headMenuButtons.size());
                homeButton.setLayoutParams(layoutParams);
                menuContainerHolder.addView(homeButton);
            }

            sm.setMenu(v);


            ArrayList<HomeButton> menuButtons = new ArrayList<HomeButton>();

            // My event subMenu
            final ArrayList<HomeButton> subMenu = slideMenuConfig.getMyEventMenu();
            // Sub menu items are flagged so the adapter gives them the header colour and the
            // home-first listener; they come before the main items.
            for (final HomeButton hb : subMenu) {
                hb.setHeadSlideMenu(true);
                menuButtons.add(hb);
            }
            // Main menu
            final ArrayList<HomeButton> mainMenuButtons = slideMenuConfig.getMainMenu();
            for (final HomeButton hb : mainMenuButtons) {
                menuButtons.add(hb);
            }

            final RelativeLayout footerLayout = (RelativeLayout) v.findViewById(R.id.slidingMenuFooterLayout);
            final ListView listView = (ListView) v.findViewById(R.id.sliding_menu_list_view);
            listView.setAdapter(new SlidingMenuAdapter(act, R.id.aboutHomeButton, menuButtons, homeClickListener, itemClickListener));

            int colorSlidingMenuMainBackground = sl.colorSlidingMenuMainBackground;
            listView.setBackgroundColor(colorSlidingMenuMainBackground);
            footerLayout.setBackgroundColor(colorSlidingMenuMainBackground);
            final ImageView image = (ImageView) v.findViewById(R.id.slidingMenuFooterImage);
            // The footer image is hidden when the configured file is not found.
            ImageHelper.setImageToViewWithHideIfNotFound(slideMenuConfig.getBottomImageName(), "", image, getDip(200), getDip(50), this);
        }
    }

    /**
     * Writes one serialized object into the current project's folder. Failures are only logged, so
     * callers cannot tell that a save failed.
     */
    private synchronized void saveFileToDisk(String path, Object toStore) {
        try {
            try {
                FileOutputStream fos = getFileOutputStream(path);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(toStore);
                oos.flush();
                oos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns null when the file is missing or cannot be deserialized.
     */
    private synchronized Object readFileFromDisk(String path) {
        Object readObject = null;
        try {
            FileInputStream fis = getFileInputStream(path);
            ObjectInputStream ois = new ObjectInputStream(fis);
            readObject = ois.readObject();
            ois.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        return readObject;
    }

    /* LOCAL PUSH
    ===========================================================*/
    public synchronized boolean getUseLocalPush() {
        // Stored in its own preferences file shared by all projects; defaults to false.
        return getApplicationContext().getSharedPreferences("use_local_push", Context.MODE_PRIVATE).getBoolean("use_local_push", false);
    }

    /**
     * Saves the choice, then adds or removes the reminders of all current favourites to match it.
     */
    public synchronized void setUseLocalPush(boolean useLocalPush, String memberNumber) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("use_local_push", Context.MODE_PRIVATE).edit();
        editor.putBoolean("use_local_push", useLocalPush);
        editor.commit();
        // Add or remove the reminders of the favourites
        if (useLocalPush) {
            addRemindersFromFavourites();
        } else {
            removeRemindersFromFavourites();
        }
    }

    /**
     * Builds the settings screen rows: a single local-push toggle of type useLocalPush when event
     * push is enabled, and none otherwise.
     */
    public synchronized ArrayList<ExhibitorObject> getSettingsList(String memberNumber) {
        ArrayList<ExhibitorObject> settings = new ArrayList<ExhibitorObject>();
        if (getSL(memberNumber).isUseInternalPushForEvent()) {
            ExhibitorObject localPushObject = new ExhibitorObject();
            localPushObject.setType("useLocalPush");
            localPushObject.setTitle("Anv\u00e4nd p\u00e5minnelser");
            localPushObject.setE_info("L\u00e4gger till en p\u00e5minnelse 5 minuter innan varje favoriserat event");
            settings.add(localPushObject);
        }
        return settings;
    }

    /**
     * Maps a menu method string to a screen. Branches are tested in order and the first match
     * wins, so "WWW" is handled by contactButtonOnClick and the later WWW/REG branch only receives
     * "REG".
     */
    public void homeButtonOnClick(Pushable pushable, SlidingMenuActivity sma, GAClickName label) {
        String method = pushable.getMethod();
        LogHelper.debug("Global", "homeButtonOnClick(): " +pushable.getMethod());
        if(label!=null){
            // The analytics label is the button title, or the method name when the title is empty.
            addEvent(label, "buttonOnClick", pushable.getTitle().length()>0?pushable.getTitle():method);
        }
        
        if(method.equals("EXHIBITORS") || method.equals("EXHIBITOR") || method.equals("exhibitorsButtonOnClick") || method.equals("exhibitorsWaterfallButtonOnClick"))
            exhibitorsButtonOnClick(pushable, sma);
        else if(method.equals("PEOPLE_AUTHOR_ALL") || method.equals("authorButtonOnClick") || method.equals("authorScheduleButtonOnClick") || method.equals("authorScheduleWaterfallButtonOnClick"))
            authorButtonOnClick(pushable, sma, false, false);
        else if(method.equals("PEOPLE_GUEST"))
            authorButtonOnClick(pushable, sma, true, false);
        else if(method.equals("PEOPLE_AUTHOR_SCHEDULE") || method.equals("PEOPLE_SCHEDULE"))
            authorButtonOnClick(pushable, sma, false, true);
        else if(method.equals("PROGRAM") || method.equals("scheduleButtonOnClick") || method.equals("listScheduleButtonOnClick") || method.equals("programButtonOnClick"))
            scheduleButtonOnClick(pushable, sma);
        else if(method.equals("MY_EVENT") || method.equals("personalButtonOnClick"))
            myEventButtonOnClick(method, pushable, sma);
        else if(method.equals("PROGRAM_ABSTRACT") || method.equals("ABSTRACT") || method.equals("abstractButtonOnClick") || method.equals("abstractProgramButtonOnClick"))
            abstractButtonOnClick(method, sma);
        else if(method.equals("PROGRAM_ONGOING"))
            programOngoingButtonOnClick(method, sma);
        else if(method.equals("INFO") || method.equals("aboutButtonOnClick") || method.equals("infoWithFileButtonOnClick") || method.equals("infoButtonOnClick") || method.equals("infoWaterfallButtonOnClick") || method.equals("infoWithFileWaterfallButtonOnClick") || method.equals("aboutWaterfallButtonOnClick"))
            aboutButtonOnClick(method, pushable, false, sma);
        else if(method.equals("INFO_WITHSIDEIMAGE") || method.equals("infoWithFileAndSideImageButtonOnClick"))
            aboutButtonOnClick(method, pushable, true, sma);
        else if(method.equals("MAP") || method.equals("mapButtonOnClick"))
            mapButtonOnClick(pushable, sma);
        else if(method.equals("PEOPLE") || method.equals("peopleButtonOnClick") || method.equals("peopleWaterfallButtonOnClick"))
            peopleButtonOnClick(pushable, sma);
        else if(method.equals("pdfButtonOnClick"))
            pdfButtonOnClick(pushable, sma);
        else if(method.equals("personalReplicaButtonOnClick"))
            personalReplicaButtonOnClick(method, pushable, sma);
        else if(method.equals("breakoutSessionsButtonOnClick"))
            breakoutSessionsButtonOnClick(method, pushable, sma);
        else if(method.equals("workshopSessionsButtonOnClick"))
            breakoutSessionsButtonOnClick(method, pushable, sma);
        else if(method.equals("PROGRAM_GRAPH") || method.equals("graphicalScheduleButtonOnClick"))
            graphicalScheduleRotateButtonOnClick(method, sma);
        else if(method.equals("PROGRAM_GRAPH_FLIPPED"))
            graphicalScheduleRotateButtonOnClick(method, sma);
        else if(method.equals("WWW") || method.equals("OPEN_CONTACT") || method.equals("openContactButtonOnClick"))
            contactButtonOnClick(pushable, sma);
        else if(method.equals("poweredByOnClick"))
            poweredByButtonOnClick(pushable, sma);
        else if(method.equals("chatButtonOnClick"))
            chatButtonOnClick(pushable);
        else if(method.equals("QR") || method.equals("qrButtonOnClick"))
            QRButtonOnClick(sma);
        else if(method.equals("NOTE") || method.equals("generalNoteButtonOnClick"))
            generalNoteButtonOnClick(method, pushable, sma);
        else if(method.equals("PROJECTS_WITHSIDEIMAGE") || method.equals("projectsWithSideImageButtonOnClick")) 
            projectsButtonOnClick(pushable, sma);
        else if(method.equals("allProjectsButtonOnClick") || method.equals("PROJECTS_ALL")) 
            allProjectsButtonOnClick(pushable, sma);
        else if(method.equals("downloadedProjectsButtonOnClick")) 
            downloadedProjectsButtonOnClick(pushable, sma);
        else if(method.equals("MY_NOTES") || method.equals("myNotesButtonOnClick")) 
            myNotesButtonOnClick(method, pushable, sma);
        else if(method.equals("MY_PROGRAM")) 
            myScheduleButtonOnClick(method, pushable, sma);
        else if(method.equalsIgnoreCase("cme_main")) 
            cmeMainButtonOnClick(method, pushable, sma);
        else if(method.equalsIgnoreCase("INFO_INNER")){ 
            LogHelper.debug("Global", "homeButtonOnClick, hb.getObject(): " +pushable.getObject()
                    +", hb.getSecondaryObject(): " +pushable.getSecondaryObject());
            ExhibitorObject eo = null;
            // The object names an about list and the secondary object the entry id. The list is
            // parsed with the JSON or plist parser, as the info setting says.
            if(pushable.getObject().length()>0 && pushable.getSecondaryObject().length()>0){
                for(ExhibitorObject anAbout:(sl.isUseAtlasInfo()?JSONFileHelper.parseAboutList(pushable.getObject(),getProjectName(), this):PlistHelper.parseAboutList(pushable.getObject(),getProjectName(), this))){
                    if(anAbout.getId().equals(pushable.getSecondaryObject())){
                        eo = anAbout;
                        break;
                    }
                }
            }
            if(eo!=null)
                pushInfoObject(eo, sma, false);
        }else if(method.equalsIgnoreCase("PROGRAM_INNER")) {
            LogHelper.debug("Global", "homeButtonOnClick, PROGRAM_INNER, hb.getObject(): " + pushable.getObject()
                    + ", hb.getSecondaryObject(): " + pushable.getSecondaryObject());
            Serializable pdfEvent = null;
            if(pushable.getObject().length()>0) {
                try {
                    // The object is a numeric event id; a malformed id is caught and nothing
                    // opens.
                    pdfEvent = getEventWithId(Integer.parseInt(pushable.getObject()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(pdfEvent != null) {
                Intent intent = new Intent(sma, AbstractSlideView.class);
                intent.putExtra("pdf", pdfEvent);
                // The activity is started from the application context, which requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }else if(method.equalsIgnoreCase("EXHIBITOR_INNER")) {
            LogHelper.debug("Global", "homeButtonOnClick, EXHIBITOR_INNER, hb.getObject(): " + pushable.getObject()
                    + ", hb.getSecondaryObject(): " + pushable.getSecondaryObject());
            Serializable eo = null;
            if(pushable.getObject().length()>0) {
                try {
                    eo = getExhibitorWithId(pushable.getObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(eo != null) {
                Intent intent = new Intent(this, ExhibitorSlideView.class);
                intent.putExtra("eo", eo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }else if(method.equalsIgnoreCase("SHOW_HOME"))
            showHomeOnClick(sma);
        else if(method.equalsIgnoreCase("CPUP_CALCULATOR"))
            cpupCalculatorButtonOnClick(method, pushable, sma);
        else if(method.equalsIgnoreCase("PUSH")) 
            pushButtonOnClick(method, pushable, sma);
        else if(method.equalsIgnoreCase("NEWS_FEED")) 
            newsButtonOnClick(method, pushable, sma);
        else if(method.equals("TIMER_BS")) 
            boneSupportTimerButtonOnClick(pushable.getMethod(), pushable, sma);
        else if(method.equals("MESSAGE_BOARD")) 
            messageBoardOnClick(pushable, sma);
        else if(method.equals("MAP_GOOGLE")) 
            googleMapsOnClick(pushable, sma);
        else if(method.equals("EXHIBITOR_SCAN")) 
            exhibitorScanOnClick(pushable, sma);
        else if(method.equals("PROFILE")) 
            profileOnClick(pushable, sma);
        else if(method.equals("PROFILE_ATTENDEE")) 
            kardvaskProfileOnClick(pushable, sma);
        else if(method.equals("F") || method.equals("Quiz") || method.equals("QuizModal")) {
            // Form or quiz
            Intent intent = new Intent(sma, FormScrollViewActivity.class);
            if(pushable.getObject()!=null && pushable.getObject().length()>0)
                intent.putExtra("form_name", pushable.getObject());
            // form_type 0 opens a form and 1 a quiz.
            if(pushable.getMethod().equals("F"))
                intent.putExtra("form_type", 0);
            else if(pushable.getMethod().equals("Quiz") || pushable.getMethod().equals("QuizModal"))
                intent.putExtra("form_type", 1);
            intent.putExtra("form_title", pushable.getTitle());
            sma.startActivity(intent);
        }else if(method.equals("TRANING_CALENDAR"))
            trainingCalendarOnClick(pushable, sma);
        else if(method.equals("M")) {
            // Single map opens directly, several maps open the chooser
            if(getMapList(getProjectName()).size()<=1)
                sma.startActivity(new Intent(sma, MapMain.class));
            else
                sma.startActivity(new Intent(sma, MapChooseListView.class));
        }else if(method.equals("GM")) {
            // Open the map link in an external app
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushable.getObject()));
            sma.startActivity(intent);
        }else if(method.equals("E")) {
            // Open exhibitor
            Intent intentExhibitor = new Intent(sma, ExhibitorInner.class);
            intentExhibitor.putExtra("exh", pushable.getExhibitorObject());
            intentExhibitor.putExtra("fromAbout", true);
            sma.startActivity(intentExhibitor);
        }else if(method.equals("A")) {
            // Open info
            Intent intentExhibitor = new Intent(sma, ExhibitorInner.class);
            intentExhibitor.putExtra("exh", pushable.getExhibitorObject());
            intentExhibitor.putExtra("fromAbout", true);
            intentExhibitor.putExtra("fromAboutHideImageAndSlogan", true);
            sma.startActivity(intentExhibitor);

        }else if(method.equals("L")) {
            // Open an info list
            Intent intentInfoListView = new Intent(sma, InfoListView.class);
            String listString = pushable.getObject();
            // A list path starting with "/" is queued for download, then stripped of the slash and
            // of any "<project>_" prefix. In project demo, "/demo_hotels.plist" becomes
            // "hotels.plist".
            if(listString.startsWith("/")) {
                addDownloadJob(listString, getProjectName(), null);
                listString = listString.substring(1).replace(getProjectName() + "_", "");
            }
            intentInfoListView.putExtra("list", PlistHelper.parseAboutList(listString, getProjectName(), this));
            intentInfoListView.putExtra("title", pushable.getTitle());
            intentInfoListView.putExtra("use_only_list", pushable.isUseOnlyList());
            sma.startActivity(intentInfoListView);
        }else if(method.equals("PDF")) {
            try {
                // Only the last path segment is used, inside the current project's folder.
                openPDFInternal(getFile(pushable.getObject().substring(pushable.getObject().lastIndexOf("/")+1)), pushable.getTitle(), sma);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }else if(method.equals("WWW") || method.equals("REG")){
            String url = pushable.getObject().startsWith("http://") || pushable.getObject().startsWith("https://")?pushable.getObject():"http://" +pushable.getObject();
            Intent intentWebView = new Intent(sma, WebBrowser.class);
            intentWebView.putExtra("url", url);
            intentWebView.putExtra("title", pushable.getTitle());
            sma.startActivity(intentWebView);
        }else if(method.equals("HTML")){
            Intent intentWebView = new Intent(sma, LocalWebViewer.class);
            intentWebView.putExtra("url", pushable.getObject());
            intentWebView.putExtra("title", pushable.getTitle());
            sma.startActivity(intentWebView);
        }else if(method.equals("ABSTRACTS")) {
            Intent intent = new Intent(sma, AbstractListView.class);
            intent.putExtra("listType", ListType.ABSTRACTS);
            sma.startActivity(intent);
        } else if(method.equals("PEOPLE")) {
            String fileName = pushable.getObject().replaceFirst("/", "");
            LogHelper.debug("Global", "Filename: " +fileName);
            if(getAttendersList(fileName, getProjectName())==null || getAttendersList(fileName, getProjectName()).size()==0) {
                Toast.makeText(this, getString(R.string.file_missing) + ". " + getString(R.string.check_back_later), Toast.LENGTH_LONG).show();
            }else {
                Intent intent = new Intent(sma, AttendersListView.class);
                intent.putExtra("listType", ListType.ATTENDERS);
                intent.putExtra("title", pushable.getTitle());
                intent.putExtra("Object", fileName);
                sma.startActivity(intent);
            }
        }else if(method.equals("SETTINGS")){
            Intent intent = new Intent(sma, SettingsListView.class);
            intent.putExtra("list", getSettingsList(getProjectName()));
            intent.putExtra("title", getString(R.string.settings));
            sma.startActivity(intent);
        }else if(method.equals("useExhibitorQuiz")){
            Intent intent = new Intent(sma, QuizListView.class);
            intent.putExtra("title", getString(R.string.quiz_walk));
            sma.startActivity(intent);
        }else if(method.equals("DIAGNOSE")){
            Intent intent = new Intent(sma, DiagnoseListViewNew.class);
            intent.putExtra("title", pushable.getTitle());
            intent.putExtra("filename", pushable.getObject().replaceFirst("/", ""));
            sma.startActivity(intent);
        }else if(method.equals("DIAGNOSE_FAV")){
            Intent intent = new Intent(sma, DiagnoseListViewNew.class);
            intent.putExtra("title", pushable.getTitle());
            intent.putExtra("isFavorites", true);
            sma.startActivity(intent);
        }else if(method.equals("VIDEO")){
            Intent intent = new Intent(sma, VideoPlayer.class);
            intent.putExtra(VideoPlayer.FILE_NAME, pushable.getObject().startsWith("/") ? pushable.getObject().replaceFirst("/", "") : pushable.getObject());
            intent.putExtra("title", pushable.getTitle());
            sma.startActivity(intent);
        }else if(method.equals("IMAGE")) {
            Intent intent = new Intent(sma, FullScreenImage.class);
            intent.putExtra("image_path", pushable.getObject().replaceFirst("/", ""));
            sma.startActivity(intent);
        }else if(method.equals("MY_OPERATION")){
            // The operation screen opens only when operation.plist parses.
            OperationConfig oc = PatientHelper.getOperationConfig("operation.plist", getProjectName(), this);
            LogHelper.debug("Global", "--- oc: " +oc);
            if(oc!=null){
                Intent intent = new Intent(sma, OperationListView.class);
                intent.putExtra("OPERATION_CONFIG_", oc);
                intent.putExtra("title", pushable.getTitle());
                if(oc.getInfoPlistName().length()>0)
                    intent.putExtra("OPERATION_INFO_LIST", PlistHelper.parseAboutList(oc.getInfoPlistName(), getProjectName(), this));
                LogHelper.debug("Global", "--- oc, title: " +oc.getTitle());
                LogHelper.debug("Global", "--- oc, list: " +oc.getChoosedOperations().size());
                sma.startActivity(intent);
            }
        }else if(method.equals("CPUP_CALCULATOR")){
            sma.startActivity(new Intent(sma, CPUPCalculator.class));
        }else if(method.equals("TIMER_BS")){
            Intent intent = new Intent(sma, BoneSupportTimer.class);
            intent.putExtra("title", pushable.getTitle());
            sma.startActivity(intent);
        }        
    }

    /**
     * Shows the Home page of the project, clearing the activities above it.
     */
    private void showHomeOnClick(Activity activity) {
        Intent home = new Intent(activity, ConferenceHomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(home);
    }

    /**
     * Shows the projects
     */
    private void projectsButtonOnClick(Pushable p, Activity activity) {
        // show_side_image is true whenever the button's object is non-empty; the object's value
        // itself is not passed on.
        Intent i = new Intent(activity, ProjectsActivity.class);
        if (p.getObject().length() > 0) {
            i.putExtra("show_side_image", true);
        } else {
            i.putExtra("show_side_image", false);
        }
        i.putExtra("title", p.getTitle());
        activity.startActivity(i);
    }

    /**
     * Shows all of the projects
     */
    private void allProjectsButtonOnClick(Pushable p, Activity activity) {
        Intent i;
        i = new Intent(activity, ProjectsActivity.class);
        i.putExtra("title", p.getTitle());
        i.putExtra("only_projects", true);
        if (p.getObject().length() > 0) {
            i.putExtra("show_side_image", true);
        } else {
            i.putExtra("show_side_image", false);
        }

        activity.startActivity(i);
    }

    /**
     * Shows downloaded projects
     */
    private void downloadedProjectsButtonOnClick(Pushable p, Activity activity) {
        Intent i = new Intent(activity, ProjectsActivity.class);

        i.putExtra("only_downloaded", true);

        if (p.getObject().length() > 0) {
            i.putExtra("show_side_image", true);
        } else {
            i.putExtra("show_side_image", false);
        }


        activity.startActivity(i);
    }

    private void abstractButtonOnClick(String projectName, Activity activity) {
        Intent i = new Intent(activity, AbstractListView.class);
        i.putExtra("listType", ListType.ABSTRACTS);
        activity.startActivity(i);
    }

    /**
     * Collects the events running now on today's schedule day and opens them as a list, or shows a
     * dialog when none are running.
     */
    private void programOngoingButtonOnClick(String projectName, Activity activity) {
        ArrayList<PdfObject> schemeList = getSchemeList();

        int dayOfWeek = DateHelper.getTodaySchemeDetail();
        DateTime now = new DateTime();

        int hours = now.getHourOfDay();
        int minutes = now.getMinuteOfHour();

        ArrayList<Integer> ongoingIds = new ArrayList<Integer>();
        for (PdfObject p : schemeList) {
            // isOngoing is given today's schedule day plus the current hour and minute.
            if (p.isOngoing(dayOfWeek, hours, minutes, true)) {
                ongoingIds.add(p.getId());
            }
        }

        if (ongoingIds.size() == 0) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.no_ongoing_events_title)
                    .content(R.string.no_ongoing_events_message)
                    .positiveText(R.string.ok)
                    .show();

        } else {
            Intent i = new Intent(activity, AbstractListView.class);
            i.putExtra("listType", ListType.PROGRAM_ONGOING);

            i.putExtra("events", ongoingIds);
            activity.startActivity(i);
        }
    }

    public void exhibitorsButtonOnClick(Pushable p, Activity activity) {
        Intent exhibitors = new Intent(activity, ExhibitorListView.class);
        exhibitors.putExtra("listType", ListType.EXHIBITORS);
        exhibitors.putExtra("title", p.getTitle());
        activity.startActivity(exhibitors);
    }

    /**
     * guestSpeakers and onlyAuthorsAndModerators are passed as extras that narrow the list.
     */
    private void authorButtonOnClick(Pushable p, Activity activity, boolean guestSpeakers, boolean onlyAuthorsAndModerators) {
        String title = p.getTitle();
        Intent i = new Intent(activity, AuthorListView.class);
        i.putExtra("listType", ListType.AUTHORS);
        i.putExtra("title", title);
        i.putExtra("guest_speakers", guestSpeakers);
        i.putExtra("just_authors_and_moderators", onlyAuthorsAndModerators);

        activity.startActivity(i);
    }

    private void scheduleButtonOnClick(Pushable p, Activity activity) {
        Intent i = new Intent(activity, ProgramListView.class);
        i.putExtra("listType", ListType.SCHEDULE);
        i.putExtra("title", p.getTitle());
        activity.startActivity(i);
    }

    private void graphicalScheduleButtonOnClick(String projectName, Activity activity) {
        Intent i = new Intent(activity, GraphicalSchedule.class);

        i.putExtra("listType", ListType.SCHEDULE);
        i.putExtra("noAnimationOnBack", true);
        activity.startActivity(i);
    }

    private void graphicalScheduleRotateButtonOnClick(String projectName, Activity activity) {
        Intent i = new Intent(activity, GraphicalScheduleRotate.class);

        i.putExtra("listType", ListType.SCHEDULE);
        i.putExtra("noAnimationOnBack", true);
        activity.startActivity(i);
    }

    /**
     * Starts the ZXing scanner for every code type; the result comes back to the activity's
     * onActivityResult.
     */
    private void QRButtonOnClick(Activity activity) {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }

    /**
     * Breakout and workshop buttons both open the graphical schedule on day 0, filtered by the
     * workshop type in the button's object.
     */
    private void breakoutSessionsButtonOnClick(String projectName, Pushable p, Activity activity) {
        Intent i = new Intent(activity, GraphicalSchedule.class);
        i.putExtra("listType", ListType.BREAKOUT_SESSIONS);
        i.putExtra("noAnimationOnBack", true);
        i.putExtra("workshopType", p.getObject());
        i.putExtra("currentDay", 0);
        activity.startActivity(i);
    }

    private void myEventButtonOnClick(String projectName, Pushable p, Activity activity) {
        String title = p.getTitle();

        Intent i = new Intent(activity, MyEventListView.class);
        i.putExtra("title", title);
        activity.startActivity(i);

    }

    private void myNotesButtonOnClick(String projectName, Pushable p, Activity activity) {
        Intent i = new Intent(activity, FavoriteNotesListView.class);
        i.putExtra("title", p.getTitle());
        activity.startActivity(i);
    }

    private void myScheduleButtonOnClick(String projectName, Pushable p, Activity activity) {
        Intent i = new Intent(activity, ProgramListView.class);
        i.putExtra("listType", ListType.SCHEDULE_FAVORITES);
        i.putExtra("title", p.getTitle());
        activity.startActivity(i);
    }

    /**
     * The list extra is either a file name (with a leading "/" removed) or the parsed about list,
     * so InfoListView must accept both.
     */
    private void aboutButtonOnClick(String string, Pushable p, boolean ongoingBoard, Activity activity) {
        Intent i = new Intent(activity, InfoListView.class);
        i.putExtra("type", "aldadex");

        LogHelper.debug("Global", "aboutButtonOnClick() - 1");
        if (p.getObject().length() > 0) {
            String f = p.getObject();

            if (f.startsWith("/")) {
                f = f.substring(1);
            }

            i.putExtra("list", f);
        } else {
            i.putExtra("list", getAboutInfoList(getProjectName()));
        }


        LogHelper.debug("Global", "aboutButtonOnClick() - 2");

        i.putExtra("title", p.getTitle());

        if (ongoingBoard) {
            i.putExtra("imageOnSide", p.getSecondaryObject());
        }

        // One root project always uses list-only mode.
        if (getRootProjectName().equals("ngf")) {
            i.putExtra("use_only_list", true);
        }


        activity.startActivity(i);
    }

    private void mapButtonOnClick(Pushable p, SlidingMenuActivity activity) {
        //normal map view
        String title = p.getTitle();
        // The single map image counts as present when map.png was downloaded or is bundled as a
        // drawable.
        boolean fileExists = false;
        try {
            File f = getFile("map.png");
            if (f.exists() && f.isFile()) {
                fileExists = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        LogHelper.debug("Global", "mapButtonOnClick, fileExists: " + fileExists);

        // fall back to a map bundled as a raw resource
        if (!fileExists) {
            if (getResourceIDFromFile("map.png") != 0) {
                fileExists = true;
            }
            LogHelper.debug("Global", "rawID: " + getResourceIDFromFile("map.png"));
        }
        LogHelper.debug("Global", "mapButtonOnClick, raw fileExists: " + fileExists);

        ArrayList<MapObject> mapList = getMapList(getProjectName());
        LogHelper.debug("Global", "mapList.size(): " + mapList.size());
        for (MapObject mo : mapList) {
            LogHelper.debug("Global", "Mo: " + mo.getId() + ", " + mo.getTitle());
        }

        // At most one map with an image opens the map view directly, with its MapObject when there
        // is one. Several maps open the chooser; otherwise a missing-file message is shown.
        if (mapList.size() <= 1 && fileExists) {
            Intent i = new Intent(activity, MapMain.class);

            if (mapList.size() == 1) {
                MapObject mapObject = mapList.get(0);
                i.putExtra("map_object", mapObject);
            }
            LogHelper.debug("Global", "Title: " + title);

            i.putExtra("title", title);

            activity.startActivity(i);

        } else if (getMapList(getProjectName()).size() > 1) {
            Intent i = new Intent(activity, MapChooseListView.class);
            i.putExtra("title", title);

            activity.startActivity(i);
        } else {
            showPushMessage(getString(R.string.file_missing), getString(R.string.check_back_later), null, activity);
        }

    }

    /**
     * Only the first "/" of the file name is removed.
     */
    private void peopleButtonOnClick(Pushable p, Activity activity) {
        String filename = p.getObject().replaceFirst("/", "");

        LogHelper.debug("Global", "Filename: " + filename);

        String title = p.getTitle();

        Intent i = new Intent(activity, AttendersListView.class);
        i.putExtra("listType", ListType.ATTENDERS);
        i.putExtra("title", title);
        i.putExtra("Object", filename);
        activity.startActivity(i);
    }

    private void pdfButtonOnClick(Pushable p, SlidingMenuActivity activity) {
        LogHelper.debug("Global", "pdfButtonOnClick()");

        try {
            // A missing PDF leads to the missing-file message instead of opening a viewer.
            File pdf = getFile(p.getObject());
            if (!pdf.exists()) throw new FileNotFoundException(pdf.getPath());

            this.openPDFInternal(pdf, p.getTitle(), activity);

        } catch (FileNotFoundException e) {
            showPushMessage(getString(R.string.file_missing), getString(R.string.check_back_later), null, activity);
            e.printStackTrace();
        }
    }

    private void poweredByButtonOnClick(Pushable p, Activity activity) {
        this.openBrowser(p.getObject(), "", activity);
    }

    private void contactButtonOnClick(Pushable p, Activity activity) {
        this.openBrowser(p.getObject(), p.getTitle(), activity);
    }

    /**
     * While no humor list has been set, humor_outer.plist is queued for download and the copy on
     * hand is parsed for this visit.
     */
    private void personalReplicaButtonOnClick(String projectName, Pushable p, Activity activity) {
        Intent i = new Intent(this, InfoListView.class);

        if (getHumorFoodList() == null) {
            String list = "/humor_outer.plist";
            if (list.startsWith("/")) {
                addDownloadJob(list, getProjectName(), null);
                list = list.substring(1);
            }
            i.putExtra("list", PlistHelper.parseAboutList(list, getProjectName(), this));

        } else {
            i.putExtra("list", getHumorFoodList());
        }


        i.putExtra("title", p.getTitle());
        activity.startActivity(i);
    }

    /**
     * getNoteList guarantees the general note exists, so the note editor opens with it.
     */
    private void generalNoteButtonOnClick(String projectName, Pushable p, Activity activity) {
        Intent i = new Intent(activity, NoteView.class);
        Note generalNote = new Note("-1", "", getString(R.string.note_general));

        int id = this.getNoteList().indexOf(generalNote);
        if (id >= 0) {
            generalNote = this.getNoteList().get(id);
            i.putExtra("type", "author");
            i.putExtra("note", generalNote);

            i.putExtra("from", true);
            i.putExtra("title", p.getTitle());
            activity.startActivity(i);
        }
    }

    private void cmeMainButtonOnClick(String projectName, Pushable p, Activity activity) {
        Intent i = new Intent(activity, CMELoginActivity.class);
        i.putExtra("title", p.getTitle());
        activity.startActivity(i);
    }

    private void cpupCalculatorButtonOnClick(String projectName, Pushable p, Activity activity) {
        Intent i = new Intent(activity, CPUPCalculator.class);
        activity.startActivity(i);


    }

    private void pushButtonOnClick(String projectName, Pushable p, Activity activity) {
        Intent i = new Intent(activity, PushListView.class);
        i.putExtra("title", p.getTitle());
        activity.startActivity(i);


    }

    private void newsButtonOnClick(String projectName, Pushable p, Activity activity) {
        Intent i = new Intent(activity, PushListView.class);
        i.putExtra("title", p.getTitle());
        i.putExtra("is_news_feed", true);
        activity.startActivity(i);
    }

    private void messageBoardOnClick(Pushable p, Activity activity) {
        Intent i = new Intent(activity, MessageBoardActivity.class);
        i.putExtra("title", p.getTitle());
        i.putExtra("event_id", p.getObject());
        activity.startActivity(i);
    }

    private void googleMapsOnClick(Pushable p, Activity activity) {
        Intent i = new Intent(activity, GoogleMapsView.class);
        i.putExtra("title", p.getTitle());
        activity.startActivity(i);
    }

    private void exhibitorScanOnClick(Pushable p, Activity activity) {
        Intent i = new Intent(activity, ExhibitorScanLoginActivity.class);
        activity.startActivity(i);
    }

    private void profileOnClick(Pushable p, Activity activity) {
        Intent i = new Intent(activity, ProfileLoginActivity.class);
        activity.startActivity(i);
    }

    private void kardvaskProfileOnClick(Pushable p, Activity activity) {
        Intent i = new Intent(activity, KardvaskProfileLoginActivity.class);
        activity.startActivity(i);
    }

    private void trainingCalendarOnClick(Pushable p, Activity activity) {
        Intent i = new Intent(activity, TrainingCalendarActivity.class);
        activity.startActivity(i);
    }

    /**
     * Returns -1 when the package lookup fails, which then appears in versioned file names as
     * "_android_v-1".
     */
    public int getVersionCode() {
        int versionCode = -1;

        try {
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

	public enum updateListTag {
		schedule, exhibitors, authors
	}

	/**
	 * Opens the screen an info entry points to. The type chooses the target and the room field
	 * carries the payload, such as a URL, file or list name. A null entry does nothing.
	 */
	public void pushInfoObject(ExhibitorObject eo, final SlidingMenuActivity act, boolean listAll)
	{
		LogHelper.debug("Global", "pushInfoObject: " + eo);
		if(eo == null)
		{
			return;
		}
		

		// A single map, or none, opens the map view; several open the chooser.
		if(eo.getType().equals("M"))
		{
			if(getMapList(getProjectName()).size() > 1)
			{
				Intent intent = new Intent(act, MapChooseListView.class);
				act.startActivity(intent);
			}
			else
			{
				Intent map = new Intent(act, MapMain.class);
				act.startActivity(map);
			}
			
		} else if(eo.getType().equals("GM")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(eo.getRoom()));
			act.startActivity(browserIntent);
		} else if(eo.getType().equals("E"))
		{
			Intent intent = new Intent(act, ExhibitorInner.class);
			intent.putExtra("exh", eo);
			intent.putExtra("fromAbout", true);
			act.startActivity(intent);
		}
		else if(eo.getType().equals("A"))
		{
			Intent intent = new Intent(act, ExhibitorInner.class);
			intent.putExtra("exh", eo);
			intent.putExtra("fromAbout", true);
			intent.putExtra("fromAboutHideImageAndSlogan", true);
			act.startActivity(intent);
		}
		else if(eo.getType().equals("F") || eo.getType().equals("Quiz") || eo.getType().equals("QuizModal")){
			Intent intent = new Intent(act, FormScrollViewActivity.class);
			if(eo.getRoom() != null && eo.getRoom().length() > 0)intent.putExtra("form_name", eo.getRoom());
			if(eo.getType().equals("F")){
				intent.putExtra("form_type", 0);
			}else if (eo.getType().equals("Quiz") || eo.getType().equals("QuizModal")){
				intent.putExtra("form_type", 1);	
			}
			intent.putExtra("form_title", eo.getTitle());
			act.startActivity(intent);
		}
		else if(eo.getType().equals("L"))
		{
			Intent intent = new Intent(act, InfoListView.class);
			String room = eo.getRoom();
			
			// A list path with a leading "/" is queued for download and reduced to the plain list
			// name, as in homeButtonOnClick.
			if(room.startsWith("/"))
			{
				addDownloadJob(room, getProjectName(), null);
				room = room.substring(1).replace(getProjectName() + "_", "");
			}
			
			intent.putExtra("list", PlistHelper.parseAboutList(room, getProjectName(), this));
			intent.putExtra("title", eo.getTitle());
			intent.putExtra("use_only_list", listAll);
			act.startActivity(intent);
		}
		
		else if(eo.getType().equals("PDF"))
		{
			try {
				openPDFInternal(getFile(eo.getRoom().replaceFirst("/", "")), eo.getTitle(), act);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		else if(eo.getType().equals("WWW") || eo.getType().equals("REG"))
		{
			String url;
			if(eo.getRoom().startsWith("http://") || eo.getRoom().startsWith("https://"))
			{
				url = eo.getRoom();
			}
			else
			{
				url = "http://" + eo.getRoom();
			}
				
			Intent intent = new Intent(act, WebBrowser.class);
			intent.putExtra("url", url);
			intent.putExtra("title", eo.getTitle());
			act.startActivity(intent);
		}
		else if (eo.getType().equals("HTML")) {
			
			
			Intent intent = new Intent(act, LocalWebViewer.class);
			intent.putExtra("url", eo.getRoom());
			intent.putExtra("title", eo.getTitle());
			act.startActivity(intent);
		}
		else if (eo.getType().equals("ABSTRACTS")) {
			Intent intent = new Intent(act, AbstractListView.class);
			intent.putExtra("listType", ListType.ABSTRACTS);
			act.startActivity(intent);
		}
		else if (eo.getType().equals("PEOPLE")) {
			String fileName = eo.getRoom().replaceFirst("/", "");
			LogHelper.debug("Global", "Filename: " + fileName);
			// An empty attender file shows a missing-file toast instead of an empty screen.
			if(getAttendersList(fileName, getProjectName()) == null || getAttendersList(fileName, getProjectName()).size() == 0)
			{
				Toast.makeText(this, getString(R.string.file_missing) + ". " + getString(R.string.check_back_later), Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(act, AttendersListView.class);
			intent.putExtra("listType", ListType.ATTENDERS);
			intent.putExtra("title", eo.getTitle());
			intent.putExtra("Object", fileName);
			act.startActivity(intent);
		}
		else if(eo.getType().equals("SETTINGS"))
		{
			Intent intent = new Intent(act, SettingsListView.class);
		    intent.putExtra("list", getSettingsList(getProjectName()));
		    intent.putExtra("title", getString(R.string.settings));
		    act.startActivity(intent);
		}
		else if (eo.getType().equals("useExhibitorQuiz")){
			Intent intent = new Intent(act, QuizListView.class);
		    intent.putExtra("title", getString(R.string.quiz_walk));
		    act.startActivity(intent);
		}
		else if (eo.getType().equals("DIAGNOSE")) {			    
		    Intent intent = new Intent(act, DiagnoseListViewNew.class);
		    intent.putExtra("title", eo.getTitle());
            intent.putExtra("filename", eo.getRoom().replaceFirst("/", ""));
		    act.startActivity(intent);
		}
		else if (eo.getType().equals("DIAGNOSE_FAV")) {			    
		    Intent intent = new Intent(act, DiagnoseListViewNew.class);
		    intent.putExtra("title", eo.getTitle());
		    intent.putExtra("isFavorites", true);
		    act.startActivity(intent);
		}
		else if (eo.getType().equals("VIDEO")) {			    
		    Intent intent = new Intent(act, VideoPlayer.class);
		    String filePath = eo.getRoom().startsWith("/") ? eo.getRoom().replaceFirst("/", "") : eo.getRoom();
            intent.putExtra(VideoPlayer.FILE_NAME, filePath);
		    intent.putExtra("title", eo.getTitle());
		    act.startActivity(intent);
		}
		else if (eo.getType().equals("IMAGE")) {			    
		    Intent intent = new Intent(act, FullScreenImage.class);
		    intent.putExtra("image_path", eo.getRoom().replaceFirst("/", ""));
		    act.startActivity(intent);
		}
		else if (eo.getType().equals("MY_OPERATION")) {			    
		    OperationConfig oc = PatientHelper.getOperationConfig("operation.plist", getProjectName(), this);
		    LogHelper.debug("Global", "--- oc: " + oc);
		    if(oc != null) {
			    Intent intent = new Intent(act, OperationListView.class);
			    intent.putExtra("OPERATION_CONFIG_", oc);
			    intent.putExtra("title", eo.getTitle());
			    if(oc.getInfoPlistName().length() > 0) {
			    	intent.putExtra("OPERATION_INFO_LIST", PlistHelper.parseAboutList(oc.getInfoPlistName(), getProjectName(), this));
			    }
			    LogHelper.debug("Global", "--- oc, title: " + oc.getTitle());
			    LogHelper.debug("Global", "--- oc, list: " + oc.getChoosedOperations().size());
			    act.startActivity(intent);
		    }
		} else if (eo.getType().equals("CPUP_CALCULATOR")) {			    
		    Intent intent = new Intent(act, CPUPCalculator.class);
		    act.startActivity(intent);
		} 
		else if (eo.getType().equals("TIMER_BS")) {			    
		    Intent intent = new Intent(act, BoneSupportTimer.class);
		    intent.putExtra("title", eo.getTitle());
		    act.startActivity(intent);
		}
	}	

	/**
	 * Adapter for the sliding menu list. The super constructor gets no list, so getCount and
	 * getView work from mList instead.
	 */
	private class SlidingMenuAdapter extends ArrayAdapter<HomeButton> 
	{
		private ArrayList<HomeButton> mList;
		private View.OnClickListener listener, listenerFromCurrentAct;
		private LayoutInflater mInflater;
	    private Global appState;
	    private SettingsList sl;
	
	public SlidingMenuAdapter(Context context, int textViewResourceId, ArrayList<HomeButton> mList, View.OnClickListener listener, View.OnClickListener listenerFromCurrentAct)
	{
		super(context, textViewResourceId);
		this.mList = mList;
		this.listener = listener;
		this.listenerFromCurrentAct = listenerFromCurrentAct;
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		appState = ((Global)context.getApplicationContext());
		sl = appState.getSL();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.burger_menu_cell, parent, false);
			
			holder = new ViewHolder();
	        holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
	        holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);
	        // The ViewHolder is stored under a keyed tag so the plain tag stays free for the
	        // HomeButton that the click listeners read.
	        convertView.setTag(R.id.sliding_menu_list_view, holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag(R.id.sliding_menu_list_view);
		}
		
		int color = sl.colorSlidingMenuHeaderFront;
		LightingColorFilter lcf = new LightingColorFilter(0, color);
		
		HomeButton option = mList.get(position);

        holder.title.setText(option.getLocalizedText());
        holder.title.setTextColor(color);
        
        if (option.getForegroundImage().length() > 0) {
	        holder.image.setVisibility(View.VISIBLE);
			// Icons are loaded at 25 dp square and tinted like the text.
			Bitmap iconImage = appState.getBitmapFromStringWithoutDefaultAndScaleDown(option.getForegroundImage(), appState.getProjectName(), appState.getDip(25), appState.getDip(25), 1);
	        holder.image.setImageBitmap(iconImage);
	        holder.image.getDrawable().setColorFilter(lcf);
        } else {
        	holder.image.setVisibility(View.GONE);
        }
        
		// Sub menu rows use the header background and the listener that goes home first; other
		// rows use the main background and the direct listener.
		if(option.isHeadSlideMenu())
		{
			int colorInt = sl.colorSlidingMenuHeaderBackground;
			if(colorInt != -1) {
				convertView.setBackgroundColor(colorInt);
			} else {
				convertView.setBackgroundColor(colorInt);
			}
			
			convertView.setOnClickListener(listenerFromCurrentAct);
		}
		else
		{
			int colorInt = sl.colorSlidingMenuMainBackground;
			if(colorInt != -1) {
				convertView.setBackgroundColor(colorInt);
			} else {
				convertView.setBackgroundColor(colorInt);
			}
			
			convertView.setOnClickListener(listener);
		}
		
		// The row's plain tag is the button, which the click listeners read back.
		convertView.setTag(option);
		return convertView;
	}

	/**
	 * Required because the super adapter was built without data.
	 */
	@Override
	public int getCount() {
		return mList.size();
	}
	
	class ViewHolder {
		TextView title;
		ImageView image;
	}
	}

	/**
	 * Fetches the stored credentials, logs in with a blocking GET and keeps the session cookie
	 * from the response. The listener is told true on any success status, whether or not a cookie
	 * was found.
	 */
	public synchronized void fetchMedinetCookie(final com.aldadex.general.callBack.Callback medinetCookieFetchedListener) {
		LogHelper.debug("fetchMedinetCookie()", "fetchMedinetCookie()");
		MovementCredentialsFragment.getMedinetCredentials(this, new com.aldadex.general.callBack.Callback() {
			
			@Override
			public void onUpdate(boolean success) {
				
			}
			
			@Override
			public void onUpdate(String result) {
				
			}
			
			@Override
			public void onUpdate(String[] values) {
				final String mUsername, mPassword;
				mUsername = values[0];
				mPassword = values[1];
				String username = mUsername;
				String password = mPassword;
				try {
					// Credentials are URL-encoded as ISO-8859-1; if that charset were missing, the
					// raw values would be sent.
					username = URLEncoder.encode(mUsername, "iso-8859-1");
					password = URLEncoder.encode(mPassword, "iso-8859-1");
					LogHelper.debug("fetchMedinetCookie()", "fetchMedinetCookie() - 2, username: " + username);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				RequestParams params = new RequestParams();
				String baseUrl = "https://schema.medinet.se/cgi-bin/doctor.pl?action=login&language=se&username=" + username + "&password=" + password + "&doctor&customer=capiomovement&doLogin=Logga+in&language=se";
				syncClient.get(baseUrl, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogHelper.debug("fetchMedinetCookie()", "onSuccess - code: " + statusCode);
						// Accepted Set-Cookie headers overwrite each other, so the last one is
						// kept.
						for (Header header : headers) {
							// keep the session cookie unless it is the placeholder one
							if(header.getName().equalsIgnoreCase("Set-Cookie"))
							{
								if(!header.getValue().contains("d-schema.medinet.se-medinet-session-id=xxxxx;"))
								{
									medinetCookie = header.getValue();
								}
							}
							LogHelper.debug("fetchMedinetCookie()", "Header, key: " + header.getName() + ", value: " + header.getValue());
						}
						
						if(medinetCookieFetchedListener != null)
						{
							medinetCookieFetchedListener.onUpdate(true);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						LogHelper.debug("fetchMedinetCookie()", "onFailure - code: " + statusCode);
						if(medinetCookieFetchedListener != null)
						{
							medinetCookieFetchedListener.onUpdate(false);
						}
					}
				});
			}
		});
	}

	/**
	 * File download handler that never reports synchronous mode. When the library has a Handler
	 * for the creating thread, callbacks are posted to it instead of running on the worker thread.
	 */
	public abstract class AlwaysFileAsyncHttpResponseHandler extends FileAsyncHttpResponseHandler {
		
		public AlwaysFileAsyncHttpResponseHandler(File file, boolean append) {
			super(file, append);
		}

		public AlwaysFileAsyncHttpResponseHandler(File file) {
			super(file);
		}

		public AlwaysFileAsyncHttpResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			super.onProgress(bytesWritten, totalSize);
		}
		
		@Override
		public boolean getUseSynchronousMode() {
		    return false;
		}
	}

	/**
	 * Returns the username, then the password; either is null until setCenturiUsernameAndPassowrd
	 * has run.
	 */
	public synchronized String[] getCenturiUsernameAndPassowrd()
	{
		return new String[]{centuriUsername, centuriPassword};
	}

	public synchronized String[] getMedinetUsernameAndPassowrd() {
		return new String[]{medinetUsername, medinetPassword};
	}

	public synchronized void setCenturiUsernameAndPassowrd(String username, String password)
	{
		LogHelper.debug("Global", "setCenturiUsernameAndPassowrd, username: " + username);
		this.centuriUsername = username;
		this.centuriPassword = password;
	}

	public synchronized void setMedinetUsernameAndPassowrd(String username, String password)
	{
		LogHelper.debug("Global", "setMedinetUsernameAndPassowrd, username: " + username);
		this.medinetUsername = username;
		this.medinetPassword = password;
	}

	public synchronized String getMedinetCookie()
	{
		return medinetCookie;
	}

	/**
	 * Builds the cipher helper once: AES in CBC mode with PKCS5 padding, a 128-bit key derived
	 * with PBKDF2 over HMAC-SHA1 in 4096 iterations, and Base64 output. The IV comes from
	 * MovementCredentialsFragment, and a missing algorithm leaves the helper null.
	 */
	public synchronized Encryption getEncryption()
	{
		if(encryption == null)
		{
			try {
				encryption = new Encryption.Builder()
			              .setIv(MovementCredentialsFragment.iv)
			              .setKey("YOUR_ENCRYPTION_KEY")
			              .setSalt("YOUR_ENCRYPTION_SALT")
			              .setKeyLength(128)
			              .setCharsetName("UTF8")
			              .setIterationCount(4096)
			              .setDigestAlgorithm("SHA1")
			              .setBase64Mode(Base64.DEFAULT)
			              .setAlgorithm("AES/CBC/PKCS5Padding")
			              .setSecureRandomAlgorithm("SHA1PRNG")
			              .setSecretKeyType("PBKDF2WithHmacSHA1")
			              .build();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		
		return encryption;
	}

	/**
	 * Shows a message with an OK button. With a pushable, a second button opens its target through
	 * homeButtonOnClick, logged under the Home label.
	 */
	public void showPushMessage(String title, String message, final Pushable pushable, final SlidingMenuActivity act) {
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
    	alertDialog.setTitle(title)
		.setMessage(message)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
    	
    	if(pushable != null) {
    		alertDialog.setNegativeButton(R.string.show, new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				homeButtonOnClick(pushable, act, GAClickName.HOME);
    				dialog.dismiss();				
    			}
    		});
    	}
    	
    	alertDialog.create().show();
	}

	private void chatButtonOnClick(Pushable pushable) {
		
	}

	/**
	 * Opens the timer screen with the button's title.
	 */
	private void boneSupportTimerButtonOnClick(String objectName, Pushable pushable, SlidingMenuActivity act) {
		
		Intent intent = new Intent(act, BoneSupportTimer.class);
	    intent.putExtra("title", pushable.getTitle());
	    act.startActivity(intent);
	}

	public Monitor getMonitor() {
		// A project opened after the start (from the projects screen) gets its Monitor here
		if (monitor == null)
			monitor = new Monitor(this);
		return monitor;
	}

	/**
	 * Starts a new Counter on the current monitor each time; stopCountThread stops only the most
	 * recently started one.
	 */
	public void startCountThread() {
		countThread = new Counter(monitor);
		countThread.start();
	}

	/**
	 * Does nothing when no counter was ever started.
	 */
	public void stopCountThread() {
		if(countThread != null) {
			countThread.stopThread();
		}
	}

	/**
	 * Formats seconds as hours:minutes:seconds: 3725 gives 01:02:05. Hours are not capped, so
	 * 360000 gives 100:00:00, and zero or negative gives 00:00:00.
	 */
	public String secondsToTimerString(long seconds) {
		if(seconds > 0) {
			long minutes = seconds/60;
			long secondsLeft = seconds%60;
			return String.format("%02d:%02d:%02d", minutes / 60, minutes % 60, secondsLeft);
		} else {
			return "00:00:00";
		}
	}
}
