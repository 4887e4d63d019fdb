/*
 * Checks how identity mapping entries compare and which sets of them validateForUpdate refuses;
 * each entry is built from a source DN, a type code and a mapping order.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.Throws.fault;

import java.util.Arrays;
import java.util.HashSet;

import junit.framework.TestCase;

public class IdentityMappingEntryTest extends TestCase {
    private static IdentityMappingEntry entry(String dn, Integer type, Integer order) {
        IdentityMappingEntry e = new IdentityMappingEntry();
        e.setSourceDN(dn);
        e.setSourceType(type);
        e.setMappingOrder(order);
        return e;
    }

    /** Users first, then by mapping order, then by DN. */
    public void testCompareTo() {
        IdentityMappingEntry user = entry("cn=z", IdentityMappingEntry.SOURCE_TYPE_USER, 9);
        IdentityMappingEntry group = entry("cn=a", IdentityMappingEntry.SOURCE_TYPE_GROUP, 1);
        // The user sorts first despite its order 9 and DN cn=z, so type outranks both order and
        // DN.
        assertEquals(-1, Integer.signum(user.compareTo(group)));
        assertEquals(1, Integer.signum(group.compareTo(user)));
        // Neither entry is a user, so order 1 puts the group before the OU at order 2.
        assertEquals(-1, Integer.signum(group.compareTo(entry("cn=b", IdentityMappingEntry.SOURCE_TYPE_OU, 2))));
        assertEquals(0, group.compareTo(entry("cn=a", IdentityMappingEntry.SOURCE_TYPE_GROUP, 1)));
    }

    public void testCompareToEqualOrdersAbove127GoByDN() {
        // Order 500 is outside the range Java caches for boxed Integers, so the two orders are
        // distinct objects with equal values; the test expects them to tie and cn=a to win on DN.
        IdentityMappingEntry a = entry("cn=a", IdentityMappingEntry.SOURCE_TYPE_GROUP, 500);
        IdentityMappingEntry b = entry("cn=b", IdentityMappingEntry.SOURCE_TYPE_GROUP, 500);
        assertEquals(-1, Integer.signum(a.compareTo(b)));
    }

    /** Two users go by mapping order even when their types are distinct Integer objects. */
    @SuppressWarnings({ "deprecation", "removal" })
    public void testCompareToTwoUsersGoByOrder() {
        // Each type is its own boxed Integer, yet both must count as users, so order 5 sorts after
        // order 1.
        IdentityMappingEntry late = entry("cn=a", new Integer(IdentityMappingEntry.SOURCE_TYPE_USER), 5);
        IdentityMappingEntry early = entry("cn=b", new Integer(IdentityMappingEntry.SOURCE_TYPE_USER), 1);
        assertEquals(1, Integer.signum(late.compareTo(early)));
    }

    public void testValidateForUpdate() throws Exception {
        String dn = "cn=a,dc=example";
        assertEquals(FaultCode.InvalidParameters, fault(() -> IdentityMappingEntry.validateForUpdate(
                Arrays.asList(entry("", IdentityMappingEntry.SOURCE_TYPE_USER, 0)))));
        assertEquals(FaultCode.InvalidParameters, fault(() -> IdentityMappingEntry.validateForUpdate(
                Arrays.asList(entry(dn, IdentityMappingEntry.SOURCE_TYPE_UNKNOWN, 0)))));
        // For each type code from OU to user exclusion, one DN listed twice under that type is
        // refused.
        for (int type = IdentityMappingEntry.SOURCE_TYPE_OU; type <= IdentityMappingEntry.SOURCE_TYPE_USER_EXCLUSION; type++) {
            Integer t = type;
            assertEquals(FaultCode.InvalidParameters,
                    fault(() -> IdentityMappingEntry.validateForUpdate(Arrays.asList(entry(dn, t, 0), entry(dn, t, 1)))));
        }
        // The same DN as a user and as a user exclusion is refused as well.
        assertEquals(FaultCode.InvalidParameters, fault(() -> IdentityMappingEntry.validateForUpdate(Arrays.asList(
                entry(dn, IdentityMappingEntry.SOURCE_TYPE_USER, 0), entry(dn, IdentityMappingEntry.SOURCE_TYPE_USER_EXCLUSION, 1)))));
        // One DN under three different types passes, and a Set is accepted as well as a List.
        IdentityMappingEntry.validateForUpdate(new HashSet<>(Arrays.asList(entry(dn, IdentityMappingEntry.SOURCE_TYPE_USER, 0),
                entry(dn, IdentityMappingEntry.SOURCE_TYPE_GROUP, 1), entry(dn, IdentityMappingEntry.SOURCE_TYPE_OU, 2))));
    }
}
