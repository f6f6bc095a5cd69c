/*
 * Static helpers shared across the library, reading the static context and preferences fields,
 * which callers must assign before use. They cover device and package queries, dp/pixel
 * conversion, a styled single toast, lenient JSON construction and typed wrappers over the shared
 * preferences. Lookup failures become fixed fallback values instead of exceptions.
 */
package belnetro.mobileservices.basic.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import belnetro.mobileservices.R;

import java.util.List;

import org.json.JSONObject;

public class MSHelper {
	/**
	 * Shared application context read by most methods here and by MSNotification; it must be set
	 * before any of them run.
	 */
	public static Context context;
	/**
	 * Last toast shown, kept so showMessage can cancel it first and only one message is on screen
	 * at a time.
	 */
	protected static Toast toast;

	/**
	 * Store behind initTools and the get/put wrappers; nothing here assigns it, so it must be set
	 * beforehand.
	 */
	public static SharedPreferences preferences;

	public static void initTools(Context context) {
		MSHTTP.init(context);
		// -1 marks a missing key, so the first-start time is written once and later calls keep it.
		if (preferences.getLong(MSTag.FIRST_START, -1) == -1) {
			preferences.edit().putLong(MSTag.FIRST_START, MSTimeManager.getTime()).commit();
		}
	}

	public static int getSDK() {
		return Build.VERSION.SDK_INT;
	}

	public static int getAppVersion() {
		// Integer.MIN_VALUE is the fallback when the own package is not found;
		// getApplicationVersion returns 1000000 in the same case.
		int versionCode = Integer.MIN_VALUE;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = Integer.MIN_VALUE;
		}
		return versionCode;
	}

	public static String getDeviceType() {
		String result = "phone";

		// The mask keeps only the size bits; LARGE and XLARGE give "tablet", any other value,
		// including an undefined size, stays "phone".
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				result = "tablet"; // form factor like a 7" Kindle Fire
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				result = "phone";
				break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				result = "phone"; // smaller than approximately a 3" QVGA
				// screen
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				result = "tablet"; // a 10" tablet
				break;
		}
		return result;
	}

	public static String getDeviceName() {
		return android.os.Build.MODEL == null ? "" : android.os.Build.MODEL;
	}

	public static String getDeviceManufacturer() {
		return android.os.Build.MANUFACTURER == null ? "" : android.os.Build.MANUFACTURER;
	}

	/**
	 * Pixels to dp using the system density, truncated: at density 1.5, 25 px gives 16.66 and
	 * returns 16.
	 */
	public static int PTD(int pixel) {
		float d = Resources.getSystem().getDisplayMetrics().density;
		return (int) (pixel / d);
	}

	/**
	 * Also truncated: at density 2.0, 14 dp gives 28 px; at 1.5, 13 dp gives 19.
	 */
	public static int DTP(int dp) {
		float d = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * d);
	}

	public static String getString(int id) {
		return context.getString(id);
	}

	public static int getWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Shorter display side, so the value does not depend on orientation.
	 */
	public static int getScreenSize(Activity activity) {
		return Math.min(getHeight(activity), getWidth(activity));
	}

	public static void showMessage(int id) {
		showMessage(context.getString(id));
	}

	public static void showMessage(String message) {
		if (toast != null) {
			toast.cancel();
		}
		// The toast's default view is replaced by a custom TextView with a rounded background,
		// padding and 15sp text.
		toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		TextView rootView = MSGUI.createTextView(message, 0.45, Color.WHITE, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, MSGUI.yekan, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		rootView.setBackgroundResource(R.drawable.ms_toast_round);
		rootView.setPadding(MSHelper.DTP(14), MSHelper.DTP(8), MSHelper.DTP(14), MSHelper.DTP(13));
		rootView.setLineSpacing(0.9f, 0.9f);
		rootView.setTextSize(15);
		toast.setView(rootView);
		toast.show();
	}

	public static int getApplicationVersion() {
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 1000000;
		}
	}

	public static String getApplicationPackage() {
		return context.getPackageName();
	}

	public static String getDeviceCode() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = telephonyManager.getDeviceId();
			// A null id or any exception from the lookup yields MSTag.EMPTY, so callers always get
			// a non-null string.
			if (deviceId == null) {
				deviceId = MSTag.EMPTY;
			}
			return deviceId;
		} catch (Exception e) {
			return MSTag.EMPTY;
		}
	}

	public static boolean isBazaarInstalled() {
		return isPackageExisted("com.farsitel.bazaar");
	}

	public static boolean isPackageExisted(String targetPackage) {
		PackageManager pm = context.getPackageManager();
		boolean isInstalled = false;
		if (pm != null) {
			// Linear scan of installed applications; false when the package manager is null or no
			// name matches exactly.
			List<ApplicationInfo> packages = pm.getInstalledApplications(0);
			for (ApplicationInfo packageInfo : packages) {
				if (packageInfo.packageName.equals(targetPackage)) {
					isInstalled = true;
					break;
				}
			}
		}
		return isInstalled;
	}

	public static boolean isPushablePackageExisted(String targetPackage) {
		boolean isInstalled = false;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(targetPackage, 0);
			// Counts as installed only with versionCode of at least 100; a missing package throws
			// and gives false.
			if (pInfo.versionCode >= 100)
				isInstalled = true;
		} catch (Exception e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	public static JSONObject cleanJson() {
		JSONObject js = null;
		try {
			js = new JSONObject("{}");
		} catch (Exception e) {
		}
		return js;
	}

	public static JSONObject createJson(String targetData) {
		JSONObject js = null;
		try {
			// Null, empty or malformed input all give an empty object instead of a parse
			// exception.
			if (targetData == null || targetData.equals(""))
				js = cleanJson();
			else
				js = new JSONObject(targetData);
		} catch (Exception e) {
			js = cleanJson();
		}
		return js;
	}

	/**
	 * The default is unboxed, so a null defaultValue throws; the same holds for the other getP
	 * methods.
	 */
	public static Long getPLong(String key, Long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public static String getPString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public static Integer getPInteger(String key, Integer defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public static Boolean getPBoolean(String key, Boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public static void putSPreferences(String key, String value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(key, value);
		// commit writes synchronously on the calling thread; its result is ignored.
		edit.commit();
	}

	public static void putIPreferences(String key, Integer value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public static void putBPreferences(String key, Boolean value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/**
	 * Returns null when the resource cannot be decoded; MSNotification passes the result straight
	 * to setLargeIcon.
	 */
	static Bitmap createBitmap(int resOfImage) {
		return BitmapFactory.decodeResource(context.getResources(), resOfImage);
	}

	static Bitmap createBitmap(String pathOfImage) {
		return BitmapFactory.decodeFile(pathOfImage);
	}
}
