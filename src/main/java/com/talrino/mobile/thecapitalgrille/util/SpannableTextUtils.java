/*
 * Turns text with square-bracket markers into a SpannableStringBuilder in which each bracketed
 * part is clickable and may also be coloured or given a typeface, then strips the brackets. The
 * three shorter overloads fill in defaults (no colour, no underline flag, no typeface) and
 * delegate to the full overload. The full overload hands its builder to removeTag, and a click
 * reports the bracketed text to OnSpannableTextClickListener.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.dorvavio.droid.talrino.util.CustomTypefaceSpan;

public class SpannableTextUtils {
    public static SpannableStringBuilder addClickablePart(final Context context, final String s, final OnSpannableTextClickListener listener) {
        return addClickablePart(context, s, listener, 0);
    }

    public static SpannableStringBuilder addClickablePart(final Context context, final String s, final OnSpannableTextClickListener listener, int color) {
        return addClickablePart(context, s, listener, color, false, null, false, false);
    }

    public static SpannableStringBuilder addClickablePart(final Context context, final String s, final OnSpannableTextClickListener listener, int color, boolean isUnderline) {
        return addClickablePart(context, s, listener, color, isUnderline, null, false, false);
    }

    /**
     * Every '[' needs a later ']', because otherwise indexOf returns -1 and substring throws. For
     * "Tap [here] now", start is 4 and end is 9, so clickString is "here" and the spans cover 5 to
     * 9 while the brackets are still in the text.
     */
    public static SpannableStringBuilder addClickablePart(final Context context, final String s, final OnSpannableTextClickListener listener,
                                                          int color, boolean isUnderline,
                                                          Typeface fontTypeface, boolean isBold, boolean isItalic) {
        final SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        int start = s.indexOf('[');
        int end = 0;
        while (start != -1) {
            end = s.indexOf(']', start);
            final String clickString = s.substring(start + 1, end);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null)
                        listener.OnSpannableTextClick(clickString);
                }
            }, start + 1, end, 0);

            // color is a colour resource id. A value of 0 or below skips the colour span, and so
            // does a null context.
            if (color > 0 && context != null) {
                ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start + 1, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (isUnderline) {
                ssb.setSpan(new URLSpanNoUnderline(ssb.toString()), start + 1, end, 0);
            }

            if (fontTypeface != null) {
                ssb.setSpan(new CustomTypefaceSpan(fontTypeface, isBold, isItalic), start + 1, end, 0);
            }

            // Searching from end starts past the closing bracket, so the next part found begins
            // after the current one.
            start = s.indexOf('[', end);
        }
        return removeTag(ssb);
    }

    /**
     * Edits the builder in place rather than a new string, so existing spans shift along with the
     * text. In the example, deleting '[' moves the span to 4 to 8, and the ']' now at 8 lies
     * outside it, giving "Tap here now" with "here" clickable.
     */
    private static SpannableStringBuilder removeTag(SpannableStringBuilder ssb) {
        int start = ssb.toString().indexOf("[");
        int end = 0;
        while (start != -1) {
            ssb.replace(start, start + 1, "");
            end = ssb.toString().indexOf("]", start);
            ssb.replace(end, end + 1, "");

            start = ssb.toString().indexOf("[", end);
        }
        return ssb;
    }

    static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Receives the text that sat between the brackets, without the brackets.
     */
    public interface OnSpannableTextClickListener {
        void OnSpannableTextClick(String value);
    }
}
