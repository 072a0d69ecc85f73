package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.view.View;

import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.dialog.CommonPopupDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Util for validate message and detect if contain profanity keyword or not.
 */

public class ProfanityValidator {

    /**
     * Removes a space only when another space follows it, plus any run of characters other than
     * letters, digits, hyphen, underscore, comma and space.
     */
    private static final String SPECIAL_CHAR_EXC_SPACE = "[ ](?=[ ])|[^-_,A-Za-z0-9 ]+";

    /**
     * Check if text is contain specific word from profanity keyword list.
     * Or not that mean this string is valid text.
     *
     * @param context application context for being able to normalize text(space, escape string etc..)
     *                and show pop-up if validation result invalid.
     * @param text    string message that want to validate.
     * @return return true if validation result is valid.
     */
    public static boolean isProfanityValid(Context context, String text) {
        // Prepare data for comparing before process
        String textNormalize = normalizeStringToCheck(text);

        // Despite its name this holds true when a profanity word was found; the method returns its
        // negation.
        boolean isValid = false; // default valid is false.

        // With a null word list the check is skipped and the text counts as valid.
        List<String> profanityWords = CacheUtils.getSiteConfig(context).getProfanityWords();
        if (profanityWords != null
                && !CommonUtils.isEmptyTextOrNull(text)
                && !"".equalsIgnoreCase(textNormalize)) {
            // Text message is not valid if it contain special word
            isValid = isRegexMatch(profanityWords, textNormalize);
        }

        // Invalid, then show pop up to prompt a message.
        if (isValid) {
            // The popup is shown from here, so callers get the dialog as a side effect of a false
            // result.
            showProfanityPopUp(context);
        }

        return !isValid;
    }

    /**
     * Prepare string for check before process.
     *
     * @param text original text message from user
     * @return Normalize message string for process check
     */
    private static String normalizeStringToCheck(String text) {
        // Lowercasing first lets the regex check compare against lowercase text; newlines become
        // spaces so words on separate lines stay split.
        String normalizeResult = removeEscapedChars(text.toLowerCase());
        normalizeResult = normalizeResult.trim(); // remove front/back space
        // Collapses space runs to one, so "a   b" becomes "a b" before special characters are
        // stripped.
        normalizeResult = normalizeResult.replaceAll(" +", " ");
        // Stripping punctuation can join pieces, so "f.o.o" becomes "foo" and can then match a
        // listed word.
        normalizeResult = removeSpecialCharacter(normalizeResult);
        return normalizeResult;
    }

    /**
     * Remove Escaped char for compare.
     * text "Hello\n world." to "Hello world."
     *
     * @param source text that want to remove escaped char.
     * @return resulted string after remove escaped char.
     */
    private static String removeEscapedChars(String source) {
        return source.replace("\n", " ");
    }

    /**
     * Check word from message with list of profanity keywords use word matching process.
     *
     * @param profanityWords profanity words list to compare with
     * @param textNormalize  text message from user that already prepare for check
     * @return return true if text input contain profanity word.
     */
    private static boolean isWordMatch(List<String> profanityWords, String textNormalize) {
        boolean isContain = false;

        // Splitting on single spaces relies on normalization having already collapsed repeated
        // spaces.
        String[] textMessageArr = textNormalize.split(" ");
        // Compare with keywords one by one
        for (String word : textMessageArr) {
            // Check if word from message with keyword is same or not
            for (String profanityWord : profanityWords) {
                if (profanityWord.toLowerCase().equalsIgnoreCase(word)) {
                    isContain = true;
                    // This break leaves only the inner loop; the outer loop keeps scanning the
                    // remaining words.
                    break;
                }
            }
        }
        return isContain;
    }

    /**
     * Check word from message with list of profanity keywords
     * by using sentence contains keyword process.
     *
     * @param profanityWords profanity words list to compare with
     * @param textMessage    text message from user that already prepare for check
     * @return return true if text input contain profanity word.
     */
    private static boolean isSentenceMatch(List<String> profanityWords, String textMessage) {
        boolean isContain = false;

        // Compare with keywords one by one
        for (String requestWord : profanityWords) {
            // Check if word from message with keyword is same or not
            if (textMessage.contains(requestWord.toLowerCase())) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Check word from message with list of profanity keywords
     * by using regular expression process.
     *
     * @param profanityWords profanity words list to compare with
     * @param textMessage    text message from user that already prepare for check
     * @return return true if text input contain profanity word.
     */
    private static boolean isRegexMatch(List<String> profanityWords, String textMessage) {
        boolean isContain = false;

        // Compare with profanity keywords one by one
        for (String word : profanityWords) {
            // Check if word from message with keyword is same or not
            String regex = ".*\\b" + Pattern.quote(word.toLowerCase()) + "\\b.*";
            // The listed word is lowercased too, so a keyword with uppercase letters can match the
            // lowercased text.
            if (textMessage.toLowerCase().matches(regex)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }


    /**
     * Message validation result in invalid pattern.
     * Therefore we have to prompt up to user for notify
     *
     * @param context where dialog will be show.
     */
    public static void showProfanityPopUp(Context context) {
        final String message = context.getResources().getString(R.string.profanity_popup_message);
        final String yesBtn = context.getResources().getString(R.string.button_text_ok);

        // Show invalid pop-up to notify "Inappropriate Message" and tap to ok to return to compose screen.
        final CommonPopupDialog dialog = new CommonPopupDialog(context);
        // The OK button only dismisses the dialog and leaves the user on the current screen.
        View.OnClickListener okBtnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.setOnPositiveButtonClickListener(okBtnListener);
        // Create and show dialog
        dialog.createDialog(null, message, yesBtn, null, false);
        dialog.show();
    }

    /**
     * Remove special character from given string message.
     * including extra spaces between words that have more than one space.
     *
     * @param currentTextMessage message that want to remove
     * @return return String message without any special character
     */
    private static String removeSpecialCharacter(String currentTextMessage) {

        Pattern patternSpecialCharWithExceptSpace = Pattern.compile(SPECIAL_CHAR_EXC_SPACE);
        Matcher matcherSpecialCharWithExceptSpace = patternSpecialCharWithExceptSpace.matcher(currentTextMessage);

        // Each match is removed everywhere with String.replace, so later find() calls on the old
        // matcher may land on text already removed; this does not change the result.
        while (matcherSpecialCharWithExceptSpace.find()) {
            String specialCharWitEspeSpaceStr = matcherSpecialCharWithExceptSpace.group();
            currentTextMessage = currentTextMessage.replace(specialCharWitEspeSpaceStr, "");
        }
        return currentTextMessage;
    }
}
