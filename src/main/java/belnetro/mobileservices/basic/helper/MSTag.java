/*
 * Shared constants: string keys for stored preferences and JSON settings, and fixed notification
 * ids. Values are matched by content, so changing a string changes which stored entry or JSON
 * field is read.
 */
package belnetro.mobileservices.basic.helper;

public class MSTag {
	/**
	 * Tag for log output, used by Alarm.
	 */
	public static final String Log = "productsLog";
	/**
	 * The four ids are distinct, so a notification posted under one replaces only an earlier one
	 * with the same id.
	 */
	public static final int SUPPORT_NOTIFICATION_ID = 0;
	public static final int UPDATE_NOTIFICATION_ID = 1;
	public static final int AD_NOTIFICATION_ID = 2;
	public static final int PUSH_NOTIFICATION_ID = 3;
	public static final String INSTALLATION_ID = "installationId";
	public static final String REGISTEREAD_MAIL = "registered_mail";
	public static final String FAIL_REGISTER_MAIL = "fail_register_mail";
	/**
	 * Preference key holding the time of the first initTools call.
	 */
	public static final String FIRST_START = "firstStart";
	public static final String CHECK_UPDATE_RELEAS = "check_update_releas";
	public static final String DEVICE_CODE = "deviceCode";
	public static final String MAIL = "email";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String USER_ID = "userId";
	public static final String TEXT = "text";
	public static final String IMAGE = "image";
	public static final String IMAGE_MD5 = "imageMd5";
	public static final String URL = "url";
	/**
	 * Literal word returned by getDeviceCode for a missing id, not an empty string.
	 */
	public static final String EMPTY = "empty";
	public static final String LIST = "list";
	public static final String TARGET_LIST = "targetList";
	public static final String MESSAGE = "message";
	public static final String END_AD_CHECK = "end_ad_check";
	public static final String END_VERSION_CHECK = "end_version_check";
	public static final String REG_ID = "regId";
	public static final String VERSION_NAME = "versionName";
	public static final String PACKAGE_NAME = "packageName";
	public static final String VERSION = "version";
	public static final String OS_VERSION = "osVersion";
	public static final String OS_NAME = "osName";
	public static final String APP_VERSION = "appVersion";
	public static final String DEVICE_MANUFACTURER = "deviceManufacturer";
	public static final String DEVICE_TYPE = "deviceType";
	public static final String DEVICE_NAME = "deviceName";
	public static final String NAME = "name";
	public static final String IS_ONGOING = "isOngoing";
	public static final String IMPORTANCE = "importance";
	/**
	 * These three are the keys Alarm reads from its JSON setting; each must hold a boolean.
	 */
	public static final String SOUND = "sound";
	public static final String LIGHT = "light";
	public static final String VIBRATE = "vibrate";
	public static final String SUBCRIBED = "subscribed";
	public static final String MAILS = "emails";
	public static final String TARGET = "target";
	public static final String AFTER = "after";
	public static final String AD = "ad";
	public static final String ALARM = "alarm";
}
