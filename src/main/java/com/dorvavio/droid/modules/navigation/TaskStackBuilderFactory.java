package com.dorvavio.droid.modules.navigation;

import android.app.TaskStackBuilder;

/**
 * TaskStackBuilder class.
 * <p/>
 * This class has TaskStackBuilder objects.
 */
public final class TaskStackBuilderFactory {

    /**
     * No code here creates or assigns either builder.
     */
    TaskStackBuilder tsb;

    TaskStackBuilder tsbV4;
}
