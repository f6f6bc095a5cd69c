/*
 * Tests Main's compass view, Drawer. Each test reaches Main through AppRun.toMain and takes its
 * Drawer from AppRun.drawer. It then drives the Drawer with headings, display rotations, GPS
 * fixes, taps, the menu key or lifecycle calls, and reads its fields back. Expected qibla angles
 * are worked out here, by bearing and qibla, from the app's own Makkeh and MagneticNorth arrays.
 * assertAngle then compares them around the circle with one degree of slack.
 */
package com.example.qibla.hrm.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.example.qibla.hrm.AppRun;
import com.example.qibla.hrm.R;

import belnetro.mobileservices.main.ProductList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    /** Initial great-circle bearing from one point to another, in degrees from north. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(f2),
                Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl)));
        // atan2 gives -180..180. Adding 360 and taking % 360 maps that to 0..360: from (0,0) to
        // (0,-90), atan2 gives -90, and the result is 270.
        return (b + 360) % 360;
    }

    /** The qibla measured from magnetic north, from the app's own Mecca and pole positions. */
    static double qibla(Activity a, double lat, double lon) {
        // Both arrays hold latitude, then longitude, in thousandths of a degree, hence the
        // division by 1000.0.
        int[] m = a.getResources().getIntArray(R.array.Makkeh);
        int[] n = a.getResources().getIntArray(R.array.MagneticNorth);
        // Mecca's bearing minus the magnetic pole's lies between -360 and 360. Adding 720 keeps it
        // positive before % 360: 5 - 350 + 720 = 375, which gives 15.
        return (bearing(lat, lon, m[0] / 1000.0, m[1] / 1000.0) - bearing(lat, lon, n[0] / 1000.0, n[1] / 1000.0) + 720) % 360;
    }

    static void assertAngle(double expected, double actual) {
        // min(d, 360 - d) is the shorter way round the circle. For 359.5 against 0.2, d is 359.3
        // and the gap is 0.7, which passes.
        double d = Math.abs(expected - actual) % 360;
        assertTrue("expected " + expected + " got " + actual, Math.min(d, 360 - d) < 1);
    }

    @Test
    public void headingTurnsTheNeedleAndTehranGetsItsQibla() {
        Main main = AppRun.toMain();
        Drawer d = AppRun.drawer(main);
        AppRun.heading(120);
        assertEquals(120, d.deg, 0.001);
        // The default location is 35.75, 51.375. The expected text cuts each coordinate to one
        // decimal instead of rounding it, so 51.375 shows as 51.3.
        assertEquals("35.7°N , 51.3°E", d.bottomText);
        assertEquals(AppRun.prefs().getString("__List_CityName__", ""), d.CityName);
        assertAngle(qibla(main, 35.75, 51.375), d.getDegree());

        // the display turned a quarter: 350 + 90 wraps to 80
        shadowOf(main.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        AppRun.heading(350);
        assertEquals(80, d.deg, 0.001);
        // A three-quarter turn adds 270: 10 + 270 = 280, with no wrap.
        shadowOf(main.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        AppRun.heading(10);
        assertEquals(280, d.deg, 0.001);
    }

    @Test
    public void noCompassShowsTheMessage() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // With this flag set, Robolectric's sensor manager refuses every listener registration.
        shadowOf(sensors).setForceListenersToFail(true);
        Main main = AppRun.toMain();
        Drawer d = AppRun.drawer(main);
        assertEquals(main.getString(R.string.nocompass), d.nocom);
        // Without a compass, the static isOn reads -1 after a second. PagesTest expects 0 while
        // the compass is drawn.
        AppRun.idle(1000);
        assertEquals(-1, Drawer.isOn);
    }

    @Test
    public void gpsFixesMoveTheQiblaAndAnOffGpsIsTold() {
        AppRun.prefs().edit().putBoolean("__gps_state__", true).commit();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Main main = AppRun.toMain();
        Drawer d = AppRun.drawer(main);
        // There is no toast after 4 s but there is one after 5.1 s, so the GPS-off message,
        // GpsState[1], falls in that window.
        AppRun.idle(4000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        AppRun.idle(1100);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(main.getResources().getStringArray(R.array.GpsState)[1]));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix(-33.45, -70.66));
        AppRun.idle(10);
        assertEquals("GPS", d.CityName);
        // Loc keeps a fix in thousandths of a degree: -33.45 becomes -33450.
        assertEquals(-33450, d.Loc[0]);
        assertEquals(-70660, d.Loc[1]);
        // South and west are shown as letters with the sign dropped, still cut to one decimal:
        // -33.45 shows as 33.4°S.
        assertEquals("33.4°S , 70.6°W", d.bottomText);
        assertAngle(qibla(main, -33.45, -70.66), d.getDegree());
        shadowOf(lm).simulateLocation(fix(48.85, 2.35));
        AppRun.idle(10);
        assertEquals("48.8°N , 2.3°E", d.bottomText);
    }

    @Test
    public void aStoppedMainStopsListeningAndADestroyedOneDropsItsGpsAndLoop() {
        AppRun.prefs().edit().putBoolean("__gps_state__", true).commit();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Main main = AppRun.toMain();
        AppRun.next(main); // Help, on the first start
        Drawer d = AppRun.drawer(main);
        // While Main is stopped, a heading leaves deg at 0, so no sensor updates arrive. After
        // onRestart they arrive again.
        main.onStop();
        AppRun.heading(120);
        assertEquals(0, d.deg, 0.001);
        main.onRestart();
        AppRun.heading(120);
        assertEquals(120, d.deg, 0.001);

        main.onStop();
        main.onDestroy();
        // After onDestroy, a Paris fix leaves Loc at the default 35750. menuopen set to 1 is
        // neither cleared nor starts a page within 300 ms.
        shadowOf(lm).simulateLocation(fix(48.85, 2.35));
        d.menuopen = 1;
        AppRun.idle(300);
        assertEquals(35750, d.Loc[0]);
        assertEquals(1, d.menuopen);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    @Test
    public void iconsAndTheMenuKeyOpenTheirPages() {
        Main main = AppRun.toMain();
        AppRun.next(main); // Help, on the first start
        Drawer d = AppRun.drawer(main);
        int w = d.getWidth();
        Class<?>[] pages = {Setting.class, Help.class, ProductList.class};
        for (int i = 0; i < 3; i++) {
            // The icons sit near the right edge at y = 0.06, 0.18 and 0.30 of the view width, so
            // the taps follow the screen size: about 60, 180 and 300 on a 1000 px wide view.
            int y = (int) (w * (0.06 + 0.12 * i));
            d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w - 10, y, 0));
            AppRun.idle(200);
            assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(Setting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void needleEasesAlongTheShorterArc() {
        Drawer d = AppRun.drawer(AppRun.toMain());
        // Each case is {me, deg, expected}. setMe moves me one sixth of the shorter arc toward deg
        // and keeps it within 0..360. From 359 toward 20 the arc is +21, so me reaches 362.5 and
        // wraps to 2.5. From 1 toward 300 the arc is -61, so me reaches -9.17 and wraps to 350.83.
        double[][] cases = {{350, 10, 350 + 20 / 6.0}, {10, 350, 10 - 20 / 6.0}, {359, 20, (359 + 21 / 6.0) - 360},
                {5, 340, 5 - 25 / 6.0}, {1, 300, 1 - 61 / 6.0 + 360}, {100, 160, 110}};
        for (double[] c : cases) {
            d.me = c[0];
            d.deg = c[1];
            d.setMe();
            assertEquals(c[2], d.me, 0.0001);
        }
    }
}
