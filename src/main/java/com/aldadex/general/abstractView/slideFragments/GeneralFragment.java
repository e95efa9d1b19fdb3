/*
 * Builds the first page of an event's detail view. It reads the event passed in the host
 * activity's intent, fills the title, time, room, category, people and description views, and
 * wires action rows and links to other screens. onCreateView lays everything out once, while
 * fillEvents rebuilds the child-event rows on every resume and after each star tap. fillEvents
 * also stores the child list in mEventsList, which the learning-goal text and the session feedback
 * chooser read. ChoiceListAdapter turns settings and event flags into an ordered list of action
 * ids, and one click listener dispatches on the id each row carries as its view id. The ask dialog
 * serves three send paths chosen by two flags, and the session feedback chooser stores the picked
 * event in a field before opening that dialog.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.Comparators.TimeComparator;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.cme.CMEHelper;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.googleMapsView.GoogleMapsView;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mentometer.MentometerVote;
import com.aldadex.general.mentometer.MentometerVoteFragment;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.LongShortCombo;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Utility;
import com.aldadex.general.threads.AskModeratorThread;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * The first fragment in the description view
 */
public class GeneralFragment extends Fragment {

    /**
     * Log tag, also read by the static nested adapter, which has no fragment instance of its own.
     */
    public final static String TAG = "GeneralFragment";

    /**
     * The event shown by this page, taken from the host activity's intent in onCreateView; every
     * section and action reads it.
     */
    private PdfObject pdf;

    /**
     * Static so the static nested adapters can load strings through it. Each onCreateView
     * overwrites it, so it holds the activity of whichever instance built its view last.
     */
    private static Activity mActivity;

    private Global appState;

    /**
     * File the camera writes into. It is set when the picture row is tapped and read in
     * onActivityResult, so it is saved in the instance state to survive recreation between the
     * request and the result.
     */
    private Uri outputFileUri;
    /**
     * Preferences key under which every taken photo URI is kept as one JSON string array.
     */
    public final static String PHOTO_ARRAY = "photo_array";
    /**
     * Running photo number, mirrored in preferences under photo_count; each new picture file is
     * named after it, so 5 gives 5.jpg in the picture folder.
     */
    private int count;
    /**
     * Request code matched in onActivityResult to recognise the camera result.
     */
    private int TAKE_PHOTO_CODE = 10;

    private ImageView starButton;
    private LinearLayout mEventsLayout;
    private ImageView toggleArrow;
    /**
     * Child events of this event, replaced on every fillEvents call; null until fillEvents first
     * runs. The learning-goal text and the session feedback chooser read it.
     */
    private ArrayList<PdfObject> mEventsList;
    /**
     * Result of Helper.showEventsInGeneral for the latest child list; when false, fillEvents adds
     * no rows.
     */
    private boolean mEventsInGeneral;

    /**
     * Action-row adapter; the row click listener calls notifyDataSetChanged on it after a favorite
     * toggle.
     */
    private ChoiceListAdapter adapter;

    /**
     * The ask dialog currently shown. The send and cancel listeners dismiss through this field, so
     * it must be assigned before either button can be tapped.
     */
    private AlertDialog dialog;

    private ScrollView scrollview;

    /**
     * Selected category ids for the current project, used to pick each child row's color.
     */
    private HashSet<Integer> mFiltersSelected;

    /**
     * Event picked in the session feedback chooser. It is set before showAskModerator(true, false)
     * runs, and the send path reads its id.
     */
    private PdfObject selectedSessionFeedbackEvent;

    /**
     * Chooser dialog; its row listener dismisses it before opening the ask dialog.
     */
    private MaterialDialog sessionfFeedbackDialog;

    private SettingsList sl;

    private RecyclerView recyclerView;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only stored once a photo has been requested; onCreateView restores it under the same
        // key.
        if (outputFileUri != null) outState.putParcelable("output_file_uri", outputFileUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate (R.layout.slide_abstract_general, container, false);
        Helper.setBackgroundColorToView(rootView.findViewById(R.id.main_background));

        // Everything below depends on the event passed as the pdf extra of the host activity's
        // intent.
        pdf = (PdfObject) getActivity().getIntent().getExtras().get("pdf");

        appState = (Global) getActivity().getApplicationContext();
        // Restores the pending camera target when the fragment is recreated, so a result that
        // arrives after recreation still finds its file.
        if (savedInstanceState != null && savedInstanceState.containsKey("output_file_uri")) {
            outputFileUri = savedInstanceState.getParcelable("output_file_uri");
        }

        sl = appState.getSL();

        // Loaded once per view creation; a later filter change shows up only after the view is
        // rebuilt.
        mFiltersSelected = appState.getSelectedCategoriesIdNew(appState.getProjectName());

        // Refreshes the static activity reference the nested adapters use for strings.
        mActivity = getActivity();
        
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);

        // Photos go to picFolder under the public pictures directory. mkdirs creates it when
        // absent, and its boolean result is not checked.
        String dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/picFolder/";
        File newdir = new File(dir);
        newdir.mkdirs();
        // Restores the photo counter so file names continue from the last number stored.
        count = appState.getSharedPreferences().getInt("photo_count", 0);



        // One listener serves every action row. getView sets each row's view id to its action
        // constant, so this switch dispatches on v.getId().
        OnClickListener cellClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case ChoiceListAdapter.HEADER:
                        break;
                    case ChoiceListAdapter.ADD_TO_EVENT:
                        // Toggles the favorite, then refreshes the list so an add or remove row is
                        // re-bound against the new state.
                        appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
                        adapter.notifyDataSetChanged();
                        break;
                    // Selects the action bar navigation item at the position where 101 appears in
                    // the host activity's page list.
                    case ChoiceListAdapter.EDIT_NOTE:
                        ((AppCompatActivity)getActivity()).getSupportActionBar()
                                .setSelectedNavigationItem(((AbstractSlideView)getActivity()).getPages().indexOf(101));
                        break;
                    case ChoiceListAdapter.SEE_MAP:
                        LogHelper.debug(TAG, "See map");
                        // Room lookup for the map row: Google Maps rooms open GoogleMapsView with
                        // only the room id, and other rooms open MapMain with the map object and
                        // the room id.
                        MapRoomObject mo = appState.getMapRoomObjectFromId(pdf.getRoomId(), appState.getProjectName());
                        MapObject map = appState.getMapObjectFromMapRoomObject(mo, appState.getProjectName());
                        if (mo.isGoogleMaps()) {
                            Intent intent = new Intent(getActivity(), GoogleMapsView.class);
                            intent.putExtra("location_id", pdf.getRoomId());
                            LogHelper.debug(TAG, "seeGoogleMapOnClick() - Schedule. MO: " + map + ", roomId: " + pdf.getRoomId());
                            startActivity(intent);
                        }
                        else {
                            Intent intent = new Intent(getActivity(), MapMain.class);
                            intent.putExtra("map_object", map);
                            intent.putExtra("room", pdf.getRoomId());
                            LogHelper.debug(TAG, "seeMapOnClick() - Schedule. MO: " + map + ", roomId: " + pdf.getRoomId());
                            startActivity(intent);
                        }
                        break;
                    case ChoiceListAdapter.ASK_MODERATOR:
                        // The moderator question path: neither session feedback nor message to
                        // submitter.
                        LogHelper.debug("GeneralFragment", "Ask Moderator");
                        showAskModerator(false, false);
                        break;
                    case ChoiceListAdapter.MENTOMETER:
                        LogHelper.debug("GeneralFragment", "Mentometer");
                        showMentometer();
                        break;
                    case ChoiceListAdapter.SESSION_FEEDBACK:
                        LogHelper.debug("GeneralFragment", "Session feedback");
                        showSessionFeedback();
                        break;
                    case ChoiceListAdapter.MESSAGE_TO_SUBMITTER:
                        LogHelper.debug("GeneralFragment", "Message to submitter");
                        // Same dialog, but the name field becomes a required email address and the
                        // message goes to the submitter.
                        showAskModerator(false, true);
                        break;
                    case ChoiceListAdapter.TAKE_PICTURE:
                        // The counter is increased and committed before the camera opens, so the
                        // next picture gets a new number even when this one is cancelled.
                        count++;
                        appState.getSharedPreferences().edit().putInt("photo_count", count).commit();
                        String file = dir + count + ".jpg";
                        File newfile = new File(file);
                        try {
                            // Creates the empty target file up front; an IOException is ignored
                            // and the camera is still started.
                            newfile.createNewFile();
                        }
                        catch (IOException e) {}

                        // Kept in a field because onActivityResult only receives the result code,
                        // and it must know which file to record.
                        outputFileUri = Uri.fromFile(newfile);

                        // With EXTRA_OUTPUT the camera app writes the full image to the given URI
                        // instead of returning a thumbnail.
                        Intent cameraIntnet = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntnet.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(cameraIntnet, TAKE_PHOTO_CODE);
                        break;
                    case ChoiceListAdapter.SHARE:
                        LogHelper.debug("GeneralFragment", "Share");
                        appState.share(pdf.getTitle(), pdf.geteInfo(), getActivity());
                        break;
                    case ChoiceListAdapter.URL:
                        // getView attaches the row's LongShortCombo under the my_event tag key.
                        // Its long string chooses the action: any @ sends mail, else a tel:
                        // anywhere places a call, else the browser opens. A string with both @ and
                        // tel: therefore goes to mail.
                        LongShortCombo lsc = (LongShortCombo) v.getTag(R.string.my_event);
                        LogHelper.debug("GeneralFragment", "URL onClick: " + lsc.getShortStr() + ", " + lsc.getLongStr());
                        String webAddress = lsc.getLongStr();
                        if (webAddress.contains("@")) {
                            appState.sendMail(webAddress, getActivity());
                        }
                        else if (webAddress.contains("tel:")) {
                            appState.makeCall(webAddress, getActivity());
                        }
                        else {
                            AbstractSlideView activity = (AbstractSlideView) getActivity();
                            // Clears the host activity's splash flag before handing the address to
                            // the browser.
                            activity.shouldShowSplash = false;
                            appState.openBrowser(webAddress, "", activity);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        ListView contactList = (ListView) rootView.findViewById(R.id.slide_general_contact_list);
        // The exhibitor argument is null, so the adapter builds its rows from this event alone.
        adapter = new ChoiceListAdapter(getActivity(), R.layout.slide_option_cell, pdf, null, cellClickListener);
        contactList.setAdapter(adapter);
        // Sizes the list from the total height of its rows through Utility, so all rows show
        // without the list scrolling on its own.
        Utility.setListViewHeightBasedOnChildren(contactList);

        // Hide contact layout if nothing inside
        RelativeLayout contactLayout = (RelativeLayout) rootView.findViewById(R.id.slide_general_contact_layout);
        // The whole contact section is hidden when the adapter produced no action rows.
        if (adapter.getCount() == 0) {
            contactLayout.setVisibility(View.GONE);
        }
        else {
            contactLayout.setVisibility(View.VISIBLE);
        }

        scrollview = (ScrollView) rootView.findViewById(R.id.slide_general_scroll_view);

        TextView titleText = (TextView) rootView.findViewById(R.id.slide_general_title_text);
        // The numbered title is used only when the setting is on and the event has a non-empty
        // abstract number.
        if (sl.isUseAbstractNumbers() && pdf.getAbstractNbr().length() > 0) {
            titleText.setText(pdf.getTitleWithAbstractNbr());
        }
        else {
            titleText.setText(pdf.getTitle());
        }

        TextView authorText = (TextView) rootView.findViewById(R.id.slide_general_author_text);
        TextView moderatorText = (TextView) rootView.findViewById(R.id.slide_general_moderator_text);
        TextView subjectsText = (TextView) rootView.findViewById(R.id.slide_general_subjects_text);

        // Shows a tappable link to the parent event when this event belongs to one.
        setParentText(rootView);

        LogHelper.debug(TAG, "Events in general tab: " + appState.getSL(appState.getProjectName()).isEventsInGeneral());
        mEventsLayout = (LinearLayout) rootView.findViewById(R.id.slide_general_events_layout);
        // When the setting is off the events section is hidden here. mEventsList is still filled
        // later by onResume, which the session feedback chooser uses.
        if (appState.getSL(appState.getProjectName()).isEventsInGeneral()) {
            fillEvents();
        }
        else {
            mEventsLayout.setVisibility(View.GONE);
        }

        LogHelper.debug(TAG, "isClickOnAuthors: " + sl.isClickableNameObjects());
        // In this branch people become ClickableSpans that open their author pages;
        // LinkMovementMethod is what routes taps on the text to those spans.
        if (sl.isClickableNameObjects()) {
            subjectsText.setMovementMethod(LinkMovementMethod.getInstance());
            authorText.setMovementMethod(LinkMovementMethod.getInstance());
            moderatorText.setMovementMethod(LinkMovementMethod.getInstance());

            // Each section is hidden when its builder returns empty text, so no empty label
            // remains on screen.
            SpannableStringBuilder authors = getAuthorsAndCoAuthorsClickable();
            if (authors.length() > 0) {
                authorText.setText(authors);
            }
            else {
                authorText.setVisibility(View.GONE);
            }

            SpannableStringBuilder moderators = getModeratorsClickable();
            if (moderators.length() > 0) {
                moderatorText.setText(moderators);
            }
            else {
                moderatorText.setVisibility(View.GONE);
            }

            SpannableStringBuilder subjects = getSubjectInfoClickable();
            if (subjects.length() > 0) {
                subjectsText.setText(subjects);
            }
            else {
                subjectsText.setVisibility(View.GONE);
            }

            WebView webview = (WebView) rootView.findViewById(R.id.slide_general_web_view);
            String eInfo = pdf.geteInfo();
            // Learning goals are prepended only when child events exist and the cme_client string
            // resource equals the value compared here. Each child's self-test learning text is
            // collected, and children without a self-test are skipped.
            if (mEventsList != null && mEventsList.size() > 0 && getString(R.string.cme_client).equals("kardvask")) {
                ArrayList<String> learningList = new ArrayList<>();
                for (int i = 0; i < mEventsList.size(); i++) {
                    // This local shadows the field, so inside the loop pdf is the child event, not
                    // the page's event.
                    PdfObject pdf = mEventsList.get(i);
                    CMESelfTest selfTest = CMEHelper.getSelfTestToSessionId(appState.getLoggedInCMEUser(),
                            getString(R.string.cme_client),
                            pdf.getId(),
                            appState);
                    if (selfTest != null) {
                        learningList.add(selfTest.getLearning());
                    }
                }

                String learningStr = "";

                // Test if all equal
                boolean allEqual = true;
                // Compares neighbours only: if every adjacent pair matches, all entries match.
                // Lists of zero or one item keep allEqual true.
                for (int i = 0; i < learningList.size() - 1; i++) {
                    if (!learningList.get(i).equals(learningList.get(i + 1))) {
                        allEqual = false;
                        break;
                    }
                }
                // Equal goals print once; for example A, A gives A<br/>, while A, B gives 1:
                // A<br/>2: B<br/>. An empty list falls to the numbered loop and adds nothing.
                if (allEqual && learningList.size() > 0) {
                    learningStr += learningList.get(0) + "<br/>";
                }
                else {
                    // If not equal, print via numbers
                    for (int i = 0; i < learningList.size(); i++) {
                        learningStr += (i + 1) + ": " + learningList.get(i) + "<br/>";
                    }
                }
                // Adds a bold heading and the goals ahead of the description; when no child had a
                // self-test, learningStr stays empty and eInfo is unchanged.
                if (learningStr.length() > 0) {
                    learningStr = "<br/><strong>Lärandemål:</strong>" + "<br/>" + learningStr + "<br/>";
                    eInfo = learningStr + eInfo;
                }
            }

            // The HTML is wrapped in a zero-margin body so it lines up with the native views; with
            // no text at all the web view is hidden.
            if (eInfo.length() > 0) {
                webview.loadDataWithBaseURL(null, "<body style=\"margin: 0px;\">" + eInfo + "</body>",
                        "text/html", "utf-8", "about:blank");
            }
            else {
                webview.setVisibility(View.GONE);
            }
        }
        else {
            // Plain branch: subjects are not shown at all, and people appear as plain text without
            // links.
            subjectsText.setVisibility(View.GONE);

            String authors = pdf.getAuthorsAndCoAuthors();
            LogHelper.debug("GeneralFragment", "Authors: " + pdf.getAuthorsAndCoAuthors());
            if (authors.length() > 0) {
                authorText.setVisibility(View.VISIBLE);
                authorText.setText(authors);
            }
            else {
                authorText.setVisibility(View.GONE);
            }

            LogHelper.debug("GeneralFragment", "Moderators: " + pdf.getAuthorsAndCoAuthors());
            // Moderator names as one string; the heading turns plural when the array has more than
            // one entry.
            String moderatorText2 = pdf.getModeratorFirstLast();
            if (moderatorText2.length() > 0) {
                moderatorText.setVisibility(View.VISIBLE);
                if (pdf.getModeratorsArray().size() > 1) {
                    moderatorText.setText(Html.fromHtml("<b>" + getString(R.string.moderators) + "</b> " + moderatorText2));
                }
                else {
                    moderatorText.setText(Html.fromHtml("<b>" + getString(R.string.moderator) + "</b> " + moderatorText2));
                }
            }
            else {
                moderatorText.setVisibility(View.GONE);
            }

            WebView webview = (WebView) rootView.findViewById(R.id.slide_general_web_view);
            String fullStr = "";
            // Session info and description are joined by a blank line only when both exist. Info X
            // and description Y give X<br><br>Y; a single one is used as it is.
            String info = pdf.getSessionInfo(true);
            if (info.length() > 0) {
                fullStr = info;
            }
            String eInfo = pdf.geteInfo();
            if (eInfo.length() > 0) {
                if (info.length() > 0) {
                    fullStr += "<br><br>";
                }
                fullStr += eInfo;
            }
            LogHelper.debug("GeneralFragment", "eInfo: " + fullStr);
            // Same zero-margin wrapping as in the clickable branch; the web view is hidden when
            // both parts are empty.
            if (fullStr.length() > 0) {
                webview.loadDataWithBaseURL(null, "<body style=\"margin: 0px;\">" + fullStr + "</body>",
                        "text/html", "utf-8", "about:blank");
            }
            else {
                webview.setVisibility(View.GONE);
            }
        }

        starButton = (ImageView) rootView.findViewById(R.id.slide_general_add_to_event_image);
        // A favorite shows the selected star. A non-favorite shows the plain star, hidden when the
        // personal import star setting is on. newDrawable gives this view its own instance from
        // the shared constant state.
        if (appState.pdfIsInFavorites(pdf)) {
            starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
            starButton.setVisibility(View.VISIBLE);
        } else {
            starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
            if (sl.isUsePersonalImportStar()) {
                starButton.setVisibility(View.GONE);
            }
        }

        // The star is tappable only without the personal import star. The icon is swapped from the
        // state read before the toggle, then the toggle runs, so icon and stored state stay in
        // step.
        if (!sl.isUsePersonalImportStar()) {
            starButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (appState.pdfIsInFavorites(pdf)) {
                        starButton.setImageDrawable(appState.getStar().getConstantState().newDrawable());
                    } else {
                        starButton.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
                    }
                    appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
                }
            });
        }

        RelativeLayout mapLayout = (RelativeLayout) rootView.findViewById(R.id.slide_general_map_layout);

        TextView timeTextView = (TextView) rootView.findViewById(R.id.slide_general_time_text);
        // A negative scheme detail means no schedule day. Events with short type PU then show the
        // poster time text, and others show their time string uppercased.
        if (pdf.getSchemeDetail() < 0) {

            if (pdf.getTypeShort().equals("PU"))
                timeTextView.setText(getString(R.string.poster_time));
            else
                timeTextView.setText(pdf.getTime().toUpperCase());
        }
        else {
            // Otherwise scheme detail indexes the day names, so a value of 1 shows
            // dayStrings.get(1), a space and the time, all uppercased. US settings build the time
            // from start and end hour and minute instead.
            ArrayList<String> dayStrings = DateHelper.getDayStringsToSchedule();
            if (sl.isUseUSTimeSettings()) {
                timeTextView.setText((dayStrings.get(pdf.getSchemeDetail()) + " " +
                        DateHelper.convertToUSTimeFormat(pdf.getStartHour(), pdf.getStartMinute(),
                                pdf.getEndHour(), pdf.getEndMinute())).toUpperCase());
            }
            else {
                timeTextView.setText((dayStrings.get(pdf.getSchemeDetail()) + " " +
                        pdf.getTime()).toUpperCase());
            }
        }

        // Looks up the same view id as mapLayout above.
        RelativeLayout mapRoomLayout = (RelativeLayout) rootView.findViewById(R.id.slide_general_map_layout);
        TextView mapRoomTextView = (TextView) rootView.findViewById(R.id.slide_general_map_text);
        // A room name of # hides the room row entirely.
        if (!pdf.getRoomName().equals("#")) {
            mapRoomTextView.setText(pdf.getRoomName().toUpperCase());
            mapRoomLayout.setVisibility(View.VISIBLE);

            MapRoomObject mapRoomObject = appState.getMapRoomObjectFromId(pdf.getRoomId(),
                    appState.getProjectName());
            // The room text becomes a link when the room id is among the map room ids or its map
            // entry uses Google Maps; Google Maps wins when both apply.
            boolean showMap = appState.getMapRoomIds().contains(pdf.getRoomId());
            if (showMap || (mapRoomObject != null &&
                    mapRoomObject.isGoogleMaps())) {
                // Underline room text.
                mapRoomTextView.setPaintFlags(mapRoomTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                if (mapRoomObject != null && mapRoomObject.isGoogleMaps()) {
                    mapRoomLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), GoogleMapsView.class);
                            intent.putExtra("location_id", pdf.getRoomId());
                            LogHelper.debug(TAG, "seeGoogleMapOnClick() - Schedule. roomId: " + pdf.getRoomId());
                            startActivity(intent);
                        }
                    });
                }
                else if (showMap) {
                    mapRoomLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), MapMain.class);
                            // The map objects are looked up at tap time rather than when the
                            // listener is created.
                            MapRoomObject mo = appState.getMapRoomObjectFromId(pdf.getRoomId(),
                                    appState.getProjectName());
                            MapObject map = appState.getMapObjectFromMapRoomObject(mo,
                                    appState.getProjectName());
                            intent.putExtra("map_object", map);
                            intent.putExtra("room", pdf.getRoomId());
                            LogHelper.debug(TAG, "seeMapOnClick() - Schedule. MO: " + map + ", roomId: " + pdf.getRoomId());
                            startActivity(intent);
                        }
                    });
                }
            }


        } else {
            mapRoomLayout.setVisibility(View.GONE);
        }

        RelativeLayout categoryLayout = (RelativeLayout) rootView.findViewById(R.id.slide_general_category_layout);
        TextView categoryTextView = (TextView) rootView.findViewById(R.id.slide_general_category_text);
        // Category names are uppercased and joined with a comma and space, so Heart and Lung give
        // HEART, LUNG. With no categories the row is hidden and its text cleared.
        if (pdf.getCategories().size() > 0) {
            String categoryText = "";
            for (int i = 0; i < pdf.getCategories().size(); i++) {
                categoryText += ((Category) pdf.getCategories().get(i)).getName().toUpperCase();
                if (i != pdf.getCategories().size() - 1) {
                    categoryText += ", ";
                }
            }
            categoryLayout.setVisibility(View.VISIBLE);
            categoryTextView.setText(categoryText);
        } else {
            categoryLayout.setVisibility(View.GONE);
            categoryTextView.setText("");
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Rebuilds the child rows on every resume, so star changes made in screens opened from
        // here show on return. It also sets mEventsList even when the events section is hidden.
        fillEvents();

        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Appends the new photo's URI to the JSON array stored in preferences: the array is read,
        // one entry is added, and the whole array is written back, so two stored URIs become
        // three.
        if (requestCode == TAKE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            LogHelper.debug("GeneralFragment", "Picture saved");

            SharedPreferences sharedPreferences = appState.getSharedPreferences();

            List<String> list = new ArrayList<>();
            if (sharedPreferences.contains(PHOTO_ARRAY)) {
                String[] arr = new Gson().fromJson(sharedPreferences.getString(PHOTO_ARRAY, ""),
                        String[].class);
                list = new ArrayList<>(Arrays.asList(arr));
            }
            list.add(outputFileUri.toString());

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PHOTO_ARRAY, new Gson().toJson(list.toArray()));
            editor.commit();
        }
    }

    /**
     * Action rows for an event, or contact rows for an exhibitor when no event is given. Rows come
     * from the ids list built in the constructor, and getCount is overridden to its size, so the
     * ArrayAdapter's own item list is not filled.
     */
    public static class ChoiceListAdapter extends ArrayAdapter<String> {

        /**
         * Row kinds. Each row's view id is set to one of these values and the fragment's listener
         * switches on it, so the values must stay distinct.
         */
        public static final int HEADER             = 0x00;
        public static final int ADD_TO_EVENT       = 0x01;
        public static final int EDIT_NOTE          = 0x02;
        public static final int SEE_MAP            = 0x03;
        public static final int ASK_MODERATOR      = 0x04;
        public static final int MENTOMETER         = 0x05;
        public static final int TAKE_PICTURE       = 0x06;
        public static final int SHARE              = 0x07;
        public static final int URL                = 0x08;
        public static final int SESSION_FEEDBACK   = 0x09;
        public static final int MESSAGE_TO_SUBMITTER = 0x0A;

        private PdfObject pdf;
        /**
         * Exhibitor whose contact list becomes URL rows; it is consulted only when the event is
         * null.
         */
        private ExhibitorObject eo;

        private LayoutInflater mInflater;
        private Global appState;

        /**
         * One entry per row in display order. URL appears once per link and is always added last,
         * which getView relies on when it maps URL rows by their distance from the end.
         */
        private ArrayList<Integer> ids;
        /**
         * Shared click listener, set on every row; the row's view id tells it which action was
         * tapped.
         */
        private OnClickListener listener;

        private Drawable noteIcon;
        private Drawable noteIconSelected;
        private Drawable mapIcon;
        private Drawable moderatorIcon;
        private Drawable cameraIcon;
        private Drawable shareIcon;
        private Drawable wwwIcon;
        private Drawable telIcon;
        private Drawable mailIcon;
        private Drawable mentometerIcon;
        private Drawable feedbackIcon;
        private Drawable messageToSubmitterIcon;


        /**
         * Row order is ask moderator, session feedback, mentometer, message to submitter, then one
         * URL per link. With the only-schedule-block-interactions setting, the interaction rows
         * appear only for events with a negative block id whose type is not Annat.
         */
        public ChoiceListAdapter(Context context, int resource, PdfObject pdf,
                                 ExhibitorObject eo, OnClickListener listener) {
            super(context, resource);
            this.pdf = pdf;
            this.eo = eo;
            this.listener = listener;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appState = (Global) context.getApplicationContext();
            SettingsList sl = appState.getSL();
            ids = new ArrayList<>();

            if (pdf != null) {
                // Ask a question
                LogHelper.debug(TAG, "CL: " + sl.isUseAskModerator() + ", pdf: " + pdf.isAskModerator() + ", inAll: " + sl.isUseAskModeratorInAll() + ", sl.isUseOnlyScheduleBlockInteractions(): " + sl.isUseOnlyScheduleBlockInteractions());
                // Ask moderator shows for every event with the in-all setting, or when both the
                // event flag and the general setting are on.
                if (sl.isUseAskModeratorInAll() ||
                        (pdf.isAskModerator() && sl.isUseAskModerator())) {
                    if (sl.isUseOnlyScheduleBlockInteractions()) {
                        if (pdf.getBlockId() < 0 && !pdf.getType().equals("Annat")) {
                            ids.add(ASK_MODERATOR);
                        }
                    }
                    else {
                        ids.add(ASK_MODERATOR);
                    }
                }

                // Session feedback depends on the settings alone; the event's own flags are not
                // consulted.
                if (sl.isUsePresenterFeedback() || sl.isUsePresenterFeedbackInAll()) {
                    if (sl.isUseOnlyScheduleBlockInteractions()) {
                        if (pdf.getBlockId() < 0 && !pdf.getType().equals("Annat")) {
                            ids.add(SESSION_FEEDBACK);
                        }
                    }
                    else {
                        ids.add(SESSION_FEEDBACK);
                    }
                }

                // Mentometer (votes)
                if (sl.isUseMentometer()) {
                    if (sl.isUseOnlyScheduleBlockInteractions()) {
                        if (pdf.getBlockId() < 0 && !pdf.getType().equals("Annat")) {
                            ids.add(MENTOMETER);
                        }
                    }
                    else {
                        ids.add(MENTOMETER);
                    }
                }

                // Both restrictions can apply together: abstract-only needs an approved abstract,
                // and poster-only needs short type PU. Failing either removes the row.
                if (sl.isUseContactAuthor()) {
                    boolean showContactAuthor = true;
                    if (sl.isUseContactAuthorAbstractOnly()) {
                        if (!pdf.isAbstractApproved()) {
                            showContactAuthor = false;
                        }
                    }

                    if (sl.isUseContactAuthorPosterOnly()) {
                        if (!pdf.getTypeShort().equals("PU")) {
                            showContactAuthor = false;
                        }
                    }

                    if (showContactAuthor) {
                        ids.add(MESSAGE_TO_SUBMITTER);
                    }
                }

                // Url options
                if (pdf.getUrls().size() > 0) {
                    for (int i = 0; i < pdf.getUrls().size(); i++) {
                        ids.add(URL);
                    }
                }
            }

            else if (eo != null && eo.getContactArray().size() > 0) {
                for (int i = 0; i < eo.getContactArray().size(); i++) {
                    ids.add(URL);
                }
            }

            Resources res = context.getResources();
            // mutate gives each icon its own state, so the color filter does not tint other users
            // of the same resource.
            noteIcon = res.getDrawable(R.drawable.icon_note).getConstantState().newDrawable().mutate();
            // Tint for the plain icons; noteIcon is filtered with Color.BLACK directly instead.
            int color = res.getColor(R.color.black);
            noteIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            // A note that exists is shown with the note icon tinted in the selected star color.
            int colorSelected = res.getColor(R.color.starSelected);
            noteIconSelected = res.getDrawable(R.drawable.icon_note).getConstantState().newDrawable().mutate();
            noteIconSelected.setColorFilter(colorSelected, PorterDuff.Mode.SRC_ATOP);
            mapIcon = res.getDrawable(R.drawable.icon_map).getConstantState().newDrawable().mutate();
            mapIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            moderatorIcon = res.getDrawable(R.drawable.icon_mic).getConstantState().newDrawable().mutate();
            moderatorIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            shareIcon = res.getDrawable(R.drawable.icon_share).getConstantState().newDrawable().mutate();
            shareIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            wwwIcon = res.getDrawable(R.drawable.icon_web).getConstantState().newDrawable().mutate();
            wwwIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mailIcon = res.getDrawable(R.drawable.icon_at).getConstantState().newDrawable().mutate();
            mailIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            telIcon = res.getDrawable(R.drawable.icon_phone).getConstantState().newDrawable().mutate();
            telIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            cameraIcon = res.getDrawable(R.drawable.icon_camera).getConstantState().newDrawable().mutate();
            cameraIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            mentometerIcon = res.getDrawable(R.drawable.icon_bar_chart).getConstantState().newDrawable().mutate();
            mentometerIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            feedbackIcon = res.getDrawable(R.drawable.icon_attenders).getConstantState().newDrawable().mutate();
            feedbackIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // Uses the same resource as mailIcon but keeps a separately mutated copy.
            messageToSubmitterIcon = res.getDrawable(R.drawable.icon_at).getConstantState().newDrawable().mutate();
            messageToSubmitterIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        /**
         * Caches the cell's subviews on the row view's plain tag so reused rows skip findViewById.
         */
        static class ViewHolder {
            TextView title;
            TextView subTitle;
            ImageView image;
            ProgressBar progress;
            LinearLayout divider;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuse the cell's view holder if possible
            ViewHolder holder;
            // A new cell is inflated only when there is no recycled view; recycled views reuse the
            // cached holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.slide_option_cell, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.slide_option_cell_title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.slide_option_cell_sub_title);
                holder.image = (ImageView) convertView.findViewById(R.id.slide_option_cell_image);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
                holder.divider = (LinearLayout) convertView.findViewById(R.id.slide_option_cell_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set item views based on your views and data model
            String title = "";
            
            // Titles are read through the static mActivity, so a fragment must have created its
            // view before the list binds.
            switch (ids.get(position)) {
                case HEADER:
                    break;
                case ADD_TO_EVENT:
                    // The title and star are re-read on each bind, so notifyDataSetChanged after a
                    // toggle flips between add and remove.
                    if (appState.pdfIsInFavorites(pdf)) {
                        title = mActivity.getString(R.string.remove_from_my_Event);
                        holder.image.setImageDrawable(appState.getStarSelected().getConstantState().newDrawable());
                    }
                    else {
                        holder.image.setImageDrawable(appState.getStar().getConstantState().newDrawable());
                        title = mActivity.getString(R.string.add_to_my_event);
                    }
                    break;
                // Notes
                case EDIT_NOTE:
                    title = mActivity.getString(R.string.note_edit);
                    // A stored note for this event switches to the tinted icon.
                    Note note = appState.getNoteFromNoteListWithPdf(pdf);
                    LogHelper.debug(TAG, "Note: " + note + ", note!=null: " + (note!=null));
                    if (note != null) {
                        holder.image.setImageDrawable(noteIconSelected);
                    }
                    else {
                        holder.image.setImageDrawable(noteIcon);
                    }
                    break;
                case SEE_MAP:
                    title = Helper.getString(R.string.cell_button_see_map, mActivity);
                    holder.image.setImageDrawable(mapIcon);
                    break;
                case ASK_MODERATOR:
                    title = Helper.getString(R.string.ask_moderator, mActivity);
                    holder.image.setImageDrawable(moderatorIcon);
                    break;
                case MENTOMETER:
                    title = Helper.getString(R.string.mentometer, mActivity);
                    holder.image.setImageDrawable(mentometerIcon);
                    break;
                case SESSION_FEEDBACK:
                    title = Helper.getString(R.string.session_feedback, mActivity);
                    holder.image.setImageDrawable(feedbackIcon);
                    break;
                case TAKE_PICTURE:
                    title = Helper.getString(R.string.take_picture, mActivity);
                    holder.image.setImageDrawable(cameraIcon);
                    break;
                case SHARE:
                    title = Helper.getString(R.string.share, mActivity);
                    holder.image.setImageDrawable(shareIcon);
                    break;
                case MESSAGE_TO_SUBMITTER:
                    title = Helper.getString(R.string.message_to_submitter, mActivity);
                    holder.image.setImageDrawable(messageToSubmitterIcon);
                    break;
                case URL: {
                    LongShortCombo lsc = null;
                    if (pdf != null) {
                        // URL rows sit at the end of ids, so the link index counts back from the
                        // end. With two links and ids ASK, URL, URL, position 1 gives 2 - (3 - 1)
                        // = 0 and position 2 gives 1.
                        int index = pdf.getUrls().size() - (ids.size() - position);
                        lsc = (LongShortCombo) pdf.getUrls().get(index);
                    }
                    else if (eo != null) {
                        int index = eo.getContactArray().size() - (ids.size() - position);
                        lsc = (LongShortCombo) eo.getContactArray().get(index);
                    }
                    title = lsc.getShortStr();
                    // Icon choice: a tel: prefix shows the phone, otherwise any @ shows mail,
                    // otherwise the web icon.
                    if (lsc.getLongStr().startsWith("tel:")) {
                        holder.image.setImageDrawable(telIcon);
                    }
                    else if (lsc.getLongStr().contains("@")) {
                        holder.image.setImageDrawable(mailIcon);
                    }
                    else {
                        holder.image.setImageDrawable(wwwIcon);
                    }
                    // Attaches the link to the row under the my_event key, where the fragment's
                    // click listener reads it back.
                    convertView.setTag(R.string.my_event, lsc);
                    break;
                }
                default:
                    break;
            }
            holder.title.setText(title);
            // These parts of the shared cell layout are hidden on every bind, so recycled views
            // never keep them.
            holder.subTitle.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);

            // OR-ing keeps the underline set on every bind without clearing other paint flags.
            holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // The row's view id carries its action constant, so reused views get the right id on
            // each bind.
            convertView.setId(ids.get(position));
            convertView.setOnClickListener(listener);

            // Return the completed view to render on screen
            return convertView;
        }

        
        @Override
        public int getCount() {
            // Row count is the ids list, not the ArrayAdapter's own list.
            return ids.size();
        }
    }
        
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the hosting activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before inflating the empty menu, then tints it
        // through ActionBarHelper.
        menu.clear();
        LogHelper.debug(getClass().toString(), "onCreateOptionsMenu()");
        inflater.inflate(R.menu.menu_empty, menu);
        ActionBarHelper.setImageFilter(menu, getActivity());
    }

    /**
     * Rebuilds the child-event rows from scratch. The layout is cleared first, so repeated calls
     * on resume and on every star tap never duplicate rows.
     */
    private void fillEvents() {

        // Get API Level
        int currentapiVersion = Build.VERSION.SDK_INT;

        SettingsList sl = appState.getSL();

        mEventsLayout.removeAllViews();

        // Assigned before the visibility check, so mEventsList stays current even when no rows are
        // added.
        mEventsList = Helper.getEventsWithBlockId(pdf.getId());
        mEventsInGeneral = Helper.showEventsInGeneral(mEventsList);
        if (!mEventsInGeneral) {
            return;
        }

        LogHelper.debug(TAG, "pdf.isUseOrder(): " + pdf.isUseOrder());
        // Set correct sort order
        if (pdf.isUseOrder()) {
            LogHelper.debug(TAG, "Sort according to order");
            Collections.sort(mEventsList, new Comparator<PdfObject>() {
                @Override
                public int compare(PdfObject lhs, PdfObject rhs) {
                    LogHelper.debug(TAG, "lhs.order:" + lhs.getOrder() + ", title: " + lhs.getTitle());
                    return lhs.getOrder() - rhs.getOrder();
                }
            });
        }
        else {
            Collections.sort(mEventsList, new TimeComparator());
        }

        if (mEventsList.size() > 0) {
            // A row tap opens the child event in a new AbstractSlideView, clears its updated mark
            // in the schedule, and records an analytics event.
            OnClickListener onClick = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogHelper.debug(TAG, "Cell on click");
                    // The child event is read from the row's tag under the program_cell_title key,
                    // set in the loop below.
                    PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
                    appState.removeUpdatedFromSchedule(pdf.getId());

                    Intent intent = new Intent(getActivity(), AbstractSlideView.class);
                    intent.putExtra("pdf", pdf);
                    startActivity(intent);

                    appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", pdf.getTitle());
                }
            };

            // A star tap toggles the child's favorite and rebuilds every row, which also redraws
            // this star.
            OnClickListener starOnClick = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogHelper.debug(TAG, "Cell on click");
                    PdfObject pdf = (PdfObject) v.getTag(R.id.program_cell_title);
                    appState.addOrDeletePdfToFavorites(pdf, appState.getProjectName());
                    fillEvents();
                }
            };

            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Add events to layout
            for (int i = 0; i < mEventsList.size(); i++) {
                // Inflated with no parent, so the view has no layout params until addView; the
                // bottom margin below is set after addView for that reason.
                View view = inflater.inflate(R.layout.program_cell, null, false);
                ViewHolder holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.program_cell_title);
                holder.subTitle = (TextView) view.findViewById(R.id.program_cell_sub_title);
                holder.headerHolder = (RelativeLayout) view.findViewById(R.id.program_cell_header_holder);
                holder.star = (ImageView) view.findViewById(R.id.program_cell_star);
                holder.colorLayout = (RelativeLayout) view.findViewById(R.id.program_cell_category_color);
                view.setTag(holder);

                PdfObject pdf = mEventsList.get(i);
                if (sl.isUseAbstractNumbers() && pdf.getAbstractNbr().length() > 0) {
                    holder.title.setText(pdf.getTitleWithAbstractNbr());
                }
                else {
                    holder.title.setText(pdf.getTitle());
                }

                // The subtitle is the time, in US format when that setting is on, followed by a
                // comma and the people string when there is one; setMaxLines keeps it to one line.
                String info = pdf.getTime();
                if (sl.isUseUSTimeSettings()) {
                    info = DateHelper.convertToUSTimeFormat(pdf.getStartHour(), pdf.getStartMinute(),
                            pdf.getEndHour(), pdf.getEndMinute());
                }
                String people = pdf.getAllPeople();
                if (people.length() > 0) {
                    info += ", " + people;
                }

                holder.subTitle.setMaxLines(1);
                holder.subTitle.setText(info);

                // Here the shared star drawables are set directly, without newDrawable.
                if (appState.pdfIsInFavorites(pdf)) {
                    holder.star.setImageDrawable(appState.getStarSelected());
                }
                else {
                    holder.star.setImageDrawable(appState.getStar());
                }

                // A color value of 0 counts as no color. The first category among the selected
                // filters is tried first, then the first category overall.
                if (sl.isUseCategoryColors()) {
                    holder.colorLayout.setVisibility(View.VISIBLE);
                    int color = 0;
                    LogHelper.debug(TAG, "isUseCategoryColors: true");
                    // Highlight mode: a color from a selected filter shows at full alpha, a
                    // fallback category color at 0.2, and no color at all only lowers alpha to 0.2
                    // and leaves the background unchanged.
                    if (appState.getSL(appState.getProjectName()).isUseFilterAsHighlight()) {
                        // Check selected filters
                        color = appState.getSL(appState.getProjectName())
                                .getCategoryColor(pdf.getCategoryFirstIdWithSelected(mFiltersSelected));
                        if (color == 0) {
                            // If no color, check against all filters
                            color = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstId());
                            if (color != 0) {
                                holder.colorLayout.setBackgroundColor(color);
                                // setAlpha exists only from API level 11, so older devices keep
                                // full opacity.
                                if (currentapiVersion >= 11) {
                                    holder.colorLayout.setAlpha(0.2f);
                                }
                            } else {
                                if (currentapiVersion >= 11) {
                                    holder.colorLayout.setAlpha(0.2f);
                                }
                            }
                        } else {
                            holder.colorLayout.setBackgroundColor(color);
                            if (currentapiVersion >= 11) {
                                holder.colorLayout.setAlpha(1.0f);
                            }
                        }
                    } else {
                        // Change color square to correct color
                        color = appState.getSL(appState.getProjectName()).getCategoryColor(
                                pdf.getCategoryFirstIdWithSelected(mFiltersSelected));
                        if (color == 0) {
                            // If no color, check against all filters
                            color = appState.getSL(appState.getProjectName()).getCategoryColor(pdf.getCategoryFirstId());
                        }

                        LogHelper.debug(TAG, "Color: " + color);
                        holder.colorLayout.setBackgroundColor(color);
                        if (currentapiVersion >= 11) {
                            holder.colorLayout.setAlpha(0.8f);
                        }
                    }
                } else {
                    holder.colorLayout.setVisibility(View.GONE);
                }

                // Remove header holder. Not used
                holder.headerHolder.setVisibility(View.GONE);

                // Set on click listeners
                holder.star.setOnClickListener(starOnClick);
                holder.star.setTag(R.id.program_cell_title, pdf);
                view.setOnClickListener(onClick);
                view.setTag(R.id.program_cell_title, pdf);
                mEventsLayout.addView(view);
                // Rows are separated by a 1 dip bottom margin; the last row gets none.
                if (i != mEventsList.size() - 1) {
                    // Set margin under view
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                    lp.bottomMargin = appState.getDip(1);
                    view.setLayoutParams(lp);
                }
            }

        }
    }

    /**
     * Holder for the child-event rows built in fillEvents, distinct from the adapter's ViewHolder
     * of the same name.
     */
    class ViewHolder {
        RelativeLayout colorLayout;
        ImageView star;
        TextView title;
        TextView subTitle;
        RelativeLayout headerHolder;
    }

    /**
     * Shows Parent event: followed by the parent's title as a link when this event has a positive
     * block id and that parent is found. A positive block id with no parent found leaves the view
     * as the layout set it.
     */
    private void setParentText(View root) {
        TextView parentText = (TextView) root.findViewById(R.id.slide_general_parent_text);
        if (pdf.getBlockId() > 0) {
            PdfObject parent = appState.getEventWithId(pdf.getBlockId());
            if (parent != null) {
                parentText.setVisibility(View.VISIBLE);

                SpannableStringBuilder str = new SpannableStringBuilder();
                // A newly created builder is already empty, so this clear has no effect.
                str.clear();

                SpannableString currentText = new SpannableString(appState.getString(R.string.parent_event) + ": ");
                currentText.setSpan(new ForegroundColorSpan(sl.colorCellLabelMain), 0, currentText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.append(currentText);

                // The span class is abstract, so an empty anonymous subclass is created to
                // instantiate it.
                TouchableSpanParentEvent touch = new TouchableSpanParentEvent() {
                };
                touch.setTag(parent);
                SpannableString styles = new SpannableString(parent.getTitle());
                styles.setSpan(new ForegroundColorSpan(sl.colorCellLabelMain), 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styles.setSpan(touch, 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styles.setSpan(new ForegroundColorSpan(sl.colorCellLabelMain), 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                str.append(styles);

                parentText.setMovementMethod(LinkMovementMethod.getInstance());
                parentText.setText(str);
            }
        }
        else {
            parentText.setVisibility(View.GONE);
        }
    }

    /**
     * Clickable span that opens a parent event's detail page. It is an inner class so it can use
     * the fragment's isAdded, getActivity and startActivity.
     */
    public abstract class TouchableSpanParentEvent extends ClickableSpan {

        private PdfObject parent;

        public void setTag(PdfObject parent) {
            this.parent = parent;
        }

        public PdfObject getTag() {
            return parent;
        }

        @Override
        public void onClick(View widget) {
            LogHelper.debug(TAG, "TouchableSpanParentEvent, onClick()");
            // Starting an activity from a fragment that is no longer attached would throw, so taps
            // after detachment are ignored.
            if (!isAdded()) {
                return;
            }
            Intent intent = new Intent(getActivity(), AbstractSlideView.class);
            intent.putExtra("pdf", parent);
            startActivity(intent);

            appState.addEvent(Global.GAClickName.PROGRAM, "cellOnClick", parent.getTitle());
        }
    }

    /**
     * Authors followed by co-authors, resolved by id to name objects; ids with no match are
     * dropped. Only people without a subject and with both first and last name are listed, since
     * subject entries go to the subjects text instead.
     */
    private SpannableStringBuilder getAuthorsAndCoAuthorsClickable() {
        SpannableStringBuilder authors = new SpannableStringBuilder();
        authors.clear();

        LogHelper.debug(TAG, "authorsArray: " + pdf.getAuthorsArray());
        ArrayList<NameHolder> a = new ArrayList<>(pdf.getAuthorsArray());
        a.addAll(pdf.getCoAuthorsArray());
        ArrayList<NameObject> nameObjects = new ArrayList<>();
        for (NameHolder holder : a) {
            NameObject no = Helper.getNameObjectWithId(holder.getId());
            if (no != null) {
                nameObjects.add(no);
            }
        }

        LogHelper.debug("GeneralFragment", "curr: " + authors.toString());
        LogHelper.debug("GeneralFragment", "authorsArray: " + nameObjects);
        LogHelper.debug("GeneralFragment", "Presenting author id: " + pdf.getPresentingAuthorId());
        if (nameObjects.size() > 0) {
            for (int i = 0; i < nameObjects.size(); i++) {
                NameObject no = nameObjects.get(i);
                if (no.getSubject().length() == 0) {
                    if (no.getFirstName().length() != 0 && no.getLastName().length() != 0) {
                        TouchableSpan touch = new TouchableSpan() {
                        };
                        touch.setTag(no);
                        // The text is the first name, last name and city string; the color span is
                        // set twice on the same range.
                        SpannableString styles = new SpannableString(no.getFirstLastCity());
                        styles.setSpan(new ForegroundColorSpan(sl.colorCellLabelMain), 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        styles.setSpan(touch, 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        styles.setSpan(new ForegroundColorSpan(sl.colorCellLabelMain), 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // With the presenting-author setting on, the person whose id equals the
                        // event's presenting author id is drawn bold.
                        if (sl.isUsePresentingAuthor()) {
                            if (pdf.getPresentingAuthorId() == no.getId()) {
                                // Bold presenting author
                                styles.setSpan(new StyleSpan(Typeface.BOLD), 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        LogHelper.debug("GeneralFragment", "span length: " + styles.length() + ", title: " + styles.toString());
                        // A colored comma goes in only once something is already present, so names
                        // are joined without a leading separator.
                        if (authors.length() > 0) {
                            SpannableString comma = new SpannableString(", ");
                            comma.setSpan(new ForegroundColorSpan(sl.colorCellLabelMain), 0, comma.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            authors.append(comma);
                        }
                        authors.append(styles);
                    }
                }
            }
        }
        return authors;
    }

    /**
     * A singular or plural bold heading, then every moderator as a link, separated by commas. An
     * empty array leaves the builder empty, which makes onCreateView hide the view.
     */
    private SpannableStringBuilder getModeratorsClickable() {
        String title = Helper.getString(R.string.moderators, getContext());
        SpannableStringBuilder moderators = new SpannableStringBuilder();

        if (pdf.getModeratorsArray() != null) {
            // Add moderators
            ArrayList<NameObject> moderatorsArray = Helper.convertHolderToNameObjectsArray(pdf.getModeratorsArray());
            if (moderatorsArray.size() > 1)
                moderators.append(Html.fromHtml("<b>" + Helper.getString(R.string.moderators, getContext()) + "</b> "));
            else if(moderatorsArray.size() == 1)
                moderators.append(Html.fromHtml("<b>" + Helper.getString(R.string.moderator, getContext()) + "</b> "));

            // Moderators are not filtered by name or subject, unlike authors.
            for (int j = 0; j < moderatorsArray.size(); j++) {
                NameObject m = moderatorsArray.get(j);
                TouchableSpan touch = new TouchableSpan() {
                };
                touch.setTag(m);
                SpannableString styles = new SpannableString(m.getFirstLastCity());
                styles.setSpan(touch, 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styles.setSpan(new ForegroundColorSpan(sl.colorCellLabelMain), 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                moderators.append(styles);
                if (j != moderatorsArray.size() - 1) {
                    // The comma is added without a color span, unlike the author commas.
                    moderators.append(", ");
                }
            }
        }
        return moderators;
    }

    /**
     * Groups authors with a subject by runs of the same subject. A new subject starts with a blank
     * line, the subject on its own line, then the name; further people with the same subject
     * follow after a semicolon. Subjects X, X, Y give X, newline, A; B, blank line, Y, newline, C.
     * Only adjacent entries merge, and co-authors are not included.
     */
    private SpannableStringBuilder getSubjectInfoClickable() {
        SpannableStringBuilder authors = new SpannableStringBuilder();
        // Add subjects
        String currentSubject = "";
        ArrayList<NameObject> a = Helper.convertHolderToNameObjectsArray(pdf.getAuthorsArray());
        for (int i = 0; i < a.size(); i++) {
            NameObject no = a.get(i);
            if (no.getSubject().length() != 0) {
                if (no.getSubject().equals(currentSubject)) {
                    TouchableSpan touch = new TouchableSpan() {
                    };
                    touch.setTag(no);
                    SpannableString styles = new SpannableString(no.getFirstLastCity());
                    styles.setSpan(touch, 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styles.setSpan(new ForegroundColorSpan(sl.colorCellLabelMain), 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    authors.append("; ").append(styles);
                } else {
                    // No blank line before the first group, since currentSubject is still empty
                    // then.
                    if (currentSubject.length() > 0) {
                        authors.append("\n\n");
                    }
                    authors.append(no.getSubject() + "\n");
                    TouchableSpan touch = new TouchableSpan() {
                    };
                    touch.setTag(no);
                    SpannableString styles = new SpannableString(no.getFirstLastCity());
                    styles.setSpan(touch, 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styles.setSpan(new ForegroundColorSpan(sl.colorCellLabelMain), 0, styles.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    authors.append(styles);
                }
                // Updated only for people with a subject, so people without one do not break a
                // run.
                currentSubject = no.getSubject();
            }
        }
        return authors;
    }

    /**
     * Clickable span that opens a person's page in AuthorSlideView with its NameObject, recording
     * an analytics event first; taps are ignored once the fragment is detached.
     */
    public abstract class TouchableSpan extends ClickableSpan {

        private NameObject no;

        public void setTag(NameObject no) {
            this.no = no;
        }

        public NameObject getTag() {
            return no;
        }

        @Override
        public void onClick(View widget) {
            if (!isAdded()) {
                return;
            }

            Intent intent = new Intent(getActivity(), AuthorSlideView.class);
            intent.putExtra("no", no);
            appState.addEvent(Global.GAClickName.SPEAKER, "cellOnClick", no.getFirstLastName());
            startActivity(intent);
        }
    }

    /**
     * One dialog for three sends. sessionFeedback posts to SessionFeedbackUpload with the chosen
     * event's id and takes precedence. messageToSubmitter posts to ContactAuthorServlet with this
     * event's id and needs a valid email in the name field. Neither flag uses the default endpoint
     * of AskModeratorThread.
     */
    private void showAskModerator(final boolean sessionFeedback, final boolean messageToSubmitter) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        // Pass null as the parent view because its going in the dialog layout
        View alertDialogRoot = getActivity().getLayoutInflater().inflate(R.layout.dialog_ask_moderator, null);

        // Dynamic width
        int minWidth = (int) (appState.getScreenPixelsX()*.9);
        if (minWidth > 1000)
            minWidth = 1000;
        alertDialogRoot.setMinimumWidth(minWidth);

        final EditText username = (EditText) alertDialogRoot.findViewById(R.id.dialog_ask_moderator_edit_username);
        final EditText question = (EditText) alertDialogRoot.findViewById(R.id.dialog_ask_moderator_edit_question);
        if (messageToSubmitter) {
            username.setHint(R.string.enter_your_mail);
        }
        else {
            username.setHint(R.string.name_optional);
        }

        SharedPreferences prefs = appState.getSharedPreferences();
        // Pre-fills the name or the email that was saved on the last send of that kind.
        if (!messageToSubmitter) {
            username.setText(prefs.getString("username", ""));
        }
        else {
            username.setText(prefs.getString("conference_report_email", ""));
        }
        ViewGroup.LayoutParams params = username.getLayoutParams();
        params.width = (int) (minWidth*.5);

        int colorBack = sl.colorHomeNavigationBarBack;
        // Both gradient ends use the same color, so the top holder is a solid fill with rounded
        // corners.
        int colorFront = sl.colorHomeNavigationBarBack;

        // Color top holder
        int[] colors = new int[] { colorBack, colorFront };
        GradientDrawable gradDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);
        int typeTagWidth = appState.getDip(7);
        // Round the top corners only
        float[] outerR = new float[]{typeTagWidth, typeTagWidth, typeTagWidth, typeTagWidth,
                0, 0, 0, 0};
        gradDrawable.setCornerRadii(outerR);

        Helper.setBackgroundDrawabledView(alertDialogRoot.findViewById(R.id.top_holder), gradDrawable);

        // Send button
        TextView sendButton = (TextView) alertDialogRoot.findViewById(R.id.dialog_ask_moderator_send);
        sendButton.setTextColor(sl.colorNavigationBarFront);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is saved before validation, so even input that gets rejected is
                // remembered for next time.
                SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
                if (!messageToSubmitter) {
                    // Save sent name
                    editor.putString("username", username.getText().toString());
                }
                else {
                    editor.putString("conference_report_email", username.getText().toString());
                }
                editor.commit();

                // An empty message is rejected first. The email check applies only to messages to
                // the submitter, and the name is optional otherwise.
                if (question.getText().length() == 0) {
                    Toast.makeText(getActivity(), R.string.write_message_before_send, Toast.LENGTH_SHORT).show();
                    return;
                }
                else {
                    if (messageToSubmitter && !isValidEmail(username.getText().toString())) {
                        Toast.makeText(getActivity(), R.string.send_conference_report_invalid_email, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                LogHelper.debug("GeneralFragment", "Username: " + username.getText() + ", question: " + question.getText());

                // Only the boolean result is used. Toasts are posted through runOnUiThread and
                // skipped when the fragment no longer has an activity.
                Callback callback = new Callback() {

                    @Override
                    public void onUpdate(String info) {

                    }

                    @Override
                    public void onUpdate(boolean success) {
                        if (success) {
                            LogHelper.debug("GeneralFragment", "Success");
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), getString(R.string.send_successful), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                        else {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), getString(R.string.send_unsuccessful), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onUpdate(String[] info) {

                    }
                };


                if (sessionFeedback) {
                    // Depends on selectedSessionFeedbackEvent having been set by the chooser.
                    new AskModeratorThread(username.getText().toString(),
                            question.getText().toString(),
                            "" + selectedSessionFeedbackEvent.getId(),
                            callback, "SessionFeedbackUpload", appState).sendQuestion();
                }
                else {
                    if (messageToSubmitter) {
                        new AskModeratorThread(username.getText().toString(), question.getText().toString(),
                                "" + pdf.getId(),
                                callback, "ContactAuthorServlet", appState).sendQuestion();
                    }
                    else {
                        new AskModeratorThread(username.getText().toString(), question.getText().toString(),
                                "" + pdf.getId(),
                                callback, appState).sendQuestion();
                    }
                }

                // The dialog closes as soon as the send starts; the result arrives later only as a
                // toast.
                dialog.dismiss();
            }
        });

        // Cancel
        TextView cancelButton = (TextView) alertDialogRoot.findViewById(R.id.dialog_ask_moderator_cancel);
        cancelButton.setTextColor(sl.colorNavigationBarFront);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog field is assigned before show, so the button listeners created above find it
        // when tapped.
        dialog = alertDialog.create();
        // Zero insets and a transparent window background let the rounded top of the custom layout
        // show.
        dialog.setView(alertDialogRoot, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Null is rejected; any other string must match the platform email pattern in full.
     */
    private static final boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Screens of 7 inches or more show voting as a dialog fragment over this page; smaller ones
     * start the MentometerVote activity with the event id.
     */
    private void showMentometer() {
        double inches = appState.getScreenInches(getActivity());
        LogHelper.debug(TAG, "showMentometer(), inches: " + inches);
        if (inches >= 7) {
            // Use dialogfragment
            MentometerVoteFragment frag = MentometerVoteFragment.newInstance(pdf.getId());
            frag.show(getFragmentManager(), "dialog");
        }
        else {
            Intent mentometerIntent = new Intent(getActivity(), MentometerVote.class);
            mentometerIntent.putExtra(MentometerVote.ID, pdf.getId());
            startActivity(mentometerIntent);
        }
    }

    /**
     * Offers this event first, then its child events from mEventsList, and opens the ask dialog
     * for whichever is picked. Before any fillEvents run only the event itself is offered.
     */
    private void showSessionFeedback() {
        LogHelper.debug(TAG, "showSessionFeedback()");
        ArrayList<PdfObject> eventList = new ArrayList<>();
        eventList.add(pdf);
        if (mEventsList != null && mEventsList.size() > 0) {
            eventList.addAll(mEventsList);
        }

        OnClickListener ocl = new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.debug(TAG, "onClick()");
                // The tag is the event that onBindViewHolder set on the row.
                PdfObject event = (PdfObject) v.getTag();
                selectedSessionFeedbackEvent = event;
                LogHelper.debug(TAG, "onClick, event: " + event.getTitle());

                // The chooser is closed before the ask dialog opens.
                sessionfFeedbackDialog.dismiss();

                showAskModerator(true, false);
            }
        };

        sessionfFeedbackDialog = new MaterialDialog.Builder(getActivity())
                .title("Välj session")
                .backgroundColor(sl.colorNavigationBarBack)
                .titleColor(sl.colorNavigationBarFront)
                .adapter(new SessionFeedbackAdapter(eventList, ocl), null)
                .build();
        sessionfFeedbackDialog.show();
    }

    /**
     * Row adapter for the session feedback chooser. Position 0 is the event itself and later
     * positions are its children, which is how the headers are chosen.
     */
    public static class SessionFeedbackAdapter extends RecyclerView.Adapter<SessionFeedbackAdapter.ViewHolder> {

        private ArrayList<PdfObject> mList;
        private Global appState;

        private View.OnClickListener ocl;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mTitle;
            public TextView mSubTitle;
            public ImageView mDisclosure;
            public ImageView mStar;
            public RelativeLayout mColorBanner;
            public RelativeLayout mHeaderHolder;
            public TextView mHeaderTitle;
            public RelativeLayout mDivider;
            public View viewHolder;
            /**
             * Look is fixed once per holder: header colors from the settings, star and color
             * banner hidden, divider shown until bind decides.
             */
            public ViewHolder(View v) {
                super(v);
                Global appState = Global.getAppState();
                SettingsList sl = appState.getSL();

                viewHolder = v;
                mTitle = (TextView) v.findViewById(R.id.program_cell_title);
                mSubTitle = (TextView) v.findViewById(R.id.program_cell_sub_title);
                mDisclosure = (ImageView) v.findViewById(R.id.program_cell_disclosure_arrow);
                mStar = (ImageView) v.findViewById(R.id.program_cell_star);
                mColorBanner = (RelativeLayout) v.findViewById(R.id.program_cell_category_color);
                mHeaderHolder = (RelativeLayout) v.findViewById(R.id.program_cell_header_holder);
                mHeaderTitle = (TextView) v.findViewById(R.id.program_cell_header_text);
                mDivider = (RelativeLayout) v.findViewById(R.id.program_cell_divider);

                mHeaderHolder.setBackgroundColor(sl.colorTableHeaderBack);
                mHeaderTitle.setBackgroundColor(sl.colorTableHeaderBack);
                mHeaderTitle.setTextColor(sl.colorTableHeaderFront);
                mTitle.setPadding(0, 0, 0, appState.getDip(5));

                mStar.setVisibility(View.GONE);
                mColorBanner.setVisibility(View.GONE);
                mDivider.setVisibility(View.VISIBLE);
            }
        }

        public SessionFeedbackAdapter(ArrayList<PdfObject> list, View.OnClickListener ocl) {
            this.appState = Global.getAppState();
            this.mList = list;
            this.ocl = ocl;
        }

        @Override
        public SessionFeedbackAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.program_cell, parent, false);
            ViewHolder vh = new ViewHolder(v);
            // One shared listener is set at creation; the event comes from the row's tag at tap
            // time, so reused holders always report their current item.
            v.setOnClickListener(ocl);
            return vh;
        }

        @Override
        public void onBindViewHolder(SessionFeedbackAdapter.ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            PdfObject pdf = mList.get(position);
            SettingsList sl = appState.getSL();

            // Rebinding a recycled row replaces the tag, keeping clicks tied to the current
            // position.
            holder.viewHolder.setTag(pdf);

            holder.mTitle.setText(pdf.getTitle());
            String time = pdf.getTime();
            if (sl.isUseUSTimeSettings()) {
                time = DateHelper.convertToUSTimeFormat(pdf.getStartHour(), pdf.getStartMinute(),
                        pdf.getEndHour(), pdf.getEndMinute());
            }
            // The room is appended uppercased unless its name is #.
            if (!pdf.getRoomName().equals("#")) {
                time += ", " + pdf.getRoomName().toUpperCase();
            }

            holder.mSubTitle.setText(time);

            // The General header sits above position 0, the event itself, and the presentations
            // header above position 1, the first child; other rows have no header.
            if (position == 0) {
                holder.mHeaderHolder.setVisibility(View.VISIBLE);
                holder.mHeaderTitle.setText(mActivity.getString(R.string.session_feedback_general));
            }
            else if (position == 1) {
                holder.mHeaderHolder.setVisibility(View.VISIBLE);
                holder.mHeaderTitle.setText(mActivity.getString(R.string.session_feedback_presentations));
            }
            else {
                holder.mHeaderHolder.setVisibility(View.GONE);
            }

            // The last row drops its divider.
            if (position == mList.size() - 1) {
                holder.mDivider.setVisibility(View.GONE);
            }
            else {
                holder.mDivider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
