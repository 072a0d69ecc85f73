/*
 * Builds the JSON body for liking or unliking a moment from the stored user ID, the given moment
 * ID, and isApply, which carries the liked flag as a boolean.
 */
package com.talrino.mobile.thecapitalgrille.util;

import android.content.Context;

import com.google.gson.JsonObject;
import com.dorvavio.droid.talrino.config.PreferenceManager;

public class WineMomentUtil {
    public static String getLikeServicePostBody(Context context, String momentID, boolean isLiked) {
        String mUserID = (PreferenceManager.PREF_USERID.getStringValue(context));
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", mUserID);
        jsonObject.addProperty("momentId", momentID);
        jsonObject.addProperty("isApply", isLiked);
        return jsonObject.toString();
    }
}
