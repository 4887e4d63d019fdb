/*
 * Checks how identity mappings are validated and given uuids on create, and that update needs a
 * uuid and valid entries.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.Throws.fault;
import static dalveza.portfolio.server.dto.Throws.thrown;

import dalveza.esp.exception.EspException;

import java.util.Arrays;

import junit.framework.TestCase;

public class IdentityMappingTest extends TestCase {
    /**
     * Builds a mapping to the given target group under service svc, with one user entry per DN.
     */
    private static IdentityMapping mapping(String target, String... userDNs) {
        IdentityMapping m = new IdentityMapping();
        m.setTargetGroupGuid(target);
        m.setIdentityServiceUuid("svc");
        for (String dn : userDNs) {
            IdentityMappingEntry e = new IdentityMappingEntry();
            e.setSourceDN(dn);
            e.setSourceType(IdentityMappingEntry.SOURCE_TYPE_USER);
            m.getEntries().add(e);
        }
        return m;
    }

    /** Duplicate DNs are caught within one mapping, not across mappings. */
    public void testValidateAndPrepareForCreate() throws Exception {
        // An empty target group guid is refused.
        assertEquals(FaultCode.InvalidParameters,
                fault(() -> IdentityMapping.validateAndPrepareForCreate(Arrays.asList(mapping("", "cn=a")))));
        assertEquals(FaultCode.InvalidParameters,
                fault(() -> IdentityMapping.validateAndPrepareForCreate(Arrays.asList(mapping("g1", "cn=a", "cn=a")))));

        IdentityMapping m1 = mapping("g1", "cn=a");
        IdentityMapping m2 = mapping("g2", "cn=a");
        // Create stamps each mapping with its own uuid: 36 characters, uppercase, and different
        // between the two.
        IdentityMapping.validateAndPrepareForCreate(Arrays.asList(m1, m2));
        assertEquals(36, m1.getUuid().length());
        assertEquals(m1.getUuid().toUpperCase(), m1.getUuid());
        assertFalse(m1.getUuid().equals(m2.getUuid()));
    }

    public void testValidateForUpdateNeedsUuid() throws Exception {
        IdentityMapping m = mapping("g1", "cn=a");
        // Without a uuid the failure is checked only as an EspException, not for a fault code.
        assertTrue(thrown(() -> IdentityMapping.validateForUpdate(m)) instanceof EspException);
        m.setUuid("U1");
        IdentityMapping.validateForUpdate(m);
        // A blank entry with no DN or type makes an otherwise valid mapping fail.
        m.getEntries().add(new IdentityMappingEntry());
        assertEquals(FaultCode.InvalidParameters, fault(() -> IdentityMapping.validateForUpdate(m)));
    }
}
