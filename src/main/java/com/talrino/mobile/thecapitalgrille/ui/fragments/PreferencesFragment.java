/*
 * Shows a static preferences intro screen whose next button asks the host to navigate to the
 * preferences screen. The title comes from a string resource, and no icon or centring is used.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;

public class PreferencesFragment extends CustomFragment {

	/**
	 * Button that navigates to the preferences screen
	 */
	private LinearLayout mNextBtn;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// set setHasOptionsMenu so that we can modify the toolbar
		setHasOptionsMenu(true);
		View fragmentView = inflater.inflate(R.layout.fragment_preferences, container, false);
		mNextBtn = fragmentView.findViewById(R.id.next_button);
		// Navigation is delegated through sendNavigationData, so the host decides what
		// PREFERENCES_SCREEN opens, and no extra data is passed.
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendNavigationData(FragmentNavigation.PREFERENCES_SCREEN, null);
			}
		});
		return fragmentView;
	}

	@Override
	protected int getActivityIconRes() {
		return 0;
	}

	@Override
	protected String getActivityTitle() {
		return null;
	}

	/**
	 * The title comes from this resource, since getActivityTitle returns null.
	 */
	@Override
	protected int getActivityTitleRes() {
		return R.string.preferences_title;
	}

	@Override
	protected boolean shouldTitleCenter() {
		return false;
	}	
}
