/*
 * Tests the wine list of restaurant 8001 through the shared WineScreens helpers and AppDriver.
 * Every test opens the home screen for that restaurant, reaches the list through the drawer's
 * "Wine List" entry, and checks the screen read as one block of text: the wines shown, the result
 * count after a varietal tap or a refine, and the order after sorting.
 */
package com.talrino.mobile.thecapitalgrille.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wine list of the chosen restaurant: browse, refine, wine details. */
@RunWith(RobolectricTestRunner.class)
public class WineListActivityTest {

    @Test
    public void browseVarietalThenWineDetails() throws Exception {
        AppDriver app = WineScreens.home("8001");
        WineScreens.drawer(app, "Wine List");
        String list = app.screenText();
        assertTrue(list, list.contains("TCG WASHINGTON DC"));
        assertTrue(list, list.contains("Sangiovese"));
        // Champagne is only served in Boston
        assertFalse(list, list.contains("Sparkling Blend"));

        app.tap("Cabernet Sauvignon");
        // Tapping a varietal narrows the list, and only one Cabernet Sauvignon is expected for
        // this restaurant.
        assertTrue(app.screenText().contains("1 Result found"));
        app.tap("Cabernet Sauvignon, Napa Valley 2018");
        String details = app.screenText();
        assertTrue(details, details.contains("Dark fruit, cedar and firm tannins."));
        // food pairing of the wine, from the local wine database
        assertTrue(details, details.contains("Steak"));
    }

    /** Refine, pick the flavor, Update Results. */
    private static void refineBy(AppDriver app, String flavor) {
        app.tap("refineBtn");
        app.tap(flavor);
        app.tap("Update Results");
        // Waiting lets the refreshed results load before the caller reads the screen.
        app.waitIdle(1500);
    }

    @Test
    public void refineByFlavorKeepsOnlyMatchingWines() throws Exception {
        AppDriver app = WineScreens.home("8001");
        WineScreens.drawer(app, "Wine List");
        refineBy(app, "Crisp");
        String result = app.screenText();
        // The expected text keeps two spaces before the quoted flavor, and the check is an exact
        // substring match, so the spacing must stay as written.
        assertTrue(result, result.contains("1 Result found for  \"Crisp\""));
        assertTrue(result, result.contains("Sauvignon Blanc, Marlborough 2022"));
        assertFalse(result, result.contains("Cabernet Sauvignon, Napa Valley 2018"));
    }

    @Test
    public void sortAfterReopeningRefineReordersTheList() throws Exception {
        AppDriver app = WineScreens.home("8001");
        WineScreens.drawer(app, "Wine List");
        app.tap("Earthy");
        refineBy(app, "Earthy");
        // opening the refine screen again and going back keeps the refined list
        app.tap("refine_button");
        app.back();
        app.waitIdle(1000);
        app.tap("sort_by_wine_search");
        app.number("Price");
        app.tap("Done");
        app.waitIdle(1000);
        // The order is judged by where each wine's name first appears in the screen text.
        String list = app.screenText();
        assertTrue(list, list.contains("Price"));
        // Pinot Noir (48) before Brunello (160)
        assertTrue(list, list.indexOf("Pinot Noir, Willamette Valley 2020") < list.indexOf("Brunello di Montalcino 2016"));
    }
}
