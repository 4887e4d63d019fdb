/*
 * Loads the service URL map from the test resource before each test, then checks lookups by
 * service and version. Unknown versions, unknown services and a missing service name each return
 * their own constant.
 */
package dalveza.portfolio.util;

import junit.framework.TestCase;

/**
 * The servlet's answers from the URL map that web.xml names.
 */
public class GetWebServiceURLServletTest extends TestCase {

    protected void setUp() {
        GetWebServiceURLServlet.config("/webservice-urls.properties");
    }

    public void testAnswers() {
        assertEquals("/identity/v1", GetWebServiceURLServlet.getWebServiceUrl("identity", "v1"));
        // A null version falls back to the service's default version, v1, as getDefaultVersion
        // confirms.
        assertEquals("/identity/v1", GetWebServiceURLServlet.getWebServiceUrl("identity", null));
        assertEquals(GetWebServiceURLServlet.UNKNOWN_VERSION, GetWebServiceURLServlet.getWebServiceUrl("identity", "v9"));
        assertEquals(GetWebServiceURLServlet.UNKNOWN_SERVICE, GetWebServiceURLServlet.getWebServiceUrl("nosuch", "v1"));
        assertEquals(GetWebServiceURLServlet.SERVICE_NAME_REQUIRED, GetWebServiceURLServlet.getWebServiceUrl(null, "v1"));
        assertEquals("v1", GetWebServiceURLServlet.getDefaultVersion("identity"));
    }

    public void testMissingConfigFails() {
        try {
            // A null resource path must throw instead of leaving the map empty.
            GetWebServiceURLServlet.config(null);
            fail("a missing init-param must fail the servlet's start");
        } catch (RuntimeException expected) {
        }
    }
}
