/*
 * Runs a four-page swipeable onboarding flow in full screen. Once the view exists, setViewPager
 * fills the pager with OnBoardingItemFragment pages, each tagged with a mode string, and logs an
 * analytics state each time a page is selected. Each page's button calls back into
 * onBoardingItemClicked, which uses the page's mode to move the pager forward one page. On the
 * last mode it records location tracking, sets the not-first-install preference and opens
 * MainActivity.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.MainActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerOnBoardingTabsPagerAdapter;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the page callback so every child page can report its button press here; viewPager and
 * titleOnBoarding are set during onViewCreated and used by the later callbacks.
 */
public class OnBoardingFragment extends CustomFragment implements OnBoardingItemFragment.OnBoardingClickedListener {
    private ViewPager viewPager;
    /**
     * Filled by getAllFragments with "0" to "3", one entry per page. Java evaluates the adapter's
     * constructor arguments left to right, so getAllFragments assigns this list before it is
     * passed as the third argument.
     */
    private List<String> titleOnBoarding;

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


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This flag changes the host activity's window, not only this fragment's view.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return inflater.inflate(R.layout.wine_locker_on_boarding, container, false);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.wine_locker_boarding_pager);
        CommonUtils.setViewOnBoarding(true, getActivity());
        setViewPager();
    }


    /**
     * Marks onboarding as done before launching MainActivity. It then finishes the host activity
     * so that Back does not return to the onboarding screens.
     */
    private void startMainActivity() {
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(getActivity(), true);
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Pages restored by the child fragment manager are reused by the pager, so they need the
        // parent reference again.
        if (childFragment instanceof OnBoardingItemFragment) {
            ((OnBoardingItemFragment) childFragment).setParentFragment(this);
        }
    }



    /**
     * Builds the adapter, puts the pager on page 0 and attaches the analytics listener.
     */
    private void setViewPager( ) {
        final WineLockerOnBoardingTabsPagerAdapter wineLockerOnBoardingTabsPagerAdapter =
                new WineLockerOnBoardingTabsPagerAdapter(
                        getChildFragmentManager(), getAllFragments(), titleOnBoarding);
        viewPager.setAdapter(wineLockerOnBoardingTabsPagerAdapter);
        // With four pages and a limit of 3 on each side, every page stays alive from any position,
        // so swiping never destroys and recreates a page.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        // The listener is added only after the pager is placed on page 0, so it will not report
        // that page; the first page's state is logged here directly.
        TalrinoAnalyticUtils.setStateAnalytic("Welcome - Behold");
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions follow the page order built in getAllFragments. Any other position
                // logs nothing.
                if (position == 0) {
                    TalrinoAnalyticUtils.setStateAnalytic("Welcome - Behold");
                } else if (position == 1) {
                    TalrinoAnalyticUtils.setStateAnalytic("Welcome - Unlock");
                } else if (position == 2) {
                    TalrinoAnalyticUtils.setStateAnalytic("Welcome - Dine & Launch");
                } else if (position == 3) {
                    TalrinoAnalyticUtils.setStateAnalytic("Welcome - Join Us");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Creates the pages in order 0 to 3 and resets titleOnBoarding. The mode string in each page's
     * arguments picks that page's art in OnBoardingItemFragment and its next step in
     * onBoardingItemClicked.
     */
    private List<Fragment> getAllFragments() {
        List<Fragment> fragments = new ArrayList<>();
        titleOnBoarding = new ArrayList<>();

        for (int ii = 0; ii < 4; ii++) {
            titleOnBoarding.add(String.valueOf(ii));
            Bundle bundle = new Bundle();

            OnBoardingItemFragment fragment = new OnBoardingItemFragment();
            // Fresh pages get the parent reference here; pages restored by the child manager get
            // it in onAttachFragment.
            fragment.setParentFragment(this);

            if (ii == 0) {
                bundle.putString(OnBoardingItemFragment.ON_BOARDING_MODE, "capital");
            } else if (ii == 1) {
                bundle.putString(OnBoardingItemFragment.ON_BOARDING_MODE, "unlock");
            } else if (ii == 2) {
                bundle.putString(OnBoardingItemFragment.ON_BOARDING_MODE, "dineTonightLaunchToday");
            } else {
                bundle.putString(OnBoardingItemFragment.ON_BOARDING_MODE, "joinUs");
            }
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        return fragments;
    }

    @Override
    public void onBoardingItemClicked(String onBoarding) {

        if ("capital".equalsIgnoreCase(onBoarding)) {

            viewPager.setCurrentItem(1, true);
        } else if ("unlock".equalsIgnoreCase(onBoarding)) {
            viewPager.setCurrentItem(2, true);
        } else if ("dineTonightLaunchToday".equalsIgnoreCase(onBoarding)) {
            viewPager.setCurrentItem(3, true);
        } else if ("joinUs".equalsIgnoreCase(onBoarding)) {
            CommonUtils.setLatLongForLocationTracking(getActivity(), "Home Screen");
            startMainActivity();
        }

    }
}
