/*
 * Lets the user pick which bottles from a wine locker to send as a gift, then opens the review
 * screen with that choice. Arguments are read in onCreate. In onActivityCreated the locker detail
 * either comes from those arguments or, on the public path, is fetched from WineLockerService with
 * a locker id kept in preferences. Either way the wines are narrowed to Confirmed bottles not
 * already promised in an Originated gift, shown as list rows, and offered as a 1..n
 * bottle-quantity dropdown. The chosen quantity (maxCount) and the adapter's selection callbacks
 * together decide when the Review Gift button is enabled.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineLockerActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineGiftBottleQtyAdapter;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerChooseGiftAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.model.GetWineLockerDetailModel;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ViewGiftNotification;
import com.talrino.mobile.thecapitalgrille.ui.model.ViewGiftNotificationList;
import com.talrino.mobile.thecapitalgrille.ui.model.WineListFilteringModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineListMappingModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListAdapterModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerListMappingAdapterModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.PermissionsUtil;
import com.talrino.mobile.thecapitalgrille.util.WineLockerWinesUtils;
import com.google.gson.JsonSyntaxException;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wine Locker Choose Wine To Gift fragment
 */
public class WineLockerChooseWineToGiftFragment extends CustomFragment
        implements View.OnClickListener, WineLockerChooseGiftAdapter.WineLockerDetailList {

    /**
     * Bundle keys shared with the screens that open this fragment and with the review screen it
     * opens next.
     */
    public static final String RESTAURANT_DETAILS = "restaurantDetails";
    public static final String GIFTEE_NAME = "gifteeName";
    public static final String IS_FLAG_GIFTEE = "flag";
    public static final String SEND_A_GIFT_DATA = "sendAGift";
    public static final String GIFTEE_ID = "gifteeId";
    public static final String WINE_LIST = "wineList";
    public static final String LOCKER_ID_GIFTEE = "lockerIdGiftee";
    public static final String IS_FROM_PUBLIC = "isFromPublic";
    /**
     * Passed as the first argument of getLockerDetail when the locker is fetched on the public
     * path.
     */
    private static final String POPULATE_WINES = "yes";


    private WineLockerActivity wineLockerActivity;

    private TextView mBottleQty;

    private CheckBox mAllCheckbox;

    private Button mReviewGiftBtn;

    private ListView mWineGiftList;

    private RelativeLayout mQtyBottleLayout;

    private RelativeLayout mCheckAllLayout;

    private LinearLayout mCallBtn;

    private String gifteeFlag;

    private String gifteeId;

    private String lockerGifteeId;

    /**
     * lockerDetails is the locker being gifted from; lockerDetailSelected holds only the bottles
     * ticked by hand and is what the review screen receives when not every bottle is gifted.
     */
    private GetWineLockerDetailModel lockerDetails, lockerDetailSelected;

    private ListPopupWindow mBottleQtyDropDown;

    private WineGiftBottleQtyAdapter mQtyBottleAdapter;

    /**
     * True only while the whole locker is auto-selected; goToReviewPage then sends the adapter's
     * full wine list instead of lockerDetailSelected.
     */
    private boolean isChecked = false;

    private RestaurantDetail restaurantDetails;

    /**
     * Reused across calls; setMappingDataWineList replaces its adapter list before handing it to
     * setAdapterListView.
     */
    private WineLockerListAdapterModel adapterDataModel = new WineLockerListAdapterModel();

    /**
     * maxCount is the bottle quantity picked in the dropdown and stays 0 until a pick is made.
     * wineCountSelected is handed to the adapter's setSelectedPos on each tap, and that call
     * returns its new value.
     */
    private int maxCount = 0, wineCountSelected = 0;

    /**
     * Set when maxCount equals the number of Confirmed wines in lockerDetails; the whole locker is
     * then gifted and single-row taps are ignored.
     */
    private boolean isMaxCountWine = false;

    /**
     * Count reported by the adapter after each tap; Review Gift is enabled once it reaches
     * maxCount.
     */
    private int wineCountAvailable = 0;

    private WineLockerChooseGiftAdapter mAdapter;

    private WineListFilteringModel wineListData;

    private String lockerName;

    private boolean isFromPublic = false;

    /**
     * Filtered wines (Confirmed and not in a pending gift); it sizes the quantity dropdown.
     */
    private List<LockerWines> lockerWines;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments here so every field is filled before onActivityCreated uses them.
        handleArgument();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate the layout as the View for this fragment
        return inflater.inflate(R.layout.fragment_wine_locker_choose_wine_to_gift, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAllCheckbox = view.findViewById(R.id.all_wines_check_box);
        mBottleQty = view.findViewById(R.id.qty_bottle);
        mReviewGiftBtn = view.findViewById(R.id.review_gift_button);
        mWineGiftList = view.findViewById(R.id.wine_gift_list);
        mQtyBottleLayout = view.findViewById(R.id.qty_bottle_layout);
        mCheckAllLayout = view.findViewById(R.id.checklist_all_layout);
        mCallBtn = view.findViewById(R.id.CallRestaurantForGiftContent);
        mCallBtn.setOnClickListener(this);

        // The cast throws ClassCastException unless the host is a WineLockerActivity; the call
        // dialog and startCall rely on this reference.
        wineLockerActivity = (WineLockerActivity) getActivity();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dropdown is null until setDropDownWineGiftQty runs, which on the public path waits
        // for the network response, so a tap before then does nothing.
        mQtyBottleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBottleQtyDropDown != null) {
                    mBottleQtyDropDown.show();
                }
            }
        });

        // Review Gift starts disabled and half transparent until setChooseWineAvailable finds
        // enough bottles chosen.
        mReviewGiftBtn.setEnabled(false);
        mReviewGiftBtn.setAlpha(0.5f);
        mReviewGiftBtn.setOnClickListener(this);
        // On the non-public path, lockerDetails and wineListData must both have been passed in the
        // arguments, because they are used here without a null check.
        if (!isFromPublic) {
            List<LockerWines> tempWines = lockerDetails.getLockerWines();
            lockerWines = filterWineList(tempWines);
            setMappingDataWineList(wineListData);
            setDropDownWineGiftQty(lockerWines);
        } else {
            // Public path: the locker id comes from the CHOOSE_WINE_LOCKER preference and the
            // token from the stored single sign-on model; the progress dialog opened here is
            // closed in the service callbacks.
            String sPref = PreferenceManager.CHOOSE_WINE_LOCKER.getStringValue(getActivity());
            SingleSignOnModel singleSignOnModel = CommonUtils.getUserSingleSignOn(getActivity());
            progressDialog(true);
            requestLockerDetails(singleSignOnModel, sPref);

        }
    }

    /**
     * With no arguments every field keeps its default, so isFromPublic stays false and
     * lockerDetails stays null.
     */
    private void handleArgument() {

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        gifteeFlag = bundle.getString(IS_FLAG_GIFTEE);
        gifteeId = bundle.getString(GIFTEE_ID);
        lockerGifteeId = bundle.getString(LOCKER_ID_GIFTEE);
        lockerDetails = (GetWineLockerDetailModel) bundle.getSerializable(SEND_A_GIFT_DATA);
        restaurantDetails = (RestaurantDetail) bundle.getSerializable(RESTAURANT_DETAILS);
        wineListData = (WineListFilteringModel) bundle.getSerializable(WINE_LIST);
        lockerName = bundle.getString(GIFTEE_NAME);
        isFromPublic = bundle.getBoolean(IS_FROM_PUBLIC);

    }

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    /**
     * The header is taken from this string resource; the icon method returns 0 and the plain-title
     * method returns null.
     */
    @Override
    protected int getActivityTitleRes() {
        return R.string.header_choose_wine_to_gift;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    /**
     * The adapter is built once, on the first call that has a non-empty list; later calls, or an
     * empty list, keep the existing adapter and only refresh the checkbox and button state. The
     * list view is re-bound to mAdapter either way.
     */
    private void setAdapterListView(WineLockerListAdapterModel model) {
        List<WineLockerListMappingAdapterModel> modelList = model.getAdapterList();
        if (mAdapter == null && modelList != null && !modelList.isEmpty()) {
            mAdapter = new WineLockerChooseGiftAdapter(getActivity(), modelList);
            mAdapter.setListener(this);
        } else {
            setChooseWineAvailable();
        }
        mWineGiftList.setAdapter(mAdapter);
    }

    /**
     * Builds a fresh model with the ticked wines and copies the name, locker, location and venue
     * ids from lockerDetails, so the review screen gets a complete locker record that holds only
     * the chosen bottles.
     */
    private void setDataWineSelected(List<LockerWines> lockerWines) {
        lockerDetailSelected = new GetWineLockerDetailModel();
        lockerDetailSelected.setLockerWines(lockerWines);
        lockerDetailSelected.setName(lockerDetails.getName());
        lockerDetailSelected.setLockerID(lockerDetails.getLockerID());
        lockerDetailSelected.setLocationID(lockerDetails.getLocationID());
        lockerDetailSelected.setVenueID(lockerDetails.getVenueID());
    }

    /**
     * The options run from "1" to the number of wines; for 3 wines the list is "1","2","3". The
     * isAdded check matters because this also runs from a network callback that may arrive after
     * the fragment is detached.
     */
    private void setDropDownWineGiftQty(List<LockerWines> wineList) {
        if (isAdded()) {
            mBottleQtyDropDown = new ListPopupWindow(getActivity());
            final List<String> listOfBottleQty = new ArrayList<>();
            if (!wineList.isEmpty()) {
                for (int i = 0; i < wineList.size(); i++) {
                    listOfBottleQty.add(String.valueOf(i + 1));
                }
            }
            mQtyBottleAdapter = new WineGiftBottleQtyAdapter(getActivity(), "Bottle", listOfBottleQty);
            mBottleQtyDropDown.setAdapter(mQtyBottleAdapter);
            mBottleQtyDropDown.setAnchorView(mQtyBottleLayout);
            mBottleQtyDropDown.setModal(true);
            // A quantity picked earlier is selected again; for example, maxCount 2 selects
            // position 1, whose value "2" is above 1 and so uses the plural "bottles" format.
            if (maxCount > 0 && !listOfBottleQty.isEmpty()) {
                mBottleQtyDropDown.setSelection(maxCount - 1);
                String currentQty = listOfBottleQty.get(maxCount - 1);

                String qtyType = getResources().getString(R.string.dropdown_bottle);
                if (Integer.parseInt(currentQty) > 1) {
                    qtyType = getResources().getString(R.string.dropdown_bottles);
                }
                mBottleQty.setText(String.format(qtyType, currentQty));
            }
            // The steps run in order: label, new maxCount with the adapter count cleared,
            // wineCountSelected reset to maxCount, available count reset to 0, max check, then
            // button state. setMaxWine must come after updateAdapterCount because it compares the
            // new maxCount.
            mBottleQtyDropDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setTextToBottleQuantity(listOfBottleQty, position);
                    updateAdapterCount(listOfBottleQty, position);
                    wineCountSelected = maxCount;
                    wineCountAvailable = 0;
                    setMaxWine();
                    setChooseWineAvailable();
                    mBottleQtyDropDown.dismiss();
                }
            });
        }
    }

    /**
     * Formats the label with the singular string for "1" and the plural one for any larger value.
     */
    private void setTextToBottleQuantity(List<String> listOfBottleQty, int position) {
        String currentQty = listOfBottleQty.get(position);

        String qtyType = getResources().getString(R.string.dropdown_bottle);
        if (Integer.parseInt(currentQty) > 1) {
            qtyType = getResources().getString(R.string.dropdown_bottles);
        }
        mBottleQty.setText(String.format(qtyType, currentQty));
    }

    /**
     * Compares the chosen quantity with the Confirmed wines in lockerDetails; when they match, the
     * adapter is put in max mode and given all those wines, and that list later becomes the gift.
     * It runs only from the dropdown, which exists only after an adapter may have been built.
     */
    private void setMaxWine() {
        List<LockerWines> wineMaxCount = getLockerStatusByConfirmedStatus();
        if (maxCount == wineMaxCount.size()) {
            isMaxCountWine = true;
            mAdapter.setIsMaxWine(true);
            mAdapter.setAllWines(wineMaxCount);
        } else {
            isMaxCountWine = false;
            mAdapter.setIsMaxWine(false);
        }
    }

    /**
     * The adapter's count is cleared even when the same quantity is picked again, so any earlier
     * ticks are dropped on every pick.
     */
    private void updateAdapterCount(List<String> listOfBottleQty, int position) {
        if (maxCount != Integer.parseInt(listOfBottleQty.get(position))) {
            maxCount = Integer.parseInt(listOfBottleQty.get(position));
        }
        mAdapter.clearCount();
    }

    /**
     * Max mode shows the checked, locked "all" box and enables Review Gift. Otherwise the box is
     * hidden and the button is enabled only if a quantity is chosen and enough bottles are ticked:
     * with maxCount 2, a count of 2 enables it, while 1 or a maxCount of 0 keeps it disabled.
     */
    private void setChooseWineAvailable() {
        if (isMaxCountWine) {
            mCheckAllLayout.setVisibility(View.VISIBLE);
            mAllCheckbox.setChecked(true);
            mAllCheckbox.setEnabled(false);
            mReviewGiftBtn.setEnabled(true);
            mReviewGiftBtn.setAlpha(1.0f);
            isChecked = true;
        } else {
            mCheckAllLayout.setVisibility(View.GONE);
            mAllCheckbox.setChecked(false);
            isChecked = false;
            if (maxCount != 0 && wineCountAvailable >= maxCount) {
                mReviewGiftBtn.setEnabled(true);
                mReviewGiftBtn.setAlpha(1.0f);
            } else {
                mReviewGiftBtn.setEnabled(false);
                mReviewGiftBtn.setAlpha(0.5f);
            }
        }
    }

    /**
     * Only the Review Gift button and the call row register this listener; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.review_gift_button:
                goToReviewPage();
                break;
            case R.id.CallRestaurantForGiftContent:
                showCallModal();
                break;
            default:
                break;

        }
    }

    /**
     * Passes the giftee arguments forward, plus the whole locker under "lockerDetails". The giftee
     * name is included only when it is not empty. "giftList" holds either every wine from the
     * adapter (all-selected mode) or the hand-picked lockerDetailSelected.
     */
    private void goToReviewPage() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("restaurantDetail", restaurantDetails);
        bundle.putString(GIFTEE_ID, gifteeId);
        bundle.putString(LOCKER_ID_GIFTEE, lockerGifteeId);
        bundle.putString(IS_FLAG_GIFTEE, gifteeFlag);
        bundle.putSerializable("lockerDetails", lockerDetails);
        if (!CommonUtils.isEmptyTextOrNull(lockerName)) {
            bundle.putString(GIFTEE_NAME, lockerName);
        }
        if (isChecked) {
            GetWineLockerDetailModel giftList = new GetWineLockerDetailModel();
            giftList.setLockerWines(mAdapter.getAllWines());
            bundle.putSerializable("giftList", giftList);
        } else {
            bundle.putSerializable("giftList", lockerDetailSelected);
        }
        sendNavigationData(FragmentNavigation.WINE_LOCKER_REVIEW_GIFT, bundle);
    }

    /**
     * A response that parses as JSON is routed by the presence of an "error" key; parse failures,
     * onFailure and a BaseException thrown by the request all end in the generic service alert.
     */
    private void requestLockerDetails(final SingleSignOnModel singleSignOnModel, String lockerId) {
        try {
            WineLockerService.getInstance().getLockerDetail(getActivity(), POPULATE_WINES,
                    lockerId, singleSignOnModel.getToken(), new ServiceCallBack.ServiceListener() {
                        @Override
                        public void onSuccess(Object restResponse) {
                            progressDialog(false);
                            try {
                                JSONObject mainObject = new JSONObject(restResponse.toString());

                                if (mainObject.has("error")) {
                                    mappingErrorResponse(restResponse);
                                } else {
                                    mappingLockerDetailData(restResponse);
                                }
                            } catch (JSONException e) {
                                Log.e("ERROR", "a json exception was thrown", e);
                                progressDialog(false);
                                showAlert();
                            }
                        }

                        // The server's own message is shown only when the body maps to an
                        // ErrorModel with an error object and CommonUtils.hasErrorMessage agrees;
                        // otherwise the generic alert is used.
                        private void mappingErrorResponse(Object restResponse) {
                            progressDialog(false);
                            ErrorModel errorResponse = CommonUtils.convertJsonToClass(restResponse.toString(), ErrorModel.class);
                            if (errorResponse != null && errorResponse.getError() != null && CommonUtils.hasErrorMessage(restResponse.toString())) {
                                showAlertDialog(errorResponse.getError().getMessage());
                            } else {
                                showAlert();
                            }
                        }

                        @Override
                        public void onFailure(String restResponse) {
                            progressDialog(false);
                            showAlert();
                        }

                        // lockerDetails must be replaced before filterWineList runs, because the
                        // filter reads its locker id. The filtered copy is then written back into
                        // lockerDetails, so later Confirmed counts use the filtered wines.
                        private void mappingLockerDetailData(Object restResponse) {
                            lockerDetails = CommonUtils.convertJsonToClass(restResponse.toString(), GetWineLockerDetailModel.class);
                            if (lockerDetails != null) {
                                List<LockerWines> filteredWines = filterWineList(lockerDetails.getLockerWines());
                                lockerWines = new ArrayList<>();
                                lockerWines.addAll(filteredWines);
                                lockerDetails.setLockerWines(lockerWines);
                                setDataWineListFromPublic(lockerWines);
                                setDropDownWineGiftQty(lockerWines);
                            } else {
                                // A body that maps to no model is handled like a service failure.
                                progressDialog(false);
                                showAlert();
                            }
                        }
                    });
        } catch (BaseException e) {
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            showAlert();
        }
    }

    /**
     * Logs a usage error for analytics, then shows the service-off dialog; its button pops this
     * fragment off the back stack.
     */
    private void showAlert() {
        CommonUtils.setAnalyticsForUsageError("Choose Wine To Gift", "Service error", "SERVER_ERROR");
        CommonUtils.showServiceOffDialog(getActivity(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Builds the filtering model from the fetched wines with WineLockerWinesUtils, then follows
     * the same mapping step that the argument path uses with its ready-made model.
     */
    private void setDataWineListFromPublic(List<LockerWines> lockerWines) {
        WineLockerWinesUtils winesUtils = new WineLockerWinesUtils(getActivity(), null);
        winesUtils.appendDataWines(lockerWines);
        winesUtils.preparedTempData();
        wineListData = winesUtils.getWinesDataFilter();
        setMappingDataWineList(wineListData);
    }

    /**
     * Each entry of the model's list becomes one row whose name, varietal, vintage, price and
     * purchase date come from its first wine, so every entry's wine list must be non-empty. For a
     * null or empty list nothing is set and no adapter is created.
     */
    private void setMappingDataWineList(WineListFilteringModel listFilteringModel) {
        List<WineLockerListMappingAdapterModel> adapterList = new ArrayList<>();
        List<WineListMappingModel> wineListDataTemp = listFilteringModel.getList();

        if (wineListDataTemp != null && !wineListDataTemp.isEmpty()) {
            for (int i = 0; i < wineListDataTemp.size(); i++) {
                WineLockerListMappingAdapterModel adapterModel = new WineLockerListMappingAdapterModel();
                List<LockerWines> wineForLocker = wineListDataTemp.get(i).getLockerWines();
                adapterModel.setWineName(wineForLocker.get(0).getName());
                adapterModel.setWineVarietal(wineForLocker.get(0).getVarietalName());
                adapterModel.setWineVintage(wineForLocker.get(0).getVintage());
                adapterModel.setLockerWines(wineForLocker);
                adapterModel.setWinePrice(wineForLocker.get(0).getDtcPriceString());
                adapterModel.setWinePurchased(wineForLocker.get(0).getCreateDate());
                adapterList.add(adapterModel);
                adapterDataModel.setAdapterList(adapterList);
            }
            setAdapterListView(adapterDataModel);
        }
    }

    @Override
    public void onWineDetailItemClick(List<LockerWines> detailData) {
        try {
            LockerWines detail = detailData.get(0);
            WinesModel dataWine = new WinesModel();
            dataWine.setName(detail.getName());
            dataWine.setTastingNotes(detail.getTastingNotes());
            dataWine.setCountryName(detail.getCountryName());
            dataWine.setVarietalName(detail.getVarietalName());
            dataWine.setVintage(detail.getVintage());
            dataWine.setWineID(detail.getVenueWineID());
            dataWine.setGenomeWineID(detail.getGenomeWineID());
            dataWine.setRegionName(detail.getRegionName());
            dataWine.setSubregionName(detail.getSubregionName());
            dataWine.setBottleSize(detail.getBottleSize());
            dataWine.setImageUrl(detail.getImageUrl());
            dataWine.setStatus(detail.getAddStatus());
            goToWineDetailList(dataWine);
        } catch (JsonSyntaxException e) {
            Log.e("ERROR", "a json syntax exception was thrown", e);
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    @Override
    public void onWineCountItemClick(int selectedPosition) {

        // Compares with the confirmed bottles of lockerDetails' wine list, as setMaxWine does; in
        // the public path that list was replaced by the filtered one, in the other path it is the
        // unfiltered list from the arguments.
        if (maxCount == getLockerStatusByConfirmedStatus().size()) {
            isMaxCountWine = true;
            mAdapter.setIsMaxWine(true);
        } else {
            isMaxCountWine = false;
            mAdapter.setIsMaxWine(false);
        }

        // In max mode taps change nothing. Otherwise the adapter toggles the tapped row and
        // returns the new selected count, and its available count and selected wines are read
        // back. The selection is saved for the review screen before the button state is refreshed
        // and the list redrawn.
        if (!isMaxCountWine) {
            wineCountSelected = mAdapter.setSelectedPos(selectedPosition, wineCountSelected);
            wineCountAvailable = mAdapter.getWineCountAvailable();
            List<LockerWines> data = mAdapter.getSelectedData();
            setDataWineSelected(data);
            setChooseWineAvailable();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The restaurant is sent as a JSON string under "restaurantNumber", and the locker id is sent
     * as text.
     */
    private void goToWineDetailList(WinesModel data) {
        Bundle bundle = new Bundle();
        String values = CommonUtils.convertClassToJson(restaurantDetails);
        bundle.putString("restaurantNumber", values);
        bundle.putString("lockerId", String.valueOf(lockerDetails.getLockerID()));
        bundle.putSerializable("wineItemDetail", data);
        sendNavigationData(FragmentNavigation.WINE_LIST_DETAILS, bundle);
    }

    @Override
    public void onWineFlagClick() {
        showFlagModal();
    }

    /**
     * Confirming clears the whole back stack, since a null name with POP_BACK_STACK_INCLUSIVE pops
     * every entry, and then reports RESULT_OK to the target fragment if one is set. Cancel only
     * closes the dialog.
     */
    private void showFlagModal() {
        String message = getString(R.string.wine_locker_public_change_status_message);
        String btnCancel = getString(R.string.button_text_cancel);
        String btnOpen = getString(R.string.button_text_view_wine_locker);

        final CommonPopupDialog dialogs = new CommonPopupDialog(getActivity());
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
            }
        });
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(
                            getTargetRequestCode(), Activity.RESULT_OK, null);
                }
                dialogs.dismiss();
            }
        });

        dialogs.createDialog(null, message, btnOpen, btnCancel, true);
        dialogs.show();
    }


    /**
     * Asks the user to confirm before calling; the message shows the restaurant name and its
     * formatted phone number, and only OK goes on to startCall.
     */
    private void showCallModal() {
        String message = "Call The Capital Grille - " + restaurantDetails.getName() + "?\n\n"
                + CommonUtils.formatPhoneNumber(restaurantDetails.getPhoneNumber());
        String btnOk = getResources().getString(R.string.ok_button);
        String btnCancel = getResources().getString(R.string.private_dining_phone_cancel);

        final CommonPopupDialog dialogs = new CommonPopupDialog(wineLockerActivity);
        dialogs.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogs.dismiss();
            }
        });
        dialogs.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCall();
                dialogs.dismiss();
            }
        });
        String container = null;
        dialogs.createDialog(container, message, btnOk, btnCancel, true);
        dialogs.show();
    }

    /**
     * ACTION_CALL places the call directly and needs the CALL_PHONE permission. Without it the
     * user is sent to the settings dialog instead of being asked for the permission. The URI is
     * the string resource prefix followed by the raw, unformatted phone number.
     */
    private void startCall() {
        Intent dialPhoneIntent = new Intent(Intent.ACTION_CALL);
        dialPhoneIntent.setData(Uri.parse(getResources().getString(R.string.rest_find_tel_numb) + restaurantDetails.getPhoneNumber()));
        if (ActivityCompat.checkSelfPermission(wineLockerActivity,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            wineLockerActivity.startActivity(dialPhoneIntent);
        } else {
            String value = Manifest.permission.CALL_PHONE;
            PermissionsUtil.getUtil().showSettingsDialog(wineLockerActivity, value);
        }
    }

    /**
     * Keeps only wines whose addStatus is "Confirmed", ignoring case. It then removes one bottle
     * for each venue wine id listed in an "Originated" gift for this locker, read from the
     * WINE_GIFT_BY_LOCKER preference JSON. For example, Confirmed ids [5,7,7] and a gift listing
     * [7] give [5,7]. A null input gives an empty list, and lockerDetails must already be set.
     */
    private List<LockerWines> filterWineList(List<LockerWines> lockerWines) {
        List<LockerWines> listWine = new ArrayList<>();
        List<ViewGiftNotification> listFiltered = new ArrayList<>();
        String wineGiftByLockerList = PreferenceManager.WINE_GIFT_BY_LOCKER.getStringValue(getActivity());
        ViewGiftNotificationList giftPerLockerList = CommonUtils
                .convertJsonToClass(wineGiftByLockerList, ViewGiftNotificationList.class);
        if (lockerWines != null) {
            for (LockerWines wine : lockerWines) {
                if ("Confirmed".equalsIgnoreCase(wine.getAddStatus())) {
                    listWine.add(wine);
                }
            }

            if (giftPerLockerList != null && giftPerLockerList.getGifts() != null) {
                for (ViewGiftNotification wineGift : giftPerLockerList.getGifts()) {
                    if (wineGift.getLockerID() == lockerDetails.getLockerID()) {
                        if ("Originated".equalsIgnoreCase(wineGift.getStatus())) {
                            listFiltered.add(wineGift);
                        }
                    }

                }
            }

            // drop wines already offered in pending gifts from this locker
            if (!listFiltered.isEmpty()) {
                for (int i = 0; i < listFiltered.size(); i++) {
                    List<Integer> wineFiltered = listFiltered.get(i).getVenueWineIDs();
                    for (int idx : wineFiltered) {
                        boolean isFound = false;
                        int svdPos = 0;
                        // The search stops at the first match, so each gifted id removes at most
                        // one bottle.
                        for (int z = 0; z < listWine.size() && !isFound; z++) {
                            if (listWine.get(z).getVenueWineID() == idx) {
                                isFound = true;
                                svdPos = z;
                            }
                        }
                        if (isFound) {
                            listWine.remove(svdPos);
                        }
                    }
                }
            }
        }

        return listWine;
    }

    /**
     * Returns a new list on each call with the Confirmed wines of whatever list lockerDetails
     * holds now. lockerDetails and its wine list must not be null.
     */
    public List<LockerWines> getLockerStatusByConfirmedStatus() {
        List<LockerWines> wines = new ArrayList<>();
        if (!lockerDetails.getLockerWines().isEmpty()) {
            for (int i = 0; i < lockerDetails.getLockerWines().size(); i++) {
                if ("Confirmed"
                        .equalsIgnoreCase(lockerDetails.getLockerWines().get(i).getAddStatus())) {
                    wines.add(lockerDetails.getLockerWines().get(i));
                }
            }
        }
        return wines;
    }
}
