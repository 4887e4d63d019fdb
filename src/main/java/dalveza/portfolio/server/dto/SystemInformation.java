/*
 * Names system information keys, each tied to a hyphenated token such as "host-name" that
 * fromString looks up.
 */
package dalveza.portfolio.server.dto;

import java.util.HashMap;
import java.util.Map;

public enum SystemInformation {
    hostName("host-name"), platform("platform"), basemapUrl("basemap-url"),
    basemapAttribution("basemap-attribution"), basemapMaxZoom("basemap-maxzoom");

    private static final Map<String, SystemInformation> nameToSetting;

    static {
	nameToSetting = new HashMap<String, SystemInformation>();
	for (SystemInformation s : SystemInformation.values()) {
		// Keyed by token, so fromString("basemap-url") returns basemapUrl while
		// fromString("basemapUrl") returns null.
		nameToSetting.put(s.token(), s);
	}
    }

    private String token;

    private SystemInformation(String token) {
	this.token = token;
    }

    public String token() {
	return token;
    }

    public static SystemInformation fromString(String name) {
	return nameToSetting.get(name);
    }
}
