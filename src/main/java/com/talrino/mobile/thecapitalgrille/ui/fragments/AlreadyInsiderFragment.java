/*
 * Shows a confirmation screen with two buttons: one opens settings and is visible only while the
 * stored login flag is true, and the other returns to MainActivity while clearing the activities
 * above it. Buttons are inflated and wired in onCreateView, and visibility and action-bar state
 * are set afterwards in onViewCreated, which relies on those button fields already being assigned.
 * The CustomFragment hooks give a centred title resource and no icon.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.AbstractBaseActivity;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.dorvavio.droid.talrino.config.PreferenceManager;

/**
 * Already an Insider Fragment
 */

public class AlreadyInsiderFragment extends CustomFragment implements View.OnClickListener {

    private View rootView;

    private CustomButton manageAccountButton;

    private CustomButton gotoHomeButton;

    /**
     * Snapshot of the login preference, taken once in onViewCreated; a login change while this
     * view is alive does not update the button.
     */
    private boolean isLogin;

    public AlreadyInsiderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_already_insider, container, false);
        manageAccountButton = (CustomButton) rootView.findViewById(R.id.manage_create_account_btn);
        manageAccountButton.setOnClickListener(this);
        gotoHomeButton = (CustomButton) rootView.findViewById(R.id.home_insider_btn);
        gotoHomeButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isLogin = PreferenceManager.LOGIN.getBooleanValue(getActivity());
        // Both branches set visibility explicitly, so the result depends only on the stored flag
        // and not on the layout's default.
        if (!isLogin) {
            manageAccountButton.setVisibility(View.GONE);
        } else {
            manageAccountButton.setVisibility(View.VISIBLE);
        }
        FragmentActivity parentActivity = getActivity();
        // The up arrow is turned off only when the host is an AbstractBaseActivity; any other host
        // keeps its action bar unchanged.
        if (parentActivity instanceof AbstractBaseActivity) {
            ((AbstractBaseActivity) parentActivity).getSupportActionBar()
                    .setDisplayHomeAsUpEnabled(false);
        }
        setHasOptionsMenu(false);
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.insider_header_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.manage_create_account_btn:
                // Settings navigation goes through the listener inherited from CustomFragment,
                // with no extra data.
                sendNavigationData(FragmentNavigation.SETTINGS, null);
                break;
            case R.id.home_insider_btn:
                Intent intent = new Intent(getActivity(),
                        MainActivity.class);
                // CLEAR_TOP with NEW_TASK brings MainActivity forward and removes the activities
                // stacked above it; finishing the current activity afterwards removes this screen
                // as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
                break;
        }
    }
}
