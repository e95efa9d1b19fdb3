package com.aldadex.general.mentometer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

/**
 * Full-screen audience-response vote for smaller screens. The event id comes in the int extra ID;
 * the voting itself is MentometerVoteFragment, embedded (not as a dialog). Larger screens show
 * that fragment as a dialog instead.
 */
public class MentometerVote extends SlidingMenuActivity {

	public static String ID = MentometerVoteFragment.ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mentometer_vote_activity);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setup(actionBar, this);
		setActionBarTitle(getString(R.string.mentometer));

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			Fragment fragment = new MentometerVoteFragment();
			Bundle args = new Bundle();
			args.putInt(MentometerVoteFragment.ID, getIntent().getIntExtra(ID, 0));
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.mentometer_vote_content, fragment).commit();
		}
	}
}
