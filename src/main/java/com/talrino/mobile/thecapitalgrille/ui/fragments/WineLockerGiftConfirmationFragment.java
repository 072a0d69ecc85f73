/*
 * Shows the summary of a sent wine gift from two arguments: the confirmation model under
 * SEND_GIFT_CONFIRMATION and a delivery flag under IS_FLAG_GIFTEE. onViewCreated binds the views
 * and builds WineLockerGiftInfoUtils over the wine list container. onActivityCreated then reads
 * the arguments and fills the screen, so this order must hold. The flag "byEmail" selects the
 * email layout, and any other value selects the locker layout. The back button clears the whole
 * back stack and reports RESULT_OK to the target fragment, if one is set.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.activity.WineLockerActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineLockerConfirmationAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.LockerWines;
import com.talrino.mobile.thecapitalgrille.ui.model.WineLockerSendGiftConfirmationModel;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.WineLockerGiftInfoUtils;

import java.util.List;

/**
 * Gift confirmation Fragment.
 */
public class WineLockerGiftConfirmationFragment extends CustomFragment
        implements View.OnClickListener {

    /**
     * Compared with the flag argument ignoring case, so "BYEMAIL" also selects the email layout.
     */
    private static final String EMAIL_FLAG = "byEmail";
    private Button mWineLockerBackBtn;
    private RelativeLayout mEmailContent;
    private TextView mNameSender;
    private TextView mNameReceiver;
    private TextView mStatus;
    private TextView mLocationLocker;
    private TextView mEmailReceiver;
    private TextView mWineQtyGifting;
    private TextView mGiftMessage;
    private TextView mFollowingWine;
    /**
     * Argument keys that callers must use when building this fragment's Bundle.
     */
    public static final String SEND_GIFT_CONFIRMATION = "sendGifData";
    public static final String IS_FLAG_GIFTEE = "flag";
    private WineLockerSendGiftConfirmationModel confirmationData;
    private List<LockerWines> mLockerWines;
    private String flag;
    WineLockerConfirmationAdapter mAdapter;
    WineLockerGiftInfoUtils wineLockerGiftInfoUtils;

    @Override
    protected int getActivityTitleRes() {
        return R.string.header_gift_coonfirmation;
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
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wine_locker_gift_confirmation, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // Hides the back button only when the host is WineLockerActivity.
        if (activity instanceof WineLockerActivity) {
            ((WineLockerActivity) activity).hideBackButton(true);
        }
        mNameSender = view.findViewById(R.id.name_sender);
        mNameReceiver = view.findViewById(R.id.receiver_name);
        mStatus = view.findViewById(R.id.status_gift);
        mLocationLocker = view.findViewById(R.id.location_gift);
        mEmailReceiver = view.findViewById(R.id.email_address);
        mWineQtyGifting = view.findViewById(R.id.wine_qty_gifting);
        mGiftMessage = view.findViewById(R.id.gift_message_value);
        mEmailContent = view.findViewById(R.id.confirmation_by_mail);
        mWineLockerBackBtn = view.findViewById(R.id.wine_locker_back_btn);
        mFollowingWine = view.findViewById(R.id.selection_wine_text);
        mWineLockerBackBtn.setOnClickListener(this);
        LinearLayout parent = view.findViewById(R.id.wine_gift_list);
        // Built here so it exists before getArgumentsData runs in onActivityCreated.
        wineLockerGiftInfoUtils = new WineLockerGiftInfoUtils(getActivity(), parent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArgumentsData();
    }

    /**
     * Method to fetch the passed data from Bundle.
     */
    private void getArgumentsData() {
        Bundle complete = getArguments();
        // With no arguments, every view keeps its layout default.
        if (complete == null) return;
        confirmationData = (WineLockerSendGiftConfirmationModel) complete.
                getSerializable(SEND_GIFT_CONFIRMATION);
        // The flag is dereferenced in setConfirmationView, so it must be supplied whenever a
        // confirmation model is.
        flag = complete.getString(IS_FLAG_GIFTEE);
        if (confirmationData != null) {
            mLockerWines = confirmationData.getLockerWines();
            setConfirmationView();
        }
    }

    /**
     * Method to set data on the TextView as per the confirmation data and gift to email or locker.
     */
    private void setConfirmationView() {
        // Wines must be appended before createUI builds the rows in the wine_gift_list container.
        wineLockerGiftInfoUtils.appendData(mLockerWines);
        wineLockerGiftInfoUtils.createUI();
        // Email delivery hides the status and location lines and shows the email block; locker
        // delivery does the reverse.
        if (flag.equalsIgnoreCase(EMAIL_FLAG)) {
            mStatus.setVisibility(View.GONE);
            mLocationLocker.setVisibility(View.GONE);
            mEmailContent.setVisibility(View.VISIBLE);
            // First and last name are joined with a space, then capitalized by CommonUtils.
            String receiverName = confirmationData.getFirstNameGiftee() + " " +
                    confirmationData.getLastNameGiftee();
            mNameSender.setText(getResources().getString(
                    R.string.info_sent_email, confirmationData.getGifterName()));
            mNameReceiver.setText(CommonUtils.capitalizeCategoryName(receiverName));
            mEmailReceiver.setText(confirmationData.getGifteeId());
        } else {
            mStatus.setVisibility(View.VISIBLE);
            mLocationLocker.setVisibility(View.VISIBLE);
            mEmailContent.setVisibility(View.GONE);
            mNameSender.setText(getResources().getString(
                    R.string.info_sent_locker, confirmationData.getGifterName()));
            // For locker delivery the giftee name is used as given, with no capitalization.
            mNameReceiver.setText(confirmationData.getGifteeName());
            mStatus.setText(getResources().getString(R.string.status_wine_gift));
            mLocationLocker.setText(getResources().getString(
                    R.string.location_name_confirmation,
                    confirmationData.getLockerAddressLocation()));
        }

        // An empty message clears the field explicitly, so no earlier text stays.
        if (!"".equalsIgnoreCase(confirmationData.getMessage())) {
            mGiftMessage.setText(confirmationData.getMessage());
        } else {
            mGiftMessage.setText("");
        }
        // The bottle count is a string: exactly "1" hides the "following wine" heading and uses
        // the singular text, while e.g. "3" shows the heading and uses the plural text.
        if ("1".equalsIgnoreCase(confirmationData.getGifteeWineCount())) {
            mFollowingWine.setVisibility(View.GONE);
            mWineQtyGifting.setText(getResources().getString(R.string.bottle_string_just_one,
                    confirmationData.getGifteeWineCount()));
        } else {
            mFollowingWine.setVisibility(View.VISIBLE);
            mWineQtyGifting.setText(getResources().getString(
                    R.string.bottle_string_more_then_one, confirmationData.getGifteeWineCount()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wine_locker_back_btn:
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, not just
                // this screen.
                getFragmentManager().popBackStack(null , FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The target fragment, if one was set, is told RESULT_OK with no data, using the
                // request code it registered.
                if (getTargetFragment() != null)
                    getTargetFragment().onActivityResult(getTargetRequestCode(),
                            Activity.RESULT_OK, null);
                break;
            default:
                break;
        }
    }
}
