/*
 * Checks ISO8601 parsing and formatting in UTC: a round trip with milliseconds, input with whole
 * seconds formatted back with .000, and malformed input rejected.
 */
package dalveza.esp.util;

import java.util.Date;

import junit.framework.TestCase;

/**
 * ISO8601 text to date and back, in UTC.
 */
public class ISO8601Test extends TestCase {

    public void testRoundTrip() {
        String s = "2008-07-11T14:20:30.045Z";
        Date d = ISO8601.stringToDate(s);
        assertEquals(1215786030045L, d.getTime());
        assertEquals(s, ISO8601.dateToString(d));
        assertEquals("2008-07-11T14:20:30.000Z", ISO8601.dateToString(ISO8601.stringToDate("2008-07-11T14:20:30Z")));

        // Month 13, a day-first layout and the empty string must each throw
        // IllegalArgumentException whose message ends with the rejected text.
        for (String bad : new String[] { "2008-13-11T14:20:30Z", "11.07.2008", "" }) {
            try {
                ISO8601.stringToDate(bad);
                fail(bad);
            } catch (IllegalArgumentException e) {
                assertEquals("Malformed ISO8601 date: " + bad, e.getMessage());
            }
        }
    }
}
