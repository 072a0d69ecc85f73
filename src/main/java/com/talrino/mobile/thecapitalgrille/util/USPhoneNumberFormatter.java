package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class USPhoneNumberFormatter implements TextWatcher {

    private final int PHONE_NUMBER_LENGTH = 10;
    /**
     * Ten digits formatted as "(123) 456-7890" are 14 characters, so a length of 11 on deletion
     * means the pattern was damaged and is removed.
     */
    private final int PHONE_FORMAT_TRIGGER_LENGTH = 11;
    private final String PHONE_FORMAT = "(%s) %s-%s";

    /**
     * Current Text Edit that phone number will be formatting
     */
    private EditText mEditText;

    /**
     * This is either the length of the newly inserted string, or zero if text was removed.
     */
    private int mOnTextChangedCount;
    /**
     * This is the length of what is removed by a deleting before text changed.
     */
    private int mBeforeTextChangedCount;

    private boolean mIsDeleting;

    private Context context;

    public USPhoneNumberFormatter(Context context, EditText editText) {
        this.context = context;
        mEditText = editText;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mOnTextChangedCount = count;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mBeforeTextChangedCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting means fewer characters were inserted than removed; a replacement of equal
        // length counts as adding.
        mIsDeleting = (mOnTextChangedCount < mBeforeTextChangedCount);

        if (mIsDeleting && (s.length() == PHONE_FORMAT_TRIGGER_LENGTH)) { // Delete a number of pattern
            // The listener is detached during setText so our own change does not call
            // afterTextChanged again.
            mEditText.removeTextChangedListener(this);
            mEditText.setText(toPlainNumbers(s.toString()));
            mEditText.setSelection(mEditText.getText().toString().length()); // fix the issue that cursor moves to the beginning
            mEditText.addTextChangedListener(this);
        } else if (!mIsDeleting && (s.length() == PHONE_NUMBER_LENGTH)) { // Adding a number of pattern
            mEditText.removeTextChangedListener(this);
            mEditText.setText(toFormatNumbers(s.toString()));
            mEditText.setSelection(mEditText.getText().toString().length()); // fix the issue that cursor moves to the beginning
            mEditText.addTextChangedListener(this);
        }
    }

    /**
     * Assumes at least six characters; "1234567890" becomes "(123) 456-7890".
     */
    private String toFormatNumbers(String originNumber) {
        String areaCode = originNumber.substring(0, 3);
        String prefix = originNumber.substring(3, 6);
        String suffix = originNumber.substring(6);
        return String.format(PHONE_FORMAT, areaCode, prefix, suffix);
    }

    private String toPlainNumbers(String originNumber) {
        return originNumber.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
    }
}
