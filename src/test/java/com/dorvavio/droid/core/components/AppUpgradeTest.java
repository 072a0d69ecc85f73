/*
 * Launches the whole app against the local BackendServer, with version info set on the server, and
 * checks that the framework reports a forced upgrade and that the screen shows the prompt. The
 * order of steps matters: start the framework, start the backend so that the environment
 * preference holds its address, set the version info, merge config built from that preference,
 * mark the install as not the first, and only then launch.
 */
package com.dorvavio.droid.core.components;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvavio.droid.FrameworkProcess;
import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

/** The framework's upgrade check when the app comes to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {

    @After
    public void tearDown() {
        // The version info is static on BackendServer, so it is cleared after the test so that
        // later tests in the same JVM don't start with it set.
        BackendServer.setVersionInfo(null, null);
    }

    @Test
    public void newerRequiredVersionShowsTheUpgradePrompt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FrameworkProcess.start(app);
        AppDriver.startBackend();
        BackendServer.setVersionInfo("2.0", "2.1");
        // The check posts to the configured API base; point it at the stand-in the way a second
        // config file would.
        FrameworkProcess.mergeConfig("<dict><key>Ocf</key><dict><key>APIService</key><dict><key>base_url</key><string>"
                + PreferenceManager.CONFIG_PROTOCOL.getStringValue(app)
                + PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(app) + "/</string></dict></dict></dict>");
        // Set before launch, so that the app starts as one that has been installed before.
        PreferenceManager.IS_NOT_FIRST_INSTALL.setBooleanValue(app, true);

        AppDriver driver = AppDriver.launch();
        // Gives the launched app about five seconds to run the check request and show its dialog.
        driver.waitIdle(5000);

        assertTrue(AppUpgrade.getInstance(app).hasForceUpgrade(app));
        String screen = driver.screenText();
        // The whole screen text is the failure message, so a missing prompt shows what was on
        // screen instead.
        assertTrue(screen, screen.contains("Update Available") && screen.contains("Upgrade"));
    }
}
