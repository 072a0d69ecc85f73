/*
 * Hosts the payment web-view fragment and turns its outcome into an activity result. When the
 * fragment reports the state of its checkbox through webViewCallback, the activity asks
 * PaymentService for the transaction status. A "success" status either returns the details to the
 * caller at once or, for a logged-in user, first posts the card to the express-settings service
 * and returns the details once that succeeds. The fields isDefaultCard, isLogin and
 * transactionDetailModel carry state between these asynchronous steps. A single progress dialog is
 * shared by all steps and is gated by isDestroy, which tracks whether the activity is in the
 * foreground.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dardenbams.listeners.TransactionStatusListener;
import com.talrino.mobile.thecapitalgrille.dardenbams.listeners.WebViewCallbackListener;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.network.service.ExpressSettingsService;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.BAMSWebViewFragment;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.FooterView;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.ErrorModel;
import com.dorvavio.droid.talrino.ui.model.FundingCard;
import com.dorvavio.droid.talrino.ui.model.Param;
import com.dorvavio.droid.talrino.ui.model.PaymentCardModel;
import com.dorvavio.droid.talrino.ui.model.PaymentCardToken;
import com.dorvavio.droid.talrino.ui.model.TransDetails;
import com.dorvavio.droid.talrino.ui.model.TransactionDetailModel;
import com.dorvavio.droid.talrino.ui.model.TransactionModel;
import com.dorvavio.droid.talrino.ui.model.TransactionStatus;
import com.dorvavio.droid.talrino.util.BamsController;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the fragment's web-view and navigation listener, and also implements a service listener
 * of its own, though the requests in this class pass the two anonymous listeners below instead.
 */
public class BAMSWebViewActivity extends AbstractBaseActivity implements TransactionStatusListener, ServiceCallBack.ServiceListener,
        ScreenNavigation, WebViewCallbackListener {

    /**
     * Suffix appended to the debug and verbose log messages.
     */
    private static final String TEST = " test";
    /**
     * Log tag for the JSON exceptions caught in setPostData and in the express-settings callback.
     */
    private static final String ERROR = "ERROR";

    /**
     * Assigned at the end of onCreate, and used by the express-settings callback for its dialogs
     * and preference access.
     */
    private Context context;
    private ProgressDialog mProgressDialog;
    /**
     * True while the activity is stopped or destroyed, so progressDialog neither shows nor
     * dismisses the dialog during that time.
     */
    private boolean isDestroy = false;
    /**
     * Written by transactionStatusCallback, and read again by expressSettingsOnlineCallback, which
     * returns this stored model rather than a parameter.
     */
    private TransactionDetailModel transactionDetailModel;
    private FragmentType mCurrentFragmentType;
    /**
     * The JSON parts of the express-settings request body; setPostData replaces all four on each
     * call.
     */
    private JSONObject billingAddress;
    private JSONObject transaction;
    private JSONObject postBody;
    private JSONObject userInfoObject;
    /**
     * Set only by webViewCallback. setPostData reads it to choose the "default" action, and
     * setTransactionDetail returns it to the caller.
     */
    private boolean isDefaultCard = false;
    private RelativeLayout.LayoutParams params;
    /**
     * Read from preferences just before the status request, so the callback branches on the login
     * state at request time.
     */
    private boolean isLogin = false;

    @Override
    public void webViewCallback(boolean isChecked) {
        // Must be stored before the request starts, because the callbacks it triggers read it
        // later.
        isDefaultCard = isChecked;
        getTransactionStatus();
    }

    /**
     * The enum names are used as fragment transaction tags.
     */
    public enum FragmentType {
        /**
         * Fragment type for BAMS WebView.
         */
        BAMS_WEBVIEW,
        /**
         * Fragment type for order details.
         */
        ORDER_DETAILS;

    }

    /**
     * This method requests the transaction status of the payment transaction
     */
    private void getTransactionStatus() {
        // The dialog is shown before the request. Both paths of transactionStatusCallback hide it,
        // and so does the catch path before errorHandler's dialogs.
        progressDialog(true);
        try {
            TransactionModel transactionObj = new TransactionModel();
            // Agent id sent with every status request.
            transactionObj.setAgentID("native");
            // Correlation and customer ids both come from the shared BamsController instance for
            // this context.
            transactionObj.setCorrelationID(BamsController.getInstance(this).getCorrelationId());
            transactionObj.setCustomerID(BamsController.getInstance(this).getUserId());
            isLogin = PreferenceManager.LOGIN.getBooleanValue(this);
            // The answer arrives in transactionStatusCallback, not in onLoadTransactionStatus.
            PaymentService.getInstance().getTransactionStatus(this, transactionObj, transactionStatusCallback);
        } catch (BaseException e) {
            // If building or sending the request throws, the dialog is hidden and errorHandler is
            // called with no message text.
            progressDialog(false);
            errorHandler(null);
        }
    }

    /**
     * Shows the error dialog for the given error, or the service-off dialog if it has no message.
     *
     * @param responseError
     */
    private void errorHandler(String responseError) {
        // Blank or missing text gives the generic service-off dialog; otherwise the text is shown
        // as-is with a single OK button.
        if (!CommonUtils.hasErrorMessage(responseError)) {
            CommonUtils.showServiceOffDialog(BAMSWebViewActivity.this);
        } else {
            CommonPopupDialog commonDialog = new CommonPopupDialog(BAMSWebViewActivity.this);
            commonDialog.createDialog(null, responseError, getString(R.string.ok_button), null, true);
            commonDialog.show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that it applies to the
        // window and the inflated layout.
        setTheme(R.style.DadenNoTitleDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Bundle bundle = getIntent().getExtras();
        // Created before the fragment opens, so progressDialog finds a dialog ready to use.
        this.mProgressDialog = new ProgressDialog(BAMSWebViewActivity.this);
        // The launching intent's extras become the fragment's arguments unchanged.
        openBAMSWebViewFragment(bundle);
        updateToolbar();
        context = this;

    }

    /**
     * This method is used to update the toolbar of activity.
     */
    protected void updateToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        FooterView footerView = findViewById(R.id.footer);
        // The shared layout's footer is hidden on this screen.
        footerView.setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // The home-as-up slot shows a dismiss icon instead of the usual back arrow.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_dismiss);
        }

        // The cast assumes the toolbar sits in a RelativeLayout; the toolbar is then stretched to
        // the full parent width.
        params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        toolbar.setLayoutParams(params);
    }

    @Override
    public void onLoadTransactionStatus(TransactionStatus transactionStatus) {
        Log.d("BAMSActivity", "onLoadTransactionStatus :" + transactionStatus + TEST);
        progressDialog(false);
        TransactionDetailModel details = new TransactionDetailModel();
        String status = null;
        // A null status skips all mapping and leaves status null, which ends in the not-found
        // branch below.
        if (transactionStatus != null) {
            TransDetails transDetails = transactionStatus.getTransDetails();
            details.setStatus(transDetails.getEnquiryStatus());
            details.setCorrelationID(transDetails.getCorrelationId());
            details.setCustomerId(transDetails.getCustomerId());
            details.setTransactionID(transDetails.getAuthTransID());
            details.setTransType(transDetails.getTransType());
            status = transDetails.getEnquiryStatus();

            //set card details returned from bams.
            FundingCard fundingCard = transDetails.getFundingCard();
            // Card fields are copied only when a funding card is present; the token is read
            // without a null check, so a card always needs a token here.
            if (fundingCard != null) {
                PaymentCardModel card = new PaymentCardModel();
                card.setExpMonth(fundingCard.getExpMonth());
                card.setExpYear(fundingCard.getExpYear());
                card.setCardAlias(fundingCard.getCardAlias());
                card.setNameOnCard(fundingCard.getNameOnCard());

                PaymentCardToken paymentCardToken = fundingCard.getPaymentCardToken();

                card.setTokenType(paymentCardToken.getTokenType());
                card.setPaymentToken(paymentCardToken.getPaymentToken());
                details.setPaymentCard(card);
            }
            setOrderId(transDetails.getParam(), details);
        }

        // For example, an enquiry status of "trans_not_found" matches case-insensitively, so the
        // activity shows a toast and finishes without setting a result.
        if (status == null || "TRANS_NOT_FOUND".equalsIgnoreCase(status)) {
            Toast.makeText(this, "Transaction not found!!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Scans every param and matches the key case-insensitively; if several keys match, the last
     * one wins, and a null list leaves the order id unset.
     */
    private void setOrderId(List<Param> params, TransactionDetailModel details) {
        if (params != null) {
            for (Param param : params) {
                if ("ORDER_ID".equalsIgnoreCase(param.getKey())) {
                    details.setOrderID(param.getValue());
                }
            }

        }
    }

    private void setAsDefaultService(TransactionDetailModel geModel) throws BaseException {
        // Replaces the shared dialog field with a new, visible indeterminate dialog, so later
        // dismiss calls act on this one.
        mProgressDialog = ProgressDialog.show(BAMSWebViewActivity.this, "Loading", "Please Wait...", true);
        // setPostData returns an empty string if building the JSON fails, and that empty body is
        // still sent.
        String requestData = setPostData(geModel);
        ExpressSettingsService.getInstance().sendExpressSettingsPaymentOrders(BAMSWebViewActivity.this,
                expressSettingsOnlineCallback, requestData);
    }

    /**
     * Any "error" key closes the dialog and shows the server message when hasErrorMessage accepts
     * the raw body. Otherwise a valid profile in the response is cached in USER_PROFILE, and the
     * stored transaction is returned to the caller.
     */
    ServiceCallBack.ServiceListener expressSettingsOnlineCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object responseObject) {

            try {
                JSONObject jsonResponse = new JSONObject(responseObject.toString());
                if (jsonResponse.has("error")) {
                    CommonPopupDialog commonDialog = new CommonPopupDialog(context);
                    mProgressDialog.dismiss();
                    ErrorModel errorModel = CommonUtils.convertJsonToClass(responseObject.toString(), ErrorModel.class);
                    if (CommonUtils.hasErrorMessage(responseObject.toString())) {
                        commonDialog.createDialog(null,
                                errorModel.getError().getMessage().toString(),
                                getResources().getString(R.string.button_text_ok), null, true);
                        commonDialog.show();
                    }
                } else {
                    mProgressDialog.dismiss();
                    UserProfileModel userInfoModel = CommonUtils.convertJsonToClass(responseObject.toString(), UserProfileModel.class);
                    if (CommonUtils.isProfileResponseValid(userInfoModel)) {
                        PreferenceManager.USER_PROFILE.setStringValue(context, responseObject.toString());
                    }
                    setTransactionDetail(transactionDetailModel);
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                Log.e(ERROR, "a json exception was thrown", e);
                CommonUtils.showServiceOffDialog(context);
            }
        }

        @Override
        public void onFailure(String responseError) {
            // The failure body is parsed as JSON too; unparsable text shows the service-off
            // dialog.
            try {
                JSONObject jsonResponse = new JSONObject(responseError);
                // A parsable failure body without an "error" key closes the progress dialog and
                // shows the service-off dialog.
                if (jsonResponse.has("error")) {
                    mProgressDialog.dismiss();
                    if (com.dorvavio.droid.common.utils.CommonUtils.hasErrorMessage(responseError)) {
                        CommonPopupDialog commonDialog = new CommonPopupDialog(context);
                        commonDialog.createDialog(null,
                                CommonUtils.convertJsonToClass(jsonResponse.toString(), ErrorModel.class).getError().getMessage().toString(),
                                getResources().getString(R.string.button_text_ok), null, true);
                        commonDialog.show();
                    } else {
                        CommonUtils.showServiceOffDialog(context);
                    }
                } else {
                    mProgressDialog.dismiss();
                    CommonUtils.showServiceOffDialog(context);
                }
            } catch (JSONException e) {
                mProgressDialog.dismiss();
                CommonUtils.showServiceOffDialog(context);
            }
        }
    };

    /**
     * Parses the raw response straight into TransactionDetailModel. Any status other than
     * "success" (case-insensitive), or a null model, finishes with no result, so the caller
     * receives the default cancelled result.
     */
    ServiceCallBack.ServiceListener transactionStatusCallback = new ServiceCallBack.ServiceListener() {
        @Override
        public void onSuccess(Object responseObject) {
            progressDialog(false);
            try {
                transactionDetailModel = CommonUtils.convertJsonToClass(responseObject.toString(),
                        TransactionDetailModel.class);
                if (transactionDetailModel != null && "success".equalsIgnoreCase(transactionDetailModel.getStatus())) {
                    // logged-in users get the card saved to their express settings first
                    if (isLogin) {
                        setAsDefaultService(transactionDetailModel);
                    } else {
                        setTransactionDetail(transactionDetailModel);
                    }
                } else {
                    finish();
                }
            } catch (Exception e) {
                // setAsDefaultService may have put up its loading dialog before failing.
                progressDialog(false);
                // Records a usage-error analytics event before the error dialog is shown.
                CommonUtils.setAnalyticsForUsageError("Payment", "Payment service error", "SERVER_ERROR");
                errorHandler(null);
            }
        }

        @Override
        public void onFailure(String responseError) {
            progressDialog(false);
            CommonUtils.setAnalyticsForUsageError("Payment", "Payment service error", "SERVER_ERROR");
            errorHandler(null);
        }
    };

    /**
     * Builds {"userInfo":{"email"}, "transaction":{card fields, "billingAddress":{...}},
     * "userId"}. Email and userId come from the profile JSON cached in preferences, so that
     * profile must be present and parsable, or model access fails.
     */
    public String setPostData(TransactionDetailModel geModel) {
        String returnResponse = "";

        UserProfileModel model = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(BAMSWebViewActivity.this),
                UserProfileModel.class);

        transaction = new JSONObject();
        postBody = new JSONObject();
        userInfoObject = new JSONObject();
        billingAddress = new JSONObject();

        try {

            billingAddress.put("address1", geModel.getPaymentCard().getAddress1());
            billingAddress.put("address2", geModel.getPaymentCard().getAddress2());
            billingAddress.put("city", geModel.getPaymentCard().getCity());
            billingAddress.put("state", geModel.getPaymentCard().getState());
            billingAddress.put("postalCode", geModel.getPaymentCard().getZip());
            billingAddress.put("country", geModel.getPaymentCard().getCountry());

            String nameOnCard = geModel.getPaymentCard().getNameOnCard();
            // The name is split on single spaces. "Jane Q Doe" gives firstName "Jane" and lastName
            // "Q". A one-word name has no lastName, so no lastName key is written.
            String[] cardHolderName = nameOnCard.split(" ");// str array containing all the words of string

            String firstName = cardHolderName[0];//first name
            String lastName = cardHolderName.length > 1 ? cardHolderName[1] : null; //last name


            billingAddress.put("firstName", firstName);
            billingAddress.put("lastName", lastName);

            transaction.put("cardType", geModel.getPaymentCard().getCardType());
            // Chooses the action: a checked default box gives "default". Otherwise a pending
            // IS_EDIT flag gives "update" and is cleared, so it applies to one request only; with
            // neither, the action is "add".
            if (isDefaultCard) {
                transaction.put("isDefault", "true");
                transaction.put("action", "default");
            } else {
                if (PreferenceManager.IS_EDIT.getBooleanValue(context)) {
                    transaction.put("isDefault", "false");
                    transaction.put("action", "update");
                    PreferenceManager.IS_EDIT.setBooleanValue(context, false);
                } else {
                    transaction.put("isDefault", "false");
                    transaction.put("action", "add");
                }
            }
            transaction.put("cardToken", geModel.getPaymentCard().getPaymentToken());
            transaction.put("nameOnCard", geModel.getPaymentCard().getNameOnCard());
            transaction.put("expirationMonth", geModel.getPaymentCard().getExpMonth());
            transaction.put("expirationYear", geModel.getPaymentCard().getExpYear());
            transaction.put("billingAddress", billingAddress);

            userInfoObject.put("email", model.getUserInfo().getEmail());
            postBody.put("userInfo", userInfoObject);
            postBody.put("transaction", transaction);
            postBody.put("userId", model.getUserId());
            // Only a fully built body is returned; a JSONException leaves the empty string.
            returnResponse = postBody.toString();

        } catch (JSONException e) {
            Log.e(ERROR, "a json exception was thrown", e);

        }
        return returnResponse;
    }


    /**
     * Returns the details to the caller as JSON under "paymentResult", along with "isDefaultCard",
     * with RESULT_OK, then closes the activity.
     */
    private void setTransactionDetail(TransactionDetailModel transactionDetail) {
        //return details to the calling activity
        Bundle transactionData = new Bundle();
        String result = CommonUtils.convertClassToJson(transactionDetail);
        transactionData.putString("paymentResult", result);
        transactionData.putBoolean("isDefaultCard", isDefaultCard);
        Intent intent = new Intent();
        intent.putExtras(transactionData);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(Object responseObject) {
        // The activity's own listener only hides the dialog and logs.
        progressDialog(false);
        Log.v("PaymentActivity", "onSuccess :" + responseObject + TEST);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(String responseError) {
        // Hides the dialog and records analytics, but shows no dialog to the user.
        progressDialog(false);
        CommonUtils.setAnalyticsForUsageError("Payment", "Payment service error", "SERVER_ERROR");
    }

    @Override
    public void onScreenNavigation(FragmentNavigation navigation, Bundle bundle) {
    }

    @Override
    protected boolean shouldInflateDefaultActionBarMenu() {
        // The base activity's default action-bar menu is not inflated here.
        return false;
    }

    @Override
    protected void onStackChanged(String name, int count) {
    }

    @Override
    public void setPrepopulateId() {

    }

    private void openBAMSWebViewFragment(Bundle bundle) {
        // The type's name is used as the transaction tag, and the activity registers itself to
        // receive the fragment's navigation events.
        mCurrentFragmentType = FragmentType.BAMS_WEBVIEW;
        BAMSWebViewFragment fragment = new BAMSWebViewFragment();
        fragment.setNavigationListener(this);
        fragment.setArguments(bundle);
        if (!fragment.isAdded()) {
            makeFragmentTransaction(fragment, true, mCurrentFragmentType.name());
        }
    }

    @Override
    public void onBackPressed() {
        // finish follows super, so a back press closes the activity rather than only popping the
        // fragment.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        // Marks the activity gone so late callbacks do not touch the dialog.
        isDestroy = true;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears what super saved, including fragment state, so a recreated activity rebuilds its
        // fragment from the intent in onCreate.
        outState.clear();
    }


    @Override
    public void onStop() {
        // This is also set in onStop, so progressDialog stops showing or dismissing once the
        // activity is in the background. onResume clears it when the user comes back.
        isDestroy = true;
        super.onStop();
    }

    /**
     * This method shows/display the progressDialog.
     *
     * @param showDialog boolean
     */
    public void progressDialog(boolean showDialog) {
        // Created on demand, so this method works even if onCreate's dialog was never assigned.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(this);

        if (showDialog && !isDestroy) {
            // Showing is skipped if the dialog is already up, so repeated calls do not stack
            // dialogs.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(getResources().getString(R.string.common_progress_message));
                mProgressDialog.show();
            }
        } else if (!isDestroy)
            mProgressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        isSendLoginAndLanguageAnalytics = false;
        super.onResume();
        // Cleared after super.onResume, which re-enables the progress dialog once the activity is
        // back in the foreground.
        isDestroy = false;
    }
}
