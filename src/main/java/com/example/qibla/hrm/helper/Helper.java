package com.example.qibla.hrm.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.example.qibla.hrm.R;

import java.util.Locale;

import belnetro.mobileservices.basic.helper.MSHelper;
import belnetro.mobileservices.main.MobileService;

/**
 * The app's helpers beside those of MSHelper: language, GPS state and screen facts.
 */
public class Helper extends MSHelper {

	public static int getStatusBarHeight() {
		// getIdentifier gives 0 when the platform has no such dimension, and the height is then 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * True when the text holds no Arabic-script letter.
	 */
	public static boolean isEnglish(String text) {
		// Empty text holds no Arabic letter and counts as English.
		for (int i = 0; i < text.length(); i++) {
			// Persian letters belong to the ARABIC script, so Persian text returns false too.
			if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.ARABIC)
				return false;
		}
		return true;
	}

	public static boolean isTablet() {
		return getDeviceType().equals("tablet");
	}

	public static Intent getBazaarIntent(String Package) {
		return MobileService.getBazaarIntent(Package);
	}

	/**
	 * true is English; Persian until the user chooses.
	 */
	public static boolean getLanguage() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Tag.SELECTED_LANGUAGE, false);
	}

	public static void setLanguage(boolean english) {
		// commit writes the choice synchronously before setLanguage() reads it back.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Tag.SELECTED_LANGUAGE, english).commit();
		setLanguage();
	}

	/**
	 * Applies the kept language to this page's resources and to those of the pages opened after.
	 */
	public static void setLanguage() {
		Locale locale = new Locale(getLanguage() ? "en" : "fa");
		// Locale.setDefault changes locale-dependent formatting for the whole process, not only
		// for resources.
		Locale.setDefault(locale);
		setLocale(context.getResources(), locale);
		// Updating the application's resources as well makes pages created later start in the
		// chosen language.
		setLocale(context.getApplicationContext().getResources(), locale);
	}

	private static void setLocale(Resources resources, Locale locale) {
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		// Only strings loaded after this call change; views already inflated keep their text.
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	public static boolean getGPSState() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Tag.GPS_STATE, false);
	}

	/**
	 * Tells the user when the device's GPS is off; with showOn, also when it is on.
	 */
	public static void checkGPSState(boolean showOn) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network location may still be on while this reports
		// off.
		boolean on = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!on || showOn) {
			String[] states = context.getResources().getStringArray(R.array.GpsState);
			// Entry 0 of GpsState is the on text and entry 1 the off text.
			showMessage(context.getString(R.string.title_gpsstate) + ": " + states[on ? 0 : 1]);
		}
	}

	public static void cancelMessage() {
		if (toast != null)
			toast.cancel();
	}
}
