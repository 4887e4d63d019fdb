/*
 * Checks PreferencesManager's bulk add and remove on the file-based store that
 * ServerHome.useTemporaryPreferences sets up. Values are read back both through the manager and by
 * loading the backing file with java.util.Properties. The pm.c value shows that a backslash
 * survives the file's escaping.
 */
package dalveza.esp.preferences;

import dalveza.portfolio.util.ServerHome;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import junit.framework.TestCase;

/**
 * PreferencesManager adding and removing many keys at once, on the file-based store.
 */
public class PreferencesManagerTest extends TestCase {

    public void testManyKeysAddedAndRemovedInTheFile() throws Exception {
        ServerHome.useTemporaryPreferences();
        PreferencesManager prefs = new PreferencesManager();
        Map<String, String> values = new HashMap<>();
        values.put("pm.a", "1");
        values.put("pm.b", "two words");
        values.put("pm.c", "C:\\folder");
        Set<String> keys = values.keySet();

        prefs.addDefaultPreferences(values);
        assertEquals(values, prefs.getDefaultPreferences(keys));
        Properties file = new Properties();
        try (FileInputStream in = new FileInputStream(FileBasedPreferencesFactory.getPreferencesFile())) {
            file.load(in);
        }
        assertEquals("C:\\folder", file.getProperty("pm.c"));

        prefs.removeDefaultPreferences(new HashSet<>(Arrays.asList("pm.a", "pm.b")));
        Map<String, String> left = prefs.getDefaultPreferences(keys);
        // getDefaultPreferences is expected to return an entry for every requested key even after
        // removal, with null for the removed ones: three keys asked for, three entries returned.
        assertEquals(3, left.size());
        assertNull(left.get("pm.a"));
        assertNull(left.get("pm.b"));
        assertEquals("C:\\folder", prefs.getDefaultPreference("pm.c"));
        // The two-argument form returns its fallback when the key has been removed.
        assertEquals("none", prefs.getDefaultPreference("pm.a", "none"));

        prefs.removeDefaultPreference("pm.c");
        assertFalse(prefs.getDefaultPreferences().containsKey("pm.c"));
    }
}
