/*
 * Turns a conference settings property-list dictionary, or a JSON object in a reduced form, into
 * one object that holds feature flags, strings, parsed dates, rooms, categories, a font and many
 * public ARGB color ints. The plist constructor reads Booleans first, because useAtlas decides
 * whether a second download job is queued and useAtlasSchedule decides whether Rooms and
 * Categories are read at all. Colors are read next, and many of them fall back on colors resolved
 * earlier in the same block, so their order matters. The room and category lists feed lookup maps
 * that their setters maintain. The JSON constructor reads only Rooms and Categories.
 */
package com.aldadex.general.config;

import android.graphics.Color;
import android.graphics.Typeface;

import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.json.JSONHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.PlistObject;
import com.aldadex.general.objects.Room;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dictionary readers called by the plist constructor (getStringFromDic, getBooleanFromDic,
 * getBooleanFromDicWithTrueAsDefault, getDoubleFromDic) are not declared in this class, so they
 * resolve through PlistObject or its ancestors, and their handling of absent keys decides every
 * default below that is not passed explicitly.
 */
public class SettingsList extends PlistObject {

    /**
     * Used as the tag for every LogHelper.debug call in this class, so filtering the log on it
     * shows the whole parse trace: flag checks, each category, each category color, credentials
     * presence, top title and color lookups.
     */
    private static final String TAG = "SettingsList";
    /**
     * startDate and endDate keep the raw strings exactly as passed to their setters, while
     * startDateD and endDateD hold the parsed Joda values. The parsed fields change only when
     * parsing succeeds, so they stay null if the first parse fails and can lag behind the strings
     * after a later failed parse.
     */
    private String startDate;
    private String endDate;
    private DateTime startDateD;
    private DateTime endDateD;


    ArrayList<String> filesToDownload = new ArrayList<>();
    ArrayList<String> filesToDownloadWithoutModifying = new ArrayList<>();
    /**
     * Maps a category's long name to its color string, filled only by addCategoryColor from the
     * plist CategoryColors array; getCategoryColor(String) reads it. A repeated name overwrites
     * the earlier color, so the last entry in the array wins.
     */
    HashMap<String, String> categoryColors = new HashMap<>();
    /**
     * Maps a category id to its color string. setCategories and addCategoryColorId both write into
     * this map and nothing in this class clears it, so entries from an earlier category list
     * survive a later setCategories call unless the same id is written again.
     */
    HashMap<Integer, String> categoryColorsId = new HashMap<>();
    /**
     * The flags are plain booleans, so they start false. The plist constructor overwrites them
     * only when a Booleans dictionary is present, and the JSON constructor never touches them, so
     * a JSON-built instance reports false for every flag read through a field-backed getter.
     */
    private boolean useFilter;
    private boolean useFilterAsHighlight;
    private boolean useCategoryButton;
    private boolean useFormInsteadOfAbstract;
    private boolean useGraphicalSchedule;
    private boolean useSplash;
    private boolean useInternalPushForEvent;
    private boolean useInternalPushForEventForm;
    private boolean useUpdatedNotification;
    private boolean useProgramme;
    private boolean useExhibitorQuiz;
    private boolean useCategoryColors;
    private boolean useAskModerator;
    private boolean useFormPerEvent;
    private boolean useSkipNotes;
    private boolean useSkipNotesForExhibitor;
    private boolean useSendAbstract;
    private boolean useMentometer;
    private boolean useImprovedDownload;
    private boolean usePoweredBy;
    private boolean useNewsFeed;
    private boolean useLargerFontInHome;
    private boolean useDisableStarsInPeople;
    private boolean useHideExhibitorStars;
    /**
     * roomsMap is an id index over rooms that only setRooms rebuilds. getRooms hands out this same
     * list, so adding or removing rooms through it leaves roomsMap unchanged and getRoom out of
     * step until setRooms is called again.
     */
    private ArrayList<Room> rooms = new ArrayList<>();
    private HashMap<Integer, Room> roomsMap = new HashMap<>();
    /**
     * Starts as an empty list and is replaced through setCategories by both constructors, except
     * in the plist constructor when useAtlasSchedule is true, where it keeps this empty initial
     * list.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private boolean useCMEAsGeneral;
    private boolean useDisableAutoCorrespondingEvents;
    private boolean useForceCorrespondingEventsInSeperateTab;
    private boolean useJumpToSection;
    private boolean usePersonalImportStar;
    private boolean useContactAuthor;
    private boolean useContactAuthorPosterOnly;
    private boolean useContactAuthorAbstractOnly;
    private boolean usePresentingAuthor;
    private boolean useChromeCustomTab;
    private boolean useSimpleSort;
    private boolean useRKDesign;
    private boolean useRKDesignNavBar;
    private boolean useNavBarInHome;
    private boolean useHomeBackground;
    /**
     * clinic, portal and client are read from the plist keys isClinic, isPortal and isClient; the
     * field names drop the "is" prefix that the keys carry.
     */
    private boolean clinic;
    private boolean portal;

    private boolean client;
    private boolean useOnlyPasswordInClient;
    private boolean useSearchInInfo;
    private boolean useOnlyTopLogo;
    private boolean useOnlyTopTitle;
    private boolean useExternalNameObjectId;
    private boolean useImageAsBackgroundInLogin;
    private boolean useListViewAsDefault;
    /**
     * Filled from conf_username and conf_password in the optional Credentials dictionary; both
     * stay null when that dictionary is absent or when the JSON constructor is used.
     */
    private String username;
    private String password;
    private boolean hideInfoLogos;
    private boolean useBeacons;
    private boolean useAbstractNumbers;
    private boolean useLanguageChooserInHome;
    private boolean useOnlyScheduleBlockInteractions;
    private boolean useAskModeratorInAll;
    private boolean useListViewInInfoAsDefault;
    private boolean useCenteredInfo;
    private boolean usePresentationReleaseAfterLecture;
    private boolean usePresentationReleaseAtLecture;
    private boolean useTranslucentNavBarInHome;

    /**
     * Reads each section of the settings dictionary in a fixed order and applies it through the
     * setters. The Booleans, Colors, CategoryColors, Rooms, Categories, iosFonts, Credentials and
     * SupportedLanguages sections are each skipped when absent. Conference and the top-level keys
     * DefaultEmailText, CME_CLIENT and TopTitle are read unconditionally. The constructor also
     * queues download jobs on the shared Global state, so every construction adds at least one job
     * there.
     */
    public SettingsList(NSDictionary dictionary) {

        // Every color field is first set to 0. The Colors block below overwrites all of them
        // except the colorGs* group, which no shown code assigns, so those stay 0; when the plist
        // has no Colors dictionary, every color stays 0.
        colorMainColor = 0;
        colorSecondColor = 0;
        colorTextColor = 0;
        colorHomeButtonBack = 0;
        colorHomeBackground = 0;
        colorHomeButtonBackStart = 0;
        colorHomeButtonBackEnd = 0;
        colorHomeButtonFront = 0;
        colorHomeButtonFrontStart = 0;
        colorHomeButtonFrontEnd = 0;
        colorHomeButtonText = 0;
        colorNavigationButtonBack = 0;
        colorNavigationButtonFront = 0;
        colorNavigationBarBack = 0;
        colorNavigationBarFront = 0;
        colorBackgroundDark = 0;
        colorBackgroundLight = 0;
        colorBackgroundBottom = 0;
        colorBackgroundTop = 0;
        colorTableHeaderBack = 0;
        colorTableHeaderFront = 0;
        colorTableSeparatorColor = 0;
        colorCellLight = 0;
        colorCellDark = 0;
        colorCellLabelMain = 0;
        colorCellLabelDefault = 0;
        colorCellButtonBack = 0;
        colorCellButtonFront = 0;
        colorStarNormal = 0;
        colorStarSelected = 0;
        colorStarCounterNormal = 0;
        colorStarCounterSelected = 0;
        colorDisclosure = 0;
        colorTabButtonNormal = 0;
        colorTabButtonSelected = 0;
        colorTabImageNormal = 0;
        colorTabImageSelected = 0;
        colorTabTextNormal = 0;
        colorTabTextSelected = 0;
        colorCategoryTabBackground = 0;
        colorBorder = 0;
        colorScheduleDayBackNormal = 0;
        colorScheduleDayBackSelected = 0;
        colorScheduleDayTextNormal = 0;
        colorScheduleDayTextSelected = 0;
        colorDefaultIcon = 0;
        colorMapPinNormal = 0;
        colorMapPinSelected = 0;
        colorMapPinFavorited = 0;
        colorBadgeString = 0;
        colorBadgeFrame = 0;
        colorBadgeInset = 0;
        colorSplashText = 0;
        colorSplashSpinner = 0;
        colorSplashBackgroundTop = 0;
        colorSplashBackgroundBottom = 0;
        colorGsEventBackgroundCenter = 0;
        colorGsEventBackgroundEnd = 0;
        colorGsEventBackgroundStart = 0;
        colorGsEventTextAuthor = 0;
        colorGsEventTextTitle = 0;
        colorGsHourLine = 0;
        colorGsRoomBackground = 0;
        colorGsRoomText = 0;
        colorGsTimeBackground = 0;
        colorGsTimeText = 0;
        colorTabImageStarUnselected = 0;
        colorTabImageStarSelected = 0;
        colorTabbedViewBackground = 0;
        colorTabbedViewSegmentBackgroundNormal = 0;
        colorTabbedViewSegmentBackgroundSelected = 0;
        colorTabbedViewSegmentForegroundNormal = 0;
        colorTabbedViewSegmentForegroundSelected = 0;
        colorTabbedViewSegmentDivider = 0;
        colorTabbedViewMainTopBackground = 0;
        colorTabbedViewMainTopForeground = 0;
        colorTabbedViewMainMidBackground = 0;
        colorTabbedViewMainMidForeground = 0;
        colorTabbedViewMainInfoForeground = 0;
        colorTabbedViewMainInfoBackground = 0;
        colorTabbedViewCellGroupBackground = 0;
        colorTabbedViewCellGroupForeground = 0;
        colorTabbedViewCellSingleForeground = 0;
        colorTabbedViewCellSingleBackground = 0;
        colorTabbedViewCellSingleImageNormal = 0;
        colorTabbedViewCellSingleImageSelected = 0;
        colorSlidingMenuHeaderBackground = 0;
        colorSlidingMenuHeaderFront = 0;
        colorSlidingMenuMainBackground = 0;
        colorSlidingMenuMainFront = 0;
        colorSignInBackgroundBottom = 0;
        colorSignInBackgroundTop = 0;
        colorSignInFieldForeground = 0;
        colorSignInFieldBackground = 0;
        colorSignInButtonForeground = 0;
        colorSignInButtonBackground = 0;
        colorHomeBackgroundTop = 0;
        colorHomeBackgroundBottom = 0;
        colorHomeNavigationBarBack = 0;
        colorHomeNavigationBarFront = 0;
        colorMentometerButtonFront = 0;
        colorMentometerButtonBack = 0;
        colorMentometerButtonAFront = 0;
        colorMentometerButtonABack = 0;
        colorMentometerButtonBFront = 0;
        colorMentometerButtonBBack = 0;
        colorOptionBarButtonFront = 0;
        colorOptionBarButtonBack = 0;
        colorSpanningSchedule = 0;
        colorSpanningScheduleFront = 0;

        {
            colorSlidingMenuHeaderBackground = 0;
        }


        {
            // The cast assumes that the value under "Booleans" is a dictionary; any other plist
            // type there raises a ClassCastException before the null check runs.
            NSDictionary booleansDic = (NSDictionary) (dictionary.objectForKey("Booleans"));
            if (booleansDic != null) {
                // Several plist keys differ from the setter names, for example
                // useFormInsteadOfAbstracts, useUpdatedNotifications and useSkipNotesForExhibitor,
                // so renaming a setter or a field must keep these key strings unchanged or the
                // flag silently reads as its helper's default.
                setUseFilter(getBooleanFromDic("useFilter", booleansDic));
                setUseFilterAsHighlight(getBooleanFromDic("useFilterAsHighlight", booleansDic));
                setUseCategoryButton(getBooleanFromDic("useCategoryButton", booleansDic));
                setUseFormInsteadOfAbstract(getBooleanFromDic("useFormInsteadOfAbstracts", booleansDic));
                setUseGraphicalSchedule(getBooleanFromDic("useGraphicalSchedule", booleansDic));
                setUseSplash(getBooleanFromDic("useSplash", booleansDic));
                setUseInternalPushForEvent(getBooleanFromDic("useInternalPushForEvent", booleansDic));
                setUseInternalPushForEventForm(getBooleanFromDic("useInternalPushForEventForm", booleansDic));
                setUseUpdatedNotification(getBooleanFromDic("useUpdatedNotifications", booleansDic));
                setUseProgramme(getBooleanFromDic("useProgramme", booleansDic));
                setUseExhibitorQuiz(getBooleanFromDic("useExhibitorQuiz", booleansDic));
                setUseCategoryColors(getBooleanFromDic("useCategoryColors", booleansDic));
                setUseAskModerator(getBooleanFromDic("useAskModerator", booleansDic));
                setUseFormPerEvent(getBooleanFromDic("useFormPerEvent", booleansDic));
                setUseSkipNotes(getBooleanFromDic("useSkipNotes", booleansDic));
                setUseSkipNotesForExhibitors(getBooleanFromDic("useSkipNotesForExhibitor", booleansDic));
                setPortal(getBooleanFromDic("isPortal", booleansDic));
                setClinic(getBooleanFromDic("isClinic", booleansDic));
                setUseHideSlider(getBooleanFromDic("useHideSlider", booleansDic));
                setUseAddProjectsByPassword(getBooleanFromDic("useAddProjectsByPassword", booleansDic));
                setUseMentometer(getBooleanFromDic("useMentometer", booleansDic));
                // useImprovedDownload, useClickableNameObjects and useEventsInGeneralTab are the
                // only keys read through getBooleanFromDicWithTrueAsDefault instead of
                // getBooleanFromDic, so changing which helper reads a key changes what an absent
                // key means for it.
                setUseImprovedDownload(getBooleanFromDicWithTrueAsDefault("useImprovedDownload", booleansDic));
                setUsePoweredBy(getBooleanFromDic("usePoweredBy", booleansDic));
                setUseRKDesign(getBooleanFromDic("useResearchKitDesign", booleansDic));
                setUseRKDesignNavBar(getBooleanFromDic("useResearchKitDesignNavBar", booleansDic));
                setUseTranslucentNavBarInHome(getBooleanFromDic("useTranslucentNavBarInHome", booleansDic));
                setUseHomeBackground(getBooleanFromDic("useHomeBackground", booleansDic));

                setClient(getBooleanFromDic("isClient", booleansDic));
                setUseOnlyPasswordInClient(getBooleanFromDic("useOnlyPasswordInClient", booleansDic));
                setUseSearchInInfo(getBooleanFromDic("useSearchInInfo", booleansDic));
                setHideInfoLogos(getBooleanFromDic("hideInfoLogos", booleansDic));
                setUseOnlyTopLogo(getBooleanFromDic("useOnlyTopLogo", booleansDic));
                setUseOnlyTopTitle(getBooleanFromDic("useOnlyTopTitle", booleansDic));
                setUseExternalNameObjectId(getBooleanFromDic("useExternalNameObjectId", booleansDic));
                setUseSendAbstract(getBooleanFromDic("useSendAbstract", booleansDic));
                setUseImageAsBackgroundInLogin(getBooleanFromDic("useImageAsBackgroundInLogin", booleansDic));
                setUseListViewAsDefault(getBooleanFromDic("useListViewAsDefault", booleansDic));
                setUseNavBarInHome(getBooleanFromDic("useNavBarInHome", booleansDic));
                setClickableNameObjects(getBooleanFromDicWithTrueAsDefault("useClickableNameObjects", booleansDic));
                setEventsInGeneral(getBooleanFromDicWithTrueAsDefault("useEventsInGeneralTab", booleansDic));
                setUseBeacons(getBooleanFromDic("useBeacons", booleansDic));
                setUseAbstractNumbers(getBooleanFromDic("useAbstractNumbers", booleansDic));
                setUseLanguageChooserInHome(getBooleanFromDic("useLanguageChooserInHome", booleansDic));
                setUseOnlyScheduleBlockInteractions(getBooleanFromDic("useOnlyScheduleBlockInteractions", booleansDic));
                setUseAskModeratorInAll(getBooleanFromDic("useAskModeratorInAll", booleansDic));
                setUseListViewInInfoAsDefault(getBooleanFromDic("useListViewInInfoAsDefault", booleansDic));
                setUseCenteredInfo(getBooleanFromDic("useCenteredInfo", booleansDic));
                setUsePresentationReleaseAfterLecture(getBooleanFromDic("usePresentationReleaseAfterLecture", booleansDic));
                setUsePresentationReleaseAtLecture(getBooleanFromDic("usePresentationReleaseAtLecture", booleansDic));
                setUseQRScannerInPeople(getBooleanFromDic("useQRScannerInPeople", booleansDic));
                setUseUSTimeSettings(getBooleanFromDic("useUSTimeSettings", booleansDic));
                setUsePresenterFeedback(getBooleanFromDic("usePresenterFeedback", booleansDic));
                setUsePresenterFeedbackInAll(getBooleanFromDic("usePresenterFeedbackInAll", booleansDic));
                setUseBeaconRegistration(getBooleanFromDic("useBeaconRegistration", booleansDic));
                setUseNewsFeed(getBooleanFromDic("useNewsFeed", booleansDic));
                // Either key can switch the news feed on: useNewsFlowInHome is read only when
                // useNewsFeed came out false. For example, useNewsFeed absent and
                // useNewsFlowInHome true gives true, and useNewsFeed true skips the second read
                // entirely.
                if (!isUseNewsFeed()) {
                    // Fall back to the useNewsFlowInHome key
                    setUseNewsFeed(getBooleanFromDic("useNewsFlowInHome", booleansDic));
                }
                setUseLargerFontInHome(getBooleanFromDic("useLargerFontInHome", booleansDic));
                setUseDisableStarsInPeople(getBooleanFromDic("useDisableStarsInPeople", booleansDic));
                setUseHideExhibitorStars(getBooleanFromDic("useHideExhibitorStars", booleansDic));
                setUseCMEAsGeneral(getBooleanFromDic("useCMEAsGeneral", booleansDic));
                setUseDisableAutoCorrespondingEvents(getBooleanFromDic("useDisableAutoCorrespondingEvents", booleansDic));
                setUseForceCorrespondingEventsInSeperateTab(getBooleanFromDic("useForceCorrespondingEventsInSeperateTab", booleansDic));
                setUseJumpToSection(getBooleanFromDic("useJumpToSection", booleansDic));
                setUsePersonalImportStar(getBooleanFromDic("usePersonalImportStar", booleansDic));
                setUseContactAuthor(getBooleanFromDic("useContactAuthor", booleansDic));
                setUseContactAuthorPosterOnly(getBooleanFromDic("useContactAuthorPosterOnly", booleansDic));
                setUseContactAuthorAbstractOnly(getBooleanFromDic("useContactAuthorAbstractOnly", booleansDic));
                setUsePresentingAuthor(getBooleanFromDic("usePresentingAuthor", booleansDic));
                setUseChromeCustomTab(getBooleanFromDic("useChromeCustomTab", booleansDic));
                setUseSimpleSort(getBooleanFromDic("useSimpleSort", booleansDic));

                setUseHideExhibitorRooms(getBooleanFromDic("useHideExhibitorRooms", booleansDic));
                setUseShowBlockTitleInSchedule(getBooleanFromDic("useShowBlockTitleInSchedule", booleansDic));
                setUsePhotoInNotes(getBooleanFromDic("usePhotoInNotes", booleansDic));

                // Atlas
                setUseAtlas(getBooleanFromDic("useAtlas", booleansDic));
                // The Atlas flags must be read here, before the Conference and Rooms blocks:
                // isUseAtlas gates the JSON download job queued below, and the useAtlasSchedule
                // field decides whether Rooms and Categories are parsed. Moving this block later
                // would make both checks see false.
                setUseAtlasAttenders(getBooleanFromDic("useAtlasAttenders", booleansDic));
                setUseAtlasAudienceResponse(getBooleanFromDic("useAtlasAudienceResponse", booleansDic));
                setUseAtlasAskModerator(getBooleanFromDic("useAtlasAskModerator", booleansDic));
                setUseAtlasExhibitors(getBooleanFromDic("useAtlasExhibitors", booleansDic));
                setUseAtlasHomeview(getBooleanFromDic("useAtlasHomeview", booleansDic));
                setUseAtlasInfo(getBooleanFromDic("useAtlasInfo", booleansDic));
                setUseAtlasMyEvent(getBooleanFromDic("useAtlasMyEvent", booleansDic));
                setUseAtlasMaps(getBooleanFromDic("useAtlasMaps", booleansDic));
                setUseAtlasPush(getBooleanFromDic("useAtlasPush", booleansDic));
                setUseAtlasSchedule(getBooleanFromDic("useAtlasSchedule", booleansDic));
                setUseAtlasSlidingMenu(getBooleanFromDic("useAtlasSlidingMenu", booleansDic));
                setUseAtlasSplash(getBooleanFromDic("useAtlasSplash", booleansDic));
            }
        }

        // Logged after the Booleans block so that the output shows the values left by parsing, or
        // false-backed defaults when no Booleans dictionary was present.
        LogHelper.debug(TAG, "isUseImprovedDownload: " + isUseImprovedDownload());
        LogHelper.debug(TAG, "isUseRKDesignNavBar: " + isUseRKDesignNavBar());

        {
            // Local fallback values for entries that have no more specific default: color (0)
            // backs border and the tabbed-view segment background and divider, while color3 (-1)
            // backs cell, selected tab, schedule day, badge, splash, home background and spanning
            // schedule colors.
            int color = 0;
            int color3 = -1;
            // Same assumption as the Booleans block: the "Colors" value must be a dictionary for
            // the cast to succeed.
            NSDictionary colorsDic = (NSDictionary) dictionary.objectForKey("Colors");
            if (colorsDic != null) {

                // mainColor, secondColor and textColor feed the defaults below and are also
                // stored in colorMainColor, colorSecondColor and colorTextColor.
                int mainColor = parseColor(getStringFromDic("mainColor", colorsDic), 0);
                int secondColor = parseColor(getStringFromDic("secondColor", colorsDic), 0);
                int textColorStd = parseColor(getStringFromDic("textColor", colorsDic), Color.BLACK);
                int textColor = textColorStd;
                colorMainColor = mainColor;
                colorSecondColor = secondColor;
                colorTextColor = textColor;
                colorHomeButtonBack = parseColor(getStringFromDic("homeButtonBack", colorsDic), 0);
                // The gradient start and end colors fall back on colorHomeButtonBack, which must
                // already be set on the line above; with only homeButtonBack given, base, start
                // and end all hold the same value.
                colorHomeButtonBackStart = parseColor(getStringFromDic("homeButtonBackStart", colorsDic), colorHomeButtonBack);
                colorHomeButtonBackEnd = parseColor(getStringFromDic("homeButtonBackEnd", colorsDic), colorHomeButtonBack);
                // Same cascade for the front color: with no homeButtonFront key it becomes
                // Color.WHITE, and start, end and text then inherit whatever colorHomeButtonFront
                // resolved to.
                colorHomeButtonFront = parseColor(getStringFromDic("homeButtonFront", colorsDic), Color.WHITE);
                colorHomeButtonFrontStart = parseColor(getStringFromDic("homeButtonFrontStart", colorsDic), colorHomeButtonFront);
                colorHomeButtonFrontEnd = parseColor(getStringFromDic("homeButtonFrontEnd", colorsDic), colorHomeButtonFront);
                colorHomeButtonText = parseColor(getStringFromDic("homeButtonText", colorsDic), colorHomeButtonFront);
                // Navigation colors chain through two levels. Example: with mainColor "#336699"
                // given and neither navigationBarBack nor navigationButtonBack present,
                // colorNavigationBarBack takes the parsed mainColor, and colorNavigationButtonBack
                // then copies colorNavigationBarBack, so both end up equal to mainColor.
                colorNavigationBarBack = parseColor(getStringFromDic("navigationBarBack", colorsDic), mainColor);
                colorNavigationBarFront = parseColor(getStringFromDic("navigationBarFront", colorsDic), textColor);
                colorNavigationButtonBack = parseColor(getStringFromDic("navigationButtonBack", colorsDic), colorNavigationBarBack);
                colorNavigationButtonFront = parseColor(getStringFromDic("navigationButtonFront", colorsDic), colorNavigationBarFront);
                // Light and dark backgrounds fall back on mainColor, and bottom and top fall back
                // on light and dark respectively, so a plist that sets only mainColor gets all
                // four background colors equal to it.
                colorBackgroundLight = parseColor(getStringFromDic("backgroundLight", colorsDic), mainColor);
                colorBackgroundDark = parseColor(getStringFromDic("backgroundDark", colorsDic), mainColor);
                colorBackgroundBottom = parseColor(getStringFromDic("backgroundBottom", colorsDic), colorBackgroundLight);
                colorBackgroundTop = parseColor(getStringFromDic("backgroundTop", colorsDic), colorBackgroundDark);
                colorTableHeaderBack = parseColor(getStringFromDic("tableHeaderBack", colorsDic), secondColor);
                colorTableHeaderFront = parseColor(getStringFromDic("tableHeaderFront", colorsDic), textColor);
                colorTableSeparatorColor = parseColor(getStringFromDic("tableSeparatorColor", colorsDic), 0);
                // Cell colors fall back on the local color3 value rather than on any main color,
                // so they do not follow mainColor when their own keys are missing.
                colorCellLight = parseColor(getStringFromDic("cellLight", colorsDic), color3);
                colorCellDark = parseColor(getStringFromDic("cellDark", colorsDic), color3);
                colorCellLabelMain = parseColor(getStringFromDic("cellLabelMain", colorsDic), Color.BLACK);
                colorCellLabelDefault = parseColor(getStringFromDic("cellLabelDefault", colorsDic), Color.BLACK);
                colorCellButtonBack = parseColor(getStringFromDic("cellButtonBack", colorsDic), 0);
                colorCellButtonFront = parseColor(getStringFromDic("cellButtonFront", colorsDic), Color.BLACK);
                colorStarNormal = parseColor(getStringFromDic("starNormal", colorsDic), Color.BLACK);
                // starSelected falls back on a fixed hex literal. Each counter color then falls
                // back on the opposite star state: the normal counter on colorStarSelected and the
                // selected counter on colorStarNormal, so both star lines must run before these
                // two.
                colorStarSelected = parseColor(getStringFromDic("starSelected", colorsDic), Color.parseColor("#FAA330"));
                colorStarCounterNormal = parseColor(getStringFromDic("starCounterNormal", colorsDic), colorStarSelected);
                colorStarCounterSelected = parseColor(getStringFromDic("starCounterSelected", colorsDic), colorStarNormal);
                colorDisclosure = parseColor(getStringFromDic("disclosure", colorsDic), 0);
                colorTabButtonNormal = parseColor(getStringFromDic("tabButtonNormal", colorsDic), 0);
                colorTabButtonSelected = parseColor(getStringFromDic("tabButtonSelected", colorsDic), mainColor);
                colorTabImageNormal = parseColor(getStringFromDic("tabImageNormal", colorsDic), Color.BLACK);
                colorTabImageSelected = parseColor(getStringFromDic("tabImageSelected", colorsDic), color3);
                colorTabTextNormal = parseColor(getStringFromDic("tabTextNormal", colorsDic), Color.BLACK);
                colorTabTextSelected = parseColor(getStringFromDic("tabTextSelected", colorsDic), color3);
                // Border uses the local color (0), not color3, as its fallback.
                colorBorder = parseColor(getStringFromDic("border", colorsDic), color);
                colorScheduleDayBackNormal = parseColor(getStringFromDic("scheduleDayBackNormal", colorsDic), color3);
                colorScheduleDayBackSelected = parseColor(getStringFromDic("scheduleDayBackSelected", colorsDic), color3);
                colorScheduleDayTextNormal = parseColor(getStringFromDic("scheduleDayTextNormal", colorsDic), Color.BLACK);
                colorScheduleDayTextSelected = parseColor(getStringFromDic("scheduleDayTextSelected", colorsDic), Color.BLACK);
                colorDefaultIcon = parseColor(getStringFromDic("defaultIcon", colorsDic), Color.BLACK);
                colorMapPinNormal = parseColor(getStringFromDic("mapPinNormal", colorsDic), Color.BLACK);
                colorMapPinSelected = parseColor(getStringFromDic("mapPinSelected", colorsDic), Color.parseColor("#C33131"));
                // The favorited map pin falls back on colorStarSelected, so this line depends on
                // the star colors resolved above.
                colorMapPinFavorited = parseColor(getStringFromDic("mapPinFavorited", colorsDic), colorStarSelected);
                colorBadgeString = parseColor(getStringFromDic("badgeString", colorsDic), color3);
                colorBadgeFrame = parseColor(getStringFromDic("badgeFrame", colorsDic), color3);
                // The badge inset fallback is written as a literal int rather than through color3
                // or a Color constant; it is passed to parseColor unchanged.
                colorBadgeInset = parseColor(getStringFromDic("badgeInset", colorsDic), -65536);
                colorSplashText = parseColor(getStringFromDic("splashText", colorsDic), Color.BLACK);
                colorSplashSpinner = parseColor(getStringFromDic("splashSpinner", colorsDic), Color.BLACK);
                colorSplashBackgroundTop = parseColor(getStringFromDic("splashBackgroundTop", colorsDic), color3);
                colorSplashBackgroundBottom = parseColor(getStringFromDic("splashBackgroundBottom", colorsDic), color3);
                // The tab star images reuse the resolved star colors when their own keys are
                // missing, so star colors set in the plist also carry over to the tab images.
                colorTabImageStarUnselected = parseColor(getStringFromDic("tabImageStarUnselected", colorsDic), colorStarNormal);
                colorTabImageStarSelected = parseColor(getStringFromDic("tabImageStarSelected", colorsDic), colorStarSelected);
                colorTabbedViewBackground = parseColor(getStringFromDic("tabbedViewBackground", colorsDic), Color.WHITE);
                colorTabbedViewSegmentBackgroundNormal = parseColor(getStringFromDic("tabbedViewSegmentBackgroundNormal", colorsDic), color);
                colorTabbedViewSegmentBackgroundSelected = parseColor(getStringFromDic("tabbedViewSegmentBackgroundSelected", colorsDic), Color.WHITE);
                colorTabbedViewSegmentForegroundNormal = parseColor(getStringFromDic("tabbedViewSegmentForegroundNormal", colorsDic), Color.WHITE);
                colorTabbedViewSegmentForegroundSelected = parseColor(getStringFromDic("tabbedViewSegmentForegroundSelected", colorsDic), Color.BLACK);
                colorTabbedViewSegmentDivider = parseColor(getStringFromDic("tabbedViewSegmentDivider", colorsDic), color);
                colorTabbedViewMainTopBackground = parseColor(getStringFromDic("tabbedViewMainTopBackground", colorsDic), Color.WHITE);
                colorTabbedViewMainTopForeground = parseColor(getStringFromDic("tabbedViewMainTopForeground", colorsDic), Color.BLACK);
                colorTabbedViewMainMidBackground = parseColor(getStringFromDic("tabbedViewMainMidBackground", colorsDic), Color.WHITE);
                colorTabbedViewMainMidForeground = parseColor(getStringFromDic("tabbedViewMainMidForeground", colorsDic), Color.BLACK);
                colorTabbedViewMainInfoForeground = parseColor(getStringFromDic("tabbedViewMainInfoForeground", colorsDic), Color.BLACK);
                colorTabbedViewMainInfoBackground = parseColor(getStringFromDic("tabbedViewMainInfoBackground", colorsDic), Color.WHITE);
                // The group cell background falls back on colorTabbedViewMainMidBackground, which
                // is resolved a few lines above; moving this line before that one would make it
                // fall back on 0.
                colorTabbedViewCellGroupBackground = parseColor(getStringFromDic("tabbedViewCellGroupBackground", colorsDic), colorTabbedViewMainMidBackground);
                colorTabbedViewCellGroupForeground = parseColor(getStringFromDic("tabbedViewCellGroupForeground", colorsDic), Color.BLACK);
                colorTabbedViewCellSingleForeground = parseColor(getStringFromDic("tabbedViewCellSingleForeground", colorsDic), Color.BLACK);
                colorTabbedViewCellSingleBackground = parseColor(getStringFromDic("tabbedViewCellSingleBackground", colorsDic), Color.WHITE);
                // The single-cell image colors fall back on the star colors, like the tab star
                // images.
                colorTabbedViewCellSingleImageNormal = parseColor(getStringFromDic("tabbedViewCellSingleImageNormal", colorsDic), colorStarNormal);
                colorTabbedViewCellSingleImageSelected = parseColor(getStringFromDic("tabbedViewCellSingleImageSelected", colorsDic), colorStarSelected);
                // Sliding menu colors fall back on the seed colors: the header on mainColor and
                // textColor, the main area on secondColor and textColor.
                colorSlidingMenuHeaderBackground = parseColor(getStringFromDic("slidingMenuHeaderBackground", colorsDic), mainColor);
                colorSlidingMenuHeaderFront = parseColor(getStringFromDic("slidingMenuHeaderFront", colorsDic), textColor);
                colorSlidingMenuMainBackground = parseColor(getStringFromDic("slidingMenuMainBackground", colorsDic), secondColor);
                colorSlidingMenuMainFront = parseColor(getStringFromDic("slidingMenuMainFront", colorsDic), textColor);
                // Sign-in backgrounds fall back on the resolved backgroundLight and
                // backgroundDark, which in turn may already be mainColor. The field and button
                // backgrounds fall back on fixed hex literals instead.
                colorSignInBackgroundBottom = parseColor(getStringFromDic("signInBackgroundBottom", colorsDic), colorBackgroundLight);
                colorSignInBackgroundTop = parseColor(getStringFromDic("signInBackgroundTop", colorsDic), colorBackgroundDark);
                colorSignInFieldForeground = parseColor(getStringFromDic("signInFieldForeground", colorsDic), Color.WHITE);
                colorSignInFieldBackground = parseColor(getStringFromDic("signInFieldBackground", colorsDic), Color.parseColor("#0b9444"));
                colorSignInButtonForeground = parseColor(getStringFromDic("signInButtonForeground", colorsDic), Color.WHITE);
                colorSignInButtonBackground = parseColor(getStringFromDic("signInButtonBackground", colorsDic), Color.parseColor("#1C2C3A"));
                // These two are resolved late but depend on earlier lines: homeBackground falls
                // back on colorHomeButtonBack and categoryTabBackground on colorTabButtonNormal,
                // both assigned further up in this block.
                colorHomeBackground = parseColor(getStringFromDic("homeBackground", colorsDic), colorHomeButtonBack);
                colorCategoryTabBackground = parseColor(getStringFromDic("categoryTabBackground", colorsDic), colorTabButtonNormal);
                colorHomeBackgroundTop = parseColor(getStringFromDic("homeBackgroundTop", colorsDic), color3);
                colorHomeBackgroundBottom = parseColor(getStringFromDic("homeBackgroundBottom", colorsDic), color3);
                // The home navigation bar follows the general navigation bar colors unless
                // homeNavigationBarBack and homeNavigationBarFront are set.
                colorHomeNavigationBarBack = parseColor(getStringFromDic("homeNavigationBarBack", colorsDic), colorNavigationBarBack);
                colorHomeNavigationBarFront = parseColor(getStringFromDic("homeNavigationBarFront", colorsDic), colorNavigationBarFront);
                // Mentometer buttons fall back on the seed colors: fronts on textColor, the
                // default and A backs on mainColor, and the B back on secondColor.
                colorMentometerButtonFront = parseColor(getStringFromDic("mentometerButtonFront", colorsDic), textColor);
                colorMentometerButtonBack = parseColor(getStringFromDic("mentometerButtonBack", colorsDic), mainColor);
                colorMentometerButtonAFront = parseColor(getStringFromDic("mentometerButtonAFront", colorsDic), textColor);
                colorMentometerButtonABack = parseColor(getStringFromDic("mentometerButtonABack", colorsDic), mainColor);
                colorMentometerButtonBFront = parseColor(getStringFromDic("mentometerButtonBFront", colorsDic), textColor);
                colorMentometerButtonBBack = parseColor(getStringFromDic("mentometerButtonBBack", colorsDic), secondColor);
                // Unlike the other color keys, these two plist keys carry the "color" prefix
                // (colorOptionBarButtonBack and colorOptionBarButtonFront); they fall back on the
                // navigation bar colors.
                colorOptionBarButtonBack = parseColor(getStringFromDic("colorOptionBarButtonBack", colorsDic), colorNavigationBarBack);
                colorOptionBarButtonFront = parseColor(getStringFromDic("colorOptionBarButtonFront", colorsDic), colorNavigationBarFront);
                colorSpanningSchedule = parseColor(getStringFromDic("spanningSchedule", colorsDic), color3);
                colorSpanningScheduleFront = parseColor(getStringFromDic("spanningScheduleFront", colorsDic), Color.BLACK);

            }
        }
        {
            // Conference values are read without a null check on the section. StartDate and
            // EndDate go through the setters, which also try to parse them; exhibitorRatio passes
            // 0.5 as the third argument to getDoubleFromDic.
            NSDictionary conferenceDic = (NSDictionary) (dictionary.objectForKey("Conference"));

            setStartDate(getStringFromDic("StartDate", conferenceDic));
            setEndDate(getStringFromDic("EndDate", conferenceDic));
            setId(getStringFromDic("ID", conferenceDic));
            setGoogleAnalyticsId(getStringFromDic("GoogleAnalytics", conferenceDic));
            setCrittercismId(getStringFromDic("CrittercismAndroid", conferenceDic));
            setExhibitorLogoRatio(getDoubleFromDic("exhibitorRatio", conferenceDic, 0.5));
            setServerCreds(getStringFromDic("ServerCreds", conferenceDic));
            setTitle(getStringFromDic("Title", conferenceDic));

            {
                // The plist file job is queued for the current project on every construction. The
                // JSON file job is added only when the useAtlas flag read above is true and the
                // global state reports an Atlas id, and it carries that id and an extra true
                // argument.
                Global globalVars = Global.getAppState();
                globalVars.addDownloadJob("/downloadable_files.plist", globalVars.getProjectName(), null);

                if (isUseAtlas() && globalVars.hasAtlasId()) {
                    globalVars.addDownloadJob("/downloadable_files.json", globalVars.getProjectName(), globalVars.getAtlasId(), true, null);
                }
            }
        }

        {
            // Each CategoryColors entry maps its longStr value to its shortStr color string
            // through addCategoryColor. Both keys are read with objectForKey and toString
            // directly, so every entry needs both keys. Repeated long names overwrite, so the last
            // one wins.
            NSArray categoryColorsArray = (NSArray) (dictionary.objectForKey("CategoryColors"));
            if (categoryColorsArray != null) {
                for (int i = 0; i < categoryColorsArray.count(); i++) {
                    NSDictionary categoryColorDic = (NSDictionary) categoryColorsArray.objectAtIndex(i);
                    addCategoryColor(categoryColorDic.objectForKey("longStr").toString(), categoryColorDic.objectForKey("shortStr").toString());
                }
            }
        }

        // When useAtlasSchedule is true, Rooms and Categories are skipped: rooms and categories
        // keep their empty initial lists and categoryColorsId receives nothing from categories
        // here.
        if (!useAtlasSchedule) {
            {
                NSArray roomsArray = (NSArray) (dictionary.objectForKey("Rooms"));
                if (roomsArray != null) {
                    ArrayList<Room> rooms = new ArrayList<>();
                    for (int i = 0; i < roomsArray.count(); i++) {
                        NSDictionary roomDic = (NSDictionary) roomsArray.objectAtIndex(i);
                        String longStr = getStringFromDic("longStr", roomDic);
                        String shortStr = getStringFromDic("shortStr", roomDic);
                        // A room whose id string is not a valid integer keeps -1. All such rooms
                        // share the key -1 in roomsMap, so for ids "3", "x", "y" the map holds 3
                        // and -1, and -1 points to the "y" room, while the list keeps all three.
                        int id = -1;
                        try {
                            id = Integer.parseInt(getStringFromDic("id", roomDic));
                        } catch (NumberFormatException e) {
                        }
                        rooms.add(new Room(id, longStr, shortStr));
                    }
                    // A fresh list is built and then handed to setRooms, so roomsMap is rebuilt in
                    // a single step from the finished list.
                    setRooms(rooms);
                }
            }

            {
                // With no Categories array, an empty list is still passed to setCategories. This
                // replaces any earlier list, but setCategories adds nothing to categoryColorsId
                // and removes nothing from it.
                NSArray categoriesArray = (NSArray) (dictionary.objectForKey("Categories"));
                if (categoriesArray != null) {
                    ArrayList<Category> categories = new ArrayList<>();
                    for (int i = 0; i < categoriesArray.count(); i++) {
                        NSDictionary categoryDic = (NSDictionary) categoriesArray.objectAtIndex(i);
                        // Each category parses itself from its own dictionary; the debug line logs
                        // the name and color it ended up with, which is the color string that
                        // setCategories later copies into categoryColorsId.
                        Category category = new Category(categoryDic);
                        LogHelper.debug(TAG, "SettingsList, category: " + category.getName() + ", color: " + category.getColor());
                        categories.add(category);
                    }
                    setCategories(categories);
                } else {
                    setCategories(new ArrayList<Category>());
                }
            }
        }

        {
            // Fonts
            NSDictionary fontsDic = (NSDictionary) (dictionary.objectForKey("iosFonts"));
            if (fontsDic != null) {
                // The Default entry names a font file in the app assets. ".ttf" is appended only
                // when the name lacks it, and the check is case-sensitive: "Body" becomes
                // "Body.ttf", "Body.ttf" stays as is, and "Body.TTF" becomes "Body.TTF.ttf".
                if (getStringFromDic("Default", fontsDic).length() > 0) {

                    String fontFileName = getStringFromDic("Default", fontsDic);
                    if (!fontFileName.endsWith(".ttf")) {
                        fontFileName = fontFileName + ".ttf";
                    }

                    // The font is loaded through the asset manager returned by
                    // Global.getAppState(), and setFont runs only when a non-null Typeface comes
                    // back, so font stays null when no usable Default entry is present.
                    Typeface typeface = Typeface.createFromAsset(Global.getAppState().getAssets(), fontFileName);

                    if (typeface != null) {
                        setFont(typeface);
                    }
                }
            }
        }

        {
            {

                NSDictionary credentialsDic = (NSDictionary) (dictionary.objectForKey("Credentials"));
                if (credentialsDic != null) {

                    // Username and password are stored exactly as read. The second log line
                    // records only whether a non-empty password is present, not its value.
                    setUsername(getStringFromDic("conf_username", credentialsDic));
                    setPassword(getStringFromDic("conf_password", credentialsDic));
                    LogHelper.debug(TAG, "cl_user: " + getUsername());
                    LogHelper.debug(TAG, "cl_pass set: " + (getPassword() != null && getPassword().length() > 0));
                }
            }
        }

        {
            // Each array element is stored through its toString form. Without a SupportedLanguages
            // array the field keeps its initial empty list rather than becoming null.
            NSArray languagesArray = (NSArray) (dictionary.objectForKey("SupportedLanguages"));
            if (languagesArray != null) {
                ArrayList<String> languages = new ArrayList<>();
                for (int i = 0; i < languagesArray.count(); i++) {
                    languages.add(languagesArray.objectAtIndex(i).toString());
                }
                setSupportedLanguages(languages);
            }
        }

        // DefaultEmailText, CME_CLIENT and TopTitle are read from the root dictionary, not from
        // the Conference section.
        setDefaultEmailText(getStringFromDic("DefaultEmailText", dictionary));

        setCMEClient(getStringFromDic("CME_CLIENT", dictionary));
        // A CME projects job is queued only when the CME client string is non-empty, and it is
        // keyed by that client string instead of by the project name used for the other jobs.
        if (getCMEClient().length() > 0) {
            Global globalVars = Global.getAppState();
            globalVars.addDownloadJob("/cme_projects.plist", getCMEClient(), null);
        }
        // Logs the raw plist object under TopTitle before it is read as a string, so the log shows
        // what was in the dictionary even when the string read produces something else.
        LogHelper.debug(TAG, "parseSettings, TopTitle: " + dictionary.objectForKey("TopTitle"));
        String topTitle = getStringFromDic("TopTitle", dictionary);
        setTopTitle(topTitle);

    }

    /**
     * Builds a reduced instance from JSON: only Rooms and Categories are read. Colors stay 0,
     * flags stay false, strings and dates stay null, no download jobs are queued and
     * categoryColors stays empty. Rooms are read even though the plist constructor skips them
     * under useAtlasSchedule, which here is always false.
     */
    public SettingsList(JSONObject object) {

        // Same zeroing as in the plist constructor, and since no color parsing follows in this
        // constructor, every color field of a JSON-built instance ends up 0.
        colorMainColor = 0;
        colorSecondColor = 0;
        colorTextColor = 0;
        colorHomeButtonBack = 0;
        colorHomeBackground = 0;
        colorHomeButtonBackStart = 0;
        colorHomeButtonBackEnd = 0;
        colorHomeButtonFront = 0;
        colorHomeButtonFrontStart = 0;
        colorHomeButtonFrontEnd = 0;
        colorHomeButtonText = 0;
        colorNavigationButtonBack = 0;
        colorNavigationButtonFront = 0;
        colorNavigationBarBack = 0;
        colorNavigationBarFront = 0;
        colorBackgroundDark = 0;
        colorBackgroundLight = 0;
        colorBackgroundBottom = 0;
        colorBackgroundTop = 0;
        colorTableHeaderBack = 0;
        colorTableHeaderFront = 0;
        colorTableSeparatorColor = 0;
        colorCellLight = 0;
        colorCellDark = 0;
        colorCellLabelMain = 0;
        colorCellLabelDefault = 0;
        colorCellButtonBack = 0;
        colorCellButtonFront = 0;
        colorStarNormal = 0;
        colorStarSelected = 0;
        colorStarCounterNormal = 0;
        colorStarCounterSelected = 0;
        colorDisclosure = 0;
        colorTabButtonNormal = 0;
        colorTabButtonSelected = 0;
        colorTabImageNormal = 0;
        colorTabImageSelected = 0;
        colorTabTextNormal = 0;
        colorTabTextSelected = 0;
        colorCategoryTabBackground = 0;
        colorBorder = 0;
        colorScheduleDayBackNormal = 0;
        colorScheduleDayBackSelected = 0;
        colorScheduleDayTextNormal = 0;
        colorScheduleDayTextSelected = 0;
        colorDefaultIcon = 0;
        colorMapPinNormal = 0;
        colorMapPinSelected = 0;
        colorMapPinFavorited = 0;
        colorBadgeString = 0;
        colorBadgeFrame = 0;
        colorBadgeInset = 0;
        colorSplashText = 0;
        colorSplashSpinner = 0;
        colorSplashBackgroundTop = 0;
        colorSplashBackgroundBottom = 0;
        colorGsEventBackgroundCenter = 0;
        colorGsEventBackgroundEnd = 0;
        colorGsEventBackgroundStart = 0;
        colorGsEventTextAuthor = 0;
        colorGsEventTextTitle = 0;
        colorGsHourLine = 0;
        colorGsRoomBackground = 0;
        colorGsRoomText = 0;
        colorGsTimeBackground = 0;
        colorGsTimeText = 0;
        colorTabImageStarUnselected = 0;
        colorTabImageStarSelected = 0;
        colorTabbedViewBackground = 0;
        colorTabbedViewSegmentBackgroundNormal = 0;
        colorTabbedViewSegmentBackgroundSelected = 0;
        colorTabbedViewSegmentForegroundNormal = 0;
        colorTabbedViewSegmentForegroundSelected = 0;
        colorTabbedViewSegmentDivider = 0;
        colorTabbedViewMainTopBackground = 0;
        colorTabbedViewMainTopForeground = 0;
        colorTabbedViewMainMidBackground = 0;
        colorTabbedViewMainMidForeground = 0;
        colorTabbedViewMainInfoForeground = 0;
        colorTabbedViewMainInfoBackground = 0;
        colorTabbedViewCellGroupBackground = 0;
        colorTabbedViewCellGroupForeground = 0;
        colorTabbedViewCellSingleForeground = 0;
        colorTabbedViewCellSingleBackground = 0;
        colorTabbedViewCellSingleImageNormal = 0;
        colorTabbedViewCellSingleImageSelected = 0;
        colorSlidingMenuHeaderBackground = 0;
        colorSlidingMenuHeaderFront = 0;
        colorSlidingMenuMainBackground = 0;
        colorSlidingMenuMainFront = 0;
        colorSignInBackgroundBottom = 0;
        colorSignInBackgroundTop = 0;
        colorSignInFieldForeground = 0;
        colorSignInFieldBackground = 0;
        colorSignInButtonForeground = 0;
        colorSignInButtonBackground = 0;
        colorHomeBackgroundTop = 0;
        colorHomeBackgroundBottom = 0;
        colorHomeNavigationBarBack = 0;
        colorHomeNavigationBarFront = 0;
        colorMentometerButtonFront = 0;
        colorMentometerButtonBack = 0;
        colorMentometerButtonAFront = 0;
        colorMentometerButtonABack = 0;
        colorMentometerButtonBFront = 0;
        colorMentometerButtonBBack = 0;
        colorOptionBarButtonFront = 0;
        colorOptionBarButtonBack = 0;
        colorSpanningSchedule = 0;
        colorSpanningScheduleFront = 0;


        {
            JSONArray roomsArray = object.optJSONArray("Rooms");
            if (roomsArray != null) {
                ArrayList<Room> rooms = new ArrayList<>();
                for (int i = 0; i < roomsArray.length(); i++) {

                    // org.json's optJSONObject returns null for an element that is not an object,
                    // so the name and id lookups below receive a null object for such entries.
                    JSONObject roomObject = roomsArray.optJSONObject(i);

                    String longStr = JSONHelper.getString("longStr", roomObject);
                    String shortStr = JSONHelper.getString("shortStr", roomObject);
                    // As in the plist path, the id stays -1 when reading it throws
                    // NumberFormatException, and every room with that id collides on key -1 in
                    // roomsMap.
                    int id = -1;
                    try {
                        id = JSONHelper.getInt("id", roomObject);
                    } catch (NumberFormatException e) {
                    }

                    rooms.add(new Room(id, longStr, shortStr));
                }
                setRooms(rooms);
            }
        }

        {
            // Same rule as the plist path: a missing Categories array still installs an empty
            // list, and setCategories copies each non-empty category color into categoryColorsId
            // by id.
            JSONArray categoriesArray = object.optJSONArray("Categories");
            if (categoriesArray != null) {
                ArrayList<Category> categories = new ArrayList<>();
                for (int i = 0; i < categoriesArray.length(); i++) {
                    JSONObject categoryObject = categoriesArray.optJSONObject(i);
                    Category category = new Category(categoryObject);
                    LogHelper.debug(TAG, "SettingsList, category: " + category.getName() + ", color: " + category.getColor());
                    categories.add(category);
                }
                setCategories(categories);
            } else {
                setCategories(new ArrayList<Category>());
            }
        }
    }

    /**
     * Returns the parsed color, or defaultColor when the setting is missing or
     * no longer than three characters.
     */
    public int parseColor(String settingString, int defaultColor) {
        // Only strings longer than three characters are handed to Helper.parseColor; anything
        // shorter, and null, returns the supplied default. Example: "#1A2B3C" (length 7) is
        // parsed, while "abc" (length 3) or a missing key returns defaultColor, which is how each
        // color fallback above takes effect.
        return (settingString != null && settingString.length() > 3) ? Helper.parseColor(settingString) : defaultColor;
    }

    public String getStartDate() {
        return startDate;
    }

    /**
     * The raw string is stored before parsing, so getStartDate returns it even if parsing fails. A
     * new SimpleDateFormat is built on each call, so no format object is shared. The date is read
     * as midnight in the default time zone, and text after the day part is ignored by parse.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
        try {
            Date datee = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
            startDateD = new DateTime(datee);
        } catch (ParseException e) {
            // On ParseException the stack trace is printed and startDateD keeps its previous
            // value, which is null if no earlier parse succeeded.
            e.printStackTrace();
        }
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Mirrors setStartDate: the raw string is always stored, and endDateD changes only when the
     * date pattern parses.
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
        try {
            Date datee = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);
            endDateD = new DateTime(datee);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until a start date has been parsed successfully, so callers working with a
     * JSON-built instance or a bad StartDate string need to handle null.
     */
    public DateTime getStartDateDate() {
        return startDateD;
    }

    public DateTime getEndDateDate() {
        return endDateD;
    }

    /**
     * CONFERENCE INFORMATION
     **/
    private String title;

    public String getTitle() {
        return title;
    }


    /**
     * Set from the Conference Title key by the plist constructor and included in toString.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    //Zipfile
    private String zipFileUrl;

    /**
     * Neither constructor sets this; it holds a value only after an explicit setZipFileUrl call.
     */
    public String getZipFileUrl() {
        return zipFileUrl;
    }

    public void setZipFileUrl(String fileUrl) {
        this.zipFileUrl = fileUrl;
    }

    //ID
    private String id;

    public String getId() {
        return id;
    }

    /**
     * Set from the Conference ID key as a string; it is one of the six values printed by toString.
     */
    public void setId(String id) {
        this.id = id;
    }

    //Crittercism ID
    private String crittercismId;

    public String getCrittercismId() {
        return crittercismId;
    }

    public void setCrittercismId(String crittercismId) {
        this.crittercismId = crittercismId;
    }

    //Google Analytics ID
    private String googleAnalyticsId;

    public String getGoogleAnalyticsId() {
        return googleAnalyticsId;
    }

    public void setGoogleAnalyticsId(String googleAnalyticsId) {
        this.googleAnalyticsId = googleAnalyticsId;
    }
    //CME

    private String cmeClient;

    public String getCMEClient() {
        return cmeClient;
    }

    /**
     * Set from the root CME_CLIENT key; the plist constructor calls length() on it right
     * afterwards to decide whether to queue the CME projects job.
     */
    public void setCMEClient(String cmeClient) {
        this.cmeClient = cmeClient;
    }

    //Default Email Text
    private String defaultEmailText;

    public String getDefaultEmailText() {
        return defaultEmailText;
    }

    public void setDefaultEmailText(String defaultEmailText) {
        this.defaultEmailText = defaultEmailText;
    }

    //Server credentials
    private String serverCreds;

    public String getServerCreds() {
        return serverCreds;
    }

    /**
     * Filled from the Conference ServerCreds key and printed as part of toString.
     */
    public void setServerCreds(String serverCreds) {
        this.serverCreds = serverCreds;
    }

    private String topTitle;

    public String getTopTitle() {
        return topTitle;
    }

    /**
     * Logs every call, including the one made at the end of the plist constructor, before storing
     * the value.
     */
    public void setTopTitle(String topTitle) {
        LogHelper.debug(TAG, "setTopTitle: " + topTitle);
        this.topTitle = topTitle;
    }

    /**
     * Writes into the name-keyed map that getCategoryColor(String) reads; a second call for the
     * same name replaces the earlier color.
     */
    public void addCategoryColor(String name, String color) {
        LogHelper.debug(TAG, "addCategoryColor(): " + color + ", for: " + name);
        categoryColors.put(name, color);
    }

    /**
     * Shares categoryColorsId with setCategories, so whichever writes an id last decides its
     * color. The whole map is logged after each insert.
     */
    public void addCategoryColorId(int id, String color) {
        LogHelper.debug(TAG, "addCategoryColorId(): " + color + ", for: " + id);
        categoryColorsId.put(id, color);
        LogHelper.debug(TAG, "addCategoryColorId(), categoryColorsId: " + categoryColorsId);
    }

    /**
     * Returns 0 for a null, empty or unknown name. Otherwise the stored string goes to
     * Color.parseColor, which throws IllegalArgumentException for strings it cannot parse, so only
     * valid color strings should be stored through addCategoryColor.
     */
    public int getCategoryColor(String category) {
        return (category != null && category.length() != 0 && (categoryColors.get(category) != null)) ?
                Color.parseColor(categoryColors.get(category)) : 0;
    }

    /**
     * Returns 0 for a negative id, a missing entry or a stored string of two characters or fewer;
     * otherwise Color.parseColor decides. Example: id 5 with "#00AA11" returns the parsed color,
     * while id -1 returns 0 even if addCategoryColorId stored a value for it.
     */
    public int getCategoryColor(int categoryId) {

        LogHelper.debug(TAG, "getCategoryColor(): " + categoryId + ", " + categoryColorsId.get(categoryId) + ", isNull: " + (categoryColorsId.get(categoryId) == null));
        LogHelper.debug(TAG, "getCategoryColor(), categoryColorsId: " + categoryColorsId);
        return (categoryId >= 0 && (categoryColorsId.get(categoryId) != null) &&
                categoryColorsId.get(categoryId).length() > 2) ?
                Color.parseColor(categoryColorsId.get(categoryId)) : 0;
    }

    /**
     * Builds a multi-line summary of six fields, one "name: value" line each, with null printed as
     * "null".
     */
    @Override
    public String toString() {
        String result = "";
        result += "startDate: " + startDate + "\n";
        result += "endDate " + endDate + "\n";
        result += "title: " + title + "\n";
        result += "zipFileUrl: " + zipFileUrl + "\n";
        result += "id: " + id + "\n";
        result += "serverCreds: " + serverCreds + "\n";

        return result;
    }

    //############# Basics

    public boolean isUseFilter() {
        return useFilter;
    }

    public void setUseFilter(boolean useFilter) {
        this.useFilter = useFilter;
    }

    public boolean isUseFilterAsHighlight() {
        return useFilterAsHighlight;
    }

    public void setUseFilterAsHighlight(boolean useFilterAsHighlight) {
        this.useFilterAsHighlight = useFilterAsHighlight;
    }

    public boolean isUseCategoryButton() {
        return useCategoryButton;
    }

    public void setUseCategoryButton(boolean useCategoryButton) {
        this.useCategoryButton = useCategoryButton;
    }

    public boolean isUseFormInsteadOfAbstract() {
        return useFormInsteadOfAbstract;
    }

    public void setUseFormInsteadOfAbstract(boolean useFormInsteadOfAbstract) {
        this.useFormInsteadOfAbstract = useFormInsteadOfAbstract;
    }

    public boolean isUseGraphicalSchedule() {
        return useGraphicalSchedule;
    }

    public void setUseGraphicalSchedule(boolean useGraphicalSchedule) {
        this.useGraphicalSchedule = useGraphicalSchedule;
    }

    public boolean isUseSplash() {
        return useSplash;
    }

    public void setUseSplash(boolean useSplash) {
        this.useSplash = useSplash;
    }

    public boolean isUseInternalPushForEvent() {
        return useInternalPushForEvent;
    }

    public void setUseInternalPushForEvent(boolean useInternalPushForEvent) {
        this.useInternalPushForEvent = useInternalPushForEvent;
    }

    public boolean isUseInternalPushForEventForm() {
        return useInternalPushForEventForm;
    }

    public void setUseInternalPushForEventForm(boolean useInternalPushForEventForm) {
        this.useInternalPushForEventForm = useInternalPushForEventForm;
    }

    public boolean isUseUpdatedNotification() {
        return useUpdatedNotification;
    }

    public void setUseUpdatedNotification(boolean useUpdatedNotification) {
        this.useUpdatedNotification = useUpdatedNotification;
    }

    public boolean isUseProgramme() {
        return useProgramme;
    }

    public void setUseProgramme(boolean useProgramme) {
        this.useProgramme = useProgramme;
    }

    public boolean isUseExhibitorQuiz() {
        return useExhibitorQuiz;
    }

    public void setUseExhibitorQuiz(boolean useExhibitorQuiz) {
        this.useExhibitorQuiz = useExhibitorQuiz;
    }

    public boolean isUseCategoryColors() {
        return useCategoryColors;
    }

    public void setUseCategoryColors(boolean useCategoryColors) {
        this.useCategoryColors = useCategoryColors;
    }

    public boolean isUseAskModerator() {
        return useAskModerator;
    }

    public void setUseAskModerator(boolean useAskModerator) {
        this.useAskModerator = useAskModerator;
    }

    public boolean isUseFormPerEvent() {
        return useFormPerEvent;
    }

    public void setUseFormPerEvent(boolean useFormPerEvent) {
        this.useFormPerEvent = useFormPerEvent;
    }

    public boolean isUseSkipNotes() {
        return useSkipNotes;
    }

    public void setUseSkipNotes(boolean useSkipNotes) {
        this.useSkipNotes = useSkipNotes;
    }

    /**
     * The getter and setter names end in "Exhibitors" while the field ends in "Exhibitor"; the
     * plist key is useSkipNotesForExhibitor.
     */
    public boolean isUseSkipNotesForExhibitors() {
        return useSkipNotesForExhibitor;
    }

    public void setUseSkipNotesForExhibitors(boolean useSkipNotesForExhibitor) {
        this.useSkipNotesForExhibitor = useSkipNotesForExhibitor;
    }

    public boolean isUseSendAbstract() {
        return useSendAbstract;
    }

    public void setUseSendAbstract(boolean useSendAbstract) {
        this.useSendAbstract = useSendAbstract;
    }

    /**
     * Set only by the iosFonts block of the plist constructor, and only when a Typeface loads;
     * otherwise it is null.
     */
    private Typeface font;

    public Typeface getFont() {
        return font;
    }

    public void setFont(Typeface font) {
        this.font = font;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPortal() {
        return portal;
    }

    public void setPortal(boolean portal) {
        this.portal = portal;
    }

    public boolean isClinic() {
        return clinic;
    }

    public void setClinic(boolean clinic) {
        this.clinic = clinic;
    }

    private boolean useClickableNameObjects;

    private boolean eventsInGeneral;

    /**
     * The getter name drops the "Use" prefix that the field and the plist key
     * useClickableNameObjects carry.
     */
    public boolean isClickableNameObjects() {
        return useClickableNameObjects;
    }

    public void setClickableNameObjects(boolean useClickableNameObjects) {
        this.useClickableNameObjects = useClickableNameObjects;
    }

    /**
     * Backed by the useEventsInGeneralTab key, one of the three flags read through the
     * true-as-default helper.
     */
    public boolean isEventsInGeneral() {
        return eventsInGeneral;
    }

    public void setEventsInGeneral(boolean eventsInGeneral) {
        this.eventsInGeneral = eventsInGeneral;
    }

    private boolean useHideSlider;

    public boolean isUseHideSlider() {
        return useHideSlider;
    }

    public void setUseHideSlider(boolean useHideSlider) {
        this.useHideSlider = useHideSlider;
    }

    private boolean useAddProjectsByPassword;

    public boolean isUseAddProjectsByPassword() {
        return useAddProjectsByPassword;
    }

    public void setUseAddProjectsByPassword(boolean useAddProjectsByPassword) {
        this.useAddProjectsByPassword = useAddProjectsByPassword;
    }

    public boolean isUseMentometer() {
        return useMentometer;
    }

    public void setUseMentometer(boolean useMentometer) {
        this.useMentometer = useMentometer;
    }

    public boolean isUseImprovedDownload() {
        return true;
    }

    public void setUseImprovedDownload(boolean useImprovedDownload) {
        this.useImprovedDownload = useImprovedDownload;
    }

    public boolean isUsePoweredBy() {
        return usePoweredBy;
    }

    public void setUsePoweredBy(boolean usePoweredBy) {
        this.usePoweredBy = usePoweredBy;
    }

    public boolean isUseNewsFeed() {
        return useNewsFeed;
    }

    /**
     * The parameter name is the fallback key's name, but this setter serves both keys: the
     * constructor calls it once for useNewsFeed and again for useNewsFlowInHome when the first
     * read gave false.
     */
    public void setUseNewsFeed(boolean useNewsFlowInHome) {
        this.useNewsFeed = useNewsFlowInHome;
    }

    public boolean isUseLargerFontInHome() {
        return useLargerFontInHome;
    }

    public void setUseLargerFontInHome(boolean useLargerFontInHome) {
        this.useLargerFontInHome = useLargerFontInHome;
    }

    public boolean isUseDisableStarsInPeople() {
        return useDisableStarsInPeople;
    }

    public void setUseDisableStarsInPeople(boolean useDisableStarsInPeople) {
        this.useDisableStarsInPeople = useDisableStarsInPeople;
    }

    public boolean isUseHideExhibitorStars() {
        return useHideExhibitorStars;
    }

    public void setUseHideExhibitorStars(boolean useHideExhibitorStars) {
        this.useHideExhibitorStars = useHideExhibitorStars;
    }

    public boolean isUseCMEAsGeneral() {
        return useCMEAsGeneral;
    }

    public void setUseCMEAsGeneral(boolean useCMEAsGeneral) {
        this.useCMEAsGeneral = useCMEAsGeneral;
    }

    public boolean isUseDisableAutoCorrespondingEvents() {
        return useDisableAutoCorrespondingEvents;
    }

    public void setUseDisableAutoCorrespondingEvents(boolean useDisableAutoCorrespondingEvents) {
        this.useDisableAutoCorrespondingEvents = useDisableAutoCorrespondingEvents;
    }

    public boolean isUseForceCorrespondingEventsInSeperateTab() {
        return useForceCorrespondingEventsInSeperateTab;
    }

    public void setUseForceCorrespondingEventsInSeperateTab(boolean useForceCorrespondingEventsInSeperateTab) {
        this.useForceCorrespondingEventsInSeperateTab = useForceCorrespondingEventsInSeperateTab;
    }

    public boolean isUseJumpToSection() {
        return useJumpToSection;
    }

    public void setUseJumpToSection(boolean useJumpToSection) {
        this.useJumpToSection = useJumpToSection;
    }

    public boolean isUsePersonalImportStar() {
        return usePersonalImportStar;
    }

    public void setUsePersonalImportStar(boolean usePersonalImportStar) {
        this.usePersonalImportStar = usePersonalImportStar;
    }

    public boolean isUseContactAuthor() {
        return useContactAuthor;
    }

    public void setUseContactAuthor(boolean useContactAuthor) {
        this.useContactAuthor = useContactAuthor;
    }

    public boolean isUseContactAuthorPosterOnly() {
        return useContactAuthorPosterOnly;
    }

    public void setUseContactAuthorPosterOnly(boolean useContactAuthorPosterOnly) {
        this.useContactAuthorPosterOnly = useContactAuthorPosterOnly;
    }

    public boolean isUseContactAuthorAbstractOnly() {
        return useContactAuthorAbstractOnly;
    }

    public void setUseContactAuthorAbstractOnly(boolean useContactAuthorAbstractOnly) {
        this.useContactAuthorAbstractOnly = useContactAuthorAbstractOnly;
    }

    public boolean isUsePresentingAuthor() {
        return usePresentingAuthor;
    }

    public void setUsePresentingAuthor(boolean usePresentingAuthor) {
        this.usePresentingAuthor = usePresentingAuthor;
    }

    public boolean isUseChromeCustomTab() {
        return useChromeCustomTab;
    }

    public void setUseChromeCustomTab(boolean useChromeCustomTab) {
        this.useChromeCustomTab = useChromeCustomTab;
    }

    public boolean isUseSimpleSort() {
        return useSimpleSort;
    }

    public void setUseSimpleSort(boolean useSimpleSort) {
        this.useSimpleSort = useSimpleSort;
    }

    public boolean isUseRKDesign() {
        return useRKDesign;
    }

    public void setUseRKDesign(boolean useRKDesign) {
        this.useRKDesign = useRKDesign;
    }

    public boolean isUseRKDesignNavBar() {
        return useRKDesignNavBar;
    }

    public void setUseRKDesignNavBar(boolean useRKDesignNavBar) {
        this.useRKDesignNavBar = useRKDesignNavBar;
    }

    public boolean isUseNavBarInHome() {
        return useNavBarInHome;
    }

    public void setUseNavBarInHome(boolean useNavBarInHome) {
        this.useNavBarInHome = useNavBarInHome;
    }

    public boolean isUseTranslucentNavBarInHome() {
        return useTranslucentNavBarInHome;
    }

    public void setUseTranslucentNavBarInHome(boolean useTranslucentNavBarInHome) {
        this.useTranslucentNavBarInHome = useTranslucentNavBarInHome;
    }

    public boolean isUseHomeBackground() {
        return useHomeBackground;
    }

    public void setUseHomeBackground(boolean useHomeBackground) {
        this.useHomeBackground = useHomeBackground;
    }

    /**
     * Read from the isClient key; together with isUseOnlyPasswordInClient it is the only client
     * setting stored here, and both are plain flags.
     */
    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public boolean isUseOnlyPasswordInClient() {
        return useOnlyPasswordInClient;
    }

    public void setUseOnlyPasswordInClient(boolean useOnlyPasswordInClient) {
        this.useOnlyPasswordInClient = useOnlyPasswordInClient;
    }

    public boolean isUseSearchInInfo() {
        return useSearchInInfo;
    }

    public void setUseSearchInInfo(boolean useSearchInInfo) {
        this.useSearchInInfo = useSearchInInfo;
    }

    public boolean isUseOnlyTopTitle() {
        return useOnlyTopTitle;
    }

    public void setUseOnlyTopTitle(boolean useOnlyTopTitle) {
        this.useOnlyTopTitle = useOnlyTopTitle;
    }

    public boolean isUseOnlyTopLogo() {
        return useOnlyTopLogo;
    }

    public void setUseOnlyTopLogo(boolean useOnlyTopLogo) {
        this.useOnlyTopLogo = useOnlyTopLogo;
    }

    public boolean isUseExternalNameObjectId() {
        return useExternalNameObjectId;
    }

    public void setUseExternalNameObjectId(boolean useExternalNameObjectId) {
        this.useExternalNameObjectId = useExternalNameObjectId;
    }

    public boolean isUseImageAsBackgroundInLogin() {
        return useImageAsBackgroundInLogin;
    }

    public void setUseImageAsBackgroundInLogin(boolean useImageAsBackgroundInLogin) {
        this.useImageAsBackgroundInLogin = useImageAsBackgroundInLogin;
    }

    public boolean isUseListViewAsDefault() {
        return useListViewAsDefault;
    }

    public void setUseListViewAsDefault(boolean useListViewAsDefault) {
        this.useListViewAsDefault = useListViewAsDefault;
    }

    public boolean isHideInfoLogos() {
        return hideInfoLogos;
    }

    public void setHideInfoLogos(boolean hideInfoLogos) {
        this.hideInfoLogos = hideInfoLogos;
    }

    public boolean isUseBeacons() {
        return useBeacons;
    }

    public void setUseBeacons(boolean useBeacons) {
        this.useBeacons = useBeacons;
    }

    public boolean isUseAbstractNumbers() {
        return useAbstractNumbers;
    }

    public void setUseAbstractNumbers(boolean useAbstractNumbers) {
        this.useAbstractNumbers = useAbstractNumbers;
    }

    public boolean isUseLanguageChooserInHome() {
        return useLanguageChooserInHome;
    }

    public void setUseLanguageChooserInHome(boolean useLanguageChooserInHome) {
        this.useLanguageChooserInHome = useLanguageChooserInHome;
    }

    public boolean isUseOnlyScheduleBlockInteractions() {
        return useOnlyScheduleBlockInteractions;
    }

    public void setUseOnlyScheduleBlockInteractions(boolean useOnlyScheduleBlockInteractions) {
        this.useOnlyScheduleBlockInteractions = useOnlyScheduleBlockInteractions;
    }

    public boolean isUseAskModeratorInAll() {
        return useAskModeratorInAll;
    }

    public void setUseAskModeratorInAll(boolean useAskModeratorInAll) {
        this.useAskModeratorInAll = useAskModeratorInAll;
    }

    public boolean isUseListViewInInfoAsDefault() {
        return useListViewInInfoAsDefault;
    }

    public void setUseListViewInInfoAsDefault(boolean useListViewInInfoAsDefault) {
        this.useListViewInInfoAsDefault = useListViewInInfoAsDefault;
    }

    public boolean isUseCenteredInfo() {
        return useCenteredInfo;
    }

    public void setUseCenteredInfo(boolean useCenteredInfo) {
        this.useCenteredInfo = useCenteredInfo;
    }

    public boolean isUsePresentationReleaseAfterLecture() {
        return usePresentationReleaseAfterLecture;
    }

    public void setUsePresentationReleaseAfterLecture(boolean usePresentationReleaseAfterLecture) {
        this.usePresentationReleaseAfterLecture = usePresentationReleaseAfterLecture;
    }

    public boolean isUsePresentationReleaseAtLecture() {
        return usePresentationReleaseAtLecture;
    }

    public void setUsePresentationReleaseAtLecture(boolean usePresentationReleaseAtLecture) {
        this.usePresentationReleaseAtLecture = usePresentationReleaseAtLecture;
    }

    /**
     * Read from the useUSTimeSettings key in the Booleans section and false for JSON-built
     * instances.
     */
    private boolean useUSTimeSettings;

    public boolean isUseUSTimeSettings() {
        return useUSTimeSettings;
    }

    public void setUseUSTimeSettings(boolean useUSTimeSettings) {
        this.useUSTimeSettings = useUSTimeSettings;
    }

    private boolean usePresenterFeedback;

    public boolean isUsePresenterFeedback() {
        return usePresenterFeedback;
    }

    public void setUsePresenterFeedback(boolean usePresenterFeedback) {
        this.usePresenterFeedback = usePresenterFeedback;
    }

    private boolean usePresenterFeedbackInAll;

    public boolean isUsePresenterFeedbackInAll() {
        return usePresenterFeedbackInAll;
    }

    public void setUsePresenterFeedbackInAll(boolean usePresenterFeedbackInAll) {
        this.usePresenterFeedbackInAll = usePresenterFeedbackInAll;
    }

    private boolean useBeaconRegistration;

    public boolean isUseBeaconRegistration() {
        return useBeaconRegistration;
    }

    public void setUseBeaconRegistration(boolean useBeaconRegistration) {
        this.useBeaconRegistration = useBeaconRegistration;
    }

    // Atlas
    private boolean useAtlas;

    /**
     * The plist constructor calls this getter after the Booleans block to decide whether to queue
     * the extra JSON download job, so it must be set before the Conference section is read.
     */
    public boolean isUseAtlas() {
        return useAtlas;
    }

    public void setUseAtlas(boolean useAtlas) {
        this.useAtlas = useAtlas;
    }

    private boolean useAtlasAskModerator;

    public boolean isUseAtlasAskModerator() {
        return useAtlasAskModerator;
    }

    public void setUseAtlasAskModerator(boolean useAtlasAskModerator) {
        this.useAtlasAskModerator = useAtlasAskModerator;
    }

    private boolean useAtlasAttenders;

    public boolean isUseAtlasAttenders() {
        return useAtlasAttenders;
    }

    public void setUseAtlasAttenders(boolean useAtlasAttenders) {
        this.useAtlasAttenders = useAtlasAttenders;
    }

    private boolean useAtlasAudienceResponse;

    public boolean isUseAtlasAudienceResponse() {
        return useAtlasAudienceResponse;
    }

    public void setUseAtlasAudienceResponse(boolean useAtlasAudienceResponse) {
        this.useAtlasAudienceResponse = useAtlasAudienceResponse;
    }

    private boolean useAtlasExhibitors;

    public boolean isUseAtlasExhibitors() {
        return useAtlasExhibitors;
    }

    public void setUseAtlasExhibitors(boolean useAtlasExhibitors) {
        this.useAtlasExhibitors = useAtlasExhibitors;
    }

    private boolean useAtlasHomeview;

    public boolean isUseAtlasHomeview() {
        return useAtlasHomeview;
    }

    public void setUseAtlasHomeview(boolean useAtlasHomeview) {
        this.useAtlasHomeview = useAtlasHomeview;
    }

    private boolean useAtlasInfo;

    public boolean isUseAtlasInfo() {
        return useAtlasInfo;
    }

    public void setUseAtlasInfo(boolean useAtlasInfo) {
        this.useAtlasInfo = useAtlasInfo;
    }

    private boolean useAtlasMyEvent;

    public boolean isUseAtlasMyEvent() {
        return useAtlasMyEvent;
    }

    public void setUseAtlasMyEvent(boolean useAtlasMyEvent) {
        this.useAtlasMyEvent = useAtlasMyEvent;
    }

    private boolean useAtlasMaps;

    public boolean isUseAtlasMaps() {
        return useAtlasMaps;
    }

    public void setUseAtlasMaps(boolean useAtlasMaps) {
        this.useAtlasMaps = useAtlasMaps;
    }

    private boolean useAtlasPush;

    public boolean isUseAtlasPush() {
        return useAtlasPush;
    }

    public void setUseAtlasPush(boolean useAtlasPush) {
        this.useAtlasPush = useAtlasPush;
    }

    private boolean useAtlasSchedule;

    /**
     * The plist constructor reads the field itself rather than this getter when deciding whether
     * to skip Rooms and Categories; both read the same value.
     */
    public boolean isUseAtlasSchedule() {
        return useAtlasSchedule;
    }

    public void setUseAtlasSchedule(boolean useAtlasSchedule) {
        this.useAtlasSchedule = useAtlasSchedule;
    }

    private boolean useAtlasSlidingMenu;

    public boolean isUseAtlasSlidingMenu() {
        return useAtlasSlidingMenu;
    }

    public void setUseAtlasSlidingMenu(boolean useAtlasSlidingMenu) {
        this.useAtlasSlidingMenu = useAtlasSlidingMenu;
    }

    private boolean useAtlasSplash;

    public boolean isUseAtlasSplash() {
        return useAtlasSplash;
    }

    public void setUseAtlasSplash(boolean useAtlasSplash) {
        this.useAtlasSplash = useAtlasSplash;
    }

    /**
     * These three flags come from the useHideExhibitorRooms, useShowBlockTitleInSchedule and
     * usePhotoInNotes keys read near the end of the Booleans block.
     */
    private boolean useHideExhibitorRooms;

    public boolean isUseHideExhibitorRooms() {
        return useHideExhibitorRooms;
    }

    public void setUseHideExhibitorRooms(boolean useHideExhibitorRooms) {
        this.useHideExhibitorRooms = useHideExhibitorRooms;
    }

    private boolean useShowBlockTitleInSchedule;

    public boolean isUseShowBlockTitleInSchedule() {
        return useShowBlockTitleInSchedule;
    }

    public void setUseShowBlockTitleInSchedule(boolean useShowBlockTitleInSchedule) {
        this.useShowBlockTitleInSchedule = useShowBlockTitleInSchedule;
    }

    private boolean usePhotoInNotes;

    public boolean isUsePhotoInNotes() {
        return usePhotoInNotes;
    }

    public void setUsePhotoInNotes(boolean usePhotoInNotes) {
        this.usePhotoInNotes = usePhotoInNotes;
    }

    private boolean useQRScannerInPeople;

    public boolean isUseQRScannerInPeople() {
        return useQRScannerInPeople;
    }

    public void setUseQRScannerInPeople(boolean useQRScannerInPeople) {
        this.useQRScannerInPeople = useQRScannerInPeople;
    }

    /**
     * Taken from the Conference exhibitorRatio key through getDoubleFromDic with 0.5 as the
     * fallback argument; the JSON constructor leaves it 0.0.
     */
    private double exhibitorLogoRatio;

    public double getExhibitorLogoRatio() {
        return exhibitorLogoRatio;
    }

    public void setExhibitorLogoRatio(double exhibitorLogoRatio) {
        this.exhibitorLogoRatio = exhibitorLogoRatio;
    }

    /**
     * Returns the stored list itself, so callers that change it also change what this object
     * holds, but not roomsMap.
     */
    public ArrayList<Room> getRooms() {
        return rooms;
    }

    /**
     * A plain HashMap lookup: returns null for an id that no room has, and for duplicate ids it
     * returns the room that setRooms saw last.
     */
    public Room getRoom(int id) {
        return roomsMap.get(id);
    }

    /**
     * Keeps the given list reference and rebuilds the index from scratch: clear first, then insert
     * in list order, so a later room with the same id replaces an earlier one in the map.
     */
    public void setRooms(ArrayList<Room> rooms) {
        this.rooms = rooms;
        roomsMap.clear();
        for (Room room : rooms) {
            roomsMap.put(room.getId(), room);
        }
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    /**
     * Returns a new list holding only categories with non-negative ids, in their original order;
     * for ids -1, 2, 5 it returns the categories with ids 2 and 5.
     */
    public ArrayList<Category> getCategoriesWithoutNotSpec() {
        ArrayList<Category> categoriesList = new ArrayList<>();
        for (Category category : categories) {
            if (category.getId() >= 0) {
                categoriesList.add(category);
            }
        }
        return categoriesList;
    }

    /**
     * Stores the list and copies every non-empty category color into categoryColorsId under the
     * category id. Entries are only added or overwritten, never removed, so ids absent from the
     * new list keep their old colors in the map.
     */
    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
        for (Category category : categories) {
            if (category.getColor().length() > 0) {
                categoryColorsId.put(category.getId(), category.getColor());
            }
        }
    }

    /**
     * Scans the category list in order and parses the color of the first category with the
     * matching id and a non-empty color, skipping earlier matches with empty colors; for entries
     * (4, "") then (4, "#AABBCC") it returns the second one. Unlike getCategoryColor(int), it
     * ignores categoryColorsId and accepts negative ids.
     */
    public int getCategoryColorNew(int categoryId) {
        for (Category category : categories) {
            if (category.getId() == categoryId && category.getColor().length() > 0) {
                return Color.parseColor(category.getColor());
            }
        }
        return 0;
    }

    /**
     * Starts as an empty list and is replaced only when the plist has a SupportedLanguages array.
     */
    private ArrayList<String> supportedLanguages = new ArrayList<>();

    public ArrayList<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    public void setSupportedLanguages(ArrayList<String> supportedLanguages) {
        this.supportedLanguages = supportedLanguages;
    }

    // Colors

    public int colorMainColor;
    /**
     * The color fields are public and read directly; each holds a packed ARGB int in the form used
     * by android.graphics.Color, and stays 0 unless the plist Colors block assigns it.
     */
    public int colorSecondColor;
    public int colorTextColor;
    public int colorHomeButtonBack;
    public int colorHomeBackground;
    public int colorHomeButtonBackStart;
    public int colorHomeButtonBackEnd;
    public int colorHomeButtonFront;
    public int colorHomeButtonFrontStart;
    public int colorHomeButtonFrontEnd;
    public int colorHomeButtonText;
    public int colorNavigationButtonBack;
    public int colorNavigationButtonFront;
    public int colorNavigationBarBack;
    public int colorNavigationBarFront;
    public int colorBackgroundDark;
    public int colorBackgroundLight;
    public int colorBackgroundBottom;
    public int colorBackgroundTop;
    public int colorTableHeaderBack;
    public int colorTableHeaderFront;
    public int colorTableSeparatorColor;
    public int colorCellLight;
    public int colorCellDark;
    public int colorCellLabelMain;
    public int colorCellLabelDefault;
    public int colorCellButtonBack;
    public int colorCellButtonFront;
    public int colorStarNormal;
    public int colorStarSelected;
    public int colorStarCounterNormal;
    public int colorStarCounterSelected;
    public int colorDisclosure;
    public int colorTabButtonNormal;
    public int colorTabButtonSelected;
    public int colorTabImageNormal;
    public int colorTabImageSelected;
    public int colorTabTextNormal;
    public int colorTabTextSelected;
    public int colorCategoryTabBackground;
    public int colorBorder;
    public int colorScheduleDayBackNormal;
    public int colorScheduleDayBackSelected;
    public int colorScheduleDayTextNormal;
    public int colorScheduleDayTextSelected;
    public int colorDefaultIcon;
    public int colorMapPinNormal;
    public int colorMapPinSelected;
    public int colorMapPinFavorited;
    public int colorBadgeString;
    public int colorBadgeFrame;
    public int colorBadgeInset;
    public int colorSplashText;
    public int colorSplashSpinner;
    public int colorSplashBackgroundTop;
    public int colorSplashBackgroundBottom;
    public int colorGsEventBackgroundCenter;
    public int colorGsEventBackgroundEnd;
    public int colorGsEventBackgroundStart;
    public int colorGsEventTextAuthor;
    public int colorGsEventTextTitle;
    public int colorGsHourLine;
    public int colorGsRoomBackground;
    public int colorGsRoomText;
    public int colorGsTimeBackground;
    public int colorGsTimeText;
    public int colorTabImageStarUnselected;
    public int colorTabImageStarSelected;
    public int colorTabbedViewBackground;
    public int colorTabbedViewSegmentBackgroundNormal;
    public int colorTabbedViewSegmentBackgroundSelected;
    public int colorTabbedViewSegmentForegroundNormal;
    public int colorTabbedViewSegmentForegroundSelected;
    public int colorTabbedViewSegmentDivider;
    public int colorTabbedViewMainTopBackground;
    public int colorTabbedViewMainTopForeground;
    public int colorTabbedViewMainMidBackground;
    public int colorTabbedViewMainMidForeground;
    public int colorTabbedViewMainInfoForeground;
    public int colorTabbedViewMainInfoBackground;
    public int colorTabbedViewCellGroupBackground;
    public int colorTabbedViewCellGroupForeground;
    public int colorTabbedViewCellSingleForeground;
    public int colorTabbedViewCellSingleBackground;
    public int colorTabbedViewCellSingleImageNormal;
    public int colorTabbedViewCellSingleImageSelected;
    public int colorSlidingMenuHeaderBackground;
    public int colorSlidingMenuHeaderFront;
    public int colorSlidingMenuMainBackground;
    public int colorSlidingMenuMainFront;
    public int colorSignInBackgroundBottom;
    public int colorSignInBackgroundTop;
    public int colorSignInFieldForeground;
    public int colorSignInFieldBackground;
    public int colorSignInButtonForeground;
    public int colorSignInButtonBackground;
    public int colorHomeBackgroundTop;
    public int colorHomeBackgroundBottom;
    public int colorHomeNavigationBarBack;
    public int colorHomeNavigationBarFront;
    public int colorMentometerButtonFront;
    public int colorMentometerButtonBack;
    public int colorMentometerButtonAFront;
    public int colorMentometerButtonABack;
    public int colorMentometerButtonBFront;
    public int colorMentometerButtonBBack;
    public int colorOptionBarButtonFront;
    public int colorOptionBarButtonBack;
    public int colorSpanningSchedule;
    public int colorSpanningScheduleFront;
}
