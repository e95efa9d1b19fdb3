/*
 * Reads a CMESelfTest from the fragment arguments, fills the title and learning text views from
 * it, and starts CMESelfTestView with the same object when the button is tapped. The fragment
 * keeps no state besides its views, and the click listener captures the test.
 */
package com.aldadex.general.abstractView.slideFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.selfTest.CMESelfTestView;
import com.aldadex.general.helper.Helper;

/**
 * The CME self-test page of the event detail (argument "self_test"): the self test's title and
 * learning goals, and a button that opens the self test itself (CMESelfTestView).
 */
public class CMESelfTestPageFragment extends Fragment {

	/**
	 * The arguments must hold a CMESelfTest under this key, because onCreateView calls its getters
	 * directly.
	 */
	public static final String SELF_TEST = "self_test";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slide_abstract_self_test, container, false);
		Helper.setBackgroundColorToView(view.findViewById(R.id.slide_abstract_self_test_holder));

		// Declared final so that the click listener below can capture it.
		final CMESelfTest selfTest = (CMESelfTest) getArguments().get(SELF_TEST);

		((TextView) view.findViewById(R.id.slide_abstract_self_test_title)).setText(selfTest.getTitle());
		((TextView) view.findViewById(R.id.slide_abstract_self_test_learning)).setText(selfTest.getLearning());

		Button open = (Button) view.findViewById(R.id.slide_abstract_self_test_open);
		open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CMESelfTestView.class);
				// The extra key is the same string as SELF_TEST.
				intent.putExtra("self_test", selfTest);
				startActivity(intent);
			}
		});

		return view;
	}
}
