/*
 * Drives the home screen's drawer and web content through AppDriver to check the static pages,
 * event details, the home page's specials link and the contact form. Every test starts from
 * HomeScreenFragmentTest.launchHome, moves by tapping visible text or view ids, and calls waitIdle
 * after each step that loads content before it reads the screen text. Web pages are never drawn.
 * Instead, the tests read the HTML last handed to a WebView through its Robolectric shadow, take a
 * link out with a regular expression, resolve it against the page's base URL and give it to the
 * page's WebViewClient, as a tap would.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.fragments.HomeScreenFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Static pages, events and contact us, from the drawer of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {

    @Test
    public void faqAndLegalPagesShowTheSiteText() {
        AppDriver app = HomeScreenFragmentTest.launchHome("8001");
        PrivateDiningTest.drawer(app, "Settings");
        app.tap("FAQ");
        // The page content arrives in the background, so the wait comes before the text is read;
        // the whole screen text is the assertion message, so a failure shows what was there
        // instead.
        app.waitIdle(2500);
        assertTrue(app.screenText(), app.screenText().contains("How do I make a reservation?"));
        // Back returns to the settings list so the next entry can be tapped from it.
        app.back();
        app.tap("Legal Notices");
        app.waitIdle(2500);
        assertTrue(app.screenText(), app.screenText().contains("Terms of Use"));
    }

    @Test
    public void eventLinkOfTheLandingPageOpensItsDetails() {
        AppDriver app = HomeScreenFragmentTest.launchHome("8001");
        PrivateDiningTest.drawer(app, "Events");
        assertEquals("EventsActivity", app.activity().getClass().getSimpleName());
        WebView page = app.activity().findViewById(R.id.events_carousel_webview_content);
        // The shadow keeps only the last loadDataWithBaseURL call: data holds the HTML and baseUrl
        // is the address relative links resolve against.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        assertTrue(loaded.data, loaded.data.contains("Events at TCG Washington DC"));
        // a tap on the page's event link reaches the page's client as on a device
        Matcher link = Pattern.compile("href=\"([^\"]+/events/[^\"]+)\"").matcher(loaded.data);
        assertTrue(link.find());
        // Resolving against the base URL turns a relative href such as /events/x into the absolute
        // address a WebView would pass to its client.
        String url = URI.create(loaded.baseUrl).resolve(link.group(1)).toString();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        app.waitIdle(2500);
        // the title is taken from the event page (jsoup), the page itself goes to the web view
        assertTrue(app.screenText(), app.screenText().contains("Winemaker Dinner"));
        WebView details = app.activity().findViewById(R.id.events_detail_webcontent);
        assertTrue(shadowOf(details).getLastLoadDataWithBaseURL().data.contains("Four courses paired with wines"));
    }

    /** The home page's specials link (seed content "home/") opens the offer's details from the stand-in; back, home. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void specialsLinkOfTheHomePageOpensTheOffer() {
        AppDriver app = HomeScreenFragmentTest.launchHome("8001");
        String url = homePageLink(app, "/specials/");
        assertTrue(url, url.endsWith("/specials/generous-pour"));
        // homePageLink only hands the link to the client, so the wait lets the offer screen load
        // before its text is read.
        app.waitIdle(3000);
        String s = app.screenText();
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
        assertTrue(s, s.contains("Generous Pour") && s.contains("Seven exceptional wines")
                && s.contains("Enjoy seven wines with dinner for one price."));
        // back on home: no newer version is published, so no update banner; the tiles are all there
        app.back();
        app.waitIdle(1000);
        String home = app.screenText();
        assertTrue(home, !home.contains(app.activity().getString(R.string.home_update_notification))
                && home.contains("Settle check") && home.contains("Wine vault"));
    }

    /** Hands the home page's first link containing {@code part} to the page's client, as a tap on it does. */
    static String homePageLink(AppDriver app, String part) {
        WebView page = app.activity().findViewById(R.id.promos_carousel_webview_content);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
        // Pattern.quote keeps characters of part, such as '/' and '.', literal; the group is the
        // first href that contains part anywhere, so "/specials/" matches
        // href="/specials/generous-pour".
        Matcher link = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(loaded.data);
        // On failure the message is the page HTML, which shows which links the page really has.
        assertTrue(loaded.data, link.find());
        String url = URI.create(loaded.baseUrl).resolve(link.group(1)).toString();
        // Returning the resolved address lets the caller check which link was followed.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        return url;
    }

    @Test
    public void contactFormNamesEachMissingOrWrongField() {
        AppDriver app = HomeScreenFragmentTest.launchHome("8001");
        PrivateDiningTest.drawer(app, "Contact Us");
        app.type("email_address_field", "ann.lee@example.com");
        app.type("confirm_email_address_field", "ann.lee@example.org");
        app.tap("Submit");
        // One Submit shows every field error at once; the absent valid-email message shows the
        // first address passed its own format check and only the match between the two failed.
        String s = app.screenText();
        assertTrue(s, s.contains("Please enter your comments.") && s.contains("Email addresses do not match.")
                && s.contains("Please select a state.") && !s.contains("Please enter a valid email address."));
    }

    @Test
    public void contactFormIsSent() {
        AppDriver app = HomeScreenFragmentTest.launchHome("8001");
        PrivateDiningTest.drawer(app, "Contact Us");
        app.type("comment_contact_us_field", "The app is easy to use.");
        app.type("first_name_field", "Ann");
        app.type("last_name_field", "Lee");
        app.type("email_address_field", "ann.lee.cu@example.com");
        app.type("confirm_email_address_field", "ann.lee.cu@example.com");
        // The state field opens a list, and tapping the state's text selects it.
        app.tap("contact_us_restaurant_state");
        app.tap("District of Columbia");
        app.waitIdle(2500);
        // the state is geocoded; its restaurants are offered
        app.tap("restaurant_location_btn");
        app.tap("TCG Washington DC");
        app.tap("Submit");
        // The wait covers sending the form before the success dialog is looked for.
        app.waitIdle(2500);
        String s = app.screenText();
        assertTrue(s, s.contains(app.activity().getString(R.string.contact_us_success_modal_title)));
        // Dismissing the success dialog is expected to return to the main screen.
        app.tap("OK");
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
    }
}
