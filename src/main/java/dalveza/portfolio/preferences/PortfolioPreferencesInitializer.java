/*
 * Checks that the JVM is set up to use the file-based preferences factory. Three conditions must
 * hold: the system property naming the preferences file is set, that file exists, and the standard
 * java.util.prefs factory property names the file-based factory. Any failed check throws a
 * RuntimeException. initForTesting sets both properties itself before running the same checks, so
 * the properties must be in place before init runs.
 */
package dalveza.portfolio.preferences;

import java.io.File;

import org.apache.commons.lang.SystemUtils;

public class PortfolioPreferencesInitializer
{
    private static final String PREFS_FILENAME = ".preferences";
    private static final String PREFS_FACTORY_KEY = "java.util.prefs.PreferencesFactory";
    private static final String FILEBASED_PREFS_FACTORY = "dalveza.esp.preferences.FileBasedPreferencesFactory";

    public static void init()
    {
        String preferencesFile = getPreferencesFile();

        if (null == preferencesFile) {
            throw new RuntimeException("Required system property " + FILEBASED_PREFS_FACTORY + ".file is not set.");
        }

        if (!(new File(preferencesFile)).exists()) {
            throw new RuntimeException("Preferences file " + preferencesFile + " does not exist.");
        }

        // Calling equals on the constant makes an unset factory property count as a mismatch
        // instead of throwing a NullPointerException.
        if (!FILEBASED_PREFS_FACTORY.equals(System.getProperty(PREFS_FACTORY_KEY))) {
            throw new RuntimeException("Preferences factory not set to " + FILEBASED_PREFS_FACTORY);
        }
    }

    public static final String getPreferencesFile()
    {
        return System.getProperty(FILEBASED_PREFS_FACTORY + ".file");
    }

    public static void initForTesting()
    {
        System.setProperty(PREFS_FACTORY_KEY, FILEBASED_PREFS_FACTORY);
        System.setProperty(FILEBASED_PREFS_FACTORY + ".file", getPreferencesLocationForTesting());
        PortfolioPreferencesInitializer.init();
    }


    private static String getPreferencesLocationForTesting()
    {
        // Mac is checked first, then Linux; any other OS gets the Windows path.
        if (SystemUtils.IS_OS_MAC) {
            return ( "/Library/Application Support/Dalveza/Portfolio Server/" + PortfolioPreferencesInitializer.PREFS_FILENAME);
        }
        if (SystemUtils.IS_OS_LINUX) {
            return ( "/usr/local/etc/dalveza/portfolio/" + PortfolioPreferencesInitializer.PREFS_FILENAME);
        }
        return ( "C:\\ProgramData\\Dalveza\\Portfolio Server\\" + PortfolioPreferencesInitializer.PREFS_FILENAME);
    }


}
