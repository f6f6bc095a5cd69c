/*
 * Tests the pages Main opens and what each one shows. Launches come from AppRun.toMain, and
 * started pages are read with nextPage, which takes one queued start per call. The launch counter
 * __TIME_START__ in the app's preferences decides which pages follow a start. Views are found by
 * their position inside each page's R.id.main layout, so a change to any layout's child order
 * breaks these tests.
 */
package com.example.qibla.hrm.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qibla.hrm.AppRun;
import com.example.qibla.hrm.R;

import belnetro.mobileservices.basic.helper.MSHelper;
import belnetro.mobileservices.main.newletter.SubscribeNewsletter;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    static String nextPage(Activity a) {
        // getNextStartedActivity removes the start it returns, so two calls give two successive
        // starts, and null means none is left.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    static LinearLayout main(Activity a) {
        return (LinearLayout) a.findViewById(R.id.main);
    }

    @Test
    public void launchCountOpensHelpThenCalibrateAndEverySixthTheNewsletter() {
        Main main = AppRun.toMain();
        Activity help = AppRun.next(main);
        assertTrue(help instanceof Help);
        assertEquals("راهنما", ((TextView) ((ViewGroup) main(help).getChildAt(0)).getChildAt(0)).getText().toString());
        // On the first start Main opens Help and sets the counter to 5. Each later start lowers it
        // by one and opens Calibrate.
        assertEquals(5, AppRun.prefs().getInt("__TIME_START__", 0));

        main = AppRun.toMain();
        assertEquals(Calibrate.class.getName(), nextPage(main));
        assertNull(nextPage(main));
        assertEquals(4, AppRun.prefs().getInt("__TIME_START__", 0));

        AppRun.prefs().edit().putInt("__TIME_START__", 0).commit();
        main = AppRun.toMain();
        // A start that finds the counter at 0 opens both Calibrate and the newsletter, in either
        // order (hence the sets), and puts the counter back to 5.
        assertEquals(new HashSet<>(Arrays.asList(Calibrate.class.getName(), SubscribeNewsletter.class.getName())),
                new HashSet<>(Arrays.asList(nextPage(main), nextPage(main))));
        assertEquals(5, AppRun.prefs().getInt("__TIME_START__", 0));

        MSHelper.putBPreferences("subscribed", true);
        AppRun.prefs().edit().putInt("__TIME_START__", 0).commit();
        // Once the subscribed flag is set, a start at 0 opens only Calibrate.
        main = AppRun.toMain();
        assertEquals(Calibrate.class.getName(), nextPage(main));
        assertNull(nextPage(main));
    }

    @Test
    public void exitOffersReviewCloseAndTheNewsletter() {
        Main main = AppRun.toMain();
        AppRun.next(main);
        main.onBackPressed();
        main.onBackPressed();
        // Two back presses start exactly one page, Exit. The null check below shows that nothing
        // else was started.
        Activity exit = AppRun.next(main);
        assertTrue(exit instanceof Exit);
        assertNull(nextPage(main));

        LinearLayout line = (LinearLayout) main(exit).getChildAt(2);
        line.getChildAt(0).performClick();
        Intent review = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertTrue(review.getData().toString().endsWith("?id=" + main.getPackageName()));

        main(exit).getChildAt(3).performClick();
        assertEquals(SubscribeNewsletter.class.getName(), nextPage(exit));

        line.getChildAt(1).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());
        // Exit finishes at once, but Main finishes only once 500 ms have passed.
        AppRun.idle(500);
        assertTrue(main.isFinishing());
    }

    @Test
    public void helpShowsItsRowsInAlternatingColoursWithTheImageBeforeRow10() {
        Main main = AppRun.toMain();
        Activity help = AppRun.next(main);
        String[] rows = help.getResources().getStringArray(R.array.HelpArr);
        LinearLayout list = main(help);
        // Child 0 is the title. Rows 1 to 9 follow it, then the image at child 10, which pushes
        // row i ≥ 10 to child i + 1: row 12 sits at child 13.
        assertEquals(rows.length + 1, list.getChildCount());
        for (int i = 1; i < rows.length; i++) {
            int at = i < 10 ? i : i + 1;
            TextView row = (TextView) list.getChildAt(at);
            assertEquals(rows[i], row.getText().toString());
            // Even rows get 0xFFF4EDD0 and odd rows 0xFFEDE1BB.
            assertEquals(i % 2 == 0 ? 0xFFF4EDD0 : 0xFFEDE1BB, ((ColorDrawable) row.getBackground()).getColor());
        }
        assertTrue(list.getChildAt(10) instanceof ImageView);
    }

    @Test
    public void calibrateClosesOnOkAndTheCompassStaysDrawn() {
        // With the counter at 3 this is not a first start, so the page after Main is Calibrate,
        // not Help.
        AppRun.prefs().edit().putInt("__TIME_START__", 3).commit();
        Activity calibrate = AppRun.next(AppRun.toMain());
        assertTrue(calibrate instanceof Calibrate);
        LinearLayout list = main(calibrate);
        assertEquals(calibrate.getString(R.string.calibrate), ((TextView) list.getChildAt(1)).getText().toString());
        assertTrue(list.getChildAt(3) instanceof ImageView);
        AppRun.idle(400);
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertTrue(calibrate.isFinishing());
        // closed before its 750 ms passed: the compass stays drawn
        AppRun.idle(1000);
        assertEquals(0, Drawer.isOn);
    }
}
