/*
 * Runs a four-page, full-screen onboarding pager for the wine locker, then replaces the current
 * activity with WineLockerActivity. getAllFragments builds the pages with the modes manage, gift,
 * community and finishOnBoarding, and gives each page this fragment as its parent so that button
 * taps come back to onBoardingItemClicked. Taps on the first two pages move the pager forward one
 * page. A tap on the community page, or a settling scroll while the fourth page is current,
 * finishes the activity and starts WineLockerActivity. The onboarding-seen flag is stored through
 * CommonUtils as soon as the view is created, before any page has been viewed.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineLockerActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerOnBoardingTabsPagerAdapter;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that contains onBoarding fragments
 */

public class WineLockerOnBoardingFragment extends CustomFragment implements WineLockerOnBoardingItemFragment.OnBoardingClickedListener {

/**
 * Page titles, filled by getAllFragments as "0" to "3", one per page.
 */
private List<String> titleOnBoarding;
private ViewPager viewPager;

    @Nullable
    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Nullable
    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.wine_locker_on_boarding, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hides the status bar on the host activity's window for the whole onboarding flow.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        viewPager = view.findViewById(R.id.wine_locker_boarding_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // Index 3 is the finishOnBoarding page, and 2 is ViewPager.SCROLL_STATE_SETTLING,
                // so this fires when a swipe ends on the last page, or a fling past it settles
                // there.
                if (viewPager.getCurrentItem() == 3) {
                    if (state == 2) {
                       // Listeners are removed before the activity finishes, so later scroll-state
                       // changes cannot launch WineLockerActivity a second time.
                       viewPager.clearOnPageChangeListeners();
                       getActivity().finish();
                       Intent intent = new Intent(getActivity(), WineLockerActivity.class);
                       startActivity(intent);
                    }
               }
            }
        });
        // set OnBoarding Flag true
        CommonUtils.setViewOnBoarding(true,getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so viewPager has already been found.
        setViewPager();
    }

    /**
     * Creates Tab Pager Adapter which contains Fragments for on Boarding Wine Locker
     */
    private void setViewPager() {
        // Java evaluates arguments left to right, so getAllFragments runs and fills
        // titleOnBoarding before the third argument is read.
        WineLockerOnBoardingTabsPagerAdapter pagerAdapter = new WineLockerOnBoardingTabsPagerAdapter(getChildFragmentManager(), getAllFragments(), titleOnBoarding);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages alive on each side of the current one; with four pages, all of
        // them stay alive while the pager shows page 1 or 2.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
    }


    /**
     * Create the onBoarding page fragments & set title to the fragments
     */
    private List<Fragment> getAllFragments() {
        List<Fragment> fragments = new ArrayList<>();
        titleOnBoarding = new ArrayList<>();
        // Index 0 maps to manage, 1 to gift and 2 to community; index 3 falls to finishOnBoarding,
        // which matches no mode in onBoardingItemClicked.
        for (int TabHostIcon = 0; TabHostIcon < 4; TabHostIcon++) {
            titleOnBoarding.add(String.valueOf(TabHostIcon));
            Bundle bundle = new Bundle();
            WineLockerOnBoardingItemFragment wineLockerOnBoardingItemFragment = new WineLockerOnBoardingItemFragment();
            // The parent reference is how the page later finds its OnBoardingClickedListener.
            wineLockerOnBoardingItemFragment.setParentFragment(this);
            if (TabHostIcon == 0) {
                bundle.putString(WineLockerOnBoardingItemFragment.ON_BOARDING_MODE, "manage");
            }
            else if(TabHostIcon == 1) {
                bundle.putString(WineLockerOnBoardingItemFragment.ON_BOARDING_MODE, "gift");
            }
            else if(TabHostIcon == 2) {
                bundle.putString(WineLockerOnBoardingItemFragment.ON_BOARDING_MODE, "community");
            }
            else {
                bundle.putString(WineLockerOnBoardingItemFragment.ON_BOARDING_MODE, "finishOnBoarding");
            }
            wineLockerOnBoardingItemFragment.setArguments(bundle);
            fragments.add(wineLockerOnBoardingItemFragment);
        }
        return fragments;
    }

    @Override
    public void onBoardingItemClicked(String mode) {
        // Modes are the strings set in getAllFragments. A manage tap moves to page 1 and a gift
        // tap to page 2, both animated; finishOnBoarding matches no branch.
        if("manage".equalsIgnoreCase(mode)){
            viewPager.setCurrentItem(1,true);
        }
        else if("gift".equalsIgnoreCase(mode)){
            viewPager.setCurrentItem(2,true);
        }
        else if("community".equalsIgnoreCase(mode)){
            // Performs the same exit as the settling scroll on the last page: finish this
            // activity, then open the wine locker.
            getActivity().finish();
            startActivity(new Intent(getActivity(), WineLockerActivity.class));
        }
    }
}
