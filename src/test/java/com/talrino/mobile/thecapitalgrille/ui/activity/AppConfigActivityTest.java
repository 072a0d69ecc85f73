/*
 * Checks the environment screen end to end. A second local HTTP server stands for another
 * environment and records the paths requested of it. The test types that server's address into the
 * screen and checks that the address is saved in CONFIG_ENVIRONMENT. It then calls the site
 * settings service and expects the request to reach the new server.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.network.service.SiteConfigurationService;
import com.dorvavio.droid.common.callback.ServiceCallBack;
import com.dorvavio.droid.talrino.config.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The environment screen: what it saves is what the next request uses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppConfigActivityTest {

    @Test
    public void savedEnvironmentIsUsedByTheNextRequest() throws Exception {
        // a second server standing for another environment, noting the paths asked of it
        final List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port; the chosen one is read back through getAddress.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            // Every path answers 200 with an empty JSON object; only the requested path matters to
            // the test.
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            AppDriver app = AppDriver.open(new Intent(ctx, AppConfigActivity.class));
            String environment = "127.0.0.1:" + other.getAddress().getPort();
            app.type("env_edit_text", environment);
            // Typing alone saves the value; no save button is tapped before the check.
            assertEquals(environment, PreferenceManager.CONFIG_ENVIRONMENT.getStringValue(ctx));

            // The listener ignores the answer, since the test checks which server was asked, not
            // what came back.
            SiteConfigurationService.getInstance().getSiteSettings(app.activity(), new ServiceCallBack.ServiceListener() {
                @Override
                public void onSuccess(Object response) {
                }

                @Override
                public void onFailure(String response) {
                }
            });
            app.waitIdle(2000);
            // The recorded paths are the failure message, so a request that went elsewhere shows
            // what was asked.
            assertTrue(asked.toString(), asked.contains("/api/v1/sitesettings"));
        } finally {
            // Stops the server even when an assertion fails, so its port and thread do not outlive
            // the test.
            other.stop(0);
        }
    }
}
