package dalveza.esp.util;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A light-weight thread-safe wrapper for parsing strings to ISO8601 date and back
 */
public class ISO8601
    {
    /**
     * SimpleDateFormat is not thread-safe; the synchronized methods below guard this shared
     * instance.
     */
    private static final SimpleDateFormatWithOptionalComponents formatter = 
            new SimpleDateFormatWithOptionalComponents("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static
        {
        formatter.setLenient(false);
        // The literal 'Z' is not parsed as a zone, so UTC is set here explicitly.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

    /** Converts 'date' to string. */
    public static synchronized String dateToString(Date date)
        {
        return formatter.format(date);
        }

    /**
     * Converts 's', an ISO8601 date formatted string, to a Date object
     * @param s an ISO8601 string parsed to a Date
     * @return the Date parsed from 's'
     */
    public static synchronized Date stringToDate(String s)
        {
        Date date = null;
        try
            {
            date = formatter.parse(s);
            }
        catch (ParseException e)
            {
            throw new IllegalArgumentException("Malformed ISO8601 date: " + s);
            }
        // parse normally throws rather than returning null; this is a second guard on top of that.
        if (date == null)
            {
            throw new IllegalArgumentException("Could not parse as date: " + s);
            }
        return date;
        }
    }
