package dalveza.portfolio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import dalveza.esp.util.SimpleDateFormatWithOptionalComponents;

/**
 * Parses the date strings that reach the server: ISO 8601 in UTC (seconds and milliseconds
 * optional), a plain date (yyyy-MM-dd) or a compact one (yyyyMMdd, as IPTC writes it).
 */
public class DateUtils {

	private static final Logger log = LoggerFactory.getLogger(DateUtils.class);

	/**
	 * Each pattern is tried in this order, and the first one that consumes the whole string wins.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd", "yyyyMMdd" };

	public static Date stringToDate2(String s) {
		return stringToDate2(s, true);
	}

	/**
	 * @return the date, or null when the text is null or matches no pattern in full
	 * @param logFailure whether a string that does not parse is logged
	 */
	public static Date stringToDate2(String s, boolean logFailure) {
		if (s == null) {
			return null;
		}
		for (String pattern : PATTERNS) {
			// A new format on every call and pattern, because SimpleDateFormat is not thread-safe
			// and this method is static.
			SimpleDateFormat format = new SimpleDateFormatWithOptionalComponents(pattern, Locale.US);
			format.setLenient(false);
			// UTC also applies to the patterns without 'Z', so "2020-01-02" parses to midnight
			// UTC.
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			Date date = format.parse(s, pos);
			// The position must reach the end of the text, so "2020-01-02junk" fails and is not
			// read as its date prefix.
			if (date != null && pos.getIndex() == s.length()) {
				return date;
			}
		}
		if (logFailure) {
			log.warn("Could not parse date: " + s);
		}
		return null;
	}
}
