/*
 * Supplies the java.util.prefs root node, backed by one file whose path comes from a system
 * property. The static initializer requires that property, creates the file and its parent
 * directories if they are absent, and fails class initialization if it cannot. systemRoot lazily
 * builds a single FileBasedPreferences node, and userRoot returns that same node, so user and
 * system preferences share one file.
 */
package dalveza.esp.preferences;

import java.io.File;
import java.io.IOException;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

public class FileBasedPreferencesFactory implements PreferencesFactory {
    public static final String SYSTEM_PROPERTY_FILE = "dalveza.esp.preferences.FileBasedPreferencesFactory.file";

    private Preferences rootPreferences;

    private static File preferencesFile;

    static {
        // Read once during class initialization, so the property must be set before this class is
        // first used. Setting it afterwards has no effect.
        String prefsFile = System.getProperty(SYSTEM_PROPERTY_FILE);
        if (prefsFile == null || prefsFile.length() == 0)
            throw new RuntimeException("Backing file for FileBasedPreferencesFactory is not set.");
        
        File f = new File(prefsFile);
        if (!f.exists()) {
            try {
            	// The parent directories are created first because createNewFile needs an existing
            	// directory to create the file in.
            	if( f.getParentFile() != null && !f.getParentFile().exists() ) {
            		f.getParentFile().mkdirs();
            	}
                // createNewFile returns false if another process created the file first, and that
                // file is used.
                if (!f.createNewFile() && !f.exists()) {                	
                    throw new RuntimeException("preferences file does not exist, and unable to create it.");
                }
            } catch (IOException e) {
                throw new RuntimeException("preferences file does not exist, and unable to create it.");
            }
        }
        // Stored as an absolute path, so later reads and writes do not depend on the process's
        // working directory.
        preferencesFile = new File(prefsFile).getAbsoluteFile();
    }

    /**
     * Created lazily; synchronized, so concurrent first calls share one node.
     */
    public synchronized Preferences systemRoot() {
        // Built on the first call only. FileBasedPreferences loads the file in its constructor, so
        // this is when the file is first read.
        if (rootPreferences == null)
            rootPreferences = new FileBasedPreferences(null, "");
        return rootPreferences;
    }

    public Preferences userRoot() {
        // Always return the system root.
        return systemRoot();
    }

    /**
     * FileBasedPreferences reads this value into its static PREFS_FILE, which triggers this
     * class's static initializer first.
     */
    public static File getPreferencesFile() {
        if (preferencesFile == null) {
            String prefsFile = System.getProperty(SYSTEM_PROPERTY_FILE);
            if (prefsFile == null || prefsFile.length() == 0)
                prefsFile = System.getProperty("user.home") + File.separator + ".fileprefs";
            preferencesFile = new File(prefsFile).getAbsoluteFile();
        }
        return preferencesFile;
    }

}
