/*
 * Checks Role permission lookup by name, the refusal of built-in names on delete, and the uuid
 * stamped on create.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.Throws.fault;

import junit.framework.TestCase;

public class RoleTest extends TestCase {
    public void testPermissionsByName() {
        Role role = new Role("Custom", new UserPermission[] { UserPermission.addAsset });
        assertTrue(role.isPermissionEnabled("addAsset"));
        // A permission the role was not given reads as disabled.
        assertFalse(role.isPermissionEnabled("canSmartKeyword"));

        role.disablePermission("addAsset");
        // Disabling the only permission leaves the enabled list empty.
        assertEquals(0, role.getEnabledPerms().length);
    }

    public void testValidateForDeleteRefusesBuiltInNamesInAnyCase() throws Exception {
        // The lowercase form of a built-in role name is still refused.
        assertEquals(FaultCode.InvalidParameters, fault(() -> Role.validateForDelete("catalog administrator")));
        assertEquals(FaultCode.InvalidParameters, fault(() -> Role.validateForDelete("")));
        Role.validateForDelete("Custom");
    }

    public void testValidateAndStampForCreate() throws Exception {
        assertEquals(FaultCode.InvalidParameters, fault(() -> Role.validateAndStampForCreate(new Role(""))));
        Role role = new Role("Custom");
        Role.validateAndStampForCreate(role);
        // Create stamps a 36-character uuid.
        assertEquals(36, role.getUuid().length());
    }
}
