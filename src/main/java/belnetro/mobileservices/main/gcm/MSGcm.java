/*
 * Registers the device with Google Cloud Messaging and with a backend installation endpoint. It
 * caches the registration ID, the installation ID and the app version in private shared
 * preferences. Construction, guarded by the static isrun flag, runs init and then registerGCM.
 * That path reuses a stored RegId when the stored app version matches the current one; otherwise
 * it starts an AsyncTask that retries gcm.register. After each successful GCM registration,
 * storeRegistrationId POSTs a new installation or PUTs to the existing one, and saves the RegId
 * only when the server returns an id. MSHelper.context must be set before any of this runs.
 */
package belnetro.mobileservices.main.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import belnetro.mobileservices.basic.helper.MSHTTP;
import belnetro.mobileservices.basic.helper.MSHelper;
import belnetro.mobileservices.basic.helper.MSTag;
import belnetro.mobileservices.main.newletter.Newsletter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage GCM for push notification service.
 */
public class MSGcm {
    /**
     * Static guard shared by every instance: while true, a new construction returns at once and
     * does nothing. It is cleared only where a registration attempt ends: a RegId was found, the
     * background task finished, or gcmReload caught an exception.
     */
    private static boolean isrun = false;
    private static final String PREFERENCES = "gcmPreferences";
    /**
     * Upper bound on gcm.register attempts in one background run. A failed server install also
     * uses up an attempt.
     */
    private static final int RETRY_NUMBER = 5;
    /**
     * Your GCM ProjectId
     */
    public static final String GOOGLE_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
    /**
     * An Instance of GCM used for register apps.
     */
    private GoogleCloudMessaging gcm;
    private static final String dynamicApiVersion = "1.1";
    private static final String GCM_BASE_URL = "https://message.pushhub.example/api/dm/android/v" + dynamicApiVersion;
    private static final String INSTALLATION_URL = GCM_BASE_URL + "/installation";
    /**
     * Public because Newsletter posts its subscriptions to this same endpoint base.
     */
    public static final String MAIL_URL = GCM_BASE_URL + "/newsletter";
    /**
     * RegId used to send messages to this app instance (Device).
     */
    private String regId;
    private static final String GCM_TAG = "gcm";
    private Context context;

    /**
     * Here we Init Gcm
     */
    public MSGcm() {
        // A construction that returns here leaves context null and starts no work.
        if (isrun) {
            return;
        }
        isrun = true;
        // Both GoogleCloudMessaging.getInstance and getPrefrences depend on this context, so
        // MSHelper must be initialised first.
        context = MSHelper.context;
        init();
    }

    /**
     * Any exception from construction is logged and swallowed, and the run flag cleared, so
     * callers can trigger this repeatedly without handling failures.
     */
    public static void gcmReload() {
        try {
            new MSGcm();
        }
        catch (Exception e) {
            isrun = false;
            Log.d(MSTag.Log, e.toString());
        }
    }

    /**
     * Initialize GCM
     */
    private void init() {
        if (TextUtils.isEmpty(regId)) {
            regId = registerGCM();
            if (!TextUtils.isEmpty(regId)) {
                Log("GCM Registred By: " + regId);
            }
        }
        else {
            isrun = false;
            Log("Already Registered with GCM Server !");
        }
    }

    /**
     * Register Apps
     *
     * @return The RegId
     */
    private String registerGCM() {
        gcm = GoogleCloudMessaging.getInstance(context);
        // Returns "" when nothing is stored or the app version changed, which forces a fresh
        // registration. The value is also kept in the field that install and reinstall read.
        regId = getRegistrationId();
        if (TextUtils.isEmpty(regId)) {
            // Returns immediately, so registerGCM still returns an empty regId and isrun stays
            // true until onPostExecute.
            registerInBackground();
        }
        else {
            // No background task runs on this path, so the flag must be cleared here or later
            // constructions would be ignored.
            isrun = false;
            Log("RegId already available. RegId: " + regId);
        }
        return regId;
    }

    /**
     * Get the RegId from preferences
     *
     * @return The RegId
     */
    private String getRegistrationId() {
        SharedPreferences prefs = getPrefrences();
        String registrationId = prefs.getString(MSTag.REG_ID, "");
        if (registrationId.length() == 0) {
            Log("Registration not found.");
            return "";
        }
        // A missing stored version reads as Integer.MIN_VALUE, which differs from any ordinary
        // version code, so the RegId is then discarded.
        int registeredVersion = prefs.getInt(MSTag.APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = MSHelper.getAppVersion();
        // After an app update the stored RegId is ignored and a new one is requested.
        if (registeredVersion != currentVersion) {
            Log("App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Register GCM in the Background (In other thread)
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                // Example: three IOExceptions followed by a success with a working server install
                // end after four attempts. If all five attempts fail, msg holds the last error and
                // nothing is saved.
                for (int i = 0; i < RETRY_NUMBER; i++) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                    try {
                        // The field is written before storeRegistrationId because install and
                        // reinstall read the field, not the parameter.
                        regId = gcm.register(GOOGLE_PROJECT_ID);
                        msg = "Device registered, registration ID = " + regId;
                        // Breaks only when the server returned an installation id and the
                        // preferences were written. Otherwise the loop registers again, without
                        // any pause.
                        if (storeRegistrationId(regId)) {
                            break;
                        }
                        msg = "Device registered, registration ID = " + regId + " but not installed.";
                    }
                    catch (IOException ex) {
                        msg = "Error : " + ex.getMessage();
                        // The one-second pause follows only an IOException; a failed server
                        // install retries at once.
                        SystemClock.sleep(1000);
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Runs on the main thread after the loop, letting gcmReload start another attempt.
                isrun = false;
                Log("AsyncTask completed: " + msg);
            }
        }.execute(null, null, null);
    }

    /**
     * Install on server, then save RegId into preferences
     *
     * @param regId The RegId
     * @return true if the installation succeeded and was saved
     */
    private boolean storeRegistrationId(String regId) {
        // This network call runs on the AsyncTask's worker thread.
        String installationId = serverInstall();
        if (TextUtils.isEmpty(installationId)) {
            return false;
        }
        SharedPreferences prefs = getPrefrences();
        int appVersion = MSHelper.getAppVersion();
        Log("Saving regId on app version " + appVersion + " by installationId " + installationId);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(MSTag.INSTALLATION_ID, installationId);
        editor.putInt(MSTag.APP_VERSION, appVersion);
        editor.putString(MSTag.REG_ID, regId);
        // commit writes synchronously on this worker thread, so all three values are stored before
        // the loop breaks.
        editor.commit();
        return true;
    }

    /**
     * Get the installationID from server.
     *
     * @return The installationId
     */
    private String serverInstall() {
        // A previously stored installation id selects an update (PUT) instead of a create (POST),
        // so the existing installation is given the new RegId.
        String installationId = getPrefrences().getString(MSTag.INSTALLATION_ID, "");
        if (TextUtils.isEmpty(installationId)) {
            return install();
        }
        return reinstall(installationId);
    }

    /**
     * Register APP on Server and send some device info.
     *
     * @return The installationId
     */
    private String install() {
        String result = "";
        JSONObject installJson = MSHelper.cleanJson();
        try {
            installJson.put(MSTag.REG_ID, regId);
            installJson.put(MSTag.PACKAGE_NAME, MSHTTP.packageName);
            installJson.put(MSTag.APP_VERSION, MSHelper.getAppVersion());
            installJson.put(MSTag.OS_NAME, "android");
            installJson.put(MSTag.OS_VERSION, MSHelper.getSDK());
            installJson.put(MSTag.DEVICE_TYPE, MSHelper.getDeviceType());
            installJson.put(MSTag.DEVICE_CODE, MSHelper.getDeviceCode());
            installJson.put(MSTag.DEVICE_MANUFACTURER, MSHelper.getDeviceManufacturer());
            installJson.put(MSTag.DEVICE_NAME, MSHelper.getDeviceName());
            // The mails list is attached only when the registered-mail file holds at least one
            // entry.
            if (Newsletter.getMailList(MSTag.REGISTEREAD_MAIL).length() > 0) {
                installJson.put(MSTag.MAILS, Newsletter.getMailList(MSTag.REGISTEREAD_MAIL));
            }
        }
        catch (JSONException e) {
            Log("installation object create faild.");
            return result;
        }
        try {
            // Any failure here, including a missing ID key in the response, yields "", which
            // storeRegistrationId treats as failure so the loop retries.
            JSONObject res = MSHTTP.post(INSTALLATION_URL, installJson);
            result = res.getString(MSTag.ID);
        }
        catch (Exception e) {
            Log("installation request faild.");
            return result;
        }
        return result;
    }

    /**
     * Re-Register App in Server with the installationId found in
     * preferences.
     *
     * @return The installationId
     */
    private String reinstall(String id) {
        // The stored installation id becomes the last path segment.
        String Url = INSTALLATION_URL + "/" + id;
        String result = "";
        // Unlike install, the body carries no device details, OS name or mails.
        JSONObject reinstallJson = MSHelper.cleanJson();
        try {
            reinstallJson.put(MSTag.REG_ID, regId);
            reinstallJson.put(MSTag.PACKAGE_NAME, MSHTTP.packageName);
            reinstallJson.put(MSTag.APP_VERSION, MSHelper.getAppVersion());
            reinstallJson.put(MSTag.OS_VERSION, MSHelper.getSDK());
        }
        catch (JSONException e) {
            Log("re-installation object create faild.");
            return result;
        }
        try {
            JSONObject res = MSHTTP.put(Url, reinstallJson);
            result = res.getString(MSTag.ID);
        }
        catch (Exception e) {
            Log("re-installation request faild.");
            return result;
        }
        return result;
    }

    /**
     * True once any installation ID is stored, whatever the state of the RegId or app version.
     */
    public static boolean isRegister() {
        SharedPreferences prefs = getPrefrences();
        if (prefs.getString(MSTag.INSTALLATION_ID, "").length() == 0) {
            Log("Installation not found.");
            return false;
        }
        return true;
    }

    public static String getInstallationID() {
        return getPrefrences().getString(MSTag.INSTALLATION_ID, "");
    }

    private static void Log(String message) {
        Log.d(GCM_TAG, message);
    }

    /**
     * Static so callers need no instance, but MSHelper.context must already be set.
     */
    public static SharedPreferences getPrefrences() {
        return MSHelper.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
