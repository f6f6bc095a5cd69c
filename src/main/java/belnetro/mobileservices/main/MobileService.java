/*
 * Runs the library's background checks and builds the intents its notifications and list cards
 * open. update() calls, in order, the GCM reload, the newsletter subscription, the update check,
 * the ad check and the one-time support notification, and logs only the first exception. The ad
 * and update checks read a stored stamp, download a JSON file on a new thread and post a
 * notification. Each writes its stamp back only when it has shown something. The intent helpers
 * route a target word ("bazaar", "mail", "upgrade", "web") to a store, mail or browser intent, and
 * fall back to ProductList for any other word.
 */
package belnetro.mobileservices.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import belnetro.mobileservices.R;
import belnetro.mobileservices.basic.helper.MSGUI;
import belnetro.mobileservices.basic.helper.MSHTTP;
import belnetro.mobileservices.basic.helper.MSHelper;
import belnetro.mobileservices.basic.helper.MSNotification;
import belnetro.mobileservices.basic.helper.MSTag;
import belnetro.mobileservices.basic.helper.MSTimeManager;
import belnetro.mobileservices.main.gcm.MSGcm;
import belnetro.mobileservices.main.newletter.Newsletter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileService {


    /**
     * A failure in any step skips the steps after it, because all five share one try block.
     */
    public static void update() {
        try {
            MSGcm.gcmReload();
            Newsletter.subscribe();
            checkUpdateReleased();
            checkAd();
            checkSupportNotification();

        } catch (Exception e) {
            Log.d(MSTag.Log, e.toString());
        }
    }

    public static void checkAd() {
        try {
            // The download is skipped while the saved END_AD_CHECK value equals
            // MSTimeManager.getDate(3). The stamp is only saved after an ad is shown, so a run
            // that shows nothing is retried on the next call.
            if (!MSHelper.getPString(MSTag.END_AD_CHECK, "").equals(MSTimeManager.getDate(3))) {

                Thread th = new Thread() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = MSHTTP.downlodJsonFile("ad.json", true);
                            JSONArray list = json.getJSONArray(MSTag.LIST);
                            // Entries are tried in list order, and the return after a shown ad
                            // limits each run to one ad.
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject ad = list.getJSONObject(i);
                                int id = ad.getInt(MSTag.ID);
                                int after = ad.getInt(MSTag.AFTER);
                                // An ad qualifies once enough minutes have passed since first
                                // start, and only while its "ad_<id>" counter is below its
                                // importance. For example, importance 3 lets the same ad appear
                                // three times on three different stamp values.
                                if (checkFirstStartTime(after)) {
                                    if (MSHelper.getPInteger("ad_"+id, 0) < ad.getInt(MSTag.IMPORTANCE)) {
                                        String name = ad.getString(MSTag.TITLE);
                                        String message = ad.getString(MSTag.TEXT);
                                        String data = ad.getString(MSTag.URL);
                                        String target = ad.getString(MSTag.TARGET);
                                        Intent intent = getGeneralIntent(target, data, name);
                                        String imageUrl = ad.getString(MSTag.IMAGE);
                                        String imageMd5 = ad.getString(MSTag.IMAGE_MD5);
                                        // The notification is only posted if the image download
                                        // succeeds. If it fails, the next entry is tried and no
                                        // counter or stamp changes.
                                        if (MSHTTP.downloadImage(MSTag.AD, imageUrl, imageMd5)) {
                                            boolean ongoing = ad.getBoolean(MSTag.IS_ONGOING);
                                            JSONObject alarmObject = ad.getJSONObject(MSTag.ALARM);
                                            MSNotification.createNotification(MSTag.AD_NOTIFICATION_ID, intent, ongoing, name, message, R.string.ms_belnetro_title, R.drawable.ms_message, MSHTTP.getImagePath(MSTag.AD, imageUrl), new MSNotification.Alarm(alarmObject));
                                            // The per-ad counter is incremented and the stamp
                                            // saved only after posting, so a JSON error before
                                            // this point leaves both unchanged.
                                            MSHelper.putIPreferences("ad_"+id ,MSHelper.getPInteger("ad_"+id, 0)+1);
                                            MSHelper.putSPreferences(MSTag.END_AD_CHECK, MSTimeManager.getDate(3));
                                            return;
                                        }

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.d(MSTag.Log, e.toString());
                        }

                    }
                };
                th.start();
            }
        } catch (Exception e) {
            Log.d(MSTag.Log, e.toString());
        }
    }

    public static void checkSupportNotification() {
        try {
            if (MSHelper.isBazaarInstalled()) {
                // The "FNC" flag makes this notification appear at most once per install, and only
                // when the store app is installed. commit() writes the flag synchronously.
                if (!MSHelper.preferences.getBoolean("FNC", false)) {
                    MSNotification.createNotification(MSTag.SUPPORT_NOTIFICATION_ID, getBazaarEditIntent(), true, R.string.ms_supportnotification_title, R.string.ms_supportnotification_text, R.string.ms_belnetro_title, R.drawable.ms_star, MSGUI.applicationIcon, new MSNotification.Alarm(false, true, false));
                    SharedPreferences.Editor edit = MSHelper.preferences.edit();
                    edit.putBoolean("FNC", true);
                    edit.commit();

                }
            }
        } catch (Exception e) {
            Log.d(MSTag.Log, e.toString());

        }
    }

    /**
     * Returns true when `after` is -1 (no delay), or when the whole minutes since the stored
     * FIRST_START time reach `after`. For example, 90,000 ms elapsed gives 1 minute, so after = 2
     * is false and after = 1 is true.
     */
    private static boolean checkFirstStartTime(int after) {
        long difference = MSTimeManager.getTime() - MSHelper.getPLong(MSTag.FIRST_START, -1L);
        long min = difference / (1000 * 60);
        if (after != -1) {
            if (min >= after) {
                return true;
            }
            return false;
        }
        return true;
    }


    public static void checkUpdateReleased() {
        // The CHECK_UPDATE_RELEAS preference defaults to true and is toggled through
        // setUpdateCheck.
        if (MSHelper.getPBoolean(MSTag.CHECK_UPDATE_RELEAS, true)) {
            try {
                // The stamp is written only when a newer version is found. While the server
                // version is not newer, every call downloads update.json again.
                if (!MSHelper.getPString(MSTag.END_VERSION_CHECK, "").equals(MSTimeManager.getDate(2))) {

                    Thread th = new Thread() {
                        @Override
                        public void run() {

                            try {
                                JSONObject json = MSHTTP.downlodJsonFile("update.json", true);
                                int version = json.getInt(MSTag.VERSION);
                                // Compares the integer version from the server with this app's
                                // version. An equal or lower number does nothing.
                                if (version > MSHelper.getApplicationVersion()) {
                                    // The message is assembled as: version title, version name,
                                    // program title, product name, new-version text, then the
                                    // changelog on its own line if it is non-empty, then the
                                    // closing text on a final line.
                                    String message = MSHelper.getString(R.string.ms_version_title) + " ";
                                    String name = json.getString(MSTag.VERSION_NAME);
                                    message += name + " ";
                                    message += MSHelper.getString(R.string.ms_program_title) + " ";
                                    String productName = json.getString(MSTag.NAME);
                                    message += productName + " ";
                                    message += MSHelper.getString(R.string.ms_newversion_text);
                                    String changelog = json.getString(MSTag.TEXT);
                                    if (!TextUtils.isEmpty(changelog)) {
                                        message += "\n" + changelog;
                                    }
                                    message += "\n" + MSHelper.getString(R.string.ms_newversion_text_end);
                                    String target = json.getString(MSTag.TARGET);
                                    String url = json.getString(MSTag.URL);
                                    Intent intent = getUpdateIntent(target, url);
                                    boolean ongoing = json.getBoolean(MSTag.IS_ONGOING);
                                    JSONObject alarmObject = json.getJSONObject(MSTag.ALARM);
                                    MSNotification.createNotification(MSTag.UPDATE_NOTIFICATION_ID, intent, ongoing, R.string.ms_newversion_title, message, R.string.ms_belnetro_title, R.drawable.ms_update, MSGUI.applicationIcon, new MSNotification.Alarm(alarmObject));
                                    MSHelper.putSPreferences(MSTag.END_VERSION_CHECK, MSTimeManager.getDate(2));
                                }
                            } catch (JSONException e) {
                                Log.d(MSTag.Log, e.toString());
                            }

                        }
                    };
                    th.start();
                }
            } catch (Exception e) {
                Log.d(MSTag.Log, e.toString());
            }

        }
    }

    public static void setUpdateCheck(boolean checkUpdateReleas) {
        MSHelper.putBPreferences(MSTag.CHECK_UPDATE_RELEAS, checkUpdateReleas);
    }


    /**
     * Does the same download as checkUpdateReleased() but skips the preference gate and the date
     * stamp, and reports through the callback instead of posting a notification. The callback
     * methods run on the new background thread, not the caller's thread. A null callback does
     * nothing.
     */
    public static void checkUpdateReleased(final OnUpdateReleased onUpdateReleas) {
        if (onUpdateReleas != null) {
            try {
                Thread th = new Thread() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = MSHTTP.downlodJsonFile("update.json", true);
                            int version = json.getInt(MSTag.VERSION);
                            if (version > MSHelper.getApplicationVersion()) {
                                String message = MSHelper.getString(R.string.ms_version_title) + " ";
                                String name = json.getString(MSTag.VERSION_NAME);
                                message += name + " ";
                                message += MSHelper.getString(R.string.ms_program_title) + " ";
                                String productName = json.getString(MSTag.NAME);
                                message += productName + " ";
                                message += MSHelper.getString(R.string.ms_newversion_text);
                                String changelog = json.getString(MSTag.TEXT);
                                if (!TextUtils.isEmpty(changelog)) {
                                    message += "\n" + changelog;
                                }
                                message += "\n" + MSHelper.getString(R.string.ms_newversion_text_end);
                                String target = json.getString(MSTag.TARGET);
                                String url = json.getString(MSTag.URL);
                                Intent intent = getUpdateIntent(target, url);
                                onUpdateReleas.published(intent, message);
                            } else {
                                onUpdateReleas.unpublished();
                            }
                        } catch (JSONException e) {
                            // Any missing or mistyped field in update.json ends up here as
                            // faild(), even after the version comparison.
                            onUpdateReleas.faild();
                        }

                    }
                };
                th.start();
            } catch (Exception e) {
                onUpdateReleas.faild();
            }
        }
    }


    private static Intent getBazaarIntent() {
        return getBazaarIntent(MSHelper.getApplicationPackage());
    }

    private static Intent getBazaarEditIntent() {
        return getBazaarEditIntent(MSHelper.getApplicationPackage());
    }

    public static Intent getBazaarIntent(String Package) {
        Intent intent;
        if (MSHelper.isBazaarInstalled()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=" + Package));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafebazaar.ir/app/?id=" + Package));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Same as getBazaarIntent, but uses ACTION_EDIT when the store app is installed. The http
     * fallback stays ACTION_VIEW, since a browser only offers viewing.
     */
    private static Intent getBazaarEditIntent(String Package) {
        Intent intent;
        if (MSHelper.isBazaarInstalled()) {
            intent = new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + Package));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafebazaar.ir/app/?id=" + Package));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Builds a send intent typed message/rfc822 so mail apps handle it, with `title` as subject
     * and an empty body. The new-task flag is added by getGeneralIntent, not here.
     */
    private static Intent getMailIntent(String mail, String title) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        return emailIntent;
    }

    public static Intent getWebIntent(String webSide) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + webSide));
        return intent;
    }

    private static Intent getUpgradeIntent() {
        return getBazaarIntent();
    }

    /**
     * "bazaar" ignores `url` and opens this app's own store page. Any other target opens `url`
     * directly.
     */
    private static Intent getUpdateIntent(String target, String url) {
        Intent intent;
        if (target.equals("bazaar")) {
            intent = getBazaarIntent();
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * `item` means a package name for "bazaar", an address for "mail", and a scheme-less host for
     * "web". It is ignored for "upgrade", which always opens this app's own store page.
     */
    public static Intent getGeneralIntent(String target, String item, String titel) {
        Intent result;

        if (target.equals("bazaar")) {
            result = getBazaarIntent(item);
        } else if (target.equals("mail")) {
            result = getMailIntent(item, titel);
        } else if (target.equals("upgrade")) {
            result = getUpgradeIntent();
        } else if (target.equals("web")) {
            result = getWebIntent(item);
        } else {
            // unknown targets open the product list, without the new-task flag
            return new Intent(MSHelper.context, ProductList.class);
        }
        result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return result;
    }

    /**
     * Results of the callback form of checkUpdateReleased: published gets the intent and message
     * for a newer version, unpublished means no newer version, and faild reports a JSON or
     * thread-start error.
     */
    public static interface OnUpdateReleased {
        public void published(Intent intent, String message);

        public void faild();

        public void unpublished();
    }
}
