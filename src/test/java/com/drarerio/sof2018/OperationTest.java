/*
 * Robolectric tests that reach each screen the way the home screen does, then drive it through its
 * views and the shadows of the alarm, notification and dialog services. The helpers share the
 * `app` field, which `global()` sets; `open`, `alarms`, `restart` and `assertSaveRefused` all need
 * it set first, and `open` sets it itself. Stored state is checked by calling `resetAllFields` on
 * Global and then reading it back or opening a fresh screen. Texts are found with `AppHost.texts`,
 * and `row` climbs from a matching text to its clickable ancestor. Work the screens do off the UI
 * thread is awaited by polling, as in `alarms` and the timer loops.
 */
package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.bonesupport.monitor.Monitor;
import com.aldadex.general.bonesupport.timer.BoneSupportTimer;
import com.aldadex.general.exhibitorView.ExhibitorInner;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.objects.reminderService.ReminderService;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.operation.OperationListView;
import com.aldadex.general.operation.addActivity.OperationAddActivity;
import com.aldadex.general.operation.addActivity.OperationEditActivity;
import com.aldadex.general.operation.calculator.CPUPCalculator;
import com.aldadex.general.operation.trainingCalendar.TrainingCalendarActivity;
import com.aldadex.general.operation.trainingCalendar.TrainingCalendarHelper;
import com.aldadex.general.projects.Project;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The operation planner (plan, add/edit activity, reminders), the training calendar, the
 * bone-support timer and the CPUP screen, each started from its home tile type as Global does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OperationTest {

	/**
	 * Null until `global()` runs; every helper that reads `app` depends on that call having
	 * happened first.
	 */
	private Global app;

	@After
	public void stopCounter() {
		// The null check covers a test that fails before `global()` has run, so no counting thread
		// was started through it.
		if (app != null)
			app.stopCountThread();
	}

	@Test
	public void operationPlanSetsDateRemindersOpensInfoAndDeletes() throws Exception {
		// Storing every configured operation as chosen makes the plan list all of their
		// activities.
		OperationConfig oc = PatientHelper.getOperationConfig("operation.plist", "sof2018", global());
		oc.storeChoosedOperations(oc.getOperations());
		OperationListView plan = open("MY_OPERATION", "Min operation", OperationListView.class).get();
		View list = plan.findViewById(R.id.operation_list_view_list);
		assertTrue(AppHost.texts(list).containsAll(Arrays.asList("Knäoperation", "Ange datum", "Öppna träningskalender",
				"Promenad 15 minuter", "+1 dag", "Knäböj", "+14 dagar", "Återbesök", "+3 månader", "+1 år", "+ Lägg till aktivitet")));

		row(list, "Ange datum").performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2030, Calendar.MARCH, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Accepts the dialog that follows the date pick; the asserts below show the reminder
		// switch is on afterwards.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// each activity's date counted from the operation date; reminders at 09:00, Knäböj every 4 h 08-20 for 3 days
		assertTrue(AppHost.texts(list).containsAll(Arrays.asList("10 Mar 2030", "Påminnelser", "(11 Mar 2030)", "(24 Mar 2030)",
				"(10 Jun 2030)", "(10 Mar 2031)")));
		assertTrue(((Switch) plan.findViewById(R.id.operation_reminder_cell_toggle)).isChecked());
		// Worked count: Knäböj at 08, 12, 16 and 20 on 3 days gives 12 alarms, plus one each for
		// the other three activities, 15 in all; the earliest is Promenad, one day after 10 Mar at
		// 09:00.
		ShadowAlarmManager.ScheduledAlarm first = alarms(15).stream().min((a, b) -> Long.compare(a.triggerAtTime, b.triggerAtTime)).get();
		// `LocalDateTime.toDate` uses the default time zone, so the expected value is epoch millis
		// of 11 Mar 2030 09:00 local time.
		assertEquals(new LocalDateTime(2030, 3, 11, 9, 0).toDate().getTime(), first.triggerAtTime);

		// the alarm's reminder shows as a notification; its tap opens home, which offers the activity's info item
		Robolectric.buildIntentService(ReminderService.class, shadowOf(first.operation).getSavedIntent()).handleIntent();
		// Index 0 is read because this reminder is the only notification posted so far.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Promenad 15 minuter", shown.extras.getString(Notification.EXTRA_TITLE));
		ConferenceHomeActivity home = (ConferenceHomeActivity) AppHost.start(shadowOf(shown.contentIntent).getSavedIntent());
		// The negative button of the dialog home shows is the one that starts the info screen, as
		// the next assert checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The info item's title is "Promenad", not the activity's full title.
		assertEquals("Promenad", ((ExhibitorObject) shadowOf(home).getNextStartedActivity().getSerializableExtra("exh")).getTitle());

		// an activity with an info item opens it, the calendar row the training calendar
		row(list, "Promenad 15 minuter").performClick();
		// `getNextStartedActivity` removes the intent from the queue, so the later call on `plan`
		// sees the calendar start.
		Intent info = shadowOf(plan).getNextStartedActivity();
		assertEquals(ExhibitorInner.class.getName(), info.getComponent().getClassName());
		assertEquals("Gå i lugn takt 15 minuter, två gånger om dagen.", ((ExhibitorObject) info.getSerializableExtra("exh")).getExtraInfo());

		row(list, "Öppna träningskalender").performClick();
		assertEquals(TrainingCalendarActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());

		// edit mode: the trash deletes Knäböj and its 12 reminders
		shadowOf(plan).clickMenuItem(R.id.action_edit_activities);
		// In edit mode each row has its own trash view, so searching inside the Knäböj row hits
		// only that one.
		idle();
		((ViewGroup) row(list, "Knäböj")).findViewById(R.id.operation_cell_trash).performClick();
		idle();
		assertEquals("Aktiviteten raderades", ShadowToast.getTextOfLatestToast());
		assertFalse(AppHost.texts(list).contains("Knäböj"));
		// Of the 15 alarms, 15 − 12 = 3 remain once Knäböj is deleted.
		alarms(3);

		// reminders off removes them all; the date and choice are read back on a new screen
		((Switch) plan.findViewById(R.id.operation_reminder_cell_toggle)).setChecked(false);
		// Turning the switch off cancels off the UI thread, so the count is polled until it drops
		// to 0.
		alarms(0);
		// Clearing Global's cached fields makes the new screen read the date and switch state from
		// storage.
		app.resetAllFields();
		OperationListView again = open("MY_OPERATION", "Min operation", OperationListView.class).get();
		assertFalse(((Switch) again.findViewById(R.id.operation_reminder_cell_toggle)).isChecked());
		assertTrue(AppHost.texts(again.findViewById(R.id.operation_list_view_list)).containsAll(Arrays.asList("10 Mar 2030", "(11 Mar 2030)")));
	}

	@Test
	public void addedActivityIsStoredAndShownInThePlan() throws Exception {
		ActivityController<OperationListView> c = open("MY_OPERATION", "Min operation", OperationListView.class);
		OperationListView plan = c.get();
		View list = plan.findViewById(R.id.operation_list_view_list);
		// No operation is chosen in this test; the date goes straight into the preferences under
		// OPERATION_DATE + "knee" in yyyy-MM-dd form and is read when the plan resumes.
		global().getSharedPreferences().edit().putString(OperationListView.OPERATION_DATE + "knee", "2030-03-10").commit();

		// The add row starts the activity library; AppHost.start launches it from the plan's
		// queued intent.
		row(list, "+ Lägg till aktivitet").performClick();
		OperationAddActivity library = (OperationAddActivity) AppHost.start(shadowOf(plan).getNextStartedActivity());
		ListView choices = (ListView) library.findViewById(R.id.operation_add_activity_list);
		assertEquals(Arrays.asList("Promenad 15 minuter", "+1 dag", "Knäböj", "+14 dagar", "Återbesök", "+3 månader",
				"Kontroll efter ett år", "+1 år"), AppHost.texts(choices));
		// Each choice shows two texts, title and offset, so position 1 is the second choice:
		// Knäböj, whose texts are "Knäböj" and "+14 dagar".
		shadowOf(choices).performItemClick(1);
		Intent forResult = shadowOf(library).getNextStartedActivityForResult().intent;
		// The edit screen is started by hand from a copy of the intent the library started for its
		// result.
		OperationEditActivity edit = (OperationEditActivity) AppHost.start(new Intent(forResult));

		EditText days = (EditText) edit.findViewById(R.id.operation_edit_activity_days);
		assertEquals("Knäböj", ((EditText) edit.findViewById(R.id.operation_edit_activity_title_value)).getText().toString());
		assertEquals("14", days.getText().toString());
		assertTrue(edit.findViewById(R.id.operation_edit_activity_repeat_holder).isShown());
		// With 10 days instead of 14 and the second repeat choice, Knäböj lands on 10 Mar + 10 =
		// 20 Mar and repeats every 2 h.
		days.setText("10");
		((RadioButton) edit.findViewById(R.id.radio_repeat_2)).setChecked(true);
		shadowOf(edit).clickMenuItem(R.id.action_save_activity);
		// 100 is the code the edit screen returns on save; feeding the same code to the library
		// closes the library too.
		assertEquals(100, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());
		shadowOf(library).receiveResult(forResult, 100, null);
		assertTrue(library.isFinishing());

		// Pausing and resuming the plan makes it read the chosen operations and the stored date
		// again.
		c.pause().resume();
		idle();
		assertTrue(AppHost.texts(list).containsAll(Arrays.asList("Knäböj", "(20 Mar 2030)")));
		app.resetAllFields();
		// Index 0 is the added activity, because nothing else was chosen in this test.
		Operation stored = PatientHelper.getOperationConfig("operation.plist", "sof2018", app).getChoosedOperations().get(0);
		assertEquals(10, stored.getDayPlus());
		assertEquals(2 * 3600, stored.getRepeatEachXSecond());
		assertEquals(20, stored.getEndHour());
	}

	@Test
	public void editRejectsMissingTitleOffsetAndEndBeforeStart() throws Exception {
		// The edit screen is opened straight with operation 1 and the config as extras, skipping
		// the library.
		OperationConfig oc = PatientHelper.getOperationConfig("operation.plist", "sof2018", global());
		Intent intent = new Intent(app, OperationEditActivity.class)
				.putExtra(OperationEditActivity.OPERATION_ACTIVITY, oc.getOperations().get(1))
				.putExtra(OperationEditActivity.OPERATION_CONFIG, oc);
		OperationEditActivity edit = (OperationEditActivity) AppHost.start(intent);
		EditText title = (EditText) edit.findViewById(R.id.operation_edit_activity_title_value);
		EditText days = (EditText) edit.findViewById(R.id.operation_edit_activity_days);

		title.setText("");
		assertSaveRefused(edit, "Var god ange en titel för aktiviteten.");
		title.setText("Knäböj");
		// "tio" is not a number, so the day offset is refused.
		days.setText("tio");
		assertSaveRefused(edit, "Var god ange ett giltigt värde på tid efter operation.");
		days.setText("10");
		((android.widget.Spinner) edit.findViewById(R.id.operation_edit_activity_start_time)).setSelection(21);
		// Start-time position 21 makes the save fail on the end-before-start rule, as the expected
		// toast shows.
		assertSaveRefused(edit, "Sluttid måste vara efter starttid.");
	}

	private void assertSaveRefused(OperationEditActivity edit, String toast) {
		// Each refused save must show its toast, keep the screen open and store nothing, so the
		// chosen list stays empty.
		shadowOf(edit).clickMenuItem(R.id.action_save_activity);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertEquals(0, PatientHelper.getOperationConfig("operation.plist", "sof2018", app).getChoosedOperations().size());
	}

	@Test
	public void trainingCalendarLogsEditsAndDeletesADayKeptAfterRestart() throws Exception {
		// The input panel stays hidden until a day is picked.
		TrainingCalendarActivity cal = open("TRANING_CALENDAR", "Träningskalender", TrainingCalendarActivity.class).get();
		View input = cal.findViewById(R.id.operation_input_holder);
		assertFalse(input.isShown());
		day(cal, 15).performClick();
		idle();
		assertTrue(input.isShown());
		Calendar today = Calendar.getInstance();
		// `%<tm` reuses the same Calendar and pads the month to two digits, so in March 2030 this
		// expects "2030-03-15".
		assertEquals(String.format("%tY-%<tm-15", today), ((TextView) cal.findViewById(R.id.operation_input_date_text_value)).getText().toString());

		((EditText) cal.findViewById(R.id.operation_activity_input)).setText("-1");
		// A count of -1 is refused before anything is stored.
		cal.findViewById(R.id.operation_save).performClick();
		assertEquals("Antal gånger du tränat måste vara större eller lika med 0", ShadowToast.getTextOfLatestToast());
		((EditText) cal.findViewById(R.id.operation_activity_input)).setText("3");
		((EditText) cal.findViewById(R.id.operation_comment_input)).setText("Knäböj");
		cal.findViewById(R.id.operation_save).performClick();
		idle();
		assertEquals("Sparades", ShadowToast.getTextOfLatestToast());
		// Only day 15 carries the dot, so marks are per day and not per month.
		assertTrue(marked(day(cal, 15)));
		assertFalse(marked(day(cal, 16)));

		// after a restart the day is still marked and its record shown, then edited and deleted
		app.resetAllFields();
		// A fresh calendar screen after the reset reads the stored trainings.
		cal = (TrainingCalendarActivity) AppHost.start(new Intent(app, TrainingCalendarActivity.class));
		assertTrue(marked(day(cal, 15)));
		day(cal, 15).performClick();
		idle();
		assertEquals("3", ((EditText) cal.findViewById(R.id.operation_activity_input)).getText().toString());
		assertEquals("Knäböj", ((EditText) cal.findViewById(R.id.operation_comment_input)).getText().toString());
		((EditText) cal.findViewById(R.id.operation_activity_input)).setText("5");
		// Saving the same day again updates its record instead of adding one, so there is still
		// one training, now with count 5.
		cal.findViewById(R.id.operation_save).performClick();
		assertEquals(1, TrainingCalendarHelper.getTrainings(app).size());
		assertEquals(5, TrainingCalendarHelper.getTrainings(app).get(0).getTrainingActivity());

		cal.findViewById(R.id.operation_delete).performClick();
		idle();
		assertEquals("Raderades", ShadowToast.getTextOfLatestToast());
		assertFalse(marked(day(cal, 15)));
		assertEquals(0, TrainingCalendarHelper.getTrainings(app).size());
	}

	@Test
	public void boneSupportTimerRunsItsStepsFromTheHomeTile() throws Exception {
		// the timer belongs to its project, opened after the start (as the projects screen opens it)
		Project project = new Project();
		// The project is set before the storage path is read; the edited home config is written
		// into that path.
		project.setName("project_169_2015_09_29");
		global().setInnerProject(project);
		File dir = new File(app.getStoragePath());
		// its home screen has the timer's tile in the place of Program
		AbstractTest.store(dir, R.raw.home_config, "home_config.plist", "<string>Program</string>", "<string>Timer</string>",
				"<string>PROGRAM</string>", "<string>TIMER_BS</string>");
		// After the reset, Global reads the edited home config from storage.
		app.resetAllFields();

		// This home screen is built directly, so it shows the edited tiles.
		ConferenceHomeActivity homeScreen = Robolectric.buildActivity(ConferenceHomeActivity.class).setup().get();
		Monitor monitor = app.getMonitor();
		assertFalse(monitor.counterIsRunning());
		TextView tileTime = (TextView) homeScreen.findViewById(R.id.timer_current_time_time);
		assertEquals("00:00:00", tileTime.getText().toString());
		((View) tileTime.getParent()).performClick();
		// The click on the time text's parent, the tile, started the timer screen; AppHost
		// launches it from the queued intent.
		BoneSupportTimer timer = (BoneSupportTimer) AppHost.start(shadowOf(homeScreen).getNextStartedActivity());
		TextView step = (TextView) timer.findViewById(R.id.bs_timer_step);
		TextView time = (TextView) timer.findViewById(R.id.bs_timer_time);
		assertEquals("Timer", title());
		assertEquals("Not started", step.getText().toString());

		timer.findViewById(R.id.bs_timer_button).performClick();
		assertEquals("Mix", step.getText().toString());
		// The Mix step counts down from 5 seconds.
		assertEquals("00:00:05", time.getText().toString());
		assertEquals("Next: Wait", ((TextView) timer.findViewById(R.id.bs_timer_next_step)).getText().toString());
		// Polls for up to 50 × 100 ms, idling the main looper so queued updates reach the view,
		// until the display leaves 00:00:05.
		for (int i = 0; i < 50 && time.getText().toString().equals("00:00:05"); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(time.getText().toString().matches("00:00:0[1-4]"));

		// started 10.5 s before a restart: the counter goes on in the Inject step, and the screen and tile follow it
		timer.findViewById(R.id.bs_timer_button).performClick();
		// A second press stops the timer and shows the not-started state again.
		assertEquals("Not started", step.getText().toString());
		monitor.addStartDate(new LocalDateTime().minusMillis(10500));
		// `restart` reads the stored start date again, so the counter picks up from 10.5 s after
		// that start.
		restart();
		// The state is set off the UI thread, so this waits up to 100 × 50 ms for it to leave
		// stepUndefined.
		for (int i = 0; i < 100 && app.getMonitor().getCurrentState() == Monitor.STEP.stepUndefined; i++)
			Thread.sleep(50);
		BoneSupportTimer again = (BoneSupportTimer) AppHost.start(new Intent(app, BoneSupportTimer.class));
		assertEquals("Inject", ((TextView) again.findViewById(R.id.bs_timer_step)).getText().toString());
		assertEquals("Next: Wait", ((TextView) again.findViewById(R.id.bs_timer_next_step)).getText().toString());
		// A new home screen's tile shows the same running count as the timer screen.
		TextView tileRunning = (TextView) Robolectric.buildActivity(ConferenceHomeActivity.class).setup().get().findViewById(R.id.timer_current_time_time);
		assertTrue(tileRunning.getText().toString().matches("00:00:0[1-5]"));
		again.findViewById(R.id.bs_timer_button).performClick();
		assertFalse(app.getMonitor().counterIsRunning());

		// a timer whose steps have all run out is not restarted
		app.getMonitor().addStartDate(new LocalDateTime().minusSeconds(60));
		// With a start 60 s back and every step over, the counter stays stopped after `restart`.
		restart();
		assertFalse(app.getMonitor().counterIsRunning());
	}

	@Test
	public void cpupCalculatorOpensUnderItsTitle() throws Exception {
		CPUPCalculator cpup = open("CPUP_CALCULATOR", "CPUP", CPUPCalculator.class).get();
		// The title is read from the log; see `title()`.
		assertEquals("CPUP calculator", title());
	}

	private Global global() {
		// Sets the shared `app` field as a side effect, which `stopCounter` and the other helpers
		// rely on.
		app = (Global) RuntimeEnvironment.getApplication();
		return app;
	}

	/** A new start of the app process: Global's fields are read again and its onCreate runs. */
	private void restart() {
		// The counting thread is stopped first, then the cached fields are cleared, so onCreate
		// builds its state only from what was stored.
		app.stopCountThread();
		app.resetAllFields();
		app.onCreate();
	}

	/** From the home screen, the tile of that type as Global's homeButtonOnClick opens it. */
	private <T extends Activity> ActivityController<T> open(String method, String title, Class<T> screen) throws Exception {
		// Starts the home screen through AppHost with the bound 40000 before the tile is pressed.
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 40000);
		// A Pushable with the tile's title and type and empty other fields, handled as a home
		// click.
		global().homeButtonOnClick(new Pushable(title, method, "", ""), home, Global.GAClickName.HOME);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// `setup()` runs the screen through create, start and resume, and `idle()` then runs the
		// work it posted.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		idle();
		return c;
	}

	/** Waits for the reminders the plan schedules off the UI thread. */
	private List<ShadowAlarmManager.ScheduledAlarm> alarms(int count) throws InterruptedException {
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Polls up to 200 × 50 ms for the expected count.
		for (int i = 0; i < 200 && am.getScheduledAlarms().size() != count; i++)
			Thread.sleep(50);
		// The extra wait and second check make a count that is still changing fail.
		Thread.sleep(200);
		assertEquals(count, am.getScheduledAlarms().size());
		return new ArrayList<>(am.getScheduledAlarms());
	}

	/** The title last drawn into the action bar (the project's nav bar is a picture, so its text is read from the log). */
	private static String title() {
		String title = null;
		// The last matching log line wins, so the most recent title is returned, or null if none
		// was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SlidingMenuActivity"))
			if (item.msg.startsWith("setActionBarTitle, title: "))
				title = item.msg.substring("setActionBarTitle, title: ".length());
		return title;
	}

	private static void idle() {
		// Runs every task queued on the main looper, including those due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The clickable row that shows the text. */
	private static View row(View root, String text) {
		View v = find(root, text);
		if (v == null)
			throw new AssertionError("no row " + text);
		// Climbs from the matching text to the first ancestor that has a click listener, which is
		// the row that reacts to taps.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		return v;
	}

	private static View find(View v, String text) {
		// Depth-first search in child order; only shown TextViews match, so hidden copies of a
		// text are skipped.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The day in the month the calendar shows (the page the pager has scrolled to). */
	private static CheckedTextView day(TrainingCalendarActivity cal, int day) {
		MaterialCalendarView view = (MaterialCalendarView) cal.findViewById(R.id.operation_calendar_view);
		for (int i = 0; i < view.getChildCount(); i++) {
			// The calendar's pages sit side by side in a ViewPager, and the page whose left edge
			// equals the pager's scrollX is the one on screen.
			if (view.getChildAt(i) instanceof android.support.v4.view.ViewPager) {
				ViewGroup pager = (ViewGroup) view.getChildAt(i);
				for (int p = 0; p < pager.getChildCount(); p++)
					if (pager.getChildAt(p).getLeft() == pager.getScrollX())
						return (CheckedTextView) find(pager.getChildAt(p), "" + day);
			}
		}
		throw new AssertionError("no day " + day);
	}

	private static boolean marked(CheckedTextView day) {
		CharSequence text = day.getText();
		// A day counts as marked when its text carries a DotSpan; plain text or no span means
		// unmarked.
		return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0;
	}
}
