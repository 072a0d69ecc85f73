/*
 * Taps the restaurant footer on the home screen and checks where each control leads. These are the
 * detail page for the chosen restaurant, a geo intent to an outside maps app, or the finder when
 * no restaurant is chosen. Restaurant ids 8001 and 8002 pick which restaurant the footer shows.
 */
package com.talrino.mobile.thecapitalgrille.ui.view;

import static com.talrino.mobile.thecapitalgrille.ui.fragments.HomeScreenFragmentTest.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The restaurant footer of the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FooterViewTest {


    @Test
    public void moreDetailsOpensTheChosenRestaurant() {
        AppDriver app = launchHome("8002");
        app.tap("More details");
        app.waitIdle(500);
        assertEquals("LocationActivity", app.activity().getClass().getSimpleName());
        // The detail screen receives the restaurant as a bundle under RestaurantDetail, holding
        // its id and name.
        Bundle detail = app.activity().getIntent().getBundleExtra("RestaurantDetail");
        assertEquals("8002", detail.getString("restaurant_id"));
        assertEquals("TCG Boston", detail.getString("restaurant_name"));
    }

    @Test
    public void directionsOpenTheMapsAppForTheRestaurant() {
        AppDriver app = launchHome("8001");
        app.tap("Directions");
        String geo = app.lastOutsideIntent().getDataString();
        // Only the scheme and the restaurant's name in the URI are checked.
        assertTrue(geo, geo.startsWith("geo:") && geo.contains("TCG Washington DC"));
    }

    @Test
    public void withoutRestaurantTheFooterOpensTheFinder() {
        AppDriver app = launchHome(null);
        app.tap("Find a restaurant");
        app.waitIdle(500);
        assertEquals("LocationActivity", app.activity().getClass().getSimpleName());
    }
}
