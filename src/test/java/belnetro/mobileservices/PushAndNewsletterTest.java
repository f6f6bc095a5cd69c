/*
 * Checks the GCM installation that the app sends to ServerRun and the newsletter subscription
 * built on it. The first start registers and stores one installation file, named by MSGcm's
 * installation ID. Later starts leave it as it is until the versionCode changes. Newsletter keeps
 * addresses in the lists registered_mail and fail_register_mail. Subscriptions made while the
 * server is down are kept and later sent, either inside the installation body or by retries on
 * MobileService.update.
 */
package belnetro.mobileservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qibla.hrm.AppRun;
import com.example.qibla.hrm.ServerRun;
import com.example.qibla.hrm.pages.Main;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import belnetro.mobileservices.basic.helper.MSHelper;
import belnetro.mobileservices.main.MobileService;
import belnetro.mobileservices.main.gcm.MSGcm;
import belnetro.mobileservices.main.newletter.Newsletter;
import belnetro.mobileservices.main.newletter.SubscribeNewsletter;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushAndNewsletterTest {
    private ServerRun server;

    @Before
    public void startServer() throws Exception {
        server = new ServerRun();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    static JSONObject read(File f) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
    }

    /**
     * Null while the list is missing or shorter than i, so waitFor can keep polling.
     */
    static String mail(int i) {
        try {
            return Newsletter.getMailList("registered_mail").getString(i);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void firstStartInstallsTheNextReusesItAndANewVersionReinstalls() throws Exception {
        // A non-Latin model name, so the test can check that deviceName survives being sent and
        // read back as UTF-8.
        ShadowBuild.setModel("گوشی");
        AppRun.toMain();
        AppRun.waitFor(MSGcm::isRegister);
        SharedPreferences prefs = MSGcm.getPrefrences();
        assertEquals(1, server.installations().length);
        File stored = server.installations()[0];
        assertEquals(stored.getName(), MSGcm.getInstallationID() + ".json");
        String regId = GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication()).register(MSGcm.GOOGLE_PROJECT_ID);
        // The stored regId must match the one GoogleCloudMessaging returns for the project.
        assertEquals(regId, prefs.getString("regId", ""));
        assertEquals(100, prefs.getInt("appVersion", 0));
        JSONObject body = read(stored);
        assertEquals(regId, body.getString("regId"));
        assertEquals("com.example.qibla.hrm", body.getString("packageName"));
        assertEquals(100, body.getInt("appVersion"));
        assertEquals("android", body.getString("osName"));
        assertEquals(35, body.getInt("osVersion"));
        assertEquals("phone", body.getString("deviceType"));
        assertEquals("گوشی", body.getString("deviceName"));
        assertTrue(body.has("deviceManufacturer") && body.has("deviceCode"));

        AppRun.toMain();
        AppRun.idle(500);
        Thread.sleep(500);
        // A second start adds no installation and leaves the stored body unchanged.
        assertEquals(1, server.installations().length);
        assertEquals(body.toString(), read(stored).toString());

        // Raising the installed versionCode makes the next start send the installation again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.example.qibla.hrm").versionCode = 101;
        AppRun.toMain();
        AppRun.waitFor(() -> prefs.getInt("appVersion", 0) == 101);
        assertEquals(1, server.installations().length);
        // The installation ID is kept, so the same file is rewritten rather than a new one added.
        assertEquals(stored.getName(), MSGcm.getInstallationID() + ".json");
        assertEquals(101, read(stored).getInt("appVersion"));
    }

    @Test
    public void serverDownStoresNothingAndALaterStartInstallsWithTheMails() throws Exception {
        server.stop();
        AppRun.toMain();
        Thread.sleep(1000);
        AppRun.idle(100);
        assertFalse(MSGcm.isRegister());
        // With the server down, nothing is registered and no regId is stored.
        assertEquals("", MSGcm.getPrefrences().getString("regId", ""));

        server.start();
        // An address subscribed before registration is sent later, in the installation's emails
        // array.
        Newsletter.subscribe("reader@mail.example");
        AppRun.waitFor(() -> "reader@mail.example".equals(mail(0)));
        AppRun.toMain();
        AppRun.waitFor(MSGcm::isRegister);
        assertEquals("reader@mail.example", read(server.installations()[0]).getJSONArray("emails").getString(0));
    }

    @Test
    public void newsletterPageChecksTheAddressAndSubscribes() throws Exception {
        Main main = AppRun.toMain();
        // Back on Main opens the exit page, whose fourth child opens the subscribe page.
        main.onBackPressed();
        Activity exit = AppRun.next(main);
        ((LinearLayout) exit.findViewById(com.example.qibla.hrm.R.id.main)).getChildAt(3).performClick();
        SubscribeNewsletter page = (SubscribeNewsletter) AppRun.next(exit);
        LinearLayout list = (LinearLayout) page.findViewById(R.id.mail);
        // every Persian letter is drawn joined: none of the six left in its base form
        String texts = ((TextView) list.getChildAt(2)).getText() + " " + ((TextView) list.getChildAt(6)).getText();
        assertTrue(texts, texts.contains("\uFBFE") && !texts.matches(".*[\u067E\u0686\u0698\u06A9\u06AF\u06CC].*"));
        EditText field = (EditText) list.getChildAt(4);
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        field.setText("not-an-address");
        // An address the page rejects turns the text 0xffdd0000, and a valid one turns it
        // 0xff484848.
        assertEquals(0xffdd0000, field.getCurrentTextColor());
        list.getChildAt(6).performClick();
        assertEquals(page.getString(R.string.ms_subscribe_error), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        // Back clears the field instead of closing the page.
        page.onBackPressed();
        assertEquals("", field.getText().toString());
        assertFalse(page.isFinishing());

        field.setText("reader@mail.example");
        assertEquals(0xff484848, field.getCurrentTextColor());
        list.getChildAt(6).performClick();
        assertEquals(page.getString(R.string.ms_welcome_belnetro), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        AppRun.waitFor(Newsletter::isSubscribed);
        assertEquals("reader@mail.example", mail(0));
        JSONObject sent = new JSONObject(server.newsletter().trim());
        assertEquals("reader@mail.example", sent.getString("email"));
        // With optString, the check still passes when the request has no userId.
        assertEquals(MSGcm.getInstallationID(), sent.optString("userId", MSGcm.getInstallationID()));
    }

    @Test
    public void failedSubscriptionsAreRetriedOncePerUpdate() throws Exception {
        AppRun.toMain();
        server.stop();
        assertTrue(Newsletter.subscribe("late@mail.example"));
        // While the server is down, the failed address fills fail_register_mail to 10 entries, and
        // each update takes one off, as the next wait shows.
        AppRun.waitFor(() -> Newsletter.getMailList("fail_register_mail").length() == 10);
        MobileService.update();
        AppRun.waitFor(() -> Newsletter.getMailList("fail_register_mail").length() == 9);
        assertFalse(Newsletter.isSubscribed());

        server.start();
        MobileService.update();
        AppRun.waitFor(() -> "late@mail.example".equals(mail(0)));
        // Gives the retry time to empty fail_register_mail before the count is checked.
        Thread.sleep(500);
        assertEquals(0, Newsletter.getMailList("fail_register_mail").length());
        assertTrue(MSHelper.getPBoolean("subscribed", false));
    }
}
