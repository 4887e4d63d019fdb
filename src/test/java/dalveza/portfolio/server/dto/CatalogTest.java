/*
 * Checks Catalog.validateForCreate: a null catalog or an empty name is refused, and a valid
 * catalog gets a fresh id.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.Throws.fault;

import junit.framework.TestCase;

public class CatalogTest extends TestCase {
    public void testValidateForCreate() throws Exception {
        assertEquals(FaultCode.InvalidParameters, fault(() -> Catalog.validateForCreate(null)));
        assertEquals(FaultCode.InvalidParameters, fault(() -> Catalog.validateForCreate(new Catalog("", false))));

        Catalog c = new Catalog("Photos", false);
        // A preset id is not kept; validation replaces it with an uppercase UUID.
        c.setCatalogId("old");
        Catalog.validateForCreate(c);
        assertTrue(c.getCatalogId().matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
    }
}
