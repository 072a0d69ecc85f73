/*
 * Clears the framework's process-wide static state by reflection and initializes it again for each
 * test's Application. It also lets a test layer extra configuration over what was loaded. Call
 * start before mergeConfig, since mergeConfig reads the config manager from the running
 * OCFFramework instance.
 */
package com.dorvavio.droid;

import android.app.Application;

import com.dorvavio.droid.core.components.AppAnalytics;
import com.dorvavio.droid.core.components.AppUpgrade;
import com.dorvavio.droid.core.components.EventBus;
import com.dorvavio.droid.core.components.Network;
import com.dorvavio.droid.core.components.PushNotification;
import com.dorvavio.droid.core.components.Theme;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

import com.dorvavio.droid.common.utils.ConfigurationParser;

/**
 * Test support. On a device the framework starts once per process with the one Application; under
 * Robolectric each test has a new Application in the same JVM, so the framework's process-wide
 * singletons are dropped here and the framework is started again for the test's Application, as a
 * new process would.
 */
public final class FrameworkProcess {

    private FrameworkProcess() {
    }

    public static void start(Application application) {
        // The framework is already bound to this Application, so setup has already run and a
        // repeated call does nothing.
        if (OCFFramework.getApplication() == application) {
            return;
        }
        try {
            for (Class<?> c : new Class<?>[]{OCFFramework.class, ConfigurationManager.class, Network.class, Theme.class,
                    AppAnalytics.class, AppUpgrade.class, PushNotification.class, EventBus.class}) {
                for (Field f : c.getDeclaredFields()) {
                    // Only non-final static fields typed as the class itself or as boolean are
                    // cleared. Finals cannot be set this way, and all other statics are kept.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && (f.getType() == c || f.getType() == boolean.class)) {
                        f.setAccessible(true);
                        // Booleans go back to false and self-typed references to null, the
                        // defaults a class has before any assignment.
                        f.set(null, f.getType() == boolean.class ? (Object) false : null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        OCFFramework.initialize(application);
    }

    /** Merges a plist given as text over the loaded configuration, as a second config file would be. */
    public static void mergeConfig(String plistBody) throws Exception {
        // The argument is the plist's inner content, normally one top-level dict. It is wrapped
        // here into a complete document and passed to the parser as a UTF-8 byte stream.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + plistBody + "</plist>";
        new ConfigurationParser(OCFFramework.getInstance().getConfigManager())
                .parseEnvironment(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }
}
