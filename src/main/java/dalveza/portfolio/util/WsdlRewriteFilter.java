/*
 * Servlet filter that serves a WSDL whose endpoint addresses point at a location chosen by the
 * caller. Requests whose query string starts with "wsdl&" and carry a non-empty clientLocation
 * parameter go down the chain with the query string forced to "wsdl" and the response body
 * captured in memory; all other requests pass through untouched. The captured text is scanned for
 * the scheme-host-port prefix of every schemaLocation attribute and of the first location
 * attribute. These spans are collected as ReplaceInfo entries sorted by start and spliced with the
 * XML-escaped clientLocation. The result, with every "classic/" removed, is written to the real
 * output stream.
 */
package dalveza.portfolio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Rewrites the scheme, host and port of the schema import locations and the service location
 * in the generated WSDL with the value of the clientLocation request parameter.
 * <p>
 * clientLocation --this holds the replacement value along with the port number
 */

public class WsdlRewriteFilter implements Filter
{

    private static final String kParam_ClientLocation = "clientLocation";

    public void init(FilterConfig filterConfig)
    {
    }

    /**
     * A half-open span [start, end) of WSDL characters to be replaced; the splicing loop in
     * doFilter expects the list ordered by start.
     */
    static class ReplaceInfo
    {
        int start;
        int end;

        public ReplaceInfo(int s, int e)
        {
            this.start = s;
            this.end = e;
        }

        /**
         * Inserts before the first entry whose start is strictly greater, so equal starts keep
         * arrival order; e.g. starts 10, 40 plus a new 25 gives 10, 25, 40.
         */
        static void addToSortedList(ReplaceInfo ri, List<ReplaceInfo> list)
        {
            boolean added = false;
            for (int i = 0; i < list.size(); i++)
            {
                ReplaceInfo r = list.get(i);
                if (r.start > ri.start)
                {
                    list.add(i, ri);
                    added = true;
                    break;
                }
            }
            // Reached when no entry starts later, including an empty list, so the new span goes
            // last.
            if (false == added)
                list.add(ri);

        }
    }

    class MyRequestWrapper extends HttpServletRequestWrapper
    {
        public MyRequestWrapper(HttpServletRequest r)
        {
            super(r);
        }

        /**
         * Downstream sees a plain "wsdl" query without the extra parameters, while getParameter is
         * not overridden and still returns clientLocation.
         */
        public String getQueryString()
        {
            return "wsdl";
        }
    }

    class MyServletOutputStream extends ServletOutputStream
    {
        /**
         * Holds every byte written downstream; only write(int) is overridden, and OutputStream's
         * array writes loop over it.
         */
        ByteArrayOutputStream delegate_ = new ByteArrayOutputStream();

        @Override
        public void write(int b) throws IOException
        {
            delegate_.write(b);
        }

        @Override
        public boolean isReady()
        {
            // An in-memory buffer never blocks, so writing is always ready.
            return true;
        }

        @Override
        public void setWriteListener(WriteListener writeListener)
        {

        }
    }

    class MyResponseWrapper extends HttpServletResponseWrapper
    {
        private MyServletOutputStream output;

        @Override
        public String toString()
        {
            return output.toString();
        }

        public MyResponseWrapper(HttpServletResponse response)
        {
            super(response);
            output = new MyServletOutputStream();
        }

        /**
         * Hands downstream the capturing stream instead of the container's.
         */
        public ServletOutputStream getOutputStream()
        {
            return output;
        }
    }


    public void doFilter(ServletRequest srequest, ServletResponse sresponse, FilterChain filterChain) throws IOException, ServletException
    {
        HttpServletRequest request = (HttpServletRequest) srequest;
        HttpServletResponse response = (HttpServletResponse) sresponse;
        boolean doFilter = true;
        String clientLocation = null;

        // Qualify this request
        String query = request.getQueryString();
        // The prefix check is exact and case-sensitive, so a bare "wsdl" or "WSDL&..." query is
        // not rewritten.
        if (null != query && query.startsWith("wsdl&"))
        {
            clientLocation = request.getParameter(kParam_ClientLocation);
            if (null == clientLocation || "".equals(clientLocation))
                doFilter = false;
        }
        else
        {
            doFilter = false;
        }

        if (doFilter)
        {
            List<ReplaceInfo> replaceLocations = new ArrayList<>();
            // The container's stream is fetched before wrapping, so the rewritten bytes can be
            // written there after the chain finishes.
            ServletOutputStream outputStream = response.getOutputStream();
            MyResponseWrapper wrapper = new MyResponseWrapper(response);
            filterChain.doFilter(new MyRequestWrapper(request), wrapper);

            MyServletOutputStream os = (MyServletOutputStream) wrapper.getOutputStream();

            // The captured bytes are decoded as UTF-8 and later re-encoded the same way.
            String wsdl = new String(os.delegate_.toByteArray(), "UTF-8");

            // locate the schema locations
            Pattern schemaLocationP = Pattern.compile("schemaLocation=\"([^:]+://[^/]+)");
            Matcher m = schemaLocationP.matcher(wsdl);
            while (m.find())
            {
                ReplaceInfo.addToSortedList(new ReplaceInfo(m.start(1), m.end(1)), replaceLocations);
            }

            // locate the service location
            Pattern serviceLocationP = Pattern.compile("location=\"([^:]+://[^/]+)");
            m = serviceLocationP.matcher(wsdl);
            // Only the first match is used, and the case-sensitive pattern cannot match inside
            // schemaLocation=", whose L is upper case.
            if (m.find())
            {
                ReplaceInfo.addToSortedList(new ReplaceInfo(m.start(1), m.end(1)), replaceLocations);
            }

            StringBuilder sb = new StringBuilder();
            // Escaped because the value is placed inside a double-quoted XML attribute.
            String encodedLocation = escapeXmlAttribute(clientLocation);

            // e.g. with spans [10,30) and [50,70), the output is text[0,10), the location,
            // text[30,50), the location, then text[70,end).
            int last = 0;
            for (ReplaceInfo ri : replaceLocations)
            {
                sb.append(wsdl.substring(last, ri.start));
                sb.append(encodedLocation);
                last = ri.end;
            }
            sb.append(wsdl.substring(last));

            // This removes "classic/" anywhere in the document, not only inside the rewritten
            // locations.
            String newOutput = sb.toString().replace("classic/", "");
            byte[] newOutputToBytes = newOutput.getBytes("UTF-8");
            outputStream.write(newOutputToBytes);
        }
        else
        {
            // Unqualified requests reach the chain with the original request and response.
            filterChain.doFilter(request, response);
        }

    }

    public void destroy()
    {
    }

    private static String escapeXmlAttribute(String value)
    {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
