/*
 * Checks, under Robolectric with the framework started before each test, rules that other code
 * relies on. It covers how URLFactory builds a request URL from the environment host, a path and a
 * query, and what PreferenceManager entries return before and after being set. It also checks that
 * a merged config replaces only the keys it names, that ExceptionBuilder keeps what was set on it,
 * and where SQLiteManager's default database file lives.
 */
package com.dorvavio.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;

import com.dorvavio.droid.common.exception.ExceptionBuilder;
import com.dorvavio.droid.common.utils.ErrorCode;
import com.dorvavio.droid.modules.storage.SQLiteManager;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.dorvavio.droid.talrino.util.URLFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the framework's jobs rest on: URL building, preference defaults, config merge. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FrameworkProcess.start(app);
    }

    @Test
    public void urlPutsConceptAndLocaleFirstThenSortedParamsThenCertFlags() {
        // The host in the expected URLs comes from this environment preference, so it must be set
        // before building.
        PreferenceManager.CONFIG_ENVIRONMENT.setStringValue(app, "host.test");
        // Worked example: the query "&offset=0&long=2&lat=1" comes back as conceptCode and locale
        // first, then lat, long and offset in alphabetical order, then the two cert flags.
        assertEquals("http://host.test/api/v1/search/restaurant?conceptCode=TCG&locale=en_US&lat=1&long=2&offset=0"
                        + "&commonCert=true&upgradeCommonCert=true",
                URLFactory.getRootURL(app, "/search/restaurant", "&offset=0&long=2&lat=1"));
        // With a null query the URL still carries conceptCode, locale and both cert flags.
        assertEquals("http://host.test/api/v1/signout?conceptCode=TCG&locale=en_US&commonCert=true&upgradeCommonCert=true",
                URLFactory.getRootURL(app, "/signout", null));
    }

    @Test
    public void preferencesDefaultToTheSettingsAssetUntilSet() {
        assertEquals("http://", PreferenceManager.CONFIG_PROTOCOL.getStringValue(app));
        assertEquals(30, PreferenceManager.SESSION_TIME_OUT.getIntegerValue(app));
        assertFalse(PreferenceManager.CONFIG_MSG_ENCRYPTION_ENABLED.getBooleanValue(app));
        // The saved cookie has no default, so it reads as null before anything is stored.
        assertEquals(null, PreferenceManager.SAVED_APP_COOKIE.getStringValue(app));
        // A set value replaces the default from then on.
        PreferenceManager.SESSION_TIME_OUT.setIntegerValue(app, 5);
        assertEquals(5, PreferenceManager.SESSION_TIME_OUT.getIntegerValue(app));
    }

    @Test
    public void mergedConfigOverridesSameKeysAndKeepsTheRest() throws Exception {
        // The merged text names only Ocf.Cache.type and App.name, so the assertions can tell
        // overridden keys from kept ones.
        FrameworkProcess.mergeConfig("<dict><key>Ocf</key><dict><key>Cache</key><dict><key>type</key><string>DISK</string>"
                + "</dict></dict><key>App</key><dict><key>name</key><string>TCG</string></dict></dict>");
        ConfigurationManager config = OCFFramework.getInstance().getConfigManager();
        assertEquals("DISK", config.getString("Ocf.Cache.type"));
        // This key is absent from the merged text and keeps the value loaded at start-up.
        assertEquals("Volley_NetworkImpl", config.getString("Ocf.Components.Network"));
        assertEquals("TCG", config.getString("App.name"));
    }

    @Test
    public void builtExceptionKeepsTheSetCodeOrMessage() {
        assertEquals(ErrorCode.TIMEOUT_ERROR, new ExceptionBuilder().setErrorCode(ErrorCode.TIMEOUT_ERROR).build().getErrorCode());
        // The message set on the builder is the one reported, even though a base exception is also
        // given.
        assertEquals("Card declined", new ExceptionBuilder().setErrorMessage("Card declined")
                .setBaseException(new IllegalStateException()).build().getMessage());
    }

    @Test
    public void defaultDatabaseOpensInTheAppsDatabaseFolder() {
        Cursor databases = SQLiteManager.getInstance().queryData("PRAGMA database_list");
        databases.moveToFirst();
        assertEquals(app.getDatabasePath("defaultDB").getPath(), databases.getString(2));
        databases.close();
    }
}
