/*
 * Base activity that supplies shared toolbar and footer wiring, back navigation, fragment
 * replacement, a progress dialog, a version label and analytics lifecycle hooks. The constructor
 * registers the activity as a back-stack listener, and each change forwards the top entry's name
 * and the entry count to the subclass's onStackChanged. Subclasses call init() after
 * setContentView so the toolbar and footer exist; the show and hide methods do nothing while
 * either view is null. The isDestroy flag, set in onDestroy, stops the progress dialog from being
 * touched afterward.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.base.TalrinoBaseActivity;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.CustomFragment;
import com.talrino.mobile.thecapitalgrille.ui.view.FooterView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.facebook.appevents.AppEventsLogger;

public abstract class AbstractBaseActivity extends TalrinoBaseActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Name of the last seen top back-stack entry. It is not reset when the stack empties, so
     * onStackChanged then receives the previous name with a count of 0.
     */
    private String fragmentName = null;
    protected ProgressDialog progressDialog;
    /**
     * Subclasses set this to false to skip the language analytics call in onResume.
     */
    protected boolean isSendLoginAndLanguageAnalytics = true;
    /**
     * Set in onDestroy and checked by setProgressDialog.
     */
    private boolean isDestroy = false;
    protected FooterView mFooterView = null;
    protected Toolbar toolbar = null;

    /**
     * Registers in the constructor so that every back-stack change on the support manager,
     * including the first, reaches onBackStackChanged.
     */
    public AbstractBaseActivity() {
        //Setup back stack monitoring
        this.getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Must run after setContentView because it looks up views. The layout needs R.id.toolbar,
     * since the action bar set from it is dereferenced on the next lines.
     */
    protected void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
        getSupportActionBar().setHomeActionContentDescription(getApplication().getResources().getString(R.string.talk_back_button));
        //Get the Footer
        mFooterView = (FooterView) findViewById(R.id.footer);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow is routed through onBackPressed, so it behaves exactly like the
        // back key.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The version label is refreshed on every resume.
        setVersion();

    }

    /**
     * Set our back button functionality
     */
    @Override
    public void onBackPressed() {
        //Before shifting back to the previous activity and fragment, hide the keyboard
        CommonUtils.hideSoftKeyboard(this);
        // Pops one entry synchronously when the stack has entries; otherwise the default behavior
        // finishes the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                Log.e("ERROR", "An Illegal state exception was thrown ", e);
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        // The name is updated only while entries remain.
        if (count > 0) {
            fragmentName = fragmentManager.getBackStackEntryAt(count - 1).getName();
        }
        onStackChanged(fragmentName, count);
    }

    /**
     * Called when the back stack changes, with the name of the top entry and the entry count
     */
    protected abstract void onStackChanged(String fragmentName, int backStackCount);

    /**
     * Replace the fragment container content with the given fragment
     *
     * @param newFragment the new fragment which needs to be shown
     * @param isAddToBack whether the transaction is added to the back stack
     * @param name        tag of the fragment and name of the back stack entry
     */
    protected void makeFragmentTransaction(final Fragment newFragment, final boolean isAddToBack, final String name) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The name is used both as the fragment tag, which getFragment looks up, and below as the
        // back-stack entry name that onBackStackChanged reports.
        ft.replace(R.id.fragment_container, newFragment, name);
        if (isAddToBack) {
            ft.addToBackStack(name);
        }
        // Allows the commit after state has been saved, at the cost of the transaction possibly
        // not surviving a restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
        // Deactivates the Facebook app-events session, paired with this pause.
        AppEventsLogger.deactivateApp(this); //FB
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    protected Fragment getFragment(String fragmentName) {
        return getSupportFragmentManager().findFragmentByTag(fragmentName);
    }

    protected void refreshNavigationListener(ScreenNavigation screenNavigationListener, String fragmentName) {
        // Any fragment with this tag must be a CustomFragment or the cast throws; when no fragment
        // is found, nothing happens.
        CustomFragment fragment = (CustomFragment) getFragment(fragmentName);
        if (fragment != null) {
            fragment.setNavigationListener(screenNavigationListener);
        }
    }

    public void hideHeader() {
        if (toolbar != null)
            toolbar.setVisibility(View.GONE);
    }

    public void showHeader() {
        if (toolbar != null)
            toolbar.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        if (mFooterView != null)
            mFooterView.setVisibility(View.GONE);
    }

    public void showFooter() {
        if (mFooterView != null)
            mFooterView.setVisibility(View.VISIBLE);
    }

    public void setVersion() {
        // Acts only when the current layout has a build_version view that is a TextView.
        if (findViewById(R.id.build_version) != null &&
                findViewById(R.id.build_version) instanceof TextView) {
            TextView version = (TextView) findViewById(R.id.build_version);
            // Stays empty if the package lookup fails, so the label is cleared rather than left
            // stale.
            String appVersion = "";
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("ERROR", "a name not found exception was thrown", e);
            }
            version.setText(appVersion);
        }
    }

    /**
     * Method to show or hide progress dialog
     *
     * @param isVisible boolean value true to show, false to hide dialog
     */
    public void setProgressDialog(boolean isVisible) {
        try {
            // After onDestroy, the method returns without creating, showing or dismissing the
            // dialog.
            if (isDestroy) return;
            // Created once on first use and reused on later calls.
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(this);
            }
            if (isVisible) {
                // A repeated call with true while the dialog is already showing does nothing.
                if (!progressDialog.isShowing()) {
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getResources().getString(R.string.common_progress_message));
                    progressDialog.show();
                }
            } else
                progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException is logged and otherwise ignored.
            Log.e(this.getClass().toString(), e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSendLoginAndLanguageAnalytics) {
            CommonUtils.setLanguageAnalytics(this);
        }
    }
}
