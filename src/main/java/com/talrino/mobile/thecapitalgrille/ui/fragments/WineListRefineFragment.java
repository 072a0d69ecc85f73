/*
 * Builds a wine-list refine screen with region, flavor, vintage and size option groups and a price
 * range slider, and turns the chosen options into a query clause. On view creation it reads the
 * arguments and then restores the last saved selection from preferences, falling back to the
 * argument lists, before filling the groups and the slider. One WineListRefineCategoriesUtil
 * builds every option group in turn by switching its parent view, so the groups must be built in
 * the order region, flavor, vintage, size. The apply button is active only while an option or the
 * slider differs from its default. Tapping it saves the selection as JSON under three preference
 * keys and navigates away according to how the screen was opened.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineListActivity;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.RefineModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.RangeSeekBar;
import com.talrino.mobile.thecapitalgrille.util.WineListRefineCategoriesUtil;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener and as the callback for both the category util and the seek bar,
 * which drive enableViewClick and movingViewClick from outside this class.
 */
public class WineListRefineFragment extends CustomFragment implements View.OnClickListener,
		WineListRefineCategoriesUtil.WineListRefineUtil, RangeSeekBar.RangeSeekBarClick {
	
	/**
	 * Bundle keys read by setArgumentDetails; the six list keys must hold string array lists.
	 */
	public static final String CATEGORY_NAME = "categoryName";
	public static final String SUBCATEGORY_NAME = "subCategoryName";
	public static final String EXTRA_CURRENT_CATEGORY = "indexOfCategory";
	public static final String IS_SEARCH = "isSearch";
    public static final String IS_PRICE_REFINE = "isPriceRefine";
	public static final String IS_FROM_SUBCATEGORY = "isFromSubCategory";
	public static final String RESTAURANT_NAME = "restaurantName";
	public static final String VINTAGE_LIST = "vintageList";
	public static final String FLAVOR_LIST = "flavorList";
	public static final String REGION_LIST = "regionList";
	public static final String BOTTLE_SIZE_LIST = "bottleSizeList";
	public static final String BOTTLE_PRICE_LIST = "bottlePriceList";
	public static final String ALL_BOTTLE_PRICE_LIST = "allBottlePriceList";

	/**
	 * Category codes shared by getListDataCategory and the CommonUtils refine storage that
	 * getStringRefineQuery writes; switch statements here rely on them being distinct.
	 */
	public static final int REGION_CAT = 1;
	public static final int VINTAGE_CAT = 3;
	public static final int FLAVOR_CAT = 2;
	public static final int SIZE_CAT = 4;

	/**
	 * Keys of the map returned by wineRefineUtil.getData() and of the saved update data; the size
	 * key is written inline as "Size".
	 */
	private static final String VINTAGE = "Vintage";
	private static final String FLAVORS = "Flavors";
	private static final String REGION = "Region";
	private static final String PRICE = "Price";
	/**
	 * Size labels produced by filterSizeBottle, recognised by setParamForSize and mapped back to
	 * size conditions in getStringRefineQuery, all compared case-insensitively.
	 */
	private static final String BOTTLE = "Bottle";
	private static final String HALF_BOTTLE = "Half Bottle";
	private static final String LARGE_FORMAT = "Large Format";

	private LinearLayout mRegion;
	private LinearLayout mFlavors;
	private LinearLayout mVintage;
	private LinearLayout size;
	private RefineModel refineModel;
	private WineListRefineCategoriesUtil wineRefineUtil;
	private Button resultButton;
	private String categoryName;
	private String subCategoryName;
	private int currentCategoryIndex;

	private boolean isSearch = false;
	/**
	 * Set to true only in onClick, just before updateRefineData, so only an applied refine stores
	 * its selection data in the saved model.
	 */
	private boolean isUpdateResult = false;
	private boolean isFromSubcategory = false;
	/**
	 * isSeekerChange is true while the slider is away from its default and isEnableRefineOption
	 * holds the last value given to enableViewClick; enableButton turns the button on if either is
	 * true.
	 */
	private boolean isSeekerChange = false;
    /**
     * Starts from the IS_PRICE_REFINE argument and can be changed by movingViewClick; it decides
     * whether a price clause is built and a price key saved.
     */
    private boolean isEnablePrice = false;
    private boolean isEnableRefineOption = false;
	private RangeSeekBar rangeSeekBar;
	private View rootView;
	private String restaurantName;

	/**
	 * Lists read from the arguments; each is null when its key is missing or no arguments were
	 * given.
	 */
	private ArrayList<String> extraVintageList;
	private ArrayList<String> extraFlavorList;
	private ArrayList<String> extraRegionList;
	private ArrayList<String> extraBottleSizeList;
	private ArrayList<String> extraBottlePriceList;
	private ArrayList<String> extraAllBottlePriceList;
	
	/**
	 * Spoken description of the selected price range, rebuilt by every non-range setParamForPrice
	 * call and applied when the seek bar is clicked.
	 */
	private String messageSeekbar = "";

	boolean isDefault = true;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Lets this fragment contribute to the options menu.
		setHasOptionsMenu(true);
        
		try {
			// lock the drawer closed
			getmDrawerLayout().setDrawerLockMode(1);
        }
        catch (final NullPointerException npe) {
        	Log.e("ERROR", "a null pointer exception was thrown", npe);
        }
		rootView = inflater.inflate(R.layout.fragment_wine_search_refine, container, false);
		mRegion = (LinearLayout) rootView.findViewById(R.id.region_refine_category);
		// The util starts with the region layout as its parent, so setParamForRegion can build
		// without calling setParentView and must run before the other groups.
		wineRefineUtil = new WineListRefineCategoriesUtil(getActivity(), mRegion);
		wineRefineUtil.setListener(this);
		mFlavors = (LinearLayout) rootView.findViewById(R.id.flavors_refine_category);
		mVintage = (LinearLayout) rootView.findViewById(R.id.vintage_refine_category);
		size = (LinearLayout) rootView.findViewById(R.id.size_refine_category);
		rangeSeekBar = (RangeSeekBar) rootView.findViewById(R.id.seekbar);
		resultButton = (Button) rootView.findViewById(R.id.update_result_button);
		rangeSeekBar.setListener(this);
		rangeSeekBar.setNotifyWhileDragging(true);
		// Runs on every drag step because notify-while-dragging is on. Back at the default range,
		// the slider flag is cleared; any other range enables the button and marks the slider as
		// changed.
		rangeSeekBar.setOnRangeSeekBarChangeListenerMove(new RangeSeekBar.OnRangeSeekBarChangeListenerMove<Integer>() {
			
			@Override
			public void onRangeSeekBarValuesChanged(final RangeSeekBar<?> bar, final int minValue, final int maxValue) {
				
				if(isDefaultStateSelectedValueSeekbar(minValue, maxValue)) {
					
					if(!isEnableRefineOption) {
						enableButton();
					}
					isSeekerChange = false;
				}
				else {
					
					enableButton();
					isSeekerChange = true;
				}
			}
		});
		
		resultButton.setOnClickListener(this);
		// Starts with the button dimmed and its listener removed, replacing the listener set just
		// above until an option or the slider changes.
		enableViewClick(false);
		TextView label = (TextView) rootView.findViewById(R.id.ClearAllLabel);
		label.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				// Clear all resets the options and the slider, then enables the button only if a
				// saved refine result exists, so an earlier refine can be undone by applying the
				// cleared state.
				wineRefineUtil.clearAll();
				rangeSeekBar.resetSelectedValues();
				
				if ((refineModel != null) && (refineModel.getUpdateResultData() != null) && (refineModel.getUpdateResultData().size() > 0)) {
					
					if (refineModel.getUpdateResultData().size() > 0) {
						
						enableViewClick(true);
					}
					else {
						
						enableViewClick(false);
					}
				}
			}
		});
		
		return rootView;
	}
	
	/**
	 * Computes the default bounds from the argument price list. With a saved price key they are
	 * the exact lowest and highest prices; otherwise they are rounded outward to tens, e.g. prices
	 * 23, 48, 120 give 20..120. The call also refreshes messageSeekbar and, in the rounded case,
	 * pushes the bounds to setRangeAfterClearAll.
	 */
	private boolean isDefaultStateSelectedValueSeekbar(final int minValue, final int maxValue) {
		final int[] defaultValues = setParamForPrice(extraBottlePriceList, false);
		final int min = defaultValues[0];
		final int max = defaultValues[1];
		return((min == minValue) && (max == maxValue));
	}
	
	/**
	 * With neither flag set the button is drawn at half opacity and has no listener, so taps do
	 * nothing; otherwise it is fully opaque and routes to onClick.
	 */
	private void enableButton() {
		if((!isSeekerChange) && (!isEnableRefineOption)) {
			resultButton.setAlpha(0.5f);
			resultButton.setOnClickListener(null);
		} 
		else {
			resultButton.setAlpha(1.0f);
			resultButton.setOnClickListener(WineListRefineFragment.this);
		}
	}

	@Override
	public void enableViewClick(final boolean b) {
		isEnableRefineOption = b;
		enableButton();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments must be read first, because prepareData falls back to the argument lists.
		setArgumentDetails();
		prepareData();
	}

	/**
	 * Loads the model saved under REFINE_DATA_NEW. With no model or no saved update data, every
	 * group and the slider are set up from the arguments. Otherwise each category's saved values
	 * become both its shown options and its selected values, and categories with nothing saved
	 * fall back to getListDataCategory.
	 */
	private void prepareData() {
		final String refineJson = PreferenceManager.REFINE_DATA_NEW.getStringValue(getActivity());
		refineModel = CommonUtils.convertJsonToClass(refineJson, RefineModel.class);
		if (refineModel == null) {
			setDefaultParamForAnalytics();
		} else {
			if ((refineModel.getUpdateResultData() != null) && (refineModel.getUpdateResultData().size() > 0)) {
				final HashMap<String, List<String>> data = refineModel.getUpdateResultData();
				int size = data.size();
				int vintage = 0;
				int flavor = 0;
				int region = 0;
				int sizebottle = 0;
				int price = 0;
				final List<String> finalVintageList = new ArrayList<String>();
				final List<String> finalFlavorList = new ArrayList<String>();
				final List<String> finalRegionList = new ArrayList<String>();
				final List<String> finalSizeBottleList = new ArrayList<String>();
				final List<String> finalPriceList = new ArrayList<String>();
				final List<String> vintageListSaved = new ArrayList<String>();
				final List<String> flavorListSaved = new ArrayList<String>();
				final List<String> regionListSaved = new ArrayList<String>();
				final List<String> sizeListSaved = new ArrayList<String>();
				final List<String> priceListSaved = new ArrayList<String>();
				// Each category is copied at most once: its flag turns 1 at its first element, so
				// later passes of the outer loop skip it. A null or empty saved list leaves the
				// flag 0. For example, saved Vintage [2010, 2012] and Price [40, 90] restore those
				// values while region, flavor and size fall back.
				for (int i = 0; i < size; i++) {
					
					if (data.containsKey(VINTAGE) && (vintage == 0)) {
						if (data.get(VINTAGE) != null) {
							for (int j = 0; j < data.get(VINTAGE).size(); j++) {
								finalVintageList.add(data.get(VINTAGE).get(j));
								vintageListSaved.add(data.get(VINTAGE).get(j));
								vintage = 1;
							}
						}
					}
					if (data.containsKey(FLAVORS) && (flavor == 0)) {
						if (data.get(FLAVORS) != null) {
							for (int j = 0; j < data.get(FLAVORS).size(); j++) {
								finalFlavorList.add(data.get(FLAVORS).get(j));
								flavorListSaved.add(data.get(FLAVORS).get(j));
								flavor = 1;
							}
						}
					}
					if (data.containsKey(REGION) && (region == 0)) {
						if (data.get(REGION) != null) {
							for (int j = 0; j < data.get(REGION).size(); j++) {
								finalRegionList.add(data.get(REGION).get(j));
								regionListSaved.add(data.get(REGION).get(j));
								region = 1;
							}
						}
					}
					if (data.containsKey("Size") && (sizebottle == 0)) {
						if (data.get("Size") != null) {
							for (int j = 0; j < data.get("Size").size(); j++) {
								finalSizeBottleList.add(data.get("Size").get(j));
								sizeListSaved.add(data.get("Size").get(j));
								sizebottle = 1;
							}
						}
					}
					if (data.containsKey(PRICE) && (price == 0)) {
						if (data.get(PRICE) != null) {
							for (int j = 0; j < data.get(PRICE).size(); j++) {
								finalPriceList.add(data.get(PRICE).get(j));
								priceListSaved.add(data.get(PRICE).get(j));
								price = 1;
							}
						}
					}
				}
				isDefault = false;
				// The second argument is true only when saved values exist for that category. The
				// saved price list, if any, is the slider selection, and the full argument price
				// list always sets the slider range.
				setParamForRegion(region == 1 ? finalRegionList : getListDataCategory(REGION_CAT), region == 1, regionListSaved);
				setParamForFlavor(flavor == 0 ? getListDataCategory(FLAVOR_CAT) : finalFlavorList, flavor == 1, flavorListSaved);
				setParamForVintage(vintage == 1 ? finalVintageList : getListDataCategory(VINTAGE_CAT), vintage == 1, vintageListSaved);
				setParamForSize(sizebottle == 0 ? getListDataCategory(SIZE_CAT) : finalSizeBottleList, sizebottle == 1 , sizeListSaved);
				setRangeSeekBarValue(price == 1 ? finalPriceList : extraBottlePriceList, extraAllBottlePriceList);
			} 
			else {
				
				setDefaultParamForAnalytics();
			}
		}
	}

	// returns the stored refine data of the category, or the list from the arguments
	private List<String> getListDataCategory(final int category) {
		// The empty list is returned only for an unknown code when CommonUtils has no data; for
		// known codes the argument list, possibly null, replaces it.
		List<String> list = new ArrayList<String>();
		switch (category) {
		case REGION_CAT:
			list = extraRegionList;
			break;
		case FLAVOR_CAT:
			list = extraFlavorList;
			break;
		case VINTAGE_CAT:
			list = extraVintageList;
			break;
		case SIZE_CAT:
			list = extraBottleSizeList;
			break;
		default:
			break;
		}

		// Data stored by the last applied refine wins whenever it is non-null and non-empty.
		return (CommonUtils.getDataForRefineCategory(category) != null && !CommonUtils.
                getDataForRefineCategory(category).isEmpty()) ? CommonUtils.getDataForRefineCategory(category) : list;
	}

	/**
	 * Set region data
	 * 
	 * @param data
	 *            List<String> data
	 * @param isClicked
	 *            boolean enable/disable
	 */
	private void setParamForRegion(final List<String> data, final boolean isClicked, final List<String> regionListSaved) {
		// Entries are trimmed, deduplicated and sorted, then appended to the util's current
		// parent; sameValue receives null when nothing was saved.
		final List<String> finalList = filterDuplicateRegion(data);
		wineRefineUtil.appendData(finalList);
		wineRefineUtil.createRefineCategory(isClicked);
		wineRefineUtil.setListener(this);
		wineRefineUtil.sameValue(regionListSaved);
	}

	/**
	 * Set flavor data
	 * 
	 * @param data
	 *            List<String> data value
	 * @param isClicked
	 *            boolean enable/disable
	 */
	private void setParamForFlavor(final List<String> data, final boolean isClicked, final List<String> flavorListSaved) {
		// Switches the util to the flavor layout before appending, then builds the group and calls
		// setResize(false).
		final List<String> finalList = filterDuplicateFlavor(data);
		wineRefineUtil.setParentView(mFlavors);
		wineRefineUtil.appendData(finalList);
		wineRefineUtil.createRefineCategory(isClicked);
		wineRefineUtil.setResize(false);
		wineRefineUtil.setListener(this);
		wineRefineUtil.sameValue(flavorListSaved);
	}

	/**
	 * Set vintage data
	 * 
	 * @param data
	 *            List<String> data value
	 * @param isClicked
	 *            boolean enable/disable
	 */
	private void setParamForVintage(final List<String> data, final boolean isClicked, final List<String> vintageListSaved) {
		// Vintage entries are normalised to years, "MV" and "NV" and sorted before the util builds
		// the vintage group.
		final List<String> finalList = filterVintageData(data);
		wineRefineUtil.appendData(finalList);
		wineRefineUtil.setParentView(mVintage);
		wineRefineUtil.createRefineCategory(isClicked);
		wineRefineUtil.setListener(this);
		wineRefineUtil.sameValue(vintageListSaved);
	}

	/**
	 * Set Seekbar for price Refine
	 * 
	 * @param bottlePrice
	 * @param allBottlePrice
	 */
	private void setRangeSeekBarValue(final List<String> bottlePrice, final List<String> allBottlePrice) {
		// The selected pair comes from bottlePrice and uses exact bounds when a saved price key
		// exists. The range pair always comes from allBottlePrice rounded to tens, e.g. prices
		// 18..243 give a range of 10..250 with a selection of 20..120 from 23..120.
		final int[] selected = setParamForPrice(bottlePrice, false);
		final int[] range = setParamForPrice(allBottlePrice, true);
		final int finalMin = selected[0];
		final int finalMax = selected[1];
		final int maxRange = range[1];
		final int minRange = range[0];

		rangeSeekBar.setRangeLabelValue(minRange, maxRange);
		rangeSeekBar.setRangeValues(minRange, maxRange);
		rangeSeekBar.setSelectedMinValue(finalMin);
		rangeSeekBar.setSelectedMaxValue(finalMax);
	}

	/**
	 * Set min and max range for seekbar
	 * 
	 * @param listPrice
	 *            List<String> max and min value
	 * @param isValue
	 *            boolean isMaxMinValue
	 * @return int[] list
	 */
	private int[] setParamForPrice(final List<String> listPrice, final boolean isValue) {

		final List<Integer> realPrice = new ArrayList<Integer>();
		int min = 0, max = 0;
		if ((listPrice != null) && !listPrice.isEmpty()) {
			for (int i = 0; i < listPrice.size(); i++) {
				int value = Double.valueOf(CommonUtils.parseDouble(listPrice.get(i))).intValue();
				if (realPrice.isEmpty()) {
					realPrice.add(value);
				} else if (realPrice.indexOf(value) == -1) {
					realPrice.add(value);
				}
			}
		}
		// Exact bounds are used only for a selection (isValue false) when the loaded model has a
		// saved price key; range calls are always rounded.
		if ((refineModel != null) && (refineModel.getRefinePriceKey() != null) && !isValue) {
			if (!realPrice.isEmpty()) {
				Collections.sort(realPrice);
				min = realPrice.get(0);
				max = realPrice.get(realPrice.size() - 1);
			}
		} else {
			if (!realPrice.isEmpty()) {
				Collections.sort(realPrice);
				// The lowest price is floored to tens, e.g. 23 gives 20, and anything under 10
				// becomes 0. Because tempMin / 10 is integer division, the else branch keeps
				// tempMin as it is.
				int tempMin = (int) ((Math.floor(realPrice.get(0) / 10.0)) * 10);
				if (tempMin < 10) {
					min = 0;
				} else {
					min = Math.round(tempMin / 10) * 10;
				}
				// The highest price is raised to the next multiple of ten, e.g. 243 gives 250,
				// while 240 stays 240.
				int tempMax = (int) ((Math.ceil(realPrice.get(realPrice.size() - 1) / 10.0)) * 10);
				max = tempMax;
				rangeSeekBar.setRangeAfterClearAll(min, max);
			}
		}
		if (!isValue) {
			messageSeekbar=String.format(getResources().getString(R.string.talk_wine_list_price_slider), min, max);
		}
		return new int[] { min, max };
	}

	/**
	 * Set bottle data
	 * 
	 * @param data
	 *            List<String> bottle data
	 * @param isClicked
	 *            boolean enable/disable
	 */
	private void setParamForSize(final List<String> data, final boolean isClicked, final List<String> sizeListSaved) {
		// Data that already holds only the three size labels, in any case, is used as is. Any
		// other entry, such as "375", means raw sizes that filterSizeBottle converts to labels.
		boolean hasOtherValue = false;
		for (int i = 0; i < data.size(); i++) {
			if (HALF_BOTTLE.equalsIgnoreCase(data.get(i)) || (BOTTLE.equalsIgnoreCase(data.get(i))) || (LARGE_FORMAT.equalsIgnoreCase(data.get(i)))) {
				continue;
			} else {
				hasOtherValue = true;
				break;
			}
		}
		final List<String> finalList = (hasOtherValue) ? filterSizeBottle(data) : data;

		wineRefineUtil.setParentView(size);
		wineRefineUtil.appendData(finalList);
		wineRefineUtil.createRefineCategory(isClicked);
		wineRefineUtil.setListener(this);
		wineRefineUtil.sameValue(sizeListSaved);
	}

	/**
	 * Set up the categories and the price seekbar from the arguments when
	 * there is no saved refine data.
	 */
	private void setDefaultParamForAnalytics() {
		// Used when nothing was saved: no option is pre-selected and all groups and the slider
		// come from the argument lists.
		setParamForRegion(extraRegionList, false, null);
		setParamForFlavor(extraFlavorList, false, null);
		setParamForVintage(extraVintageList, false, null);
		setParamForSize(extraBottleSizeList, false, null);
		setRangeSeekBarValue(extraBottlePriceList, extraAllBottlePriceList);
	}

	/**
	 * Validation of vintage data
	 * 
	 * @param dataParam
	 *            List<String> data
	 * @return List<String> list of data
	 */
	private List<String> filterVintageData(final List<String> dataParam) {
		final List<String> tempList = new ArrayList<String>();
		final List<Integer> dataParamConvertInteger = new ArrayList<Integer>();
		Integer intValue = 0;
		String source = "";
		Integer trueNum = 1;
		Integer falseNum = 0;
		if ((dataParam != null) && !dataParam.isEmpty()) {
			for (int i = 0; i < dataParam.size(); i++) {
				if (dataParam.get(i) != null) {
					source = dataParam.get(i).trim().replaceAll("\\s+", "");
					if (source.contains("NV") || source.contains("MV") || source.contains(".")) {
						if (source.contains("MV")) {
							intValue = trueNum;
						} else {
							intValue = falseNum;
						}
					}
					else {
						intValue = Integer.valueOf(source);
					}
				}
				else {
					intValue = 0;
				}

				if (dataParamConvertInteger.isEmpty()) {
					if (source.contains("NV") || source.contains("MV") || source.contains(".")) {
						if (dataParam.get(i) != null) {
							if (source.contains("MV")) {
								intValue = trueNum;
							} else {
								intValue = falseNum;
							}
							dataParamConvertInteger.add(intValue);
						}
					} else {
						
						if(dataParam.get(i) != null) {
							intValue = Integer.valueOf(dataParam.get(i).trim().replaceAll("\\s+", ""));
							dataParamConvertInteger.add(intValue);
						}
					}
				} else {
					
					if (dataParamConvertInteger.indexOf(intValue) == -1) {
						
						if(dataParam.get(i) != null) {
							String value = dataParam.get(i).trim().replaceAll("\\s+", "");

							if (source.contains("NV") || source.contains("MV") || source.contains(".")) {
								if (source.contains("MV")) {
									intValue = trueNum;
								} else {
									intValue = falseNum;
								}
								dataParamConvertInteger.add(intValue);
							} else {
								dataParamConvertInteger.add(Integer.valueOf(value));
							}
						}
					}
				}
			}
		}

		if (!dataParamConvertInteger.isEmpty()) {
			for (int i = 0; i < dataParamConvertInteger.size(); i++) {
				if ((dataParamConvertInteger.get(i) != 0) && (dataParamConvertInteger.get(i) != 1)) {
					
					tempList.add(String.valueOf(dataParamConvertInteger.get(i)));
				}
				else if (dataParamConvertInteger.get(i) == 1) {
					
					tempList.add("MV");
				}
				else {
					
					tempList.add("NV");
				}
			}
		}

		// String order places digit-led years before "MV" and "NV"; four-digit years sort the same
		// as numbers.
		Collections.sort(tempList, new Comparator<String>() {
			@Override
			public int compare(final String lhs, final String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		return tempList;
	}

	private void setArgumentDetails() {
		// Without arguments every field keeps its default and the lists stay null. A missing key
		// gives null, false or 0.
		final Bundle args = getArguments();
		if (args == null) {
			return;
		}
		currentCategoryIndex = args.getInt(EXTRA_CURRENT_CATEGORY);
		isFromSubcategory = args.getBoolean(IS_FROM_SUBCATEGORY);
		categoryName = args.getString(CATEGORY_NAME);
		subCategoryName = args.getString(SUBCATEGORY_NAME);
		isSearch = args.getBoolean(IS_SEARCH);
        isEnablePrice = args.getBoolean(IS_PRICE_REFINE);
		restaurantName = args.getString(RESTAURANT_NAME);
		extraVintageList = args.getStringArrayList(VINTAGE_LIST);
		extraFlavorList =  args.getStringArrayList(FLAVOR_LIST);
		extraRegionList =  args.getStringArrayList(REGION_LIST);
		extraBottleSizeList =  args.getStringArrayList(BOTTLE_SIZE_LIST);
		extraBottlePriceList =  args.getStringArrayList(BOTTLE_PRICE_LIST);
		extraAllBottlePriceList =  args.getStringArrayList(ALL_BOTTLE_PRICE_LIST);
	}

	/**
	 * remove duplicated data of region
	 * 
	 * @param dataParam
	 *            List<String> list of data
	 * @return List<String> list of data
	 */
	private List<String> filterDuplicateRegion(final List<String> dataParam) {
		// The list must not be null. Entries are trimmed, exact duplicates after trimming and null
		// entries are dropped, and the result is sorted, e.g. [" Napa", "Napa", "Bordeaux"] gives
		// ["Bordeaux", "Napa"].
		final List<String> tempList = new ArrayList<String>();
		String source = "";
		if (!dataParam.isEmpty()) {
			for (int i = 0; i < dataParam.size(); i++) {
				if(dataParam.get(i) != null) {
					source = dataParam.get(i).trim();
				}
				if (tempList.isEmpty()) {
					if(dataParam.get(i) != null) {
						tempList.add(dataParam.get(i).trim());
					}
				} else {
					if (tempList.indexOf(source) == -1) {
						if(dataParam.get(i) != null) {
							tempList.add(dataParam.get(i).trim());
						}
					}
				}
			}
		}
		Collections.sort(tempList, new Comparator<String>() {

			@Override
			public int compare(final String lhs, final String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		return tempList;
	}

	/**
	 * remove duplicated data of flavor
	 * 
	 * @param dataParam
	 *            List<String> list of data
	 * @return List<String> list of data
	 */
	private List<String> filterDuplicateFlavor(final List<String> dataParam) {
		// The caller's list is sorted in place before trimming, so leading spaces affect the
		// order, e.g. [" Oak", "Berry"] stays in that order and becomes ["Oak", "Berry"]. Null
		// entries throw.
		final List<String> tempList = new ArrayList<String>();
		String source = "";
		Collections.sort(dataParam, new Comparator<String>() {

			@Override
			public int compare(final String lhs, final String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		if (!dataParam.isEmpty()) {
			for (int i = 0; i < dataParam.size(); i++) {
				source = dataParam.get(i).trim();
				if (tempList.isEmpty()) {
					tempList.add(dataParam.get(i).trim());
				} else {
					if (tempList.indexOf(source) == -1) {
						tempList.add(dataParam.get(i).trim());
					}
				}
			}
		}
		return tempList;
	}

	/**
	 * Set list bottle
	 * 
	 * @param dataParam
	 *            List<String>
	 * @return List<String>
	 */
	private List<String> filterSizeBottle(final List<String> dataParam) {
		// Each entry must parse as an integer. Sizes are sorted ascending and mapped to at most
		// one label per band, below, equal to or above 750, in ascending order. Example: [1500,
		// 375, 750, 375] gives [Half Bottle, Bottle, Large Format]. A null list gives an empty
		// result.
		final List<String> tempList = new ArrayList<String>();
		final List<Integer> dataParamConvertInteger = new ArrayList<Integer>();
		final List<String> orderedList = new ArrayList<String>();
		boolean halfBottleTrue = false;
		boolean bottleTrue = false;
		boolean largeTrue = false;
		if (dataParam != null) {
			for (int i = 0; i < dataParam.size(); i++) {
				dataParamConvertInteger.add(Integer.valueOf(dataParam.get(i)));
			}

			Collections.sort(dataParamConvertInteger, new Comparator<Integer>() {

				@Override
				public int compare(final Integer lhs, final Integer rhs) {
					return lhs - rhs;
				}
			});

			for (int i = 0; i < dataParamConvertInteger.size(); i++) {
				orderedList.add(String.valueOf(dataParamConvertInteger.get(i)));
			}
		}

		if (!orderedList.isEmpty()) {
			for (int i = 0; i < orderedList.size(); i++) {
				if ((Integer.valueOf(orderedList.get(i)) < 750) && !halfBottleTrue) {
					tempList.add(HALF_BOTTLE);
					halfBottleTrue = true;
				} else if ((Integer.valueOf(orderedList.get(i)) == 750) && !bottleTrue) {
					tempList.add(BOTTLE);
					bottleTrue = true;
				} else if ((Integer.valueOf(orderedList.get(i)) > 750) && !largeTrue) {
					tempList.add(LARGE_FORMAT);
					largeTrue = true;
				}
			}

			// Category index 5 keeps only Half Bottle and index 6 keeps only Large Format; other
			// indexes keep every label found.
			switch (currentCategoryIndex) {
			case 5:
				tempList.remove(LARGE_FORMAT);
				tempList.remove(BOTTLE);
				break;
			case 6:
				tempList.remove(HALF_BOTTLE);
				tempList.remove(BOTTLE);
				break;
			default:
				break;
			}
		}
		return tempList;
	}

	/**
	 * The title comes from a string resource, with no plain title string, no icon (0) and no
	 * centering.
	 */
	@Override
	protected int getActivityTitleRes() {
		return R.string.wine_list_refine_header_title;
	}

	@Override
	protected String getActivityTitle() {
		return null;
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
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.seekbar:
			rangeSeekBar.setContentDescription(messageSeekbar);
			break;
		case R.id.update_result_button:
			isUpdateResult = true;
			updateRefineData(); 
			break;
		default:
			break;
		}

	}

	private void updateRefineData() {

		getStringRefineQuery();
	}

	/**
	 * Does nothing unless the preferred restaurant JSON parses. It stores the restaurant number,
	 * builds a clause against table wines_<number> and saves the model, e.g. vintages [2010, MV]
	 * give " ( wines_12.vintage = '2010'  OR wines_12.vintage = 'MV'  ) AND ". Each category's
	 * selection, or an empty list, is also written to CommonUtils for getListDataCategory to read
	 * next time.
	 */
	private void getStringRefineQuery() {
		final List<String> resultKey = new ArrayList<String>();
		final List<String> refinePriceKey = new ArrayList<String>();
		final String jsonRestaurant = PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity());
		final RestaurantDetail selectedRestaurant = CommonUtils.convertResponseStringToJsonClass(getActivity(), jsonRestaurant, RestaurantDetail.class);
		if (selectedRestaurant != null) {
			PreferenceManager.RESTAURANT_ID.setStringValue(getActivity(), selectedRestaurant.getRestaurantNumber());
			final String TABLE_NAME = String.format("wines_%s", selectedRestaurant.getRestaurantNumber());
			// This local model is new and shadows the field, so the model loaded in prepareData is
			// left unchanged.
			final RefineModel refineModel = new RefineModel();
			refineModel.setCurrentCategoryIndex(currentCategoryIndex);
			if (isFromSubcategory) {
				refineModel.setCategoryName(categoryName);
				refineModel.setSubCategoryName(subCategoryName);
			}

			final HashMap<String, List<String>> map = wineRefineUtil.getData();
			final List<String> vintageList = map.get(VINTAGE);
			if (vintageList != null && !vintageList.isEmpty()) {
				CommonUtils.setDataForRefineCategory(vintageList, VINTAGE_CAT);
			}
			else {
				CommonUtils.setDataForRefineCategory(new ArrayList<String>(), VINTAGE_CAT);
			}
			// single quotes inside values are doubled to keep the SQL literals intact
			String vintagePartQuery = "";
			if (vintageList != null) {
				for (int i = 0; i < vintageList.size(); i++) {
					if (i == 0) {
						vintagePartQuery = TABLE_NAME + ".vintage = '" + vintageList.get(i).replace("'", "''") + "' ";
					} else {
						vintagePartQuery += TABLE_NAME + ".vintage = '" + vintageList.get(i).replace("'", "''") + "' ";
					}
					if (i != (vintageList.size() - 1)) {
						vintagePartQuery += " OR ";
					}
				}
			}
			String finalResultQuery = "";
			if (!"".equalsIgnoreCase(vintagePartQuery)) {
				finalResultQuery = " ( " + vintagePartQuery + " ) AND ";
			}
			final List<String> regionList = map.get(REGION);
			if (regionList != null && !regionList.isEmpty()) {
				CommonUtils.setDataForRefineCategory(regionList, REGION_CAT);
			}
			else {
				CommonUtils.setDataForRefineCategory(new ArrayList<String>(), REGION_CAT);
			}
			String regionPartQuery = "";
			if (regionList != null) {
				for (int i = 0; i < regionList.size(); i++) {
					if (i == 0) {
						regionPartQuery = TABLE_NAME + ".region = '" + regionList.get(i).replace("'", "''") + "' ";
					}
					else {
						regionPartQuery += TABLE_NAME + ".region = '" + regionList.get(i).replace("'", "''") + "' ";
					}
					if (i != (regionList.size() - 1)) {
						regionPartQuery += " OR ";
					}
				}
			}
			if (!"".equalsIgnoreCase(regionPartQuery)) {
				finalResultQuery += " ( " + regionPartQuery + " ) AND ";
			}
			final List<String> flavorsList = map.get(FLAVORS);
			if (flavorsList != null && !flavorsList.isEmpty()) {
				CommonUtils.setDataForRefineCategory(flavorsList,FLAVOR_CAT);
			}
			else {
				CommonUtils.setDataForRefineCategory(new ArrayList<String>(), FLAVOR_CAT);
			}
			String flavorPartQuery = "";
			if (flavorsList != null) {
				for (int i = 0; i < flavorsList.size(); i++) {
					if (i == 0) {
						flavorPartQuery = TABLE_NAME + ".flavor = '" + flavorsList.get(i).replace("'", "''") + "' ";
					} else {
						flavorPartQuery += TABLE_NAME + ".flavor = '" + flavorsList.get(i).replace("'", "''") + "' ";
					}
					if (i != (flavorsList.size() - 1)) {
						flavorPartQuery += " OR ";
					}
				}
			}
			if (!"".equalsIgnoreCase(flavorPartQuery)) {
				finalResultQuery += " ( " + flavorPartQuery + " ) AND ";
			}

			String minValue = "";
			String maxValue = "";
			// The slider's min and max strings go into the BETWEEN as they are, e.g. "bottle_price
			// Between 20 AND 120".
			if (isEnablePrice) {
				minValue = rangeSeekBar.getMinValue();
				maxValue = rangeSeekBar.getMaxValue();
				String valuePrice = TABLE_NAME + ".bottle_price Between " + minValue + " AND " + maxValue;
				finalResultQuery += " ( " + valuePrice + " ) AND ";
			}

			final List<String> sizeBottleList = map.get("Size");
			if (sizeBottleList != null && !sizeBottleList.isEmpty()) {
				CommonUtils.setDataForRefineCategory(sizeBottleList, SIZE_CAT);
			} else {
				CommonUtils.setDataForRefineCategory(new ArrayList<String>(), SIZE_CAT);
			}

			String sizeBottlePartQuery = "";
			if (sizeBottleList != null) {
				for (int i = 0; i < sizeBottleList.size(); i++) {
					// Size labels map back to column conditions: Half Bottle is below 749, Bottle
					// equals 750 and Large Format is above 750. Only this clause is added without a
					// trailing " AND ".
					if (i == 0) {
						if (BOTTLE.equalsIgnoreCase(sizeBottleList.get(i))) {
							sizeBottlePartQuery = TABLE_NAME + ".size = 750";
						}
						else if (HALF_BOTTLE.equalsIgnoreCase(sizeBottleList
								.get(i))) {
							sizeBottlePartQuery = TABLE_NAME + ".size < 749";
						} else if (LARGE_FORMAT.equalsIgnoreCase(sizeBottleList.get(i))) {
							sizeBottlePartQuery = TABLE_NAME + ".size > 750";
						}
					}
					else {
						if (BOTTLE.equalsIgnoreCase(sizeBottleList.get(i))) {
							sizeBottlePartQuery += TABLE_NAME + ".size = 750";
						}
						else if (HALF_BOTTLE.equalsIgnoreCase(sizeBottleList
								.get(i))) {
							sizeBottlePartQuery += TABLE_NAME + ".size < 749";
						} else if (LARGE_FORMAT.equalsIgnoreCase(sizeBottleList
								.get(i))) {
							sizeBottlePartQuery += TABLE_NAME + ".size > 750";
						}
					}
					if (i != (sizeBottleList.size() - 1)) {
						sizeBottlePartQuery += " OR ";
					}
				}
			}
			if (!"".equalsIgnoreCase(sizeBottlePartQuery)) {
				finalResultQuery += " ( " + sizeBottlePartQuery + " ) ";
			}

			if (isSearch) {
				refineModel.setFromSearch(true);
			}
			refineModel.setRestaurantName(restaurantName);
			refineModel.setAttributeQuery(finalResultQuery);
			// Only the button path reaches this method, and it sets the flag first. A price key is
			// saved only when both bounds were read, which happens only while isEnablePrice is
			// true. On the next open, that key makes setParamForPrice use exact bounds.
			if (isUpdateResult) {
				refineModel.setIsUpdateResult(isUpdateResult);
				refineModel.setUpdateResultData(wineRefineUtil.getData());
				resultKey.addAll(wineRefineUtil.getRefineKeyData());
				if (!"".equalsIgnoreCase(minValue) && !"".equalsIgnoreCase(maxValue) && minValue != null && maxValue != null) {
					refinePriceKey.add(minValue);
					refinePriceKey.add(maxValue);
					refineModel.setRefinePriceKey(refinePriceKey);
				}
				refineModel.setResultKeyData(resultKey);
			}
			
			// The same JSON goes to three keys; REFINE_DATA_NEW is the one prepareData reads when
			// the screen is opened again.
			PreferenceManager.REFINE_DATA.setStringValue(getActivity(),	CommonUtils.convertClassToJson(refineModel));
			PreferenceManager.REFINE_DATA_SORT.setStringValue(getActivity(), CommonUtils.convertClassToJson(refineModel));
			PreferenceManager.REFINE_DATA_NEW.setStringValue(getActivity(), CommonUtils.convertClassToJson(refineModel));
			
			// Coming from a subcategory sends an update event, coming from search pops this
			// fragment, and any other case starts WineListActivity and finishes the current
			// activity.
			if (isFromSubcategory) {
				sendNavigationData(FragmentNavigation.WINE_LIST_UPDATE, null);
			} else if (isSearch) {
				getFragmentManager().popBackStack();
			} else {
				startActivity(new Intent(getActivity(), WineListActivity.class));
				getActivity().finish();
			}
		}
	}

	@Override
	public void movingViewClick(final boolean b) {
		isEnablePrice = b;	
	}

}
