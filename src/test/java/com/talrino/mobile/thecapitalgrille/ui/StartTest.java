package com.talrino.mobile.thecapitalgrille.ui;

import static org.junit.Assert.assertEquals;

import com.talrino.mobile.thecapitalgrille.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsOnboarding() {
        AppDriver app = AppDriver.launch();
        app.waitIdle(2500);
        assertEquals("OnBoardingActivity", app.activity().getClass().getSimpleName());
    }
}
