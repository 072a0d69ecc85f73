/*
 * Lists either gift card designs or greeting card designs for a by-mail order and reports which
 * one the user picked. The int selection-type argument sets the mode: 0 means gift card designs,
 * hides the greeting header and reads the data as GiftCardDesign items, while any other value
 * reads GreetingGiftCards. The adapter reports each click through onEditItemClicked, which stores
 * the index and enables Done. Pressing Done sends a bundle holding the mode and that index through
 * sendNavigationData.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.GiftCardDesignListAdapter;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.dorvavio.droid.talrino.ui.model.GiftCardDesign;
import com.dorvavio.droid.talrino.ui.model.GreetingGiftCards;

import java.util.ArrayList;
import java.util.List;

public class OrderGiftCardByMailSelectGiftDesignFragment extends CustomFragment implements GiftCardDesignListAdapter.ItemClickedListener, View.OnClickListener {

    private ListView giftCardDesignList;
    private GiftCardDesignListAdapter giftCardDesignListAdapter;
    private TextView greetingCardDesignText;
    /**
     * A value of 0 selects gift card designs. It is read from the arguments in setArgumentDetails
     * and also picks the subtitle.
     */
    private int pageSelectionType;
    private CustomButton doneButton;
    /**
     * True only when pageSelectionType is 0. It is sent back with the choice so the receiver knows
     * which list the index refers to.
     */
    private boolean isGiftCardDesign = false;
    /**
     * Index last reported by the adapter; it stays 0 until the first click.
     */
    private int selectedPosition;
    public static final String EXTRA_GIFT_CARD_DATA = "giftCardData";
    public static final String EXTRA_SELECTION_TYPE = "selectionType";
    public static final String EXTRA_GIFT_CARD_POSITION = "selectedPosition";

    @Override
    protected int getActivityIconRes() {
        return 0;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.gift_card_by_mail_header_txt);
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
    protected String getActivitySubtitle() {
        // If this runs before setArgumentDetails, the field still holds 0 and the gift card
        // subtitle is returned.
        if(pageSelectionType == 0){
            return getActivity().getResources().getString(R.string.gc_select_design_text);
        }else{
            return getActivity().getResources().getString(R.string.gc_choose_greeting_card_design);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ogc_by_mail_select_gift_design, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        giftCardDesignList = view.findViewById(R.id.card_design_list);
        greetingCardDesignText = view.findViewById(R.id.greeting_card_design_title);
        doneButton = view.findViewById(R.id.gc_design_done_button);
        // Done stays disabled and half transparent until the adapter reports a click.
        disableDoneButton();
        doneButton.setOnClickListener(this);
        setArgumentDetails();
    }

    private void setArgumentDetails() {

        final Bundle argsBundle = getArguments();
        // With no arguments, no adapter is created or set and the list stays empty.
        if (argsBundle != null) {
            giftCardDesignListAdapter = new GiftCardDesignListAdapter(getActivity());
            pageSelectionType = argsBundle.getInt(EXTRA_SELECTION_TYPE);
            if(pageSelectionType == 0){
                greetingCardDesignText.setVisibility(View.GONE);
                isGiftCardDesign = true;
            }
            // Present data goes to whichever loader matches the mode set just above, so the
            // serializable must hold the matching item type.
            if (argsBundle.containsKey(EXTRA_GIFT_CARD_DATA)) {
                if(isGiftCardDesign) {
                    updateGiftCardByMailList(argsBundle);
                } else {
                    updateGiftCardListAdapter(argsBundle);
                }
            } else {
                // No card data passed in: fall back to placeholder designs
                List<GiftCardDesign> arrayList = new ArrayList<>();
                arrayList.add(addMockData("GIFT CARD"));
                arrayList.add(addMockData("BIRTHDAY"));
                giftCardDesignListAdapter.appendData(arrayList, false);
            }
            giftCardDesignListAdapter.setItemClickedListener(this);
            giftCardDesignList.setAdapter(giftCardDesignListAdapter);
            // A cache colour hint of 0 is transparent, so the list draws over its own background
            // while scrolling.
            giftCardDesignList.setCacheColorHint(0);
        }
    }

    /**
     * Clears every design's selected flag before handing the list to the adapter, so no design
     * starts marked. The value must be non-null. An empty list leaves the adapter empty and skips
     * setting the default image.
     */
    private void updateGiftCardByMailList(Bundle argsBundle) {
        List<GiftCardDesign> giftCardDesigns = (List<GiftCardDesign>) argsBundle.getSerializable(EXTRA_GIFT_CARD_DATA);
        if (!giftCardDesigns.isEmpty()) {
            for (int ii = 0; ii < giftCardDesigns.size(); ii++) {
                GiftCardDesign giftCardDesign = giftCardDesigns.get(ii);
                giftCardDesign.setSelected(false);
            }
            giftCardDesignListAdapter.appendData(giftCardDesigns, false);
            giftCardDesignListAdapter.setDefaultImage(R.drawable.card);
        }
    }

    /**
     * The greeting card counterpart of updateGiftCardByMailList: it clears the flags the same way
     * but uses the greeting card default image.
     */
    private void updateGiftCardListAdapter(Bundle argsBundle) {
        ArrayList<GreetingGiftCards> greetingGiftCards = (ArrayList<GreetingGiftCards>) argsBundle.getSerializable(EXTRA_GIFT_CARD_DATA);
        if (!greetingGiftCards.isEmpty()) {
            for (int ii = 0; ii < greetingGiftCards.size(); ii++) {
                GreetingGiftCards greetingGiftCard = greetingGiftCards.get(ii);
                greetingGiftCard.setSelected(false);
            }
            giftCardDesignListAdapter.appendData(greetingGiftCards, false);
            giftCardDesignListAdapter.setDefaultImage(R.drawable.greeting_card);
        }
    }

    /**
     * Placeholder design with only a display name set.
     */
    private GiftCardDesign addMockData(String cardName) {
        GiftCardDesign giftCardDesign = new GiftCardDesign();
        giftCardDesign.setDisplayName(cardName);
        return giftCardDesign;
    }

    /**
     * Checks every adapter item of either type for a set selected flag. For example, if item 1 is
     * flagged and selectedPosition is 1, the bundle holds the mode flag and 1. With nothing
     * flagged it returns an empty bundle, so the receiver gets neither key.
     */
    private Bundle getSelectedDesign(){
        boolean isSelected = false;
        for (int position = 0; position < giftCardDesignListAdapter.getCount(); position++){
            Object object =  giftCardDesignListAdapter.getItem(position);
            if (object instanceof GiftCardDesign) {
                GiftCardDesign giftCardData = (GiftCardDesign) object;
                if (giftCardData.isSelected()) {
                    isSelected = true;
                }
            }else if(object instanceof GreetingGiftCards){
                GreetingGiftCards giftCardData = (GreetingGiftCards) object;
                if (giftCardData.isSelected()) {
                    isSelected = true;
                }
            }
        }
        Bundle bundle = new Bundle();
        if(isSelected){
            bundle.putBoolean(EXTRA_SELECTION_TYPE, isGiftCardDesign);
            bundle.putInt(EXTRA_GIFT_CARD_POSITION, selectedPosition);
        }
        return bundle;
    }

    @Override
    public void onEditItemClicked(int index) {
        // Called by the adapter when an item is tapped; the stored index is what getSelectedDesign
        // later sends.
        selectedPosition = index;
        enableDoneButton();
    }

    private void enableDoneButton() {
        doneButton.setAlpha(1f);
        doneButton.setEnabled(true);
    }

    private void disableDoneButton() {
        doneButton.setAlpha(0.5f);
        doneButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gc_design_done_button) {
            // The mode and index go out under the navigation code for a design selection.
            sendNavigationData(FragmentNavigation.OGC_BY_MAIL_DESIGN_SELECTED,getSelectedDesign());
        }
    }

}
