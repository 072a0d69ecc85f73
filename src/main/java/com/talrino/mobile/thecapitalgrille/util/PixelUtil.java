/*
 * Converts a dp value to whole pixels using the device's display density.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent pixels to pixels.
 */
public final class PixelUtil {

    private PixelUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5, which Math.round turns into
        // 5px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
