/*
 * Writes a site configuration with a one-word profanity list into the app's TcgPreferences before
 * each test, then checks ProfanityValidator.isProfanityValid on sample notes. The word list is
 * changed only by rewriting siteConfig in those preferences.
 */
package com.talrino.mobile.thecapitalgrille.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profanity check of moment notes and comments, against the site settings' word list. */
@RunWith(RobolectricTestRunner.class)
public class ProfanityValidatorTest {

    private Context context;

    @Before
    public void siteSettings() {
        context = RuntimeEnvironment.getApplication();
        CacheUtils.getInstance();
        // commit writes synchronously, so the validator sees the list within the same test.
        context.getSharedPreferences("TcgPreferences", Context.MODE_PRIVATE).edit()
                .putString("siteConfig", "{\"profanityWords\":[\"darn\"]}").commit();
    }

    @Test
    public void listedWordIsRejectedWhateverItsCaseOrPunctuation() {
        assertFalse(ProfanityValidator.isProfanityValid(context, "What a darn fine wine"));
        assertFalse(ProfanityValidator.isProfanityValid(context, "DARN!"));
        // Dots and a line break between the letters still count as the word.
        assertFalse(ProfanityValidator.isProfanityValid(context, "d.a.r.n good\nstuff"));
    }

    @Test
    public void wordsThatOnlyContainTheListedWordPass() {
        // A longer word that starts with the listed one is accepted, so matching is by whole word.
        assertTrue(ProfanityValidator.isProfanityValid(context, "Darning socks by the fire"));
        assertTrue(ProfanityValidator.isProfanityValid(context, "Perfect with the sirloin."));
        assertTrue(ProfanityValidator.isProfanityValid(context, ""));
    }

    @Test
    public void withoutWordListEverythingPasses() {
        CacheUtils.getInstance();
        // An object without profanityWords turns the check off.
        context.getSharedPreferences("TcgPreferences", Context.MODE_PRIVATE).edit()
                .putString("siteConfig", "{}").commit();
        assertTrue(ProfanityValidator.isProfanityValid(context, "darn"));
    }
}
