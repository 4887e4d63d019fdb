/*
 * Checks NamespaceDefinition.validateForAdd for single and list input, with and without a stored
 * list to check duplicates against.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.Throws.fault;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

public class NamespaceDefinitionTest extends TestCase {
    /**
     * Every namespace built here carries id 7, so a test can see whether validation clears it.
     */
    private static NamespaceDefinition ns(String uri, String abbrev) {
        NamespaceDefinition ns = new NamespaceDefinition();
        ns.setId("7");
        ns.setNamespace(uri);
        ns.setPreferredAbbreviation(abbrev);
        return ns;
    }

    /**
     * One stored namespace, whose URI ends in /a/ and whose abbreviation is a.
     */
    private static final List<NamespaceDefinition> STORED = Arrays.asList(ns("http://ns.example/a/", "a"));

    /** A clash on the URI or on the abbreviation is a duplicate. */
    public void testDuplicates() throws Exception {
        assertEquals(FaultCode.DuplicateItem, fault(() -> NamespaceDefinition.validateForAdd(ns("http://ns.example/a/", "b"), STORED)));
        // The second item in the list reuses abbreviation a, so the whole list is refused even
        // though the first item is new.
        assertEquals(FaultCode.DuplicateItem, fault(() -> NamespaceDefinition.validateForAdd(
                Arrays.asList(ns("http://ns.example/b/", "b"), ns("http://ns.example/c/", "a")), STORED)));

        NamespaceDefinition fresh = ns("http://ns.example/b/", "b");
        NamespaceDefinition.validateForAdd(fresh, STORED);
        // A namespace that passes has its id cleared, so the preset 7 is not kept.
        assertNull(fresh.getId());
    }

    public void testRequiredValues() {
        assertEquals(FaultCode.InvalidParameters, fault(() -> NamespaceDefinition.validateForAdd(ns("", "b"))));
        assertEquals(FaultCode.InvalidParameters, fault(() -> NamespaceDefinition.validateForAdd(ns("http://ns.example/b/", null))));
        // An empty list is refused as invalid.
        assertEquals(FaultCode.InvalidParameters,
                fault(() -> NamespaceDefinition.validateForAdd(Collections.<NamespaceDefinition>emptyList())));
    }
}
