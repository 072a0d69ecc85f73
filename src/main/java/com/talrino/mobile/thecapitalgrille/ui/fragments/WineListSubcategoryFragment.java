/*
 * Shows the wines of one subcategory of a wine-list category (varietal, flavor, region or food
 * pairings), loaded from WineListDBSource into a NestedListView through
 * SubcategoryWineListAdapter. onCreateView builds the views once and loads them from the fragment
 * arguments via setArgumentDetails, then prepareDataSubCategory, then setSubCategoryViewList.
 * Refine and sort state come from PreferenceManager values that are shared with other screens: a
 * stored refine replaces the list, and a sort picked in the dialog reloads it through
 * setSortByCategory. Tapping a row either opens item details or, when fromWineMoment is set,
 * returns the wine as a JSON result and finishes the activity.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CustomPickerSwipeDialog;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineListActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SubcategoryWineListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.RefineModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SortByWineSearch;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomSelectableFontTextView;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.talrino.mobile.thecapitalgrille.util.WineListDBSource;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class WineListSubcategoryFragment extends CustomFragment implements
	View.OnClickListener, SubcategoryWineListAdapter.SubCategoryWineList {
	
	/**
	 * Argument key for the category. Its value is compared case-insensitively with VARIETAL,
	 * FLAVOR, REGION and FOOD PAIRINGS to pick the query.
	 */
	public static final String EXTRA_CATEGORY_NAME = "categoryName";
	
	String sortBy;
	
	private LinearLayout mResultLayout;
	private LinearLayout mRefineBtn;
	private LinearLayout mRefineBtnSmall;
	private LinearLayout mResetBtn;
    private LinearLayout mZeroLayout,mRefineContent;
	
	private CustomSelectableFontTextView mSortByHintText;
	private TextView mResultLabel;
	private ImageView mSortByArrow;
	private NestedListView mItemList;
	private SubcategoryWineListAdapter mAdapter;
	
	private LinearLayout mSortByLayout;
	private CustomPickerSwipeDialog mSortByDialog;
	
	private View rootView;
	/**
	 * The list currently shown. Row clicks index into it by position, goToRefinePage builds its id
	 * filter from it, and prepareResultKey picks the label wording from its size.
	 */
	private List<WinesModel> subCategoryItems;
	/**
	 * After each prepareDataSubCategory call this is the same list object as subCategoryItems, so
	 * it can be shown again on return from refine.
	 */
	private List<WinesModel> tempResultData;
	private WineListDBSource wineListDBSource;
	/**
	 * Set to "0" when the restaurant JSON argument is missing or fromWineMoment is set. It is
	 * replaced by RESTAURANT_ID whenever a stored refine is applied.
	 */
	private String restaurantNumber;
	private RefineModel refineData;
	private RestaurantDetail restaurantDetail;
	
	/**
	 * True once a stored refine has been applied. It selects which refine button is shown, and
	 * which one is dimmed when there are few results.
	 */
	private boolean hasFilter = false;
	
	/**
	 * Index last chosen in the sort picker, which setSortByCategory maps to a column.
	 */
	private int categoryPosition;
	
	private String subCategoryName;
	private boolean fromWineMoment = false;
	private String categoryName = "";
	
	boolean isFromCategory = false;
	boolean isReset = false;
	private SortByWineSearch sortByModel;
	/**
	 * Set true when the picker is confirmed, and reloaded from sortByModel in
	 * prepareDataSubCategory. While true, onCreateView applies the sort again.
	 */
	private boolean isSortBy = false;  // FALSE
	/**
	 * Sort text in the form "column ASC". It is passed to the database source as the sort query.
	 */
	private String sortByCategory = "";

	/**
	 * Refine keys shown in the result label. resultPriceKeyList is read as a lower and upper price
	 * pair.
	 */
	private List<String> resultKeyList = new ArrayList<String>();
	private List<String> resultPriceKeyList = new ArrayList<String>();
	
	public static final String EXTRA_QUERY_FROM_REFINE = "queryFromRefine";
	public static final String EXTRA_SUB_CATEGORY_NAME = "subcategory_name";
	public static final String EXTRA_RESTAURANT_NUMBER = "restaurantNumber";
	public static final String EXTRA_SELECTED_SUB_CATEGORY = "selected_subcategory";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Fetched on every call, before the view check, because the queries below and in
		// prepareDataSubCategory need it.
		wineListDBSource = WineListDBSource.getInstance(getActivity());
		
		// rootView outlives view recreation, for example on return from the back stack. View
		// lookups and the argument load run only the first time, and later calls reuse the built
		// views and list.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.fragment_wine_list_subcategory, container, false);

			mItemList = (NestedListView) rootView.findViewById(R.id.list_subcategory);
			mRefineBtn = (LinearLayout) rootView.findViewById(R.id.refineBtn);
			mResultLayout = (LinearLayout) rootView.findViewById(R.id.result_layout);
			
			mResultLabel = (TextView) rootView.findViewById(R.id.result_label);
			mZeroLayout = (LinearLayout) rootView.findViewById(R.id.zero_result);
			mRefineBtn.setOnClickListener(this);
			mRefineContent = (LinearLayout) rootView.findViewById(R.id.button_content);
			
			mResetBtn = (LinearLayout) rootView.findViewById(R.id.resetbtn);
            mResetBtn.setOnClickListener(this);
			mRefineBtnSmall = (LinearLayout) rootView.findViewById(R.id.refine_button);
			mRefineBtnSmall.setOnClickListener(this);

			mSortByHintText = (CustomSelectableFontTextView) rootView.findViewById(R.id.hint_text_sorting_by);
			mSortByLayout = (LinearLayout) rootView.findViewById(R.id.sort_by_wine_search);
			mSortByLayout.setOnClickListener(this);
			
			mSortByArrow = (ImageView) rootView.findViewById(R.id.sort_by_arrow);
			mSortByArrow.setOnClickListener(this);
			
			// First, unrefined load from the arguments, which is why hasFilter is reset.
			setArgumentDetails();
			hasFilter = false;
		}
		

		// Marks the subcategory screen as current for other screens that read these flags.
		PreferenceManager.IS_FROM_CATEGORY.setBooleanValue(getActivity(), false);
		PreferenceManager.IS_FROM_SUBCATEGORY.setBooleanValue(getActivity(), true);
		
		// IS_RESET_SUBCATEGORY is set by resetButtonClicked. It is cleared here so it acts once,
		// and it forces a fresh load from the arguments.
		isReset = PreferenceManager.IS_RESET_SUBCATEGORY.getBooleanValue(getActivity());
		isFromCategory =  PreferenceManager.BUTTON_VIEW_ACTIVE.getBooleanValue(getActivity());
		
		if(isReset){
			PreferenceManager.IS_RESET_SUBCATEGORY.setBooleanValue(getActivity(), false);
			setArgumentDetails();
			hasFilter = false;
		}
		
		// Both are parsed after the first-time load, so on first creation sortByModel is still
		// null inside setArgumentDetails. The parsed sort model only affects later loads.
		refineData = CommonUtils.convertJsonToClass(PreferenceManager.REFINE_DATA.getStringValue(getActivity()), RefineModel.class);
		sortByModel = CommonUtils.convertJsonToClass(PreferenceManager.SORT_BY_CATEGORY.getStringValue(getActivity()), SortByWineSearch.class);
		// A stored refine replaces the list loaded from the arguments.
		if(refineData != null){
			resultKeyList = refineData.getResultKeyData();
			resultPriceKeyList = refineData.getRefinePriceKey();
			
			sortBy = "true";
			
			String subCategory = !CommonUtils.isEmptyTextOrNull(refineData.getSubCategoryName()) ?refineData.getSubCategoryName() :"";
			restaurantNumber = PreferenceManager.RESTAURANT_ID.getStringValue(getActivity());
			
			String categoryItem = "";
			String categoryPref = "";
			
			// Maps the category to a database column. FOOD PAIRINGS or any other name leaves
			// categoryItem empty, which sends the load to the food pairing query below.
			if (!CommonUtils.isEmptyTextOrNull(refineData.getCategoryName()) 
					&& "VARIETAL".equalsIgnoreCase(refineData.getCategoryName()))
				categoryItem = "varietal_name";
			else if(!CommonUtils.isEmptyTextOrNull(refineData.getCategoryName()) 
					&& "FLAVOR".equalsIgnoreCase(refineData.getCategoryName())) 
				categoryItem = "flavor";
			else if(!CommonUtils.isEmptyTextOrNull(refineData.getCategoryName()) 
					&& "REGION".equalsIgnoreCase(refineData.getCategoryName())) 
				categoryItem = "region";
			
			if(!CommonUtils.isEmptyTextOrNull(categoryItem) && !CommonUtils.isEmptyTextOrNull(subCategory)){
				// The subcategory is wrapped in single quotes for the column match, so Merlot
				// becomes 'Merlot'.
				categoryPref = "'"+subCategory+"'";
				
				subCategoryItems = wineListDBSource.getWineListAfterRefine(restaurantNumber,
						refineData.isByTheGlass(), refineData.isBadges(),
						refineData.isMagnum(), refineData.isHalfBottles(),
						"", false, categoryItem, categoryPref,
						refineData.getAttributeQuery(), "name", "");
			}else{
				 subCategoryItems = wineListDBSource.getRefineSubCategoryWineListFoodPairing(restaurantNumber, subCategory,
					refineData.isByTheGlass(), refineData.isBadges(), refineData.isMagnum(),
					refineData.isHalfBottles(), "", false, refineData.getAttributeQuery(), "");
			}
			
			hasFilter = true;
			// Cleared after use so the refine is applied once. A later view creation keeps the
			// current list unless the refine screen writes REFINE_DATA again.
			PreferenceManager.REFINE_DATA.setStringValue(getActivity(), null);
			setSubCategoryViewList(subCategoryItems);
		} 
		
		// Without a filter only the large refine button is shown. With a filter the result bar and
		// the small refine and reset buttons are shown.
		setFirstButtonDisplay(hasFilter);
		
		// A sort picked earlier in this fragment's life is re-applied each time the view is
		// created. setSortByCategory reloads the data with the refine in REFINE_DATA_SORT or
		// refineData, else with the query the list was opened with.
		if(isSortBy){
			setSortByCategory(categoryPosition, isSortBy);
		}
		
		// Only the large refine button is hidden here. The small one inside the result bar keeps
		// its state.
		if(fromWineMoment) {
	    	mRefineBtn.setVisibility(View.GONE);
	    }
		
	    return rootView;
	}
	
	/**
	 * A new adapter is made on every call. After a load, buttons are dimmed to 0.5 alpha with
	 * their listeners removed when the list is empty or has one item, and restored to full alpha
	 * otherwise. The result label is rebuilt in each branch.
	 */
	public void setSubCategoryViewList(List<WinesModel> adapterList) {
		mAdapter = new SubcategoryWineListAdapter(getActivity(), fromWineMoment);
		
		if (adapterList != null && !adapterList.isEmpty()) {
			mAdapter.clear();
			mAdapter.appendData(adapterList, true);
			mItemList.setAdapter(mAdapter);
			mResultLabel.setVisibility(View.VISIBLE);
			mSortByLayout.setVisibility(View.VISIBLE);
			mZeroLayout.setVisibility(View.GONE);
			mItemList.setVisibility(View.VISIBLE);


            // For example, a single wine: sort is disabled, and one refine button is disabled.
            if(adapterList.size()<2) {
				prepareResultKey(adapterList);
				// The size check is already true in this branch. Only isFromCategory and hasFilter
				// decide which refine button is disabled.
				if ( !isFromCategory && adapterList.size() < 2) {
					if(hasFilter){
						mRefineBtnSmall.setOnClickListener(null);
						mRefineBtnSmall.setAlpha(0.5f);
					}else {
						mRefineBtn.setOnClickListener(null);
						mRefineBtn.setAlpha(0.5f);
					}
				}else{
					mRefineBtnSmall.setOnClickListener(null);
					mRefineBtnSmall.setAlpha(0.5f);
				}
                mSortByLayout.setAlpha(0.5f);
                mSortByLayout.setOnClickListener(null);
                mSortByArrow.setOnClickListener(null);
            } else {
				prepareResultKey(adapterList);
				// Here only isFromCategory decides. The large button gets its listener back only
				// when isFromCategory is false, while both buttons return to full alpha.
				if (isFromCategory && adapterList.size() > 1) {
					mRefineBtnSmall.setOnClickListener(this);
				} else {
					mRefineBtn.setOnClickListener(this);
					mRefineBtnSmall.setOnClickListener(this);
				}
				mRefineBtn.setAlpha(1f);
				mRefineBtnSmall.setAlpha(1f);
                mSortByLayout.setAlpha(1f);
                mSortByLayout.setOnClickListener(this);
                mSortByArrow.setOnClickListener(this);
            }
			
			// Row taps come back through onSubWineListClicked.
			mAdapter.setListener(this);
		} else {
			// The cleared adapter is set so rows from an earlier load are not left on screen.
			mAdapter.clear();
			mItemList.setAdapter(mAdapter);
			mResultLayout.setVisibility(View.VISIBLE);
			mSortByLayout.setVisibility(View.VISIBLE);
            prepareResultKey(adapterList);
			mResultLabel.setVisibility(View.VISIBLE);
			mZeroLayout.setVisibility(View.VISIBLE);
			mItemList.setVisibility(View.GONE);
            mRefineBtnSmall.setOnClickListener(null);
			mRefineBtnSmall.setAlpha(0.5f);
            mSortByLayout.setAlpha(0.5f);
			mSortByLayout.setOnClickListener(null);
			mSortByArrow.setOnClickListener(null);
		}
	}
	
	public void setFirstButtonDisplay(boolean hasFilter){
		if(hasFilter){
			mResultLayout.setVisibility(View.VISIBLE);
			mRefineBtn.setVisibility(View.GONE);
			mRefineContent.setVisibility(View.VISIBLE);
		}else{
			mResultLayout.setVisibility(View.GONE);
			mRefineBtn.setVisibility(View.VISIBLE);
			mRefineContent.setVisibility(View.GONE);
				}
	}

	/**
	 * Reads the arguments and loads the list. It returns without loading when there are no
	 * arguments. The query argument defaults to "", which means no refine.
	 */
	private void setArgumentDetails() {
		Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        subCategoryName = bundle.getString(EXTRA_SUB_CATEGORY_NAME);
        fromWineMoment = bundle.getBoolean("fromWineMoment");
        
        restaurantDetail = CommonUtils.convertJsonToClass(bundle.getString(EXTRA_RESTAURANT_NUMBER), RestaurantDetail.class);
        if(restaurantDetail == null) {
        	restaurantNumber = "0";
        }
        if(restaurantDetail != null) restaurantNumber = fromWineMoment ? "0" : restaurantDetail.getRestaurantNumber()  ;
        
        String query = bundle.getString(EXTRA_QUERY_FROM_REFINE);
		query = query == null ? "" : query;
        
        categoryName = bundle.getString(EXTRA_CATEGORY_NAME);

        // "name" is the default order. While a sort is active an empty string is passed, and
        // prepareDataSubCategory replaces it from sortByModel when one is present.
        String sortQuery = !isSortBy ? "name" : "";

		prepareDataSubCategory(subCategoryName, query, sortQuery);
	}
	
	/**
	 * Picks one of four queries by categoryName, and only when subCategoryName and
	 * restaurantNumber are non-empty. If none matches, subCategoryItems keeps its earlier value,
	 * which is null on the first load, and that value is still displayed.
	 */
	private void prepareDataSubCategory(String subCategoryName, String query, String sortQuery) {
		
		// A stored sort model overrides both the hint text and the order. Without it, "name" is
		// used unless a sort is active, in which case the passed order is kept, for example
		// "country ASC" from setSortByCategory.
		if(sortByModel != null){
			isSortBy = sortByModel.isSortBy();
			
			String category = sortByModel.getCategory();

			mSortByHintText.setText(category);
			
			sortQuery = sortByModel.getSortByQuery();
		}else {
            if(!isSortBy) {
                sortQuery = "name";

            }
        }
		
		// VARIETAL, FLAVOR and REGION differ only in the column passed: varietal_name, flavor or
		// region.
		if (!CommonUtils.isEmptyTextOrNull(subCategoryName) && !CommonUtils.isEmptyTextOrNull(restaurantNumber)) {
        	if (!CommonUtils.isEmptyTextOrNull(categoryName) && "VARIETAL".equalsIgnoreCase(categoryName)) {
    			if (wineListDBSource != null)
    				subCategoryItems = wineListDBSource.getWineListSubCategory(restaurantNumber, "varietal_name", subCategoryName, WineListDBSource.allWineColumns(), query, sortQuery);
    		}
        }

		if (!CommonUtils.isEmptyTextOrNull(subCategoryName) && !CommonUtils.isEmptyTextOrNull(restaurantNumber)) {
    		if (!CommonUtils.isEmptyTextOrNull(categoryName) && "FLAVOR".equalsIgnoreCase(categoryName)) {
				if (wineListDBSource != null)
					subCategoryItems = wineListDBSource.getWineListSubCategory(restaurantNumber, "flavor", subCategoryName, WineListDBSource.allWineColumns(), query, sortQuery);
    		}
        }

    	if (!CommonUtils.isEmptyTextOrNull(subCategoryName) && !CommonUtils.isEmptyTextOrNull(restaurantNumber)) {
    		if (!CommonUtils.isEmptyTextOrNull(categoryName) && "REGION".equalsIgnoreCase(categoryName)) {
    			if (wineListDBSource != null)
    				subCategoryItems = wineListDBSource.getWineListSubCategory(restaurantNumber, "region", subCategoryName, WineListDBSource.allWineColumns(), query, sortQuery);
    		}
        }
    	
    	// Food pairings use their own queries instead of a column match.
    	if (!CommonUtils.isEmptyTextOrNull(subCategoryName) && !CommonUtils.isEmptyTextOrNull(restaurantNumber)) {
    		if (!CommonUtils.isEmptyTextOrNull(categoryName) && "FOOD PAIRINGS".equalsIgnoreCase(categoryName)) {
    			if (wineListDBSource != null) {
						// A non-empty query means a refine is active, so the refined food pairing
						// query is used with the subcategory stored in refineData, or with this
						// subcategory and no extra filters while refineData is not stored.
						if ("".equalsIgnoreCase(query)) {
							subCategoryItems = wineListDBSource.getSubCategoryWineListFoodPairing(restaurantNumber, subCategoryName, sortQuery);
						} else if (refineData == null) {
							subCategoryItems = wineListDBSource.getRefineSubCategoryWineListFoodPairing(restaurantNumber, subCategoryName,
									false, false, false, false, "", false, query, sortQuery);
						} else {
							String subCategory = !CommonUtils.isEmptyTextOrNull(refineData.getSubCategoryName()) ? refineData.getSubCategoryName() : "";

							subCategoryItems = wineListDBSource.getRefineSubCategoryWineListFoodPairing(restaurantNumber, subCategory,
									refineData.isByTheGlass(), refineData.isBadges(), refineData.isMagnum(),
									refineData.isHalfBottles(), "", false, query, sortQuery);
						}
				}
    		}
        }

            // The new list is replaced at once, so tempResultData and subCategoryItems end up as
            // the same object.
            tempResultData = new ArrayList();
            tempResultData = subCategoryItems;
            setSubCategoryViewList(tempResultData);

    }

	/**
	 * itemPayment is the row position and indexes subCategoryItems, which filled the adapter in
	 * the same order. When fromWineMoment is set, the tapped wine goes back as JSON with RESULT_OK
	 * instead of opening details.
	 */
	@Override
	public void onSubWineListClicked(WinesModel mWineItem, int itemPayment) {
		if(!fromWineMoment){
			Bundle intent = new Bundle();
			// Under the "restaurantNumber" key, the whole restaurant detail is passed as JSON,
			// matching how this fragment's own argument is read.
			intent.putString("restaurantNumber", CommonUtils.convertClassToJson(restaurantDetail));
			intent.putInt("wineItemId", subCategoryItems.get(itemPayment).getWineID());
            intent.putInt("genomeWineId", subCategoryItems.get(itemPayment).getGenomeWineID());
			intent.putInt("selectedSubCategory", itemPayment);
			intent.putString("category", categoryName);
			intent.putString("subcategory", subCategoryName);
			
			setTalrinoAnalytics(subCategoryItems.get(itemPayment));
			
			sendNavigationData(FragmentNavigation.WINE_LIST_SUBCATEGORY_ITEM, intent);
		}else {
			Intent intent = new Intent();
			intent.putExtra("winesModel", CommonUtils.convertClassToJson(mWineItem));
			getActivity().setResult(getActivity().RESULT_OK, intent);
			getActivity().finish();
		}
	}

    /**
     * Upper-cased subcategory as the title. It returns null when the subcategory is null or empty.
     */
    @Override
    protected String getActivityTitle() {
        if (subCategoryName != null && !subCategoryName.isEmpty()) {
            return subCategoryName.toUpperCase();
        }
        return null;
    }

	@Override
	protected int getActivityIconRes() {
		return 0;
	}

	@Override
	protected int getActivityTitleRes() {
		return 0;
	}

	@Override
	protected boolean shouldTitleCenter() {
		return false;
	}

	@Override
	public void onClick(View v) {
		
        // Both refine buttons open the refine screen first and then clear REFINE_DATA_SORT. Only
        // the large button counts as the first refine.
        switch (v.getId()) {
        case R.id.resetbtn:
        	resetButtonClicked();
            break;
            
        case R.id.refineBtn:
        	goToRefinePage(true);
        	PreferenceManager.REFINE_DATA_SORT.setStringValue(getActivity(), null);
            break;
            
        case R.id.refine_button:
        	goToRefinePage(false);
			PreferenceManager.REFINE_DATA_SORT.setStringValue(getActivity(), null);
            break;
        
        case R.id.sort_by_wine_search:
        	showSortByPopUpDialog();
            break;
        case R.id.sort_by_arrow:
        	showSortByPopUpDialog();
            break;
            
        default:
        	break;    
        }

	}
	
	/**
	 * Clears every stored refine and sort value and sets both reset flags. It then restarts
	 * WineListActivity and finishes this one, and onCreateView consumes IS_RESET_SUBCATEGORY on
	 * the next load.
	 */
	private void resetButtonClicked(){
		PreferenceManager.BUTTON_VIEW_ACTIVE.setBooleanValue(getActivity(), false);
		PreferenceManager.REFINE_DATA_NEW.setStringValue(getActivity(), null);
		PreferenceManager.REFINE_DATA.setStringValue(getActivity(), null);
		PreferenceManager.REFINE_DATA_SORT.setStringValue(getActivity(), null);
		PreferenceManager.SORT_BY_CATEGORY.setStringValue(getActivity(), null);
		CommonUtils.clearAllDataRefineCategory();
		
		PreferenceManager.IS_RESET.setBooleanValue(getActivity(), true);
		PreferenceManager.IS_RESET_SUBCATEGORY.setBooleanValue(getActivity(), true);
		
		startActivity(new Intent(getActivity(), WineListActivity.class));
		getActivity().finish();

	}
	
	/**
	 * Lists the sorting options from resources. The current hint text is preselected unless it is
	 * empty, and confirming stores the position and reloads through setSortByCategory.
	 */
	private void showSortByPopUpDialog() {
		
		String sortByItem = getResources().getString(R.string.sort_by_title);
		String cancel = getResources().getString(R.string.sort_by_cancel_btn);
		String done = getResources().getString(R.string.sort_by_done_btn);

		String[] refineList = getResources().getStringArray(R.array.wine_list_sorting_by);
		mSortByDialog = new CustomPickerSwipeDialog(getActivity());
		String selectedValue = String.valueOf(mSortByHintText.getText());

		if(!"".equalsIgnoreCase(selectedValue)) {
			mSortByDialog.setValueSelected(selectedValue);
		}

		mSortByDialog.createDialog(sortByItem, "", done, cancel, refineList, selectedValue);
		mSortByDialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position must line up with the case order in setSortByCategory, where 0 is
				// Price and 5 is Bottle Size.
				categoryPosition = mSortByDialog.getPositionItemSelected();
				String value = mSortByDialog.getValueSelected();
				if (value != null)
					mSortByHintText.setText(value);
				
				mSortByDialog.dismiss();

				isSortBy = true;
				setSortByCategory(categoryPosition, isSortBy);
			}
		});

		mSortByDialog.show();
	}
	
	/**
	 * Maps a picker position to a label and a column. For example, 3 gives "Vintage" and "vintage
	 * ASC". An unknown position keeps the initial "Price" label and sorts by bottle_price. The
	 * list is then reloaded with the current refine query and the new order.
	 */
	public void setSortByCategory(int position, boolean isSortBy){
		
		SortByWineSearch sortByData = new SortByWineSearch();
		String sortByItem = "Price";
		
		switch (position) {
	    case 0: 
	    	sortByItem = "Price";
	    	sortByCategory = "bottle_price ASC";
	        break;
	    case 1: 
	    	sortByItem = "Country";
	    	sortByCategory = "country ASC";
	        break;
	    case 2: 
	    	sortByItem = "Region";
	    	sortByCategory = "region ASC";
	        break;
	    case 3: 
	    	sortByItem = "Vintage";
	    	sortByCategory = "vintage ASC";
	        break;
	    case 4: 
	    	sortByItem = "Varietal";
	    	sortByCategory = "varietal_name ASC";
	        break;
	    case 5: 
	    	sortByItem = "Bottle Size";
	    	sortByCategory = "size ASC";
	        break;

	    default: 
	    	sortByCategory = "bottle_price ASC";
	        break;
	    }

		// A refine stored under REFINE_DATA_SORT wins over refineData. Its attribute query becomes
		// the filter for the reload.
		RefineModel model = CommonUtils.convertJsonToClass(PreferenceManager.REFINE_DATA_SORT.getStringValue(getActivity()), RefineModel.class);
		if(model == null) model = refineData;
		
		mSortByHintText.setText(sortByItem);

		sortByData.setCategory(sortByItem);
		sortByData.setSortBy(true);
		sortByData.setSortByQuery(sortByCategory);
		
		if(model != null){
			prepareDataSubCategory(subCategoryName, model.getAttributeQuery(), sortByCategory);
		}else{
			// With no refine at all, the query argument is used, or "" when it is absent.
			prepareDataSubCategory(subCategoryName, getArguments().getString(EXTRA_QUERY_FROM_REFINE, ""), sortByCategory);
		}
		
	}
	
	/**
	 * Builds an OR filter of the shown wine ids and asks the database for the values of vintage,
	 * region, flavor, price and size among those wines, then sends them to the refine screen. For
	 * example, ids 12 and 40 give id = "12" OR id = "40". The ArrayList casts require the database
	 * source to return ArrayList instances.
	 */
	private void goToRefinePage(boolean firstRefine){
		Bundle intent = new Bundle();
		String attributQuery = "";
		List<String> vintageItems;
		List<String> regionItems;
		List<String> flavorItems;
		List<String> bottleSizeItems;
		List<String> bottlePriceItems = new ArrayList<String>();
		List<String> allBottlePriceItems;
		boolean isPriceRefine = false;
		
		// This runs before the loop, so the filter is still empty and the prices cover the whole
		// restaurant, not just the shown wines.
		allBottlePriceItems = wineListDBSource.getRefineCategoryItem(restaurantNumber, attributQuery, "bottle_price");
		
		//CREATE QUERY
		for(WinesModel items : subCategoryItems){
			attributQuery += "id = "+"\""+items.getWineID()+"\"";
			
			//ADD OR IF NOT LAST INDEX
			if(subCategoryItems.indexOf(items) != subCategoryItems.size() -1){
				attributQuery += " OR ";
			}
		}
		
		vintageItems = wineListDBSource.getRefineCategoryItem(restaurantNumber, attributQuery, "vintage");
		regionItems = wineListDBSource.getRefineCategoryItem(restaurantNumber, attributQuery, "region");
		flavorItems = wineListDBSource.getRefineCategoryItem(restaurantNumber, attributQuery, "flavor");
		
		// The large button always takes prices from the shown wines. The small button reuses the
		// refine's price keys when there are any, and flags isPriceRefine.
		if(firstRefine){
			bottlePriceItems = wineListDBSource.getRefineCategoryItem(restaurantNumber, attributQuery, "bottle_price");
		}else{
			if(refineData != null && refineData.getRefinePriceKey() != null && !refineData.getRefinePriceKey().isEmpty()){
				bottlePriceItems.addAll(refineData.getRefinePriceKey());
				isPriceRefine = true;
			}else{
				bottlePriceItems = wineListDBSource.getRefineCategoryItem(restaurantNumber, attributQuery, "bottle_price");
			}
		}
		
		bottleSizeItems = wineListDBSource.getRefineCategoryItem(restaurantNumber, attributQuery, "size");
		
		intent.putStringArrayList("vintageList", (ArrayList<String>) vintageItems);
		intent.putStringArrayList("regionList", (ArrayList<String>) regionItems);
		intent.putStringArrayList("flavorList", (ArrayList<String>) flavorItems);
		intent.putStringArrayList("bottlePriceList", (ArrayList<String>) bottlePriceItems);
		intent.putStringArrayList("allBottlePriceList", (ArrayList<String>) allBottlePriceItems); //ALL ITEMS
		intent.putStringArrayList("bottleSizeList", (ArrayList<String>) bottleSizeItems);
		
		intent.putBoolean("isFromSubCategory", true);
		intent.putBoolean("isPriceRefine", isPriceRefine);
		
		intent.putString("categoryName", categoryName);
		intent.putString("subCategoryName", subCategoryName);
		
		sendNavigationData(FragmentNavigation.REFINE, intent);

	}

	/**
	 * The same key-value map goes to both the Talrino analytics and AppsFlyer under one event
	 * name. Refined is "Yes" while REFINE_DATA_NEW is set, which resetButtonClicked clears.
	 */
	private void setTalrinoAnalytics(WinesModel model) {
		HashMap pairs = new HashMap();
		
		pairs.put("tcg.wineListDetails.Item", model.getName() + " " + model.getVintage());
		pairs.put("tcg.wineListDetails.Classification", WordUtils.capitalizeFully(subCategoryName));
		pairs.put("tcg.wineListDetails.Refined", PreferenceManager.REFINE_DATA_NEW.getStringValue(getActivity()) != null ? "Yes" : "No");
		pairs.put("tcg.wineListDetails.ItemCategory", WordUtils.capitalizeFully(model.getVarietalName()));
		TalrinoAnalyticUtils.setActionAnalyticWithParam("View Wine List Item Details", pairs);
		
		AppsFlyerLib.getInstance().trackEvent(getActivity(), "View Wine List Item Details", pairs);
	}

	/**
	 * Redraws the last loaded list without querying. It does nothing before the first load.
	 */
	public void setPreviewDataSubCategoryBackFromRefine(){

		if (tempResultData != null) {
			setSubCategoryViewList(tempResultData);
		}

	}

    /**
     * Builds the result label from the refine keys. Keys starting with 1 or 2 are grouped as
     * years, keys containing MV or equal to NV are grouped as non-vintage, and all others are
     * grouped together. The label lists the others, then the years, then the non-vintage keys.
     */
    private void prepareResultKey(List<WinesModel> result){
        List<String> resultKey = new ArrayList<>();
        List<String> resultPriceKey = new ArrayList<>();
        StringBuilder resultBuilder = new StringBuilder();
        StringBuilder vintageBuilder = new StringBuilder();
        StringBuilder nonVintageBuilder = new StringBuilder();
        boolean hasNonVintage = false;

        // Sorts resultKeyList in place, so the list taken from refineData is reordered as well. It
        // must not be null here, because the null check comes after the sort.
        Collections.sort(resultKeyList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        String finalValue = "";
        String finalValueVintage = "";
        String finalValueOther = "";

        String resultString = "";
        String resultStringPrice = "";

        if (resultKeyList != null && !resultKeyList.isEmpty()) {
            for (int a = 0; a < resultKeyList.size(); a++) {
                resultKey.add(resultKeyList.get(a));

                // Each key must be non-blank after trimming, since charAt(0) is read. For example,
                // sorted keys "2015", "NV", "Napa" end with Napa, so the label becomes "Napa"
                // "2015" and NV is left out.
                String value = resultKeyList.get(a).trim();
                String firstString = Character.toString(value.charAt(0));

                if ("1".equalsIgnoreCase(firstString) || "2".equalsIgnoreCase(firstString)) {
                    resultBuilder.append("\"" + resultKeyList.get(a) + "\" ");
                    hasNonVintage = false;
                    finalValue = resultBuilder.toString();
                } else if (value.contains("MV") || "NV".equalsIgnoreCase(value)) {
                    nonVintageBuilder.append("\"" + resultKeyList.get(a) + "\" ");
                    hasNonVintage = true;
                    finalValueVintage = nonVintageBuilder.toString();
                } else {
                    vintageBuilder.append("\"" + resultKeyList.get(a) + "\" ");
                    hasNonVintage = false;
                    finalValueOther = vintageBuilder.toString();
                }
            }
        }

        // Non-vintage keys are only shown when the last sorted key was one of them
        if(hasNonVintage){
            resultString = finalValueOther + finalValue + finalValueVintage;
        }else{
            resultString = finalValueOther + finalValue;
        }

        // Only the first two price keys are used, as the lower and upper bound. The list must hold
        // at least two entries. For example, 20 and 50 give "$20 to $50".
        if (resultPriceKeyList != null && !resultPriceKeyList.isEmpty()) {
            for (int b = 0; b < resultPriceKeyList.size(); b++) {
                resultPriceKey.add(resultPriceKeyList.get(b));
                if(b == 0){
                    resultStringPrice = "\"$"+resultPriceKeyList.get(0)+" "+"to"+" "+"$"+resultPriceKeyList.get(1)+"\"";
                }
            }
        }

        // The wording depends on the size of subCategoryItems, while the printed number comes from
        // the result list passed in.
        if (subCategoryItems != null) {
            if (subCategoryItems.isEmpty()) {
                mResultLabel.setText("0 Results found for" + "  " + resultString + resultStringPrice);
            } else if (subCategoryItems.size() == 1) {
                mResultLabel.setText(result.size() + " Result found for" + "  " + resultString + resultStringPrice);
            } else {
                // When a stored refine has an empty attribute query, the label shows only the
                // count, without the "for" text.
                if (refineData != null && "".equalsIgnoreCase(refineData.getAttributeQuery())) {
                    mResultLabel.setText(result.size() + " Result found ");
                } else {
                    mResultLabel.setText(result.size() + " Results found for" + "  " + resultString + resultStringPrice);
                }
            }
        }

    }
}
