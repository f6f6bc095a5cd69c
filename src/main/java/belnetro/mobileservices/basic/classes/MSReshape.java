package belnetro.mobileservices.basic.classes;

import android.icu.text.ArabicShaping;

/**
 * Joins Persian and Arabic letters into their contextual forms. ArabicShaping shapes Arabic
 * letters only, so each Persian letter is shaped as the Arabic letter that joins the same way and
 * then takes its own presentation form.
 */
public class MSReshape {
	private static final String PERSIAN = "\u067E\u0686\u0698\u06A9\u06AF\u06CC";
	/**
	 * Each Persian letter maps to an Arabic letter that joins on the same sides. The fourth and
	 * fifth Persian letters share one Arabic letter, so both index the same ARABIC_FORMS entry.
	 */
	private static final String ARABIC = "\u0628\u062C\u0632\u0643\u0643\u064A";
	// isolated forms; final, initial and medial follow each in that order
	private static final String PERSIAN_FORMS = "\uFB56\uFB7A\uFB8A\uFB8E\uFB92\uFBFC";
	private static final String ARABIC_FORMS = "\uFE8F\uFE9D\uFEAF\uFED9\uFED9\uFEF1";

	/**
	 * A null text throws inside the try, so null is returned unchanged.
	 */
	public static String reshape(String text) {
		try {
			char[] copy = text.toCharArray();
			for (int i = 0; i < copy.length; i++) {
				int p = PERSIAN.indexOf(copy[i]);
				if (p >= 0)
					copy[i] = ARABIC.charAt(p);
			}
			// a fixed length keeps each letter at its place; a lam-alef ligature leaves a space
			// beside it, which is dropped below
			String shaped = new ArabicShaping(ArabicShaping.LETTERS_SHAPE
					| ArabicShaping.LENGTH_FIXED_SPACES_NEAR).shape(new String(copy));
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < shaped.length(); i++) {
				char c = shaped.charAt(i);
				// LENGTH_FIXED_SPACES_NEAR keeps shaped as long as text, so index i still names
				// the input letter here.
				int p = PERSIAN.indexOf(text.charAt(i));
				// The offset from the Arabic isolated form carries over. For example, an initial
				// form at ARABIC_FORMS.charAt(p) + 2 becomes PERSIAN_FORMS.charAt(p) + 2.
				if (p >= 0)
					out.append((char) (PERSIAN_FORMS.charAt(p) + c - ARABIC_FORMS.charAt(p)));
				else if (c != ' ' || text.charAt(i) == ' ')
					out.append(c);
			}
			return out.toString();
		} catch (Exception e) {
			// If shaping fails for any reason, the text is returned unshaped.
			return text;
		}
	}
}
