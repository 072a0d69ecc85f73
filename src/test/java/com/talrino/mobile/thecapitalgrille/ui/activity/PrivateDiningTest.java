/*
 * Drives the private-dining screens reached from the home screen's drawer and checks both what the
 * backend returns and what the forms refuse. open launches the home screen through
 * HomeScreenFragmentTest.launchHome and uses drawer, a package-visible helper, to reach
 * PrivateDiningActivity. The tests cover the request form and its confirmation dialog, the
 * floor-plan and sample-menu downloads into PdfViewerActivity, SampleMenusAdapter on its own, and
 * the multi-city request with its validation and storage prompt. Screen text marks an open dialog
 * with [dialog], and the checks rely on that marker.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvavio.droid.talrino.ui.model.FloorPlanDocModel;
import com.google.gson.Gson;
import com.talrino.mobile.thecapitalgrille.AppDriver;
import com.talrino.mobile.thecapitalgrille.R;
import com.talrino.mobile.thecapitalgrille.ui.adapters.SampleMenusAdapter;
import com.talrino.mobile.thecapitalgrille.ui.fragments.HomeScreenFragmentTest;
import com.talrino.mobile.thecapitalgrille.util.pdf.es.voghdev.pdfviewpager.library.RemotePDFViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

/** Private dining from the drawer of the home screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrivateDiningTest {

    /**
     * Every test starts here, and the drawer must lead to PrivateDiningActivity.
     */
    private AppDriver open() {
        AppDriver app = HomeScreenFragmentTest.launchHome("8001");
        drawer(app, "Private Dining");
        assertEquals("PrivateDiningActivity", app.activity().getClass().getSimpleName());
        return app;
    }

    /** Opens the drawer and taps the entry, first scrolling the list to its end (as a swipe would) if it is below. */
    static void drawer(AppDriver app, String entry) {
        app.tap("hamburger_menu");
        // The half-second wait lets the drawer open before the entry is looked up.
        app.waitIdle(500);
        // An IllegalArgumentException from tap is treated as the entry lying below the visible
        // rows; selecting the last row scrolls it into view, and a second failure then ends the
        // test.
        try {
            app.tap(entry);
        } catch (IllegalArgumentException below) {
            ListView list = app.activity().findViewById(R.id.navigation_items);
            list.setSelection(list.getCount() - 1);
            app.waitIdle(500);
            app.tap(entry);
        }
        // The wait lets the chosen screen load its data.
        app.waitIdle(2500);
    }

    @Test
    public void requestFormIsSentAndConfirmed() throws Exception {
        AppDriver app = open();
        assertTrue(app.screenText(), app.screenText().contains("TCG Washington DC"));
        app.tap("Request form");
        // Confirming the time picker with OK keeps its preset time, and the date is already filled
        // in.
        app.tap("form_time");
        app.tap("OK");
        app.type("guest_number", "14");
        // the day and time the form shows (tomorrow, at opening), as the confirmation writes them
        String day = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US).format(new SimpleDateFormat("MM/dd/yyyy", Locale.US)
                .parse(((TextView) app.activity().findViewById(R.id.form_date)).getText().toString()));
        // The date field is parsed as MM/dd/yyyy and rewritten in the confirmation's pattern, and
        // the spaces are taken out of the time, so the expected text is time + " " + day as the
        // confirmation writes them.
        String time = ((TextView) app.activity().findViewById(R.id.form_time)).getText().toString().replace(" ", "");
        app.tap("Next");
        app.type("form_two_first_name", "Ann");
        app.type("form_two_last_name", "Lee");
        app.type("form_two_email", "ann.lee.pd@example.com");
        app.type("form_two_phone", "2025550142");
        app.tap("Submit request");
        app.waitIdle(2500);
        String s = app.screenText();
        // If the marker were missing, indexOf would give -1 and the whole text would be used,
        // which is why the assertion also checks that the marker is present.
        String confirmation = s.substring(s.indexOf("[dialog]") + 1);
        assertTrue(s, s.contains("[dialog]") && confirmation.contains(app.activity().getString(R.string.p910_request_sent))
                && confirmation.contains("TCG Washington DC") && confirmation.contains(time + " " + day)
                && confirmation.contains("14 guests") && confirmation.contains("Ann Lee"));
        // Done closes the confirmation and returns to MainActivity.
        app.tap("Done");
        assertEquals("MainActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void floorPlanOpensAsPdfFromTheBackend() throws Exception {
        AppDriver app = open();
        app.tap("View rooms");
        assertTrue(app.screenText(), app.screenText().contains("WINE ROOM"));
        // The download runs and opens PdfViewerActivity, which is why the test waits.
        app.tap("Download floor plan");
        app.waitIdle(2000);
        assertTrue(app.activity() instanceof PdfViewerActivity);
        // the stand-in's PDF is downloaded and the pager is put on the screen (Robolectric has no PDF renderer)
        byte[] head = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(
                new java.io.File(app.activity().getCacheDir(), "floorplan-0801.pdf"))) {
            // read returns the number of bytes it read, so 4 means the cached file holds at least
            // a full header.
            assertEquals(4, in.read(head));
        }
        // The first four bytes must be the PDF signature.
        assertEquals("%PDF", new String(head, "US-ASCII"));
        ViewGroup layout = app.activity().findViewById(R.id.pdf_layout);
        // The pager is added as the last child of pdf_layout, and the progress bar must be hidden
        // once the download has finished.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof RemotePDFViewPager);
        assertEquals(View.GONE, app.activity().findViewById(R.id.progressBar).getVisibility());
        // Close returns to the private-dining screen.
        app.tap("Close");
        assertEquals("PrivateDiningActivity", app.activity().getClass().getSimpleName());
    }

    @Test
    public void sampleMenuDownloadOpensItsPdf() {
        AppDriver app = open();
        app.tap("Sample menus");
        assertTrue(app.screenText(), app.screenText().contains("DINNER MENU"));
        app.tap("Download menu");
        app.waitIdle(2000);
        assertTrue(app.activity() instanceof PdfViewerActivity);
    }

    /** A sample menu whose description holds no picture is still listed, by its title. */
    @Test
    public void sampleMenuWithoutAPictureIsListed() {
        AppDriver app = open();
        app.tap("Sample menus");
        // The adapter is built around a single model parsed from JSON that has only a title and a
        // text-only rich description, and its first row is inflated with the real list as parent.
        ListView list = app.activity().findViewById(R.id.sampleMenusList);
        FloorPlanDocModel menu = new Gson().fromJson("{\"title\":\"Wine dinner\",\"richDescriptionMenu\":{\"data\":\"Four courses\"}}",
                FloorPlanDocModel.class);
        View row = new SampleMenusAdapter(app.activity(), Collections.singletonList(menu)).getView(0, null, list);
        // The row shows the title upper-cased.
        assertEquals("WINE DINNER", ((TextView) row.findViewById(R.id.sampleMenuTitle)).getText().toString());
    }

    @Test
    public void formsShowWhatIsMissing() {
        AppDriver app = open();
        app.tap("Request form");
        // Next with nothing filled in shows all three messages for the first page at once.
        app.tap("Next");
        String s = app.screenText();
        assertTrue(s, s.contains("Please select a date.") && s.contains("Please select a time.")
                && s.contains("Please enter the number of guests."));
        app.tap("form_time");
        app.tap("OK");
        app.type("guest_number", "8");
        app.tap("Next");
        app.type("form_two_first_name", "Ann");
        app.type("form_two_last_name", "Lee");
        // The email has no domain, and the phone has six digits where ten are needed.
        app.type("form_two_email", "ann.lee@");
        app.type("form_two_phone", "202555");
        app.tap("Submit request");
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts every occurrence of the message; exactly two means both names passed.
        s = app.screenText();
        // email and phone (10 digits) refused, names accepted
        assertTrue(s, s.split("Please enter a valid value.", -1).length - 1 == 2);
    }

    @Test
    public void multiCityEventRequestIsConfirmed() {
        AppDriver app = open();
        app.tap("Multi-city event request");
        app.waitIdle(1500);
        // submitBtn is tapped before the contact fields are typed.
        app.tap("submitBtn");
        app.type("firstName", "Ann");
        app.type("lastName", "Lee");
        app.type("emailAddress", "ann.lee.mc@example.com");
        app.type("confirmEmailAddress", "ann.lee.mc@example.com");
        app.type("contactNumber", "2025550142");
        // One added location must give 2 Locations in the confirmation.
        app.tap("Add a location");
        app.tap("Submit");
        app.waitIdle(2500);
        String s = app.screenText();
        assertTrue(s, s.contains("[dialog]") && s.contains("ann.lee.mc@example.com") && s.contains("2 Locations"));
    }

    /** A city's sample menu downloads once the user allows storage at the prompt. */
    @Test
    public void multiCityMenuDownloadsOnceStorageIsAllowed() {
        AppDriver app = open();
        app.tap("Multi-city event request");
        app.waitIdle(1500);
        // Each pick is followed by a wait because the next list, locations and then menus, is
        // filled in for the previous choice.
        app.tap("Select a state");
        app.pick("Massachusetts");
        app.waitIdle(2500);
        app.tap("Locations");
        app.pick("TCG Boston");
        app.waitIdle(2500);
        app.tap("Menus");
        app.pick("Dinner menu");
        app.tap("Download menu");
        // The download starts only once storage is allowed at the prompt; the file it writes to
        // the cache directory must not be empty.
        app.permission("allow");
        app.waitIdle(2000);
        assertTrue(app.activity() instanceof PdfViewerActivity);
        assertTrue(new java.io.File(app.activity().getCacheDir(), "dinner-0802.pdf").length() > 0);
    }

    @Test
    public void multiCityFormNamesTheWrongFields() {
        AppDriver app = open();
        app.tap("Multi-city event request");
        app.waitIdle(1500);
        app.tap("submitBtn");
        app.type("firstName", "Ann");
        app.type("lastName", "Lee");
        app.type("emailAddress", "ann.lee@example.com");
        // The two emails differ only in their domain, and the phone is too short.
        app.type("confirmEmailAddress", "ann.lee@example.org");
        app.type("contactNumber", "202555");
        app.tap("Submit");
        String s = app.screenText();
        // Only the two faulty fields may be named, and no confirmation dialog may open.
        assertTrue(s, s.contains("Email addresses do not match.") && s.contains("Please enter a valid phone number.")
                && !s.contains("first name") && !s.contains("[dialog]"));
    }
}
