/*
 * Supplies an instance's server.xml and log4j2.xml paths, implemented by
 * TomcatConfigurator.Instance.
 */
package dalveza.esp.system;

import java.nio.file.Path;

interface TomcatInstance {

  Path getServerXMLPath() throws AdminException;

  Path getLog4jXMLPath() throws AdminException;

}
