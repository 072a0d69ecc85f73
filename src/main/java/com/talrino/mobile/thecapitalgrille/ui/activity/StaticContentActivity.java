/*
 * Shows one static-content fragment at a time inside the drawer layout. An int intent extra picks
 * it at start, and fragments pick later ones through onScreenNavigation. Each open method hides
 * the footer, records the FragmentType and reuses the fragment found under that type's name or
 * creates one. It then commits the fragment tagged with the same name. onStackChanged re-derives
 * the current type from the back stack, and an unknown content type finishes the activity.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ContactUsFormFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.FaqFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.LegalNoticesFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.PrivacyPolicyFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;

/**
 * This activity hosts static content such as PrivacyPolicy and LegalNotices.
 */
public class StaticContentActivity extends AbstractBaseActivity implements ScreenNavigation {

	public static final String EXTRA_STATIC_CONTENT_TYPE = "staticContentType";

	/**
	 * Int codes for EXTRA_STATIC_CONTENT_TYPE. UNDEFINED is the default when the key is absent,
	 * and it leads to finish.
	 */
	public static final int PRIVACY_POLICY = 0;
    public static final int FAQ = 1;
	public static final int LEGAL_NOTICES = 2;
	public static final int UNDEFINED = 3;
	public static final int CONTACT_US_FORM = 4;

	/**
	 * Stays null until an open method or onStackChanged sets it.
	 */
	private FragmentType mCurrentFragmentType;
	NavigationDrawerController mNavigationDrawerController;

	/**
	 * The constant names serve as fragment tags, and onStackChanged parses them back with valueOf.
	 */
	public enum FragmentType {
		PRIVACY_POLICY,
        FAQ,
		LEGAL_NOTICES,
		CONTACT_US_FORM
	}

	@Override
	protected void onStackChanged(String tag, int backStackCount) {
		// An empty back stack always maps to PRIVACY_POLICY, even when the first screen was
		// another type.
		if (backStackCount == 0) {
            mCurrentFragmentType = FragmentType.PRIVACY_POLICY;
        } else {
            mCurrentFragmentType = FragmentType.valueOf(tag);
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        mNavigationDrawerController =  new NavigationDrawerController(this);
        init();
		// The starting intent must carry an extras bundle. A bundle without the content-type key
		// yields UNDEFINED.
		int contentType = getIntent().getExtras().getInt(EXTRA_STATIC_CONTENT_TYPE, UNDEFINED);

		switch (contentType) {
			case PRIVACY_POLICY:
				openPrivacyPolicyFragment();
				break;
            case FAQ:
                openFaqFragment();
                break;
			case LEGAL_NOTICES:
				openLegalNoticesFragment();
				break;
			case CONTACT_US_FORM:
				openContactUsFormFragment();
				break;
			default:
				// Any other code, such as 3, closes the activity without showing a fragment.
				finish();
				break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
    }

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clearing after super discards the state the superclass wrote, so a recreated activity
		// starts again from the intent extra.
		outState.clear();
	}

	@Override
	public void onScreenNavigation(FragmentNavigation fragment, Bundle data) {
		switch (fragment) {
			case HAMBURGER_MENU_ON:
				// Unlike the reservation screen, this opens the drawer without rebuilding its
				// adapter first.
				mNavigationDrawerController.openDrawer();
				break;
			case HAMBURGER_MENU_OFF:
				mNavigationDrawerController.closeDrawer();
				break;
			case PRIVACY_POLICY:
				openPrivacyPolicyFragment();
				break;
            case FAQ:
                openFaqFragment();
                break;
			case LEGAL_NOTICES:
				openLegalNoticesFragment();
				break;
			case CONTACT_US_FORM:
				openContactUsFormFragment();
				break;
			default:
				break;
		}
	}

	/**
	 * The listener is set only on a newly created fragment. A reused fragment keeps the listener
	 * it already had.
	 */
	private void openPrivacyPolicyFragment() {
        mFooterView.setVisibility(View.GONE);
		mCurrentFragmentType = FragmentType.PRIVACY_POLICY;
		PrivacyPolicyFragment fragment =
                getPrivacyPolicyFragment();
		if (fragment == null) {
			fragment = new PrivacyPolicyFragment();
			fragment.setNavigationListener(this);
		}

        makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());

	}

    /**
     * Follows the same reuse-or-create steps as the privacy policy screen, under the FAQ tag.
     */
    private void openFaqFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.FAQ;
        FaqFragment fragment =
                getFaqFragment();
        if (fragment == null) {
            fragment = new FaqFragment();

            fragment.setNavigationListener(this);
        }

        makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
    }

    private void openLegalNoticesFragment() {
        mFooterView.setVisibility(View.GONE);
		mCurrentFragmentType = FragmentType.LEGAL_NOTICES;
		LegalNoticesFragment fragment =
                getLegalNoticesFragment();
		if (fragment == null) {
			fragment = new LegalNoticesFragment();

			fragment.setNavigationListener(this);
		}
        makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
	}

	/**
	 * Follows the same reuse-or-create steps, under the CONTACT_US_FORM tag.
	 */
	private void openContactUsFormFragment() {
        mFooterView.setVisibility(View.GONE);
		mCurrentFragmentType = FragmentType.CONTACT_US_FORM;
		ContactUsFormFragment fragment =
                getContactUsFormFragment();
		if (fragment == null) {
			fragment = new ContactUsFormFragment();

			fragment.setNavigationListener(this);
		}

        makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
	}

    /**
     * Public lookups by tag. Each returns null when no fragment has the tag or the fragment found
     * has another class.
     */
    public PrivacyPolicyFragment getPrivacyPolicyFragment() {
        Fragment fragment = getFragment(FragmentType.PRIVACY_POLICY.name());
        return fragment != null && fragment instanceof PrivacyPolicyFragment
                ? (PrivacyPolicyFragment) fragment : null;
    }

    public FaqFragment getFaqFragment() {
        Fragment fragment = getFragment(FragmentType.FAQ.name());
        return fragment != null && fragment instanceof FaqFragment
                ? (FaqFragment) fragment : null;
    }

    public LegalNoticesFragment getLegalNoticesFragment() {
        Fragment fragment = getFragment(FragmentType.LEGAL_NOTICES.name());
        return fragment != null && fragment instanceof LegalNoticesFragment
                ? (LegalNoticesFragment) fragment : null;
    }

    public ContactUsFormFragment getContactUsFormFragment() {
        Fragment fragment = getFragment(FragmentType.CONTACT_US_FORM.name());
        return fragment != null && fragment instanceof ContactUsFormFragment
                ? (ContactUsFormFragment) fragment : null;
    }

	@Override
	public void setPrepopulateId(){

	}

}
