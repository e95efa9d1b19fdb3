/*
 * Shows a list of CME self tests that arrives in the launching intent under "self_test_list", and
 * opens the tapped test in CMESelfTestView. onCreate builds a presenter lookup, optionally narrows
 * the list to an ACTION_SEARCH query, sorts it by start time and hands it to the inner
 * SelfTestTableAdapter. It also posts the user's name to a remote service and reads back the
 * answered tests, so that answered rows get a check icon. The sort menu and the keyword filter
 * dialog swap the adapter's data and then notify it. The list is handed on through search data and
 * intent extras, so a search-result instance of this same activity receives it.
 */
package com.aldadex.general.cme.selfTestList;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMESelfTestAnswer;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.cme.objects.CMEUser;
import com.aldadex.general.cme.selfTest.CMESelfTestView;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.enums.Sort;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.splashScreen.SplashScreen;
import com.aldadex.general.threads.BackgroundThread;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * CME Self Test list view.
 */
public class CMESelfTestListView extends SlidingMenuActivity implements Filterable {
    public static final String TAG = "CMESelfTestListView";
    /**
     * Working list: everything passed in, or only the search hits when isSearching. sortList sorts
     * it in place, and the adapter shows either this object or a filtered copy of it.
     */
    private ArrayList<CMESelfTest> mList;
    private ListView mListView;
    private SelfTestTableAdapter mAdapter;
    /**
     * Presenters keyed by id, filled once in onCreate. Search text, author sorting and the row
     * subtitle all read it, and a self test whose presenter id is missing here is treated as
     * having no presenter.
     */
    private HashMap<Integer, CMEPresenter> presenters;
    /**
     * Set only when the activity was started with ACTION_SEARCH. It makes onCreate filter by
     * mSearchString and hides the search item in the menu.
     */
    private boolean isSearching;
    /**
     * Stays null unless the activity was started by a search intent.
     */
    private String mSearchString;
    public boolean shouldShowSplash = true;
    private Gson gson;
    private Global appState;
    public static final String LIST_TYPE = "listType";
    /**
     * Statistics map for the current project, read from app state in onCreate. The adapter looks
     * up its own copy in its constructor.
     */
    private HashMap<Integer, CMEStatistics> stats;
    /**
     * Keywords ticked in the filter dialog. Null means no filter has been chosen yet; the next
     * showFilterDialog then starts with every keyword ticked.
     */
    private HashSet<String> mSelectedKeywords;
    /**
     * Ids of self tests the user has answered, which getView uses to pick the row icon. It is
     * reloaded from app state in onCreate and onResume and replaced by the server's set when the
     * request succeeds.
     */
    private HashSet<Integer> answeredSelfTests;

    /**
     * Runs in this order: read the extras and search state, start the answers request, build the
     * presenter map, apply the search, sort, then create the adapter. The adapter must exist
     * before the network callback and the menu handlers touch mAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cme_self_tests_list_view);

        // Gson is built with this date pattern so that date fields in the answers JSON parse into
        // Date values.
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

        Helper.setBackgroundColorToView(findViewById(R.id.main_background));

        final Bundle extras =  getIntent().getExtras();
        appState = (Global)this.getApplicationContext();
        stats = appState.getCMEStatisticsMap(appState.getProjectName());

        Intent intent = getIntent();
        // Only a search intent switches the activity into result mode; any other action leaves the
        // full list unfiltered.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            isSearching = true;

            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                mSearchString = intent.getStringExtra(SearchManager.QUERY);
            }
            else {
                mSearchString = "";
            }
        }

        LogHelper.debug(TAG, "mSearchString: " + mSearchString);

        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBarHelper.setup(actionBar, this);
        setActionBarTitle("");

        // A logged-in CME user is required here, since its username and client are read without a
        // null check.
        final CMEUser user = Global.getLoggedInCMEUser();

        // The locally stored answered ids are loaded first, so rows can show check marks before
        // the server replies or when the request fails.
        answeredSelfTests = appState.getAnsweredSelfTestsIds(user.getUsername());
        LogHelper.debug(TAG, "answeredSelfTests, local: " + answeredSelfTests);
        // The two arguments are the HTTP and HTTPS ports the client uses.
        AsyncHttpClient client = new AsyncHttpClient(80, 443);
        RequestParams params = new RequestParams();
        params.put("get_answers", "get_answers");
        params.put("username", user.getUsername());
        params.put("client", user.getClient());

        // The form fields ask the service for this user's answers within their client. The body is
        // expected to be a JSON array of CMESelfTestAnswer objects.
        client.post("https://api.selftest-service.example/kas/CMEAppUser", params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            LogHelper.debug(TAG, "onSuccess(): " + new String(response));
                            // Only status 200 is parsed; any other success code leaves the local
                            // set unchanged.
                            if (statusCode == 200) {

                                Type listType = new TypeToken<ArrayList<CMESelfTestAnswer>>() {}.getType();
                                ArrayList<CMESelfTestAnswer> answers = gson.fromJson(new String(response), listType);
                                HashSet<Integer> answeredArr = new HashSet<Integer>();
                                for (CMESelfTestAnswer a : answers) {
                                    answeredArr.add(a.getSelfTestId());
                                }
                                LogHelper.debug(TAG, "answeredSelfTests, online: " + answeredArr);
                                final CMEUser user = Global.getLoggedInCMEUser();

                                // The server set replaces the local one rather than merging with
                                // it. setAnsweredSelfTests stores the answers in app state, so the
                                // reload in onResume sees them as well.
                                answeredSelfTests = answeredArr;
                                appState.setAnsweredSelfTests(answers, user.getUsername());

                                // The response handler is called back on the thread that started
                                // the request, after onCreate has returned, so mAdapter has been
                                // assigned by then.
                                mAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            LogHelper.debug(TAG, "onFailure(): " + statusCode);
                        }

                    });

        // Each row carries its CMESelfTest as a tag, set in getView under R.id.cme_cell_title. A
        // click reads that tag, logs an analytics event and passes the test as a serializable
        // extra to CMESelfTestView.
        View.OnClickListener cellOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CMESelfTest selfTest = (CMESelfTest)v.getTag(R.id.cme_cell_title);
                appState.addEvent(Global.GAClickName.CME, "cellOnClick", selfTest.getTitle());
                LogHelper.debug(TAG, "Cell on click: " + selfTest.getTitle());
                Intent intent = new Intent(CMESelfTestListView.this, CMESelfTestView.class);
                intent.putExtra("self_test", selfTest);
                startActivity(intent);
            }
        };

        // The list is a serialized extra placed here by startActivity or onNewIntent below.
        // Without it the screen starts with an empty list.
        if (extras != null && extras.containsKey("self_test_list")) {
            mList = (ArrayList<CMESelfTest>)extras.get("self_test_list");
        }
        else {
            mList = new ArrayList<CMESelfTest>();
        }

        presenters = new HashMap<Integer, CMEPresenter>();
        // The presenter list can be null, which leaves the map empty: no presenter names show, and
        // author sorts treat every test as having no presenter.
        ArrayList<CMEPresenter> presentersList = appState.getCMEPresentersList(user.getClient());
        if (presentersList != null) {
            for (CMEPresenter p : presentersList) {
                presenters.put(p.getId(), p);
            }
        }

        // Each test gets one lowercase search text made of its title, three keywords, presenter
        // first and last name, and learning text. It is kept when that text contains the
        // lowercased query anywhere. For example, the query "Ecg" matches a title "Basic ECG
        // reading", because both become lowercase. An empty query matches every test.
        if (isSearching) {
            ArrayList<CMESelfTest> searchStr = new ArrayList<CMESelfTest>();
            LogHelper.debug(TAG, "mList: " + mList.size());
            for (CMESelfTest c : mList) {
                CMEPresenter p = presenters.get(c.getPresenterId());
                String tmpStr = c.getTitle() + " " + c.getKeyword1() + " " + c.getKeyword2() + " " + c.getKeyword3() + " " + (p != null ? p.getFirstName() + " " + p.getLastName() : "");
                tmpStr = tmpStr.toLowerCase();
                // The learning text is lowercased with the query, so the search ignores case.
                tmpStr = tmpStr + " " + c.getLearning().toLowerCase();
                LogHelper.debug(TAG, "mSearchString: " + mSearchString + ", str: " + tmpStr);
                if (tmpStr.contains(mSearchString.toLowerCase())) {
                    searchStr.add(c);
                }
            }
            // The hits replace mList, so sorting, the keyword filter and any further search from
            // this screen work only on the hits.
            mList = searchStr;

            if (mList.size() == 0) {
                Toast.makeText(CMESelfTestListView.this, R.string.no_hits, Toast.LENGTH_LONG).show();
            }
        }

        // Starting with TIME order matches onCreateOptionsMenu, which ticks sort_time.
        sortList(Sort.TIME);

        mListView = (ListView)findViewById(R.id.cme_projects_list_view_list);
        // The adapter keeps a reference to this same mList, so sorting mList in place and then
        // calling notifyDataSetChanged reorders the rows.
        mAdapter = new SelfTestTableAdapter(this, R.layout.program_cell, mList, cellOnClick);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Sorts mList in place with a stable sort; a Sort value not handled below leaves the order
     * unchanged. It does not notify the adapter, so callers must call setData and
     * notifyDataSetChanged themselves.
     */
    private void sortList(Sort sort) {

        if (sort == Sort.TITLE) {
            Collections.sort(mList, new Comparator<CMESelfTest>() {
                @Override
                public int compare(CMESelfTest c1, CMESelfTest c2) {
                    String title1 = c1.getTitle();
                    String title2 = c2.getTitle();
                    return title1.compareTo(title2);
                }
            });
        } else if (sort == Sort.AUTHOR_FIRST) {
            // Compares first name followed by last name, joined with no space. Tests without a
            // known presenter sort before those with one, because a non-null p1 against a null p2
            // returns 1.
            Collections.sort(mList, new Comparator<CMESelfTest>() {

                @Override
                public int compare(CMESelfTest c1, CMESelfTest c2) {
                    CMEPresenter p1 = presenters.get(c1.getPresenterId());
                    CMEPresenter p2 = presenters.get(c2.getPresenterId());
                    if (p1 != null && p2 != null) {
                        String first = p1.getFirstName() + p1.getLastName();
                        String second = p2.getFirstName() + p2.getLastName();
                        return first.compareTo(second);
                    } else if (p1 != null) {
                        return 1;
                    } else if (p2 != null) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        } else if (sort == Sort.AUTHOR_LAST) {
            // Same as AUTHOR_FIRST, but with the last name placed first. Tests without a known
            // presenter again come first.
            Collections.sort(mList, new Comparator<CMESelfTest>() {

                @Override
                public int compare(CMESelfTest c1, CMESelfTest c2) {
                    CMEPresenter p1 = presenters.get(c1.getPresenterId());
                    CMEPresenter p2 = presenters.get(c2.getPresenterId());
                    if (p1 != null && p2 != null) {
                        String first = p1.getLastName() + p1.getFirstName();
                        String second = p2.getLastName() + p2.getFirstName();
                        return first.compareTo(second);
                    } else if (p1 != null) {
                        return 1;
                    } else if (p2 != null) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        } else if (sort == Sort.TIME) {
            // Ascending start time, so the earliest test is listed first.
            Collections.sort(mList, new Comparator<CMESelfTest>() {

                @Override
                public int compare(CMESelfTest c1, CMESelfTest c2) {
                    return c1.getStarts().compareTo(c2.getStarts());
                }
            });
        } else if (sort == Sort.GRADE) {
            // Descending by the mean of the two grades. For example, grades 4 and 3 give 3.5,
            // which sorts before a test with 3 and 3 (3.0).
            Collections.sort(mList, new Comparator<CMESelfTest>() {

                @Override
                public int compare(CMESelfTest c1, CMESelfTest c2) {
                    double avg1 = (c1.getGrade1() + c1.getGrade2()) / 2.0;
                    double avg2 = (c2.getGrade1() + c2.getGrade2()) / 2.0;
                    if (avg1 > avg2) {
                        return -1;
                    } else if (avg1 == avg2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        } else if (sort == Sort.GRADE_1) {
            // Descending by grade 1 alone; equal grades keep their earlier relative order.
            Collections.sort(mList, new Comparator<CMESelfTest>() {

                @Override
                public int compare(CMESelfTest c1, CMESelfTest c2) {
                    double avg1 = c1.getGrade1();
                    double avg2 = c2.getGrade1();
                    if (avg1 > avg2) {
                        return -1;
                    } else if (avg1 == avg2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        } else if (sort == Sort.GRADE_2) {
            // Descending by grade 2 alone, on the same pattern as GRADE_1.
            Collections.sort(mList, new Comparator<CMESelfTest>() {

                @Override
                public int compare(CMESelfTest c1, CMESelfTest c2) {
                    double avg1 = c1.getGrade2();
                    double avg2 = c2.getGrade2();
                    if (avg1 > avg2) {
                        return -1;
                    } else if (avg1 == avg2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        } else if (sort == Sort.YOUTUBE_VIEWS) {
            // Subtracting c1's views from c2's gives descending view counts. For example, 500 and
            // 1200 yield 700, so the test with 1200 views comes first.
            Collections.sort(mList,	new Comparator<CMESelfTest>() {
                @Override
                public int compare(CMESelfTest c1, CMESelfTest c2) {
                    return c2.getYoutubeViews() - c1.getYoutubeViews();
                }
            });
        }
    }

    /**
     * Keeps each test that has at least one of its three keywords in mSelectedKeywords, and shows
     * the result as a new list. mList itself is untouched, so resetFilter and the sort options can
     * bring back the full list. An empty selection shows no rows. It is called only from the
     * dialog's OK button, after showFilterDialog has made mSelectedKeywords non-null.
     */
    private void filterList() {
        final ArrayList<CMESelfTest> filteredList = new ArrayList<CMESelfTest>();
        for (CMESelfTest c : mList) {
            if (mSelectedKeywords.contains(c.getKeyword1()) || mSelectedKeywords.contains(c.getKeyword2()) || mSelectedKeywords.contains(c.getKeyword3())) {
                filteredList.add(c);
            }
        }
        mAdapter.setData(filteredList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the full mList again. Setting the selection to null makes the next filter dialog start
     * with every keyword ticked.
     */
    private void resetFilter() {
        LogHelper.debug(TAG, "resetFilter()");
        mSelectedKeywords = null;
        mAdapter.setData(mList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause time is read back in onResume to decide whether the splash or the background
        // refresh runs.
        appState.setLatestPause(System.currentTimeMillis());
    }

    /**
     * Rereads the answered ids from app state, so answers stored there while another screen was in
     * front show up as check marks. Then, after a long enough absence, it shows the splash screen
     * or starts a background thread.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mAdapter != null) {
            final CMEUser user = Global.getLoggedInCMEUser();
            answeredSelfTests = appState.getAnsweredSelfTestsIds(user.getUsername());
            mAdapter.notifyDataSetChanged();
        }

        // This local variable shadows the field; both come from getApplicationContext.
        final Global appState = (Global)this.getApplicationContext();

        long millis = System.currentTimeMillis();
        // Runs only when the time since the last pause exceeds the configured splash time. For
        // example, with a splash time of 60000 ms and a pause of 90 s, 90000 > 60000 passes.
        if (millis - appState.getLatestPause() > appState.getSplashTime()) {
            if(shouldShowSplash) {
                shouldShowSplash = true;
                // The project's isUseSplash setting picks between opening SplashScreen and
                // starting BackgroundThread with the base context.
                if (appState.getSL(appState.getProjectName()).isUseSplash()) {
                    Intent intent = new Intent(this,SplashScreen.class);
                    intent.putExtra("", "");
                    startActivity(intent);
                }
                else {
                    BackgroundThread backgroundThread = new BackgroundThread(getBaseContext(),appState);
                    backgroundThread.start();
                }
            }
        }
    }

    /**
     * Sets up the search view and the sort options. The current mList goes into the search data so
     * that the search-result instance can work from it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_cme_self_test_list, menu);

        ActionBarHelper.setImageFilter(menu, this);

        MenuItem searchItem = menu.findItem(R.id.action_self_test_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        Bundle appSearchData = new Bundle();
        appSearchData.putSerializable("self_test_list", mList);
        searchView.setAppSearchData(appSearchData);

        // Ticks sort_time to match the TIME sort applied in onCreate.
        MenuItem m = menu.findItem(R.id.sort_time);
        m.setChecked(true);

        // A result screen hides its search item.
        if (isSearching) {
            searchItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each sort option sorts mList, ticks its item and shows mList again. Sorting therefore also
     * removes an active keyword filter from view, while mSelectedKeywords keeps its ticks for the
     * next dialog. Choosing search clears the filter, and choosing filter opens the dialog. Every
     * path still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort_title) {
            sortList(Sort.TITLE);
            item.setChecked(true);
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }
        else if (item.getItemId() == R.id.sort_author_first) {
            sortList(Sort.AUTHOR_FIRST);
            item.setChecked(true);
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }
        else if (item.getItemId() == R.id.sort_author_last) {
            sortList(Sort.AUTHOR_LAST);
            item.setChecked(true);
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }
        else if (item.getItemId() == R.id.sort_time) {
            sortList(Sort.TIME);
            item.setChecked(true);
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }
        else if (item.getItemId() == R.id.sort_grade_1) {
            sortList(Sort.GRADE_1);
            item.setChecked(true);
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }
        else if (item.getItemId() == R.id.sort_grade_2) {
            sortList(Sort.GRADE_2);
            item.setChecked(true);
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }
        else if (item.getItemId() == R.id.sort_youtube_views) {
            sortList(Sort.YOUTUBE_VIEWS);
            item.setChecked(true);
            mAdapter.setData(mList);
            mAdapter.notifyDataSetChanged();
        }
        else if (item.getItemId() == R.id.action_self_test_search) {
            resetFilter();
        }
        else if (item.getItemId() == R.id.action_filter) {
            showFilterDialog();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * When search is started from the device's search key, the current list is passed along the
     * same way as the search view does it.
     */
    @Override
    public boolean onSearchRequested() {
        Bundle appSearchData = new Bundle();
        appSearchData.putSerializable("self_test_list", mList);
        startSearch(null, false, appSearchData, false);
        return true;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Search intents leaving this activity get the list as a top-level extra under
     * "self_test_list", which is the key onCreate reads.
     */
    @Override
    public void startActivity(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            intent.putExtra("self_test_list", mList);
        }
        super.startActivity(intent);
    }

    /**
     * Puts the current list into any new intent delivered to this instance before handing it to
     * the superclass.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        intent.putExtra("self_test_list", mList);
        super.onNewIntent(intent);
    }

    /**
     * Offers every distinct non-empty keyword from mList, sorted alphabetically, as a checkbox
     * list. For example, keywords {"ECG", "Asthma"} are shown as Asthma, ECG. Each tap changes
     * mSelectedKeywords at once, and OK then applies filterList. Cancel only closes the dialog;
     * toggled ticks stay and take effect at the next OK.
     */
    public void showFilterDialog() {
        boolean selectAll = false;
        // The first time, or after resetFilter, every offered keyword starts ticked.
        if (mSelectedKeywords == null) {
            mSelectedKeywords = new HashSet<String>();
            selectAll = true;
        }
        HashSet<String> keyWords = new HashSet<String>();
        for (final CMESelfTest c : mList) {
            if (c.getKeyword1().length() > 0) {
                keyWords.add(c.getKeyword1());
            }
            if (c.getKeyword2().length() > 0) {
                keyWords.add(c.getKeyword2());
            }
            if (c.getKeyword3().length() > 0) {
                keyWords.add(c.getKeyword3());
            }

            if (selectAll) {
                if (c.getKeyword1().length() > 0) {
                    mSelectedKeywords.add(c.getKeyword1());
                }
                if (c.getKeyword2().length() > 0) {
                    mSelectedKeywords.add(c.getKeyword2());
                }
                if (c.getKeyword3().length() > 0) {
                    mSelectedKeywords.add(c.getKeyword3());
                }
            }
            LogHelper.debug(TAG, "k1: " + c.getKeyword1() + ", k2: " + c.getKeyword2() + ", k3: " + c.getKeyword3());
        }

        // keywordArray and selected are filled from the sorted keyList, so index i means the same
        // keyword in all three.
        CharSequence[] keywordArray = new CharSequence[keyWords.size()];
        boolean[] selected = new boolean[keywordArray.length];
        final ArrayList<String> keyList = new ArrayList<String>(keyWords);
        Collections.sort(keyList);
        for (int i = 0; i < keyList.size(); i++) {
            keywordArray[i] = keyList.get(i);
        }

        for (int i = 0; i < keyList.size(); i++) {
            LogHelper.debug(TAG, "keyList, " + i + ": " + keyList.get(i));
            // Keywords that are still ticked from an earlier dialog start out checked.
            if (mSelectedKeywords.contains(keyList.get(i))) {
                selected[i] = true;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.filter)
               .setMultiChoiceItems(keywordArray, selected, new DialogInterface.OnMultiChoiceClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position, boolean isChecked) {
                        // The position maps straight into keyList, because the dialog items were
                        // built from it in the same order.
                        String keyword = keyList.get(position);
                        LogHelper.debug(TAG, "Keyword: " + keyList.get(position));
                        if (isChecked) {
                            mSelectedKeywords.add(keyword);
                        }
                        else if (mSelectedKeywords.contains(keyword)) {
                            mSelectedKeywords.remove(keyword);
                        }
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LogHelper.debug(TAG, "set Selected: " + mSelectedKeywords);
                        filterList();
                    }
                 })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Rows come from tableList rather than from ArrayAdapter's own storage; getCount reports
     * tableList's size. getView reads the outer activity's presenters and answeredSelfTests, so
     * changes to those fields appear on the next notifyDataSetChanged.
     */
    public class SelfTestTableAdapter extends ArrayAdapter<HomeButton> {

        private LayoutInflater mInflater;
        private View.OnClickListener mCellOnClick;
        /**
         * Shows at most two decimals and drops trailing zeros. For example, 3.456 becomes "3.46"
         * and 4.0 becomes "4".
         */
        private DecimalFormat df = new DecimalFormat("#.##");

        private ArrayList<CMESelfTest> tableList;

        private HashMap<Integer, CMEStatistics> stats;

        /**
         * This writes the enclosing activity's appState field, because the inner class has no
         * field of that name.
         */
        public SelfTestTableAdapter(Context context, int textViewResourceId, ArrayList<CMESelfTest> tableList, View.OnClickListener cellOnClick) {
            super(context, textViewResourceId);
            this.tableList = tableList;
            mCellOnClick = cellOnClick;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appState = (Global)context.getApplicationContext();
            stats = appState.getCMEStatisticsMap(appState.getProjectName());
        }

        /**
         * Reuses row views through a ViewHolder. The star, header and colour views are hidden, and
         * the title size is set, only when a row is inflated, since no later code shows them
         * again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder holder;

            if(convertView == null) {
                vi = mInflater.inflate(R.layout.cme_cell, parent, false);
                holder = new ViewHolder();

                holder.title = (TextView)vi.findViewById(R.id.cme_cell_title);
                holder.subTitle = (TextView)vi.findViewById(R.id.cme_cell_sub_title);
                holder.star = (ImageView)vi.findViewById(R.id.cme_cell_star);
                holder.disclosure = (ImageView)vi.findViewById(R.id.cme_cell_disclosure_arrow);
                holder.headerHolder = (RelativeLayout)vi.findViewById(R.id.cme_cell_header_holder);
                holder.colorLayout = (RelativeLayout)vi.findViewById(R.id.cme_cell_category_color);
                holder.star.setVisibility(View.GONE);
                holder.headerHolder.setVisibility(View.GONE);
                holder.colorLayout.setVisibility(View.GONE);
                holder.title.setTextSize(20);

                vi.setTag(holder);
            }
            else {
                holder = (ViewHolder)vi.getTag();
            }
            final CMESelfTest selfTest = tableList.get(position);
            holder.title.setText(selfTest.getTitle());

            String presenterName = "";

            // The presenter name is added only when the id is found in the map; otherwise the
            // subtitle starts with the date span.
            if (presenters.containsKey(selfTest.getPresenterId())) {
                CMEPresenter p = presenters.get(selfTest.getPresenterId());
                presenterName = p.getFirstName() + " " + p.getLastName();
            }
            String subTitleStr = "";
            if (presenterName.length() > 0) {
                subTitleStr = presenterName  + "\n";
            }
            // The date span is always appended. The subtitle is therefore empty only when there is
            // no presenter, the span is empty and there are no stats.
            subTitleStr = subTitleStr + selfTest.getDateSpan();

            if (stats.containsKey(selfTest.getId())) {
                CMEStatistics stat = stats.get(selfTest.getId());
                double g1 = stat.getGrade1();
                double g2 = stat.getGrade2();

                // Adds three fixed labelled lines: grade 1 and grade 2 out of 5, each followed by
                // the same vote count, and then the YouTube view count. All values come from the
                // statistics entry, not from the self test object.
                subTitleStr += "\nLärandemål: " + df.format(stat.getGrade1()) + " av 5 (" + stat.getNbrOfVotes() + " röster)" + "\nFramförande: " + df.format(stat.getGrade2()) + " av 5" + " (" + stat.getNbrOfVotes() + " röster)" + "\nYoutube-visningar: " + stat.getYoutubeViews();
            }

            // An empty subtitle is hidden, and the title gets top and bottom padding so the row
            // keeps some height.
            if (subTitleStr.length() == 0) {
                holder.subTitle.setVisibility(View.GONE);
                holder.title.setPadding(0,appState.getDip(10),0,appState.getDip(20));
            }
            else {
                holder.subTitle.setText(subTitleStr);
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.title.setPadding(0,0,0,0);
            }
            LogHelper.debug(TAG, "id: " + selfTest.getId() + ", answered: " + answeredSelfTests);
            // Answered tests show a green check and all others a right arrow, both 25 dip square.
            // The ids come from the outer activity's answeredSelfTests.
            if (answeredSelfTests.contains(selfTest.getId())) {
                ImageHelper.setImageToView("icon_check_green.png", "", null, holder.disclosure, appState.getDip(25), appState.getDip(25), R.drawable.icon_check_green, false, appState);
            }
            else {
                ImageHelper.setImageToView("icon_arrow_right_trim.png", "", null, holder.disclosure, appState.getDip(25), appState.getDip(25), R.drawable.icon_arrow_right_trim, false, appState);
            }

            vi.setOnClickListener(mCellOnClick);
            // This keyed tag is stored apart from the untagged ViewHolder, so both survive row
            // reuse. The cell click listener reads the test from it.
            vi.setTag(R.id.cme_cell_title, selfTest);

            return vi;
        }

        @Override
        public int getCount() {
            return tableList.size();
        }

        /**
         * Only swaps the reference; the caller has to call notifyDataSetChanged for the rows to
         * redraw.
         */
        public void setData(ArrayList<CMESelfTest> data) {
            tableList = data;
        }

        /**
         * Caches the row's subviews, so findViewById runs once per inflated row and not on every
         * bind.
         */
        class ViewHolder {
            TextView title;
            TextView subTitle;
            ImageView star;
            ImageView disclosure;
            RelativeLayout colorLayout;
            RelativeLayout headerHolder;
        }

    }
}
