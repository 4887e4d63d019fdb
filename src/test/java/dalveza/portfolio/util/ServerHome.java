package dalveza.portfolio.util;

import dalveza.esp.preferences.FileBasedPreferencesFactory;
import dalveza.esp.preferences.PreferencesManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

/**
 * Test helper: this JVM's preferences in a temporary file store, and its server home in a
 * temporary folder that the "server.home" preference points at. Each is made once per JVM
 * (surefire gives each test class its own; java.util.prefs and Manifest fix both once read) and
 * deleted when the JVM exits.
 */
public final class ServerHome {

    private static File home;
    private static boolean made;

    /** Points this JVM's preferences at a temporary file. */
    public static synchronized void useTemporaryPreferences() throws IOException {
        // Set only once; later calls keep the first file.
        if (System.getProperty(FileBasedPreferencesFactory.SYSTEM_PROPERTY_FILE) == null) {
            File file = new File(temporaryFolder("prefs"), ".preferences");
            // Has to happen before java.util.prefs first reads its factory property, which it
            // reads only once.
            System.setProperty("java.util.prefs.PreferencesFactory", FileBasedPreferencesFactory.class.getName());
            System.setProperty(FileBasedPreferencesFactory.SYSTEM_PROPERTY_FILE, file.getPath());
        }
    }

    /** The server home, empty unless get() or a test filled it; tests remove what they make in it. */
    public static synchronized File folder() throws IOException {
        if (home == null) {
            useTemporaryPreferences();
            home = temporaryFolder("server-home");
        }
        // Done on every call, so each caller sees server.home pointing here.
        new PreferencesManager().addDefaultPreference("server.home", home.getPath());
        return home;
    }

    /**
     * The server home as scripts/make-server-home.sh makes it, with the "tomcat.home" preference
     * pointing at its applications/tomcat.
     */
    public static synchronized File get() throws Exception {
        folder();
        if (!made) {
            // The relative script path needs the project root as working directory. Inherited IO
            // puts the script's output in the test log.
            Process p = new ProcessBuilder("bash", "scripts/make-server-home.sh", home.getPath()).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("scripts/make-server-home.sh exited with " + p.exitValue());
            }
            // Set only after success, so a failed run is tried again on the next call.
            made = true;
        }
        new PreferencesManager().addDefaultPreference("tomcat.home", new File(home, "applications/tomcat").getPath());
        return home;
    }

    private static File temporaryFolder(String prefix) throws IOException {
        final File dir = Files.createTempDirectory(prefix).toFile();
        // Quiet deletion, so a folder a test already removed does not fail JVM exit.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(dir)));
        return dir;
    }
}
