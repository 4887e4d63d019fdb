/*
 * Reads and changes Tomcat instance settings through TomcatConfigurator, on the configuration
 * files of the server home that ServerHome.get provides. The port test checks that a change to one
 * instance leaves the others as they were, and that setting an HTTPS port also rewrites the HTTP
 * connector's redirectPort. The log test applies the log directory and level to every Instance and
 * checks each instance's log4j2.xml.
 */
package dalveza.esp.system;

import dalveza.esp.system.TomcatConfigurator.Instance;
import dalveza.portfolio.util.ServerHome;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * TomcatConfigurator on the server.xml and log4j2.xml files that scripts/make-server-home.sh
 * writes for the admin, main and media-delegate instances.
 */
public class TomcatConfiguratorTest extends TestCase {

    protected void setUp() throws Exception {
        ServerHome.get();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    public void testPorts() throws Exception {
        assertEquals(8091, TomcatConfigurator.getHttpPort(Instance.admin));
        assertEquals(9443, TomcatConfigurator.getHttpsPort(Instance.main));

        TomcatConfigurator.setHttpPort(Instance.mediaEngine, 18092);
        assertEquals(18092, TomcatConfigurator.getHttpPort(Instance.mediaEngine));

        // the https port also becomes the http connector's redirect port
        TomcatConfigurator.setHttpsPort(Instance.admin, 19453);
        assertEquals(19453, TomcatConfigurator.getHttpsPort(Instance.admin));
        assertTrue(read(Instance.admin.getServerXMLPath().toFile()).contains("redirectPort=\"19453\""));
        // Main keeps 9443 after admin's HTTPS port changes, so each instance's server.xml is
        // edited on its own.
        assertEquals(9443, TomcatConfigurator.getHttpsPort(Instance.main));
    }

    public void testLogDirectoryAndLevel() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        try {
            TomcatConfigurator.setLogDirectory(dir.getPath());
            // The level is given in upper case and expected in lower case in each file.
            TomcatConfigurator.setLoggingLevel("DEBUG");
            for (Instance instance : Instance.values()) {
                String xml = read(instance.getLog4jXMLPath().toFile());
                assertTrue(xml, xml.contains("<Property name=\"logDir\">" + dir.getPath() + "</Property>"));
                // Each log4j2.xml must hold the directory in its logDir property and the level on
                // the dalveza logger.
                assertTrue(xml, xml.contains("<Logger name=\"dalveza\" level=\"debug\""));
            }
            try {
                // A directory that does not exist is refused with an AdminException rather than
                // created.
                TomcatConfigurator.setLogDirectory(new File(dir, "missing").getPath());
                fail();
            } catch (AdminException e) {
                assertEquals("Value specified is not a valid directory.", e.getMessage());
            }
        } finally {
            FileUtils.deleteDirectory(dir);
        }
    }

    public void testKeystorePassword() throws Exception {
        assertEquals("changeit", TomcatConfigurator.getKeystorePassword());
    }
}
