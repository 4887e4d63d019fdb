/*
 * Reads the jdbc/postgres data source settings from the main Tomcat instance's ROOT.xml context
 * file and opens JDBC connections with them. Each getter names one attribute of the single
 * matching Resource element. getTomcatDatasourceValue parses the file afresh on every call, so
 * getConnection reads it three times. Any failure is logged and the getter returns null.
 */
package dalveza.esp.system;

import dalveza.esp.preferences.PreferencesManager;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves data source values - ie usernames etc.
 */
public class DatasourceConfig {
	private final static Logger log = LoggerFactory.getLogger(DatasourceConfig.class);
	
    /**
     * Logged for every lookup failure; the exception is not rethrown.
     */
    private static final String ERR_MESSAGE = "Internal error accessing server configuration file.";
    
    // Methods ................................................................
        
    public static String getUserName() {
        return getTomcatDatasourceValue("username");
    }
    
    public static String getPassword() {
        return getTomcatDatasourceValue("password");
    }
    
	/**
	 * This method returns the DB Connection URL.
	 * @return
	 */
	public static String getConnectionUrl() {
		return getTomcatDatasourceValue("url");
	}
    	
	/**
	 * This method retrieves the DB driver.
	 * @return
	 */
	public static String getDriver() {
		return getTomcatDatasourceValue("driverClassName");
	}

    // Utility methods ......................................................
    
    public static Connection getConnection() throws SQLException {
        // The three lookups each reparse ROOT.xml at call time, so edits to the file apply to the
        // next connection opened.
        Connection c = DriverManager.getConnection(getConnectionUrl(), getUserName(), getPassword());
        return c;
    }
    
    // Methods ................................................................
    
    private final static String getTomcatDatasourceValue(final String key) {
        
        try {
            final Document doc = getTomcatContextDocument();
            final Element resource = getDataSourceResourceElement(doc);
            // Returns null when the element lacks the requested attribute, as well as on any parse
            // error caught below.
            return resource.getAttributeValue(key);
        }
        
        catch(Exception e) {
            log.error(ERR_MESSAGE, e);
        }
        
        return null;
    }
    
    private final static Document getTomcatContextDocument() throws Exception {
        
        final String tomcatHome = new PreferencesManager().getDefaultPreference("tomcat.home");
        final Path tomcatContextFile = Paths.get(tomcatHome, "servers", "main", "conf", "Catalina", "localhost", "ROOT.xml");
                
        try (FileInputStream fis = new FileInputStream(tomcatContextFile.toFile())) {
            SAXBuilder builder = new SAXBuilder();
            // Turns off loading of external DTDs and expansion of external general and parameter
            // entities, so parsing reads only the file itself.
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(fis);
            return doc;
        }
    }
    
    private final static Element getDataSourceResourceElement(final Document doc) throws Exception {
        
        XPath xpath = XPath.newInstance("/Context/Resource[@name=\"jdbc/postgres\"]");
        List<Element> resources = xpath.selectNodes(doc);
        // Exactly one matching Resource is required; zero or several matches raise an exception,
        // which getTomcatDatasourceValue logs before returning null.
        if (null != resources && resources.size() == 1) {
             return resources.get(0); 
        } else {
            throw new Exception("Error parsing tomcat configuration file.");
        }
    }
}
