/*
 * Hosts the reservation screens inside the drawer layout and shows one fragment at a time for
 * viewing, making, cancelling and looking up reservations, or for changing location. onCreate
 * picks the first screen from the login preference, the CommonUtils rescue check and boolean
 * intent extras. Later moves come from fragments through onScreenNavigation, because each fragment
 * gets this activity as its navigation listener. Every transaction is tagged with a FragmentType
 * name, which onStackChanged parses back into mCurrentFragmentType. onBackPressed branches on that
 * value, and defaultFragment with isFromHamburgerMenu decides when back leaves for MainActivity.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.CancelReservationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.LookUpReservationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.QuickReservationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.ReservationViewFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.RestaurantFinderFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

/**
 * This activity hosts the reservation fragment. Via the fragment, the user is
 * able to make a new reservation and check their current reservations.
 */
public class ReservationActivity extends AbstractBaseActivity implements ScreenNavigation {

	/**
	 * Boolean extra keys that onCreate and setNavigationByExtra read to choose the first screen.
	 */
	public static final String EXTRA_TO_MAKE_RESERVATION = "toMakeReservation";
	public static final String EXTRA_CANCEL_RESERVATION = "toCancelReservation";
	/**
	 * Set in onCreate when the FROM_HAMBURGER_MENU extra is true. onBackPressed uses it with
	 * defaultFragment.
	 */
	private boolean isFromHamburgerMenu=false;

	public static final String EXTRA_RESTAURANT_ID = "restaurantId";
	public static final String EXTRA_RESTAURANT_NUMBER = "restaurantNumber";
	public static final String FROM_HAMBURGER_MENU	="FROM_HAMBURGER_MENU";
	public static final String RESERVATION_DATA = "RESERVATION_DATA";
	public static final String EMPTY_RESERVATION = "EMPTY_RESERVATION";
	public static final String LOOKUP_RESERVATION = "LOOKUP_RESERVATION";
	public static final String LINK = "link";
	private NavigationDrawerController mNavigationDrawerController;

	/**
	 * The screen on top. Each open method sets it before its transaction, onStackChanged resets
	 * it, and onResume stores its name as LAST_FRAGMENT.
	 */
	private FragmentType mCurrentFragmentType =
			FragmentType.RESERVATION;
	/**
	 * The screen the activity started with. It becomes MAKE_RESERVATION whenever startup opens the
	 * quick reservation form.
	 */
	private FragmentType defaultFragment =
			FragmentType.RESERVATION;

	/**
	 * The constant names double as fragment tags for makeFragmentTransaction and getFragment.
	 * onStackChanged turns a tag back into a constant with valueOf, so a tag that is not one of
	 * these names throws IllegalArgumentException.
	 */
	public enum FragmentType {
		RESERVATION,
		MAKE_RESERVATION,
		EDIT_RESERVATION,
		PERSONAL_INFO_RESERVATION,
		CONFIRMATION_RESERVATION,
		CANCEL_RESERVATION, SELECT_LOCATION_RESERVATION, CHANGELOCATION, LOOK_UP_RESERVATION, LOOK_UP_CONFIRMATION;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_drawer);
		mNavigationDrawerController =  new NavigationDrawerController(this);
		init();

		mFooterView.setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();

		// A logged-out user always gets the quick reservation form with the raw extras, and every
		// navigation flag is ignored.
		if(!PreferenceManager.LOGIN.getBooleanValue(this)) {
			openQuickReservationFragment(extras, false);
			defaultFragment = FragmentType.MAKE_RESERVATION;
		} else if (CommonUtils.isWinnerReservationRescue(this)) {
			if (extras != null){
				// For example, extras holding only EMPTY_RESERVATION=true open the reservation
				// view with the rescue flag added. Extras with LOOKUP_RESERVATION=true go through
				// setNavigationByExtra to the lookup screen instead.
				if (!extras.getBoolean(LOOKUP_RESERVATION) && !extras.getBoolean(
						EXTRA_CANCEL_RESERVATION) && !extras.getBoolean(
						EXTRA_TO_MAKE_RESERVATION)){
					extras.putBoolean("WINNER_RESERVATION_RESCUE", true);
					openReservationFragment(extras);
				}else{
					setNavigationByExtra(extras);
				}
			}else{
				// A new bundle is needed because there are no intent extras to carry the rescue
				// flag.
				Bundle rescueExtras = new Bundle();
				rescueExtras.putBoolean("WINNER_RESERVATION_RESCUE", true);
				openReservationFragment(rescueExtras);
			}
		}
		else{
			if (extras != null) {
				setNavigationByExtra(extras);
			} else {
				openReservationFragment(null);
			}
		}
		// This is read after the first screen is chosen, so it only changes how back behaves.
		if (extras!= null && extras.getBoolean(FROM_HAMBURGER_MENU)) {
			isFromHamburgerMenu=true;
		}

	}

	/**
	 * The flags are tested in a fixed order: EMPTY_RESERVATION, LOOKUP_RESERVATION,
	 * EXTRA_TO_MAKE_RESERVATION, then EXTRA_CANCEL_RESERVATION. The first true flag wins. For
	 * example, LOOKUP and CANCEL both true opens the lookup screen.
	 */
	private void setNavigationByExtra(Bundle extras) {
		if (extras.getBoolean(EMPTY_RESERVATION)) {
			openReservationFragment(extras);
		} else if(extras.getBoolean(LOOKUP_RESERVATION)){
			// openLookUpReservationFragment negates this value, so startup passes false to
			// makeFragmentTransaction, while navigation from a fragment passes true.
			openLookUpReservationFragment(true);
		} else if (extras.getBoolean(EXTRA_TO_MAKE_RESERVATION)){
			openQuickReservationFragment(extras, false);
			defaultFragment = FragmentType.MAKE_RESERVATION;
		} else if (extras.getBoolean(EXTRA_CANCEL_RESERVATION)){
			openCancelReservationFragment(extras);
		} else {
			// TextUtils.isEmpty treats null and "" alike. If none of the three auto-fill strings
			// is set, the form gets no arguments. If any one is set, the whole extras bundle is
			// passed.
			if(TextUtils.isEmpty(extras.getString("autoFillDate")) && TextUtils.isEmpty(extras.getString("autoFillTime")) && TextUtils.isEmpty(extras.getString("autoFillGuestNumber"))){
				openQuickReservationFragment(null, false);
			} else {
				openQuickReservationFragment(extras, false);
			}

			defaultFragment = FragmentType.MAKE_RESERVATION;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AEPUtils.lifecycleStart(this);
		PreferenceManager.LAST_FRAGMENT.setStringValue(this,mCurrentFragmentType.name());
		mNavigationDrawerController.refreshUserdata();

	}

	@Override
	protected void onPause() {
		super.onPause();
		AEPUtils.lifecyclePause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clearing after super discards everything the superclass just wrote. A recreated activity
		// therefore gets an empty bundle and rebuilds its screen from the intent extras.
		outState.clear();
	}

	@Override
	protected boolean shouldInflateDefaultActionBarMenu() {
		return false;
	}

	@Override
	public void setPrepopulateId(){

	}

	@Override
	public void onScreenNavigation(FragmentNavigation fragment, Bundle data) {
		// MAKE_RESERVATION and EDIT_RESERVATION both open the quick form with true, and
		// MAKE_RESERVATION_AFTER_LOGIN opens it with false. Values with no case here are ignored.
		switch (fragment) {
			case HAMBURGER_MENU_ON:
				// The drawer adapter is rebuilt before the drawer opens, so the drawer shows the
				// menu set just now.
				mNavigationDrawerController.setNavigationAdapter();
				mNavigationDrawerController.openDrawer();
				break;
			case HAMBURGER_MENU_OFF:
				mNavigationDrawerController.closeDrawer();
				break;
			case RESERVATION:
				openReservationFragment(data);
				break;
			case MAKE_RESERVATION:
				openQuickReservationFragment(data, true);
				break;
			case MAKE_RESERVATION_AFTER_LOGIN:
				openQuickReservationFragment(data, false);
				break;
			case EDIT_RESERVATION:
				openQuickReservationFragment(data, true);
				break;
			case CANCEL_RESERVATION:
				openCancelReservationFragment(data);
				break;
			case CHANGE_LOCATION:
				openChangeRestaurantFragment(data);
				break;
			case LOOK_UP_RESERVATION:
				openLookUpReservationFragment(false);
				break;
			case LOOK_UP_CONFIRMATION:
				openLookUpConfirmationFragment();
				break;
			default:
				break;
		}
	}

	/**
	 * A newly built fragment is never added yet, so the transaction runs on every call. The type
	 * is recorded first so that the tag names the new screen.
	 */
	private void openQuickReservationFragment(Bundle data,boolean ispopuppresent) {
		mCurrentFragmentType = FragmentType.MAKE_RESERVATION;
		QuickReservationFragment fragment = new QuickReservationFragment();
		fragment.setNavigationListener(this);
		fragment.setArguments(data);

		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, ispopuppresent, mCurrentFragmentType.name());
		}
	}

	@Override
	protected void onStackChanged(String tag, int backStackCount) {
		// Tags come from FragmentType names. A null tag falls back to RESERVATION.
		if(tag!= null) {
			mCurrentFragmentType = FragmentType.valueOf(tag);
		} else{
			mCurrentFragmentType = FragmentType.RESERVATION;
		}
	}

	/**
	 * This reuses the fragment already registered under the RESERVATION tag. New data is merged
	 * into that fragment's existing arguments, so earlier keys survive unless they are
	 * overwritten. For example, old arguments {A} and data {B} give {A, B}.
	 */
	private void openReservationFragment(Bundle data) {
		mCurrentFragmentType =
				FragmentType.RESERVATION;

		ReservationViewFragment fragment =
				getReservationFragment();
		if(fragment == null) {
			fragment = new ReservationViewFragment();
		}
		fragment.setNavigationListener(this);
		if (fragment.getArguments() != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}

		makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
	}

	private ReservationViewFragment getReservationFragment() {
		Fragment fragment = getFragment(FragmentType.RESERVATION.name());
		// Returns null when no fragment has the tag or the fragment has another class.
		return fragment != null && fragment instanceof ReservationViewFragment
				? (ReservationViewFragment) fragment : null;
	}

	private void openCancelReservationFragment(Bundle data) {
		mCurrentFragmentType =
				FragmentType.CANCEL_RESERVATION;
		CancelReservationFragment fragment =
				new CancelReservationFragment();
		fragment.setNavigationListener(this);
		fragment.setArguments(data);
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
		}
	}

	/**
	 * This reuses any existing lookup fragment and gives it no arguments. The flag is inverted on
	 * purpose, so startup passes true here and ends up with false.
	 */
	private void openLookUpReservationFragment(boolean ispopuppresent) {
		mCurrentFragmentType =
				FragmentType.LOOK_UP_RESERVATION;
		LookUpReservationFragment fragment =
				getLookUpReservationFragment();
		if(fragment == null) {
			fragment = new LookUpReservationFragment();
		}
		fragment.setNavigationListener(this);

		makeFragmentTransaction(fragment, !ispopuppresent, mCurrentFragmentType.name());
	}

	private LookUpReservationFragment getLookUpReservationFragment() {
		Fragment fragment = getFragment(FragmentType.LOOK_UP_RESERVATION.name());
		return fragment != null && fragment instanceof LookUpReservationFragment
				? (LookUpReservationFragment) fragment : null;
	}

	/**
	 * The confirmation screen uses the same fragment class as lookup but sits under its own tag,
	 * so the two screens are separate instances.
	 */
	private void openLookUpConfirmationFragment() {
		mCurrentFragmentType =
				FragmentType.LOOK_UP_CONFIRMATION;
		LookUpReservationFragment fragment =
				getLookUpConfirmationFragment();
		if(fragment == null) {
			fragment = new LookUpReservationFragment();
		}
		fragment.setNavigationListener(this);

		makeFragmentTransaction(fragment, true, mCurrentFragmentType.name());
	}

	private LookUpReservationFragment getLookUpConfirmationFragment() {
		Fragment fragment = getFragment(FragmentType.LOOK_UP_CONFIRMATION.name());
		return fragment != null && fragment instanceof LookUpReservationFragment
				? (LookUpReservationFragment) fragment : null;
	}

	/**
	 * Like openReservationFragment, this reuses the CHANGELOCATION fragment and merges the new
	 * data into its arguments.
	 */
	private void openChangeRestaurantFragment(Bundle data) {
		mCurrentFragmentType = FragmentType.CHANGELOCATION;

		RestaurantFinderFragment fragment =
				getChangeRestaurantFragment();

		if(fragment == null) {
			fragment =
					new RestaurantFinderFragment();
		}

		fragment.setNavigationListener(this);
		if (fragment.getArguments() != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}

		makeFragmentTransaction(fragment, true, mCurrentFragmentType.name());
	}

	private RestaurantFinderFragment getChangeRestaurantFragment() {
		Fragment fragment = getFragment(FragmentType.CHANGELOCATION.name());
		return fragment != null && fragment instanceof RestaurantFinderFragment
				? (RestaurantFinderFragment) fragment : null;
	}

	@Override
	public void onBackPressed() {
		// On the location finder, back only closes the state list when it is visible; otherwise
		// the default back handling runs.
		if (mCurrentFragmentType == FragmentType.CHANGELOCATION) {
			RestaurantFinderFragment changeRestaurantFragment = getChangeRestaurantFragment();
			if (changeRestaurantFragment != null && changeRestaurantFragment.getStateListLayout().getVisibility() == View.VISIBLE) {
				changeRestaurantFragment.hideStateSearchView();
			} else {
				super.onBackPressed();
			}
		}else if (mCurrentFragmentType == FragmentType.CANCEL_RESERVATION || mCurrentFragmentType == FragmentType.LOOK_UP_CONFIRMATION) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}else if(mCurrentFragmentType == FragmentType.EDIT_RESERVATION){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		else if(isFromHamburgerMenu && mCurrentFragmentType==defaultFragment)
		{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		else {
			super.onBackPressed();
		}
	}

}
