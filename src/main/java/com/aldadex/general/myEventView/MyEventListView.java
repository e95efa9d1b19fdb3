/*
 * Shows the current project's "my event" entries as a list and sends each tapped row to a screen
 * chosen by the row's controller string. onCreate reads the list from the application's Global
 * state and binds it to a MyEventTableAdapter. cellOnClick reads the row index from the tapped
 * view, picks a title, records a click event and starts the target activity. onPause and onResume
 * share a pause timestamp in Global; after a long enough absence, resuming shows the splash screen
 * or starts a BackgroundThread. generateAbstract copies a cached abstract file into the public
 * Downloads folder.
 */
package com.aldadex.general.myEventView;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.AbstractListView;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.authorView.AttendersListView;
import com.aldadex.general.authorView.AuthorListView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorListView;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.myDocuments.MyDocumentsListView;
import com.aldadex.general.noteView.FavoriteNotesListView;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.photo.PhotoListView;
import com.aldadex.general.scheduleView.program.ProgramListView;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MyEventListView extends SlidingMenuActivity {
    private static final String TAG = "MyEventListView";

    private MyEventTableAdapter adapter;
    /**
     * The same list reference is given to the adapter and later indexed by cellOnClick, so a row
     * position maps straight to an entry here.
     */
    private ArrayList<MyEventObject> myEventList;

    private Global appState;
    private boolean hasAskedForPermission = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list_view);

        Helper.setBackgroundColorToView(findViewById(R.id.main_background));
        appState = (Global) getApplicationContext();

        final ActionBar myActionbar = getSupportActionBar();

        myActionbar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(myActionbar, this);


        // A "title" extra from the starting intent replaces the default R.string.my_event title.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("title")) {
            String title = extras.getString("title");
            setActionBarTitle(title);
        } else {
            setActionBarTitle(getString(R.string.my_event));
        }

        // The list is looked up by the current project name held in Global.
        myEventList = appState.getMyEventList(appState.getProjectName());
        adapter = new MyEventTableAdapter(this, R.id.text, ListType.MY_EVENT, null, myEventList, 1);

        ListView list = (ListView) findViewById(R.id.list);
        // A divider height of zero draws the rows with no separator lines.
        list.setDividerHeight(0);
        list.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((Global) getApplicationContext()).setLatestPause(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();
        Global dbm = ((Global) MyEventListView.this.getApplicationContext());
        // Both sides are in milliseconds. For example, with a splash time of 60000 and a pause
        // 90000 ms ago, 90000 > 60000 and one of the two branches below runs. A gap of exactly
        // 60000 runs neither.
        if (System.currentTimeMillis() - dbm.getLatestPause() > dbm.getSplashTime()) {
            // If isUseSplash holds, the splash screen is started; otherwise only a
            // BackgroundThread is started with the base context.
            if (dbm.getSL(dbm.getProjectName()).isUseSplash()) {
                Intent i = new Intent(this, SplashScreen.class);
                i.putExtra("", "");
                startActivity(i);
            } else {
                new BackgroundThread(getBaseContext(), dbm).start();
            }
        }
        // Redraws the rows so any change to the list contents while paused is shown.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogHelper.debug(TAG, "onOptionsItemSelected()");

        switch (item.getItemId()) {
            // The action bar's up button closes this screen instead of going to a parent activity.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs a tag stored under the key R.string.cancel holding the Integer row position. A missing
     * tag throws a NullPointerException when unboxed, and a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public void cellOnClick(View view) {

        Global dbm = (Global) getApplicationContext();
        Intent intent;

        int position = (Integer) view.getTag(R.string.cancel);
        MyEventObject d = myEventList.get(position);

        //use title from selected object, if there is no title use standard title
        String title = d.getTitle();
        // Only an empty title is replaced, and only for these five controllers. Others, such as
        // "myabstracts" or "myphotos", keep the empty string. A null title throws here.
        if (title.length() == 0) {
            if (d.getController().equals("myschedule")) {
                title = dbm.getString(R.string.my_program);
            } else if (d.getController().equals("favorized_exhibitors")) {
                title = dbm.getString(R.string.my_exhibitors);
            } else if (d.getController().equals("favorized_abstracts")) {
                title = dbm.getString(R.string.my_abstracts);
            } else if (d.getController().equals("favorized_authors")) {
                title = dbm.getString(R.string.my_authors);
            } else if (d.getController().equals("mynotes")) {
                title = dbm.getString(R.string.my_notes);
            }

        }

        // Controller matching is case-sensitive, so the alternate spellings are tested explicitly.
        // The first match wins. Any controller not listed falls to homeButtonOnClick at the end.
        if (d.getController().equals("myschedule")) {
            dbm.addEvent(Global.GAClickName.MY_EVENT, "myschedule", "My schedule");
            intent = new Intent(this, ProgramListView.class);
            intent.putExtra("listType", ListType.SCHEDULE_FAVORITES);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (d.getController().equals("favorized_exhibitors")) {
            dbm.addEvent(Global.GAClickName.MY_EVENT, "favorized_exhibitors", "My exhibitors");
            intent = new Intent(this, ExhibitorListView.class);
            intent.putExtra("listType", ListType.EXHIBITORS_FAVORITES);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (d.getController().equals("favorized_abstracts") || d.getController().equals("myabstracts")) {
            dbm.addEvent(Global.GAClickName.MY_EVENT, "favorized_abstracts", "My abstracts");
            intent = new Intent(this, AbstractListView.class);
            intent.putExtra("listType", ListType.ABSTRACTS_FAVORITES);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (d.getController().equals("favorized_authors")) {
            dbm.addEvent(Global.GAClickName.MY_EVENT, "favorized_authors", "My authors");
            intent = new Intent(this, AuthorListView.class);
            intent.putExtra("listType", ListType.AUTHORS_FAVORITES);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (d.getController().equals("mynotes")) {
            dbm.addEvent(Global.GAClickName.MY_EVENT, "mynotes", "My notes");
            intent = new Intent(this, FavoriteNotesListView.class);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (d.getController().equals("myscanned")) {
            dbm.addEvent(Global.GAClickName.MY_EVENT, "myscanned", "My scans");
            String filename = "qr_scans";

            LogHelper.debug(TAG, "Filename: " + filename);

            intent = new Intent(this, AttendersListView.class);
            intent.putExtra("listType", ListType.QR_SCANS);
            intent.putExtra("title", getString(R.string.my_scans));
            intent.putExtra("Object", filename);

            startActivity(intent);
        } else if (d.getController().equals("MY_PHOTOS") || d.getController().equals("myphotos")) {
            dbm.addEvent(Global.GAClickName.MY_EVENT, "MY_PHOTOS", "My photos");
            intent = new Intent(this, PhotoListView.class);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (d.getController().equals("MY_FILES") || d.getController().equals("myfiles")) {
            dbm.addEvent(Global.GAClickName.MY_EVENT, "myfiles", "My files");
            intent = new Intent(this, MyDocumentsListView.class);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (d.getController().equals("SEND_CONFERENCE_REPORT")) {
            dbm.addEvent(Global.GAClickName.MY_EVENT, "SEND_CONFERENCE_REPORT", "Send conference report");
            sendConferenceReport();
        } else {
            // Unknown controllers are wrapped in a Pushable and handed to the shared home-button
            // handling, tagged as a my-event click.
            dbm.homeButtonOnClick(new Pushable(d), this, Global.GAClickName.MY_EVENT);
        }
    }


    /**
     * Opens the ConferenceReport screen with no extras.
     */
    private void sendConferenceReport() {
        LogHelper.debug(TAG, "sendConferenceReport()");

        Intent intent = new Intent(this, ConferenceReport.class);
        startActivity(intent);
    }

    /**
     * Returns the text after the first " - ", or the input unchanged if there is none. For
     * example, "X12 - Keynote" gives "Keynote".
     */
    private String trimIpacTitle(String url) {
        if (url.indexOf(" - ") >= 0) {
            return url.substring(url.indexOf(" - ") + 3, url.length());
        }
        return url;
    }

    private File generateAbstract(PdfObject pdfObject, File destinationPath) {

        // The file name is the last path segment of the abstract URL. For example,
        // ".../files/abs12.pdf" gives "abs12.pdf"; a URL with no slash is used whole.
        String file = pdfObject.getAbstractUrl().substring(pdfObject.getAbstractUrl().lastIndexOf("/") + 1);
        File cacheFile = new File(destinationPath, file);

        // mkdirs makes sure the public Downloads folder exists before a file is created in it.
        File destFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        destFolder.mkdirs();
        File destFile = new File(destFolder, cacheFile.getName());

        try {
            LogHelper.debug(TAG, "cacheFile.getAbsolutePath(): " + destFile.getAbsolutePath());

            // Any earlier copy is deleted and an empty file is created before the copy starts.
            destFile.delete();
            destFile.createNewFile();

            // The source is opened through Global by file name alone, so only the name taken from
            // the URL selects which stored file is read.
            FileInputStream fis = appState.getFileInputStream(cacheFile.getName());
            LogHelper.debug(TAG, "appState.getFileInputStream(): " + appState.getStoragePath() + "/" + cacheFile.getName());
            FileOutputStream fos = new FileOutputStream(destFile);
            appState.copyFile(fis, fos);
            fis.close();
            fos.close();

            LogHelper.debug(TAG, "cacheFile.exists(): " + destFile.exists());

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return destFile;
    }
}
