package dalveza.portfolio.util;

import java.text.Normalizer;

public class CharacterEncodingUtils {

	/**
	 * Brings a string to the one Unicode form (NFC) it is stored in, so that the same text typed
	 * with composed or decomposed characters compares equal. Null stays null.
	 */
	public static String normalizeForPersistence(String s) {
		// For example, e followed by a combining acute accent becomes the single character é.
		return s == null ? null : Normalizer.normalize(s, Normalizer.Form.NFC);
	}
}
