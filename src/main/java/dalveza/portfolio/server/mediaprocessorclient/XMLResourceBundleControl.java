/*
 * Plugged into ResourceBundle.getBundle, it loads each candidate locale's bundle from an XML
 * properties file and serves its keys, leaving the parent chain and fallbacks to ResourceBundle.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Loads resource bundles from XML properties files (bundle_locale.xml, in the
 * java.util.Properties XML format) on the class path.
 */
public class XMLResourceBundleControl extends ResourceBundle.Control {

    private static final String XML = "xml";

    public XMLResourceBundleControl() { }

    @Override
    public List<String> getFormats(String baseName) {
        // Only the xml format is offered, so no class or .properties bundle is tried.
        return Collections.singletonList(XML);
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IOException {
        // E.g. base "msg.Labels" with locale fr_FR gives "msg/Labels_fr_FR.xml".
        String resource = toResourceName(toBundleName(baseName, locale), XML);
        InputStream in = loader.getResourceAsStream(resource);
        // Returning null tells getBundle to try the next candidate locale.
        if (in == null) {
            return null;
        }
        final Properties properties = new Properties();
        try {
            properties.loadFromXML(in);
        } finally {
            // The stream is closed even when the XML does not parse.
            in.close();
        }
        return new ResourceBundle() {
            @Override
            protected Object handleGetObject(String key) {
                // A missing key answers null, so lookup goes on to the parent bundle.
                return properties.getProperty(key);
            }

            @Override
            public Enumeration<String> getKeys() {
                // Lists this file's keys only, not the parent's.
                return Collections.enumeration(properties.stringPropertyNames());
            }
        };
    }
}
