/*
 * Checks the product list page. Opened from Main's compass, it first shows the bundled list, with
 * its images copied into the cache directory. Each card's link opens its target, the header's
 * background fades in as the page scrolls, and a newer list put on ServerRun replaces the bundled
 * one when the page is opened again. An image whose MD5 does not match is not drawn at the
 * 96-pixel width of the others.
 */
package belnetro.mobileservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.example.qibla.hrm.AppRun;
import com.example.qibla.hrm.ServerRun;
import com.example.qibla.hrm.pages.Drawer;
import com.example.qibla.hrm.pages.Main;

import belnetro.mobileservices.main.ProductList;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    /** Opens the product list with the third icon on the compass. */
    static Activity openList(Main main) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Drains earlier started intents, so next() returns the page opened by this touch and not
        // an older one.
        Drawer d = AppRun.drawer(main);
        // Touches near the right edge at 0.3 of the width down; for a 1000-pixel-wide drawer that
        // is (990, 300).
        d.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, d.getWidth() - 10, d.getWidth() * 0.3f, 0));
        AppRun.idle(200);
        return AppRun.next(main);
    }

    static ViewGroup card(Activity list, int i) {
        // Child 0 of R.id.main is the header, which opens the company site, so card i is child
        // i+1; four children mean the header plus three cards.
        return (ViewGroup) ((LinearLayout) list.findViewById(R.id.main)).getChildAt(i + 1);
    }

    static int imageWidth(Activity list, int i) {
        // Walks the card's nested layout down to its image view.
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) card(list, i).getChildAt(0)).getChildAt(1)).getChildAt(2);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    static Intent click(Activity list, View view) {
        view.performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void bundledListIsShownThenTheServersNewerOne() throws Exception {
        ServerRun server = new ServerRun();
        try {
            Main main = AppRun.toMain();
            Activity list = openList(main);
            assertTrue(list instanceof ProductList);
            AppRun.idle(500);
            LinearLayout cards = (LinearLayout) list.findViewById(R.id.main);
            assertEquals(4, cards.getChildCount());
            // Bundled product images are copied into the cache directory before they are shown.
            assertTrue(new File(list.getCacheDir(), "products/data/images/products/persian_calendar.png").isFile());
            for (int i = 0; i < 3; i++)
                assertEquals(96, imageWidth(list, i));

            // The three cards open a web page, a store page and a mail draft.
            assertEquals("http://prayer.example", click(list, card(list, 0).getChildAt(1)).getData().toString());
            assertEquals("http://cafebazaar.ir/app/?id=ir.example.calendar", click(list, card(list, 1).getChildAt(1)).getData().toString());
            Intent mail = click(list, card(list, 2).getChildAt(1));
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals("http://company.example", click(list, cards.getChildAt(0)).getData().toString());

            LinearLayout hide = (LinearLayout) ((ViewGroup) list.findViewById(R.id.hide)).getChildAt(0);
            // Alpha 0 at the top of the page; a 40-pixel scroll must raise it.
            assertEquals(0, ((ColorDrawable) hide.getBackground()).getAlpha());
            ((ScrollView) list.findViewById(R.id.scroll)).setScrollY(40);
            AppRun.idle(20);
            assertTrue(((ColorDrawable) hide.getBackground()).getAlpha() > 0);

            byte[] a = Files.readAllBytes(Paths.get("src/main/res/drawable/help.png"));
            byte[] b = Files.readAllBytes(Paths.get("src/main/res/drawable/info.png"));
            server.put("resources/images/products/new_a.png", a);
            server.put("resources/images/products/new_b.png", b);
            server.put("resources/images/products/new_c.png", a);
            // Version 2 replaces the bundled list. B has target store and an empty url, and C's
            // MD5 does not match its image.
            server.put("applications/products.json", ("{\"version\":2,\"list\":["
                    + "{\"title\":\"A\",\"url\":\"a.example\",\"target\":\"web\",\"image\":\"new_a.png\",\"imageMd5\":\"" + NotificationsTest.md5(a) + "\"},"
                    + "{\"title\":\"B\",\"url\":\"\",\"target\":\"store\",\"image\":\"new_b.png\",\"imageMd5\":\"" + NotificationsTest.md5(b) + "\"},"
                    + "{\"title\":\"C\",\"url\":\"\",\"target\":\"web\",\"image\":\"new_c.png\",\"imageMd5\":\"0123456789abcdef0123456789abcdef\"}]}").getBytes());
            list = openList(main);
            // A final copy for the lambda, since list is reassigned.
            Activity page = list;
            // Waits until the server's images have replaced the bundled ones on the first two
            // cards.
            AppRun.waitFor(() -> ((LinearLayout) page.findViewById(R.id.main)).getChildCount() == 4 && imageWidth(page, 0) == 96 && imageWidth(page, 1) == 96);
            assertEquals(64, imageWidth(list, 2));
            // A store card with an empty url opens ProductList again.
            assertEquals(ProductList.class.getName(), click(list, card(list, 1).getChildAt(1)).getComponent().getClassName());
        } finally {
            server.stop();
        }
    }
}
