package dalveza.esp.preferences;

import dalveza.esp.deployment.Manifest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: points this JVM's preferences at a temporary file, and the server.home preference at
 * a temporary folder, unless a test before has chosen them (java.util.prefs and Manifest fix both
 * once read). Both are deleted when the JVM exits; tests remove what they make in the home.
 */
public final class TemporaryPreferences {

    public static synchronized void use() throws IOException {
        if (System.getProperty(FileBasedPreferencesFactory.SYSTEM_PROPERTY_FILE) == null) {
            File dir = Files.createTempDirectory("prefs").toFile();
            dir.deleteOnExit();
            File file = new File(dir, ".preferences");
            file.deleteOnExit();
            System.setProperty("java.util.prefs.PreferencesFactory", FileBasedPreferencesFactory.class.getName());
            System.setProperty(FileBasedPreferencesFactory.SYSTEM_PROPERTY_FILE, file.getPath());
        }
    }

    public static synchronized File serverHome() throws IOException {
        use();
        PreferencesManager prefs = new PreferencesManager();
        if (prefs.getDefaultPreference("server.home") == null) {
            File home = Files.createTempDirectory("server-home").toFile();
            home.deleteOnExit();
            prefs.addDefaultPreference("server.home", home.getPath());
        }
        return Manifest.getServerHome();
    }
}
