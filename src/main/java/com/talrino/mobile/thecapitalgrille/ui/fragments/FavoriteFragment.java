/*
 * Shows a signed-in user's preferred and favorite restaurants in a sectioned list and lets them
 * remove a favorite or make one preferred. The restaurant ids come from the user profile JSON
 * stored in preferences. Details are then fetched one restaurant at a time: the preferred one
 * first, then each favorite id in order, each callback starting the next request. When the chain
 * ends, setData builds the sectioned adapter from the collected lists. Profile updates go through
 * UpdateUserProfileUtils and then patch the local lists in place, while returning from
 * LocationActivity reloads the favorites from the stored profile.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.LocationService;
import com.talrino.mobile.thecapitalgrille.ui.activity.LocationActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.FavoriteRestaurantAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SeparatedListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomMenuItem;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.UpdateUserProfileUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.PreferredRestaurantModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.talrino.ui.model.UserInfoFavoriteRestaurant;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Favourite restaurant list class
 */
public class FavoriteFragment extends CustomFragment
		implements View.OnClickListener, FavoriteRestaurantAdapter.FavouriteRestaurantListener {
	/**
	 * Used as the progress text while a favorite is being removed; other updates fall back to the
	 * common progress message.
	 */
	private static final String PROGRESS_DIALOG_MESSAGE = "Removing...";
	public static final String EXTRA_OPEN_LOCATION_LIST = "isOpenLocationList";
	public static final String EXTRA_FROM_LOCATION = "isFromLocation";
	/**
	 * Site id accepted as a preferred-restaurant match alongside the site id stored in
	 * preferences.
	 */
	private static final String THECAPITALGRILLE_MOBILE_SITE = "thecapitalgrilleMobileSite";
	/**
	 * Type codes for filterRestaurantData: add an id to favoriteRestaurantIds, add a detail to
	 * favoriteRestaurantList, or add a detail to preferredRestaurants.
	 */
	public static final int FAV_RESTAURANT_ID = 1001;
	public static final int FAV_RESTAURANT_DATA = 1002;
	public static final int PREFERRED_FAV_ID = 1003;
	private static final String FAVORITES = "Favorites";

	private ListView mLocationList;
	private Button addMoreAddFavoriteRestaurant;
	private LinearLayout emptyLayout;
	private boolean isEditMode = false;
	/**
	 * Set in onStop and onDestroy and cleared in onResume; while set, progress dialogs are not
	 * shown.
	 */
	private boolean isDestroyView = false;
	/**
	 * Read from the fragment arguments; when true, leaving for LocationActivity also finishes the
	 * host activity.
	 */
	private boolean isOpenPreviousLocationList = false;
	/**
	 * Set before starting LocationActivity so that the next onResume reloads favorites from the
	 * stored profile.
	 */
	private boolean isAddMoreFavoriteClicked = false;
	private FavoriteRestaurantAdapter mFavoriteAdapter;
	private CustomMenuItem editView;
	private SeparatedListAdapter mSeparatedListAdapter;
	private MenuItem editItem;
	/**
	 * Backs the preferred section; on each path that fills it, it holds a single restaurant.
	 */
	private List<RestaurantDetail> preferredRestaurants;
	private List<RestaurantDetail> favoriteRestaurantList;
	/**
	 * Index into favoriteRestaurantIds of the next detail request; once loading finishes it equals
	 * the list size, and later edits keep it that way.
	 */
	private int favoriteRestaurantRequest;
	/**
	 * Shown below the list only when a preferred restaurant exists and the favorites section is
	 * empty.
	 */
	View footerView;
	/**
	 * Favorite ids excluding the preferred restaurant id, in fetch order.
	 */
	private List<String> favoriteRestaurantIds;
	private ProgressDialog progressDialog;
	/**
	 * Identifier of the preferred restaurant for this site; it is only ever assigned, so a value
	 * from an earlier load stays when no match is found.
	 */
	private String preferredRestaurantId;
	/**
	 * When true, opening a restaurant navigates inside the host via sendNavigationData instead of
	 * starting LocationActivity.
	 */
	private boolean isFromLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favorite, container,
				false);
		mLocationList = (ListView) rootView.findViewById(R.id.favorite_location_list);
		addMoreAddFavoriteRestaurant = (Button) rootView.findViewById(R.id.add_more_favorite_restaurant);
		Button goToLocationButton = (Button) rootView.findViewById(R.id.go_to_location_button);
		addMoreAddFavoriteRestaurant.setOnClickListener(this);
		goToLocationButton.setOnClickListener(this);
		addMoreAddFavoriteRestaurant.setVisibility(View.GONE);
		emptyLayout=(LinearLayout)rootView.findViewById(R.id.empty_layout_favorites);
		// Accessibility text for the add button, which stays hidden until setData has run.
		addMoreAddFavoriteRestaurant.setContentDescription(getActivity().getResources().getString(R.string.talk_add_favorite));
		LayoutInflater inflate;
		inflate = (LayoutInflater) getActivity().getSystemService(Activity
				.LAYOUT_INFLATER_SERVICE);
		// Inflated once per view and attached or detached as a list footer by setData and
		// setFavoriteView.
		footerView = inflate.inflate(R.layout.empty_favorites_only, null, false);
		mLocationList.setVisibility(View.GONE);
		// The lists survive view recreation, so they are only created when absent; the request
		// index is reset on every new view.
		if (favoriteRestaurantIds == null) {
			favoriteRestaurantIds = new ArrayList<>();
		}
		if (preferredRestaurants == null) {
			preferredRestaurants = new ArrayList<>();
		}
		if (favoriteRestaurantList == null) {
			favoriteRestaurantList = new ArrayList<>();
		}
		favoriteRestaurantRequest = 0;
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reset each time so that a missing argument means the fragment was not opened from the
		// location flow.
		isFromLocation = false;
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(EXTRA_FROM_LOCATION)) {
				isFromLocation = bundle.getBoolean(EXTRA_FROM_LOCATION, false);
			}
			if (bundle.containsKey(EXTRA_OPEN_LOCATION_LIST)) {
				isOpenPreviousLocationList = bundle.getBoolean(
						EXTRA_OPEN_LOCATION_LIST, false);
			}
		}
		// Loading starts here, after the arguments are read, because later navigation depends on
		// those flags.
		getRestaurantIds();
	}

	@Override
	public void onResume() {
		super.onResume();
		isDestroyView = false;
		// Returning from LocationActivity may have changed the stored favorites, so the list is
		// rebuilt from the profile rather than kept.
		if (isAddMoreFavoriteClicked) {
			isAddMoreFavoriteClicked = false;
			List<UserInfoFavoriteRestaurant> userInfoFavoriteRestaurants = getFavoriteRestaurants();
			customFavoriteRestaurantId(userInfoFavoriteRestaurants);
		}
	}

	/**
	 * Falls back to an empty list when no user info can be read from the stored profile.
	 */
	private List<UserInfoFavoriteRestaurant> getFavoriteRestaurants() {
		UserInfoModel userInfo = getUserInfo();
		return userInfo != null ? userInfo.getFavoriteRestaurants() : new ArrayList<UserInfoFavoriteRestaurant>();
	}

	/**
	 * Returns null when the stored profile JSON is empty, fails to parse or has no user info.
	 */
	private UserInfoModel getUserInfo() {
		String userProfileJson = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
		if (!CommonUtils.isEmptyTextOrNull(userProfileJson)) {
			UserProfileModel userProfileResponse = CommonUtils.convertJsonToClass(userProfileJson,
					UserProfileModel.class);
			if (userProfileResponse != null && userProfileResponse.getUserInfo() != null) {
				return userProfileResponse.getUserInfo();
			}
		}
		return null;
	}

	/**
	 * Resets all list state and adapters, then fetches every favorite again from index 0; the
	 * preferred restaurant is not refetched, so preferredRestaurants keeps its earlier contents.
	 */
	private void customFavoriteRestaurantId
			(List<UserInfoFavoriteRestaurant> userInfoFavoriteRestaurants) {
		favoriteRestaurantIds.clear();
		favoriteRestaurantList.clear();
		favoriteRestaurantRequest = 0;
		mFavoriteAdapter = null;
		mSeparatedListAdapter = null;
		if (!userInfoFavoriteRestaurants.isEmpty()) {
			setFavoriteRestaurantId(userInfoFavoriteRestaurants);
		}
		// With no favorites left, setData runs at once so the preferred section and footer are
		// still rebuilt.
		if (!favoriteRestaurantIds.isEmpty()) {
			progressDialog(true);
			addMoreAddFavoriteRestaurant.setVisibility(View.GONE);
			mLocationList.setVisibility(View.GONE);
			getFavoriteData(favoriteRestaurantIds.get(favoriteRestaurantRequest), false);
		} else {
			setData();
		}
	}

	/**
	 * Skips the preferred id by case-insensitive comparison; unlike checkFavoriteRestaurant, it
	 * adds ids without a duplicate check.
	 */
	private void setFavoriteRestaurantId
			(List<UserInfoFavoriteRestaurant> userInfoFavoriteRestaurants) {
		favoriteRestaurantIds.clear();
		for (int index = 0; index < userInfoFavoriteRestaurants.size(); index++) {
			UserInfoFavoriteRestaurant favoriteRestaurant = userInfoFavoriteRestaurants.get(index);
			if (!favoriteRestaurant.getId().equalsIgnoreCase(preferredRestaurantId)) {
				favoriteRestaurantIds.add(favoriteRestaurant.getId());
			}
		}
	}

	@Override
	public void onDestroy() {
		isDestroyView = true;
		super.onDestroy();
	}

	@Override
	public void onStop() {
		isDestroyView = true;
		super.onStop();
	}

	/**
	 * Starts the first load; it does nothing beyond hiding views when the user is not logged in or
	 * no profile JSON is stored.
	 */
	private void getRestaurantIds() {
		addMoreAddFavoriteRestaurant.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		// The preferred id must be set before checkFavoriteRestaurant so that it can be left out
		// of the favorite ids.
		if (PreferenceManager.LOGIN.getBooleanValue(getActivity())) {
			UserProfileModel response;
			String userProfileJson = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
			if (!CommonUtils.isEmptyTextOrNull(userProfileJson)) {
				response = CommonUtils.convertJsonToClass(userProfileJson, UserProfileModel.class);
				if (response != null && response.getUserInfo() != null) {
					UserInfoModel userInfo = response.getUserInfo();
					setPreferredRestaurantId(userInfo.getPreferredRestaurant());
					checkFavoriteRestaurant(userInfo.getFavoriteRestaurants());
				}
				// The preferred detail is fetched first; its callback then continues with
				// favoriteRestaurantIds from the current index.
				if (!CommonUtils.isEmptyTextOrNull(preferredRestaurantId)) {
					progressDialog(true);
					getFavoriteData(preferredRestaurantId, true);
				} else if (favoriteRestaurantIds != null && !favoriteRestaurantIds.isEmpty()) {
					progressDialog(true);
					getFavoriteData(favoriteRestaurantIds.get(favoriteRestaurantRequest), false);
				} else {
					// Nothing to fetch, so the empty-state layout is shown directly.
					addMoreAddFavoriteRestaurant.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Takes the first entry whose site id matches, ignoring case, either the stored site id or the
	 * mobile site constant, and stops scanning there.
	 */
	private void setPreferredRestaurantId
			(List<PreferredRestaurantModel> preferredRestaurants) {
		if (preferredRestaurants != null && !preferredRestaurants.isEmpty()) {
			boolean isPreferredFound = false;
			for (int index = 0; index < preferredRestaurants.size() && !isPreferredFound;
				 index++) {
				PreferredRestaurantModel preferredRestaurant = preferredRestaurants.get(index);
				if (preferredRestaurant.getSiteId().equalsIgnoreCase(
						PreferenceManager.THE_CAPITAL_GRILLE_SIDE_ID.getStringValue(getActivity()))
						|| THECAPITALGRILLE_MOBILE_SITE.equalsIgnoreCase(
						preferredRestaurant.getSiteId())) {
					preferredRestaurantId = preferredRestaurant.getPreferredRestaurant()
							.getRestaurantIdentifier();
					isPreferredFound = true;
				}
			}
		}
	}

	/**
	 * Collects favorite ids other than the preferred one, skipping duplicates through
	 * filterByFavoriteRestaurantId.
	 */
	private void checkFavoriteRestaurant(List<UserInfoFavoriteRestaurant> userInfoFavoriteRestaurants) {
		if (userInfoFavoriteRestaurants != null) {
			if (!userInfoFavoriteRestaurants.isEmpty()) {
				for (int index = 0; index < userInfoFavoriteRestaurants.size(); index++) {
					UserInfoFavoriteRestaurant favoriteRestaurant = userInfoFavoriteRestaurants.get(index);
					if (!favoriteRestaurant.getId().equalsIgnoreCase(preferredRestaurantId)) {
						filterRestaurantData(FAV_RESTAURANT_ID, favoriteRestaurant.getId(), null);
					}
				}
			}
		}
	}

	/**
	 * Issues one detail request; each outcome either chains to the next id or ends the load with
	 * setData, so only one request is in flight at a time.
	 */
	private void getFavoriteData(String restaurantId, final boolean isPreferredRestaurant) {
		try {
			LocationService.getInstance().getRestaurantDetails(getActivity(),restaurantId,false, new ServiceCallBack.ServiceListener() {
				@Override
				public void onSuccess(Object response) {
					// A null response or one that does not parse into a RestaurantDetail is
					// handled as a failure, so the chain still moves on.
					if (response != null) {
						RestaurantDetail restaurantDetail = CommonUtils
								.convertResponseStringToJsonClass(getActivity(), response
										.toString(), RestaurantDetail.class);
						if (restaurantDetail != null) {
							checkRestaurantDetailData(isPreferredRestaurant, restaurantDetail);
							return;
						}
					}
					onFailure(null);
				}

				@Override
				public void onFailure(String message) {
					// The preferred restaurant is not part of the favorite id list
					if (!isPreferredRestaurant) {
						favoriteRestaurantRequest++;
					}
					// For example, if the preferred fetch fails with ids [A, B], the index stays 0
					// and A is fetched next; with no ids, 0 < 0 fails and the list is shown.
					if (favoriteRestaurantRequest < favoriteRestaurantIds.size()) {
						getFavoriteData(favoriteRestaurantIds.get(favoriteRestaurantRequest), false);
					} else {
						progressDialog(false);
						setData();
					}
				}
			});
		} catch (Exception e) {
			// A synchronous exception advances the chain exactly like onFailure, so one bad id
			// does not stop the remaining loads.
			Log.e("ERROR", "an exception was thrown", e);
			if (!isPreferredRestaurant) {
				favoriteRestaurantRequest++;
			}
			if (favoriteRestaurantRequest < favoriteRestaurantIds.size()) {
				getFavoriteData(favoriteRestaurantIds.get(favoriteRestaurantRequest), false);
			} else {
				progressDialog(false);
				setData();
			}
		}
	}

	/**
	 * For example, with preferred P and ids [A, B]: P is fetched, then A at index 0, the index
	 * becomes 1 and B is fetched, and the index becomes 2, which equals the size, so setData runs.
	 */
	private void checkRestaurantDetailData(boolean isPreferredRestaurant, RestaurantDetail
			restaurantDetail) {
		if (isPreferredRestaurant) {
			filterRestaurantData(PREFERRED_FAV_ID, "", restaurantDetail);
			// The index is still 0 at this point, so the favorites start from the first id.
			if (!favoriteRestaurantIds.isEmpty()) {
				getFavoriteData(favoriteRestaurantIds.get
						(favoriteRestaurantRequest), false);
			} else {
				progressDialog(false);
				setData();
			}
		} else {
			// The index advances before the size check so that reaching the list size ends the
			// chain.
			favoriteRestaurantRequest++;
			filterRestaurantData(FAV_RESTAURANT_DATA, restaurantDetail.getId(), restaurantDetail);
			if (favoriteRestaurantRequest < favoriteRestaurantIds.size()) {
				getFavoriteData(favoriteRestaurantIds.get
						(favoriteRestaurantRequest), false);
			} else {
				progressDialog(false);
				setData();
			}
		}
	}

	/**
	 * Rebuilds both sections from the current lists; it runs at the end of every load and when a
	 * newly preferred restaurant has no existing section.
	 */
	private void setData() {
		if (isAdded() || getActivity() != null) {
			mSeparatedListAdapter = new SeparatedListAdapter(getActivity(), R.layout.favorite_list_header);
			boolean isLocationListVisible = false;
			if (preferredRestaurants != null && !preferredRestaurants.isEmpty()) {
				FavoriteRestaurantAdapter preferredRestaurantAdapter =
						new FavoriteRestaurantAdapter(getActivity(), preferredRestaurants);
				preferredRestaurantAdapter.setPreferredLocationMode(true);
				preferredRestaurantAdapter.setFavouriteRestaurantListenerListener(this);
				mSeparatedListAdapter.addSection(getString(R.string.favorite_location_preferred_header),
						preferredRestaurantAdapter);
				isLocationListVisible = true;
			}
			// The favorites adapter is always created, even when empty, because later updates and
			// the edit toggle reference it.
			mFavoriteAdapter = new FavoriteRestaurantAdapter(getActivity(), favoriteRestaurantList);
			mFavoriteAdapter.setPreferredLocationMode(false);
			mFavoriteAdapter.setFavouriteRestaurantListenerListener(this);
			mFavoriteAdapter.setPreferredRestaurantId(preferredRestaurantId);
			if (favoriteRestaurantList != null && !favoriteRestaurantList.isEmpty()) {
				mSeparatedListAdapter.addSection(getString(R.string.favorite_location_favorite_header),
						mFavoriteAdapter);
				// Whenever the favorites are rebuilt, the edit menu is reset to its non-edit title
				// and state.
				if (editItem != null) {
					editItem.setVisible(true);
					editView.setTitle(getString(R.string.favorite_edit_menu));
					mFavoriteAdapter.setIsEditMode(false);
					isEditMode = false;
				}
				isLocationListVisible = true;
			} else {
				if (editItem != null) {
					editItem.setVisible(false);
				}
			}
			// When both lists are empty, the list view stays hidden.
			if (isLocationListVisible) {
				emptyLayout.setVisibility(View.GONE);
				mLocationList.setAdapter(mSeparatedListAdapter);
				mLocationList.setVisibility(View.VISIBLE);
			}
			if (favoriteRestaurantList != null) {
				if (favoriteRestaurantList.isEmpty() && !preferredRestaurants.isEmpty()) {
					// The footer is removed before being added again so that repeated calls attach
					// it only once.
					mLocationList.removeFooterView(footerView);
					mLocationList.addFooterView(footerView, null, true);
				} else {
					mLocationList.removeFooterView(footerView);
				}
			} else if (mLocationList.getFooterViewsCount() > 0) {
				mLocationList.removeFooterView(footerView);
			}
			// The add button is revealed only after a load finishes; customFavoriteRestaurantId
			// hides it while fetching.
			addMoreAddFavoriteRestaurant.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adapter callback that either removes a favorite or makes it the preferred restaurant; the
	 * removal text is used only for removals.
	 */
	@Override
	public void onUpdateRestaurantDetail(final String restaurantId, final boolean
			isRemoveRestaurant) {
		String message = null;
		if (isRemoveRestaurant) {
			message = PROGRESS_DIALOG_MESSAGE;
		}
		progressDialogWithMessage(true, message);
		updateFavoriteRestaurant(restaurantId, isRemoveRestaurant);
	}

	/**
	 * The listener is registered before the request is issued so that its callbacks are in place
	 * when the response arrives.
	 */
	private void updateFavoriteRestaurant(final String restaurantId, final boolean
			isRemoveRestaurant) {
		UpdateUserProfileUtils profileUtils = new UpdateUserProfileUtils(getActivity());
		profileUtils.setRequestListener(new UpdateUserProfileUtils.RequestListener() {
			@Override
			public void onRequestSuccess(Object response) {
				progressDialogWithMessage(false, null);
				try {
					JSONObject jsonObject = new JSONObject(response.toString());
					// The service can reply successfully with an error body; that case shows its
					// message and leaves the local lists untouched.
					if (jsonObject.has("error")) {
						CommonUtils.setAnalyticsForUsageError(FAVORITES, "Favorites service error"
								, "SERVER_ERROR");
						ErrorModel errorModel = CommonUtils.convertJsonToClass(response.toString(), ErrorModel.class);
						if (errorModel != null) {
							showAlertDialog(errorModel.getError().getMessage());
						} else {
							showAlertDialog(getString(R.string.service_off_message));
						}
					} else {
						UserProfileModel userProfileResponse = CommonUtils
								.convertJsonToClass
										(response.toString(), UserProfileModel.class);
						// The stored profile is replaced only when the response is valid, but the
						// local list is updated in either case.
						if (CommonUtils.isProfileResponseValid(userProfileResponse)) {
							PreferenceManager.USER_PROFILE.setStringValue(getActivity(),
									CommonUtils.convertClassToJson
											(userProfileResponse));
						}
						// Local lists are patched in place rather than reloaded from the service.
						updateRestaurantList(restaurantId, isRemoveRestaurant);
					}
				} catch (Exception e) {
					Log.e("ERROR", "an exception was thrown", e);
					CommonUtils.setAnalyticsForUsageError(FAVORITES, "Favorites service error"
							, "SERVER_ERROR");
					CommonUtils.showServiceOffDialog(getActivity());
				}
			}

			@Override
			public void onRequestFailure(String failureMessage) {
				progressDialogWithMessage(false, null);
				CommonUtils.setAnalyticsForUsageError(FAVORITES, "Favorites service failure"
						, "SERVER_ERROR");
				CommonUtils.showServiceOffDialog(getActivity());
			}
		});
		if (isRemoveRestaurant) {
			profileUtils.removeFavoriteRestaurant(restaurantId);
		} else {
			profileUtils.setPreferredFavoriteRestaurant(restaurantId);
		}
	}

	/**
	 * Acts only when the restaurant is in favoriteRestaurantList; the id is matched without regard
	 * to case.
	 */
	private void updateRestaurantList(String restaurantId, boolean isRemoveRestaurant) {
		if (favoriteRestaurantList != null && !favoriteRestaurantList.isEmpty()) {
			boolean isRestaurantFound = false;
			for (int index = 0; index < favoriteRestaurantList.size()
					&& !isRestaurantFound; index++) {
				RestaurantDetail restaurantDetail = favoriteRestaurantList.get(index);
				if (restaurantDetail.getId().equalsIgnoreCase(restaurantId)) {
					favoriteRestaurantList.remove(index);
					boolean isFavoriteIdFound = false;
					for (int idIndex = 0; idIndex < favoriteRestaurantIds.size()
							&& !isFavoriteIdFound; idIndex++) {
						if (favoriteRestaurantIds.get(idIndex).equalsIgnoreCase(restaurantId)) {
							favoriteRestaurantIds.remove(idIndex);
							// Decrementing keeps the index equal to the list size; for example,
							// ids [A, B] with index 2 become [B] with index 1 after A is removed.
							favoriteRestaurantRequest--;
							isFavoriteIdFound = true;
						}
					}
					// For the preferred case, the restaurant has already left the favorites here,
					// and setAdapterViewByData moves it into the preferred section.
					setAdapterViewByData(isRemoveRestaurant, restaurantDetail);
					setFavoriteView();
					isRestaurantFound = true;
				}
			}
		}
	}

	/**
	 * Promotes the given restaurant to preferred, or only re-sorts the favorites after a removal;
	 * both paths refresh the favorites section by header key.
	 */
	private void setAdapterViewByData(boolean isRemoveRestaurant, RestaurantDetail
			restaurantDetail) {
		if (!isRemoveRestaurant) {
			RestaurantDetail detail = null;
			if (preferredRestaurants != null && !preferredRestaurants.isEmpty()) {
				// The old preferred restaurant returns to the favorites; for example, with
				// preferred P and favorites [B], making B preferred leaves favorites [P] and
				// preferred [B].
				detail = preferredRestaurants.get(0);
			}
			if (detail != null) {
				filterRestaurantData(FAV_RESTAURANT_DATA, detail.getId(), detail);
				filterRestaurantData(FAV_RESTAURANT_ID, detail.getId(), detail);
				// Incremented after the id is appended so the index keeps matching the size of
				// favoriteRestaurantIds.
				favoriteRestaurantRequest++;
			}
			if (preferredRestaurants != null) {
				preferredRestaurants.clear();
			}
			filterRestaurantData(PREFERRED_FAV_ID, "", restaurantDetail);
			// The adapter gets the new preferred id so its rows can reflect the change.
			preferredRestaurantId = restaurantDetail.getId();
			mFavoriteAdapter.setPreferredRestaurantId(preferredRestaurantId);
			// sections is keyed by the header text; with no preferred section yet, setData
			// rebuilds the whole adapter instead.
			if (!mSeparatedListAdapter.sections.containsKey
					(getString(R.string.favorite_location_preferred_header))) {
				setData();
			} else {
				mSeparatedListAdapter.setNewFavoriteData(getString(R.string
						.favorite_location_preferred_header), preferredRestaurants);
				// Favorites are ordered by upper-cased name so that returned restaurants land in
				// alphabetical position.
				Collections.sort(favoriteRestaurantList, new Comparator<RestaurantDetail>() {
					@Override
					public int compare(RestaurantDetail lhs, RestaurantDetail rhs) {
						return lhs.getName().toUpperCase().compareTo(rhs.getName()
								.toUpperCase());
					}
				});
				mSeparatedListAdapter.setNewFavoriteData(getString(R.string
						.favorite_location_favorite_header), favoriteRestaurantList);
			}
			// Posted so that scrolling to the top happens after the list has applied the new data.
			mLocationList.post(new Runnable() {
				@Override
				public void run() {
					mLocationList.smoothScrollToPosition(0);
				}
			});
		} else {
			Collections.sort(favoriteRestaurantList, new Comparator<RestaurantDetail>() {
				@Override
				public int compare(RestaurantDetail lhs, RestaurantDetail rhs) {
					return lhs.getName().toUpperCase().compareTo(rhs.getName().toUpperCase());
				}
			});
			mSeparatedListAdapter.setNewFavoriteData(getString(R.string.favorite_location_favorite_header),
					favoriteRestaurantList);
		}
	}

	/**
	 * When the last favorite is gone but a preferred restaurant remains, the favorites section is
	 * dropped and the footer shown.
	 */
	private void setFavoriteView() {
		if (favoriteRestaurantList.isEmpty() && !preferredRestaurants.isEmpty()) {
			mSeparatedListAdapter.sections.remove(getString(R.string
					.favorite_location_favorite_header));
			mLocationList.addFooterView(footerView, null, true);
			editItem.setVisible(false);
			// Leaving edit mode this way must undo the disabled, half-transparent add button that
			// the edit toggle set.
			addMoreAddFavoriteRestaurant.setClickable(true);
			addMoreAddFavoriteRestaurant.setAlpha(1.0f);
		}
	}

	/**
	 * Showing is skipped once the view is stopped or destroyed; dismissing only needs the fragment
	 * to be attached. The message falls back to
	 * the common progress text when null or empty.
	 */
	private void progressDialogWithMessage(boolean isShow, String message) {
		if (isShow && !isDestroyView) {
			if (!progressDialog.isShowing()) {
				if (!CommonUtils.isEmptyTextOrNull(message)) {
					progressDialog.setMessage(message);
				} else {
					progressDialog.setMessage(getString(R.string.common_progress_message));
				}
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		} else {
			if (isAdded() && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Dispatches on the type code; the id is used only for FAV_RESTAURANT_ID, and the detail for
	 * the other two codes.
	 */
	private void filterRestaurantData(int type, String id, RestaurantDetail restaurantDetail) {
		switch (type) {
			case FAV_RESTAURANT_ID:
				filterByFavoriteRestaurantId(id);
				break;
			case FAV_RESTAURANT_DATA:
				filterByFavoriteRestaurantData(restaurantDetail);
				break;
			case PREFERRED_FAV_ID:
				filterByPreferredFavoriteId(restaurantDetail);
				break;
		}
	}

	/**
	 * Appends the id only when no existing id matches it ignoring case, which keeps the list free
	 * of duplicates.
	 */
	private void filterByFavoriteRestaurantId(String favoriteRestaurantId) {
		boolean isFavoriteRestaurantFound = false;
		for (String id : favoriteRestaurantIds) {
			if (id.equalsIgnoreCase(favoriteRestaurantId)) {
				isFavoriteRestaurantFound = true;
				break;
			}
		}
		if (!isFavoriteRestaurantFound) {
			favoriteRestaurantIds.add(favoriteRestaurantId);
		}
	}

	/**
	 * Adds the detail only when no detail with the same id, ignoring case, is already in the
	 * favorites list.
	 */
	private void filterByFavoriteRestaurantData(RestaurantDetail favoriteRestaurant) {
		boolean isFavoriteRestaurantFound = false;
		for (RestaurantDetail restaurantDetail : favoriteRestaurantList) {
			if (restaurantDetail.getId().equalsIgnoreCase(favoriteRestaurant.getId())) {
				isFavoriteRestaurantFound = true;
				break;
			}
		}
		if (!isFavoriteRestaurantFound) {
			favoriteRestaurantList.add(favoriteRestaurant);
		}
	}

	/**
	 * Adds the detail to preferredRestaurants only when no entry has the same id, ignoring case.
	 */
	private void filterByPreferredFavoriteId(RestaurantDetail
													 preferredFavoriteId) {
		boolean isPreferredFavoriteFound = false;
		for (RestaurantDetail restaurantDetail : preferredRestaurants) {
			if (restaurantDetail.getId().equalsIgnoreCase(preferredFavoriteId.getId())) {
				isPreferredFavoriteFound = true;
				break;
			}
		}
		if (!isPreferredFavoriteFound) {
			preferredRestaurants.add(preferredFavoriteId);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_edit, menu);
		editItem = menu.findItem(R.id.menu_edit);
		// The edit control is a custom action view, so clicks go through its own listener rather
		// than onOptionsItemSelected.
		editView = (CustomMenuItem)
				MenuItemCompat.getActionView(editItem);
		editView.setTitle(getString(R.string.favorite_edit_menu));
		editView.setContentDescription("Edit link. double tap to edit your favorite restaurant list");
		editView.setMenuItemOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toggle does nothing until setData has created the favorites adapter.
				if (mFavoriteAdapter != null) {
					isEditMode = !isEditMode;
					if (isEditMode) {
						editView.setTitle(getString(R.string.favorite_done_menu));
						mFavoriteAdapter.setIsEditMode(true);
						// In edit mode the add button is disabled and dimmed to half opacity;
						// leaving edit mode restores it.
						addMoreAddFavoriteRestaurant.setClickable(false);
						addMoreAddFavoriteRestaurant.setAlpha(0.5f);
					} else {
						editView.setTitle(getString(R.string.favorite_edit_menu));
						mFavoriteAdapter.setIsEditMode(false);
						addMoreAddFavoriteRestaurant.setClickable(true);
						addMoreAddFavoriteRestaurant.setAlpha(1.0f);
					}
					// Visibility is rechecked because the favorites may have emptied while edit
					// mode was on.
					if (favoriteRestaurantList != null && !favoriteRestaurantList.isEmpty()
							&& mLocationList.getVisibility() == View.VISIBLE) {
						editItem.setVisible(true);
					} else {
						editItem.setVisible(false);
					}
					// Rows are redrawn so that every row picks up the new edit state.
					mSeparatedListAdapter.notifyDataSetChanged();
				}

			}
		});
		// Hidden until setData finds at least one favorite.
		editItem.setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected int getActivityTitleRes() {
		return 0;
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.favorite_title);
	}

	@Override
	protected int getActivityIconRes() {
		return 0;
	}

	@Override
	protected boolean shouldTitleCenter() {
		return false;
	}

	@Override
	public void onClick(View view) {
		// The analytics origin is recorded before either navigation starts.
		PreferenceManager.IS_FROM_FOR_ANALYTICS.setStringValue(getActivity(), "Favorite");
		int id = view.getId();
		if (id == R.id.add_more_favorite_restaurant) {
			addMoreFavoriteRestaurant();
		} else if (id == R.id.go_to_location_button) {
			gotoLocationNavigation();
		}
	}

	/**
	 * The flag makes onResume reload favorites, since the user may add some in LocationActivity.
	 */
	private void addMoreFavoriteRestaurant() {
		isAddMoreFavoriteClicked = true;
		Intent intent = new Intent(getActivity(), LocationActivity.class);
		getActivity().startActivity(intent);
		// When opened from a previous location list, this screen's activity is finished instead of
		// stacking on top of it.
		if (isOpenPreviousLocationList) {
			getActivity().finish();
		}
	}

	private void gotoLocationNavigation() {
		isAddMoreFavoriteClicked = true;
		Intent intent = new Intent(getActivity(), LocationActivity.class);
		getActivity().startActivity(intent);
		if (isOpenPreviousLocationList) {
			getActivity().finish();
		}
	}

	/**
	 * Opens the detail screen for a tapped restaurant, either inside the location flow or through
	 * a new LocationActivity.
	 */
	@Override
	public void onOpenRestaurantDetails(String restaurantId, String restaurantName) {
		Bundle bundle = new Bundle();
		bundle.putString("restaurant_id", restaurantId);
		bundle.putString("restaurant_name", restaurantName);
		bundle.putString("locationnumber", String.valueOf(1));
		// Within the location flow the host switches fragments, so no reload flag is needed.
		if (isFromLocation) {
			sendNavigationData(FragmentNavigation.FIND_RESTAURANT_DETAILS, bundle);
		} else {
			// The favorites will be reloaded in onResume, so the current id list is cleared now.
			isAddMoreFavoriteClicked = true;
			favoriteRestaurantIds.clear();
			bundle.putBoolean("isFromFavorite", true);
			Intent intent = new Intent(getActivity(), LocationActivity.class);
			// The details travel as a nested bundle under one extra, marked as coming from
			// favorites.
			intent.putExtra("RestaurantDetail", bundle);
			getActivity().startActivity(intent);
		}

	}
}
