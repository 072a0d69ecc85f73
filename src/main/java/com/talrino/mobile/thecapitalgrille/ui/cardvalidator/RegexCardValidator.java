/*
 * Checks a card number in a fixed order: strip dashes and spaces, reject an empty result, reject
 * non-digits, find the first type pattern that matches, then run the Luhn sum. Each failure
 * returns at once with its ERROR_ code, and the card type is filled in only after a pattern has
 * matched.
 */
package com.talrino.mobile.thecapitalgrille.ui.cardvalidator;

import java.util.regex.Pattern;

/**
 * Validates a credit card number by the number pattern of each accepted card type and the Luhn
 * checksum. Dashes and spaces in the input are ignored.
 */
public class RegexCardValidator {

    private static final String[] CARD_TYPES = {"VISA", "MASTERCARD", "AMEX", "DISCOVER"};
    /**
     * Each pattern checks both the leading digits and the total length. For example, 4 followed by
     * 12 or 15 digits gives 13 or 16 in all, 34 or 37 plus 13 digits gives 15, and the 5x, 2xxx
     * and 6x prefixes require 16.
     */
    private static final Pattern[] CARD_PATTERNS = {
            Pattern.compile("^4\\d{12}(\\d{3})?$"),
            Pattern.compile("^(5[1-5]\\d{14}|2(2[2-9]\\d|[3-6]\\d\\d|7[01]\\d|720)\\d{12})$"),
            Pattern.compile("^3[47]\\d{13}$"),
            Pattern.compile("^6(011|5\\d\\d|4[4-9]\\d|22\\d)\\d{12}$")
    };
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");

    private RegexCardValidator() {
    }

    public static CardValidationResult isValid(String number) {
        // A null input is treated like an empty one, so it reports ERROR_EMPTY instead of
        // throwing; for example, "12-34 56" becomes "123456".
        String cardNumber = number == null ? "" : number.replace("-", "").replace(" ", "");
        if (cardNumber.isEmpty()) {
            return new CardValidationResult(cardNumber, null, false, CardValidationResult.ERROR_EMPTY);
        }
        if (!DIGITS.matcher(cardNumber).matches()) {
            return new CardValidationResult(cardNumber, null, false, CardValidationResult.ERROR_NOT_NUMERIC);
        }
        String cardType = null;
        for (int i = 0; i < CARD_PATTERNS.length; i++) {
            if (CARD_PATTERNS[i].matcher(cardNumber).matches()) {
                cardType = CARD_TYPES[i];
                break;
            }
        }
        if (cardType == null) {
            return new CardValidationResult(cardNumber, null, false, CardValidationResult.ERROR_UNKNOWN_TYPE);
        }
        if (!passesLuhn(cardNumber)) {
            return new CardValidationResult(cardNumber, cardType, false, CardValidationResult.ERROR_CHECKSUM);
        }
        return new CardValidationResult(cardNumber, cardType, true, null);
    }

    private static boolean passesLuhn(String digits) {
        int sum = 0;
        boolean doubleIt = false;
        // Walks from the rightmost digit and doubles every second digit, taking 9 off any doubled
        // value above 9. For "18", the 8 stays 8 and the 1 doubles to 2, giving a sum of 10, which
        // passes.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
