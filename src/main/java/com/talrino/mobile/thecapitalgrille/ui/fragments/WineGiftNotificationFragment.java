/*
 * Shows one received wine gift and lets the user accept or decline it. onViewCreated binds the
 * views and click listeners. onActivityCreated then loads the preferred restaurant, the sign-on
 * token holder and the gift arguments, and fills the wine list and header texts. Accept sends the
 * request at once, while decline first asks for confirmation. Both build an AcceptWineGiftModel
 * and send it through WineLockerService with the user's token. On success, accept pops this
 * fragment and reports the position and gift ID to the target fragment, while decline pops the
 * back stack with the inclusive flag; failures show an error dialog and record an analytics event.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.WineLockerService;
import com.talrino.mobile.thecapitalgrille.ui.adapters.WineGiftNotificationAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.AcceptWineGiftModel;
import com.talrino.mobile.thecapitalgrille.ui.model.SingleSignOnModel;
import com.talrino.mobile.thecapitalgrille.ui.model.ViewGiftNotification;
import com.talrino.mobile.thecapitalgrille.ui.view.CustomButton;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;

public class WineGiftNotificationFragment extends CustomFragment implements View.OnClickListener {
    /**
     * This key has its own value, separate from WINE_GIFT_NOTIFICATION, so the position and the
     * gift each keep their own Bundle slot.
     */
    public static final String POSITION_OF_GIFT = "positionOfGift";
    public static final String WINE_GIFT_NOTIFICATION = "wineGiftNotification";
    /**
     * Action codes carried from the click through the request to onSuccess. Any value other than
     * GIFT_ACCEPTED is sent as "False", and only these two values trigger navigation on success.
     */
    public static final int GIFT_ACCEPTED = 1;
    public static final int GIFT_DECLINE = 2;
    private NestedListView mWineGiftNotificationList;
    private TextView mWineGiftNotificationSenderLockerName;
    private TextView mWineGiftNotificationLocationName;
    private TextView mWineGiftNotificationGiftMessage;
    private TextView mWineGiftNotificationNumberOfBottle;
    private TextView mWineGiftNotificationDeclineGift;
    private SingleSignOnModel userSingleSignOn;
    private RestaurantDetail currentLocationData;
    private WineGiftNotificationAdapter mAdapter;
    private LinearLayout mWineGiftNotificationGotBottle;
    private View mLine;
    /**
     * Gift read from the arguments in getArgumentsData. Its gift ID is sent with the request and
     * handed back to the target fragment after acceptance.
     */
    private ViewGiftNotification itemWineGift;
    /**
     * Stays 0 when there are no arguments or the key is absent, because Bundle.getInt defaults to
     * 0. It is used only when notifying the target fragment.
     */
    private int mPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wine_gift_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mWineGiftNotificationList = view.findViewById(R.id.wine_gift_notification_adapter);
        mWineGiftNotificationSenderLockerName = view.findViewById(R.id.wine_gift_notif_sender_locker_name);
        mWineGiftNotificationLocationName = view.findViewById(R.id.wine_gift_notif_location_name);
        mWineGiftNotificationGiftMessage = view.findViewById(R.id.wine_gift_notif_gift_message);
        mWineGiftNotificationNumberOfBottle = view.findViewById(R.id.wine_gift_notif_number_of_bottle);
        mWineGiftNotificationGotBottle = view.findViewById(R.id.wine_gift_notification_got_bottle);
        mLine = view.findViewById(R.id.line);

        // The accept button is kept only as a local variable because nothing after setup touches
        // it, unlike the decline view, which is stored in a field.
        CustomButton mWineGiftNotificationAcceptBottle = view.findViewById(R.id.wine_gift_notification_accept_gift_button);
        mWineGiftNotificationAcceptBottle.setOnClickListener(this);

        mWineGiftNotificationDeclineGift = view.findViewById(R.id.wine_gift_notification_decline_gift);
        mWineGiftNotificationDeclineGift.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preferred restaurant is stored as a JSON string. Its number goes to the adapter and
        // its name into the location header.
        currentLocationData = CommonUtils.convertJsonToClass(
                PreferenceManager.RESTAURANT_PREFERED.getStringValue(getActivity()),
                RestaurantDetail.class);

        userSingleSignOn = CommonUtils.getUserSingleSignOn(getActivity());
        // Arguments must be read before the two fill calls, since both use itemWineGift.
        getArgumentsData();
        setDataGiftListToAdapter();
        setWineListView();
    }

    private void setDataGiftListToAdapter() {
        mWineGiftNotificationGotBottle.setVisibility(View.VISIBLE);
        mLine.setVisibility(View.VISIBLE);
        mAdapter = new WineGiftNotificationAdapter(getActivity(), currentLocationData.getRestaurantNumber(), itemWineGift, WINE_GIFT_NOTIFICATION);
        mAdapter.appendData(itemWineGift.getGiftWines(), true);

        mWineGiftNotificationList.setAdapter(mAdapter);
    }

    private void setWineListView() {
        if (itemWineGift != null) {
            // The bottle count comes from the venue wine ID list, not from the gift wines shown in
            // the list. For example, three IDs select the wine_available text formatted with 3,
            // while one or zero IDs select wine_available_one.
            int wineGiftNumberOfBottle = itemWineGift.getVenueWineIDs().size();
            mWineGiftNotificationSenderLockerName.setText("Wine Locker".toUpperCase());
            mWineGiftNotificationLocationName.setText(currentLocationData.getName());
            // String.valueOf turns a null message into the text "null" rather than throwing.
            mWineGiftNotificationGiftMessage.setText(
                    String.valueOf(itemWineGift.getGiftMessage())
            );
            if (wineGiftNumberOfBottle > 1) {
                mWineGiftNotificationNumberOfBottle.setText(
                        getResources().getString(R.string.wine_available,
                                wineGiftNumberOfBottle)
                );
            } else {
                mWineGiftNotificationNumberOfBottle.setText(
                        getResources().getString(R.string.wine_available_one,
                                wineGiftNumberOfBottle)
                );
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only decline goes through a confirmation popup; accept sends the request immediately.
        switch (v.getId()) {
            case R.id.wine_gift_notification_accept_gift_button:
                setPostDataForReqAcceptWineGift(GIFT_ACCEPTED);
                break;
            case R.id.wine_gift_notification_decline_gift:
                showPopUpConfirmationDecline(GIFT_DECLINE);
                break;
        }
    }

    private void setPostDataForReqAcceptWineGift(int giftAccepted) {
        AcceptWineGiftModel dataToSend = new AcceptWineGiftModel();
        dataToSend.setGiftID(itemWineGift.getGiftID());
        // The flag is sent as the string "True" or "False", not as a boolean.
        if (giftAccepted == GIFT_ACCEPTED) {
            dataToSend.setIsAccepted("True");
        } else {
            dataToSend.setIsAccepted("False");
        }
        requestAcceptWineGift(dataToSend, giftAccepted);
    }

    private void requestAcceptWineGift(AcceptWineGiftModel dataToSend, int giftAccepted) {
        // The progress dialog is shown before the call, and each outcome below hides it: success,
        // failure callback and thrown BaseException.
        progressDialog(true);
        try {
            WineLockerService.getInstance().acceptWineGift(getActivity(), dataToSend, userSingleSignOn.getToken(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object responseObject) {
                    progressDialog(false);
                    // giftAccepted is captured by the anonymous listener so the response can pick
                    // the navigation for the action that was sent.
                    switch (giftAccepted) {
                        case GIFT_ACCEPTED:
                            setNavigationAfterAccepted();
                            break;
                        case GIFT_DECLINE:
                            // 1 = pop back stack inclusive
                            getFragmentManager().popBackStack(null, 1);
                            break;
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressDialog(false);
                    CommonUtils.setAnalyticsForUsageError("Wine Gift Notification",
                            "Wine Gift service error", "SERVER_ERROR");
                    showAlertDialog(getResources().getString(R.string.service_off_message));
                }
            });
        } catch (BaseException e) {
            // This path covers an exception thrown by the service call itself rather than a
            // reported failure, and it answers with the shared service-off dialog instead of an
            // alert.
            Log.e("ERROR", "a base exception was thrown", e);
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Wine Gift Notification",
                    "Invalid response error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }
    }

    /**
     * The adapter is cleared and this fragment popped before the target is told. Any target
     * fragment set on this one must be a WineLockerGiftListFragment, because it is cast without a
     * type check.
     */
    private void setNavigationAfterAccepted() {
        mAdapter.clear();
        getFragmentManager().popBackStack();
        if (getTargetFragment() != null) {
            ((WineLockerGiftListFragment) getTargetFragment()).onAcceptedGiftNotification(mPosition, itemWineGift.getGiftID());
        }
    }

    /**
     * The dialog gets no negative button title. Its negative listener only dismisses it, and the
     * positive listener dismisses it and then sends the request with the code passed in.
     */
    private void showPopUpConfirmationDecline(final int giftDecline) {
        String dialogTitle = getResources().getString(R.string.wg_notification_pop_up_title);
        String dialogMessage = getResources().getString(R.string.wg_notification_pop_up_message);
        String dialogPositiveButtonTitle = getResources().getString(R.string.wg_notification_pop_up_button);

        final CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
        dialog.setTitleColor(R.color.tcg_primary_color);
        dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setPostDataForReqAcceptWineGift(giftDecline);
            }
        });
        dialog.createDialog(dialogTitle,
                dialogMessage,
                dialogPositiveButtonTitle,
                null,
                true);
        dialog.show();
    }

    private void getArgumentsData() {
        Bundle bundleNotifData = getArguments();
        // Without arguments, mPosition stays 0 and itemWineGift stays null.
        if (bundleNotifData == null) {
            return;
        }
        mPosition = bundleNotifData.getInt(POSITION_OF_GIFT);
        itemWineGift = (ViewGiftNotification) bundleNotifData.getSerializable(WINE_GIFT_NOTIFICATION);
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
        return R.string.wg_notification_header_title;
    }

    @Override
    protected boolean shouldTitleCenter() {
        return false;
    }
}
