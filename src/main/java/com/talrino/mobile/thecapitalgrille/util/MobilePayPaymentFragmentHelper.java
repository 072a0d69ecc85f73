/*
 * Validates payment-form fields one at a time. Each check reads and trims the widget's text,
 * matches it against a precompiled pattern or a shared rule, and passes the verdict to
 * CommonUtils.showHideInvalidInputAlert before returning it. The caller can then combine the
 * booleans to decide whether to submit. Only the CVV check depends on the Context, which it uses
 * to read the Amex label.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.cardvalidator.CardValidationResult;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Field checks shared by the mobile pay payment screen, the saved card rows and the add card form.
 * Each check shows or hides the field's error label and returns whether the field is valid.
 */
public class MobilePayPaymentFragmentHelper {

    /**
     * Exactly three digits, e.g. "123"; "12a" or "1234" fail.
     */
    private static final Pattern CVV_3 = Pattern.compile("^\\d{3}$");
    /**
     * Exactly four digits, used only when the card type is Amex.
     */
    private static final Pattern CVV_4 = Pattern.compile("^\\d{4}$");
    /**
     * Letters, digits, spaces and the punctuation . , # ' / & -; the + also rejects an empty
     * string.
     */
    private static final Pattern ADDRESS = Pattern.compile("^[A-Za-z0-9 .,#'/&\\-]+$");
    /**
     * Letters, spaces, periods, apostrophes and hyphens only, so digits in a city name fail.
     */
    private static final Pattern CITY = Pattern.compile("^[A-Za-z .'\\-]+$");
    private static final Pattern CC_NAME = Pattern.compile("^[A-Za-z .'\\-]+$");
    /**
     * Group 1 is a month from 01 to 12 and group 2 is a two-digit year; "1/25" (no leading zero)
     * and "13/25" fail.
     */
    private static final Pattern EXP_DATE = Pattern.compile("^(0[1-9]|1[0-2])/(\\d{2})$");

    private final Context mContext;

    public MobilePayPaymentFragmentHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Amex takes a 4-digit security code, every other card type 3 digits.
     */
    public boolean isValidCvvFormat(String cardType, EditText cvvEditText, TextView errorView) {
        String cvv = cvvEditText.getText().toString().trim();
        // The card type is matched case-insensitively against the R.string.cap__amex text; a null
        // card type or null context falls back to the 3-digit rule.
        boolean isAmex = cardType != null && mContext != null
                && cardType.equalsIgnoreCase(mContext.getString(R.string.cap__amex));
        boolean isValid = isAmex ? CVV_4.matcher(cvv).matches() : CVV_3.matcher(cvv).matches();
        CommonUtils.showHideInvalidInputAlert(isValid, errorView);
        return isValid;
    }

    /** Address line 1 is required. */
    public boolean isValidAddress1(EditText address1, TextView errorView) {
        String text = address1.getText().toString().trim();
        boolean isValid = !text.isEmpty() && ADDRESS.matcher(text).matches();
        CommonUtils.showHideInvalidInputAlert(isValid, errorView);
        return isValid;
    }

    /** Address line 2 is optional; when filled it follows the address line 1 format. */
    public boolean isValidAddress2(EditText address2, TextView errorView) {
        String text = address2.getText().toString().trim();
        boolean isValid = text.isEmpty() || ADDRESS.matcher(text).matches();
        CommonUtils.showHideInvalidInputAlert(isValid, errorView);
        return isValid;
    }

    public boolean isValidCity(EditText city, TextView errorView) {
        String text = city.getText().toString().trim();
        boolean isValid = !text.isEmpty() && CITY.matcher(text).matches();
        CommonUtils.showHideInvalidInputAlert(isValid, errorView);
        return isValid;
    }

    public boolean isValidCCNumberFormat(CardValidationResult cardValidationResult, TextView errorView) {
        // A null validation result counts as invalid, so the error label is shown.
        boolean isValid = cardValidationResult != null && cardValidationResult.isValid();
        CommonUtils.showHideInvalidInputAlert(isValid, errorView);
        return isValid;
    }

    public boolean isValidCCNameFormat(EditText name, TextView errorView) {
        String text = name.getText().toString().trim();
        boolean isValid = !text.isEmpty() && CC_NAME.matcher(text).matches();
        CommonUtils.showHideInvalidInputAlert(isValid, errorView);
        return isValid;
    }

    /**
     * The expiration date is MM/YY and must not lie before the current month.
     */
    public boolean isValidExpDateFormat(EditText expDate, TextView errorView) {
        String text = expDate.getText().toString().trim();
        boolean isValid = false;
        java.util.regex.Matcher matcher = EXP_DATE.matcher(text);
        if (matcher.matches()) {
            int month = Integer.parseInt(matcher.group(1));
            // Two-digit years map into the 2000s: "00" gives 2000 and "99" gives 2099.
            int year = 2000 + Integer.parseInt(matcher.group(2));
            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence +1 to compare with the typed 1 to 12 month.
            int currentMonth = now.get(Calendar.MONTH) + 1;
            // A card stays valid through its whole expiry month: if now is month 5 of year 2030,
            // "05/30" passes and "04/30" fails.
            isValid = year > currentYear || (year == currentYear && month >= currentMonth);
        }
        CommonUtils.showHideInvalidInputAlert(isValid, errorView);
        return isValid;
    }

    public boolean isValidZipCodeFormat(EditText zipCode, TextView errorView) {
        String text = zipCode.getText().toString().trim();
        // The empty check runs first, so MobilePayUtil.isValidZipCode never sees an empty string.
        boolean isValid = !text.isEmpty() && MobilePayUtil.isValidZipCode(text);
        CommonUtils.showHideInvalidInputAlert(isValid, errorView);
        return isValid;
    }
}
