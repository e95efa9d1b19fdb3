package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.abstractView.slide.AbstractSlideView;
import com.aldadex.general.authorView.slide.AuthorSlideView;
import com.aldadex.general.global.Global;
import com.aldadex.general.mapView.MapMain;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.scheduleView.program.ProgramListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Abstracts and the event detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractTest {

	@Test
	public void generalTabShowsTheSessionAndItsNamesRoomAndTalksOpenTheirPages() throws Exception {
		AbstractSlideView detail = openFromProgram(1);
		View general = page(detail, 0);
		assertEquals(ProgramTest.listOf("Knee session", "Moderator: Erik Lund, Lund", "TUESDAY 10.30-12.00", "MAIN HALL", "LECTURE",
				"Ask the moderator", "Session feedback", "Vote", "Message to the submitter",
				"Knee arthroplasty outcomes", "10.30-11.00, Erik Lund", "Meniscus repair", "11.00-11.30, Maria Holm"), AppHost.texts(general));
		// the moderator's name opens the speaker's page
		clickSpan((TextView) general.findViewById(R.id.slide_general_moderator_text));
		Intent speaker = shadowOf(detail).getNextStartedActivity();
		assertEquals(AuthorSlideView.class.getName(), speaker.getComponent().getClassName());
		assertEquals(2, ((NameObject) speaker.getSerializableExtra("no")).getId());
		// the room opens the map at the room
		general.findViewById(R.id.slide_general_map_layout).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapMain.class.getName(), map.getComponent().getClassName());
		assertEquals("1", map.getStringExtra("room"));
		// a talk opens its own page, which links back to its session
		((ViewGroup) general.findViewById(R.id.slide_general_events_layout)).getChildAt(1).performClick();
		AbstractSlideView talk = (AbstractSlideView) AppHost.start(shadowOf(detail).getNextStartedActivity());
		TextView parent = (TextView) page(talk, 0).findViewById(R.id.slide_general_parent_text);
		assertEquals("Part of: Knee session", parent.getText().toString());
		clickSpan(parent);
		assertEquals(102, ((PdfObject) shadowOf(talk).getNextStartedActivity().getSerializableExtra("pdf")).getId());
	}

	@Test
	public void generalTabStarAddsTheEventToMyProgram() throws Exception {
		AbstractSlideView detail = openFromProgram(0);
		page(detail, 0).findViewById(R.id.slide_general_add_to_event_image).performClick();
		Global app = (Global) detail.getApplication();
		app.resetAllFields();
		assertEquals(101, app.getFavoritesList().get(0).getId());
	}

	/** Opens the event of the program's first day row at the position, as a click on it does. */
	static AbstractSlideView openFromProgram(int row) throws Exception {
		ProgramListView program = ProgramTest.openFromTile("Program", ProgramListView.class);
		ListView list = ProgramTest.dayList(program);
		list.getChildAt(row).performClick();
		Intent started = shadowOf(program).getNextStartedActivity();
		return (AbstractSlideView) AppHost.start(started);
	}

	/** The view of the detail's page at the position, shown and laid out. */
	static View page(AbstractSlideView detail, int position) {
		detail.getViewPager().setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		View v = detail.findFragmentByPosition(position).getView();
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		v.layout(0, 0, 1080, v.getMeasuredHeight());
		return v;
	}

	/** Clicks the first link in the text view's text. */
	static void clickSpan(TextView text) {
		ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		spans[0].onClick(text);
	}
}
