package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.scheduleView.program.ProgramListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The program: day by day from the home tile, My program, the graphical schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

	@Test
	public void programTileShowsTheFirstDaysEventsInTimeOrder() throws Exception {
		ProgramListView program = openFromTile("Program", ProgramListView.class);
		assertEquals(listOf("09.00", "Opening lecture", "09.00-10.00, MAIN HALL", "10.30", "Knee session", "10.30-12.00, MAIN HALL"),
				AppHost.texts(dayList(program)));
	}

	/** Starts the app, clicks the home tile with the text, and starts the screen it asks for. */
	static <T extends android.app.Activity> T openFromTile(String tile, Class<T> screen) throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 15000);
		AppStartTest.tileWithText(home, tile).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return screen.cast(AppHost.start(started));
	}

	/** The list of the day page the pager shows. */
	static ListView dayList(ProgramListView program) {
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) program.findViewById(R.id.pager);
		View page = program.findFragmentByPosition(pager.getCurrentItem()).getView();
		ListView list = (ListView) page.findViewById(R.id.program_list_view_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 3000);
		return list;
	}

	static List<String> listOf(String... s) {
		List<String> l = new ArrayList<String>();
		for (String x : s)
			l.add(x);
		return l;
	}
}
