/*
 * Decides whether the signed-in user's saved payment cards still need acknowledgement, and sends
 * bulk accept or delete requests for them. The check needs two things: the site configuration must
 * turn the mandate on, and at least one card in the stored user profile must have its accepted
 * flag false. getCreditCardList is the single reader of the stored card list, and both checks
 * filter its result. acceptAllCards and deleteAllCards each build one CreditDebitCardDetails
 * request for the whole profile and pass it to callUpdateCardService. The result goes back through
 * the caller's listener.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.network.service.PaymentService;
import com.talrino.mobile.thecapitalgrille.ui.activity.SettingsActivity;
import com.talrino.mobile.thecapitalgrille.ui.model.CardUserInfo;
import com.talrino.mobile.thecapitalgrille.ui.model.CreditDebitCardDetails;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.common.exception.BaseException;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.CreditCardSubmitModel;
import com.dorvavio.droid.talrino.ui.model.TransactionCreditCardModel;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import java.util.ArrayList;
import java.util.List;

public class CardAcknowledgementUtils {
    /**
     * Action values written into the request's transaction; one request covers every saved card
     * instead of one call per card.
     */
    public static final String UPDATE_ALL_CARD = "updateallcards";
    public static final String DELETE_ALL_CARD = "deleteallcards";

    // Client types sent with calls that require card acknowledgement
    public static class AcceptClientType {

        /**
         * Of these client types, only PROFILE_EDIT_CARD is used in this class, by the bulk accept
         * request.
         */
        public static final String PROFILE_ADD_CARD = "app-profile-addcard";
        public static final String PROFILE_EDIT_CARD = "app-profile-editcard";
        public static final String GIFTCARD_NEW_CARD = "app-giftcard-newcard";
        public static final String GIFTCARD_SAVED_CARD = "app-giftcard-savedcard";
        public static final String MPAY_NEW_CARD = "app-mobilepay-tokenize";
        public static final String MPAY_SAVED_CARD = "app-mpay-savedcard";
    }

    /**
     * Returns null, not an empty list, when the context is null, no profile is stored, the profile
     * has no user info or card list, or that list is empty. Callers must check for null before
     * iterating.
     */
    public static List<CreditCardSubmitModel> getCreditCardList(Context context) {
        UserProfileModel userProfileModel = CommonUtils.getUserProfile(context);
        List<CreditCardSubmitModel> creditCardModels = null;
        if (context != null) {
            if (userProfileModel != null) {
                if (userProfileModel.getUserInfo() != null && userProfileModel.getUserInfo().getCardsList() != null) {
                    if (!userProfileModel.getUserInfo().getCardsList().isEmpty()) {
                        creditCardModels = userProfileModel.getUserInfo().getCardsList();
                    }
                }
            }
        }
        return creditCardModels;
    }

    /**
     * Mandate check comes first, so with the mandate off this is false even if cards are
     * unaccepted. Otherwise it stops at the first card whose isAccepted is false; for cards
     * [accepted, not accepted, accepted] it returns true on the second.
     */
    public static boolean hasNotAcceptedCard(Context context) {
        if (!isCardAcknowledgementMandate(context)) {
            return false;
        }
        List<CreditCardSubmitModel> creditCardModels = getCreditCardList(context);
        if (creditCardModels != null && !creditCardModels.isEmpty()) {
            for (CreditCardSubmitModel creditCardModel : creditCardModels) {
                if (!creditCardModel.isAccepted()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A missing site configuration counts as the mandate being off.
     */
    public static boolean isCardAcknowledgementMandate(Context context) {
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(context);
        return siteConfigModel != null && siteConfigModel.isEnableSavedCardMandate();
    }

    /**
     * Shows nothing when the preference flag is already true. This method only reads that flag and
     * never sets it.
     */
    public static void showPaymentSettingsDialog(final Context context) {
        if (!PreferenceManager.IS_CARD_ACKNOWLEDGEMENT_UPDATE_DIALOG_SHOWED.getBooleanValue(context)) {
            CommonPopupDialog dialog = new CommonPopupDialog(context);
            dialog.createDialog(context.getResources().getString(R.string.card_acknowledgement_dialog_title),
                    context.getResources().getString(R.string.card_acknowledgement_dialog_message),
                    context.getResources().getString(R.string.continuetext), null, false);
            dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent cardIntent = new Intent(context, SettingsActivity.class);
                    // Extra flag that lets SettingsActivity tell it was opened from this dialog.
                    cardIntent.putExtra("intentFromCardAcknowledgement", true);
                    context.startActivity(cardIntent);
                }
            });
            dialog.show();
        }

    }

    /**
     * Unlike getCreditCardList, this never returns null; a missing or empty card list gives an
     * empty list. It does not check the mandate flag.
     */
    public static List<CreditCardSubmitModel> getNotAcceptedCards(Context context) {
        List<CreditCardSubmitModel> creditCardModels = getCreditCardList(context);
        List<CreditCardSubmitModel> notAcceptedCards = new ArrayList<>();
        if (creditCardModels != null && !creditCardModels.isEmpty()) {
            for (CreditCardSubmitModel creditCardModel : creditCardModels) {
                if (!creditCardModel.isAccepted()) {
                    notAcceptedCards.add(creditCardModel);
                }
            }
        }
        return notAcceptedCards;
    }

    public static void acceptAllCards(Context context, ServiceCallBack.ServiceListener serviceListener) {
        callUpdateCardService(context, getRequestDataForAcceptAllCard(context), serviceListener);
    }

    public static void deleteAllCards(Context context, ServiceCallBack.ServiceListener serviceListener) {
        callUpdateCardService(context, getRequestDataForDeleteAllCard(context), serviceListener);
    }

    /**
     * Returns a bare CreditDebitCardDetails, with no user id, user info or transaction, when the
     * context or stored profile is null.
     */
    private static CreditDebitCardDetails getRequestDataForAcceptAllCard(Context context) {
        CreditDebitCardDetails creditDebitCardDetails = new CreditDebitCardDetails();

        if (context != null && CommonUtils.getUserProfile(context) != null) {
            UserProfileModel userProfileModel = CommonUtils.getUserProfile(context);

            CardUserInfo cardUserInfo = new CardUserInfo();

            // userProfileModel cannot be null here after the outer check, so the else branch only
            // returns the bare request.
            if (userProfileModel != null) {
                cardUserInfo.setEmail(userProfileModel.getUserInfo().getEmail());
            } else {
                return creditDebitCardDetails;
            }

            TransactionCreditCardModel transaction = new TransactionCreditCardModel();
            transaction.setAction(UPDATE_ALL_CARD);
            // The accepted flag is sent as the string "true", not as a boolean.
            transaction.setIsAccepted("true");

            transaction.setAcceptClientType(CardAcknowledgementUtils.AcceptClientType.PROFILE_EDIT_CARD);


            creditDebitCardDetails.setUserId(userProfileModel.getUserId());
            creditDebitCardDetails.setUserInfo(cardUserInfo);
            creditDebitCardDetails.setTransaction(transaction);
        }
        return creditDebitCardDetails;
    }

    /**
     * The delete request carries only the action, with no accepted flag or client type. It reads
     * the stored profile and its user info with no null checks, so both must be present.
     */
    private static CreditDebitCardDetails getRequestDataForDeleteAllCard(Context context) {
        UserProfileModel userProfileModel = CommonUtils.getUserProfile(context);
        CardUserInfo cardUserInfo = new CardUserInfo();
        cardUserInfo.setEmail(userProfileModel.getUserInfo().getEmail());

        TransactionCreditCardModel transaction = new TransactionCreditCardModel();
        transaction.setAction(DELETE_ALL_CARD);

        CreditDebitCardDetails creditDebitCardDetails = new CreditDebitCardDetails();
        creditDebitCardDetails.setUserId(userProfileModel.getUserId());
        creditDebitCardDetails.setUserInfo(cardUserInfo);
        creditDebitCardDetails.setTransaction(transaction);
        return creditDebitCardDetails;
    }

    /**
     * A BaseException thrown when the call is made is turned into the service-off dialog. Results
     * of a call that starts normally reach only serviceListener.
     */
    private static void callUpdateCardService(Context context, CreditDebitCardDetails creditDebitCardDetails,
                                              ServiceCallBack.ServiceListener serviceListener) {
        try {
            PaymentService.getInstance().updateCardProfile(context, creditDebitCardDetails, serviceListener);
        } catch (BaseException e) {
            CommonUtils.showServiceOffDialog(context);
        }
    }
}
