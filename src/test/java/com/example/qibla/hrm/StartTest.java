/*
 * Checks the hand-off from the launcher page. AppRun.start must open a Splash. After 800 ms of
 * idle time that Splash has started nothing and is not finishing. After 150 ms more it has started
 * Main and is finishing.
 */
package com.example.qibla.hrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.qibla.hrm.pages.Main;
import com.example.qibla.hrm.pages.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainAfter900msAndCloses() {
        Activity splash = AppRun.start();
        assertTrue(splash instanceof Splash);
        AppRun.idle(800);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        // The 800 ms and 950 ms checks bracket the delay, so a hand-off outside that window fails
        // one of them.
        AppRun.idle(150);
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
