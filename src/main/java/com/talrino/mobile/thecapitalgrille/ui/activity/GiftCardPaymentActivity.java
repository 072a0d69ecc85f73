/*
 * Runs the gift-card payment flow: it shows either the payment fragment or the order review
 * fragment, and opens a BAMS web view when a fragment asks for a card action through
 * onScreenNavigation. The chosen action is kept in mFragmentNavigation. openBAMSSession copies the
 * order amount, order id and card data from the bundle into fields and sets the session's
 * correlation and customer ids on BamsController. onGetSession then reads all of these to build
 * the web view request. The web view is started from the payment fragment, so its result goes back
 * there.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.interfaces.ScreenNavigation;
import com.talrino.mobile.thecapitalgrille.ui.enums.FragmentNavigation;
import com.talrino.mobile.thecapitalgrille.ui.fragments.AddCreditCardFragment;
import com.talrino.mobile.thecapitalgrille.ui.fragments.GiftCardOrderReview;
import com.talrino.mobile.thecapitalgrille.ui.fragments.GiftCardPaymentFragment;
import com.talrino.mobile.thecapitalgrille.ui.navigationDrawer.NavigationDrawerController;
import com.talrino.mobile.thecapitalgrille.util.CommonUtils;
import com.talrino.mobile.thecapitalgrille.util.aep.AEPUtils;
import com.loopj.android.http.RequestParams;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;
import com.dorvavio.droid.talrino.ui.model.SessionTokenModel;
import com.dorvavio.droid.talrino.util.BamsController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GiftCardPaymentActivity extends AbstractBaseActivity implements ScreenNavigation {

    /**
     * Constant names double as fragment tags, as back-stack names read back by onStackChanged, and
     * as the value written to LAST_FRAGMENT.
     */
    public enum FragmentType {

        PAYMENT,

        CREDITCARD,

        SAVEDCARD,

        GIFT_CARD_ORDER_REVIEW,

        ADD_CREDIT_CARD
    }

    /**
     * Intent extra key; when its boolean is true, onCreate opens the order review with the whole
     * extras bundle instead of the payment screen.
     */
    public static final String IS_TO_CONFIRMATION = "IS_TO_CONFIRMATION";

    private NavigationDrawerController mNavigationDrawerController;

    /**
     * Which card action the BAMS request is for; onScreenNavigation sets it just before
     * openBAMSSession, and onGetSession reads it to pick the page action.
     */
    private FragmentNavigation mFragmentNavigation;

    /**
     * Type of the fragment on screen, set by each open method and by onStackChanged; onResume
     * stores its name and onBackPressed checks it.
     */
    private FragmentType mCurrentFragmentType;

    /**
     * amountDue and orderId come from openBAMSSession's bundle and are sent only for the
     * CREDITCARD purchase.
     */
    private String amountDue;

    private String orderId;

    /**
     * Card-update data from openBAMSSession's bundle, read only by getUpdateCcUrl on the EDITCARD
     * path.
     */
    private Bundle bundleUpdateCC;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        // When the Google Play Services check fails, creation stops here, before the drawer and
        // any fragment are set up.
        if (!CommonUtils.checkGooglePlayServices(this)) {
            return;
        }
        mNavigationDrawerController = new NavigationDrawerController(this);
        init();
        final Bundle paymentBundle = getIntent().getExtras();
        // A missing IS_TO_CONFIRMATION key reads as false, so the payment screen is the default.
        if (paymentBundle.getBoolean(IS_TO_CONFIRMATION)){
            openGiftCardOrderConfirmation(paymentBundle);
        } else {
            mFooterView.setVisibility(View.GONE);
            openPaymentFragment();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AEPUtils.lifecyclePause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Clearing after super drops everything the superclass wrote into the bundle, so a
        // recreated activity starts without saved fragment state and onCreate builds its screen
        // again.
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AEPUtils.lifecycleStart(this);

        // The logged-in flag sent to BamsController follows the stored user id: a non-empty id
        // gives "Y", otherwise the id is cleared and the flag is "N".
        final String userId = PreferenceManager.PREF_USERID.getStringValue(this);
        if(!CommonUtils.isEmptyTextOrNull(userId)) {
            BamsController.getInstance(this).setUserId(userId);
            BamsController.getInstance(this).setIsUserLoggedIn("Y");
        } else {
            BamsController.getInstance(this).setUserId("");
            BamsController.getInstance(this).setIsUserLoggedIn("N");
        }

        // LAST_FRAGMENT is a shared preference, so the gift cards activity compares against the
        // value written here when it resumes.
        PreferenceManager.LAST_FRAGMENT.setStringValue(this, mCurrentFragmentType.name());
        if(mNavigationDrawerController!=null) {
            mNavigationDrawerController.refreshUserdata();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mNavigationDrawerController!=null) {
            mNavigationDrawerController.close();
        }
    }

    @Override
    public void onPostCreate(@Nullable final Bundle savedInstanceState, @Nullable final PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if(mNavigationDrawerController!=null) {
            mNavigationDrawerController.syncState();
        }
    }

    /**
     * Reuses a fragment already registered under the PAYMENT tag, creates one with this activity
     * as its navigation listener only when none is found, and adds it only if it is not already
     * added.
     */
    private void openPaymentFragment() {
        mFooterView.setVisibility(View.GONE);
        mCurrentFragmentType = FragmentType.PAYMENT;
        GiftCardPaymentFragment paymentFragment = getPaymentFragment();

        if (paymentFragment == null) {
            paymentFragment = new GiftCardPaymentFragment();
            paymentFragment.setNavigationListener(this);
        }

        if (!paymentFragment.isAdded()) {
            makeFragmentTransaction(paymentFragment, false, mCurrentFragmentType.name());
        }
    }

    /**
     * Tag lookup used by openPaymentFragment and onGetSession; returns null when no fragment has
     * the tag or the fragment is of another class.
     */
    private GiftCardPaymentFragment getPaymentFragment() {
        Fragment paymentFragment = getFragment(FragmentType.PAYMENT.name());

        if (paymentFragment != null && paymentFragment instanceof GiftCardPaymentFragment) {
            return (GiftCardPaymentFragment) paymentFragment;
        }
        return null;
    }

    /**
     * On a reused fragment the new values are merged into its existing arguments with putAll, so
     * keys in bundle overwrite same-named ones and all other keys stay.
     */
    private void openGiftCardOrderConfirmation(final Bundle bundle) {
        mCurrentFragmentType = FragmentType.GIFT_CARD_ORDER_REVIEW;
        GiftCardOrderReview giftCardOrderReview = getGiftCardOrderConfirmation();

        if (giftCardOrderReview == null) {
            giftCardOrderReview = new GiftCardOrderReview();
            giftCardOrderReview.setNavigationListener(this);
        }

        if(giftCardOrderReview.getArguments() != null){
            giftCardOrderReview.getArguments().putAll(bundle);
        } else {
            giftCardOrderReview.setArguments(bundle);
        }

        if (!giftCardOrderReview.isAdded()) {
            makeFragmentTransaction(giftCardOrderReview, false, mCurrentFragmentType.name());
        }
    }

    private GiftCardOrderReview getGiftCardOrderConfirmation() {
        Fragment gcConfirmationFragment = getFragment(FragmentType.GIFT_CARD_ORDER_REVIEW.name());

        if (gcConfirmationFragment != null && gcConfirmationFragment instanceof GiftCardOrderReview) {
            return (GiftCardOrderReview) gcConfirmationFragment;
        }
        return null;
    }

    private AddCreditCardFragment getAddCreditCardFragment() {
        Fragment addCreditCardFragment = getFragment(FragmentType.ADD_CREDIT_CARD.name());

        if (addCreditCardFragment != null && addCreditCardFragment instanceof AddCreditCardFragment) {
            return (AddCreditCardFragment) addCreditCardFragment;
        }
        return null;
    }

    /**
     * Builds the BAMS web view request for the action in mFragmentNavigation and starts
     * BAMSWebViewActivity through the payment fragment. The same fields go into two forms:
     * bamsParams, passed as the requestParams extra, and a query string in params. For EDITCARD
     * the query string is replaced by the full URL from getUpdateCcUrl. If no payment fragment is
     * attached, nothing is started.
     */
    public void onGetSession(final String sessionToken) {

        final String baseUrl = PreferenceManager.CONFIG_BAMS_WEBVIEW_URL.getStringValue(getApplicationContext());
        String redirectURL = "http://redirect.example";

        // The redirect scheme follows the configured URL: any base URL whose lowercased text
        // contains "https" gets the https redirect.
        if(baseUrl.toLowerCase().contains("https")) {
            redirectURL = "https://redirect.example";
        }

        final RequestParams bamsParams = new RequestParams();

        bamsParams.put("SessionToken", sessionToken);
        bamsParams.put("CustomerID", BamsController.getInstance(this).getUserId());
        bamsParams.put("SystemID", "TALRINO_MOBILE");
        bamsParams.put("CorrelationID", BamsController.getInstance(this).getCorrelationId());
        bamsParams.put("Language", "EN-US");
        bamsParams.put("AccoutType", "CREDIT");
        bamsParams.put("SubmitType", "");
        bamsParams.put("ConceptName", "CAPGRL");
        bamsParams.put("Agent", "mobile");
        bamsParams.put("RedirectURL", redirectURL);


        String params = "?SessionToken=" + sessionToken
                    + "&CustomerID=" + BamsController.getInstance(this).getUserId() + "&SystemID=TALRINO_MOBILE"
                    + "&CorrelationID=" + BamsController.getInstance(this).getCorrelationId() + "&Language=EN-US"
                    + "&AccoutType=CREDIT" + "&SubmitType=" + "&ConceptName=CAPGRL&Agent=mobile";

        try {
            params = params + "&RedirectURL=" + URLEncoder.encode(redirectURL, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            Log.e("ERROR", "an unsupported encoding exception was thrown", e);
        }

        // A purchase adds the order id and amount, and vaulting a saved card adds only its page
        // action. A card edit discards the string built so far for getUpdateCcUrl's URL, which
        // already starts with the base URL.
        if(mFragmentNavigation == FragmentNavigation.CREDITCARD){
            bamsParams.put("PageAction", "gcpurch");
            bamsParams.put("OrderId", orderId);
            bamsParams.put("Amount", amountDue);

            params = params + "&PageAction=gcpurch" + "&OrderId=" + orderId + "&Amount=" + amountDue;
        } else if(mFragmentNavigation == FragmentNavigation.SAVEDCARD) {
            bamsParams.put("PageAction", "vaultCard");

            params = params + "&PageAction=vaultCard";
        } else if(mFragmentNavigation == FragmentNavigation.EDITCARD) {

              params = getUpdateCcUrl(sessionToken);

        }
        // The flag is reset from the LOGIN preference here, overriding what onResume set. It is
        // appended after the branch, so every action, EDITCARD included, carries LoggedIn.
        BamsController.getInstance(this).setIsUserLoggedIn("N");
        if (PreferenceManager.LOGIN.getBooleanValue(this)) {
            BamsController.getInstance(this).setIsUserLoggedIn("Y");
        }

        params = params + "&LoggedIn=" + BamsController.getInstance(this).getIsUserLoggedIn();
        bamsParams.put("LoggedIn", BamsController.getInstance(this).getIsUserLoggedIn());

        final Intent bamsWebViewIntent = new Intent(this, BAMSWebViewActivity.class);
        final GiftCardPaymentFragment giftCardPaymentFragment = getPaymentFragment();
        if(giftCardPaymentFragment != null) {
            // For EDITCARD the URL extra holds the complete request URL; the other actions pass
            // the base URL, the query string and bamsParams as three separate extras.
            if(mFragmentNavigation == FragmentNavigation.EDITCARD) {
                bamsWebViewIntent.putExtra("URL", params);
                // Request code UPDATE_ADDRESS_CC marks a card update and START_BAMS_VIEW a purchase or
                // vault, and the results come back to the payment fragment, which started the activity.
                giftCardPaymentFragment.startActivityForResult(bamsWebViewIntent, GiftCardPaymentFragment.UPDATE_ADDRESS_CC);
            } else {
                bamsWebViewIntent.putExtra("URL", baseUrl);
                bamsWebViewIntent.putExtra("webViewURL", params);
                bamsWebViewIntent.putExtra("requestParams", bamsParams);
                giftCardPaymentFragment.startActivityForResult(bamsWebViewIntent, GiftCardPaymentFragment.START_BAMS_VIEW);
            }
        }
    }

    /**
     * Builds the full ccUpdate URL from the base URL plus "?" and the card stored in
     * bundleUpdateCC under paymentInfoCreditCardDataKey. The redirect is written already encoded
     * because it does not go through URLEncoder here. A null second address line is sent as an
     * empty value; the other card fields are concatenated as returned.
     */
    private String getUpdateCcUrl(String sessionToken) {

        final String baseUrl = PreferenceManager.CONFIG_BAMS_WEBVIEW_URL.getStringValue(getApplicationContext()) + "?";
        String customerName;

        String redirectURL = "http%3A%2F%2Fredirect.example";
        if (baseUrl.toLowerCase().contains("https")) {
            redirectURL = "https%3A%2F%2Fredirect.example";
        }

        CreditCardSubmitModel paymentInfoCreditCardData = (CreditCardSubmitModel) bundleUpdateCC.getSerializable("paymentInfoCreditCardDataKey");
        customerName = paymentInfoCreditCardData.getNameOnCard();


        String address2 = "";
        if(paymentInfoCreditCardData.getBillingAddress().getAddress2() != null) {
            address2 = paymentInfoCreditCardData.getBillingAddress().getAddress2();
        }

        return baseUrl
                + "SessionToken=" + sessionToken
                + "&CustomerID=" + BamsController.getInstance(this).getUserId()
                + "&SystemID=TALRINO_MOBILE"
                + "&RedirectURL=" + redirectURL
                + "&CorrelationID=" + BamsController.getInstance(this).getCorrelationId()
                + "&Token=" + paymentInfoCreditCardData.getPaymentCardToken()
                + "&Language=EN-US"
                + "&AccoutType=CREDIT"
                + "&PageAction=ccUpdate"
                + "&UpCustomerName=" + customerName
                + "&UpAddress=" + paymentInfoCreditCardData.getBillingAddress().getAddress1()
                + "&UpAddress2=" + address2
                + "&UpCity=" + paymentInfoCreditCardData.getBillingAddress().getCity()
                + "&UpState=" + paymentInfoCreditCardData.getBillingAddress().getState()
                + "&UpZip=" + paymentInfoCreditCardData.getBillingAddress().getZip()
                + "&UpCountry=" + paymentInfoCreditCardData.getBillingAddress().getCountry()
                + "&UpCardAlias=" + paymentInfoCreditCardData.getCardAlias()
                + "&UpExpMon=" + paymentInfoCreditCardData.getExpirationMonth()
                + "&UpExpYear=" + paymentInfoCreditCardData.getExpirationYear()
                + "&SubmitType=" + "&ConceptName=CAPGRL&Agent=mobile";
    }

    /**
     * Copies the order and card data from the bundle into fields, then parses the sessionToken
     * JSON. The correlation and customer ids are set on BamsController before onGetSession runs,
     * because it reads them back from there. If parsing gives null, no web view opens.
     */
    private void openBAMSSession(final Bundle bundle) {
        amountDue = bundle.getString("amountDue");
        orderId = bundle.getString("orderIdData");
        String sessionJson = bundle.getString("sessionToken");
        bundleUpdateCC = bundle.getBundle("updateAddressCC");

        final SessionTokenModel sessionTokenModel = CommonUtils.convertJsonToClass(sessionJson, SessionTokenModel.class);
        if (sessionTokenModel != null) {
            BamsController.getInstance(this).setCorrelationId(sessionTokenModel.getCorrelationID());
            BamsController.getInstance(this).setUserId(sessionTokenModel.getCustomerID());
            onGetSession(sessionTokenModel.getSessionToken());
        }
    }

    @Override
    public void setPrepopulateId() {
    }

    /**
     * Card actions record themselves in mFragmentNavigation before openBAMSSession, since
     * onGetSession branches on that field. Other values open a fragment or toggle the drawer, and
     * unmatched ones are ignored.
     */
    @Override
    public void onScreenNavigation(final FragmentNavigation fragType, final Bundle bundle) {
        switch (fragType) {
            case PAYMENT:
                openPaymentFragment();
                break;
            case CREDITCARD:
                mFragmentNavigation = FragmentNavigation.CREDITCARD;
                openBAMSSession(bundle);
                break;
            case SAVEDCARD:
                mFragmentNavigation = FragmentNavigation.SAVEDCARD;
                openBAMSSession(bundle);
                break;
            case EDITCARD:
                mFragmentNavigation = FragmentNavigation.EDITCARD;
                openBAMSSession(bundle);
                break;
            case GIFT_CARD_ORDER_REVIEW:
                openGiftCardOrderConfirmation(bundle);
                break;
            case HAMBURGER_MENU_ON:
                mNavigationDrawerController.openDrawer();
                break;
            case HAMBURGER_MENU_OFF:
                mNavigationDrawerController.closeDrawer();
                break;
            default:
                break;
        }
    }

    /**
     * With an empty back stack the payment screen is current. Otherwise the entry name must be a
     * FragmentType constant name, because valueOf throws IllegalArgumentException for any other
     * text.
     */
    @Override
    protected void onStackChanged(String name, int count) {
        if (count == 0) {
            mCurrentFragmentType = FragmentType.PAYMENT;
        } else {
            mCurrentFragmentType = FragmentType.valueOf(name);
        }
    }

    /**
     * Result code 93 is set only when back is pressed on the order review; from the payment screen
     * no result is set here.
     */
    @Override
    public void onBackPressed(){
        if (mCurrentFragmentType == FragmentType.GIFT_CARD_ORDER_REVIEW){
            setResult(93);
        }
        super.onBackPressed();
    }
}
