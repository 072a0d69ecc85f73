/*
 * Reformats an EditText's text on every edit. afterTextChanged strips all separators to get the
 * raw characters, rebuilds the text with separators at the configured raw counts, writes it back,
 * and moves the cursor to the same raw character. A guard flag stops that write-back from being
 * formatted again. The optional second watcher is forwarded each callback, so it sees the final
 * text. The positions can be swapped at runtime, e.g. when the card type changes.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Text watcher that inserts a separator into an EditText after fixed counts of typed characters,
 * e.g. "-" after 4, 8 and 12 digits gives "4111-1111-1111-1111", "/" after 2 gives "08/27". A
 * separator goes in only when characters follow it. An optional second watcher is told of every
 * change.
 */
public class AutoAddTextWatcher implements TextWatcher {

    private final EditText mEditText;
    private final String mSeparator;
    private final TextWatcher mTextWatcher;
    /** Counts of raw characters (without separators) after which the separator is placed. */
    private int[] mArray_pos;
    private boolean isFormatting;

    public AutoAddTextWatcher(EditText editText, String separator, int[] arrayPos) {
        this(editText, separator, null, arrayPos);
    }

    public AutoAddTextWatcher(EditText editText, String separator, TextWatcher textWatcher, int[] arrayPos) {
        this.mEditText = editText;
        this.mSeparator = separator;
        this.mTextWatcher = textWatcher;
        // The array is cloned, so later changes to the caller's array leave the positions alone;
        // null means no separators.
        this.mArray_pos = arrayPos != null ? arrayPos.clone() : new int[0];
    }

    /**
     * Replaces the separator positions, e.g. 4, 10 for Amex numbers. They apply from the next text
     * change on.
     */
    public void setmArray_pos(int... arrayPos) {
        this.mArray_pos = arrayPos != null ? arrayPos.clone() : new int[0];
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mTextWatcher != null) {
            mTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mTextWatcher != null) {
            mTextWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.replace below fires the watchers again; this flag makes that nested call return before
        // formatting or forwarding, so the second watcher's afterTextChanged runs once per edit,
        // though its before and on callbacks also see the replace.
        if (isFormatting) {
            return;
        }
        String text = s.toString();
        int cursor = mEditText.getSelectionEnd();
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }
        // The cursor is kept after the same raw character once the separators have moved.
        int rawBeforeCursor = strip(text.substring(0, cursor)).length();
        String formatted = format(strip(text));
        if (!formatted.equals(text)) {
            isFormatting = true;
            s.replace(0, s.length(), formatted);
            isFormatting = false;
            // Example with positions 4, 8, 12: typing a fifth digit into "4111" gives "41111" with
            // the cursor at 5, formatting makes "4111-1", and the cursor lands at 6, after the new
            // digit.
            int selection = Math.min(positionAfterRaw(formatted, rawBeforeCursor), s.length());
            mEditText.setSelection(selection);
        }
        if (mTextWatcher != null) {
            mTextWatcher.afterTextChanged(s);
        }
    }

    private String strip(String text) {
        if (mSeparator == null || mSeparator.isEmpty()) {
            return text;
        }
        return text.replace(mSeparator, "");
    }

    private String format(String raw) {
        StringBuilder builder = new StringBuilder();
        int next = 0;
        for (int i = 0; i < raw.length(); i++) {
            // Positions are read in ascending order and any smaller than the current index are
            // skipped, so unsorted or repeated entries are passed over rather than applied.
            while (next < mArray_pos.length && mArray_pos[next] < i) {
                next++;
            }
            // The i > 0 test keeps a position of 0 from putting a separator in front of the text.
            if (next < mArray_pos.length && mArray_pos[next] == i && i > 0) {
                builder.append(mSeparator);
                next++;
            }
            builder.append(raw.charAt(i));
        }
        return builder.toString();
    }

    private int positionAfterRaw(String formatted, int rawCount) {
        // Returns the index just after the rawCount-th non-separator character; a count of zero
        // gives the start, and a count larger than the text's raw characters gives the end.
        if (rawCount <= 0) {
            return 0;
        }
        int seen = 0;
        int i = 0;
        while (i < formatted.length()) {
            if (mSeparator != null && !mSeparator.isEmpty() && formatted.startsWith(mSeparator, i)) {
                i += mSeparator.length();
                continue;
            }
            seen++;
            i++;
            if (seen == rawCount) {
                return i;
            }
        }
        return formatted.length();
    }
}
