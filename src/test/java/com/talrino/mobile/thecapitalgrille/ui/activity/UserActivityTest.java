package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dorvavio.droid.talrino.config.PreferenceManager;
import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The profile and its messages tab (wine locker messages, marked read when opened). */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Test
    public void profileShowsUserAndMessagesAreMarkedRead() {
        AppDriver app = AuthenticationActivityTest.openSignIn();
        AuthenticationActivityTest.signIn(app, "demo.guest@example.com", "Guest2024!");
        String screen = app.screenText();
        assertTrue(screen.contains("Demo Guest"));
        assertTrue(screen.contains("demo.guest@example.com"));
        assertTrue(screen.contains("New Messages"));
        assertTrue(screen.contains("Welcome to your wine locker"));

        app.tap("Welcome to your wine locker");
        app.waitIdle(1500);
        app.back();
        // the drawer's "Messages" entry opens the profile on its messages tab
        Intent messages = new Intent(app.activity(), UserActivity.class).putExtra("isShowMessage", true);
        app.activity().startActivity(messages);
        app.waitIdle(2000);
        screen = app.screenText();
        assertTrue(screen.contains("Welcome to your wine locker"));
        assertFalse(screen.contains("New Messages"));
    }

    /** An account registered without a name opens its profile, the name left blank. */
    @Test
    public void profileOfAnAccountWithoutANameIsShown() throws Exception {
        AppDriver app = AuthenticationActivityTest.openSignIn();
        SettingsScreensTest.post(null, "/register",
                "{\"userInfo\":{\"email\":\"noname.guest@example.com\",\"password\":\"Wagyu2024x\"}}");
        AuthenticationActivityTest.signIn(app, "noname.guest@example.com", "Wagyu2024x");
        assertEquals("UserActivity", app.activity().getClass().getSimpleName());
        assertTrue(app.screenText().contains("noname.guest@example.com"));
    }

    /**
     * A photo taken with the phone turned (EXIF "rotate 90") and picked from the gallery, which hands
     * over a content Uri, is saved upright as the profile photo.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotatedGalleryPhotoIsSavedUpright() throws Exception {
        // FileProvider keeps its roots in a static cache: drop the one of an earlier test's application
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver app = AuthenticationActivityTest.openSignIn();
        AuthenticationActivityTest.signIn(app, "demo.guest@example.com", "Guest2024!");
        // the gallery's photo as stored: sideways, red on the left that is the top of the picture
        Bitmap picture = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 600, 800);
        canvas.drawColor(Color.RED);
        File photo = new File(app.activity().getCacheDir(), "gallery.jpg");
        try (FileOutputStream os = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Uri picked = FileProvider.getUriForFile(app.activity(), "com.talrino.mobile.thecapitalgrille.fileprovider", photo);

        app.tap("photo_profile");
        app.tap("Choose from Gallery");
        Intent gallery = app.lastOutsideIntent();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(app.activity()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        app.waitIdle(1000);

        String saved = PreferenceManager.SAVED_PROFILE_PIC_PATH.getStringValue(app.activity(),
                PreferenceManager.SAVED_PROFILE_PIC_PATH + "/demo.guest@example.com");
        Bitmap profile = BitmapFactory.decodeFile(saved);
        // turned upright, the red half is on top and the blue one below
        int top = profile.getPixel(300, 30);
        int bottom = profile.getPixel(300, 570);
        assertTrue(Integer.toHexString(top), Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Integer.toHexString(bottom), Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }
}
