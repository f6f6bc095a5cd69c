/*
 * Drives the update, ad, support-prompt and push notification paths end to end under Robolectric,
 * against a ServerRun that serves the JSON and images each test puts. Each test writes server
 * files, then starts the app through AppRun or calls the MobileService check directly. It then
 * looks up posted notifications by id through the shadow NotificationManager: 0 for the support
 * prompt, 1 for update, 2 for ad and 3 for push. It also reads the intent saved behind each
 * content PendingIntent. Preference stamps such as end_version_check and end_ad_check are read to
 * see that a check ended, or cleared to force another. Negative steps cancel all notifications
 * first, so a null lookup means nothing new was posted.
 */
package belnetro.mobileservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.example.qibla.hrm.AppRun;
import com.example.qibla.hrm.ServerRun;

import belnetro.mobileservices.basic.helper.MSHelper;
import belnetro.mobileservices.basic.helper.MSTimeManager;
import belnetro.mobileservices.main.MobileService;
import belnetro.mobileservices.main.gcm.MSGcmService;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Prefix under which the server keeps this package's update.json and ad.json; the images sit
     * under resources/ instead.
     */
    static final String APP = "applications/com.example.qibla.hrm/";
    private ServerRun server;
    /**
     * One real PNG, served as every ad and push image so that the test can give its true MD5 or a
     * wrong one.
     */
    private byte[] image;

    @Before
    public void startServer() throws Exception {
        // Started before each test and stopped after it, so the files a test puts are in place
        // before it starts the app.
        server = new ServerRun();
        image = Files.readAllBytes(Paths.get("src/main/assets/products/images/prayer_times.png"));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Lowercase hex MD5, always 32 digits: signum 1 makes BigInteger read the digest as unsigned,
     * and %032x restores the leading zeros it drops, so a digest starting with byte 0x0a prints as
     * "0a…" rather than "a…".
     */
    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Null when no notification with that id is posted, which every assertNull below relies on.
     */
    static Notification notification(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    /**
     * The PendingIntent itself cannot be opened up, so the intent it wraps is read from its
     * shadow.
     */
    static Intent contentIntent(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * The version is compared with the installed versionCode, which is 100: update(101) counts as
     * newer and update(100) does not, as the tests below show.
     */
    static String update(int version) {
        return "{\"version\":" + version + ",\"versionName\":\"2.0\",\"name\":\"Qibla\",\"text\":\"Faster needle\","
                + "\"target\":\"web\",\"url\":\"http://update.example/qibla\",\"isOngoing\":false,"
                + "\"alarm\":{\"sound\":false,\"light\":true,\"vibrate\":false}}";
    }

    @Test
    public void newerVersionGivesTheUpdateNotificationOncePerStamp() throws Exception {
        server.put(APP + "update.json", update(101).getBytes());
        AppRun.toMain();
        // Polls for the stamp written when the version check ends, rather than sleeping a fixed
        // time.
        AppRun.waitFor(() -> !MSHelper.getPString("end_version_check", "").isEmpty());
        String text = notification(1).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertTrue(text, text.contains("2.0") && text.contains("Qibla") && text.contains("Faster needle"));
        Intent open = contentIntent(notification(1));
        assertEquals("http://update.example/qibla", open.getData().toString());
        // The stamp holds MSTimeManager.getDate(2), and the next step shows that it blocks another
        // check while it is set.
        assertEquals(MSTimeManager.getDate(2), MSHelper.getPString("end_version_check", ""));

        notifications().cancelAll();
        MobileService.checkUpdateReleased();
        // Gives the check a second to post before asserting that it posted nothing.
        Thread.sleep(1000);
        assertNull(notification(1));

        // Clearing the stamp is not enough on its own while update checks are switched off.
        MSHelper.putSPreferences("end_version_check", "");
        MobileService.setUpdateCheck(false);
        MobileService.checkUpdateReleased();
        Thread.sleep(1000);
        assertNull(notification(1));

        // Checks are back on and the stamp is still cleared, but version 100 is not newer, so
        // there is still nothing to post.
        MobileService.setUpdateCheck(true);
        server.put(APP + "update.json", update(100).getBytes());
        MobileService.checkUpdateReleased();
        Thread.sleep(1000);
        assertNull(notification(1));
    }

    @Test
    public void onDemandCheckAnswersPublishedUnpublishedOrFailed() throws Exception {
        AppRun.toMain();
        AtomicReference<String> answer = new AtomicReference<>();
        // Each callback stores its own string, so the waits below can tell which of the three
        // answers arrived.
        MobileService.OnUpdateReleased listener = new MobileService.OnUpdateReleased() {
            public void published(Intent intent, String message) {
                answer.set("published " + intent.getData() + " " + message);
            }

            public void faild() {
                answer.set("faild");
            }

            public void unpublished() {
                answer.set("unpublished");
            }
        };
        server.put(APP + "update.json", update(101).getBytes());
        MobileService.checkUpdateReleased(listener);
        AppRun.waitFor(() -> answer.get() != null);
        assertTrue(answer.get(), answer.get().startsWith("published http://update.example/qibla") && answer.get().contains("Faster needle"));

        // Reset so that waitFor waits for the next answer instead of seeing the previous one at
        // once.
        answer.set(null);
        server.put(APP + "update.json", update(100).getBytes());
        MobileService.checkUpdateReleased(listener);
        AppRun.waitFor(() -> answer.get() != null);
        assertEquals("unpublished", answer.get());

        answer.set(null);
        // A body with no version fields ends in faild rather than unpublished.
        server.put(APP + "update.json", "{\"list\":[]}".getBytes());
        MobileService.checkUpdateReleased(listener);
        AppRun.waitFor(() -> answer.get() != null);
        assertEquals("faild", answer.get());
    }

    String ad(int id, int after, int importance, String imageMd5) {
        return "{\"id\":" + id + ",\"after\":" + after + ",\"importance\":" + importance + ",\"title\":\"Ad " + id + "\","
                + "\"text\":\"Try it\",\"url\":\"ads.example/" + id + "\",\"target\":\"web\",\"image\":\"ad" + id + ".png\","
                + "\"imageMd5\":\"" + imageMd5 + "\",\"isOngoing\":false,\"alarm\":{}}";
    }

    @Test
    public void eligibleAdIsShownAndCountedUntilItsImportance() throws Exception {
        // Only ads 2 and 3 have images on the server. Ad 1's large after value keeps it from being
        // the ad shown.
        server.put("resources/images/ad/ad2.png", image);
        server.put("resources/images/ad/ad3.png", image);
        server.put(APP + "ad.json", ("{\"list\":[" + ad(1, 100000, 5, md5(image)) + "," + ad(2, 0, 1, md5(image))
                + "," + ad(3, 0, 1, "0123456789abcdef0123456789abcdef") + "]}").getBytes());
        AppRun.toMain();
        AppRun.waitFor(() -> !MSHelper.getPString("end_ad_check", "").isEmpty());
        assertEquals("Ad 2", notification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("http://ads.example/2", contentIntent(notification(2)).getData().toString());
        // ad_2 counts the showings of ad 2; its importance of 1 allows only this one.
        assertEquals(1, (int) MSHelper.getPInteger("ad_2", 0));
        assertEquals(MSTimeManager.getDate(3), MSHelper.getPString("end_ad_check", ""));

        // ad 2 has had its one showing and ad 3's image fails its MD5: nothing is shown
        notifications().cancelAll();
        // Clearing the stamp forces a fresh pass over the same three ads.
        MSHelper.putSPreferences("end_ad_check", "");
        MobileService.checkAd();
        Thread.sleep(2000);
        assertNull(notification(2));
        assertEquals(1, (int) MSHelper.getPInteger("ad_2", 0));
        // ad_3 stays 0, so an ad whose image failed its MD5 is not counted as shown.
        assertEquals(0, (int) MSHelper.getPInteger("ad_3", 0));
    }

    @Test
    public void reviewPromptOnceAndOnlyWithTheStoreInstalled() throws Exception {
        AppRun.toMain();
        // At start, with no store package installed, no prompt is posted.
        assertNull(notification(0));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.farsitel.bazaar";
        // Installing the store package through the shadow PackageManager meets the prompt's
        // condition.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        MobileService.checkSupportNotification();
        assertEquals("bazaar://details?id=com.example.qibla.hrm", contentIntent(notification(0)).getData().toString());
        // The prompt opens this app's page in the store with ACTION_EDIT.
        assertEquals(Intent.ACTION_EDIT, contentIntent(notification(0)).getAction());
        notifications().cancelAll();
        // A second call posts nothing, so the prompt is shown only once.
        MobileService.checkSupportNotification();
        assertNull(notification(0));
    }

    @Test
    public void pushMessageShowsWhenThisAppIsTheFirstPushablePackage() throws Exception {
        server.put("resources/images/push/p.png", image);
        AppRun.toMain();
        Bundle extras = new Bundle();
        extras.putString("title", "Ramadan");
        extras.putString("text", "Times are ready");
        // Target upgrade with an empty url opens this app's store web page, as checked below.
        extras.putString("target", "upgrade");
        extras.putString("url", "");
        extras.putString("image", "https://mobile.service.example/api/sm/android/v1/resources/images/push/p.png");
        extras.putString("imageMd5", md5(image));
        // The first listed package is not installed at this point, so this app is the first
        // installed package in the list and shows the push.
        extras.putString("targetList", "[\"org.example.absent\",\"com.example.qibla.hrm\",\"org.example.other\"]");
        // The string "true" arrives as a plain extra and still sets FLAG_ONGOING_EVENT.
        extras.putString("isOngoing", "true");
        extras.putString("alarm", "{\"sound\":true,\"light\":false,\"vibrate\":false}");
        push(extras);
        AppRun.waitFor(() -> notification(3) != null);
        assertEquals("Ramadan", notification(3).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((notification(3).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("http://cafebazaar.ir/app/?id=com.example.qibla.hrm", contentIntent(notification(3)).getData().toString());

        notifications().cancelAll();
        // Same push with an image MD5 that does not match: nothing is posted.
        extras.putString("imageMd5", "0123456789abcdef0123456789abcdef");
        push(extras);
        Thread.sleep(2000);
        assertNull(notification(3));

        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.absent";
        other.versionCode = 120;
        // Installing the first listed package, which has versionCode 120, makes it the first
        // pushable package, so this app stays silent even with the right MD5.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        extras.putString("imageMd5", md5(image));
        push(extras);
        Thread.sleep(2000);
        assertNull(notification(3));
    }

    /** The push broadcast reaches MSGcmReceiver, which starts MSGcmService as Android would. */
    static void push(Bundle extras) {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtras(extras);
        app.sendBroadcast(message);
        // Runs the main looper so the receiver handles the broadcast and asks for the service.
        AppRun.idle(10);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MSGcmService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the recorded intent is run by hand with
        // flags 0 and start id 1.
        Robolectric.buildService(MSGcmService.class, service).create().startCommand(0, 1);
    }
}
