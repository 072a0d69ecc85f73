/*
 * Lets the user pick one varietal, vintage or region value from a searchable list and hands the
 * choice to a listener before popping the back stack. The four item lists (varietal, vintage,
 * region, sub-region) are loaded in order of preference: JSON cached in preferences, then the
 * local database for restaurant "0", then the remote wine list service, whose result is first
 * written to the database. Both background tasks read the database and cache the lists to
 * preferences off the main thread, then build the adapter in onPostExecute. The search box and the
 * adapter both work on the shared categoryDetails list, and the save button is enabled only while
 * an item is selected.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.WineMomentsListener;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineDetailsListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.AddWineManualCategories;
import com.talrino.mobile.thecapitalgrille.ui.model.WineServiceModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.WineListDBSource;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WineJournalAddWineDetailsCategoryFragment extends CustomFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Argument key holding the category name; its lower-cased value must equal one of the three
     * keys below for any items to be listed.
     */
    private static final String DETAILS_TAG = "detailsTag";
    private static final String VARIETAL = "varietal";
    private static final String VINTAGE = "vintage";
    private static final String REGION = "region";

    private EditText searchInput;
    private TextView titleMessage;
    private LinearLayout clearTextLayout;
    private Button saveButton;
    private NestedListView wineDetailsListView;
    private WineDetailsListAdapter wineDetailsListAdapter;
    private WineMomentsListener.OnBackToAddWineDetailsCategoryListener categoryListener;
    private WineListDBSource wineListDBSource;
    /**
     * Wine list parsed from the service response; set before AsyncDBWriter runs, which writes its
     * wines to the database.
     */
    private WineServiceModel mWines;
    private List<String> varietalItems;
    private List<String> vintageItems;
    private List<String> regionItems;
    private List<String> subRegionItems;
    /**
     * Items currently offered in the list; rebuilt by setWineDetailsAdapter and refilled in place
     * by the search watcher.
     */
    private List<String> categoryDetails;
    private String detailsTag;
    /**
     * Text of the tapped row, or null while nothing is selected; passed to the listener on save.
     */
    private String selectedItem;
    /**
     * Set to "0" in setFirstView and used as the key for every database read, write and existence
     * check.
     */
    private String restaurantNumber;
    /**
     * Drawable chosen by getItemsDetails for the current category; stays 0 when the tag matches no
     * category.
     */
    private int iconId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wineListDBSource = WineListDBSource.getInstance(getActivity());
        categoryDetails = new ArrayList<>();
        initializeTitle();
    }

    /**
     * Without arguments the tag falls back to "Add Details", which matches none of the switch
     * cases, so the list stays empty.
     */
    private void initializeTitle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            detailsTag = bundle.getString(DETAILS_TAG);
        } else {
            detailsTag = "Add Details";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_wine_add_wine_details_category, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleMessage = (TextView) view.findViewById(R.id.add_wine_details_category_text);
        searchInput = (EditText) view.findViewById(R.id.search_wine_details_category);
        clearTextLayout = (LinearLayout) view.findViewById(R.id.search_wine_details_clear_text);
        wineDetailsListView = (NestedListView) view.findViewById(R.id.add_wine_details_nested_list_view);
        saveButton = (Button) view.findViewById(R.id.add_wine_details_save_button);
        saveButton.setOnClickListener(this);
        clearTextLayout.setOnClickListener(this);
        setSearchTextWatcher();
        setSearchInputAction();
        setFirstView();
        disableSaveButton();
    }

    private void setSearchTextWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            // Each edit first restores the full list for the category, so afterTextChanged always
            // filters from the complete set instead of an already narrowed one.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                resetCategoryDetails(getItemsDetails());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                List<String> searchItem = new ArrayList<>();
                if (s.length() > 2) {
                    for (int i = 0; i < categoryDetails.size(); i++) {
                        String item = categoryDetails.get(i);
                        if (CommonUtils.isSearchMatch(s, item)) {
                            searchItem.add(item);
                        }
                    }
                    resetCategoryDetails(searchItem);
                }
                if (s.length() > 0) {
                    clearTextLayout.setVisibility(View.VISIBLE);
                } else {
                    clearTextLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setSearchInputAction() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                CommonUtils.hideSoftKeyboard(getActivity());
                return true;
            }
        });
    }

    /**
     * Does nothing until the adapter exists, so typing before the data has loaded changes nothing.
     */
    private void resetCategoryDetails(List<String> newCategoryDetails) {
        if ((newCategoryDetails != null) && (categoryDetails != null) && (wineDetailsListAdapter != null)) {
            categoryDetails.clear();
            categoryDetails.addAll(newCategoryDetails);
            wineDetailsListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses the data source: cached preference JSON is used directly, an existing database is
     * read by AsyncCallerGetDB, and otherwise the service is called and its result stored by
     * AsyncDBWriter.
     */
    private void setFirstView() {
        disableSaveButton();
        titleMessage.setText(getResources().getString(R.string.add_wine_details_title_message, detailsTag));
        restaurantNumber = "0";
        if (isCategoryDetailsExist()) {
            setWineDetailsAdapter();
        } else if (CommonUtils.isDBExist(restaurantNumber, getActivity())) {
            new AsyncCallerGetDB().execute();
        } else {
            getCategoryDetails();
        }
    }

    private void disableSaveButton() {
        saveButton.setEnabled(false);
        saveButton.setAlpha(.5f);
    }

    private void enableSaveButton() {
        saveButton.setEnabled(true);
        saveButton.setAlpha(1f);
    }

    /**
     * getItemsDetails runs before the adapter is constructed because it is the call that sets
     * iconId for the adapter.
     */
    private void setWineDetailsAdapter() {
        categoryDetails = new ArrayList<>(getItemsDetails());
        if (getActivity() != null) {
            wineDetailsListAdapter = new WineDetailsListAdapter(getActivity(), iconId);
        }
        if (wineDetailsListAdapter != null) {
            wineDetailsListAdapter.appendData(categoryDetails, true);
            wineDetailsListView.setAdapter(wineDetailsListAdapter);
            wineDetailsListView.setOnItemClickListener(this);
        }
    }

    /**
     * Builds a fresh list for the current tag. Region concatenates regions and then sub-regions
     * without removing duplicates; only vintages are trimmed, de-duplicated and sorted.
     */
    private List<String> getItemsDetails() {
        List<String> itemsDetails = new ArrayList<>();
        // Lists loaded from the database or the cached JSON may be null, and addAll would throw on
        // null.
        validateAllItemLists();
        switch (detailsTag.toLowerCase()) {
            case VINTAGE:
                iconId = R.drawable.add_vintage;
                itemsDetails.addAll(getModVintageItems(vintageItems));
                break;
            case VARIETAL:
                iconId = R.drawable.add_varietal;
                itemsDetails.addAll(varietalItems);
                break;
            case REGION:
                iconId = R.drawable.add_region;
                itemsDetails.addAll(regionItems);
                itemsDetails.addAll(subRegionItems);
                break;
        }
        return itemsDetails;
    }

    private void validateAllItemLists() {
        varietalItems = (varietalItems == null) ? new ArrayList<>() : varietalItems;
        vintageItems = (vintageItems == null) ? new ArrayList<>() : vintageItems;
        regionItems = (regionItems == null) ? new ArrayList<>() : regionItems;
        subRegionItems = (subRegionItems == null) ? new ArrayList<>() : subRegionItems;
    }

    /**
     * Vintages end up newest first with non-numeric entries last. Example: "NV", "2015", "2010"
     * sort as 2010, 2015, NV, reverse to NV, 2015, 2010, and NV is then moved behind the years.
     */
    private List<String> getModVintageItems(List<String> items) {
        List<String> listWithItem = removeDuplicateItem(trimItems(items));
        // String order is used, so years of equal length compare like numbers, and entries
        // starting with a letter sort after digits and land at the front once reversed.
        Collections.sort(listWithItem);
        Collections.reverse(listWithItem);
        // Non-numeric entries at the front are moved to the end, at most once each
        int moved = 0;
        for (int i = 0; i < listWithItem.size(); i++) {
            // Only index 0 is tested; i-- makes the loop recheck the new front after a move, and
            // the moved count ends the loop when every entry is non-numeric.
            if (!CommonUtils.isNumeric(listWithItem.get(i)) && (i == 0)
                    && moved < listWithItem.size()) {
                String temp = listWithItem.get(i);
                listWithItem.remove(i);
                listWithItem.add(temp);
                moved++;
                i--;
            }
        }
        return listWithItem;
    }

    /**
     * Remove white space from items
     *
     * @param items
     * @return list of trim items
     */
    private List<String> trimItems(List<String> items) {
        List<String> trimItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Removes all whitespace, not just the ends, so "2 015" becomes "2015" and merges with
            // an existing "2015" during de-duplication.
            trimItems.add(items.get(i).replaceAll("\\s+", ""));
        }
        return trimItems;
    }

    /**
     * Empties and refills the given list through a HashSet, so the original order is lost; callers
     * must sort afterwards, as getModVintageItems does.
     */
    private List<String> removeDuplicateItem(List<String> items) {
        Set<String> hs = new HashSet<>();
        hs.addAll(items);
        items.clear();
        items.addAll(hs);
        return items;
    }

    @Override
    protected String getActivityTitle() {
        // The title is the category tag in capitals, for example "VINTAGE".
        return detailsTag.toUpperCase();
    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    public String getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add_wine_details_save_button:
                saveSelectedItem();
                break;
            case R.id.search_wine_details_clear_text:
                clearSearchText();
                break;
        }
    }

    private void clearSearchText() {
        searchInput.setText("");
    }

    /**
     * categoryListener is dereferenced without a check, so setListenerAddWineDetails must be
     * called before the user can save.
     */
    private void saveSelectedItem() {
        String selectedItem = getSelectedItem();
        switch (detailsTag.toLowerCase()) {
            case VARIETAL:
                categoryListener.onAddWineVarietal(selectedItem);
                // Popping the back stack returns to the screen that opened this picker once the
                // value has been handed over.
                getFragmentManager().popBackStack();
                break;
            case VINTAGE:
                categoryListener.onAddWineVintage(selectedItem);
                getFragmentManager().popBackStack();
                break;
            case REGION:
                categoryListener.onAddWineRegion(selectedItem);
                getFragmentManager().popBackStack();
                break;
        }
    }

    public void setListenerAddWineDetails(WineMomentsListener.OnBackToAddWineDetailsCategoryListener listener) {
        categoryListener = listener;
    }

    /**
     * Skips everything when the fragment is detached, because the preference write and the task
     * need an activity.
     */
    private void getCategoryDetailsSuccess(String response) {
        if (getActivity() != null) {
            mWines = CommonUtils.convertJsonToClass(response,
                    WineServiceModel.class);
            setWineModelValidator();
            PreferenceManager.RESTAURANT_ID.setStringValue(getActivity(),
                    restaurantNumber);
            // The database write runs off the main thread; the list is shown only when it
            // finishes.
            new AsyncDBWriter().execute();
        }
    }

    /**
     * Copies each wine's genome ID into its wine ID before the wines are stored.
     */
    private void setWineModelValidator() {
        if (mWines != null && !CommonUtils.isEmptyOrNullList(mWines.getWines())) {

            int wineItems = mWines.getWines().size();
            for (int wineCount = 0; wineCount < wineItems; wineCount++) {
                WinesModel winesModel = mWines.getWines().get(wineCount);
                winesModel.setWineID(winesModel.getGenomeWineID());
            }
        }
    }

    private void getCategoryDetails() {
        try {
            progressDialogWinelist(true);
            WineLockerService.getInstance().getAllWineList(getActivity(), callbackGetWineDetails);
        } catch (BaseException e) {
            progressDialog(false);
            e.printStackTrace();
        }
    }

    /**
     * A successful HTTP reply can still carry an "error" object; that case shows the server
     * message when one is present, otherwise the generic service-off dialog.
     */
    ServiceCallBack.ServiceListener callbackGetWineDetails = new ServiceCallBack.ServiceListener() {

        @Override
        public void onSuccess(Object response) {
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                if (jsonObject.has("error")) {
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(response.toString(), ErrorModel.class);
                    progressDialog(false);
                    if (errorModel != null && errorModel.getError() != null &&
                            CommonUtils.hasErrorMessage(response.toString())) {
                        showAlertDialog(errorModel.getError().getMessage());
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }
                } else {
                    getCategoryDetailsSuccess(response.toString());
                }
            } catch (JSONException e) {
                Log.e("ERROR", "a json exception was thrown", e);
                progressDialog(false);
                showAlertDialog(getString(R.string.service_off_message));
            }
        }

        @Override
        public void onFailure(String response) {
            onFailureResponse(response);
        }
    };

    /**
     * Error bodies with an "error.message" field show that message; anything else, including an
     * unparseable error body, falls back to the service-off dialog.
     */
    private void onFailureResponse(String response) {
        if (CommonUtils.isResponseError(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject errorObject = jsonObject.getJSONObject("error");
                showAlertDialog(errorObject.getString("message"));
                progressDialog(false);
            } catch (JSONException e) {
                failureServiceHandler();
                e.printStackTrace();
            }
        } else {
            failureServiceHandler();
        }
    }

    private void failureServiceHandler() {
        progressDialog(false);
        CommonUtils.showServiceOffDialog(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View view, int position, long l) {

        ImageView checkIcon = (ImageView) view.findViewById(R.id.add_wine_details_category_check_icon);
        TextView categoryName = (TextView) view.findViewById(R.id.add_wine_details_category_name);

        Boolean itemUnSelected = false;
        if (wineDetailsListAdapter.isSelected()) {
            if (position == wineDetailsListAdapter.getPosistion()) {
                wineDetailsListAdapter.unSelectPosition();
                checkIcon.setVisibility(View.GONE);
                selectedItem = null;
                itemUnSelected = true;
                disableSaveButton();
            }
        }
        // getChildAt returns only views currently laid out, so indexes past them give null and are
        // skipped; every laid-out check mark is hidden before the new one is shown.
        for (int i = 0; i < adapterView.getCount(); i++) {
            ImageView checkIconView = null;
            View adapterViewWithIndex = adapterView.getChildAt(i);
            if (adapterViewWithIndex != null) {
                checkIconView = (ImageView) adapterViewWithIndex.findViewById(R.id.add_wine_details_category_check_icon);
            }
            if (checkIconView != null) {
                checkIconView.setVisibility(View.GONE);
            }
        }
        if (!itemUnSelected) {
            wineDetailsListAdapter.setSelectedPosition(position);
            checkIcon.setVisibility(View.VISIBLE);
            selectedItem = categoryName.getText().toString();
            enableSaveButton();
        }
        // Keeps the save button in step with selectedItem whichever branch ran above.
        if (selectedItem == null) {
            disableSaveButton();
        } else {
            enableSaveButton();
        }
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return true;
    }

    public class AsyncDBWriter extends AsyncTask<Void, Void, Void> {
        /**
         * Captured on the main thread in onPreExecute so doInBackground can read and write
         * preferences with it.
         */
        private Activity activity;

        @Override
        protected void onPreExecute() {
            activity = getActivity();
            progressDialogWinelist(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List<String> restIdList = new ArrayList<>();
            String restIds = PreferenceManager.WINE_LIST_LOCATION_ID
                    .getStringValue(activity);
            if (CommonUtils.isEmptyTextOrNull(restIds)) {
                restIdList.add(restaurantNumber);
                PreferenceManager.WINE_LIST_LOCATION_ID.setStringValue(activity,
                        restIdList.toString());
            } else {
                // If this restaurant's data is already stored, the wines are not inserted again;
                // the lists are just read back.
                if (CommonUtils.isDBExist(restaurantNumber, activity)) {
                    mappingDBWineList();
                    return null;
                }
                // Parses the stored text back into a list and appends this restaurant, so "[3, 7]"
                // becomes "3,7", then 3, 7, 0, saved as "[3, 7, 0]".
                restIds = restIds.replace("[", "")
                        .replace("]", "")
                        .replace(" ", "");
                restIdList = new ArrayList<String>(Arrays.asList(restIds.split(",")));
                restIdList.add(restaurantNumber);
                PreferenceManager.WINE_LIST_LOCATION_ID.setStringValue(activity,
                        restIdList.toString());
            }
            wineListDBSource.addWinesToDB(mWines.getWines(), restaurantNumber);
            mappingDBWineList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Back on the main thread, the lists filled in doInBackground are turned into the
            // adapter.
            setWineDetailsAdapter();
            progressDialog(false);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Used when the database already holds wines for this restaurant, so no network call is
     * needed.
     */
    public class AsyncCallerGetDB extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressDialogWinelist(true);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mappingDBWineList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            setWineDetailsAdapter();
            progressDialog(false);
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Called from both tasks' doInBackground, so it fills the four list fields on a background
     * thread and the adapter is built only after the task completes.
     */
    public void mappingDBWineList() {
        if (wineListDBSource != null) {
            varietalItems = wineListDBSource
                    .getWineListByCategory(restaurantNumber, "varietal_name");
            vintageItems = wineListDBSource.getWineListByCategory(restaurantNumber, "vintage");
            regionItems = wineListDBSource.getWineListByCategory(restaurantNumber, "region");
            subRegionItems = wineListDBSource.getWineListByCategory(restaurantNumber, "sub_region");
            // Caching the lists lets the next opening of this screen take the preference path in
            // setFirstView and skip the database.
            saveItemsToPreference();
        }
    }

    /**
     * Any non-empty cached JSON counts as present, whichever restaurant it was built from; its
     * four lists replace the fields and may still be null.
     */
    private boolean isCategoryDetailsExist() {
        String items = PreferenceManager.WINE_CATEGORY_ITEMS.getStringValue(getActivity());
        if (!CommonUtils.isEmptyTextOrNull(items)) {
            AddWineManualCategories wineManualCategories = CommonUtils.convertJsonToClass(items, AddWineManualCategories.class);
            varietalItems = wineManualCategories.getVarietalItems();
            vintageItems = wineManualCategories.getVintageItems();
            regionItems = wineManualCategories.getRegionItems();
            subRegionItems = wineManualCategories.getSubRegionItems();
            return true;
        }
        return false;
    }

    /**
     * Stores all four lists together as one JSON string, the form read back by
     * isCategoryDetailsExist.
     */
    private void saveItemsToPreference() {
        AddWineManualCategories wineManualCategories = new AddWineManualCategories();
        wineManualCategories.setVarietalItems(varietalItems);
        wineManualCategories.setVintageItems(vintageItems);
        wineManualCategories.setRegionItems(regionItems);
        wineManualCategories.setSubRegionItems(subRegionItems);
        String wineCategoryItems = CommonUtils.convertClassToJson(wineManualCategories);
        // Runs on the background thread, so the fragment may have left its activity by now.
        if (getActivity() != null) {
            PreferenceManager.WINE_CATEGORY_ITEMS.setStringValue(getActivity(),
                    wineCategoryItems);
        }
    }

}
