/*
 * Shows one of several wine-locker history lists in a ListView and passes a tapped entry, as a
 * WinesModel, up to the parent fragment. The parent is handed in through setParentFragment before
 * the view is created, and onViewCreated casts it to WineListItemClickedListener.
 * onActivityCreated then reads the history type and the serialized lists from the arguments, and
 * setView builds the adapter from the list that the type selects. A row tap either converts a
 * WineHistoryItem through mappingDataWine or takes the wines of a gift record, stores the result
 * in mWine and calls the listener. Flag taps coming back from the adapter open a one-button notice
 * dialog.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerHistoryListItemAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.WineGiftHistoryModel;
import com.talrino.mobile.thecapitalgrille.ui.model.WineHistoryItem;
import com.talrino.mobile.thecapitalgrille.ui.model.WinesModel;

import java.util.ArrayList;

/**
 * Common History Item Fragment for Wine Locker. Loads different set of data based on Type of History clicked.
 *
 * Different History Types:
 *
 * 1.ALL HISTORY
 * 2.CONSUMED HISTORY
 * 3.PURCHASED HISTORY
 * 4.GIFT HISTORY
 *
 */
public class WineLockerHistoryItemFragment extends CustomFragment implements WineLockerHistoryListItemAdapter.ItemClickedListener {

    /**
     * Built anew by setView on each onActivityCreated; the row click handler reads entries back
     * from it by position.
     */
    private WineLockerHistoryListItemAdapter mAdapter;
    /**
     * Bundle keys under which the caller stores the four history lists as Serializable ArrayLists.
     */
    public static final String ALL_WINE_LOCKER_HISTORY = "ALL_WINE_LOCKER_HISTORY";
    public static final String CONSUME_WINE_LOCKER_HISTORY = "CONSUME_WINE_LOCKER_HISTORY";
    public static final String PURCHASE_WINE_LOCKER_HISTORY = "PURCHASE_WINE_LOCKER_HISTORY";
    public static final String GIFT_WINE_LOCKER_HISTORY = "GIFT_WINE_LOCKER_HISTORY";
    /**
     * Bundle key for the type string; setView compares it, ignoring case, against "ALL",
     * "CONSUMED" and "PURCHASED", so these constant names are not the type values themselves.
     */
    public static final String LOCKER_HISTORY_TYPE = "historyType";
    private String mHeaderTitle;
    /**
     * Set only through setParentFragment; onViewCreated casts it to WineListItemClickedListener,
     * so the fragment passed in must implement that interface.
     */
    private Fragment mainHistoryFragment;
    private ListView wineLockerHistoryList;
    /**
     * Elements are typed Object because the click handler treats any element that is not a
     * WineHistoryItem as a WineGiftHistoryModel.
     */
    private ArrayList<Object> allHistory;
    private ArrayList<WineHistoryItem> mWineConsumedHistory;
    private ArrayList<WineHistoryItem> mWinePurchasedHistory;
    private ArrayList<WineGiftHistoryModel> mListGiftHistory;
    private String mHistoryType;
    private WineListItemClickedListener wineListItemClickedListener;

    @Nullable
    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Nullable
    @Override
    protected String getActivityTitle() {
        return mHeaderTitle;
    }

    @Override
    protected int getActivityTitleRes() {
        return 0;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wine_locker_history_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getActivityTitle returns this value, so the title is null until the view has been
        // created.
        mHeaderTitle = getResources().getString(R.string.title_wine_locker_history);
        wineListItemClickedListener = (WineListItemClickedListener) mainHistoryFragment;
        wineLockerHistoryList = (ListView) view.findViewById(R.id.wine_locker_history_list);
        wineLockerHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows from the all, consumed and purchased lists that are WineHistoryItem go
                // through mappingDataWine; every other row is cast to the gift model and supplies
                // its own WinesModel.
                if(mAdapter.getItem(position) instanceof WineHistoryItem) {
                    WineHistoryItem item = (WineHistoryItem) mAdapter.getItem(position);
                    mWine = mappingDataWine(item);
                }
                else {
                    WineGiftHistoryModel item = (WineGiftHistoryModel) mAdapter.getItem(position);
                    mWine = item.getWines();
                }
                wineListItemClickedListener.onWineListItemClickedListener(mWine);
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the activity to rebuild its options menu; the next line then declares that this
        // fragment adds no items to it.
        getActivity().invalidateOptionsMenu();
        setHasOptionsMenu(false);
        // handleArguments must run before setView, because setView reads mHistoryType and the
        // lists that handleArguments fills.
        handleArguments();
        setView();
    }

    public interface WineListItemClickedListener{
        void onWineListItemClickedListener(WinesModel mWine);
    }

    /**
     * attaches parent fragment
     *
     * @param wineLockerHistoryFragment parent fragment
     */
    public void setParentFragment(Fragment wineLockerHistoryFragment) {
        mainHistoryFragment = wineLockerHistoryFragment;
    }

    /**
     * Argument handler where data result has to be send to this fragment.
     *  historyType String that stores which type of history is clicked.
     *  ALL_WINE_LOCKER_HISTORY, CONSUME_WINE_LOCKER_HISTORY,PURCHASE_WINE_LOCKER_HISTORY,GIFT_WINE_LOCKER_HISTORY constants are defined as keys
     */
    private void handleArguments() {
        Bundle bundle = getArguments();

        // With no arguments the type and all lists stay null, and setView then takes its last
        // branch.
        if (bundle == null) {
            return;
        }

        mHistoryType = bundle.getString(LOCKER_HISTORY_TYPE);
        // Unchecked casts: each value must have been stored as an ArrayList of the matching
        // element type under its key, or a later element access fails.
        allHistory = (ArrayList<Object>) bundle.getSerializable(ALL_WINE_LOCKER_HISTORY);
        mWineConsumedHistory = (ArrayList<WineHistoryItem>) bundle.getSerializable(CONSUME_WINE_LOCKER_HISTORY);
        mWinePurchasedHistory = (ArrayList<WineHistoryItem>) bundle.getSerializable(PURCHASE_WINE_LOCKER_HISTORY);
        mListGiftHistory = (ArrayList<WineGiftHistoryModel>) bundle.getSerializable(GIFT_WINE_LOCKER_HISTORY);
    }

    /**
     * The wine from the last row tapped; it is overwritten on each tap before being passed to the
     * listener.
     */
    private WinesModel mWine;
    /**
     * Copies the display fields one by one into a fresh WinesModel; the venue wine ID becomes the
     * model's wine ID, and the genome ID is carried over separately.
     */
    private WinesModel mappingDataWine(WineHistoryItem item){
        WinesModel model = new WinesModel();
        model.setName(item.getName());
        model.setBottleSize(item.getBottleSize());
        model.setAppellationName(item.getAppellationName());
        model.setCountryName(item.getCountryName());
        model.setBadges(item.getBadges());
        model.setFlavorName(item.getFlavorName());
        model.setImageUrl(item.getImageUrl());
        model.setRegionName(item.getRegionName());
        model.setVarietalName(item.getVarietalName());
        model.setVintage(item.getVintage());
        model.setTastingNotes(item.getTastingNotes());
        model.setSubregionName(item.getSubregionName());
        model.setWineID(item.getVenueWineID());
        model.setGenomeWineID(item.getGenomeWineID());
        return model;
    }

    /**
     * Creates an adapter and sets it to the ListView
     */
    protected void setView() {
        // The adapter always receives allHistory in its constructor; the list matching the type is
        // then appended.
        mAdapter = new WineLockerHistoryListItemAdapter(getActivity(), mHistoryType, allHistory);
        // For example, a type of "purchased" matches case-insensitively and shows the purchased
        // list, while "GIFT", any unknown value or null falls through to the gift list.
        if("ALL".equalsIgnoreCase(mHistoryType)) {
            mAdapter.appendData(allHistory, false);
        }
        else if("CONSUMED".equalsIgnoreCase(mHistoryType)){
            mAdapter.appendData(mWineConsumedHistory, false);
        }
        else if("PURCHASED".equalsIgnoreCase(mHistoryType)){
            mAdapter.appendData(mWinePurchasedHistory, false);
        }
        else {
            mAdapter.appendData(mListGiftHistory, false);
        }
        // Registers this fragment as the adapter's ItemClickedListener, so flag and delete actions
        // on rows come back to onFlagClicked and onDeleteClicked.
        mAdapter.setItemClicked(this);
        wineLockerHistoryList.setAdapter(mAdapter);
    }

    @Override
    public void onFlagClicked() {
        showFlagModal();
    }

    @Override
    public void onDeleteClicked(int position) {
        // DO Nothing
    }

    /**
     * Shows the status-change message with a single OK button whose only action is to dismiss the
     * dialog.
     */
    private void showFlagModal() {

        String message = getString(R.string.wine_locker_public_change_status_message);
        String positiveText = getString(R.string.button_text_ok);
        // Declared final so that the anonymous click listener below can capture it and dismiss it.
        final CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.createDialog(null, message, positiveText, null, true);
        dialog.show();
    }
}
