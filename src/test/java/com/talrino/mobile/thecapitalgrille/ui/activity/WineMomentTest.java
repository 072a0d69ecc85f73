/*
 * Robolectric tests drive the wine-moment flow through AppDriver on a 360x800dp screen, starting
 * each test from a fresh launch. momentForm takes a signed-in guest from the home screen through
 * the wine list to the moment form. takePhoto then plays the camera app: it reads the capture
 * intent the app sent out, writes a JPEG to that intent's output Uri and hands RESULT_OK back. The
 * tests cover the default-image grid, a save that reaches the vault and keeps the photo address in
 * the stored profile, the form's refusals, and a moment with a hand-entered wine and a chosen
 * restaurant.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.ShadowGeocoderPlace;
import com.talrino.mobile.thecapitalgrille.ui.ShadowPlayServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;

/** Creating a wine moment with a camera photo, and the form's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class WineMomentTest {

    /** From the home screen's drawer: wine list, a wine's details, "Create a Wine Moment" to the moment form. */
    private static AppDriver momentForm() {
        // Restaurant 8001 is set as chosen before launch, and sign-in happens before the drawer is
        // used, so every later step runs for a signed-in guest.
        AppDriver app = WineScreens.home("8001");
        WineScreens.signInFromDrawer(app);
        WineScreens.drawer(app, "Wine List");
        app.tap("Cabernet Sauvignon");
        app.tap("Cabernet Sauvignon, Napa Valley 2018");
        // Gives the wine's detail screen time to finish loading, so the next tap finds the button.
        app.waitIdle(1500);
        // Two taps are needed: the first hits the button by its view id, the second the entry
        // labeled "Create a Wine Moment" that it brings up.
        app.tap("create_wine_moment_button");
        app.tap("Create a Wine Moment");
        app.waitIdle(1000);
        return app;
    }

    /**
     * Acts as the camera app: writes a picture to the file the app handed over (its FileProvider Uri in
     * EXTRA_OUTPUT) and returns RESULT_OK, as the system delivers it.
     */
    private static void takePhoto(AppDriver app) throws Exception {
        // FileProvider keeps its roots in a static cache: drop the one of an earlier test's application
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so access must be forced and get(null) reads it without
        // an instance.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // the guest allowed the camera and storage earlier
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This taps the form's photo control, so the moment form must already be open when
        // takePhoto is called.
        app.tap("create_moment_add_photo_image");
        app.tap("Take a Photo");
        // lastOutsideIntent is the intent the app sent to another app; the action check makes sure
        // the extra read next belongs to a capture request.
        Intent camera = app.lastOutsideIntent();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app expects the picture in this Uri; if the extra were missing, openOutputStream
        // below would fail before any result is delivered.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 640x480 bitmap filled with one colour and compressed as a JPEG at quality 90 gives the
        // app a real, decodable image file.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.rgb(120, 20, 40));
        // try-with-resources closes the stream, so the file is complete before the app is told the
        // photo is ready.
        try (OutputStream os = app.activity().getContentResolver().openOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // receiveResult is given the original capture intent so the activity gets the result for
        // its own request; the empty Intent carries no data because the picture is already in the
        // file.
        shadowOf(app.activity()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        app.waitIdle(1000);
    }

    /** "Use default image" offers the site settings' stock images, downloaded from the stand-in. */
    @Test
    public void defaultImagePickerShowsTheStockImages() {
        AppDriver app = momentForm();
        app.tap("create_moment_add_photo_image");
        app.tap("Use default image");
        // The stock images come from the site settings over the network, hence the longer wait
        // before counting them.
        app.waitIdle(2000);
        GridView grid = app.activity().findViewById(R.id.default_img_wine_grid);
        assertEquals(View.VISIBLE, app.activity().findViewById(R.id.default_image_selection_container).getVisibility());
        // Three tiles, one per stock image the site settings list.
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void momentWithACameraPhotoIsUploadedAndShownInMyVault() throws Exception {
        AppDriver app = momentForm();
        takePhoto(app);
        app.type("create_moment_wine_note", "Lovely with the steak");
        app.tap("Save");
        // waitFor gives back the last screen text even on timeout, so the assertions below print
        // what was shown when they fail.
        String vault = WineScreens.waitFor(app, "Loved it (2)");
        assertEquals("WineJournalActivity", app.activity().getClass().getSimpleName());
        assertTrue(vault, vault.contains("Loved it (2)") && vault.contains("Lovely with the steak"));
        // the photo went up to the stand-in's photo endpoint and its address is kept with the moment
        String profile = PreferenceManager.USER_PROFILE.getStringValue(app.activity());
        // Only the start of the stored address is checked, not the full file name.
        assertTrue(profile, profile.contains("https://media.restaurant.example/wine-moments/0_"));

        app.tap("MY VAULT");
        app.tap("Lovely with the steak");
        String details = WineScreens.waitFor(app, "Dark fruit, cedar and firm tannins.");
        // the varietal shows as text (the app sends it URL-encoded)
        assertTrue(details, details.contains("Cabernet Sauvignon, Napa Valley") && details.contains("2018")
                && !details.contains("Cabernet%20Sauvignon"));
    }

    @Test
    public void momentFormKeepsAProfaneNoteAndNeedsAPhoto() throws Exception {
        AppDriver app = momentForm();
        app.tap("Save");
        // An empty form is refused before anything is sent, with a dialog.
        assertTrue(app.screenText().contains("Please add a photo and a wine to save your wine moment."));
        // Dismissing the dialog lets the later taps reach the form.
        app.tap("OK");

        takePhoto(app);
        app.type("create_moment_wine_note", "A darn good bottle");
        app.tap("Save");
        app.waitIdle(2000);
        // the site's word list rejects the note: nothing is sent and the form stays
        assertTrue(app.screenText().contains("Please keep your words friendly."));
        // The form's activity is still on top, so the save went no further.
        assertEquals("WineJournalCreateWineMomentActivity", app.activity().getClass().getSimpleName());
    }

    /**
     * From the vault: a wine entered by hand (ADD WINE, its details) and a restaurant chosen in the finder
     * (the phone in Washington DC) are saved with the moment.
     */
    @Test
    @Config(shadows = {ShadowPlayServices.class, ShadowGeocoderPlace.class})
    public void momentWithAHandEnteredWineAndAChosenRestaurant() throws Exception {
        // Places the phone in Washington DC; together with the two shadows in @Config, this makes
        // the finder offer the Washington DC restaurant.
        AppDriver.phoneInWashington();
        AppDriver app = WineScreens.home("8001");
        WineScreens.signInFromDrawer(app);
        WineScreens.waitFor(app, "Wine vault");
        app.tap("Wine vault");
        app.tap("Get Started");
        WineScreens.waitFor(app, "Create a Wine Moment");
        // The same label is tapped twice, since two screens in a row carry it.
        app.tap("Create a Wine Moment");
        app.tap("Create a Wine Moment");

        app.tap("Wine");
        app.tap("Enter the wine details");
        app.type("add_wine_details_wine_name", "House Red");
        app.tap("Varietal");
        WineScreens.waitFor(app, "Pinot Noir");
        app.tap("Pinot Noir");
        app.tap("Save");
        app.tap("Done");
        app.tap("Location");
        app.tap("Choose one of our restaurants");
        WineScreens.waitFor(app, "Add location");
        app.tap("Add location");
        String form = app.screenText();
        // The screen text puts each view on its own line, so this one string checks the labels and
        // their values together and in order.
        assertTrue(form, form.contains("Wine\nHouse Red\nLocation\nTCG Washington DC"));

        takePhoto(app);
        app.tap("Save");
        WineScreens.waitFor(app, "House Red");
        app.tap("MY VAULT");
        app.tap("House Red");
        // "Delete" shows up only once the moment's detail screen has loaded, so it serves as the
        // signal to wait for.
        String details = WineScreens.waitFor(app, "Delete");
        assertTrue(details, details.contains("House Red") && details.contains("TCG Washington DC"));
    }
}
