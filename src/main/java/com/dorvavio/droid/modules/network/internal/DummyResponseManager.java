/*
 * Loads a JSON file from the app's asset folder and maps it with Gson to the requested class,
 * returning null if the file cannot be opened or parsed; errors are logged, not thrown.
 */
package com.dorvavio.droid.modules.network.internal;

import android.content.Context;

import com.google.gson.Gson;
import com.dorvavio.droid.common.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DummyResponseManager {

    /**
     * Private constructor, since the class only offers the static readResponse method.
     */
    private DummyResponseManager() {

    }

    // Read the response from the file from the asset folder and pass it to
    // parser
    public static <T> T readResponse(Context context, String dummyFile, Class<T> cls) {
        InputStream is = null;
        try {
            is = context.getAssets().open(dummyFile);
        } catch (IOException e) {
            CommonUtils.printStackTrace(e, DummyResponseManager.class);
        }

        // A failed open leaves is null, so parsing is skipped and null is returned.
        if (is != null) {
            InputStreamReader inputStreamReader = null;
            try {
                inputStreamReader = new InputStreamReader(is);
                return new Gson().fromJson(inputStreamReader, cls);
            } catch (Exception ex) {
                CommonUtils.printStackTrace(ex, DummyResponseManager.class);
            } finally {
                // Closing the reader also closes the wrapped asset stream; this runs after the
                // parsed value is computed.
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (Exception ex) {
                        CommonUtils.printStackTrace(ex, DummyResponseManager.class);
                    }
                }
            }
        }
        return null;
    }
}
