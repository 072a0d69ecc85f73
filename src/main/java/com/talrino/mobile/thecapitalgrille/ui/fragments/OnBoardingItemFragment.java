/*
 * Draws one onboarding page, choosing its background, button image and accessibility text from the
 * mode string in its arguments, and forwards button presses to the parent onboarding fragment. The
 * mode is read in onCreateView, before setView needs it in onViewCreated. The parent comes in
 * through setParentFragment and is cast to the click listener once the view exists.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;

public class OnBoardingItemFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Stays null when the page has no arguments; setView then falls to its last branch and onClick
     * passes null, which the parent ignores.
     */
    private String onBoarding;
    public static final String ON_BOARDING_MODE = "onBoarding";
    private RelativeLayout onBoardingContainer;
    private ImageView onBoardingButton;
    private OnBoardingClickedListener onBoardingClickedListener;
    /**
     * Must implement OnBoardingClickedListener, or the cast in onViewCreated throws. If it was
     * never set, the listener stays null and clicks do nothing.
     */
    private Fragment onBoardingFragment;

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    public void setParentFragment(Fragment onBoardingFragmentParent) {
        this.onBoardingFragment = onBoardingFragmentParent;
    }

    /**
     * Empty public constructor so the framework can recreate the page; the page's state then comes
     * back only through its arguments and setParentFragment.
     */
    public OnBoardingItemFragment() {
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are read here so that onBoarding is set before setView runs in onViewCreated.
        handleArguments();
        setHasOptionsMenu(false);
        return inflater.inflate(R.layout.wine_locker_on_boarding_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onBoardingContainer = view.findViewById(R.id.on_boarding_container);
        onBoardingButton = view.findViewById(R.id.button_on_boarding);
        onBoardingButton.setOnClickListener(this);
        onBoardingClickedListener = (OnBoardingClickedListener) onBoardingFragment;
        setView();
    }

    private void setView() {
        // These defaults match the "capital" branch; every branch below then replaces them.
        onBoardingContainer.setBackground(getResources().getDrawable(R.drawable.on_boarding_capital_grille));
        onBoardingButton.setImageResource(R.drawable.onboarding_button);
        if ("capital".equalsIgnoreCase(onBoarding)) {

            onBoardingContainer.setBackground(getResources().getDrawable(R.drawable.on_boarding_capital_grille));
            onBoardingButton.setImageResource(R.drawable.onboarding_button);
            onBoardingContainer.setContentDescription(getActivity().getString(R.string.talk_onboading_screen_1));
            onBoardingButton.setContentDescription(getActivity().getString(R.string.talk_onboading_screen_1_btn));
        } else if ("unlock".equalsIgnoreCase(onBoarding)) {

            onBoardingContainer.setBackground(getResources().getDrawable(R.drawable.on_boarding_unlock));
            onBoardingButton.setImageResource(R.drawable.onboarding_in_button);
            onBoardingContainer.setContentDescription(getActivity().getString(R.string.talk_onboading_screen_2));
            onBoardingButton.setContentDescription(getActivity().getString(R.string.talk_onboading_screen_2_btn));
        } else if ("dineTonightLaunchToday".equalsIgnoreCase(onBoarding)) {

            onBoardingContainer.setBackground(getResources().getDrawable(R.drawable.on_boarding_dt_lt));
            onBoardingButton.setImageResource(R.drawable.on_boarding_dt_lt_button);
            onBoardingContainer.setContentDescription(getActivity().getString(R.string.talk_onboading_screen_3));
            onBoardingButton.setContentDescription(getActivity().getString(R.string.talk_onboading_screen_3_btn));
        } else if ("joinUs".equalsIgnoreCase(onBoarding)) {

            onBoardingContainer.setBackground(getResources().getDrawable(R.drawable.on_boarding_joinus));
            onBoardingButton.setImageResource(R.drawable.on_boarding_join_button);
            onBoardingContainer.setContentDescription(getActivity().getString(R.string.talk_onboading_screen_4));
            onBoardingButton.setContentDescription(getActivity().getString(R.string.talk_onboading_screen_4_btn));
        } else {
            // Null or unknown mode: a black background and no button image, since resource id 0
            // clears it. No content descriptions are set in this branch.
            onBoardingContainer.setBackgroundColor(getActivity().getResources().getColor(R.color.black));
            onBoardingButton.setImageResource(0);
        }
        // the page's words, as the art would show them
        ((TextView) onBoardingContainer.findViewById(R.id.on_boarding_text)).setText(onBoardingContainer.getContentDescription());
    }

    /**
     * Missing arguments leave onBoarding unchanged.
     */
    private void handleArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        onBoarding = bundle.getString(ON_BOARDING_MODE);
    }

    @Override
    public void onClick(View v) {

        // Null when no parent was set, so the press is dropped.
        if (onBoardingClickedListener != null) {
            onBoardingClickedListener.onBoardingItemClicked(onBoarding);
        }

    }

    /**
     * Implemented by the parent onboarding fragment, which receives the page's mode string and
     * decides where to go next.
     */
    public interface OnBoardingClickedListener {
        void onBoardingItemClicked(String onBoarding);
    }

}
