package dalveza.portfolio.server.dto;

import junit.framework.TestCase;

public class ClusterOptionsTest extends TestCase {
    /** The count search type joins an existing query string, or starts one. */
    public void testQueryURI() {
        ClusterOptions o = new ClusterOptions();
        o.setQueryURI("/idx/_search");
        assertEquals("/idx/_search?search_type=count", o.getQueryURI());
        // An existing "?" makes the count type join with "&"; this holds even with no path before
        // the "?".
        o.setQueryURI("/idx/_search?q=a");
        assertEquals("/idx/_search?q=a&search_type=count", o.getQueryURI());
        o.setQueryURI("?q=a");
        assertEquals("?q=a&search_type=count", o.getQueryURI());
    }
}
