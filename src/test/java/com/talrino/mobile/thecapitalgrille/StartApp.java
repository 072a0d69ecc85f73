/*
 * Runs the app under Robolectric as a scripted session rather than as a check, and asserts
 * nothing. run reads the step lines, optionally sets up location and a fingerprint sensor, starts
 * the backend and launches the app. It then hands each step to one AppDriver call, chosen by the
 * step's first word. show is called after the launch and after every step that runs, so screen
 * numbers and screenshots line up with the steps. The AppDriver instance and the screen counter
 * are the only state the loop carries between steps.
 */
package com.talrino.mobile.thecapitalgrille;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import com.talrino.mobile.thecapitalgrille.ui.ShadowGeocoderPlace;
import com.talrino.mobile.thecapitalgrille.ui.ShadowLoadingWebView;
import com.talrino.mobile.thecapitalgrille.ui.ShadowPlayServices;

import stub.backend.BackendServer;

/**
 * The start command (see README): starts the backend stand-in on 127.0.0.1:8089, launches the app from its launcher
 * activity and follows the steps of the file named by -Dsteps (one a line: "tap TEXT-OR-ID", "type ID TEXT",
 * "pick TEXT", "date YYYY-MM-DD", "time HH:MM", "number N", "ime ID", "back", "permission allow|deny", "wait [MS]",
 * "fingerprint", "#" comments). After the launch and each step it prints the screen's visible text and saves
 * target/screens/NN.png. Not a test: surefire runs it only when named with -Dtest=StartApp.
 * The phone, as the tests set it up: Play services present (ShadowPlayServices); with -Dlocation=on, location allowed
 * and the phone in Washington DC (ShadowGeocoderPlace), so that the app finds the restaurants near it; with
 * -Dfingerprint=on, a fingerprint sensor with one finger enrolled ("fingerprint" touches it). A WebView finishes
 * loading a page it was given, by address or as data (ShadowLoadingWebView), though none is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a phone-sized screen: the home screen sizes its tiles from the height left under the promo
@Config(qualifiers = "w360dp-h640dp", shadows = {ShadowPlayServices.class, ShadowGeocoderPlace.class, ShadowLoadingWebView.class})
public class StartApp {

    @Test
    public void run() throws Exception {
        String path = System.getProperty("steps");
        // Without -Dsteps the list is empty, so the run only launches and shows screen 00; an
        // unreadable file throws here, before anything starts.
        List<String> steps = path == null ? Collections.<String>emptyList()
                : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
        // Both phone features are set before the backend and the launch, so the first activity
        // already sees them.
        if ("on".equals(System.getProperty("location"))) {
            AppDriver.phoneInWashington();
        }
        if ("on".equals(System.getProperty("fingerprint"))) {
            Application ctx = RuntimeEnvironment.getApplication();
            // The package manager is told the feature exists and the fingerprint manager reports
            // hardware with one enrolled print; later steps rely on both being set.
            shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
            ShadowFingerprintManager sensor = Shadow.extract(ctx.getSystemService(FingerprintManager.class));
            sensor.setIsHardwareDetected(true);
            sensor.setDefaultFingerprints(1);
        }
        // on the port that ocf.plist's base_url and the hosted card page setting name (127.0.0.1:8089)
        AppDriver.startBackend(BackendServer.DEFAULT_PORT);
        AppDriver app = AppDriver.launch();
        // n rises only when a screen is shown, so blank and comment lines take no number: the
        // launch is 00 and the first real step is 01.
        int n = 0;
        show(app, n++, "launch");
        for (String line : steps) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The limit of three parts keeps the rest of the line in w[2] with its spaces, e.g.
            // "type email a b c" gives ["type", "email", "a b c"].
            String[] w = line.split("\\s+", 3);
            switch (w[0]) {
                case "tap":
                    // tap and pick take everything after their four letters, so "tap Make a
                    // reservation" taps "Make a reservation"; a bare "tap" passes an empty string.
                    app.tap(line.substring(4).trim());
                    break;
                case "type":
                    // A "type" line with only an id types an empty string.
                    app.type(w[1], w.length > 2 ? w[2] : "");
                    break;
                case "pick":
                    app.pick(line.substring(4).trim());
                    break;
                case "date":
                    // date, time, ime and permission read w[1], so a line with only the command
                    // throws ArrayIndexOutOfBoundsException and ends the run.
                    app.date(w[1]);
                    break;
                case "time":
                    app.time(w[1]);
                    break;
                case "number":
                    // The six letters of "number" are cut off, and the rest of the line is passed
                    // as text.
                    app.number(line.substring(6).trim());
                    break;
                case "ime":
                    app.ime(w[1]);
                    break;
                case "back":
                    app.back();
                    break;
                case "permission":
                    app.permission(w[1]);
                    break;
                case "fingerprint":
                    // the enrolled finger on the sensor, answering the open biometric prompt
                    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                    app.waitIdle(200);
                    break;
                case "wait":
                    // A bare "wait" waits 3000 ms; a non-numeric argument throws
                    // NumberFormatException.
                    app.waitIdle(w.length > 1 ? Long.parseLong(w[1]) : 3000);
                    break;
                default:
                    // An unknown word stops the run at that line, after the screens shown so far
                    // have been printed.
                    throw new IllegalArgumentException("unknown step: " + line);
            }
            show(app, n++, line);
        }
    }

    private static void show(AppDriver app, int n, String step) throws Exception {
        // The index is zero-padded to two digits, so n = 3 saves target/screens/03.png; the path
        // printed is the file that screenshot returns.
        File png = app.screenshot(new File(String.format("target/screens/%02d.png", n)));
        System.out.println("=== " + n + ": " + step + "  (" + png + ")");
        System.out.println(app.screenText());
        // A biometric prompt that is still open is reported by its title beneath the screen text.
        if (ShadowBiometricPrompt.getCurrentPrompt() != null) {
            System.out.println("[biometric prompt] " + ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        }
    }
}
