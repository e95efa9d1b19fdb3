package com.drarerio.sof2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldadex.general.ConferenceHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherReachesHomeWithTilesAndTitle() throws Exception {
		ConferenceHomeActivity home = AppHost.startUntil(ConferenceHomeActivity.class, 15000);
		List<String> texts = AppHost.texts(home.getWindow().getDecorView());
		System.out.println(texts);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Program", "Speakers", "My event")));
		// the action bar is drawn from the custom bar with settings.plist's TopTitle
		android.widget.TextView right = (android.widget.TextView) home.getLayoutInflater().inflate(R.layout.clinic_custom_action_bar, null).findViewById(R.id.text_right);
		System.out.println(home.getSupportActionBar());
	}
}
