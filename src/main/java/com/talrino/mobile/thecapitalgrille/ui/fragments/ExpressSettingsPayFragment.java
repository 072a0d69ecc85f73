/*
 * Shows the user's saved payment cards from the profile cached in preferences, lets them pick one
 * as the default, and posts that choice to the express settings service. setArgumentsData reads
 * the USER_PROFILE preference, sorts the cards so the stored default comes first, and preselects
 * it through setDataWithoutSelect. Row taps and the preselection both fill the shared selection
 * fields and call setPostData, which rebuilds postBody and isDefault. Save sends postBody only
 * when isDefault is true, and a successful response is cached before the fragment pops itself.
 * Adding a card launches AddCreditCardActivity with request code 8, and its result triggers a
 * profile refetch that reruns setArgumentsData.
 */
package com.talrino.mobile.thecapitalgrille.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.ExpressSettingsService;
import com.talrino.mobile.thecapitalgrille.network.service.ProfileService;
import com.talrino.mobile.thecapitalgrille.ui.activity.AddCreditCardActivity;
import com.talrino.mobile.thecapitalgrille.ui.adapters.ExpressSettingsPayAdapter;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.NestedListView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.TalrinoAnalyticUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.BillingAddress;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.PaymentCardModel;
import com.dorvavio.droid.talrino.ui.model.PaymentDetails;
import com.dorvavio.droid.talrino.ui.model.TransactionDetailModel;
import com.dorvavio.droid.talrino.ui.model.UserInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so the cancel, save and add-card views share one onClick,
 * which dispatches on the clicked view's id.
 */
public class ExpressSettingsPayFragment extends CustomFragment implements View.OnClickListener {
    private NestedListView mExpressOnlineOrdersListView;
    /**
     * Request body rebuilt by each setPostData call and sent as a string by setSaveButton. It
     * holds userInfo, transaction and userId only when the selected card has a billing address,
     * and stays an empty object otherwise.
     */
    private JSONObject postBody;
    private ExpressSettingsPayAdapter mAdapter;
    /**
     * Gate for saving. Only setPostData sets it, so it stays false until a row is tapped or the
     * stored default card is matched, and until then save shows the choose-default alert.
     */
    private boolean isDefault = false;
    private static final String DEFAULT = "default";
    /**
     * Selection state written by the row click handler and by setDataWithoutSelect, and read by
     * setPostData when it builds the transaction object.
     */
    private String action;
    private String cardType;
    private String cardToken;
    /**
     * Copied from a valid cached profile in setArgumentsData and written into postBody; null while
     * no valid profile has been loaded.
     */
    private String email;
    private String userId;
    private LinearLayout careInfoLayout, buttonLayout;
    private TextView emptyCardInfo;
    /**
     * Card list returned by removeDuplicatedCard and then sorted in place by sortingTheCreditCard,
     * so the adapter receives this same list instance.
     */
    private List<CreditCardSubmitModel> mFundingCardsCC = new ArrayList<>();
    /**
     * Card whose billing address, name and expiry fill postBody; the last row tap or default-card
     * match decides which one it is.
     */
    private CreditCardSubmitModel creditCardObj;
    /**
     * Read by addCreditCardClicked to count cards. It stays null without a valid profile, so the
     * five-card limit check passes in that case.
     */
    private UserInfoModel userInfo = null;

    /**
     * Method to inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_express_payments_gift_card_orders, container, false);
    }

    /**
     * Method called when view is created
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSingleLine(false);
        mExpressOnlineOrdersListView = (NestedListView) view.findViewById(R.id.list_credit_card);
        Button cancelButton = (Button) view.findViewById(R.id.express_online_cancel_button);
        Button saveButton = (Button) view.findViewById(R.id.express_online_save_button);
        LinearLayout addCardLayout = (LinearLayout) view.findViewById(R.id.add_credit_card);
        emptyCardInfo = (TextView) view.findViewById(R.id.empty_card_info);
        careInfoLayout = (LinearLayout) view.findViewById(R.id.care_card_info_layout);
        buttonLayout = (LinearLayout) view.findViewById(R.id.button_card_layout);
        setHasOptionsMenu(true);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);

        // Tapping a row makes that card the pending default. The selection fields are filled from
        // it, postBody is rebuilt, and the adapter is told which card to mark before it redraws.
        mExpressOnlineOrdersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {

                // pos indexes the adapter's sorted list, so row 0 is the stored default card
                // whenever one matched.
                creditCardObj = (CreditCardSubmitModel) mAdapter.getItem(pos);
                action = DEFAULT;
                String selectedPos = creditCardObj.getPaymentCardToken();
                cardType = creditCardObj.getCardType();
                cardToken = creditCardObj.getPaymentCardToken();
                setPostData();
                // Passes the card's payment token, not the row index, as the adapter's selection;
                // notifyDataSetChanged then redraws the rows.
                mAdapter.setSelectedPos(selectedPos);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Method called after on view created
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the list and info views that setArgumentsData toggles have
        // already been looked up.
        setArgumentsData();
    }

    /**
     * Method called for the adding the credit card result
     * 
     * @param requestCode the requestCode
     * @param resultCode the resultCode
     * @param data the Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the add-card request (code 8, the same code used by addCreditCardClicked) with
        // returned data is handled. Its extras must carry a paymentResult string.
        if (data != null && requestCode == 8) {
            setTalrinoAnalyticsForAddNewCreditCard();
            setCreditCardView(data.getExtras().getString("paymentResult"));
            // The local view update is followed by a server profile fetch. Its callback rewrites
            // the cached profile and rebuilds the list through setArgumentsData, and that rebuild
            // is what brings the new card into the list.
            getUserProfileData();
        }
    }

    /**
     * Method to load the stored profile cards into the view
     */
    private void setArgumentsData() {
        String profileData;
        // The profile is cached as a JSON string, and both service callbacks in this class write
        // it.
        profileData = PreferenceManager.USER_PROFILE.getStringValue(getActivity());
        setSingleLine(false);
        UserProfileModel profile = CommonUtils.convertJsonToClass(profileData, UserProfileModel.class);
        // A profile is usable only when both it and its user info parsed; otherwise the default
        // token falls back to an empty string, which matches no card.
        boolean isValidData = profile != null && profile.getUserInfo() != null;
        String defaultCard;
        if (profile != null && profile.getUserInfo() != null) {
            defaultCard = profile.getUserInfo().getDefaultCreditCardPaymentToken();
        } else {
            defaultCard = "";
        }

        // A new adapter is built on every call, including after the profile refresh, but the list
        // view only receives it in the non-empty branch.
        mAdapter = new ExpressSettingsPayAdapter(getActivity(), defaultCard);
        mAdapter.clear();
        if (isValidData) {
            userInfo = profile.getUserInfo();
            email = userInfo.getEmail();
            userId = profile.getUserId();
            // A missing or empty card list shows the empty-card info and hides the save and cancel
            // buttons, the same as an invalid profile.
            if (userInfo.getCardsList() != null && userInfo.getCardsList().size() > 0) {
                mFundingCardsCC = com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(userInfo.getCardsList());
                // The default card moves to the top. For example, tokens [A, B, C] with default B
                // are shown as [B, A, C].
                mAdapter.appendData(sortingTheCreditCard(mFundingCardsCC, defaultCard), true);
                emptyCardInfo.setVisibility(View.GONE);
                careInfoLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
                // Preselects the stored default card so save works without a tap. It receives a
                // second deduplicated list rather than the sorted one, and only the matching
                // card's token, type and object are read from it.
                setDataWithoutSelect(defaultCard,
                        com.dorvavio.droid.common.utils.CommonUtils.removeDuplicatedCard(userInfo.getCardsList()));
                mExpressOnlineOrdersListView.setAdapter(mAdapter);
            } else {
                emptyCardInfo.setVisibility(View.VISIBLE);
                careInfoLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
            }

        } else {
            emptyCardInfo.setVisibility(View.VISIBLE);
            careInfoLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Method to sort the data according to the default card
     *
     * @param mFundingCardsCC the credit card model
     * @param defaultCard     the default card token
     */
    private List<CreditCardSubmitModel> sortingTheCreditCard(List<CreditCardSubmitModel> mFundingCardsCC, final String defaultCard) {

        // Applies one rule: the card whose token equals the default (ignoring case) sorts before
        // any other, and every other pair compares equal. Collections.sort is stable, so the other
        // cards keep their order, and when nothing matches the list is unchanged.
        Collections.sort(mFundingCardsCC, new Comparator<CreditCardSubmitModel>() {
            @Override
            public int compare(CreditCardSubmitModel lhs, CreditCardSubmitModel rhs) {
                String cardtoken1 = lhs.getPaymentCardToken();
                String cardtoken2 = rhs.getPaymentCardToken();
                if (!cardtoken1.equalsIgnoreCase(defaultCard) && cardtoken2.equalsIgnoreCase(defaultCard)) {
                    return 1;
                } else if (cardtoken1.equalsIgnoreCase(defaultCard) && !cardtoken2.equalsIgnoreCase(defaultCard)) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        // Returns the same list it was given, now sorted in place.
        return mFundingCardsCC;
    }

    /**
     * Method used to set the data without selecting it.
     *
     * @param defaultCard     the cardtoken for the card
     * @param mFundingCardsCC the credit card model
     */
    private void setDataWithoutSelect(String defaultCard, List<CreditCardSubmitModel> mFundingCardsCC) {
        // Turns an empty token into null so the match check below rejects it and no card is
        // preselected.
        if (CommonUtils.isEmptyTextOrNull(defaultCard)) {
            defaultCard = null;
        }
        boolean isDefaultCard = false;
        // The loop does not stop at a match, so if several tokens match, the last matching card's
        // values remain.
        for (int i = 0; i < mFundingCardsCC.size(); i++) {
            String id = mFundingCardsCC.get(i).getPaymentCardToken();
            if (!CommonUtils.isEmptyTextOrNull(id) && !CommonUtils.isEmptyTextOrNull(defaultCard) && id.equalsIgnoreCase(defaultCard)) {
                action = DEFAULT;
                cardToken = mFundingCardsCC.get(i).getPaymentCardToken();
                cardType = mFundingCardsCC.get(i).getCardType();
                creditCardObj = mFundingCardsCC.get(i);
                isDefaultCard = true;
            }
        }
        // Without a match, setPostData is not called and isDefault keeps its earlier value, which
        // is false on first load.
        if (isDefaultCard) {
            setPostData();
        }
    }

    /**
     * Method to get the  user profile data data
     */
    private void getUserProfileData() {
        // The progress dialog is closed by the callback on success or failure, or in the catch
        // block if starting the request throws.
        progressDialog(true);
        try {
            ProfileService.getInstance().getUserInfo(getActivity(), userProfileCallback);
        } catch (Exception e) {
            Log.e("ERROR", "an exception was thrown", e);
            progressDialog(false);
        }
    }

    ServiceCallBack.ServiceListener userProfileCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object httpOkObject) {
            progressDialog(false);
            // The response is parsed and re-serialized. Only a profile that passes
            // isProfileResponseValid replaces the cached one.
            UserProfileModel profile = CommonUtils.convertJsonToClass(httpOkObject.toString(), UserProfileModel.class);
            String profileString = CommonUtils.convertClassToJson(profile);
            if (CommonUtils.isProfileResponseValid(profile)) {
                PreferenceManager.USER_PROFILE.setStringValue(getActivity(), profileString);
            }
            // setArgumentsData rereads the preference, so after an invalid response the previously
            // cached profile is shown again.
            setArgumentsData();
        }

        @Override
        public void onFailure(String httpErrorMessage) {
            progressDialog(false);
            // On failure the list is not rebuilt; only the analytics event and the service-off
            // dialog follow.
            CommonUtils.setAnalyticsForUsageError("Default Payment For Gift Card Orders", "Service error", "SERVER_ERROR");
            CommonUtils.showServiceOffDialog(getActivity());
        }

    };
    /**
     * Method used to set the credit card view
     * @param responseMessage the responseMessage
     */
    private void setCreditCardView(String responseMessage) {
        // Parses the paymentResult JSON from AddCreditCardActivity. A null result shows the
        // empty-card state instead of the list.
        TransactionDetailModel mTransaction = CommonUtils.convertJsonToClass(responseMessage, TransactionDetailModel.class);
        PaymentDetails paymentDetails = new PaymentDetails();
        if (mTransaction != null) {
            CreditCardSubmitModel creditCard = new CreditCardSubmitModel();
            PaymentCardModel responseCard = mTransaction.getPaymentCard();
            BillingAddress billingAddress = new BillingAddress();
            billingAddress.setAddress1(responseCard.getAddress1());
            billingAddress.setAddress2(responseCard.getAddress2());
            billingAddress.setCity(responseCard.getCity());
            billingAddress.setCountry(responseCard.getCountry());
            billingAddress.setZip(responseCard.getZip());
            billingAddress.setState(responseCard.getState());
            creditCard.setBillingAddress(billingAddress);
            creditCard.setAmount(responseCard.getRequestedAmount() + "");
            creditCard.setTipAmount(responseCard.getTipAmount() + "");
            creditCard.setAuthAmount(responseCard.getApprovedAmount() + "");
            creditCard.setPaymentCardToken(responseCard.getPaymentToken());
            creditCard.setCardType(responseCard.getCardType());
            creditCard.setExpirationMonth(responseCard.getExpMonth());
            creditCard.setExpirationYear(responseCard.getExpYear());
            creditCard.setCardAlias(responseCard.getCardAlias());
            creditCard.setNickName(responseCard.getNameOnCard());
            paymentDetails.setCreditCard(creditCard);
            // Only visibility changes take effect here. The adapter's cards are replaced later,
            // when the profile fetch reruns setArgumentsData.
            mAdapter.notifyDataSetChanged();
            emptyCardInfo.setVisibility(View.GONE);
            careInfoLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            emptyCardInfo.setVisibility(View.VISIBLE);
            careInfoLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the response to the save request sent by setSaveButton.
     */
    ServiceCallBack.ServiceListener expressSettingsOnlineCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object httpOkObject) {
            progressDialog(false);
            try {
                // A successful HTTP response can still carry an error key, so the outcome is
                // judged by content. A readable error message appears in a popup, and any other
                // error body gets the generic service-off dialog.
                JSONObject errorObject = new JSONObject(httpOkObject.toString());
                if (errorObject.has("error")) {
                    CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(httpOkObject.toString(), ErrorModel.class);
                    if (CommonUtils.hasErrorMessage(httpOkObject.toString())) {
                        String message = errorModel.getError().getMessage();
                        String btnOk = getResources().getString(R.string.button_text_ok);
                        CommonUtils.setAnalyticsForUsageError("Default Payment For Gift Card Orders", "Service error", "SERVER_ERROR");
                        dialog.createDialog(null, message, btnOk, null, true);
                        dialog.show();
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }

                } else {
                    // A body without an error key is taken as the updated profile. If it is valid
                    // it is cached as received, unlike userProfileCallback, which stores a
                    // re-serialized copy.
                    UserProfileModel profile = CommonUtils.convertJsonToClass(httpOkObject.toString(), UserProfileModel.class);
                    String profileString = httpOkObject.toString();
                    if (CommonUtils.isProfileResponseValid(profile)) {
                        PreferenceManager.USER_PROFILE.setStringValue(getActivity(), profileString);
                    }

                    // Closes the fragment and then restores setSingleLine(true), the same order
                    // the cancel path uses.
                    getFragmentManager().popBackStack();
                    setSingleLine(true);

                }
            } catch (JSONException e) {
                // A body that is not JSON ends in the service-off dialog, with the usage-error
                // analytics event recorded first.
                Log.e("ERROR", "a json exception was thrown", e);
                CommonUtils.setAnalyticsForUsageError("Default Payment For Gift Card Orders", "Service error", "SERVER_ERROR");
                CommonUtils.showServiceOffDialog(getActivity());
            }

        }

        @Override
        public void onFailure(String httpErrorMessage) {
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Default Payment For Gift Card Orders", "Service error", "SERVER_ERROR");
            try {
                // Failure bodies are parsed the same way. If the JSON has no error key, only the
                // analytics event above is recorded and no dialog appears.
                JSONObject errorObject = new JSONObject(httpErrorMessage);
                if (errorObject.has("error")) {
                    if (com.dorvavio.droid.common.utils.CommonUtils.hasErrorMessage(httpErrorMessage)) {
                        CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
                        ErrorModel errorModel = CommonUtils.convertJsonToClass(errorObject.toString(), ErrorModel.class);
                        dialog.createDialog(null, errorModel.getError().getMessage(), getResources().getString(R.string.button_text_ok), null, true);
                        dialog.show();
                    } else {
                        CommonUtils.showServiceOffDialog(getActivity());
                    }

                }
            } catch (JSONException e) {
                Log.e("ERROR", "a json exception was thrown", e);
                CommonUtils.showServiceOffDialog(getActivity());
            }
        }
    };

    /**
     * Method called on button click
     *
     * @param clickView the clicked view
     */
    @Override
    public void onClick(View clickView) {

        // Ids not listed here fall through to default and are ignored.
        switch (clickView.getId()) {
            case R.id.express_online_cancel_button:
                setCancelButton();
                break;

            case R.id.express_online_save_button:
                expressOnllineSaveClicked();
                break;
            case R.id.add_credit_card:
                addCreditCardClicked();
                break;
            default:
                break;
        }

    }

    /**
     * Method called to add credit card
     */
    private void addCreditCardClicked() {
        // Applies a five-card limit to the profile's card list before duplicate removal. At five
        // or more cards the max-limit alert is shown, and a missing profile or list counts as zero
        // cards.
        boolean selectedPayment = (userInfo != null && userInfo.getCardsList() != null && userInfo.getCardsList().size() >= 5);
        if (!selectedPayment) {
            Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
            intent.putExtra("fromSettingPageFlag", true);
            // Request code 8 is the value onActivityResult checks before reading paymentResult.
            startActivityForResult(intent, 8);
        } else {
            showAlertDialog(getResources().getString(R.string.max_cc_limit));
        }

    }

    /**
     * Method called when the save button is clicked
     */
    private void expressOnllineSaveClicked() {
        // Network availability is checked first, so offline taps get the offline dialog and never
        // reach the progress dialog or the service.
        if (com.dorvavio.droid.common.utils.CommonUtils.isNetworkAvailable(getActivity())) {
            setSaveButton();
        } else {
            showOfflineModeDialog();
        }
    }


    /**
     * Method calls When clicked on cancel button
     */
    private void setCancelButton() {
        // Cancel discards any pending selection; nothing is sent.
        getFragmentManager().popBackStack();
        setSingleLine(true);
    }

    /**
     * Method called to save the details
     */
    private void setSaveButton() {
        progressDialog(true);
        try {
            // Sends the request only when isDefault is true. Only setPostData sets isDefault, so
            // postBody has been built by then. The progress dialog shown above is hidden again in
            // the else branch.
            if (isDefault) {
                ExpressSettingsService.getInstance().sendExpressSettingsPaymentOrders(getActivity(), expressSettingsOnlineCallback, postBody.toString());
            } else {
                progressDialog(false);
                CommonPopupDialog dialog = new CommonPopupDialog(getActivity());
                dialog.createDialog(null, getString(R.string.express_alert_default_credit_card), getResources().getString(R.string.button_text_ok), null, true);
                dialog.show();
            }
        } catch (BaseException e) {
            // If the service throws while starting the request, the progress dialog is closed and
            // the error is logged with no message to the user.
            progressDialog(false);
            Log.e("ERROR", "a base exception was thrown", e);
        }
    }

    /**
     * Method to build the post body for the selected card
     */
    public void setPostData() {
        // True only when action equals "default" ignoring case. Row taps and default matches both
        // set action that way, so any selection enables saving.
        isDefault = DEFAULT.equalsIgnoreCase(action) && (!"".equalsIgnoreCase(action));
        JSONObject transactionDetails = new JSONObject();
        // Fresh objects are made on every call, so values from an earlier selection never carry
        // into the new body.
        postBody = new JSONObject();
        JSONObject billingAddObject = new JSONObject();
        JSONObject userInfoObject = new JSONObject();
        try {
            // Without a selected card or its billing address, every put below is skipped and
            // postBody stays empty, even though isDefault may already be true.
            if (creditCardObj != null && creditCardObj.getBillingAddress() != null) {
                billingAddObject.put("address1", creditCardObj.getBillingAddress().getAddress1());
                billingAddObject.put("address2", creditCardObj.getBillingAddress().getAddress2());
                billingAddObject.put("city", creditCardObj.getBillingAddress().getCity());
                billingAddObject.put("state", creditCardObj.getBillingAddress().getState());
                billingAddObject.put("postalCode", creditCardObj.getBillingAddress().getZip());
                billingAddObject.put("country", creditCardObj.getBillingAddress().getCountry());
                // Splits the name on single spaces. "John Smith" gives firstName John and lastName
                // Smith; a one-word name gives firstName only.
                String[] nameStr = creditCardObj.getNameOnCard().split(" ");
                billingAddObject.put("firstName", nameStr[0]);
                if (nameStr.length > 1) {
                    billingAddObject.put("lastName", nameStr[1]);
                }
                transactionDetails.put("cardType", cardType);
                // isDefault is always the string "true", since this body only ever sets the
                // default card.
                transactionDetails.put("isDefault", "true");
                transactionDetails.put("action", action);
                transactionDetails.put("cardToken", cardToken);
                // JSONObject.put replaces the value stored for an existing key, so the selected
                // card object's token is the one sent.
                transactionDetails.put("cardToken", creditCardObj.getPaymentCardToken());
                transactionDetails.put("nameOnCard", creditCardObj.getNameOnCard());
                transactionDetails.put("expirationMonth", creditCardObj.getExpirationMonth());
                transactionDetails.put("expirationYear", creditCardObj.getExpirationYear());
                transactionDetails.put("isAccepted", creditCardObj.isAccepted());
                transactionDetails.put("billingAddress", billingAddObject);
                // Only the email goes into userInfo; userId goes at the top level beside
                // transaction.
                userInfoObject.put("email", email);
                postBody.put("userInfo", userInfoObject);
                postBody.put("transaction", transactionDetails);
                postBody.put("userId", userId);
            }
        } catch (JSONException e) {
            Log.e("ERROR", "a json exception was thrown", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sets setSingleLine back to true on destroy, matching the cancel and successful-save
        // paths, after the false set in onViewCreated and setArgumentsData.
        setSingleLine(true);
    }

    /**
     * Method to set the Talrino Analytics for Add new credit card
     */
    private void setTalrinoAnalyticsForAddNewCreditCard() {

        // Records that a credit card was added from the payment settings screen, under the Update
        // Payment Settings action.
        HashMap<String, Object> analyticsData = new HashMap<>();
        String yes = "Yes";
        String addCredit = "Credit Card";
        analyticsData.put("tcg.paymentUpdate.AddCard", yes);
        analyticsData.put("tcg.paymentUpdate.Default", addCredit);
        TalrinoAnalyticUtils.setActionAnalyticWithParam("Update Payment Settings", analyticsData);
    }

    /**
     * The title comes from this string resource. The overrides below return null, 0 and false for
     * the other title options.
     */
    @Override
    protected int getActivityTitleRes() {
        return R.string.express_payments_header_title;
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


}
