/*
 * Shared constants for the app: numeric literals, strings for form-field labels, card types,
 * analytics and preference names, and time spans in milliseconds. Extending CoreConstants makes
 * its inherited constants reachable through this class as well.
 */
package com.talrino.mobile.thecapitalgrille.util;

import com.dorvavio.droid.talrino.config.CoreConstants;

/**
 * Holds all the constants used in the application.
 */

public class Constants extends CoreConstants {

    // 1000 * 60 * 60 * 24 = 86400000 milliseconds = 24 hours
    public static final long POI_DURATION = 86400000L;
    // 10 minutes in milliseconds
    public static final long POI_UPDATE_INTERVAL = 600000L;

    // Numeric Constants
    public static final int CORS = 0;
    /**
     * CORS, ZERO and STATIC_ZERO_CONST are all 0, and ONE and STATIC_ONE_CONST are both 1, so
     * either name compares equal.
     */
    public static final int ZERO = 0;
    public static final int STATIC_ZERO_CONST = 0;
    public static final int ONE = 1;
    public static final int STATIC_ONE_CONST = 1;
    public static final int TWO = 2;

    // String Constants
    public static final String EMPTY = "";

    public static final String OLIVE = "Olive";
    public static final String CAPITAL = "Captial";

    // Credit Card Constants
    public static final String CREDIT_CARD_FIELD = "Credit card number field";
    /**
     * Plain-language labels naming the card form's fields, kept together with CREDIT_CARD_FIELD
     * above.
     */
    public static final String CARD_EXPIRATION_FIELD = "Expiration date field";
    public static final String ZIP_POSTAL_CODE_FIELD = "Zip code text field";
    public static final String COUNTRY_FIELD = "Country field";
    /**
     * Two small integer codes; UPDATE_CARD is 1 and TOKEN is 2, so they can tell apart two modes
     * in a switch or comparison.
     */
    public static final int TOKEN = 2;
    public static final int UPDATE_CARD = 1;

    // Credit Card Type
    public static final String CREDIT = "CREDIT";
    /**
     * ADD_CARD is a key string, not a card type, unlike CREDIT above.
     */
    public static final String ADD_CARD = "isAddCard";
    public static final int CARD_NAME_LENGTH = 70;
    /**
     * The same number four as an int and as a String, for length checks and for text comparison.
     */
    public static final int CVV_LENGTH_4 = 4;
    public static final String VALUE_4 = "4";

    public static final String NAME_ON_CARD_FIELD = "Name Text field";
    public static final String ADDRESS_LINE_ONE_TEXT = "Address Line one text field";
    public static final String ADDRESS_LINE_TWO_FIELD = "Address Line two text field";

    public static final String DASH = "-";
    /**
     * The country values differ in form: CANADA is upper case, USA is a full name, so string
     * comparisons against them must match each form exactly.
     */
    public static final String CANADA = "CANADA";
    public static final String USA = "United States";
    public static final String PAYMENT_LOCKED_NAVIGATION = "PAYMENT_LOCKED_NAVIGATION";
    public static final String PAYMENT_EXCEPTIONS = "fraudPaymentToken";
    public static final String CREDIT_CARD_SAVED = "Credit card is already saved in profile";

    //GCM id for Notification
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    // Form Validation Erros
    public static final String INVALID_CVV_TEXT = "Invalid CVV";

    public static final String TEXT_PLAIN_TYPE = "text/plain";
    public static final String DEFAULT_SYM_KEY = "YOUR_DEFAULT_SYM_KEY";

    public static final String NATIVE = "native";

    /**
     * View alpha values on the 0 to 1 scale: fully opaque when enabled, half transparent when
     * disabled.
     */
    public static final float ALPHA_ENABLE = 1.0f;
    public static final float ALPHA_DISABLE = 0.5f;

    //Biometric tag
    public static final String BIOMETRIC_TAG = "BiometricsFragmentDialog";

    public static final String URL_GOOGLE_MAPS_LOCATIONS = "https://maps.google.com/maps";

    public static final int NUMBER_VIEW_TIMESLOT = 3;
    public static final int NUMBER_MARGIN_TIMESLOT = 15;
    // first view count equal 4
    public static final int NUMBER_MARGIN_COUNT_FIRST_VIEW = 4;


    /**
     * Declared as a CharSequence rather than a String.
     */
    public static final CharSequence LOCK_ORDER_ERROR = "lockOrderError";

    /**
     * Production and staging use the same Facebook id.
     */

    public static final String PROD_FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
    public static final String STG_FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";


    // Address detail
    public static final String SHORT_NAME = "short_name";
    /**
     * Plain labels for the address form's state and city fields follow the two key strings.
     */
    public static final String LONG_NAME = "long_name";
    public static final String STATE_FIELD = "State";
    public static final String CITY_FIELD = "City";

    public static final String CARD_TYPE_GIFT_CARD = "GIFT";
    public static final String AMEX = "AMEX";
    /**
     * Same value as CREDIT, so the two are interchangeable in comparisons.
     */
    public static final String CARD_TYPE_CREDIT_CARD = "CREDIT";

    public static final String RESPONSE_SUCCESS = "SUCCESS";

    //Decimal format
    public static final String TWO_DECIMAL_FORMAT = "%.2f";

    // Support Gift Card

    public static final String CHECK_BALANCE = "Check Balance";
    public static final String GIFT_CARD_BY_MAIL = "Gift Cards By Mail";
    public static final String ORDER_STATUS = "Order Status";
    public static final String ORDER_BY_PHONE = "Order Gift Cards By Phone";
    public static final String BUY_GIFT_CARD = "Buy eGift Cards";
    /**
     * Joined with SLASH it gives the folder path "TheCapitalGrille/".
     */
    public static final String DOWNLOAD_FOLDER = "TheCapitalGrille";
    public static final String SLASH = "/";

    /**
     * Name string used for the app's own preference storage.
     */
    public static final String BRAND_APP_PREF = "TcgPreferences";
}
