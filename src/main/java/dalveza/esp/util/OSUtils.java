package dalveza.esp.util;

/**
 * Which operating system the server runs on, from the os.name and os.version system properties.
 */
public class OSUtils {

    /**
     * Read once at class load and lower-cased, so the checks ignore case; a missing property
     * matches no system.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

    public static boolean isWin() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    /** Windows Vista is Windows NT 6.0. */
    public static boolean isWinVistaOrLater() {
        if (!isWin()) {
            return false;
        }
        try {
            // For example, "10.0" gives true and "5.1" false. A version that is not a number
            // counts as earlier.
            return Double.parseDouble(System.getProperty("os.version", "0")) >= 6.0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
