package dalveza.portfolio.util;

import dalveza.esp.preferences.FileBasedPreferencesFactory;
import dalveza.esp.preferences.PreferencesManager;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

/**
 * A server home made once per test JVM by scripts/make-server-home.sh in a temporary folder
 * (deleted at exit), with the "server.home" and "tomcat.home" preferences pointing at it. The
 * preferences are a temporary file store unless a test before has chosen one (the store, the
 * server home that Manifest caches and the media types are fixed for the JVM once read).
 */
public final class ServerHome {

    private static File home;

    public static synchronized File get() throws Exception {
        if (home == null) {
            if (System.getProperty(FileBasedPreferencesFactory.SYSTEM_PROPERTY_FILE) == null) {
                File prefs = Files.createTempFile("preferences", "").toFile();
                prefs.deleteOnExit();
                System.setProperty("java.util.prefs.PreferencesFactory", FileBasedPreferencesFactory.class.getName());
                System.setProperty(FileBasedPreferencesFactory.SYSTEM_PROPERTY_FILE, prefs.getPath());
            }
            final File dir = Files.createTempDirectory("server-home").toFile();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> FileUtils.deleteQuietly(dir)));
            Process p = new ProcessBuilder("bash", "scripts/make-server-home.sh", dir.getPath()).inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IllegalStateException("scripts/make-server-home.sh exited with " + p.exitValue());
            }
            home = dir;
        }
        PreferencesManager prefs = new PreferencesManager();
        prefs.addDefaultPreference("server.home", home.getPath());
        prefs.addDefaultPreference("tomcat.home", new File(home, "applications/tomcat").getPath());
        return home;
    }
}
