/*
 * Builds and posts system notifications from text, icons, an Alarm setting and an Intent opened on
 * tap. Overloads taking string resource ids resolve them through MSHelper.context and forward to
 * the two full versions, which differ only in whether the large image is a drawable id or a file
 * path. Each full version builds the base notification, adds a big-text style, attaches a pending
 * activity intent, sets flags and posts it under the given id, so a later call with the same id
 * replaces the earlier notification.
 */
package belnetro.mobileservices.basic.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONObject;

public class MSNotification {
	public static void createNotification(int id, Intent nextStep, boolean isOngoing, int title, int payText, int shortText, int icon, int image, Alarm alarm) {
		createNotification(id, nextStep, isOngoing, MSHelper.context.getString(title), MSHelper.context.getString(payText), MSHelper.context.getString(shortText), icon, image, alarm);
	}

	public static void createNotification(int id, Intent nextStep, boolean isOngoing, int title, String payText, int shortText, int icon, int image, Alarm alarm) {
		createNotification(id, nextStep, isOngoing, MSHelper.context.getString(title), payText, MSHelper.context.getString(shortText), icon, image, alarm);
	}

	public static void createNotification(int id, Intent nextStep, boolean isOngoing, String title, String payText, int shortText, int icon, String bigImage, Alarm alarm) {
		createNotification(id, nextStep, isOngoing, title, payText, MSHelper.context.getString(shortText), icon, bigImage, alarm);
	}

	public static void createNotification(int id, Intent nextStep, boolean isOngoing, String title, String payText, String shortText, int icon, String bigImage, Alarm alarm) {

		NotificationCompat.Builder builder = createNotificationBuilder(title, payText, icon, bigImage, alarm);

		NotificationCompat.BigTextStyle bigStyle = createBigTextStyle(title, payText, shortText);

		builder.setStyle(bigStyle);

		PendingIntent pendingIntent = createPendingIntent(nextStep);

		builder.setContentIntent(pendingIntent);

		Notification noti = builder.build();
		// Ongoing keeps the notification from being swiped away; auto-cancel removes it when
		// tapped.
		if (isOngoing)
			noti.flags |= Notification.FLAG_ONGOING_EVENT;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) MSHelper.context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, noti);
	}

	public static void createNotification(int id, Intent nextStep, boolean isOngoing, String title, String payText, String shortText, int icon, int bigImage, Alarm alarm) {
		NotificationCompat.Builder builder = createNotificationBuilder(title, payText, icon, bigImage, alarm);

		NotificationCompat.BigTextStyle bigStyle = createBigTextStyle(title, payText, shortText);

		builder.setStyle(bigStyle);

		PendingIntent pendingIntent = createPendingIntent(nextStep);

		builder.setContentIntent(pendingIntent);

		Notification noti = builder.build();
		if (isOngoing)
			noti.flags |= Notification.FLAG_ONGOING_EVENT;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager nm = (NotificationManager) MSHelper.context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, noti);
	}

	/**
	 * Expanded view: title on top, payText as body and shortText as the summary line.
	 */
	private static NotificationCompat.BigTextStyle createBigTextStyle(String title, String payText, String shortText) {
		NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
		bigStyle.setBigContentTitle(title);
		bigStyle.setSummaryText(shortText);
		bigStyle.bigText(payText);
		return bigStyle;
	}

	private static NotificationCompat.Builder createNotificationBuilder(String title, String payText, int icon, int bigImage, Alarm alarm) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(MSHelper.context);

		// Alarm flags are OR-ed into one mask: sound plus vibrate gives DEFAULT_SOUND |
		// DEFAULT_VIBRATE, and none gives 0, so no default alert is used.
		int defaults = 0;
		if (alarm.getSound())
			defaults |= Notification.DEFAULT_SOUND;
		if (alarm.getLight())
			defaults |= Notification.DEFAULT_LIGHTS;
		if (alarm.getVibrate())
			defaults |= Notification.DEFAULT_VIBRATE;
		builder.setDefaults(defaults);

		// 0 means no large image.
		if (bigImage != 0)
			builder.setLargeIcon(MSHelper.createBitmap(bigImage));

		builder.setContentTitle(title);
		builder.setContentText(payText);
		builder.setSmallIcon(icon);
		return builder;
	}

	private static NotificationCompat.Builder createNotificationBuilder(String title, String payText, int icon, String bigImage, Alarm alarm) {
		// Passing 0 skips the drawable decode, then the icon comes from the file; a file that
		// fails to decode gives a null bitmap.
		NotificationCompat.Builder builder = createNotificationBuilder(title, payText, icon, 0, alarm);
		builder.setLargeIcon(MSHelper.createBitmap(bigImage));
		return builder;
	}

	private static PendingIntent createPendingIntent(Intent nextStep) {
		// Every call uses request code 0 and no flags.
		PendingIntent pendingIntent = PendingIntent.getActivity(MSHelper.context, 0, nextStep, 0);
		return pendingIntent;
	}

	/**
	 * Which default alerts a notification uses.
	 */
	public static class Alarm {
		boolean sound;
		boolean light;
		boolean vibrate;

		boolean getSound() {
			return sound;
		}

		boolean getLight() {
			return light;
		}

		boolean getVibrate() {
			return vibrate;
		}

		public Alarm(JSONObject targetSetting) {
			try {
				this.sound = targetSetting.getBoolean(MSTag.SOUND);
				this.light = targetSetting.getBoolean(MSTag.LIGHT);
				this.vibrate = targetSetting.getBoolean(MSTag.VIBRATE);
			} catch (Exception e) {
				this.sound = false;
				this.light = false;
				this.vibrate = false;
				Log.d(MSTag.Log, e.toString());
			}
		}

		public Alarm(boolean sound, boolean light, boolean vibrate) {
			this.sound = sound;
			this.light = light;
			this.vibrate = vibrate;
		}
	}
}
