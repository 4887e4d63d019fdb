package dalveza.esp.util;

import java.util.regex.Pattern;

/**
 * A new random UUID, and the check of a UUID's textual form (8-4-4-4-12 hexadecimal digits).
 */
public class UUID {

    private static final Pattern UUID_PATTERN =
        Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    /**
     * Made once per instance, so toString returns the same value each time.
     */
    private final String uuid = java.util.UUID.randomUUID().toString();

    public UUID() { }

    public static boolean isValidUUID(String s) {
        // Null is invalid, and case is ignored.
        return s != null && UUID_PATTERN.matcher(s).matches();
    }

    @Override
    public String toString() {
        return uuid;
    }
}
