/*
 * Names the two image sources; fromString maps an exact constant name to its value and returns
 * null for anything else.
 */
package dalveza.portfolio.server.dto;

import java.util.HashMap;
import java.util.Map;

public enum SourceImage {
    original, preview;

    private static final Map<String, SourceImage> nameToSource;

    static {
	nameToSource = new HashMap<String, SourceImage>();
	for (SourceImage s : SourceImage.values()) {
		nameToSource.put(s.name(), s);
	}
    }

    public static SourceImage fromString(String name) {
	return nameToSource.get(name);
    }

}
