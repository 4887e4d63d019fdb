package dalveza.esp.cli.config;

import junit.framework.TestCase;

/**
 * Has no assertions yet; only resets the configuration-file property.
 */
public class CLIConfiguratorTest extends TestCase
{

    public void setUp()
    {
    }

    /**
     * Clear the system property so it's not set for subsequent test classes.
     */
    public void tearDown()
    {
        // The property is global to the JVM, so it is cleared to keep later test classes
        // independent.
        System.clearProperty(CLIConfigurator.SYSTEM_CONFIG_FILE_KEY);
    }

    public void testConfiguration()
    {
    }

}
