// Stand-in for the Ixletec Freestyle styling library (not the real SDK): the app runs with its
// own XML styles, so these calls only log what would be styled.
package com.ixletec.freestyle;

import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.view.View;

public final class IxletecFreestyle {

    private static final String TAG = "IxletecFreestyle";

    private IxletecFreestyle() {
    }

    public static void init(Context context) {
        Log.d(TAG, "init " + context);
    }

    public static void init(Context context, String style) {
        Log.d(TAG, "init " + context + " style " + style);
    }

    public static void init(Fragment fragment) {
        Log.d(TAG, "init " + fragment);
    }

    public static void init(View view, String styleId, String styleClass, String style) {
        Log.d(TAG, "init " + view + " id " + styleId + " class " + styleClass + " style " + style);
    }

    public static void setStyleId(View view, String styleId) {
        setStyleId(view, styleId, true);
    }

    public static void setStyleId(View view, String styleId, boolean apply) {
        Log.d(TAG, "styleId " + styleId + " on " + view + " apply " + apply);
    }

    public static void setStyleClass(View view, String styleClass) {
        setStyleClass(view, styleClass, true);
    }

    public static void setStyleClass(View view, String styleClass, boolean apply) {
        Log.d(TAG, "styleClass " + styleClass + " on " + view + " apply " + apply);
    }

    public static void setStyle(View view, String style) {
        Log.d(TAG, "style " + style + " on " + view);
    }
}
