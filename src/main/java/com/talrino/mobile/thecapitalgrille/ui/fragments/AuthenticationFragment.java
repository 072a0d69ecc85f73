/*
 * Hosts a two-page pager with a tab strip: page 0 is a LoginFragment and page 1 a
 * CreateAccountFragment. Arguments are read in onCreateView, before onViewCreated builds the
 * pages, so the same bundle reaches both children and a create-account flag can move straight to
 * page 1. The login page calls back through two listener interfaces: a create-account click
 * changes the page, and Facebook data is forwarded to an outside PrepopulatedFBListener before the
 * page changes. Tab labels are replaced by custom uppercase views that carry accessibility
 * descriptions.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.google.android.material.tabs.TabLayout;
import com.dorvavio.droid.talrino.ui.adapters.AuthenticationAdapter;

import java.util.ArrayList;

/**
 * AuthenticationFragment, to add all the Components in AuthenticationActivity
 */
public class AuthenticationFragment extends CustomFragment implements LoginFragment.FBLoginPopulatedListener,
        LoginFragment.OnCreateAccountClickListener {

    /**
     * Argument key read by setArgumentDetails; when true, the pager is moved to the create-account
     * page once the view is set up.
     */
    public static final String EXTRA_TO_CREATE_ACCOUNT = "toCreateAccount";

    /**
     * Index of CreateAccountFragment in the list from getFragments, which adds the login page
     * first; changing that order means changing this value.
     */
    private static final int CREATE_ACCOUNT_PAGE = 1;

    private boolean isToCreateAccount = false;

    private TabLayout mSlidingTabLayout;

    private LoginFragment loginFragment;

    private CreateAccountFragment createAccountFragment;

    /**
     * Assigned from outside through setmFBListener; while it is null, Facebook data from the login
     * page is dropped and the page stays where it is.
     */
    private PrepopulatedFBListener mFBListener;

    private Bundle loginBundle;

    private ViewPager viewPager;

    public AuthenticationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_authentication, container, false);
        setArgumentDetails();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mSlidingTabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // getFragments must run after setArgumentDetails, because it hands loginBundle to both
        // children.
        final ArrayList<Fragment> list = getFragments();
        AuthenticationAdapter adapter = new AuthenticationAdapter(getChildFragmentManager(),
                getActivity(), list);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                                       final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });
        viewPager.setAdapter(adapter);
        mSlidingTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager creates the tabs from the adapter's page titles, so setCustomTabText
        // has to come after it to find those tabs and their text.
        mSlidingTabLayout.setupWithViewPager(viewPager);
        setCustomTabText(mSlidingTabLayout);
        // After a 100 ms delay the tab for the pager's current item is selected, so a page chosen
        // earlier in this method, such as page 1 from the create-account flag, shows as the
        // selected tab.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSlidingTabLayout.getTabAt(viewPager.getCurrentItem()).select();
            }
        },100);
        setSingleLine(false);
        TalrinoAnalyticUtils.setStateAnalytic("Login/Create Account");
        // The flag only moves the pager; both pages are still built and the login page stays at
        // index 0.
        if (isToCreateAccount){
            onCreateAccountClick();
        }
    }

    private void setCustomTabText(TabLayout tabLayout){
        int tabsCount = tabLayout.getTabCount();
        for (int i = 0; i < tabsCount; i++) {
            String tabLabel = tabLayout.getTabAt(i).getText().toString();
            // Each tab's text is copied into a custom TextView and uppercased; a title "Login"
            // becomes "LOGIN", with a description of "LOGIN tab. " followed by talk_tab formatted
            // with that text. Inflating with a null parent means the layout root's layout params
            // are not applied.
            TextView txtTabItem = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.login_tab_text, null);
            txtTabItem.setText(tabLabel.toUpperCase());
            txtTabItem.setContentDescription(txtTabItem.getText() + " tab. " +
                    String.format(getActivity().getResources().getString(R.string.talk_tab),txtTabItem.getText()));
            tabLayout.getTabAt(i).setCustomView(txtTabItem);
        }
    }
    
    /**
     * Builds new child fragments each time the view is created and gives both the inherited
     * navigation listener; only the login page gets this fragment as its create-account listener,
     * while the create-account page gets it as its parent.
     */
    private ArrayList<Fragment> getFragments() {
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        loginFragment = new LoginFragment();
        loginFragment.setNavigationListener(getScreenNavigationListener());
        loginFragment.setOnCreateAccountClickListener(this);

        createAccountFragment = new CreateAccountFragment();
        createAccountFragment.setNavigationListener(getScreenNavigationListener());
        createAccountFragment.setParentFragment(this);
        if (loginBundle != null) {
            loginFragment.setArguments(loginBundle);
            createAccountFragment.setArguments(loginBundle);
        }
        fragmentList.add(loginFragment);
        fragmentList.add(createAccountFragment);
        return fragmentList;
    }

    /**
     * With no arguments this returns early, leaving loginBundle null and the flag false, so
     * neither child gets arguments and the pager opens on the login page.
     */
    private void setArgumentDetails() {
        Bundle arguments = getArguments();
        if (null == arguments) {
            return;
        }
        loginBundle = arguments;
        isToCreateAccount = arguments.getBoolean(EXTRA_TO_CREATE_ACCOUNT);
    }

    @Override
    protected int getActivityTitleRes() {
        return R.string.auth_screen_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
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
    protected int getActivityTitleColorRes() {
        return 0;
    }

    @Override
    public void onPrepopulatedFBData(final Bundle fbData) {
        if (mFBListener != null) {
            mFBListener.setPrepopulatedFBData(fbData);
            viewPager.setCurrentItem(CREATE_ACCOUNT_PAGE);
        }
    }

    public void setmFBListener(PrepopulatedFBListener mFBListener) {
        this.mFBListener = mFBListener;
    }

    @Override
    public void onCreateAccountClick() {
        viewPager.setCurrentItem(CREATE_ACCOUNT_PAGE);
    }

    /**
     * Receives Facebook data passed on from the login page; it is registered through
     * setmFBListener.
     */
    public interface PrepopulatedFBListener {
        void setPrepopulatedFBData(final Bundle fbData);
    }
}
