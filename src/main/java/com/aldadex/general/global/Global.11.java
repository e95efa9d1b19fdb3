package com.aldadex.general.global;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.cme.CMELoginActivity;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorScan.ExhibitorScanLoginActivity;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.googleMapsView.GoogleMapsView;
import com.aldadex.general.helper.DateHelper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.messageBoard.MessageBoardActivity;
import com.aldadex.general.myEventView.MyEventListView;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.noteView.NoteView;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.operation.calculator.CPUPCalculator;
import com.aldadex.general.operation.trainingCalendar.TrainingCalendarActivity;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.profile.ProfileLoginActivity;
import com.aldadex.general.profile.kardvaskProfile.KardvaskProfileLoginActivity;
import com.aldadex.general.projects.ProjectsActivity;
import com.aldadex.general.push.PushListView;
import com.aldadex.general.scheduleView.GraphicalSchedule;
import com.aldadex.general.scheduleView.GraphicalScheduleRotate;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Application class that holds the menu click handlers, each of which opens one screen with its
 * extras. It extends MultiDexApplication so the app can go past the single dex method limit.
 */
public class Global extends MultiDexApplication {

    /**
     * Shows the Home page of the project, clearing the activities above it.
     */
    private void showHomeOnClick(Activity activity) {
        Intent home = new Intent(activity, ConferenceHomeActivity.class);
        // If home is already in the back stack, the activities above it are finished, so no second
        // home is stacked on top.
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(home);
    }

    /**
     * Shows the projects
     */
    private void projectsButtonOnClick(Pushable p, Activity activity) {
        Intent i = new Intent(activity, ProjectsActivity.class);
        // getObject() must not be null, because length() is called on it. Any non-empty object
        // turns the side image on.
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

    private void programOngoingButtonOnClick(String projectName, Activity activity) {
        ArrayList<PdfObject> schemeList = getSchemeList();

        int dayOfWeek = DateHelper.getTodaySchemeDetail();
        DateTime now = new DateTime();

        int hours = now.getHourOfDay();
        // getMinuteOfDay counts minutes since midnight, not the minute within the hour, so 14:30
        // gives hours 14 and minutes 870. isOngoing receives both values as they are.
        int minutes = now.getMinuteOfDay();

        ArrayList<Integer> ongoingIds = new ArrayList<Integer>();
        for (PdfObject p : schemeList) {
            if (p.isOngoing(dayOfWeek, hours, minutes, true)) {
                ongoingIds.add(p.getId());
            }
        }

        // When nothing is running right now, a dialog is shown instead of opening an empty list.
        if (ongoingIds.size() == 0) {
            new MaterialDialog.Builder(activity)
                    .title(R.string.no_ongoing_events_title)
                    .content(R.string.no_ongoing_events_message)
                    .positiveText(R.string.ok)
                    .show();

        } else {
            Intent i = new Intent(activity, AbstractListView.class);
            i.putExtra("listType", ListType.PROGRAM_ONGOING);

            // The ids go in as an ArrayList<Integer>, which can be put as a Serializable extra.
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
        // Graphical schedules ask the target screen to skip the back animation.
        i.putExtra("noAnimationOnBack", true);
        activity.startActivity(i);
    }

    private void graphicalScheduleRotateButtonOnClick(String projectName, Activity activity) {
        Intent i = new Intent(activity, GraphicalScheduleRotate.class);

        i.putExtra("listType", ListType.SCHEDULE);
        i.putExtra("noAnimationOnBack", true);
        activity.startActivity(i);
    }

    private void QRButtonOnClick(Activity activity) {
        IntentIntegrator integrator = new IntentIntegrator(activity);
        // The scanner runs as a separate activity, and its result comes back to this activity's
        // onActivityResult.
        integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
    }

    private void breakoutSessionsButtonOnClick(String projectName, Pushable p, Activity activity) {
        Intent i = new Intent(activity, GraphicalSchedule.class);
        i.putExtra("listType", ListType.BREAKOUT_SESSIONS);
        i.putExtra("noAnimationOnBack", true);
        // The Pushable object selects the workshop type. The schedule starts at day index 0.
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

    private void aboutButtonOnClick(String string, Pushable p, boolean ongoingBoard, Activity activity) {
        Intent i = new Intent(activity, InfoListView.class);
        i.putExtra("type", "aldadex");

        LogHelper.debug("Global", "aboutButtonOnClick() - 1");
        if (p.getObject().length() > 0) {
            String f = p.getObject();

            // Only one leading slash is removed, so "/about.plist" becomes "about.plist".
            if (f.startsWith("/")) {
                f = f.substring(1);
            }

            i.putExtra("list", f);
        } else {
            // An empty object falls back to the project's built-in about list.
            i.putExtra("list", getAboutInfoList(getProjectName()));
        }


        LogHelper.debug("Global", "aboutButtonOnClick() - 2");

        i.putExtra("title", p.getTitle());

        if (ongoingBoard) {
            // The side image is sent only for the ongoing board variant.
            i.putExtra("imageOnSide", p.getSecondaryObject());
        }

        // The "ngf" root project always gets the list-only layout.
        if (getRootProjectName().equals("ngf")) {
            i.putExtra("use_only_list", true);
        }


        activity.startActivity(i);
    }

    private void mapButtonOnClick(Pushable p, SlidingMenuActivity activity) {
        //normal map view
        String title = p.getTitle();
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
            // A resource id of 0 is taken to mean that no bundled map exists.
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

        // The single map screen opens only when there is at most one map entry and a map image was
        // found, either as a file or as a raw resource. With zero entries it opens without a
        // map_object. With more than one entry the chooser opens even if an image exists.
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
            // No image and at most one entry: nothing can be shown, so the user gets the
            // missing-file message.
            showPushMessage(getString(R.string.file_missing), getString(R.string.check_back_later), null, activity);
        }

    }

    private void peopleButtonOnClick(Pushable p, Activity activity) {
        // replaceFirst takes a regex and removes the first "/" wherever it occurs: "/people.plist"
        // becomes "people.plist", and "dir/people.plist" becomes "dirpeople.plist".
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
            // getFile throws FileNotFoundException for a missing PDF, which leads to the
            // missing-file message instead of opening a viewer.
            File pdf = getFile(p.getObject());

            this.openPDFInternal(pdf, p.getTitle(), activity);

        } catch (FileNotFoundException e) {
            showPushMessage(getString(R.string.file_missing), getString(R.string.check_back_later), null, activity);
            e.printStackTrace();
        }
    }

    private void poweredByButtonOnClick(Pushable p, Activity activity) {
        // Passes an empty title, unlike the contact button, which passes the button title.
        this.openBrowser(p.getObject(), "", activity);
    }

    private void contactButtonOnClick(Pushable p, Activity activity) {
        this.openBrowser(p.getObject(), p.getTitle(), activity);
    }

    private void personalReplicaButtonOnClick(String projectName, Pushable p, Activity activity) {
        Intent i = new Intent(this, InfoListView.class);

        if (getHumorFoodList() == null) {
            String list = "/humor_outer.plist";
            if (list.startsWith("/")) {
                // The path always starts with "/", so the download job is always queued with the
                // slashed form. The parser below gets it without the slash.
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

    private void generalNoteButtonOnClick(String projectName, Pushable p, Activity activity) {
        Intent i = new Intent(activity, NoteView.class);
        Note generalNote = new Note("-1", "", getString(R.string.note_general));

        // The general note is found through Note.equals on a probe note with id "-1". If no stored
        // note matches, nothing opens and no message is shown.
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
        // The Pushable object is passed on as the board's event id.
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

    public int getVersionCode() {
        int versionCode = -1;

        try {
            // Returns -1 when the package info cannot be found.
            versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

}
