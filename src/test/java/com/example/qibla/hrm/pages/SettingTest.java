/*
 * Tests the Setting page: the city search, saving the chosen city, language and GPS choices, and
 * what Main shows afterwards. openSetting reaches Setting through Main's menu key. type enters
 * text into the city field and reads back the name Setting picks. The city pick is saved at once,
 * while the GPS choice is saved only when Setting is left. Rows are found by their position inside
 * R.id.main.
 */
package com.example.qibla.hrm.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.qibla.hrm.AppRun;
import com.example.qibla.hrm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * The empty loop drains every queued start first, so AppRun.next sees the start that the menu
     * key makes.
     */
    static Activity openSetting(Main main) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        return AppRun.next(main);
    }

    static LinearLayout list(Activity setting) {
        return (LinearLayout) setting.findViewById(R.id.main);
    }

    /** Types the text into the city field and returns the name that Setting picks. */
    static String type(Activity setting, String text) {
        ((EditText) list(setting).getChildAt(1)).setText(text);
        // The 300 ms of idle time lets Setting make its pick before row 2's second text is read.
        AppRun.idle(300);
        return ((TextView) ((ViewGroup) list(setting).getChildAt(2)).getChildAt(1)).getText().toString();
    }

    @Test
    public void typedCityIsPickedSavedAndShownOnTheCompass() {
        Main main = AppRun.toMain();
        Activity setting = openSetting(main);
        // A name with one letter dropped still picks the full city. Row 2's first text shows that
        // city's coordinates.
        assertEquals("اصفهان", type(setting, "اصفان"));
        assertEquals("[32.65,51.66]", ((TextView) ((ViewGroup) list(setting).getChildAt(2)).getChildAt(0)).getText().toString());
        assertEquals("مشهد", type(setting, "مشهد"));
        assertEquals("مشهد", AppRun.prefs().getString("__List_CityName__", ""));
        // The pick alone stores name, latitude and longitude, with no back press needed.
        assertEquals(36.2605f, AppRun.prefs().getFloat("__List_Latatiude__", 0), 1e-4);
        assertEquals(59.6168f, AppRun.prefs().getFloat("__List_Longitude__", 0), 1e-4);

        setting.onBackPressed();
        AppRun.idle(100);
        Drawer d = AppRun.drawer(main);
        AppRun.draw(d);
        AppRun.heading(0);
        assertEquals("مشهد", d.CityName);
        // Main shows the saved city, with its position cut to one decimal: 36.2605 shows as 36.2.
        assertEquals("36.2°N , 59.6°E", d.bottomText);
        CompassTest.assertAngle(CompassTest.qibla(main, 36.2605, 59.6168), d.getDegree());
    }

    @Test
    public void closestNameWinsAndTiesGoToTheShorterName() {
        Activity setting = openSetting(AppRun.toMain());
        assertEquals("کرمانشاه", type(setting, "کرمانشا"));
        // Typing the whole shorter name picks it, although the longer name also starts with it. A
        // single letter picks a short name. A stray Latin letter plus a dropped letter still find
        // the intended city.
        assertEquals("کرمان", type(setting, "کرمان"));
        assertEquals("کرج", type(setting, "ک"));
        assertEquals("بندرعباس", type(setting, "bندرعبس"));
    }

    @Test
    public void languageChoiceChangesTheTexts() {
        Main main = AppRun.toMain();
        Activity setting = openSetting(main);
        ((RadioGroup) list(setting).getChildAt(5)).getChildAt(0).performClick();
        // Radio 0 of row 5 switches to English. Once Setting closes, Main's own resources return
        // English.
        setting.onBackPressed();
        assertEquals("Help", main.getString(R.string.title_help));
        Activity help = openHelp(main);
        assertEquals("Help", title(help));
        assertEquals(help.getResources().getStringArray(R.array.HelpArr)[1], ((TextView) list(help).getChildAt(1)).getText().toString());
        assertTrue(((TextView) list(help).getChildAt(1)).getText().toString().startsWith("The red needle"));

        setting = openSetting(main);
        assertEquals("City", title(setting));
        ((RadioGroup) list(setting).getChildAt(5)).getChildAt(1).performClick();
        setting.onBackPressed();
        assertEquals("راهنما", title(openHelp(main)));
        assertEquals("شهر", title(openSetting(main)));
    }

    static Activity openHelp(Main main) {
        Drawer d = AppRun.drawer(main);
        // The tap hits the second icon, at 0.18 of the width, as in CompassTest.
        d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, d.getWidth() - 10, d.getWidth() * 0.18f, 0));
        AppRun.idle(200);
        return AppRun.next(main);
    }

    static String title(Activity page) {
        return ((TextView) ((ViewGroup) list(page).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void gpsChoiceIsSavedOnLeavingAndTheTitleOpensLocationSettings() {
        Main main = AppRun.toMain();
        Activity setting = openSetting(main);
        ((RadioGroup) list(setting).getChildAt(7)).getChildAt(0).performClick();
        // Choosing GPS-on stores nothing yet. The flag turns true only when Setting is left.
        assertFalse(AppRun.prefs().getBoolean("__gps_state__", false));
        // Row 8, the GPS title, opens the system's location settings.
        list(setting).getChildAt(8).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(setting).getNextStartedActivity().getAction());
        setting.onBackPressed();
        assertTrue(AppRun.prefs().getBoolean("__gps_state__", false));

        setting = openSetting(main);
        ((RadioGroup) list(setting).getChildAt(7)).getChildAt(1).performClick();
        setting.onBackPressed();
        // A default of true that still reads false shows that a false value was written when
        // Setting was left.
        assertFalse(AppRun.prefs().getBoolean("__gps_state__", true));
    }
}
