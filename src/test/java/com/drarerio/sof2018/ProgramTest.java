/*
 * Robolectric tests for the conference program screens: the day-by-day list reached from the home
 * tiles, the My program list and the graphical schedule grids. Each test boots the app to its home
 * screen through openFromTile, clicks a tile and starts the screen whose intent the tile fired,
 * then reads texts or screen positions of laid-out views. Some tests first rewrite a bundled plist
 * into the app's files folder with AbstractTest.store and call resetAllFields so the app reads
 * that data instead. Starred events and the category filter are read back after resetAllFields to
 * show they outlast the app's in-memory fields.
 */
package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.GraphicalSchedule;
import com.aldadex.general.scheduleView.GraphicalScheduleRotate;
import com.aldadex.general.scheduleView.filterView.FilterListView;
import com.aldadex.general.scheduleView.program.ProgramListView;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The program: day by day from the home tile, My program, the graphical schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

	@Test
	public void programTileShowsTheFirstDaysEventsInTimeOrder() throws Exception {
		// Each event adds three texts in order: its start time, its title, then its time range and
		// room in capitals.
		ProgramListView program = openFromTile("Program", ProgramListView.class);
		assertEquals(listOf("09.00", "Opening lecture", "09.00-10.00, MAIN HALL", "10.30", "Knee session", "10.30-12.00, MAIN HALL"),
				AppHost.texts(dayList(program)));
	}


	@Test
	public void sortByRoomDaySwitchAndCategoryFilter() throws Exception {
		ProgramListView program = openFromTile("Program", ProgramListView.class);
		Menu menu = shadowOf(program).getOptionsMenu();
		// After sorting by room, the start-time texts give way to one room name above the events
		// held in that room.
		program.onOptionsItemSelected(menu.findItem(R.id.sort_room));
		assertEquals(listOf("Main Hall", "Opening lecture", "09.00-10.00, MAIN HALL", "Knee session", "10.30-12.00, MAIN HALL"),
				AppHost.texts(dayList(program)));
		// The right arrow moves the pager to the second day, index 1, which is why the graphical
		// schedule is later asked to open at day 1.
		program.findViewById(R.id.program_list_day_arrow_right).performClick();
		assertEquals(listOf("Room B", "Casting workshop", "13.00-15.00, ROOM B"), AppHost.texts(dayList(program)));
		// the schedule item opens the graphical schedule at the day shown
		program.onOptionsItemSelected(menu.findItem(R.id.action_graphical_schedule));
		Intent graph = shadowOf(program).getNextStartedActivity();
		assertEquals(GraphicalScheduleRotate.class.getName(), graph.getComponent().getClassName());
		assertEquals(1, graph.getIntExtra(GraphicalScheduleRotate.CURRENT_DAY, -1));
		// filter: uncheck Lecture, OK; day 2's workshop stays, day 1's lectures go, also after a restart
		program.onOptionsItemSelected(menu.findItem(R.id.action_filter));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		// Item 0 of the choice list is clicked to toggle its check; the position is passed as both
		// position and id.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work the dialog posted on OK run before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(listOf("Room B", "Casting workshop", "13.00-15.00, ROOM B"), AppHost.texts(dayList(program)));
		((Global) program.getApplication()).resetAllFields();
		// A fresh screen opens on the first day again; both of its events are lectures, so an
		// empty list shows the filter was kept across resetAllFields.
		program = openFromTile("Program", ProgramListView.class);
		assertEquals(listOf(), AppHost.texts(dayList(program)));
	}

	@Test
	public void searchFindsEventsOfEveryDay() throws Exception {
		Bundle appData = new Bundle();
		// The list type travels inside the search's APP_DATA bundle, not as a plain extra.
		appData.putSerializable(ProgramListView.LIST_TYPE, ListType.SCHEDULE);
		Intent search = new Intent(Intent.ACTION_SEARCH).setClassName("com.drarerio.sof2018", ProgramListView.class.getName())
				.putExtra(SearchManager.QUERY, "KNEE").putExtra(SearchManager.APP_DATA, appData);
		// The home screen is brought up first so the app has its data before the search intent
		// starts the list.
		AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		ProgramListView program = (ProgramListView) AppHost.start(search);
		List<String> texts = AppHost.texts(dayList(program));
		// The capitalised query matches two titles on the same day; search rows put the weekday in
		// front of the time range.
		assertEquals(listOf("Knee arthroplasty outcomes", "Tuesday, 10.30-11.00, MAIN HALL", "Knee session", "Tuesday, 10.30-12.00, MAIN HALL"), texts);
	}

	@Test
	public void starKeepsTheEventInMyProgramAfterRestartAndARowOpensTheEvent() throws Exception {
		ProgramListView program = openFromTile("Program", ProgramListView.class);
		ListView list = dayList(program);
		// Child 1 is the row of the second event on the first day, the Knee session, so its star
		// is the one clicked.
		list.getChildAt(1).findViewById(R.id.program_cell_star).performClick();
		((Global) program.getApplication()).resetAllFields();
		ProgramListView mine = openFromTile("My program", ProgramListView.class);
		ListView myList = dayList(mine);
		assertEquals(listOf("10.30", "Knee session", "10.30-12.00, MAIN HALL"), AppHost.texts(myList));
		myList.getChildAt(0).performClick();
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(AbstractSlideView.class.getName(), detail.getComponent().getClassName());
		// 102 is the Knee session's event id, the same id the grid test gets from clicking that
		// block.
		assertEquals(102, ((PdfObject) detail.getSerializableExtra("pdf")).getId());
		// removing the star removes the row
		myList.getChildAt(0).findViewById(R.id.program_cell_star).performClick();
		// The list is opened again because the rows already on screen are not shown to drop the
		// row themselves.
		mine = openFromTile("My program", ProgramListView.class);
		assertEquals(listOf(), AppHost.texts(dayList(mine)));
	}

	@Test
	public void graphicalScheduleShowsBlocksInTheirRoomAndTimeAndFilters() throws Exception {
		// the Knee session in Room B: two rooms on the first day; a coffee break for all rooms
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
		// Within the Knee session's 10.30-12.00 entry, both room ids that follow change from 1 to
		// 2 and the room name to Room B; the second pair puts a spanning Coffee break entry at
		// 10.00-10.30 as the array's first item.
		AbstractTest.store(dir, R.raw.scheme, "scheme.plist", "(10\\.30-12\\.00</string>\\s*<key>roomID</key>\\s*<string>)1(</string>\\s*<key>room</key>"
				+ "\\s*<dict>\\s*<key>id</key>\\s*<string>)1(</string>\\s*<key>longStr</key>\\s*<string>)Main Hall", "$12$22$3Room B",
				"(?m)^<array>", "<array><dict><key>pdfId</key><integer>199</integer><key>art_title</key><string>Coffee break</string>"
				+ "<key>scheme_detail</key><integer>0</integer><key>time</key><string>10.00-10.30</string><key>is_spanning</key><true/></dict>");
		((Global) RuntimeEnvironment.getApplication()).resetAllFields();
		GraphicalScheduleRotate grid = openFromTile("Schedule", GraphicalScheduleRotate.class);
		View root = laidOut(grid);
		List<String> texts = AppHost.texts(root);
		assertTrue(texts.toString(), texts.containsAll(listOf("Tuesday 15 May", "Main Hall", "Room B", "09.00", "10.00")));
		// 2.5 px a minute from the first hour's line: the Opening lecture on the 09.00 line, the Knee
		// session 30 minutes under the 10.00 line, 90 minutes long; each in its room's column
		View opening = block(root, "Opening lecture"), knee = block(root, "Knee session");
		List<View> lines = hourLines(root);
		assertEquals(at(lines.get(0))[1], at(opening)[1]);
		// From the 10.00 line: 30 minutes at 2.5 px a minute is 75 px down.
		assertEquals(at(lines.get(1))[1] + 75, at(knee)[1]);
		// 90 minutes at 2.5 px a minute gives 225 px.
		assertEquals(225, knee.getHeight());
		// The x of each block equals the x of its column's room header.
		assertEquals(at(find(root, "Main Hall"))[0], at(opening)[0]);
		assertEquals(at(find(root, "Room B"))[0], at(knee)[0]);
		// the coffee break on the 10.00 line, under both columns and as wide as both
		View coffee = block(root, "Coffee break"), roomB = find(root, "Room B");
		assertEquals(at(lines.get(1))[1], at(coffee)[1]);
		assertEquals(at(opening)[0], at(coffee)[0]);
		// The right edge of the Room B header equals the right edge of the coffee break, so the
		// break reaches across the second column.
		assertEquals(at(roomB)[0] + roomB.getWidth(), at(coffee)[0] + coffee.getWidth());
		// As its parent's first child, the coffee break is drawn before and so beneath the other
		// blocks.
		assertEquals(0, ((android.view.ViewGroup) coffee.getParent()).indexOfChild(coffee));
		knee.performClick();
		assertEquals(102, ((PdfObject) shadowOf(grid).getNextStartedActivity().getSerializableExtra("pdf")).getId());
		// next day: the workshop in Room B, gone when Workshop is filtered out
		grid.findViewById(R.id.graphical_schedule_next_day).performClick();
		texts = AppHost.texts(laidOut(grid));
		assertTrue(texts.toString(), texts.containsAll(listOf("Wednesday 16 May", "Room B", "Casting workshop")));
		grid.onOptionsItemSelected(shadowOf(grid).getOptionsMenu().findItem(R.id.action_category));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = dialog.getListView();
		// Item 1 is toggled here, the Workshop category per the comment above.
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The grid is laid out again so the texts read after the filter come from the redrawn day.
		assertTrue(!AppHost.texts(laidOut(grid)).contains("Casting workshop"));
	}

	/** The screen laid out at 1080x1920, twice: the grid's hour lines come with its size. */
	static View laidOut(android.app.Activity a) {
		// Measuring from the decor view lays out the whole window, toolbar included, so positions
		// from at() are window coordinates.
		View root = a.getWindow().getDecorView();
		for (int pass = 0; pass < 2; pass++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			// Idling after each pass runs whatever the layout posted, so views added in response
			// to the size are measured and placed on the second pass.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return root;
	}

	/** The clickable block that shows the text. */
	static View block(View v, String text) {
		// find returns the text view itself; the walk climbs its parents to the first one with a
		// click listener.
		View found = find(v, text);
		while (!found.hasOnClickListeners())
			found = (View) found.getParent();
		return found;
	}

	/** The text view that shows the text. */
	static View find(View v, String text) {
		// Depth-first search in child order: the first text view whose text equals the given text
		// wins, and null comes back when none does.
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The view's place on the screen: x, y. */
	static int[] at(View v) {
		int[] p = new int[2];
		// Window coordinates, so values from different views of one screen can be compared
		// directly.
		v.getLocationInWindow(p);
		return p;
	}

	/** The grid's full-hour lines (the half hours are dashed images), first hour first. */
	static List<View> hourLines(View root) {
		android.view.ViewGroup layer = (android.view.ViewGroup) root.findViewById(R.id.graphical_schedule_schedule_lines);
		List<View> lines = new ArrayList<View>();
		// The children are walked from the last one back, so index 0 of the result is the last
		// child without a drawable.
		for (int i = layer.getChildCount() - 1; i >= 0; i--)
			if (((android.widget.ImageView) layer.getChildAt(i)).getDrawable() == null)
				lines.add(layer.getChildAt(i));
		return lines;
	}

	@Test
	public void workshopButtonShowsTheWorkshopsAndFiltersThroughTheFilterScreen() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
		// Inserts a Workshops tile before the closing array tag of the bundled home config,
		// calling workshopSessionsButtonOnClick with the object WS.
		AbstractTest.store(dir, R.raw.home_config, "home_config.plist", "\t</array>", "\t\t<dict><key>text</key><string>Workshops</string><key>method</key>"
				+ "<string>workshopSessionsButtonOnClick</string><key>object</key><string>WS</string><key>row</key><integer>5</integer><key>col</key><integer>2</integer></dict>\n\t</array>");
		// the Closing lecture, a workshop in the Main Hall after the Casting workshop in Room B
		AbstractTest.store(dir, R.raw.scheme, "scheme.plist", "(<string>Closing lecture</string>)\\s*<key>scheme_detail</key>\\s*<integer>2",
				"$1<key>type</key><dict><key>longStr</key><string>Workshop</string><key>shortStr</key><string>WS</string></dict><key>scheme_detail</key><integer>1");
		((Global) RuntimeEnvironment.getApplication()).resetAllFields();
		GraphicalSchedule grid = openFromTile("Workshops", GraphicalSchedule.class);
		// The first day has no workshop, so the Casting workshop is missing until the next day is
		// shown.
		assertTrue(!AppHost.texts(laidOut(grid)).contains("Casting workshop"));
		grid.findViewById(R.id.graphical_schedule_next_day).performClick();
		View root = laidOut(grid);
		List<String> texts = AppHost.texts(root);
		assertTrue(texts.toString(), texts.containsAll(listOf("Room B", "Casting workshop")) && !texts.contains("Opening lecture"));
		// each block in its room's row; the workshop (13.00-15.00) ends on the 15.00 line, where the
		// lecture starts after its star (10 px)
		View casting = block(root, "Casting workshop"), closing = block(root, "Closing lecture");
		List<View> lines = hourLines(root);
		// This grid's layout differs from the rotated one: rooms are rows and time runs across, so
		// each block shares its y with its room's label.
		assertEquals(at(find(root, "Room B"))[1], at(casting)[1]);
		assertEquals(at(find(root, "Main Hall"))[1], at(closing)[1]);
		// The third full-hour line's x equals the Casting workshop's right edge.
		assertEquals(at(lines.get(2))[0], at(casting)[0] + casting.getWidth());
		assertEquals(at(lines.get(2))[0], at(closing)[0] + 10);
		// the category button opens the filter screen; Workshop off there, Done, and the block goes
		grid.findViewById(R.id.categoryButton).performClick();
		Intent filter = shadowOf(grid).getNextStartedActivity();
		FilterListView screen = (FilterListView) AppHost.start(filter);
		ListView names = (ListView) screen.findViewById(R.id.filter_list_view_list);
		// The filter screen's rows follow the list extra the grid passed, so the position of
		// Workshop in it is the row to click.
		int workshop = ((ArrayList<?>) filter.getSerializableExtra("list")).indexOf("Workshop");
		names.performItemClick(names.getAdapter().getView(workshop, null, names), workshop, workshop);
		Menu menu = shadowOf(screen).getOptionsMenu();
		screen.onOptionsItemSelected(menu.getItem(1));
		assertTrue(screen.isFinishing());
		// Robolectric does not carry the finished screen's result back by itself; receiveResult
		// hands its code and intent to the grid's onActivityResult.
		shadowOf(grid).receiveResult(filter, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertTrue(!AppHost.texts(laidOut(grid)).contains("Casting workshop"));
	}

	@Test
	public void aDaylightSavingChangeInsideTheConferenceLosesNoDay() throws Exception {
		// the conference moved to the weekend the clocks go forward (2018-03-25 in Stockholm)
		TimeZone zone = TimeZone.getDefault();
		// Java's and Joda's default zones are set and later restored separately, as each keeps its
		// own default.
		DateTimeZone jodaZone = DateTimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Stockholm"));
		DateTimeZone.setDefault(DateTimeZone.forID("Europe/Stockholm"));
		try {
			File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sof2018");
			// The captured last digit is kept, so the first and last days move into March with the
			// same span and the conference begins on the day the clocks go forward.
			AbstractTest.store(dir, R.raw.settings, "settings.plist", "2018-05-1([57])", "2018-03-2$1");
			((Global) RuntimeEnvironment.getApplication()).resetAllFields();
			GraphicalScheduleRotate grid = openFromTile("Schedule", GraphicalScheduleRotate.class);
			grid.findViewById(R.id.graphical_schedule_next_day).performClick();
			// Two clicks reach the third day, the one that a day lost across the clock change
			// would leave out.
			grid.findViewById(R.id.graphical_schedule_next_day).performClick();
			List<String> texts = AppHost.texts(laidOut(grid));
			assertTrue(texts.toString(), texts.contains("Closing lecture"));
		} finally {
			// Restored in finally so later tests in the same JVM keep the zone they started with.
			TimeZone.setDefault(zone);
			DateTimeZone.setDefault(jodaZone);
		}
	}

	/** Starts the app, clicks the home tile with the text, and starts the screen it asks for. */
	static <T extends android.app.Activity> T openFromTile(String tile, Class<T> screen) throws Exception {
		// The second argument is passed to AppHost.startUntil unchanged in every call in these
		// tests.
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		AppStartTest.tileWithText(home, tile).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		// Checking the intent's target first makes a wrong tile fail here rather than as a cast
		// error below.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return screen.cast(AppHost.start(started));
	}

	/** The list of the day page the pager shows. */
	static ListView dayList(ProgramListView program) {
		// The idle lets the pager create its fragments before the current page's fragment is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) program.findViewById(R.id.pager);
		View page = program.findFragmentByPosition(pager.getCurrentItem()).getView();
		ListView list = (ListView) page.findViewById(R.id.program_list_view_list);
		// A tall 3000 px height lets the list lay out a child view for every row, which texts()
		// and getChildAt depend on.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 3000);
		return list;
	}

	static List<String> listOf(String... s) {
		// A mutable ArrayList that assertEquals compares element by element with the lists texts()
		// returns.
		List<String> l = new ArrayList<String>();
		for (String x : s)
			l.add(x);
		return l;
	}
}
