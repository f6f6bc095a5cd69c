/*
 * Turns a push message's extras into a local notification on the IntentService worker thread.
 * onHandleIntent passes the extras to createNotification and then releases the wake lock taken by
 * MSGcmReceiver. createNotification downloads the push image first, walks the target package list
 * to decide whether this app should show the message, and builds the notification from the
 * remaining extras. Any exception is logged and no notification appears.
 */
package belnetro.mobileservices.main.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import belnetro.mobileservices.R;
import belnetro.mobileservices.basic.helper.MSFileManager;
import belnetro.mobileservices.basic.helper.MSHTTP;
import belnetro.mobileservices.basic.helper.MSHelper;
import belnetro.mobileservices.basic.helper.MSNotification;
import belnetro.mobileservices.basic.helper.MSTag;
import belnetro.mobileservices.main.MobileService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service for start recive push notifications.
 */
public class MSGcmService extends IntentService {

    public MSGcmService() {
        super("MSGcm_IntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        createNotification(extras);
        try {
            // Called only after the notification work, so the device stays awake while it runs.
            MSGcmReceiver.completeWakefulIntent(intent);
        }
        catch (Exception e) {
            Log.d(MSTag.Log, e.toString());
        }
    }

    /**
     * Create Notifications.
     *
     * @param extras Bundle of msg.
     */
    public static void createNotification(Bundle extras) {
        try {
            String title = extras.getString(MSTag.TITLE);
            String text = extras.getString(MSTag.TEXT);
            String target = extras.getString(MSTag.TARGET);
            String url = extras.getString(MSTag.URL);
            String image = extras.getString(MSTag.IMAGE);
            String iMd5 = extras.getString(MSTag.IMAGE_MD5);
            // Nothing is shown unless this image download reports true.
            if (MSHTTP.downloadAbsoluteImage("push", image, iMd5)) {
                JSONArray targetList = new JSONArray(extras.getString(MSTag.TARGET_LIST));
                boolean go = false;
                // The first listed package that isPushablePackageExisted accepts decides the
                // outcome: this app shows the notification, any other package ends the method
                // silently. Example: with [x, this], x accepted returns; x rejected then this
                // accepted shows it. If no package is accepted, go stays false.
                for (int i = 0; i < targetList.length(); i++) {
                    String pkg = targetList.getString(i);
                    if (MSHelper.isPushablePackageExisted(pkg)) {
                        if (MSHelper.getApplicationPackage().equals(pkg)) {
                            go = true;
                            break;
                        }
                        else {
                            return;
                        }
                    }
                }
                if (go) {
                    // parseBoolean gives false for null or any text other than "true" in any case.
                    boolean isOngoing = Boolean.parseBoolean(extras.getString(MSTag.IS_ONGOING));
                    Intent intent = MobileService.getGeneralIntent(target, url, title);
                    JSONObject alarm = MSHelper.createJson(extras.getString(MSTag.ALARM));
                    MSNotification.createNotification(
                            MSTag.PUSH_NOTIFICATION_ID,
                            intent,
                            isOngoing,
                            title,
                            text,
                            R.string.ms_belnetro_title,
                            R.drawable.ms_message,
                            MSHTTP.getImagePath("push", MSFileManager.getFileName(image)),
                            new MSNotification.Alarm(alarm)
                    );
                }
            }
        }
        catch (Exception e) {
            Log.d(MSTag.Log, e.toString());
        }
    }
}
