package com.example.qibla.hrm;

import android.app.Activity;

import com.example.qibla.hrm.pages.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric, kept out of the test run: opens the launcher activity,
 * follows each activity it starts and saves a PNG of each screen under target/screens. The server
 * replacement runs beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        ServerRun server = new ServerRun();
        // Stopping in finally keeps a failed walk from leaving the server process holding port
        // 443.
        try {
            follow(AppRun.start());
        } finally {
            server.stop();
        }
    }

    private void follow(Activity page) throws Exception {
        int n = 0;
        while (page != null) {
            AppRun.idle(1000);
            if (page instanceof Main) {
                // the device is turned to a heading of 30 degrees
                AppRun.heading(30);
                AppRun.idle(1000);
            }
            // The running number keeps the screens in visiting order, e.g. 1-Splash.png before
            // 2-Main.png.
            String name = (++n) + "-" + page.getClass().getSimpleName();
            System.out.println("reached " + page.getClass().getName() + ", screen " + AppRun.shot(page, name));
            // The walk ends once no further activity was started.
            page = AppRun.next(page);
        }
    }
}
