/*
 * Immutable outcome of one card check, filled in by RegexCardValidator with the number after its
 * dashes and spaces are removed. As the validator builds it, error holds one of the ERROR_ codes,
 * and error is null only for a valid result.
 */
package com.talrino.mobile.thecapitalgrille.ui.cardvalidator;

/**
 * Result of checking a credit card number: whether it is valid, the card type its prefix matched
 * and, when invalid, why.
 */
public class CardValidationResult {

    /**
     * The validator stops at the first check that fails, so a result carries exactly one of these
     * codes. ERROR_EMPTY also covers a null input or one made only of dashes and spaces.
     */
    public static final String ERROR_EMPTY = "empty";
    public static final String ERROR_NOT_NUMERIC = "notNumeric";
    public static final String ERROR_UNKNOWN_TYPE = "unknownType";
    public static final String ERROR_CHECKSUM = "checksum";

    private final String cardNumber;
    private final String cardType;
    private final boolean valid;
    private final String error;

    public CardValidationResult(String cardNumber, String cardType, boolean valid, String error) {
        this.cardNumber = cardNumber;
        this.cardType = cardType;
        this.valid = valid;
        this.error = error;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /** VISA, MASTERCARD, AMEX or DISCOVER, or null when no type matched. */
    public String getCardType() {
        return cardType;
    }

    public boolean isValid() {
        return valid;
    }

    public String getError() {
        return error;
    }
}
