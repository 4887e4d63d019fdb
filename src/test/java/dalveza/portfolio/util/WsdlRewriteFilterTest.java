/*
 * Tests WsdlRewriteFilter with dynamic proxies in place of the servlet request and response, and a
 * lambda FilterChain that records the query string it receives and writes a fixed WSDL. Whatever
 * the filter passes to the response stream is collected in sent, so a test sees what a client
 * would get. With a clientLocation parameter, that parameter must be removed from the query and
 * both URLs rebased. With no value or an empty one, query and WSDL pass through unchanged.
 */
package dalveza.portfolio.util;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

/**
 * WsdlRewriteFilter on a WSDL that passes through it.
 */
public class WsdlRewriteFilterTest extends TestCase {

    private static final String WSDL = "<definitions><types><xsd:import schemaLocation=\"http://inside:8080/classic/a.xsd\"/></types>"
        + "<service><port><soap:address location=\"http://inside:8080/svc\"/></port></service></definitions>";

    /**
     * This buffer is shared by every filter call in a test, so a test that filters twice resets it
     * in between.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    private String seenQuery;

    private String filter(String query, Map<String, String> params) throws Exception {
        // The proxy answers only getQueryString and getParameter and returns null for every other
        // method. Any call to a method with a primitive return type would therefore throw
        // NullPointerException on unboxing.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { HttpServletRequest.class }, (p, m, a) -> {
                if (m.getName().equals("getQueryString")) return query;
                if (m.getName().equals("getParameter")) return params.get(a[0]);
                return null;
            });
        final ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) { sent.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
        };
        // The response proxy answers only getOutputStream.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { HttpServletResponse.class }, (p, m, a) -> m.getName().equals("getOutputStream") ? out : null);
        FilterChain chain = (req, res) -> {
            seenQuery = ((HttpServletRequest) req).getQueryString();
            res.getOutputStream().write(WSDL.getBytes("UTF-8"));
        };
        new WsdlRewriteFilter().doFilter(request, response, chain);
        return sent.toString("UTF-8");
    }

    public void testRewritesLocations() throws Exception {
        String wsdl = filter("wsdl&clientLocation=https://outside:443", Map.of("clientLocation", "https://outside:443"));
        assertEquals("wsdl", seenQuery);
        assertEquals("<definitions><types><xsd:import schemaLocation=\"https://outside:443/a.xsd\"/></types>"
            + "<service><port><soap:address location=\"https://outside:443/svc\"/></port></service></definitions>", wsdl);
    }

    public void testPassesOtherRequestsThrough() throws Exception {
        assertEquals(WSDL, filter("wsdl", Map.of()));
        assertEquals("wsdl", seenQuery);
        sent.reset();
        // With an empty clientLocation, the query keeps the parameter and the WSDL comes back
        // untouched.
        assertEquals(WSDL, filter("wsdl&clientLocation=", Map.of("clientLocation", "")));
        assertEquals("wsdl&clientLocation=", seenQuery);
    }
}
