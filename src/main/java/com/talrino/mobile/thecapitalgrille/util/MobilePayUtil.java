package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.room.Room;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;
import com.talrino.mobile.thecapitalgrille.interfaces.MobilePayListener;
import com.talrino.mobile.thecapitalgrille.ui.model.BlockedPaymentCode;
import com.talrino.mobile.thecapitalgrille.ui.model.UserProfileModel;
import com.talrino.mobile.thecapitalgrille.ui.view.AutoAddTextWatcher;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.ui.model.RestaurantDetail;
import com.dorvavio.droid.models.response.siteSettings.SiteConfigModel;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for the mobile pay flow: payment code parsing, spending threshold, attempt
 * blocking and card field formatting.
 */
public class MobilePayUtil {

    /**
     * Unanchored, so find() can pull a code such as 123-456-789-0 out of a longer link; the
     * possessive {3}+ changes nothing here since a digit run can never be followed by another
     * digit before the dash.
     */
    public static final String TOGET_PAYMENT_CODE_REGEX = "[\\d]{3}+[\\-][\\d]{3}+[\\-][\\d]{3}+[\\-][\\d]";
    /**
     * Anchored version of the pattern above; the whole input must be exactly three groups of three
     * digits and one final digit, joined by dashes.
     */
    public static final String VALID_PAYMENT_CODE_REGEX = "^[\\d]{3}+[\\-][\\d]{3}+[\\-][\\d]{3}+[\\-][\\d]$";

    public static final String CONNECTIVITY_ERROR = "connectivityError";
    public static final String SERVER_ERROR = "SERVER_ERROR";
    public static final String CLOSED_CHECK = "closedCheck";

    /**
     * 86,400,000 ms, which fits in int, so the int arithmetic does not overflow before widening to
     * long.
     */
    public static final long ONE_DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * 1,800,000 ms; the lockout window used by checkAvailabilityToEnterMobilePay.
     */
    public static final int HALF_HOURS_IN_MILLIS = 30 * 60 * 1000;


    /**
     * Canada 3 characters zipcode
     */
    private static final String REGEX_ZIP_CA3 = "^(?!.*[DFIOQU])[A-VXY][0-9][A-Z]$";

    /**
     * Canada 6 characters zipcode
     */
    private static final String REGEX_ZIP_CA6 = "^(?!.*[DFIOQU])[A-VXY][0-9][A-Z] ?[0-9][A-Z][0-9]$";

    /**
     * United States zipcode
     */
    private static final String REGEX_ZIP_US = "^\\d{5}$";


    /**
     * Max zip code length constant.
     */
    public static final int ZIP_CODE_MAX_LENGTH = 7;


    /**
     * Compare given amount with configured threshold amount
     *
     * @param context - current context
     * @param amount  - given amount
     * @return true -given amount is over threshold amount, false- otherwise
     */
    public static boolean isOverThreshold(Context context, float amount) {
        // Strictly greater, so an amount equal to the threshold is still allowed.
        return amount > getMaxTreshold(context);
    }

    /**
     * Check for mobile pay available or not
     *
     * @param context - current context
     * @return - true, if mobile pay enabled, else false.
     */
    public static boolean isMobilePayEnabled(Context context) {
        RestaurantDetail selectedRestaurant = CommonUtils.convertResponseStringToJsonClass(context, PreferenceManager.RESTAURANT_PREFERED.getStringValue(context), RestaurantDetail.class);
        UserProfileModel userProfileModel = CommonUtils.convertJsonToClass(PreferenceManager.USER_PROFILE.getStringValue(context), UserProfileModel.class);
        SiteConfigModel siteConfigModel = CommonUtils.getSiteConfig(context);
        // An empty, non-null role list in the site config enables the feature for everyone;
        // otherwise the stored profile must pass the settle-check test. Either way a preferred
        // restaurant with app pay enabled is required.
        return ((siteConfigModel.getSettleCheckProfileRoles() != null && siteConfigModel.getSettleCheckProfileRoles().isEmpty()) || (userProfileModel != null && CommonUtils.isEnableSettleCheck(userProfileModel, context))) && selectedRestaurant != null && selectedRestaurant.isAppPayEnabled();

    }

    /**
     * Get the maximum threshold amount that API can accept. NOTE: Registration flow will not have restaurant selected. use other function to check
     *
     * @param context current context
     * @return maximum threshold amount that API can accept for particular restaurant.
     */
    public static int getMaxTreshold(Context context) {

        // Null when no restaurant is stored, as in registration; then the site value is returned.
        RestaurantDetail selectedRestaurant = CommonUtils.convertResponseStringToJsonClass(context, PreferenceManager.RESTAURANT_PREFERED.getStringValue(context), RestaurantDetail.class);
        int siteThershold = CommonUtils.getSiteConfig(context).getmPayMaxThreshold();
        int restaurantThershold = 0;
        if (selectedRestaurant != null) {
            restaurantThershold = selectedRestaurant.getmPayMaxThreshold();
        }
        // A restaurant value of 0 means "not set" and falls back to the site value, e.g.
        // restaurant 0 and site 500 gives 500, restaurant 300 gives 300.
        if (restaurantThershold != 0) {
            return restaurantThershold;
        }
        return siteThershold;
    }

    /**
     * Show popup when unable to enter mobile pay with more amount
     *
     * @param context
     */
    public static void showAmountOverThresholdPopUp(Context context) {
        // A null context returns without showing anything, as in every popup helper here.
        if (context == null)
            return;
        String message = context.getResources().getString(R.string.exceeds_threshold_message);
        String okButtonTxt = context.getResources().getString(R.string.ok_button);
        CommonPopupDialog dialog = new CommonPopupDialog(context);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.createDialog(null, message, okButtonTxt, null, false);
        dialog.show();
    }


    /**
     * Show popup when unable to enter mobile pay with more amount
     *
     * @param context
     */
    public static void showAmountOverThresholdPopUp(Context context, CommonPopupDialog dialog, View.OnClickListener clickListener) {
        if (context == null)
            return;
        String message = context.getResources().getString(R.string.exceeds_threshold_message);
        String okButtonTxt = context.getResources().getString(R.string.ok_button);
        // The caller owns the listener, so dismissing the dialog is up to that listener.
        dialog.setOnPositiveButtonClickListener(clickListener);
        dialog.createDialog(null, message, okButtonTxt, null, false);
        dialog.show();
    }

    /**
     * Show alert on disallowed charged back mobile pay users
     *
     * @param context
     * @param dialog
     * @param clickListener
     */
    public static void showDisallowedMobilePayAlert(Context context, CommonPopupDialog dialog, View.OnClickListener clickListener) {
        if (context == null) {
            return;
        }
        String message = context.getResources().getString(R.string.charged_back_user_message);
        String okButtonTxt = context.getResources().getString(R.string.button_text_ok);

        dialog.setOnPositiveButtonClickListener(clickListener);
        dialog.createDialog(null, message, okButtonTxt, null, false);
        dialog.show();

    }

    /**
     * Show alert on disallowed charged back mobile pay users
     *
     * @param context
     */
    public static void showDisallowedMobilePayAlert(Context context) {
        if (context == null) {
            return;
        }
        String message = context.getResources().getString(R.string.charged_back_user_message);
        String okButtonTxt = context.getResources().getString(R.string.button_text_ok);
        CommonPopupDialog dialog = new CommonPopupDialog(context);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.createDialog(null, message, okButtonTxt, null, false);
        dialog.show();

    }

    /**
     * Extract the mobile pay code number from deep link.
     *
     * @param url
     * @return last path segment of the link
     */
    public static String getPaymentCodeFromLink(String url) {
        // Only the text after the last slash is returned; a trailing slash gives a non-empty
        // earlier part because split drops trailing empty strings, e.g. "a/b/" gives "b". A null
        // url throws.
        String[] urlArray = url.split("/");
        return urlArray[urlArray.length - 1];
    }

    /**
     * Check valid zip code for US and CA
     *
     * @param zipcode
     * @return boolean
     */
    public static boolean isValidZipCode(String zipcode) {
        // All three patterns are compiled and run on every call; a null zipcode throws.
        boolean CanadaZipVal3 = Pattern.compile(REGEX_ZIP_CA3)
                .matcher(zipcode)
                .matches();
        // The optional space allows both "K1A 0B1" and "K1A0B1", which is why ZIP_CODE_MAX_LENGTH
        // is 7.
        boolean CanadaZipVal6 = Pattern.compile(REGEX_ZIP_CA6)
                .matcher(zipcode)
                .matches();
        boolean USAzipVal = Pattern.compile(REGEX_ZIP_US)
                .matcher(zipcode)
                .matches();
        return (CanadaZipVal3 || CanadaZipVal6 || USAzipVal);
    }

    /**
     * Get the mobile payment code from enterd lik
     *
     * @param urlText
     * @return extracted payment code
     */
    public static String extractPaymentCodeFromLink(String urlText) {

        // Returns an empty string when no code is found, never null.
        String paymentCode = "";
        Pattern pattern = Pattern.compile(TOGET_PAYMENT_CODE_REGEX);
        Matcher matcher = pattern.matcher(urlText);
        if (matcher.find()) {
            paymentCode = matcher.group(0);
        }
        return paymentCode;
    }

    /**
     * Check valid mobile payment code with payment code pattern
     *
     * @param paymentCode
     * @return true - if entered mobile pay is valid else false
     */
    public static boolean isValidPaymentCode(String paymentCode) {
        boolean PaymentCodeFormat = Pattern.compile(VALID_PAYMENT_CODE_REGEX)
                .matcher(paymentCode)
                .matches();

        return PaymentCodeFormat;
    }

    /***
     * Only alpha numeric characters
     */
    public static final InputFilter ONLY_ALPHA_NUMERIC = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // only eng or num characters
            if (!source.toString().matches("^[a-zA-Z0-9]*$")) {
                // Rejects the whole inserted chunk if any character fails, so a paste with one bad
                // character inserts nothing; returning null keeps the input as typed.
                return "";
            }
            return null;
        }
    };


    /***
     * Only numeric characters
     */
    public static final InputFilter ONLY_NUMERIC = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // only digits
            if (!source.toString().matches("^[0-9]*$")) {
                return "";
            }
            return null;
        }
    };

    /***
     * Only alpha numeric characters and spaces
     */
    public static final InputFilter ONLY_ALPHA_NUMERIC_CANADA = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // only eng, num or space characters
            if (!source.toString().matches("^[a-zA-Z0-9 ]*$")) {
                return "";
            }
            return null;
        }
    };

    /**
     * Get the site configured mobile pay threshold amount.
     */
    public static int getMaxThreshold(Context context) {
        // Unlike getMaxTreshold, this ignores any restaurant value and returns only the site
        // setting.
        return CommonUtils.getSiteConfig(context).getmPayMaxThreshold();
    }

    /**
     * Check if user can enter on MobilePay screen or not.
     *
     * @param context
     * @param mobilePayListener
     */
    public static void checkAvailabilityToEnterMobilePay(Context context, MobilePayListener.EnterMobilePayInterface mobilePayListener) {
        int attemptCount = PreferenceManager.M_PAY_ATTEMPT.getIntegerValue(context);
        int attemptsThreshold = getAttemptThreshold(context);
        Calendar cal = Calendar.getInstance();
        Calendar savedTime = getMPayBlockedTime(context);

        // Blocking needs a nonzero threshold, enough attempts and a stored block time; a missing
        // block time always lets the user in.
        if (attemptsThreshold != 0 && attemptCount >= attemptsThreshold && savedTime != null) {
            long timeDiff = cal.getTimeInMillis() - savedTime.getTimeInMillis();
            // Entry opens again only after more than 30 minutes; exactly 30 minutes still fails.
            if (timeDiff > HALF_HOURS_IN_MILLIS) {
                mobilePayListener.onAvailableToEnterCode();
            } else {
                mobilePayListener.onFailureToEnterCode();
            }
        } else {
            mobilePayListener.onAvailableToEnterCode();
        }
    }


    /**
     * Reset mobile pay code attempt count and blocked time to initial.
     *
     * @param context
     */
    public static void resetMobilePayChargeBackData(Context context) {
        PreferenceManager.M_PAY_ATTEMPT.setIntegerValue(context, 0);
        // 0 is read back as "no block time" by getMPayBlockedTime.
        PreferenceManager.M_PAY_BLOCKED_TIME.setLongValue(context, 0);
    }


    /**
     * Get the stored blocked time of the MobilePay enter code screen.
     *
     * @param context
     * @return blocked time, or null if none is stored
     */
    private static Calendar getMPayBlockedTime(Context context) {
        Calendar blockedTime = Calendar.getInstance();
        long blocked = PreferenceManager.M_PAY_BLOCKED_TIME.getLongValue(context);
        // Zero or negative stored values mean no block.
        if (blocked > 0) {
            blockedTime.setTimeInMillis(blocked);
        } else {
            return null;
        }
        return blockedTime;
    }

    /**
     * Get the number of attempts that user can enter mobile pay code
     *
     * @param mContext
     * @return configured attempt count, or 3 if none is configured
     */
    public static int getAttemptThreshold(Context mContext) {
        SiteConfigModel siteConfig = CacheUtils.getSiteConfig(mContext);
        if (siteConfig != null && siteConfig.getmPayAttemptsThreshold() != 0) {
            return siteConfig.getmPayAttemptsThreshold();
        } else {
            // Default used when site config is missing or its threshold is 0.
            return 3;
        }
    }

    /**
     * Custom filter to allow only digits and Dash(-)
     */
    public static InputFilter filterOnlyDigitAndDash() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                boolean allowed = true;
                for (int i = start; i < end; i++) {
                    // Checks the whole source, not the current char, so any chunk containing a
                    // dash is accepted in full, including letters next to it.
                    if (source.toString().contains("-")) {
                        break;
                    } else if (!Character.isDigit(source.charAt(i))) {
                        allowed = false;
                        break;
                    }
                }
                // allow charSequence
                return allowed ? null : "";
            }
        };
    }

    /**
     * To build CVV help tooltip
     *
     * @param tooltip
     * @param anchorIconView
     */
    public static void setCvvTooltip(SimpleTooltip.Builder tooltip, ImageView anchorIconView) {
        tooltip.anchorView(anchorIconView)
                .contentView(R.layout.tooltip_cvv_layout)
                .gravity(Gravity.START)
                .animated(false)
                .transparentOverlay(true)
                .showArrow(false)
                .margin(R.dimen.margin_0dp);

    }


    /**
     * Set pattern for American express card
     *
     * @param cvvEditText     cvv edittext
     * @param ccAutoAddWather TextWatcher
     * @param ccEditTxt       CCnumber edittext
     */
    private static void setCCFieldAmexFormat(EditText cvvEditText, AutoAddTextWatcher ccAutoAddWather, EditText ccEditTxt) {
        // Amex layout: 4-digit CVV, dashes after positions 4 and 10, and 15 digits plus 2 dashes
        // gives 17.
        cvvEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        ccAutoAddWather.setmArray_pos(4, 10);
        ccEditTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
    }


    /**
     * Set pattern for Default card
     *
     * @param cvvEditText     cvv edittext
     * @param ccAutoAddWather TextWatcher
     * @param ccEditTxt       CCnumber edittext
     */
    private static void setCCFieldDefaultFormat(EditText cvvEditText, AutoAddTextWatcher ccAutoAddWather, EditText ccEditTxt) {
        // Default layout: 3-digit CVV, dashes at 4, 8 and 12, and 16 digits plus 3 dashes gives
        // 19.
        cvvEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        ccAutoAddWather.setmArray_pos(4,
                8,
                12);
        ccEditTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
    }

    /**
     * This function is responsible to control edit text prefix for CC field
     *
     * @param selectedCardName  CC card name
     * @param ccCvvEdittext     cvv edit text
     * @param ccEditTxt         cc edit text
     * @param ccAutoAddWather CC autoadd listener
     *                          autoadd listener
     */
    public static void controlCCFieldFormat(String selectedCardName, EditText ccCvvEdittext,
                                            EditText ccEditTxt,
                                            AutoAddTextWatcher ccAutoAddWather) {
        // Only the Amex card name selects the Amex layout; any other, empty or null name selects the
        // default.
        if (!CommonUtils.isEmptyTextOrNull(selectedCardName)
                && selectedCardName.equals(ccEditTxt.getContext().getResources().getString(R.string.cap__amex))) {
            setCCFieldAmexFormat(ccCvvEdittext, ccAutoAddWather, ccEditTxt);
        } else {
            setCCFieldDefaultFormat(ccCvvEdittext, ccAutoAddWather, ccEditTxt);
        }
    }

    /**
     * Format Credit card number to match - and insert to edit text field after scaning cc automatically
     *
     * @param ccno         scaned card number
     * @param cardTypeName Selected card type
     * @param context      current activity context
     * @return Formated credit cardnumber
     */
    public static String setScanResultCCNumber(String ccno, String cardTypeName, Context context) {
        StringBuilder formatedString = new StringBuilder();
        for (int i = 0; i < ccno.length(); i++) {
            formatedString.append(ccno.charAt(i));
            if (cardTypeName.equals(context.getResources().getString(R.string.cap__amex))) {
                // Lengths include already inserted dashes: Amex gives 4-6-5, e.g.
                // 3782-822463-10005; others give 4-4-4-4.
                if (formatedString.length() == 4 || formatedString.length() == 11) {
                    formatedString.append("-");
                }
            } else {
                if (formatedString.length() == 4 || formatedString.length() == 9 ||
                        formatedString.length() == 14) {
                    formatedString.append("-");
                }
            }
        }
        return formatedString.toString();
    }

    /**
     * Save the mobile payment code error count to the database. this data will be remove after 24 hours
     *
     * @param context current context
     * @param code    Mobile payment code which has error
     */
    public static void setErrorMobilePayToDatabase(Context context, String code) {
        // A new Room instance is built on every call and queries run on the calling thread.
        AppDatabase mAppDB = Room.databaseBuilder(context, AppDatabase.class, "blocked-payment-code")
                .allowMainThreadQueries()
                .build();
        BlockedPaymentCode existingCode = mAppDB.blockedPaymentCodeDAO().loadByCode(code);
        if (existingCode != null) {
            // A repeat error bumps the count and restarts its 24-hour expiry from now.
            existingCode.errorCount = existingCode.errorCount + 1;
            existingCode.errorTime = Calendar.getInstance().getTimeInMillis();
            mAppDB.blockedPaymentCodeDAO().update(existingCode);
        } else {
            BlockedPaymentCode blockedCode = new BlockedPaymentCode();
            blockedCode.code = code;
            blockedCode.errorCount = 1;
            blockedCode.errorTime = Calendar.getInstance().getTimeInMillis();
            mAppDB.blockedPaymentCodeDAO().insert(blockedCode);
        }
        mAppDB.close();
    }


    /**
     * Remove the expired codes from database and check for stored code is having errors more than configured count
     *
     * @param context
     * @param code
     * @return true if the code has more error than confiured.
     */
    public static boolean isPaymentCodeBlocked(Context context, String code) {
        AppDatabase mAppDB = Room.databaseBuilder(context, AppDatabase.class, "blocked-payment-code")
                .allowMainThreadQueries()
                .build();

        // Rows whose last error is older than 24 hours are purged before the lookup, so old errors
        // never count.
        long waitTime = Calendar.getInstance().getTimeInMillis() - ONE_DAY_IN_MILLIS;
        mAppDB.blockedPaymentCodeDAO().deleteExpiredCode(waitTime);

        BlockedPaymentCode blockedCode = mAppDB.blockedPaymentCodeDAO().loadByCode(code);
        mAppDB.close();
        // Uses the same threshold as entry attempts, 3 by default.
        if (blockedCode != null && blockedCode.errorCount >= MobilePayUtil.getAttemptThreshold(context)) {
            return true;
        }
        return false;
    }


}
