package com.example.qibla.hrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.example.qibla.hrm.pages.Drawer;
import com.example.qibla.hrm.pages.Main;

import belnetro.mobileservices.main.gcm.MSGcm;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Runs the app as Android would under Robolectric: the launcher intent, each started activity
 * followed, the main looper's clock moved on, and screens saved as PNGs.
 */
public class AppRun {

    /** Starts the manifest's MAIN/LAUNCHER activity, with the app's static state of a new process. */
    public static Activity start() {
        // Statics outlive a single test, so they are set as a new process would hold them.
        Drawer.isOn = 0;
        Main.exitOk = false;
        Main.runExit = false;
        try {
            // a registration left running by an earlier test would keep MSGcm from starting
            Field isrun = MSGcm.class.getDeclaredField("isrun");
            isrun.setAccessible(true);
            isrun.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the manifest's MAIN/LAUNCHER activity for this package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launch);
    }

    /** Starts the app and opens Main as Splash does after 900 ms. */
    public static Main toMain() {
        Activity splash = start();
        // 950 ms of looper time passes Splash's 900 ms delay.
        idle(950);
        return (Main) next(splash);
    }

    /** The compass view that Main shows. */
    public static Drawer drawer(Activity main) {
        return (Drawer) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the activity that the intent names, as Android does after startActivity. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, resume and makes the window visible, so views have a
            // size.
            return Robolectric.buildActivity(page, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the next activity that the given one started, or null when it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /** The orientation sensor reports the given heading to every listener. */
    public static void heading(float degrees) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // For TYPE_ORIENTATION, values[0] is the heading in degrees.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{degrees, 0, 0}).build());
    }

    /** Waits up to ten seconds for background work to make the condition true, the looper running. */
    public static void waitFor(BooleanSupplier condition) {
        // 200 rounds of 50 ms real sleep give about 10 s. Each round also moves the looper's clock
        // on by 50 ms.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked again so that a condition first met in the last round still passes.
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    public static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the view as the screen's next frame does. */
    public static Bitmap draw(View view) {
        // The view must be laid out first, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /** Saves the activity's window as target/screens/NAME.png. */
    public static File shot(Activity activity, String name) throws Exception {
        Bitmap bitmap = draw(activity.getWindow().getDecorView());
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
