/*
 * Parsing tries up to three patterns in turn: the full one, then the one without ".SSS", then the
 * one without both ".SSS" and ":ss". Formatting uses only the full pattern.
 */
package dalveza.esp.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A SimpleDateFormat that formats with its whole pattern but also parses text that leaves out the
 * optional parts of the pattern: the milliseconds (".SSS"), and then the seconds (":ss").
 */
public class SimpleDateFormatWithOptionalComponents extends SimpleDateFormat {

    private static final String[] OPTIONAL_COMPONENTS = { ".SSS", ":ss" };

    private final List<String> shorterPatterns = new ArrayList<String>();

    private final Locale locale;

    public SimpleDateFormatWithOptionalComponents(String pattern, Locale locale) {
        super(pattern, locale);
        this.locale = locale;
        String shorter = pattern;
        // Each removal builds on the one before, e.g. "yyyy-MM-dd HH:mm:ss.SSS" yields "yyyy-MM-dd
        // HH:mm:ss", then "yyyy-MM-dd HH:mm"; a component missing from the pattern adds no
        // fallback.
        for (String component : OPTIONAL_COMPONENTS) {
            if (shorter.contains(component)) {
                shorter = shorter.replace(component, "");
                shorterPatterns.add(shorter);
            }
        }
    }

    @Override
    public Date parse(String text, ParsePosition pos) {
        final int start = pos.getIndex();
        Date date = super.parse(text, pos);
        for (int i = 0; date == null && i < shorterPatterns.size(); i++) {
            SimpleDateFormat format = new SimpleDateFormat(shorterPatterns.get(i), locale);
            // Copying leniency and time zone makes a fallback read the text the way the full
            // pattern would.
            format.setLenient(isLenient());
            format.setTimeZone(getTimeZone());
            // Each try starts at the caller's start index with no error recorded.
            pos.setIndex(start);
            pos.setErrorIndex(-1);
            date = format.parse(text, pos);
        }
        return date;
    }
}
