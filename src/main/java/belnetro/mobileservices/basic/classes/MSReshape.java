package belnetro.mobileservices.basic.classes;

import android.icu.text.ArabicShaping;

/**
 * Joins Persian and Arabic letters into their contextual forms.
 */
public class MSReshape {

	public static String reshape(String text) {
		try {
			return new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
		} catch (Exception e) {
			return text;
		}
	}
}
