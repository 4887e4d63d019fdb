/*
 * Checks that writeOutResourceAndReplaceTokens copies token-template.html to the writer with each
 * token replaced by its value.
 */
package dalveza.portfolio.util;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * HtmlContentUtils writing a resource with its tokens replaced (token-template.html beside it).
 */
public class HtmlContentUtilsTest extends TestCase {

    public void testTokensReplacedOnceEach() throws Exception {
        Map<String, String> tokens = new HashMap<>();
        tokens.put("{name}", "Ada {link}");
        tokens.put("{link}", "http://x/?a=1&b=2");
        tokens.put("{linkText}", "more");
        StringWriter out = new StringWriter();
        HtmlContentUtils.writeOutResourceAndReplaceTokens(out, getClass(), "token-template.html", tokens);
        // Values are not scanned again, so {name} becomes Ada {link} and that {link} stays; the &
        // is written unescaped.
        assertEquals("<p>Hello Ada {link}, Ada {link}!</p>\n<a href=\"http://x/?a=1&b=2\">more</a>\nplain line\n", out.toString());

        out = new StringWriter();
        HtmlContentUtils.writeOutResourceAndReplaceTokens(out, getClass(), "token-template.html", null);
        // A null token map writes the template unchanged.
        assertEquals("<p>Hello {name}, {name}!</p>\n<a href=\"{link}\">{linkText}</a>\nplain line\n", out.toString());
    }
}
