/*
 * Forwards each received broadcast to MSGcmService as a wakeful service start. It initialises
 * MSHelper with this context first, because the service's helpers read it.
 */
package belnetro.mobileservices.main.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import belnetro.mobileservices.basic.helper.MSHelper;

/**
 * Receives push messages and hands them to MSGcmService.
 */
public class MSGcmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MSHelper.initTools(context);
        // The incoming intent itself is redirected, so its extras reach the service unchanged.
        ComponentName comp = new ComponentName(context.getPackageName(), MSGcmService.class.getName());
        startWakefulService(context, (intent.setComponent(comp).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        setResultCode(Activity.RESULT_OK);
    }
}
