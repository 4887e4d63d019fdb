/*
 * Checks how a directory service description builds its LDAP URL and which host, port and type
 * values pass validation for create or update.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.Throws.fault;

import junit.framework.TestCase;

public class DirectoryServiceDescriptionTest extends TestCase {
    /**
     * Builds a description that passes validation for either accepted type, so each case below
     * changes one field.
     */
    private static DirectoryServiceDescription service(String type) {
        DirectoryServiceDescription d = new DirectoryServiceDescription();
        d.setHostname("ldap.example");
        d.setPort("636");
        d.setServiceType(type);
        return d;
    }

    public void testLdapURL() {
        DirectoryServiceDescription d = service("OpenDirectory");
        d.setUseLdaps(true);
        // With LDAPS on, the no-argument form uses the ldaps scheme and an empty base after the
        // slash.
        assertEquals("ldaps://ldap.example:636/", d.getLdapURL());
        // Here the boolean argument overrides the stored LDAPS setting, so false gives ldap, and
        // the given base DN follows the slash.
        assertEquals("ldap://ldap.example:636/dc=example", d.getLdapURL(false, "dc=example"));
    }

    /** Host and port are required, and the type must be one of the two, in exact case. */
    public void testValidateForCreateOrUpdate() throws Exception {
        DirectoryServiceDescription.validateForCreateOrUpdate(service("ActiveDirectory"));
        DirectoryServiceDescription.validateForCreateOrUpdate(service("OpenDirectory"));
        assertEquals(FaultCode.InvalidParameters,
                fault(() -> DirectoryServiceDescription.validateForCreateOrUpdate(service("activedirectory"))));
        DirectoryServiceDescription noPort = service("ActiveDirectory");
        // An empty port counts as missing, like the null host below.
        noPort.setPort("");
        assertEquals(FaultCode.InvalidParameters, fault(() -> DirectoryServiceDescription.validateForCreateOrUpdate(noPort)));
        DirectoryServiceDescription noHost = service("ActiveDirectory");
        noHost.setHostname(null);
        assertEquals(FaultCode.InvalidParameters, fault(() -> DirectoryServiceDescription.validateForCreateOrUpdate(noHost)));
    }
}
