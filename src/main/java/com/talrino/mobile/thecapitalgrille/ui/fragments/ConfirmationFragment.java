/*
 * A static confirmation screen that inflates fragment_confirmation without listeners or data. It
 * is the only fragment here that asks for a centered title, taken from confirmation_title.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrino.mobile.thecapitalgrille.R;

/**
 * Fragment responsible for all business logic associated with
 * the CONFIRMATION Home Screen.
 */
public class ConfirmationFragment extends CustomFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        // Asks for options-menu callbacks, though this class adds no menu items itself.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_confirmation,
                container, false);
    }

    /**
     * The icon is 0 and the string title null; the title comes from the resource id alone.
     */
    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.confirmation_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }
}
