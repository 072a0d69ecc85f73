/*
 * Displays a restaurant's menu categories in a list and gathers the data each category page needs:
 * category details and wine pairings. onResume runs handleArguments, which chooses between the
 * menu and sub-category caches and a fresh network load. A fresh load fetches the category list,
 * requests every category's details, waits in collectSubCategories until each has answered, and
 * then loads wines from the local database, falling back to the wine service. The service result
 * is written to the database and read back before showData fills the list. The shared flags
 * requesting, paused, destroy and fromOffline coordinate these asynchronous steps across
 * callbacks, background tasks and lifecycle calls.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.network.service.MenuService;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.adapters.MenuAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.WineServiceModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.util.CacheUtils;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.WineListDBSource;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.Categories;
import com.dorvavio.droid.talrino.ui.model.Category;
import com.dorvavio.droid.talrino.ui.model.CategoryDetails;
import com.dorvavio.droid.talrino.ui.model.CategoryDetailsList;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the listener for list taps, for the category-list service call and for
 * the close button of the service-off dialog.
 */
public class MenuFragment extends CustomFragment
        implements AdapterView.OnItemClickListener, ServiceCallBack.ServiceListener, View.OnClickListener {

    /**
     * Cache age in whole hours, compared by isLimitReached against the stored fetch time.
     */
    public static final long MAX_CACHED_TIME_LIMIT = 12l;
    public static final String EXTRA_RESTAURANT_ID = "restaurantId";
    public static final String EXTRA_RESTAURANT_NUMBER = "restaurantNumber";
    /**
     * Tags passed to AsyncWineDataHandler; its onPostExecute switches on them to decide what
     * follows the database read.
     */
    private static final int FROM_REQUEST = 200;
    private static final int FROM_DATABASE = 404;

    /**
     * a service class object.
     */
    private MenuService service;

    /**
     * Null until categories are parsed or read from cache; a non-null value on a later online
     * resume lets handleArguments reuse it instead of refetching.
     */
    private Categories mCategories;
    private WineServiceModel mWines;
    private ListView mListView;
    private Bundle bundle;
    /**
     * This variable indicates the fragment is in requesting state.
     */
    private boolean requesting = false;
    /**
     * Boolean variable indicating that the fragment is paused.
     */
    private boolean paused = false;
    /**
     * True when the last load happened without a connection; it lets navigation proceed offline,
     * is passed on as isFromCache, and stops removeEmptyMenu from rewriting the menu cache.
     */
    private boolean fromOffline = false;
    /**
     * Number of category detail responses that count as a complete set; it starts at the category
     * count and drops by one per failed category.
     */
    private int categorySize = 0;
    private String mRestaurantId;
    private String mRestaurantNumber;

    /**
     * Both lists receive the same details; the temporary one is what gets cached, while this one
     * may instead be replaced from cache and is what navigation hands to the category page.
     */
    private List<CategoryDetails> mCategoryDetailsList;
    private List<CategoryDetails> mTempCategoryDetailsList;
    /**
     * Ids of categories whose details could not be loaded; removeEmptyMenu drops them from the
     * displayed menu.
     */
    private List<String> mErrorMenuId;

    /**
     * Set in onDestroy so a pending background task skips its database read.
     */
    private boolean destroy = false;

    /**
     * Synchronized so the counter and both lists are updated one callback at a time. Example with
     * three categories where B fails: A arrives (size 1 of 3), B's failure lowers the target to 2,
     * and C's arrival makes 2 == 2 and triggers caching. If every category fails, the target
     * reaches 0, which equals the empty list.
     */
    public synchronized void collectSubCategories(CategoryDetails details, boolean error) {
        if (error) {
            categorySize--;
        } else {
            if (details != null) {
                mCategoryDetailsList.add(details);
                mTempCategoryDetailsList.add(details);
            }

            // Ready to cache only when every category has come back; failed categories have
            // already been counted against categorySize. On a completed set the sub-category
            // cache is written and the wine load from the database starts.
            if (mCategoryDetailsList.size() == categorySize) {
                CacheUtils.setSubCategoriesCache(
                        getActivity(),
                        mTempCategoryDetailsList);
                getWineFromDataBase();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWines = new WineServiceModel();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.list_menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Created before onResume, so any failure recorded during handleArguments has a list to go
        // into.
        mErrorMenuId = new ArrayList<>();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        navigateToCategoryPage(i);
    }

    /**
     * Matches ids case-insensitively and opens only the first match, using its index in the
     * current list, which has already been reordered and filtered by showData.
     */
    private void checkFromAppLinkCategory(String id) {
        for (int index = 0; index < mCategories.getCategories().size(); index++) {
            if (mCategories.getCategories().get(index).getId().equalsIgnoreCase(id)) {
                navigateToCategoryPage(index);
                break;
            }
        }
    }

    private void navigateToCategoryPage(int position) {
        // Offline mode counts as allowed because the cached details are passed along in the
        // bundle.
        if (CommonUtils.isConnected(getActivity()) || fromOffline) {
            Bundle bundle = new Bundle();
            CategoryDetailsList list = new CategoryDetailsList();
            String category = mCategories.getCategories().get(position).getName();
            list.setCategoriesDetailsList(mCategoryDetailsList);
            bundle.putSerializable("categoryList", list);
            bundle.putSerializable("winePairing", mWines);
            bundle.putInt("selected_category", position);
            bundle.putSerializable("categories", mCategories);
            bundle.putString("menu_name", category);
            bundle.putBoolean("isFromCache", fromOffline);
            bundle.putString("category", mRestaurantNumber);
            sendNavigationData(FragmentNavigation.VIEW_CATEGORY, bundle);
        } else {
            showOfflineModeDialog();
        }
    }

    /**
     * Decides at every resume whether the menu comes from cache or from the network. A missing
     * arguments bundle leaves the screen untouched.
     */
    private void handleArguments() {
        bundle = getArguments();

        if (bundle == null) {
            return;
        }

        mRestaurantId = bundle.getString(EXTRA_RESTAURANT_ID);
        mRestaurantNumber = bundle.getString(EXTRA_RESTAURANT_NUMBER);
        // Without a restaurant id nothing can be loaded, so the fragment removes itself from the
        // back stack.
        if (mRestaurantId == null) {
            getFragmentManager().popBackStack();
            return;
        }

        // Falls back to the restaurant number stored in the preferred-restaurant JSON preference;
        // the wine lookups are keyed by this number.
        if (CommonUtils.isEmptyTextOrNull(mRestaurantNumber)) {
            RestaurantDetail restaurantLocationDetail = CommonUtils.convertJsonToClass(
                    PreferenceManager.RESTAURANT_PREFERED.getStringValue(
                    getActivity()), RestaurantDetail.class);
            if (restaurantLocationDetail != null) {
                mRestaurantNumber = restaurantLocationDetail.getRestaurantNumber();
            }
        }

        if (CommonUtils.isConnected(getActivity())) {
            boolean userResto = PreferenceManager.IS_HAVE_RESTAURANT.getBooleanValue(getActivity());

            // Categories survive from an earlier online load, so they are only redisplayed, and
            // only while the menu cache still exists.
            if (mCategories != null && !fromOffline) {
                fromOffline = false;


                if (CacheUtils.isMenuCached(getActivity())) {
                    showData();
                }
            } else {
                fromOffline = false;
                // A fresh fetch happens when there is no menu cache, the restaurant differs from
                // the cached one, or the cache is at least MAX_CACHED_TIME_LIMIT hours old.
                if (!CacheUtils.isMenuCached(getActivity()) || isChangeRestaurant() || isLimitReached()) {
                    if ((userResto || !CommonUtils.isEmptyTextOrNull(mRestaurantId))
                            && !fromOffline) {
                        fromOffline = false;
                        Date date = new Date();
                        // Records which restaurant and when, so that isChangeRestaurant and
                        // isLimitReached can judge this cache on later resumes.
                        PreferenceManager.MENU_RESTAURANT.setStringValue(getActivity(), mRestaurantId);
                        PreferenceManager.MENU_CACHE_TIME_LIMIT.setLongValue(
                                getActivity(), date.getTime());
                        getCategories(mRestaurantId);
                        // Clears the cached wine pairings so they do not outlive the menu being
                        // replaced.
                        CacheUtils.setWineListWithWinePairingCache(getActivity(), null);
                    } else {
                        getCategoryOnline();
                    }
                } else {
                    getCategoryOnline();
                }
            }
        } else {
            // Without a connection only cached data can be shown.
            fromOffline = true;
            getCategoryOnline();
        }

        // Read last, so on the paths above that display synchronously, checkAppLink still sees the
        // value left from an earlier resume.
        selectedCategoryFromAppLink = bundle.getString("foodWinePairingCarIdExtra");
    }

    String selectedCategoryFromAppLink;

    /**
     * Runs after every display; the id is cleared from both the field and the arguments so that
     * later resumes do not navigate again.
     */
    private void checkAppLink() {
        if (!TextUtils.isEmpty(selectedCategoryFromAppLink) && mCategories != null) {
            checkFromAppLinkCategory(selectedCategoryFromAppLink);
            bundle.putString("foodWinePairingCarIdExtra", null);
            selectedCategoryFromAppLink = null;
        }
    }

    /**
     * Reads the menu and sub-category caches rather than the network, then runs the database wine
     * read, whose FROM_REQUEST result always goes straight to display.
     */
    private void getCategoryOnline() {

        mCategories = CacheUtils.getMenuCache(getActivity());
        mCategoryDetailsList = CacheUtils.getSubCategoriesCache(getActivity())
                .getCategoriesDetailsList();
        progressDialog(true);
        new AsyncWineDataHandler().execute(FROM_REQUEST);
    }

    /**
     * This service request is get list of categories
     * and place them in list
     */
    private void getCategories(String resID) {
        // The service instance is assigned only here, and requestSubCategories relies on it.
        service = MenuService.getInstance();
        progressDialog(true);
        this.requesting = true;
        try {
            service.getMenuCategories(getActivity(), resID, this);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            // A zero timestamp makes isLimitReached return true on the next resume, forcing a
            // refetch.
            PreferenceManager.MENU_CACHE_TIME_LIMIT.setLongValue(getActivity(), 0);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Menu", "API error", "API_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void onSuccess(Object response) {

        try {
            // A server error response leaves an empty menu cache and shows the service-off dialog
            // instead of the list.
            if (CommonUtils.isResponseError(response.toString())) {
                progressDialog(false);
                // set an empty menu cache
                CacheUtils.setMenuCache(getActivity(), new ArrayList<Category>());
                CommonUtils.setAnalyticsForUsageError("Menu", "Server error", "SERVER_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
                return;
            }

            // Once parsed, control moves to fetching the details of each category.
            mCategories = CommonUtils.convertJsonToClass((String) response, Categories.class);
            getAllSubcategories();
        } catch (JsonSyntaxException e) { // JSON Exception
            Log.e("ERROR", "a json syntax exception was thrown", e);
            PreferenceManager.MENU_CACHE_TIME_LIMIT.setLongValue(getActivity(), 0);
            this.requesting = false;
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Menu", "Invalid response  error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void onFailure(String message) {
        this.requesting = false;
        PreferenceManager.MENU_CACHE_TIME_LIMIT.setLongValue(getActivity(), 0);
        progressDialog(false);
        CommonUtils.setAnalyticsForUsageError("Menu", "Server error", "SERVER_ERROR");
        // The fragment is passed as the dialog's click listener; onClick then closes the hosting
        // activity.
        CommonUtils.showServiceOffOnBackDialog(getActivity(), this);
    }

    /**
     * Resets both detail lists before the requests go out, so counts from an earlier load cannot
     * satisfy the completion check.
     */
    private void getAllSubcategories() {
        mCategoryDetailsList = new ArrayList<>();
        mTempCategoryDetailsList = new ArrayList<>();
        if (mCategories != null) {
            categorySize = mCategories.getCategories().size();
            for (int i = 0; i < mCategories.getCategories().size(); i++) {
                requestSubCategories(mCategories.getCategories().get(i));
            }
        }
    }

    /**
     * Each category gets its own request. Every failure path (null parse result, syntax error,
     * service failure or thrown exception) funnels into unableToParseMenuCategory, so each
     * category reports exactly once.
     */
    private void requestSubCategories(final Category currentCategory) {
        progressDialog(true);
        this.requesting = true;
        try {
            service.getMenuCategoriesById(
                    getActivity(),
                    currentCategory.getId(),
                    mRestaurantId,
                    new ServiceCallBack.ServiceListener() {

                        @Override
                        public void onSuccess(Object response) {
                            try {
                                CategoryDetails details = CommonUtils.convertJsonToClass(
                                        response.toString(), CategoryDetails.class);

                                if (details == null) {
                                    unableToParseMenuCategory(currentCategory.getId());
                                } else {
                                    collectSubCategories(details, false);
                                }
                            } catch (JsonSyntaxException e) {
                                unableToParseMenuCategory(currentCategory.getId());
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            unableToParseMenuCategory(currentCategory.getId());
                        }
                    });
        } catch (BaseException e) {
            unableToParseMenuCategory(currentCategory.getId());
        }
    }

    /**
     * A failed category first lowers categorySize, then is recorded as an error, then triggers a
     * non-error completion check with no details. Without that check the last failing category
     * would never reach the size comparison and the screen would not finish loading.
     */
    private void unableToParseMenuCategory(String currentCategoryId) {
        collectSubCategories(null, true);
        mErrorMenuId.add(currentCategoryId);
        this.requesting = false;
        progressDialog(false);
        CommonUtils.setAnalyticsForUsageError("Menu", "Server error", "SERVER_ERROR");
        collectSubCategories(null, false);
    }

    /**
     * The answer arrives in winePairingListener. A thrown exception is handled by showing the menu
     * with an empty wine list.
     */
    private void getWineDataFromService() {
        try {
            WineLockerService.getInstance()
                    .getWineList(getActivity(),
                            mRestaurantNumber, winePairingListener);
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            this.requesting = false;
            progressDialog(false);
            mWines.setWines(new ArrayList<WinesModel>());
            showData();
        }
    }

    /**
     * Reorders and filters the categories, installs a new adapter, then honours any pending
     * app-link category.
     */
    private void showData() {
        reorderMenu();
        removeEmptyMenu();
        MenuAdapter menuAdapter;
        if (mCategories != null) {
            menuAdapter = new MenuAdapter(getActivity(), mCategories.getCategories());
            mListView.setAdapter(menuAdapter);
            mListView.setOnItemClickListener(this);
        }
        checkAppLink();
    }

    /**
     * Moves the category "cat1360001" to the end of the menu.
     */
    private void reorderMenu() {
        List<Category> categoryList;
        if (mCategories != null) {
            categoryList = mCategories.getCategories();

            // Collections.sort is stable, so all other categories keep their relative order.
            Collections.sort(categoryList, new Comparator<Category>() {
                @Override
                public int compare(Category cat1, Category cat2) {
                    if (cat1.getId().equals("cat1360001") && !cat2.getId().equals("cat1360001")) {
                        return 1;
                    } else if (!cat1.getId().equals("cat1360001") && cat2.getId().equals("cat1360001")) {
                        return -1;
                    }
                    return 0;
                }
            });
            mCategories.setCategories(categoryList);
        }
    }

    /**
     * For each failed id, only the first case-insensitive match is removed; the inner loop stops
     * once removed is set.
     */
    private void removeEmptyMenu() {
        if (mErrorMenuId != null && !mErrorMenuId.isEmpty()) {
            List<Category> categoryList = mCategories.getCategories();
            for (int i = 0; i < mErrorMenuId.size(); i++) {
                String id = mErrorMenuId.get(i);
                boolean removed = false;
                for (int position = 0; position < categoryList.size() && !removed; position++) {
                    if (categoryList.get(position).getId().equalsIgnoreCase(id)) {
                        categoryList.remove(position);
                        removed = true;
                    }
                }
            }
            mCategories.setCategories(categoryList);
        }
        // Only data from an online load is written back to the menu cache.
        if (!fromOffline) {
            CacheUtils.setMenuCache(
                    getActivity(), mCategories.getCategories());
        }
    }

    /**
     * Integer division truncates: 11 h 59 min gives 11, which is below 12 and keeps the cache,
     * while exactly 12 h expires it. A stored 0 yields a huge hour count and always expires.
     */
    private boolean isLimitReached() {
        long startDate = PreferenceManager.MENU_CACHE_TIME_LIMIT.getLongValue(getActivity());
        long endDate = new Date().getTime();

        long hours = (endDate - startDate) / 1000 / 60 / 60;
        return hours >= MAX_CACHED_TIME_LIMIT;
    }

    /**
     * True only for a non-empty id that differs, ignoring case, from the restaurant the menu was
     * cached for.
     */
    private boolean isChangeRestaurant() {
        String restoPref = PreferenceManager.MENU_RESTAURANT.getStringValue(getActivity());
        return !CommonUtils.isEmptyTextOrNull(
                mRestaurantId) && !restoPref.equalsIgnoreCase(mRestaurantId);
    }

    /**
     * Starts a new wine model before the read; without a restaurant number no wine lookup is
     * possible, so loading just stops.
     */
    private void getWineFromDataBase() {
        mWines = new WineServiceModel();
        if (!CommonUtils.isEmptyTextOrNull(mRestaurantNumber)) {
            // FROM_DATABASE lets handleWineData fall back to the wine service when the database
            // holds no wines.
            new AsyncWineDataHandler().execute(FROM_DATABASE);
        } else {
            requesting = false;
            progressDialog(false);
        }
    }

    /**
     * Reloads wines from the database after they are inserted; the FROM_REQUEST tag makes the
     * result go straight to display.
     */
    protected void getDataWineFromService() {
        new AsyncWineDataHandler().execute(FROM_REQUEST);
    }

    @Override
    public void onResume() {
        TalrinoAnalyticUtils.setStateAnalytic("Menu & Wine Pairings");
        handleArguments();
        // A second after resuming, if no request is running and the fragment had been paused, any
        // leftover progress dialog is dismissed.
        if (!this.requesting) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (paused) {
                        progressDialog(false);
                        paused = false;
                    }
                }
            }, 1000);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by the delayed check in onResume.
        paused = true;
    }

    @Override
    public void onClick(View v) {
        getActivity().finish();
    }

    /**
     * Only a database read on the fresh-load path that found no wines leads to the wine service;
     * every other combination ends loading and shows the menu.
     */
    private void handleWineData(boolean locationId, boolean wineFromDb) {
        if (locationId && !wineFromDb) {
            getWineDataFromService();
        } else {
            requesting = false;
            progressDialog(false);
            showData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy = true;
    }

    /**
     * Answers from the wine service. A body with an "error" key or a service failure shows the
     * menu with no wines, while a valid body goes to the database before display.
     */
    ServiceCallBack.ServiceListener winePairingListener = new ServiceCallBack.ServiceListener() {

        @Override
        public void onSuccess(Object response) {
            try {
                JSONObject jo = new JSONObject(response.toString());
                if (jo.has("error")) {
                    requesting = false;
                    progressDialog(false);
                    mWines = new WineServiceModel();
                    mWines.setWines(new ArrayList<WinesModel>());
                    showData();
                } else {
                    mWines = CommonUtils.convertJsonToClass(response.toString(),
                            WineServiceModel.class);
                    // Insertion is followed by a database read-back, so mWines is reloaded from
                    // the database before showData.
                    new InsertWineToDatabaseTask().execute();
                }

            } catch (JSONException ex) {
                Log.e("ERROR", "a json exception was thrown", ex);
                // The first two parse failures retry, raising the counter to 1 and then 2; a third
                // failure finds 2 > 1, resets the counter to 0 and shows an empty wine list.
                if (requestWineRetryCount > 1) {
                    requestWineRetryCount = 0;
                    progressDialog(false);
                    mWines = new WineServiceModel();
                    mWines.setWines(new ArrayList<WinesModel>());
                    showData();
                } else {
                    requestWineRetryCount++;
                    getWineDataFromService();
                }
            }
        }

        @Override
        public void onFailure(String message) {
            mWines = new WineServiceModel();
            mWines.setWines(new ArrayList<WinesModel>());
            requesting = false;
            progressDialog(false);
            showData();
        }
    };

    /**
     * Counts wine-service retries after unparseable responses; reset only when giving up.
     */
    int requestWineRetryCount = 0;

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
        return R.string.menu_screen_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * Reads the restaurant's wine pairings off the main thread into mWines and reports whether any
     * were found.
     */
    class AsyncWineDataHandler extends AsyncTask<Integer, Integer, Boolean> {
        private int getType;

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Kept so onPostExecute knows which path started the task.
            getType = params[0];

            // Skipped while a request is marked running or after destruction; the task then
            // returns false and mWines is left as it was.
            if (!destroy && !requesting) {

                List<WinesModel> list = WineListDBSource.getInstance(getActivity())
                        .getWinesListByWinePairing(mRestaurantNumber, true);
                // Only a non-empty list returns true. An empty list stores an empty list, and a
                // null list leaves mWines unchanged.
                if (list != null && !list.isEmpty()) {
                    mWines.setWines(list);
                    return true;
                } else if (list != null) {
                    List<WinesModel> emptyList = new ArrayList<WinesModel>();
                    mWines.setWines(emptyList);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            switch (getType) {
                case FROM_REQUEST:
                    handleWineData(false, result);
                    break;
                case FROM_DATABASE:
                    handleWineData(true, result);
                    break;
            }
        }
    }

    /**
     * Stores the wines from the service in the local database for the current restaurant number
     * and records that number as the location of the stored list.
     */
    class InsertWineToDatabaseTask extends AsyncTask<WineServiceModel, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(WineServiceModel... events) {

            // Nothing is written when there are no wines or the activity is gone, yet the task
            // still returns true, so the read-back below always happens.
            if (mWines != null && !mWines.getWines().isEmpty() && getActivity() != null) {
                WineListDBSource.getInstance(getActivity())
                        .addWinesToDB(mWines.getWines(), mRestaurantNumber);
                PreferenceManager.WINE_LIST_LOCATION_ID.setStringValue(getActivity(), mRestaurantNumber);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean ok) {

            // Reading back through AsyncWineDataHandler shows the stored list rather than the raw
            // service response.
            getDataWineFromService();
        }
    }
}
