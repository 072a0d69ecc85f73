/*
 * Loads the public wine lockers of the restaurant stored as preferred in preferences, page by
 * page, and shows them in a searchable, name-sorted list. getDataWineLockerByLocation reads the
 * restaurant and calls requestWineLockerByLocation, whose success callback merges each page into
 * wineLockerBrowse and hands off to getAllWineLockerByLocation. That method requests the next page
 * while pages come back full, then pushes the list to the adapter and saves it as JSON in
 * preferences. Refresh, resume and activity results reset the shared offset and list before
 * loading again. Item taps go to the parent fragment, which must implement
 * WineLockerPublicClickedListener.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerPublicAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.GetLockerByLocationModel;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerOwnersModel;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListModels;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * WineLockerPublicFragment is used to display the public wine lockers of the preferred restaurant.
 */
public class WineLockerPublicFragment extends CustomFragment implements View.OnClickListener {

    private ListView publicWineLockerList = null;
    private SwipeRefreshLayout swipeContainer;
    private LinearLayout searchLayout;
    private EditText searchText;
    private View footerView;
    /**
     * maxLocker is the page size sent to the service, and offset is the start of the next page to
     * request. With 23 lockers, the requests use offset 0, 10 and 20, and the last one returns 3.
     */
    private int maxLocker = 10, offset = 0;
    private boolean isFirstTime = true,
            isFromRefresh = false, isDestroy = false, isPause = false;
    /**
     * Holds every locker loaded for the current restaurant across all pages. The adapter is given
     * this list or a filtered copy of it.
     */
    private List<WineLockerListModel> wineLockerBrowse;
    /**
     * Restaurant number of the last load, compared with the preferred one so the same restaurant
     * is not fetched again on resume.
     */
    private String currentRestaurantNumber;
    private RestaurantDetail currentLocationData;
    private WineLockerListModel winePublicData;
    private SingleSignOnModel responseSingleSignOn;
    /**
     * Cast to WineLockerPublicClickedListener when the list is bound, so the fragment set here
     * must implement that interface.
     */
    private Fragment mainWineLockerPublicFragment;
    private WineLockerPublicAdapter mAdapter;
    private WineLockerPublicClickedListener wineLockerPublicClickedListener;

    public void setParentFragment(Fragment fragment) {
        // Must be called before the list is bound. Otherwise the click listener is null and taps
        // only hide the keyboard.
        this.mainWineLockerPublicFragment = fragment;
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
    protected int getActivityTitleRes() {
        return R.string.wine_locker_header_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_public_wine_locker, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        publicWineLockerList = (ListView) rootView.findViewById(R.id.public_wine_locker_list);
        searchText = (EditText) rootView.findViewById(R.id.search_public_wine_locker);
        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.search_text);
        // Gives screen readers a description built from the field's hint plus a usage hint.
        searchText.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate(String.format(getActivity().getResources().getString(R.string.talk_wine_search_field), searchText.getHint() + ", " + getActivity().getResources().getString(R.string.talk_wine_search_field_hint))));
        searchText.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                // After each edit the spoken description uses the typed text instead of the hint,
                // then the edit goes on to the superclass handling.
                searchText.setAccessibilityDelegate(CommonUtils.getAccessibilityDelegate(String.format(getActivity().getResources().getString(R.string.talk_wine_search_field), s.toString() + ". " + getActivity().getResources().getString(R.string.talk_wine_search_field_hint))));
                super.afterTextChanged(s);
            }
        });
        ((ImageView) rootView.findViewById(R.id.img_search)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.public_wine_locker_go)).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated with no parent because it is attached later through addFooterView as the
        // loading indicator while more pages are fetched.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_loading_listview, null);
        // When the fragment instance kept its list while the view was recreated, the list is
        // rebound without a network call.
        if (wineLockerBrowse != null && !wineLockerBrowse.isEmpty()) {
            setWineLockerToAdapter();
        } else {
            progressDialog(true);
            getDataWineLockerByLocation();
        }
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME search action triggers filtering. Returning false leaves the
                // default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchLockerBrowse();
                }
                return false;

            }
        });
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFromRefresh = true;
                isFirstTime = true;
                // Without a known restaurant number there is nothing to reload, so the spinner is
                // stopped and the list is kept.
                if (currentLocationData == null || currentLocationData.getRestaurantNumber() == null) {
                    swipeContainer.setRefreshing(false);
                    return;
                }
                wineLockerBrowse.clear(); // Since we are loading entire locker again we need to remove previous results
                offset = 0;
                // The paging footer is removed so the reload starts without a stale loading row.
                if (publicWineLockerList != null && publicWineLockerList.getFooterViewsCount() > 0) {
                    publicWineLockerList.removeFooterView(footerView);
                }
                if (mAdapter != null) {
                    // Pushes the now empty list so old rows disappear while the first page loads.
                    mAdapter.addNewData(wineLockerBrowse);
                }
                requestWineLockerByLocation();
            }
        });
        // Read once here and used at tap time to match the signed-in user against each locker's
        // owners.
        responseSingleSignOn = CommonUtils.getUserSingleSignOn(getActivity());
        swipeContainer.setColorSchemeColors(R.drawable.checklist);
        setHasOptionsMenu(false);
    }

    /*Get the location from the Preferences.*/
    private void getDataWineLockerByLocation() {
        // The preferred restaurant is stored as JSON text and parsed into a RestaurantDetail,
        // which may come back null.
        currentLocationData = CommonUtils.convertJsonToClass(PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity()), RestaurantDetail.class);
        // Loads only when the restaurant differs, ignoring case, from the one last loaded.
        // onActivityResult nulls currentRestaurantNumber to force a reload of the same restaurant.
        if (currentLocationData != null && currentLocationData.getRestaurantNumber() != null && !currentLocationData.getRestaurantNumber().equalsIgnoreCase(currentRestaurantNumber)) {
            currentRestaurantNumber = currentLocationData.getRestaurantNumber();
            if (wineLockerBrowse != null) {
                wineLockerBrowse.clear();
            }
            requestWineLockerByLocation();
        }
    }

    /**
     * This method is used to request all public lockers
     */
    protected void requestWineLockerByLocation() {
        // Created lazily because the first request can come before any list exists.
        if (wineLockerBrowse == null) {
            wineLockerBrowse = new ArrayList<>();
        }
        // get the Restaurant number from preferred location
        String restaurantNumber = currentLocationData.getRestaurantNumber();
        // Precondition: currentLocationData is non-null. Callers reach this only after
        // getDataWineLockerByLocation or the refresh guard has set it.
        if (restaurantNumber != null) {
            GetLockerByLocationModel objGetLockerByLocationModel = new GetLockerByLocationModel();
            // The restaurant number is sent as an integer location ID, so it must be numeric text
            // for parseInt.
            objGetLockerByLocationModel.setLocationID(Integer.parseInt(restaurantNumber));
            objGetLockerByLocationModel.setMax(maxLocker);
            objGetLockerByLocationModel.setOffset(offset);
            // Asks for each locker's wines so searches can match wine names as well as locker
            // names.
            objGetLockerByLocationModel.setPopulateWines(true);
            objGetLockerByLocationModel.setVisibility("All");
            String strGetLockerByLocationModel = "";
            try {
                strGetLockerByLocationModel = CommonUtils.convertClassToJson(objGetLockerByLocationModel);
                // network service call for wine lockers by location
                WineLockerService.getInstance().getLockerByLocation(getActivity(), strGetLockerByLocationModel,
                        new ServiceCallBack.ServiceListener() {
                            @Override
                            public void onSuccess(Object object) {
                                // The response text is parsed into a WineLockerModel whose lockers
                                // list is this page's results.
                                WineLockerModel lockerModel = CommonUtils.convertJsonToClass(object.toString(), WineLockerModel.class);
                                progressDialog(false);
                                // isDestroy stops updates once the fragment is gone, because the
                                // callback can arrive after onDestroy.
                                if (lockerModel != null && lockerModel.getLockers() != null && !lockerModel.getLockers().isEmpty() && !isDestroy) {
                                    for (WineLockerListModel innerWineLockerModel : lockerModel.getLockers()) {
                                        boolean isExist = false;
                                        // isExist is reset on each pass, so it is true only when
                                        // the loop breaks on a matching lockerID.
                                        for (int nCount = 0; nCount < wineLockerBrowse.size(); nCount++) {
                                            WineLockerListModel browseData = wineLockerBrowse.get(nCount);
                                            if (browseData.getLockerID() == innerWineLockerModel.getLockerID()) {
                                                isExist = true;
                                            } else {
                                                isExist = false;
                                            }
                                            if (isExist) {
                                                // A locker already in the list is moved to the end
                                                // and keeps its old object. The copy just received
                                                // is dropped, so IDs stay unique.
                                                wineLockerBrowse.remove(nCount);
                                                wineLockerBrowse.add(browseData);
                                                break;
                                            }
                                        }
                                        if (!isExist) {
                                            wineLockerBrowse.add(innerWineLockerModel);
                                        }
                                    }
                                    // Shows what has been gathered so far, then
                                    // getAllWineLockerByLocation decides whether another page is
                                    // needed.
                                    setWineLockerToAdapter();
                                    getAllWineLockerByLocation(lockerModel);
                                } else {
                                    // An empty or missing page after at least one full page means
                                    // the last page was exactly full. With 20 lockers, offset 20
                                    // returns nothing, and the loaded list is shown and saved
                                    // here.
                                    if (offset > 0 && !isDestroy) {
                                        addNewDataToAdapter();
                                        WineLockerListModels objWineLockerListModels = new WineLockerListModels();
                                        objWineLockerListModels.setWineLockerBrowse(wineLockerBrowse);
                                        PreferenceManager.WINE_GIFT_LOCKER.setStringValue(getActivity(), CommonUtils.convertClassToJson(objWineLockerListModels));
                                    }
                                    // Paging state is reset so the next load starts from the first
                                    // page.
                                    offset = 0;
                                    publicWineLockerList.removeFooterView(footerView);
                                    swipeContainer.setRefreshing(false);
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                progressDialog(false);
                                swipeContainer.setRefreshing(false);
                                if (!isDestroy) {
                                    // Failures are only logged to analytics with no dialog, unlike
                                    // the exceptions caught below.
                                    CommonUtils.setAnalyticsForUsageError("Wine Locker", "Wine Locker service error", "SERVER_ERROR");
                                }
                            }
                        });
            } catch (BaseException exception) {
                // Raised by the service call or by JSON conversion. The service-off dialog is
                // shown only while the fragment is alive.
                Log.e("ERROR", "a base exception was thrown", exception);
                progressDialog(false);
                swipeContainer.setRefreshing(false);
                if (!isDestroy) {
                    CommonUtils.setAnalyticsForUsageError("Wine Locker", "Wine Locker service error", "SERVER_ERROR");
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            } catch (JsonSyntaxException exception) {
                progressDialog(false);
                swipeContainer.setRefreshing(false);
                Log.e("ERROR", "a json syntax exception was thrown", exception);
                if (!isDestroy) {
                    CommonUtils.setAnalyticsForUsageError("Wine Locker", "Wine Locker service error", "SERVER_ERROR");
                    CommonUtils.showServiceOffDialog(getActivity());
                }
            }
        }
    }

    /*
     Method to get entire set of wine lockers
     */
    private void getAllWineLockerByLocation(WineLockerModel objWineLockerModel) {
        // A full page of maxLocker items means more may follow. Fewer ends the paging.
        final int listSize = objWineLockerModel.getLockers().size();
        isFirstTime = false;
        // The footer is added once so it is not duplicated on each page.
        if (publicWineLockerList.getFooterViewsCount() == 0) {
            publicWineLockerList.addFooterView(footerView, null, false);
        }

        if (listSize == maxLocker) {
            // Advances to the next page and recurses through another request. Example: 10 items at
            // offset 10 moves offset to 20.
            offset += maxLocker;
            requestWineLockerByLocation();
        } else {
            progressDialog(false);
            swipeContainer.setRefreshing(false);
            addNewDataToAdapter();
            // get the list of wine locker models present
            WineLockerListModels objWineLockerListModels = new WineLockerListModels();
            objWineLockerListModels.setWineLockerBrowse(wineLockerBrowse);
            // The complete list is saved as JSON under WINE_GIFT_LOCKER only after the last page,
            // so the stored data is never a partial load.
            String winelockerBrowseList = CommonUtils.convertClassToJson(objWineLockerListModels);
            // set all public lockers fr the Preference
            PreferenceManager.WINE_GIFT_LOCKER.setStringValue(getActivity(), winelockerBrowseList);
        }
    }

    /*
    Method to add new data to the Adapter
     */
    private void addNewDataToAdapter() {
        List<WineLockerListModel> filteredDataList = null;
        String strFilteredName = searchText.getText().toString().toLowerCase();
        if (mAdapter != null) {
            // With no search text the master list itself is sorted and passed on, so
            // wineLockerBrowse is reordered in place. With text, a new filtered list is sorted
            // instead.
            if (strFilteredName.length() == 0) {
                filteredDataList = wineLockerBrowse;
            } else {
                filteredDataList = getFilteredLocker(strFilteredName);
            }

            // sort the wine locker based on its name
            Collections.sort(filteredDataList, new Comparator<WineLockerListModel>() {
                public int compare(WineLockerListModel wineLockerModel, WineLockerListModel anotherWineLockerModel) {
                    return sortByNameAsc(wineLockerModel, anotherWineLockerModel);
                }
            });
            mAdapter.addNewData(filteredDataList);
        }
        // Runs whether or not an adapter exists, so the paging state and footer are always reset
        // when loading ends.
        offset = 0;
        publicWineLockerList.removeFooterView(footerView);
        isFirstTime = true;
    }

    /*Method to set wine locker list to Adapter.*/
    private void setWineLockerToAdapter() {
        swipeContainer.setRefreshing(false);
        if (wineLockerBrowse != null && !wineLockerBrowse.isEmpty()) {
            // Sorts a copy so the master list keeps the order in which lockers were loaded.
            List<WineLockerListModel> filteredDataList = new ArrayList<>();
            if (searchText.getText().length() > 0) {
                filteredDataList = getFilteredLocker(searchText.getText().toString().toLowerCase());
            } else {
                filteredDataList.addAll(wineLockerBrowse);
            }
            // sort the wine locker based on its name
            Collections.sort(filteredDataList, new Comparator<WineLockerListModel>() {
                public int compare(WineLockerListModel wineLockerModel, WineLockerListModel anotherWineLockerModel) {
                    return sortByNameAsc(wineLockerModel, anotherWineLockerModel);
                }
            });
            if (mAdapter == null) {
                // The adapter is created once. Later calls replace its data through addNewData.
                mAdapter = new WineLockerPublicAdapter(getActivity(), filteredDataList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.addNewData(filteredDataList);
            }

            // set the wine pubic locker click to parent fragment
            wineLockerPublicClickedListener = (WineLockerPublicClickedListener) mainWineLockerPublicFragment;
            // The adapter and click handler are attached only on the first bind, so they are not
            // registered again on later pages.
            if (publicWineLockerList.getAdapter() == null) {
                publicWineLockerList.setAdapter(mAdapter);
                publicWineLockerList.setFooterDividersEnabled(false);
                publicWineLockerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        if (wineLockerPublicClickedListener != null) {
                            // The row position indexes the adapter's current list, which may be
                            // filtered, not wineLockerBrowse.
                            winePublicData = (WineLockerListModel) mAdapter.getItem(arg2);
                            if (responseSingleSignOn != null) {
                                String strUserId = String.valueOf(responseSingleSignOn.getUserID());
                                String strAuthCode = responseSingleSignOn.getToken();
                                String strLockerOwnerUserId = "";
                                boolean isFound = false;
                                // Looks for the signed-in user's ID among the locker owners,
                                // compared as strings and ignoring case.
                                for (int nLockerOwnerIndex = 0; nLockerOwnerIndex < winePublicData.getLockerOwners().size(); nLockerOwnerIndex++) {
                                    LockerOwnersModel lockerOwnersModel = winePublicData.getLockerOwners().get(nLockerOwnerIndex);
                                    if (strUserId.equalsIgnoreCase(String.valueOf(lockerOwnersModel.getUserID()))) {
                                        strLockerOwnerUserId = winePublicData.getLockerOwners().get(nLockerOwnerIndex).getLockerOwnerType();
                                        isFound = true;
                                        break;
                                    }
                                }
                                if (isFound) {
                                    // Owners open the detail view with isOwner true only when
                                    // their owner type is Primary. Any other owner type gives
                                    // false.
                                    if ("Primary".equalsIgnoreCase(strLockerOwnerUserId)) {
                                        wineLockerPublicClickedListener.onWineLockerDetailItemClicked(winePublicData.getLockerID(), strAuthCode, true);
                                    } else {
                                        wineLockerPublicClickedListener.onWineLockerDetailItemClicked(winePublicData.getLockerID(), strAuthCode, false);
                                    }
                                } else {
                                    // Users who are not owners, and guests without a sign-on
                                    // response, get the public item view.
                                    wineLockerPublicClickedListener.onWineLockerPublicItemClicked(winePublicData);
                                }
                            } else {
                                wineLockerPublicClickedListener.onWineLockerPublicItemClicked(winePublicData);
                            }
                        }
                        // Runs for every tap, even when there is no listener.
                        onKeyBoardHide();
                    }
                });
            }
        }
    }

    /*Method to sort wine lockers by name.*/
    private int sortByNameAsc(WineLockerListModel wineLockerModel, WineLockerListModel anotherWineLockerModel) {
        String objName = wineLockerModel.getName();
        String objAnotherName = anotherWineLockerModel.getName();
        // Compares names ignoring case, so "amarone" sorts before "Barolo". A null name compares
        // as equal, and since Collections.sort is stable, such lockers keep their relative order.
        return (objName != null && objAnotherName != null) ? objName.compareToIgnoreCase(objAnotherName) : 0;
    }

    /**
     * Interface for wine locker public list view click gesture
     */
    public interface WineLockerPublicClickedListener {
        void onWineLockerPublicItemClicked(WineLockerListModel winePublicData);

        /**
         * isOwner is true only for a Primary owner. authCode is the signed-in user's token.
         */
        void onWineLockerDetailItemClicked(int wineLockerId, String authCode, boolean isOwner);
    }

    @Override
    public void onClick(View v) {
        // The search icon and the go button both run the same search.
        switch (v.getId()) {
            case R.id.img_search:
            case R.id.public_wine_locker_go:
                searchLockerBrowse();
                break;
            default:
                break;
        }
    }

    /*Method to search wine locker.*/
    private void searchLockerBrowse() {
        onKeyBoardHide();
        String strValue = searchText.getText().toString().toLowerCase(Locale.getDefault());
        if (mAdapter != null) {
            // Filters the full master list each time, so a shorter query widens the results again.
            // An empty query matches every locker, since any string contains "".
            mAdapter.addNewData(getFilteredLocker(strValue));
        }
    }

    /*Method to hide KeyBoard */
    protected void onKeyBoardHide() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the search field's window token because this fragment owns the keyboard through
            // that field.
            imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        }
    }

    /*Method to set offset position.*/
    public void setOffset(int nOffset) {
        // Lets a caller move the paging start used by the next request.
        this.offset = nOffset;
    }


    private List<WineLockerListModel> getFilteredLocker(final String searchString) {
        // Expects a lowercase searchString. Names are lowercased with the default locale before
        // the substring check.
        List<WineLockerListModel> filterList = new ArrayList<>();
        for (WineLockerListModel wineLockerListModel : wineLockerBrowse) {
            // A locker matches on its own name first. Otherwise it is checked against its wines.
            if (wineLockerListModel.getName().toLowerCase(Locale.getDefault()).contains(searchString)) {
                filterList.add(wineLockerListModel);
            } else {
                // lockers needs to be filtered based on the wines too
                if (wineLockerListModel.getLockerWines() != null && !wineLockerListModel.getLockerWines().isEmpty()) {
                    for (LockerWines wineName : wineLockerListModel.getLockerWines()) {
                        if (wineName.getName().toLowerCase(Locale.getDefault()).contains(searchString)) {
                            filterList.add(wineLockerListModel);
                            // The break adds a locker at most once even when several of its wines
                            // match.
                            break;
                        }
                    }
                }
            }
        }
        return filterList;
    }

    // flag that the fragment has been destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read by the network callbacks and catch blocks so they skip UI and analytics work once
        // the fragment is destroyed.
        isDestroy = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a resume that follows a pause reloads, so the first resume does not repeat the load
        // started in onActivityCreated.
        if (isPause) {
            isFromRefresh = false;
            isFirstTime = true;
            // Refills an emptied adapter from the cached master list before checking whether the
            // preferred restaurant changed.
            if (mAdapter != null && mAdapter.getCount() == 0) {
                mAdapter.addNewData(wineLockerBrowse);
            }
            isPause = false;
            // Reloads only if the preferred restaurant changed while paused.
            getDataWineLockerByLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 with RESULT_OK clears the list and checks the preferred restaurant
        // again. A new request is sent for the stored restaurant, even if it has not changed.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            isFromRefresh = true;
            isFirstTime = true;
            if (wineLockerBrowse != null) {
                wineLockerBrowse.clear();
            }
            if (mAdapter != null) {
                mAdapter.addNewData(wineLockerBrowse);
            }
            // Clearing the remembered number makes the comparison in getDataWineLockerByLocation
            // pass, so a request is sent.
            currentRestaurantNumber = null;
            getDataWineLockerByLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the progress dialog so it is not left over the paused screen. isPause then
        // lets onResume reload.
        progressDialog(false);
        isPause = true;
    }
}
