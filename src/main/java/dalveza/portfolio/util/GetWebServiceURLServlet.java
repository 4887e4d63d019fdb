/*
 * Answers HTTP requests with a web service URL chosen by service name and version, taken from a
 * properties resource named by a servlet init parameter. init loads that resource once into a
 * static map of service name to version to URL. Each GET or POST then writes either the URL or one
 * of four error codes as the plain response body. getDefaultVersion uses the same lookup with the
 * "default" version. config must have run before any lookup, because the map is null until then.
 */
package dalveza.portfolio.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetWebServiceURLServlet extends HttpServlet {

    private static final long serialVersionUID = -7796538460124685655L;

    /**
     * Init parameter whose value is the resource path of the properties file. The path is resolved
     * relative to this class by getResourceAsStream.
     */
    private static final String CONFIG_FILE_KEY = "dalveza.portfolio.util.webservice-url-config";

    /**
     * Replaced as a whole by config. Any lookup made before config has run throws
     * NullPointerException.
     */
    private static Map<String, Map<String, String>> API_VERSION_URL_MAPPINGS;

    private static final String DEFAULT_VERSION_KEY = "default";

    /**
     * Written as the response body in place of a URL, so clients tell success from failure only by
     * the text returned.
     */
    static final String SERVICE_NAME_REQUIRED = "ServiceNameRequired";
    static final String UNKNOWN_VERSION = "UnknownVersion";
    static final String UNKNOWN_SERVICE = "UnknownServiceName";
    static final String INTERNAL_ERROR = "InternalError";

    static final String VERSION_PARAM = "version";
    static final String SERVICE_NAME_PARAM = "name";

    @Override
    public void init(ServletConfig config) throws ServletException {
        // This stores the config for getServletConfig and then calls the no-argument init.
        super.init(config);
        config(config.getInitParameter(CONFIG_FILE_KEY));
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // A missing parameter arrives as null. No name gives ServiceNameRequired, and no version
        // falls back to "default".
        String result = getWebServiceUrl(request.getParameter(SERVICE_NAME_PARAM), request.getParameter(VERSION_PARAM));
        response.getWriter().write(result);
        response.getWriter().flush();
    }

    /**
     * Builds into a local map and publishes it only at the end, so a failure leaves any earlier
     * mapping in place. Every failure, including a null name or a missing resource that hands load
     * a null stream, is rethrown as RuntimeException.
     */
    static void config(String configFile) {
        try {
            Map<String, Map<String, String>> urlMappings = new HashMap<String, Map<String, String>>();

            if (null == configFile) {
                throw new RuntimeException("Configuration file name was null, check the web.xml for the appropriate init-param.");
            }

            Properties properties = new Properties();
            try (InputStream is = GetWebServiceURLServlet.class.getResourceAsStream(configFile)) {
                properties.load(is);
            }

            // keys are "<serviceName>.<version>"
            for (Object k : properties.keySet()) {
                // Each key is split at its first dot: "search.v2" gives service "search" and
                // version "v2", and "a.b.c" gives "a" and "b.c". A key with no dot makes
                // substring(0, -1) throw, so config fails.
                String serviceName = getServiceName((String)k);
                String key = getKeyString((String)k);

                Map<String, String> versionUrls = urlMappings.get(serviceName);
                if (null == versionUrls) {
                    versionUrls = new HashMap<String, String>();
                    urlMappings.put(serviceName, versionUrls);
                }
                versionUrls.put(key, properties.getProperty((String)k));
            }
            API_VERSION_URL_MAPPINGS = Collections.unmodifiableMap(urlMappings);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns either a URL or one of the three lookup error codes, so callers must compare against
     * those codes to detect failure.
     */
    static String getWebServiceUrl(String name, String version) {
        String result;

        // validate service name
        if (null == name) {
            result = SERVICE_NAME_REQUIRED;
        }
        else if (null == API_VERSION_URL_MAPPINGS.get(name)) {
            result = UNKNOWN_SERVICE;
        }
        else {
            // default version if necessary
            if (null == version) {
                version = DEFAULT_VERSION_KEY;
            }
            if (null != API_VERSION_URL_MAPPINGS.get(name).get(version)) {
                result = API_VERSION_URL_MAPPINGS.get(name).get(version);
            }
            else {
                result = UNKNOWN_VERSION;
            }
        }

        return result;
    }

    /**
     * Returns the default version of the requested web service or null if there
     * is no default defined.
     */
    public static String getDefaultVersion(String name) {
        String url = getWebServiceUrl(name, null);
        if (url == null) {
            return null;
        }
        // the version is the third "/"-separated component of the url
        String[] components = url.split("/");
        if (components != null && components.length >= 3) {
            String version = components[2];
            return version;
        }
        return null;
    }

    private static String getServiceName(String s) {
        return s.substring(0, s.indexOf("."));
    }

    private static String getKeyString(String s) {
        return s.substring( s.indexOf(".")+1 );
    }
}
