/*
 * Subscribes e-mail addresses to the newsletter endpoint and keeps two JSON files: registered
 * mails, and failed mails awaiting retry. subscribe(mail) validates the address and posts it on a
 * new thread. A "Successful signup" reply adds it to the registered list, removes it from the
 * failed list and sets the subscribed preference; any other reply tops it up in the failed list.
 * subscribe() later retries each distinct failed mail once through refresh, consuming one stored
 * copy per run. All file access goes through getMailList and setMailList.
 */
package belnetro.mobileservices.main.newletter;

import android.os.SystemClock;
import android.util.Log;

import belnetro.mobileservices.basic.helper.MSFileManager;
import belnetro.mobileservices.basic.helper.MSHTTP;
import belnetro.mobileservices.basic.helper.MSHelper;
import belnetro.mobileservices.basic.helper.MSTag;
import belnetro.mobileservices.main.gcm.MSGcm;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Newsletter {
    /**
     * Shares the endpoint base with MSGcm.
     */
    private static final String MAIL_URL = MSGcm.MAIL_URL;
    private static final String MAIL_REGISTERED_PATH = MSTag.REGISTEREAD_MAIL;// registered mail file
    private static final String MAIL_FAIL_REGISTERED_PATH = MSTag.FAIL_REGISTER_MAIL;// fail register mail file
    private static final int RETRY_NUM = 10;// copies of a failed mail kept for retries

    /**
     * A busy flag shared by reads and writes of the mail files; they and each change of a list
     * hold this class's lock, so the check-and-set is atomic across threads.
     */
    private static boolean inUse = false;

    // Wait until the mail files are free.
    private static void waitForUsing() {
        while (inUse) {
            SystemClock.sleep(10);
        }
    }

    /**
     * Get a mails list; a missing list reads as empty.
     *
     * @return The JSONArray of mails
     */
    public static synchronized JSONArray getMailList(String fileName) {
        waitForUsing();
        inUse = true;
        JSONArray mailList = new JSONArray();
        try {
            // Any exception, including malformed file content or a missing list key, is swallowed
            // and leaves the empty array.
            mailList = MSFileManager.readJson(fileName).getJSONArray(MSTag.LIST);
        }
        catch (Exception e) {
        }
        inUse = false;
        return mailList;
    }

    /**
     * Store a mails list.
     */
    private static synchronized void setMailList(String fileName, JSONArray newList) {
        waitForUsing();
        inUse = true;
        try {
            // Files hold an object with the array under MSTag.LIST, the same shape getMailList
            // reads.
            MSFileManager.writeJson(fileName, MSHelper.cleanJson().put(MSTag.LIST, newList));
        }
        catch (JSONException e) {
            Log.d(MSTag.Log, e.toString());
        }
        inUse = false;
    }

    /**
     * Never stores a duplicate. In both branches the mail's failed copies are removed, but the
     * subscribed preference is set only when the mail is newly appended.
     */
    private static synchronized void addRegisteredMail(String newMail) {
        try {
            JSONArray list = getMailList(MAIL_REGISTERED_PATH);
            for (int i = 0; i < list.length(); i++) {
                if (list.getString(i).equals(newMail)) {
                    deleteFailRegisterMail(newMail);
                    return;
                }
            }
            list.put(newMail);
            setMailList(MAIL_REGISTERED_PATH, list);
            deleteFailRegisterMail(newMail);
            MSHelper.putBPreferences(MSTag.SUBCRIBED, true);
        }
        catch (Exception e) {
            Log.d(MSTag.Log, e.toString());
        }
    }

    private static synchronized void addFailRegisterMail(String newMail) {
        try {
            JSONArray list = getMailList(MAIL_FAIL_REGISTERED_PATH);
            // Example: a mail already present 3 times gets 7 more copies to reach 10. At 10 or
            // more copies, nothing is added.
            int count = 0;
            for (int i = 0; i < list.length(); i++) {
                if (list.getString(i).equals(newMail)) {
                    count++;
                }
            }
            for (int i = count; i < RETRY_NUM; i++) {
                list.put(newMail);
            }
            setMailList(MAIL_FAIL_REGISTERED_PATH, list);
        }
        catch (Exception e) {
            Log.d(MSTag.Log, e.toString());
        }
    }

    private static synchronized void deleteFailRegisterMail(String mail) {
        try {
            JSONArray list = getMailList(MAIL_FAIL_REGISTERED_PATH);
            // Copies every entry except all occurrences of the mail, so a success clears every
            // stored retry.
            JSONArray list1 = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                if (!list.getString(i).equals(mail)) {
                    list1.put(list.get(i));
                }
            }
            setMailList(MAIL_FAIL_REGISTERED_PATH, list1);
        }
        catch (Exception e) {
            Log.d(MSTag.Log, e.toString());
        }
    }

    /**
     * Retry every failed mail once by calling refresh().
     */
    public static void subscribe() {
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    JSONArray failMail = getMailList(MAIL_FAIL_REGISTERED_PATH);
                    // Collapses copies, e.g. [a, a, b] becomes {a, b}.
                    Set<String> set = new HashSet<String>();
                    for (int i = 0; i < failMail.length(); i++) {
                        set.add(failMail.getString(i));
                    }

                    Iterator<String> it = set.iterator();
                    while (it.hasNext()) {
                        String string = it.next();
                        // Removes one copy per distinct mail, e.g. [a, a, b] becomes [a]. A mail
                        // is therefore dropped after as many runs as it had copies.
                        failMail = remove(failMail, string);
                    }

                    // store the remaining failed mails before the retries
                    setMailList(MAIL_FAIL_REGISTERED_PATH, failMail);

                    for (String string : set) {
                        // refresh never adds to the failed list, so a failed retry only loses that
                        // consumed copy, while a success removes the rest.
                        refresh(string);
                    }
                }
                catch (Exception e) {
                    Log.d(MSTag.Log, e.toString());
                }
            }
        };
        t.start();
    }

    /**
     * @return true if a mail was registered.
     */
    public static boolean isSubscribed() {
        // Reads the preference that addRegisteredMail sets.
        return MSHelper.getPBoolean(MSTag.SUBCRIBED, false);
    }

    /**
     * Check mail and send for server.
     *
     * @param mail The mail.
     */
    public static void refresh(String mail) {
        try {
            // Invalid addresses are skipped without any request.
            if (checkMail(mail)) {
                JSONObject responce = MSHTTP.post(MAIL_URL, createJsonMail(mail));
                if (isSuccess(responce)) {
                    addRegisteredMail(mail);
                }
            }
        }
        catch (Exception e) {
            Log.d(MSTag.Log, e.toString());
        }
    }

    /**
     * Send Mail to server
     *
     * @param mail The mail.
     * @return for check this is a valid mail
     */
    public static boolean subscribe(final String mail) {
        // Returns true as soon as the format is valid and the thread has started; the server's
        // answer does not affect the result.
        boolean check = false;
        if (checkMail(mail)) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        if (checkMail(mail)) {
                            JSONObject responce = MSHTTP.post(MAIL_URL, createJsonMail(mail));
                            if (isSuccess(responce)) {
                                addRegisteredMail(mail);
                            }
                            else {
                                // Only a reply without the success message lands here. An
                                // exception from the post is logged and the mail is not queued.
                                addFailRegisterMail(mail);
                            }
                        }
                    }
                    catch (Exception e) {
                        Log.d(MSTag.Log, e.toString());
                    }
                }
            };
            t.start();
            check = true;
        }
        return check;
    }

    /**
     * Make Mail json.
     *
     * @param mail The mail.
     */
    private static JSONObject createJsonMail(String mail) throws JSONException {
        JSONObject json = MSHelper.cleanJson();
        json.put(MSTag.MAIL, mail);
        json.put(MSTag.PACKAGE_NAME, MSHTTP.packageName);
        json.put(MSTag.APP_VERSION, MSHelper.getAppVersion());
        json.put(MSTag.DEVICE_CODE, MSHelper.getDeviceCode());
        json.put(MSTag.DEVICE_NAME, MSHelper.getDeviceName());
        // The installation id is sent only when MSGcm has one stored.
        if (MSGcm.isRegister()) {
            json.put(MSTag.USER_ID, MSGcm.getInstallationID());
        }
        return json;
    }

    // remove the first occurrence of a string from a JSONArray
    public static JSONArray remove(JSONArray from, String obj) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        boolean removed = false;
        for (int i = 0; i < from.length(); i++) {
            if (!removed && from.getString(i).equals(obj)) {
                removed = true;
            }
            else {
                jsonArray.put(from.getString(i));
            }
        }
        return jsonArray;
    }

    // check mail
    private static boolean checkMail(String mail) {
        Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = emailPattern.matcher(mail);
        return matcher.matches();
    }

    private static boolean isSuccess(JSONObject finalRes) {
        boolean result = false;
        try {
            String message = finalRes.getString(MSTag.MESSAGE);
            // Only this exact message counts as success; any other text or a missing key is
            // failure.
            if (message.equals("Successful signup")) {
                result = true;
            }
        }
        catch (JSONException e) {
        }
        return result;
    }
}
