/*
 * Hosts the wine locker screens in one activity and swaps fragments into it when those fragments
 * send navigation events back through onScreenNavigation. At start it either opens the owner
 * details straight from a bundle in the intent, or it checks a saved restaurant flag and then
 * shows the locker list or launches LocationActivity with request code 0 and waits for its result.
 * Each open method follows one pattern: record the FragmentType, reuse the fragment already
 * registered under that type's name or create a new one, merge or set its arguments, and add it
 * with the type name as its tag. mCurrentFragmentType is the shared state kept by these methods
 * and by back stack changes, and onBackPressed and hideBackButton branch on it.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import androidx.fragment.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WLKeyHolderFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineGiftNotificationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineListDetailFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerChooseWineToGiftFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerDetailsKeyHolderFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerDetailsOwnerFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerGiftConfirmationFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerGiftListFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerGiftThankYouFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerHistoryFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerOnBoardingFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerPublicDetailsFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerReviewGiftFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.WineLockerSendGiftFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.ui.view.FooterView;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.dorvavio.droid.common.utils.CommonUtils;
import com.dorvavio.droid.talrino.config.PreferenceManager;

/**
 * Acts as the navigation listener for every fragment it creates, and as the footer's click and
 * location listener, passing the footer's yes and no answers on to the locker fragment.
 */
public class WineLockerActivity extends AbstractBaseActivity implements ScreenNavigation, FooterView.FooterClickedListener, FooterView.OnChangeLocationListener {

	/**
	 * Request code passed to setTargetFragment when the single gift notification is opened while
	 * the gift list fragment is registered.
	 */
	public static final int REQUEST_CODE_MY_WINE = 1001;
	/**
	 * Extra key under which a caller puts a Bundle; when it is present, onCreate opens the owner
	 * details with that bundle instead of running the restaurant check.
	 */
	public static final String INTENT_FROM_WINE_DETAIL = "intentFromWineDetail";
	/**
	 * Type of the screen on top. Each open method writes it just before its transaction, and
	 * onStackChanged writes it after back stack changes.
	 */
	private FragmentType mCurrentFragmentType;
	FooterView footerView;
	/**
	 * Stays null when the launching intent is null or has no bundle under INTENT_FROM_WINE_DETAIL.
	 */
	Bundle bundleWineDetail;
	/**
	 * Assigned only in openWineLocker, so it stays null while the activity has not yet shown the
	 * locker list, for example after starting on the owner screen.
	 */
	WineLockerFragment wineLockerFragment;
	/**
	 * Cached copy of the IS_HAVE_RESTAURANT preference, reloaded on each navigation event so that
	 * wineLockerOpenFragment sees the current value.
	 */
	boolean isRestaurantSelected;
	NavigationDrawerController mNavigationDrawerController;

	@Override
	public void onClickYesButton() {
		// Footer answers are dropped when the locker fragment was never created; yes applies the
		// chosen location and no falls back to the current one.
		if(wineLockerFragment!=null){
		wineLockerFragment.setLocation();}
	}

	@Override
	public void setPrepopulateId() {
	}

	@Override
	public void onClickNoButton() {
		if(wineLockerFragment!=null){
		wineLockerFragment.setCurrentLocation();}

	}

	@Override
	public void onChangeLocation() {
	}

	@Override
	public void onShowOfflineMenu() {
	}

	@Override
	public void onShowSearchLocation() {
	}

	/**
	 * Constant names double as fragment tags and back stack names, because every transaction
	 * passes mCurrentFragmentType.name(); renaming a constant changes the tag that onStackChanged
	 * parses back.
	 */
	public enum FragmentType {
		WINE_LOCKER, WINE_LOCKER_OWNER, WINE_LOCKER_DETAILS_KEYHOLDER, WINE_LOCKER_HISTORY, WINE_LOCKER_KEYHOLDER_LIST,
		WINE_LOCKER_CHOOSE_GIFT,WINE_LOCKER_PUBLIC,WINE_LOCKER_SEND_GIFT,WINE_LOCKER_ON_BOARDING,WINE_LOCKER_REVIEW_GIFT,
		WINE_LOCKER_CONFIRMATION,WINE_LOCKER_GIFT_THANK_YOU,WINE_GIFT_NOTIFICATION,WINE_LIST_DETAILS,
		WINE_LOCKER_GIFT_THANK_YOU_LIST, WINE_GIFT_NOTIFICATION_LIST;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Writes the flag that setViewFirst later reads to pick between on-boarding and the locker
		// list, before any screen is opened.
		PreferenceManager.WINE_LOCKER_NO_FIRST_TIME.setBooleanValue(this, true);
		setContentView(R.layout.activity_main_drawer);
		footerView = (FooterView) findViewById(R.id.footer);
		footerView.setOnChangeLocationListener(this);
		footerView.setFooterListener(this);
		// Created before init and the first screen, so the first fragment's hamburger events can
		// already open or close the drawer.
		mNavigationDrawerController = new NavigationDrawerController(this);
		init();
		setExtrasDetail();
		// An owner bundle from the intent skips the restaurant check and LocationActivity; the
		// owner screen is added without a back stack entry, so it becomes the base screen.
		if (bundleWineDetail != null) {
			openWineLockerOwner(bundleWineDetail, false);
		} else {
			checkRestaurant();
		}
	}

	private void setExtrasDetail() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		bundleWineDetail = intent.getBundleExtra(INTENT_FROM_WINE_DETAIL) ;
	}

	private void checkRestaurant() {
		isRestaurantSelected = PreferenceManager.IS_HAVE_RESTAURANT
				.getBooleanValue(this);
		// With a saved restaurant the locker list opens at once; without one, LocationActivity's
		// result decides in onActivityResult whether a screen is shown or the activity finishes.
		if (isRestaurantSelected) {
			openWineLocker();
		} else {
			openWineLockerFinder();
		}
	}

	@Override
	protected void onStackChanged(String fragmentTag, int backStackCount) {
		// A reported count of 0 is always mapped to WINE_LOCKER, whatever base screen was added
		// without a back stack entry.
		if (backStackCount == 0) {
			mCurrentFragmentType = FragmentType.WINE_LOCKER;
		} else {
			// valueOf relies on every back stack tag being a FragmentType name; any other tag
			// throws IllegalArgumentException.
			mCurrentFragmentType = FragmentType.valueOf(fragmentTag);
		}
	}

	@Override
	public void onScreenNavigation(FragmentNavigation navigation, Bundle data) {
		// Reloaded here so that a restaurant chosen since the last event counts in the WINE_LOCKER
		// case below.
		isRestaurantSelected = PreferenceManager.IS_HAVE_RESTAURANT
		.getBooleanValue(this);
		switch (navigation) {
		case HAMBURGER_MENU_ON:
			mNavigationDrawerController.openDrawer();
			break;
		case HAMBURGER_MENU_OFF:
			mNavigationDrawerController.closeDrawer();
			break;
		case WINE_LOCKER_ON_BOARDING:
			openOnBoardingWineLocker();
			break;
		case WINE_LOCKER:
			wineLockerOpenFragment();
			break;
		case WINE_LOCKER_OWNER:
			openWineLockerOwner(data, true);
			break;
		case WINE_LOCKER_DETAILS_KEYHOLDER:
			openWineLockerDetailsKeyHolder(data);
			break;
		case WINE_LOCKER_HISTORY:
			openWineLockerHistory(data);
			break;
		case WINE_LOCKER_KEYHOLDER_LIST:
			openKeyHolder(data);
			break;
		case WINE_LOCKER_CHOOSE_GIFT:
			openWineLockerChooseGift(data);
			break;
		case WINE_LOCKER_PUBLIC:
			openWineLockerPublic(data);
			break;
		case WINE_LOCKER_SEND_GIFT:
			openWineLockerSendGift(data);
			break;
		case WINE_LOCKER_REVIEW_GIFT:
			openWineLockerReviewGift(data);
			break;
		case WINE_LOCKER_CONFIRMATION:
			openWineLockerConfirmation(data);
			break;
		// Both gift events can end on the shared gift list instead of their own screen, depending
		// on a preference flag.
		case WINE_GIFT_NOTIFICATION:
			checkSizeOfGiftNotification(data);
			break;
		case WINE_LOCKER_GIFT_THANK_YOU:
			checkSizeOfGiftThankYou(data);
			break;
		case WINE_LIST_DETAILS:
			openWineListDetailsFragment(data);
			break;
		// Navigation values without a case here are ignored.
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Empties the bundle after super has written to it, so nothing saved there reaches the
		// next onCreate through savedInstanceState.
		outState.clear();
	}

	private void wineLockerOpenFragment() {
		// Both conditions must hold. For example, network provider on, GPS off and a restaurant
		// saved opens the list; with no saved restaurant the user goes to LocationActivity
		// whatever the providers are.
		if (isGPSEnabled() && isRestaurantSelected) {
			openWineLocker();
		} else {
			openWineLockerFinder();
		}
	}

	private void openWineLockerFinder() {
		Intent intent = new Intent(this, LocationActivity.class);
		intent.putExtra("wineLocker", true);
		// Request code 0 is the only one that onActivityResult handles, and onBackPressed reuses
		// it; the wineLocker extra is passed along to LocationActivity.
		startActivityForResult(intent,0);
	}

	private void openWineLockerSendGift(Bundle data) {
		mCurrentFragmentType = FragmentType.WINE_LOCKER_SEND_GIFT;
		WineLockerSendGiftFragment fragment = getWineLockerSendGiftFragment();
		if (fragment == null) {
			fragment = new WineLockerSendGiftFragment();
			fragment.setNavigationListener(this);
		}
		// A reused fragment keeps the keys it already had while keys in data overwrite them; a new
		// fragment takes data as its arguments.
		if (fragment.getArguments() != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}
		// The transaction runs only when the fragment is not already added, so a reused instance
		// is not added a second time, but its arguments are still updated above.
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, true,
					mCurrentFragmentType.name());
		}
	}

	private WineLockerSendGiftFragment getWineLockerSendGiftFragment() {
		Fragment fragment = getFragment(FragmentType.WINE_LOCKER_SEND_GIFT.name());
		// The instanceof check turns a fragment of another class under this tag into null, so the
		// caller creates a new one.
		if (fragment != null && fragment instanceof WineLockerSendGiftFragment) {
			return (WineLockerSendGiftFragment) fragment;
		}
		return null;
	}
	
	
	private void openWineGiftNotification(Bundle data) {
		mCurrentFragmentType = FragmentType.WINE_GIFT_NOTIFICATION;
		WineGiftNotificationFragment fragment = getWGNotificationFragment();
		if (fragment == null) {
			fragment = new WineGiftNotificationFragment();
			fragment.setNavigationListener(this);
		}
		// When data is null the else branch runs, so setArguments receives null instead of
		// merging.
		if (fragment.getArguments() != null && data != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}
		// When the gift list is registered, it is set as this fragment's target with
		// REQUEST_CODE_MY_WINE, which gives the notification a reference back to the list.
		if (getWGNotificationListFragment() != null) {
			fragment.setTargetFragment(getWGNotificationListFragment(),
					REQUEST_CODE_MY_WINE);
		}
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, true,
					mCurrentFragmentType.name());
		}
	}
	

	private WineGiftNotificationFragment getWGNotificationFragment() {
		Fragment fragment = getFragment(FragmentType.WINE_GIFT_NOTIFICATION.name());
		if (fragment != null && fragment instanceof WineGiftNotificationFragment) {
			return (WineGiftNotificationFragment) fragment;
		}
		return null;
	}

	private void openWineGiftThankYouNotification(Bundle data) {
		mCurrentFragmentType = FragmentType.WINE_LOCKER_GIFT_THANK_YOU;
		WineLockerGiftThankYouFragment fragment = getWineLockerGiftThankYouFragment()
		;
		if (fragment == null) {
			fragment = new WineLockerGiftThankYouFragment();
			fragment.setNavigationListener(this);
		}
		if (fragment.getArguments() != null && data != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}

	
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, true,
					mCurrentFragmentType.name());
		}
	}

	private WineLockerGiftThankYouFragment getWineLockerGiftThankYouFragment() {
		Fragment fragment = getFragment(FragmentType.WINE_LOCKER_GIFT_THANK_YOU.name());
		if (fragment != null && fragment instanceof WineLockerGiftThankYouFragment) {
			return (WineLockerGiftThankYouFragment) fragment;
		}
		return null;
	}

	private void openWineLockerPublic(Bundle data) {
		mCurrentFragmentType = FragmentType.WINE_LOCKER_PUBLIC;
		WineLockerPublicDetailsFragment fragment = getWineLockerPublicDetailsFragment();
		if (fragment == null) {
			fragment = new WineLockerPublicDetailsFragment();
			fragment.setNavigationListener(this);
		}
		// Arguments are set only once here: a reused public details fragment keeps its first
		// bundle, and a later data bundle is ignored.
		if (fragment.getArguments() == null) {
			fragment.setArguments(data);
		}
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, true,
					mCurrentFragmentType.name());
		}
	}

	private WineLockerPublicDetailsFragment getWineLockerPublicDetailsFragment() {
		Fragment fragment = getFragment(FragmentType.WINE_LOCKER_PUBLIC.name());
		if (fragment != null && fragment instanceof WineLockerPublicDetailsFragment) {
			return (WineLockerPublicDetailsFragment) fragment;
		}
		return null;
	}

	private void openKeyHolder(Bundle data) {
		mCurrentFragmentType = FragmentType.WINE_LOCKER_KEYHOLDER_LIST;
		WLKeyHolderFragment fragment = getWLKeyHolderFragment()
		;
		if (fragment == null) {
			fragment = new WLKeyHolderFragment();
			fragment.setNavigationListener(this);
		}
		if (fragment.getArguments() != null && data != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}

	
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, true,
					mCurrentFragmentType.name());
		}
	}

	private WLKeyHolderFragment getWLKeyHolderFragment() {
		Fragment fragment = getFragment(FragmentType.WINE_LOCKER_KEYHOLDER_LIST.name());
		if (fragment != null && fragment instanceof WLKeyHolderFragment) {
			return (WLKeyHolderFragment) fragment;
		}
		return null;
	}

	private void openWineLocker() {
		mCurrentFragmentType = FragmentType.WINE_LOCKER;
		// Hides the footer on the locker list; of the other screens, only the owner screen does
		// the same, and the rest leave its visibility as it is.
		footerView.setVisibility(View.GONE);
		wineLockerFragment = getWineLockerFragment();
		if (wineLockerFragment == null) {
			wineLockerFragment = new WineLockerFragment();
			wineLockerFragment.setNavigationListener(this);
		}
		if (!wineLockerFragment.isAdded()) {
			// Added without a back stack entry, which makes the list the base screen that
			// onStackChanged maps a count of 0 to.
			makeFragmentTransaction(wineLockerFragment, false, mCurrentFragmentType.name());
		}
	}

	private WineLockerFragment getWineLockerFragment() {
		Fragment fragment = getFragment(FragmentType.WINE_LOCKER.name());
		if (fragment != null && fragment instanceof WineLockerFragment) {
			return (WineLockerFragment) fragment;
		}
		return null;
	}
	
	private void openOnBoardingWineLocker(){
		mCurrentFragmentType = FragmentType.WINE_LOCKER_ON_BOARDING;
		WineLockerOnBoardingFragment fragment = getWineLockerOnBoardingFragment();
		if (fragment == null) {
			fragment = new WineLockerOnBoardingFragment();
			fragment.setNavigationListener(this);
		}
		// No isAdded check here, so the transaction runs even for a fragment that was found under
		// the tag.
		makeFragmentTransaction(fragment, false, mCurrentFragmentType.name());
	}
	private WineLockerOnBoardingFragment getWineLockerOnBoardingFragment() {
		Fragment fragment = getFragment(FragmentType.WINE_LOCKER_ON_BOARDING.name());
		if (fragment != null && fragment instanceof WineLockerOnBoardingFragment) {
			return (WineLockerOnBoardingFragment) fragment;
		}
		return null;
	}

	/**
	 * includeToBackStack is false only for the start from the intent in onCreate; navigation
	 * events pass true so that back returns to the previous screen.
	 */
	private void openWineLockerOwner(Bundle data, boolean includeToBackStack) {
		mCurrentFragmentType = FragmentType.WINE_LOCKER_OWNER;
		footerView.setVisibility(View.GONE);
		WineLockerDetailsOwnerFragment fragment = getWineLockerOwnerFragment();
		if (fragment == null) {
			fragment = new WineLockerDetailsOwnerFragment();
			fragment.setNavigationListener(this);
		}
		if (fragment.getArguments() != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}
		// Like the other screens, a reused owner fragment gets the new keys merged in but is not
		// added again.
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, includeToBackStack,
					mCurrentFragmentType.name());
		}
	}

	private WineLockerDetailsOwnerFragment getWineLockerOwnerFragment() {
		Fragment fragment = getFragment(FragmentType.WINE_LOCKER_OWNER.name());
		if (fragment != null
				&& fragment instanceof WineLockerDetailsOwnerFragment) {
			return (WineLockerDetailsOwnerFragment) fragment;
		}
		return null;
	}

	private void openWineLockerDetailsKeyHolder(Bundle data) {
		mCurrentFragmentType = FragmentType.WINE_LOCKER_DETAILS_KEYHOLDER;
		WineLockerDetailsKeyHolderFragment fragment = getWineLockerDetailsKeyHolderFragment();
		if (fragment == null) {
			fragment = new WineLockerDetailsKeyHolderFragment();
			fragment.setNavigationListener(this);
		}
		if (fragment.getArguments() != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}
		// Pushed onto the back stack so back returns to the screen that sent the navigation event.
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, true,
					mCurrentFragmentType.name());
		}
	}

	private WineLockerDetailsKeyHolderFragment getWineLockerDetailsKeyHolderFragment() {
		Fragment fragment = getFragment(FragmentType.WINE_LOCKER_DETAILS_KEYHOLDER.name());
		if (fragment != null
				&& fragment instanceof WineLockerDetailsKeyHolderFragment) {
			return (WineLockerDetailsKeyHolderFragment) fragment;
		}
		return null;
	}

	private void openWineLockerHistory(Bundle data) {
		mCurrentFragmentType = FragmentType.WINE_LOCKER_HISTORY;
		WineLockerHistoryFragment fragment = getWineLockerHistoryFragment();
		if (fragment == null) {
			fragment = new WineLockerHistoryFragment();
			fragment.setNavigationListener(this);
		}
		if (fragment.getArguments() != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}
		// Added with a back stack entry tagged WINE_LOCKER_HISTORY, which onStackChanged parses
		// back after a pop.
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, true,
					mCurrentFragmentType.name());
		}
	}

	private WineLockerHistoryFragment getWineLockerHistoryFragment() {
		Fragment fragment = getFragment(FragmentType.WINE_LOCKER_HISTORY.name());
		if (fragment != null && fragment instanceof WineLockerHistoryFragment) {
			return (WineLockerHistoryFragment) fragment;
		}
		return null;
	}

	private void openWineLockerChooseGift(Bundle data) {
		mCurrentFragmentType = FragmentType.WINE_LOCKER_CHOOSE_GIFT;
		WineLockerChooseWineToGiftFragment fragment = getWineLockerChooseGift();
		if (fragment == null) {
			fragment = new WineLockerChooseWineToGiftFragment();
			fragment.setNavigationListener(this);
		}
		if (fragment.getArguments() != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}
		// Each gift step from here on is pushed onto the back stack, so back walks through the
		// flow one step at a time until the confirmation screen.
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, true,
					mCurrentFragmentType.name());
		}
	}

	private WineLockerChooseWineToGiftFragment getWineLockerChooseGift() {
		Fragment fragment = getFragment(FragmentType.WINE_LOCKER_CHOOSE_GIFT.name());
		if (fragment != null
				&& fragment instanceof WineLockerChooseWineToGiftFragment) {
			return (WineLockerChooseWineToGiftFragment) fragment;
		}
		return null;
	}
	
	
	private void openWineLockerReviewGift(Bundle data) {
		mCurrentFragmentType = FragmentType.WINE_LOCKER_REVIEW_GIFT;
		WineLockerReviewGiftFragment fragment = getWineLockerReviewGift();
		if (fragment == null) {
			fragment = new WineLockerReviewGiftFragment();
			fragment.setNavigationListener(this);
		}
		if (fragment.getArguments() != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, true,
					mCurrentFragmentType.name());
		}
	}

	private WineLockerReviewGiftFragment getWineLockerReviewGift() {
		Fragment fragment = getFragment(FragmentType.WINE_LOCKER_CONFIRMATION.name());
		if (fragment != null
				&& fragment instanceof WineLockerReviewGiftFragment) {
			return (WineLockerReviewGiftFragment) fragment;
		}
		return null;
	}
	
	
	private void openWineLockerConfirmation(Bundle data) {
		mCurrentFragmentType = FragmentType.WINE_LOCKER_CONFIRMATION;
		WineLockerGiftConfirmationFragment fragment = getWineLockerConfirmation();
		if (fragment == null) {
			fragment = new WineLockerGiftConfirmationFragment();
			fragment.setNavigationListener(this);
		}
		if (fragment.getArguments() != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}
		// The confirmation screen is also pushed, but onBackPressed treats it specially and clears
		// the whole stack instead of popping it.
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, true,
					mCurrentFragmentType.name());
		}
	}

	private WineLockerGiftConfirmationFragment getWineLockerConfirmation() {
		Fragment fragment = getFragment(FragmentType.WINE_LOCKER_CONFIRMATION.name());
		if (fragment != null
				&& fragment instanceof WineLockerGiftConfirmationFragment) {
			return (WineLockerGiftConfirmationFragment) fragment;
		}
		return null;
	}

	
	

	/**
	 * Returns true when either the GPS or the network location provider is enabled, so location
	 * from the network alone is enough.
	 */
	private boolean isGPSEnabled() {
		LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return ((service.isProviderEnabled(LocationManager.GPS_PROVIDER)) || (service
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled, including the call made by onBackPressed; RESULT_OK
		// opens a screen, and any other result code closes the activity.
		if (requestCode == 0) {
			if(resultCode==RESULT_OK){
				setViewFirst();
			}
			else{
				finish();
			}
		}
		
	}
	protected void setViewFirst() {
		// True opens the locker list and false opens on-boarding.
		boolean isNeverLocation = PreferenceManager.WINE_LOCKER_NO_FIRST_TIME.getBooleanValue(WineLockerActivity.this);
		if (!isNeverLocation) {
			openOnBoardingWineLocker();
		}else{
			openWineLocker();
		}
	}

	public boolean getNetworkAvailableStatus() {
		return CommonUtils.isNetworkAvailable(this);
	}

	private void openWineListDetailsFragment(Bundle settings) {
		mCurrentFragmentType = FragmentType.WINE_LIST_DETAILS;
		WineListDetailFragment fragment = getWineListDetailsFragment();
		if (fragment == null) {
			fragment = new WineListDetailFragment();
		}
		// The listener is set on reused fragments as well, unlike in the other open methods.
		fragment.setNavigationListener(this);
		if (fragment.getArguments() != null) {
			fragment.getArguments().putAll(settings);
		} else {
			fragment.setArguments(settings);
		}
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, true,
					mCurrentFragmentType.name());
		}
	}

	private WineListDetailFragment getWineListDetailsFragment() {
		Fragment fragment = getFragment(FragmentType.WINE_LIST_DETAILS.name());
		if (fragment != null && fragment instanceof WineListDetailFragment) {
			return (WineListDetailFragment) fragment;
		}
		return null;
	}
	
	private void checkSizeOfGiftNotification(Bundle data){
		// The choice rests only on this preference flag; true opens the single notification, and
		// false opens the gift list with the same data.
		if(PreferenceManager.IS_GIFT_NOTIFICATION.getBooleanValue(this)){
			openWineGiftNotification(data);
		}
		else{
			openWineLockerGiftList(data);
		}
	}
	
	private void checkSizeOfGiftThankYou(Bundle data) {
		// Same choice as for notifications, driven by the IS_GIFT_THANK_YOU flag.
		if (PreferenceManager.IS_GIFT_THANK_YOU.getBooleanValue(this)) {
			openWineGiftThankYouNotification(data);
		} else {
			openWineLockerGiftList(data);
		}
	}
	
	private void openWineLockerGiftList(Bundle data) {
		// Both gift events use the WINE_GIFT_NOTIFICATION_LIST tag here, so they share one list
		// instance and one back stack name.
		mCurrentFragmentType = FragmentType.WINE_GIFT_NOTIFICATION_LIST;
		WineLockerGiftListFragment fragment = getWGNotificationListFragment();
		if (fragment == null) {
			fragment = new WineLockerGiftListFragment();
			fragment.setNavigationListener(this);
		}
		if (fragment.getArguments() != null && data != null) {
			fragment.getArguments().putAll(data);
		} else {
			fragment.setArguments(data);
		}

	
		if (!fragment.isAdded()) {
			makeFragmentTransaction(fragment, true,
					mCurrentFragmentType.name());
		}
	}

	private WineLockerGiftListFragment getWGNotificationListFragment() {
		Fragment fragment = getFragment(FragmentType.WINE_GIFT_NOTIFICATION_LIST.name());
		if (fragment != null && fragment instanceof WineLockerGiftListFragment) {
			return (WineLockerGiftListFragment) fragment;
		}
		return null;
	}
	
	public void hideBackButton(boolean isHide){
		// Without an action bar only the refresh step below runs. isHide true removes the up
		// arrow, and false shows it with the back_icon drawable.
		if (getSupportActionBar() != null) {
			if(isHide){
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
			}
			else{
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_icon);
			}
		}
		
		// Refreshes only while logged in and with the locker list on top, using the reference kept
		// by openWineLocker.
		if (PreferenceManager.LOGIN
				.getBooleanValue(WineLockerActivity.this)
				&& mCurrentFragmentType == FragmentType.WINE_LOCKER) {
			
			wineLockerFragment.refreshPage();

		}
	}
	
	public void showPreferredDialog(String fullName, String restaurantId){
		// Delegates to the footer view, which shows the preferred location dialog for the given
		// name and restaurant id.
		footerView.showDialogPreferredLocation(fullName, restaurantId);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with lifecyclePause in onPause, so lifecycle tracking brackets the time the
		// activity is in the foreground.
		AEPUtils.lifecycleStart(this);
		// Reloads the drawer's user data each time the activity resumes, not only at creation.
		mNavigationDrawerController.refreshUserdata();
	}
	@Override
	protected void onPause() {
		super.onPause();
		AEPUtils.lifecyclePause();
	}
	
	@Override
	public void onBackPressed() { 
		// From the confirmation screen, back clears the whole back stack and then calls
		// onActivityResult with request 0 and RESULT_OK. That runs setViewFirst, which reopens
		// on-boarding or the locker list instead of stepping back through the gift flow.
		if (mCurrentFragmentType ==FragmentType.WINE_LOCKER_CONFIRMATION)
		{
			   getSupportFragmentManager().popBackStack(null,
			    FragmentManager.POP_BACK_STACK_INCLUSIVE);
			   onActivityResult(0, RESULT_OK, null);
			  }
		else
		{

		 
		     try
		     {
		      // An IllegalStateException thrown by the default back handling is logged, and the
		      // activity stays open instead of crashing.
		      super.onBackPressed();
		     }
		     catch(IllegalStateException e){
		      Log.e("ERROR","an illegal state exception was thrown",e);
		     }

		  }

	}

	public void refreshNavigationDrawerAdapter() {
		// Public hook that other components can call to rebuild the drawer's adapter.
		mNavigationDrawerController.setNavigationAdapter();
	}
}
