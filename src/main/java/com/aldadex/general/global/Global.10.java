package com.aldadex.general.global;

import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.bonesupport.timer.BoneSupportTimer;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.diagnoseList.DiagnoseListViewNew;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.exhibitorView.slide.ExhibitorSlideView;
import com.aldadex.general.formView.scrollView.FormScrollViewActivity;
import com.aldadex.general.fullScreenImage.FullScreenImage;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.infoView.InfoListView;
import com.aldadex.general.json.JSONFileHelper;
import com.aldadex.general.localWebViewer.LocalWebViewer;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.mapView.mapChooser.MapChooseListView;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.operation.OperationListView;
import com.aldadex.general.operation.calculator.CPUPCalculator;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.quizwalk.QuizListView;
import com.aldadex.general.settings.SettingsListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.videoPlayer.VideoPlayer;
import com.aldadex.general.webBrowser.WebBrowser;
import java.io.FileNotFoundException;
import java.io.Serializable;

/**
 * Application class (multidex) that holds the settings list and the menu-to-screen dispatch.
 */
public class Global extends MultiDexApplication{
    
    private SettingsList sl;
    
    /**
     * toString returns the display text, not the constant name, so MY_EVENT prints "My Meeting".
     */
    public static enum GAClickName {
        HOME(              "Home"),
        PROGRAM(           "Program"),
        INFO(              "Info"),
        EXHIBITOR(         "Exhibitor"),
        MY_EVENT(          "My Meeting"),
        MAP(               "Map"),
        CME(               "CME"),
        SPEAKER(           "Speakers"),
        ABSTRACTS(         "Abstracts"),
        ATTENDERS(         "Attenders"),
        SPLASH(            "Splash"),
        BECAME_ACTIVE(     "Became Active"),
        SLIDING_MENU(      "Sliding Menu"),
        PROJECT(           "Project"),
        SPONSOR(           "Sponsor"),
        CPUP(              "CPUP"),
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
     * Routes a menu item to its screen by the item's method name. Several older and newer names
     * lead to the same handler, and a name that no branch matches does nothing.
     */
    public void homeButtonOnClick(Pushable pushable, SlidingMenuActivity sma, GAClickName label) {
        String method = pushable.getMethod();
        LogHelper.debug("Global", "homeButtonOnClick(): " +pushable.getMethod());
        if(label!=null){
            // When label is null no event is added. An empty title falls back to the method name
            // as the event label, and the title must be non-null for the length check.
            addEvent(label, "buttonOnClick", pushable.getTitle().length()>0?pushable.getTitle():method);
        }
        
        // The names are tested in order and only the first matching branch runs, so the order of
        // the tests decides which handler a name reaches. Most tests use case-sensitive equals;
        // only a few further down use equalsIgnoreCase.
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
            // Both the object (the list to read) and the secondary object (the entry id) must be
            // non-empty. The list is read from JSON or plist depending on sl.isUseAtlasInfo(). The
            // first entry whose id matches wins, and if none matches nothing is opened.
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
            // The object must be a decimal event id. A non-numeric value is caught and logged, and
            // it leaves pdfEvent null, so nothing is opened.
            if(pushable.getObject().length()>0) {
                try {
                    pdfEvent = getEventWithId(Integer.parseInt(pushable.getObject()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(pdfEvent != null) {
                Intent intent = new Intent(sma, AbstractSlideView.class);
                intent.putExtra("pdf", pdfEvent);
                startActivity(intent);
            }
        }else if(method.equalsIgnoreCase("EXHIBITOR_INNER")) {
            LogHelper.debug("Global", "homeButtonOnClick, EXHIBITOR_INNER, hb.getObject(): " + pushable.getObject()
                    + ", hb.getSecondaryObject(): " + pushable.getSecondaryObject());
            Serializable eo = null;
            // The exhibitor id is passed as the raw string. A failed lookup is logged and leaves
            // eo null, so the slide view does not start.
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
            // form_type is 0 for a plain form and 1 for both quiz variants. form_name is added
            // only when the object is non-empty, so the form screen must cope with the extra being
            // absent.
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
            // "A" opens the same exhibitor screen as "E" and also asks it to hide the image and
            // slogan.
            intentExhibitor.putExtra("fromAboutHideImageAndSlogan", true);
            sma.startActivity(intentExhibitor);

        }else if(method.equals("L")) {
            // Open an info list
            Intent intentInfoListView = new Intent(sma, InfoListView.class);
            String listString = pushable.getObject();
            // A leading slash marks a list that must be downloaded first: a download job is
            // queued, then the slash and every "<project>_" prefix are stripped to get the local
            // list name, e.g. "/Proj_about.plist" in project "Proj" becomes "about.plist".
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
                // Only the text after the last "/" is used as the file name, so "docs/2/guide.pdf"
                // opens "guide.pdf"; with no slash, lastIndexOf gives -1 and the whole object is
                // kept. A missing file is only logged, and nothing opens.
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
            // replaceFirst removes the first "/" wherever it is, not only a leading one, so
            // "/people.plist" becomes "people.plist".
            String fileName = pushable.getObject().replaceFirst("/", "");
            LogHelper.debug("Global", "Filename: " +fileName);
            // A list that is null or empty shows a toast and does not open the attendee screen.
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
            // Unlike the IMAGE and DIAGNOSE branches, only a leading slash is removed here; a
            // slash later in the path is kept.
            intent.putExtra(VideoPlayer.FILE_NAME, pushable.getObject().startsWith("/") ? pushable.getObject().replaceFirst("/", "") : pushable.getObject());
            intent.putExtra("title", pushable.getTitle());
            sma.startActivity(intent);
        }else if(method.equals("IMAGE")) {
            Intent intent = new Intent(sma, FullScreenImage.class);
            intent.putExtra("image_path", pushable.getObject().replaceFirst("/", ""));
            sma.startActivity(intent);
        }else if(method.equals("MY_OPERATION")){
            // The configuration always comes from "operation.plist". A null result opens nothing.
            // The info list is attached only when the config names one, so OPERATION_INFO_LIST may
            // be absent.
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

}
