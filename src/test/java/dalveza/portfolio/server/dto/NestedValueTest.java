/*
 * Checks the two ways nested predefined values are flattened: a depth-first string list from
 * FieldDefinition and a plist-shaped nested list from NestedValue.
 */
package dalveza.portfolio.server.dto;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class NestedValueTest extends TestCase {
    /** Trees a(b(c), d) and e. */
    private static List<NestedValue> trees() {
        NestedValue a = new NestedValue("a");
        NestedValue b = new NestedValue("b");
        b.getChildren().add(new NestedValue("c"));
        a.getChildren().add(b);
        a.getChildren().add(new NestedValue("d"));
        return Arrays.asList(a, new NestedValue("e"));
    }

    public void testFlattenedPreOrder() {
        FieldDefinition fd = new FieldDefinition();
        fd.setNestedPredefinedValues(trees());
        // Pre-order: each parent comes before its children, and the whole subtree of a comes
        // before e.
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), fd.getAllValueStringsForNestedPredefinedValues());
    }

    public void testPlistListNestsChildrenAfterTheirParent() {
        List<Object> expected = Arrays.asList("a", Arrays.asList("b", Arrays.asList("c"), "d"), "e");
        // A node's children follow it as one sublist, so b's child c sits in its own list right
        // after b.
        assertEquals(expected, NestedValue.getNestedValueListForPlist(trees()));
    }
}
