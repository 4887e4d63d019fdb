/*
 * Reads and rewrites the Tomcat server.xml and log4j2.xml files of three server instances, whose
 * paths the Instance enum builds under a servers home taken from the "server.home" preference.
 * Port getters and setters parse server.xml, locate the single Catalina Service, and pick
 * Connectors by attribute: one carrying redirectPort is treated as HTTP, one carrying sslProtocol
 * as HTTPS. Setters change the parsed JDOM tree in memory and then overwrite the whole file
 * through writeServerXml. Logging setters apply the same change to each instance's log4j2.xml in
 * turn. Every call reparses from disk, so no document state is kept between calls.
 */
package dalveza.esp.system;

import dalveza.esp.preferences.PreferencesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TomcatConfigurator {

  public static final int DEFAULT_PORT_SERVER_HTTP = 8090;

  public static final int DEFAULT_PORT_SERVER_SSL = 9443;

  public static final int DEFAULT_PORT_ADMIN_HTTP = 8091;

  public static final int DEFAULT_PORT_ADMIN_SSL = 9453;

  private static final Logger log = LoggerFactory.getLogger(TomcatConfigurator.class);


  /**
   * Selects the Service named Catalina directly under the root Server;
   * selectServiceNodeFromServerXmlFile requires this to match exactly one node.
   */
  private static final String TOMCAT_SERVICE_XPATH = "/Server/Service[@name=\"Catalina\"]";

  /**
   * Each constant resolves its files under getTomcatServersHome(), recomputed on every call, so a
   * changed preference takes effect at once. Example: with server.home "/opt/esp", main's
   * server.xml is "/opt/esp/applications/tomcat/servers/main/conf/server.xml". mediaEngine maps to
   * the "media-delegate" directory, not to its constant name.
   */
  public enum Instance implements TomcatInstance {
    admin("admin_server.log") {
      @Override
      public Path getServerXMLPath() {
        return Paths.get(getTomcatServersHome(), "admin", "conf", "server.xml");
      }
      @Override
      public Path getLog4jXMLPath() {
        return Paths.get(getTomcatServersHome(), "admin", "lib", "log4j2.xml");
      }
    },
    main("server.log") {
      @Override
      public Path getServerXMLPath() {
        return Paths.get(getTomcatServersHome(), "main", "conf", "server.xml");
      }
      @Override
      public Path getLog4jXMLPath() {
        return Paths.get(getTomcatServersHome(), "main", "lib", "log4j2.xml");
      }
    },
    mediaEngine("media-engine.log") {
      @Override
      public Path getServerXMLPath() throws AdminException {
        return Paths.get(getTomcatServersHome(), "media-delegate", "conf", "server.xml");
      }
      @Override
      public Path getLog4jXMLPath() throws AdminException {
        return Paths.get(getTomcatServersHome(), "media-delegate", "lib", "log4j2.xml");
      }
    };

    /**
     * Stored per instance but never read.
     */
    String logName;

    Instance(String logName) {
      this.logName = logName;
    }
  }

  /**
   * Scans all Connectors of the Catalina Service and returns the port of the last one carrying a
   * redirectPort attribute. Example: Connectors (port 8090, redirectPort 9443) and (port 9443,
   * sslProtocol) give 8090. Returns -1, with a message on stderr, when none matches; a non-numeric
   * port throws NumberFormatException.
   */
  public static int getHttpPort(Instance server) throws AdminException {
    Document doc = getServerXMLDocument(server);

    int returnPort = -1;
    List<Element> connectors = selectServiceNodeFromServerXmlFile(doc, TOMCAT_SERVICE_XPATH).getChildren("Connector");
    for (Element e : connectors) {
      if (null != e.getAttribute("redirectPort")) {
        String portNumber = e.getAttributeValue("port");
        if (null == portNumber) {
          throw new AdminException("Internal error parsing server configuration file.");
        }

        returnPort = Integer.parseInt(portNumber);
      }
    }

    if (returnPort < 0) {
      System.err.println("Internal error parsing server configuration file.");
    }

    return returnPort;
  }

  /**
   * Synchronized on the class, so concurrent setters do not interleave their read-modify-write of
   * the same file; the getters are not synchronized.
   */
  public static synchronized void setHttpPort(Instance server, int port) throws AdminException {
    Document doc = getServerXMLDocument(server);

    Element service = selectServiceNodeFromServerXmlFile(doc, TOMCAT_SERVICE_XPATH);

    List<Element> connectors = service.getChildren("Connector");
    for (Element e : connectors) {
      if (null != e.getAttribute("redirectPort")) {
        String portNumber = e.getAttributeValue("port");
        if (null == portNumber) {
          throw new AdminException("Internal error. Port was null in config file.");
        }
        e.setAttribute("port", Integer.toString(port));
        // Only the first Connector with redirectPort is changed; later ones keep their port.
        break;
      }
    }

    writeServerXml(server, doc);
  }

  /**
   * Same scan as getHttpPort but keyed on sslProtocol; the last such Connector wins and -1 means
   * none was found.
   */
  public static int getHttpsPort(Instance server) throws AdminException {
    Document doc = getServerXMLDocument(server);

    int returnPort = -1;
    List<Element> connectors = selectServiceNodeFromServerXmlFile(doc, TOMCAT_SERVICE_XPATH).getChildren("Connector");
    for (Element e : connectors) {
      if (null != e.getAttribute("sslProtocol")) {
        String portNumber = e.getAttributeValue("port");
        if (null == portNumber) {
          throw new AdminException("Internal error. Port was null in config file.");
        }

        returnPort = Integer.parseInt(portNumber);
      }
    }

    if (returnPort < 0) {
      System.err.println("Internal error parsing server configuration file.");
    }

    return returnPort;
  }

  public static synchronized void setHttpsPort(Instance server, int port) throws AdminException {
    Document doc = getServerXMLDocument(server);

    Element service = selectServiceNodeFromServerXmlFile(doc, TOMCAT_SERVICE_XPATH);

    List<Element> connectors = service.getChildren("Connector");
    // Every Connector is visited: SSL ones get the new port, and any carrying redirectPort get the
    // same value, so HTTP connectors keep redirecting to the new HTTPS port. Example:
    // setHttpsPort(main, 9500) turns the SSL port 9443 into 9500 and an HTTP connector's
    // redirectPort 9443 into 9500.
    for (Element e : connectors) {
      if (null != e.getAttribute("sslProtocol")) {
        String portNumber = e.getAttributeValue("port");
        if (null == portNumber) {
          throw new AdminException("Internal error. Port was null in config file.");
        }
        e.setAttribute("port", Integer.toString(port));
      }

      if (null != e.getAttribute("redirectPort")) {
        String redirectPortNumber = e.getAttributeValue("redirectPort");
        if (null == redirectPortNumber) {
          throw new AdminException("Internal error. Port was null in config file.");
        }
        e.setAttribute("redirectPort", Integer.toString(port));
      }
    }

    writeServerXml(server, doc);
  }

  /**
   * The directory must exist, be writable and accept creation of a temporary file, which is
   * deleted at once; only after all three checks pass is any logging file touched.
   */
  public static synchronized void setLogDirectory(String dirName) throws AdminException {
    Object[] params = null;

    File f = new File(dirName);
    if (!(f.isDirectory())) {
      throw new AdminException("Value specified is not a valid directory.");
    } else if (!(f.canWrite())) {
      throw new AdminException("Insufficient privileges. Cannot write to specified directory.");
    } else {
      try {
        // Attempt to create a temporary file in that directory just for an additional sanity check
        File temp = File.createTempFile("fwaqwhgds", null, f);
        temp.delete();
      }
      catch (Exception e) {
        throw new AdminException("Insufficient privileges. Cannot write to specified directory.");
      }
    }

    // Instances are processed in enum order (admin, main, mediaEngine); an exception ends the
    // loop, so instances already written keep the new directory while later ones keep the old.
    for (Instance tc : Instance.values()) {
      try {
        Document doc = getLog4jXMLDocument(tc);

        // Only the first Property named logDir is changed; selectSingleNode returns null when none
        // exists, which aborts before writing this instance.
        XPath log4jPath = XPath.newInstance("/Configuration/Properties/Property[@name=\"logDir\"]");
        Element logDir = (Element) log4jPath.selectSingleNode(doc);
        if (null == logDir) {
          throw new AdminException("Error parsing logging configuration file.");
        }
        logDir.setText(dirName);
        
        try(FileOutputStream fos = new FileOutputStream(tc.getLog4jXMLPath().toFile())) {
          XMLOutputter xmlOut = new XMLOutputter();
          xmlOut.output(doc, fos);
        }
        
      }
      catch (JDOMException je) {
        log.error(je.getMessage(), je);
        throw new AdminException("Error parsing logging configuration file.", je);
      }
      catch (FileNotFoundException fnfe) {
        params = new Object[]{tc.getLog4jXMLPath().toString()};
        log.error(fnfe.getMessage(), fnfe);
        throw new AdminException(MessageFormat.format("Internal error opening logging configuration file for output (file \"{0}\" may be missing or not writable).", params), fnfe);
      }
      catch (IOException ioe) {
        log.error(ioe.getMessage(), ioe);
        throw new AdminException("Internal error accessing logging configuration file.", ioe);
      }
    }
  }

  /**
   * Sets the level on the "dalveza" Logger of each instance's log4j2.xml, lowercased, so "DEBUG"
   * is stored as "debug"; the value is not checked against known levels. As in setLogDirectory, a
   * failure mid-loop leaves earlier instances already updated.
   */
  public static synchronized void setLoggingLevel(String logLevel) throws AdminException {
    List<Element> loggers;
    for (Instance tc : Instance.values()) {
      try {
        Document doc = getLog4jXMLDocument(tc);

        XPath portfolioAppender = XPath.newInstance("/Configuration/Loggers/Logger[@name=\"dalveza\"]");

        loggers = portfolioAppender.selectNodes(doc);

        // Requires exactly one Logger named "dalveza". Zero or duplicates abort without writing.
        if (1 != loggers.size()) {
          throw new AdminException("Error parsing logging configuration file.");
        }

        final Element logger = loggers.get(0);
        logger.setAttribute("level", logLevel.toLowerCase());

        try(FileOutputStream fos = new FileOutputStream(tc.getLog4jXMLPath().toFile())) {
          XMLOutputter xmlOut = new XMLOutputter();
          xmlOut.output(doc, fos);
        }

      }
      catch (JDOMException je) {
        log.error(je.getMessage(), je);
        throw new AdminException("Error parsing logging configuration file.", je);
      }
      catch (FileNotFoundException fnfe) {
        Object[] params = new Object[]{tc.getLog4jXMLPath().toString()};
        log.error(fnfe.getMessage(), fnfe);
        throw new AdminException(MessageFormat.format("Internal error opening logging configuration file for output (file \"{0}\" may be missing or not writable).", params), fnfe);
      }
      catch (IOException ioe) {
        log.error(ioe.getMessage(), ioe);
        throw new AdminException("Internal error accessing logging configuration file.", ioe);
      }
    }
  }

  /**
   * Reads only the main instance. Returns keystorePass from the last Connector carrying
   * sslProtocol, or null when no such Connector exists; a matching Connector without keystorePass
   * throws.
   */
  public static String getKeystorePassword() throws AdminException {
    Document doc = getServerXMLDocument(Instance.main);

    String passwd = null;
    List<Element> connectors = selectServiceNodeFromServerXmlFile(doc, TOMCAT_SERVICE_XPATH).getChildren("Connector");
    for (Element e : connectors) {
      if (null != e.getAttribute("sslProtocol")) {
        passwd = e.getAttributeValue("keystorePass");
        if (null == passwd) {
          throw new AdminException("Internal error accessing server configuration file.");
        }
      }
    }

    return passwd;
  }

  //-------------------------------------------------------------------------------------------------------------------- Private Methods

  private static Element selectServiceNodeFromServerXmlFile(Document doc, String xpathExpression) throws AdminException {

    // An XPath compile failure is only printed, leaving services null, which the check below turns
    // into an AdminException; zero or several matching Services are rejected the same way.
    List<Element> services = null;
    try {
      XPath xpath = XPath.newInstance(xpathExpression);
      services = xpath.selectNodes(doc);
    } catch (JDOMException je) {
      System.err.println("Internal error parsing server configuration file.: "+ je);
    }

    if (services == null || services.size() != 1) {
      throw new AdminException("Error parsing tomcat configuration file.");
    }

    return services.get(0);
  }

  /**
   * Parses the instance's server.xml fresh on each call; the input stream is closed before the
   * Document is returned, and open, parse and read errors are each wrapped in AdminException.
   */
  private static Document getServerXMLDocument(Instance server) throws AdminException {
    try {
      
      try(FileInputStream fis = new FileInputStream(server.getServerXMLPath().toFile())) {
          
        SAXBuilder builder = new SAXBuilder();
        // These features stop the parser from loading an external DTD or expanding external
        // entities, so only the file's own content is read.
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        Document doc = builder.build(fis);      
        return doc;
      }

    } catch (FileNotFoundException fnfe) {
      Object[] params = new Object[]{server.getServerXMLPath().toString()};
      throw new AdminException(MessageFormat.format("Internal error opening server configuration file for output (file \"{0}\" may be missing or not writable).", params), fnfe);
    } catch (JDOMException je) {
      throw new AdminException("Internal error parsing server configuration file.", je);
    } catch (IOException ioe) {
      throw new AdminException("Internal error accessing server configuration file.", ioe);
    }
  }

  /**
   * Unlike getServerXMLDocument, checks that the file exists first and throws an AdminException
   * through the no-argument constructor when it does not; other errors are logged before being
   * wrapped.
   */
  private static Document getLog4jXMLDocument(Instance server) throws AdminException {
    final Path p = server.getLog4jXMLPath();
    if(!p.toFile().exists()) throw new AdminException();
        
    try {     
      try(FileInputStream fis = new FileInputStream(p.toFile())) {
          
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return builder.build(fis);
      }
     
    } catch (FileNotFoundException fnfe) {
      Object[] params = new Object[]{server.getLog4jXMLPath().toString()};
      log.error(fnfe.getMessage(), fnfe);
      throw new AdminException(MessageFormat.format("Internal error opening logging configuration file for output (file \"{0}\" may be missing or not writable).", params), fnfe);
    } catch (JDOMException je) {
      log.error(je.getMessage(), je);
      throw new AdminException("Error parsing logging configuration file.", je);
    } catch (IOException ioe) {
      log.error(ioe.getMessage(), ioe);
      throw new AdminException("Internal error accessing logging configuration file.", ioe);
    }
  }

  /**
   * The stream is closed even if output throws, but the file has already been truncated then.
   */
  private static void writeServerXml(Instance server, Document doc) throws AdminException {

    try {
      XMLOutputter xmlOut = new XMLOutputter();
      try(FileOutputStream fos = new FileOutputStream(server.getServerXMLPath().toFile())) {
        xmlOut.output(doc, fos);
      }
    }
    catch (FileNotFoundException fnfe) {
      Object[] params = new Object[]{server.getServerXMLPath().toString()};
      throw new AdminException(MessageFormat.format("Internal error opening server configuration file for output (file \"{0}\" may be missing or not writable).", params), fnfe);
    }
    catch (IOException ioe) {
      throw new AdminException("Internal error accessing server configuration file.", ioe);
    }
  }


  /**
   * Builds "<server.home>/applications/tomcat/servers" as an absolute path, reading the preference
   * through a new PreferencesManager on each call.
   */
  private static String getTomcatServersHome(){
    String serverHome = new PreferencesManager().getDefaultPreference("server.home");
    return Paths.get(serverHome, "applications", "tomcat", "servers").toAbsolutePath().toString();
  }
}
