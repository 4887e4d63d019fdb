package dalveza.portfolio.util;

import dalveza.esp.preferences.PreferencesManager;
import dalveza.portfolio.server.dto.Catalog;
import dalveza.portfolio.server.dto.DirectoryServiceDescription;
import dalveza.portfolio.server.dto.FieldDefinition;
import dalveza.portfolio.server.dto.IdentityMapping;
import dalveza.portfolio.server.dto.MediaEngine;
import dalveza.portfolio.server.dto.Role;
import dalveza.portfolio.server.dto.User;
import dalveza.portfolio.server.dto.UserCatalogInfo;
import dalveza.portfolio.server.dto.UserPermission;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.ws.rs.NotAuthorizedException;

import org.apache.commons.io.FileUtils;

import junit.framework.TestCase;

/**
 * IdentityApiProxy against stubs/main-server.py, which the jboss.http.port.current preference
 * points it at.
 */
public class IdentityApiProxyTest extends TestCase {

    /**
     * Must match the preference, the StandIn.start call and the Connector port written in the
     * fallback test.
     */
    static final int PORT = 18090;

    private StandIn standIn;
    private IdentityApiProxy proxy;
    /**
     * Token from login, passed as the first argument to every proxy call.
     */
    private String session;

    protected void setUp() throws Exception {
        ServerHome.useTemporaryPreferences();
        // The proxy reads its target port from this preference; the fallback test removes it to
        // reach the other sources.
        new PreferencesManager().addDefaultPreference("jboss.http.port.current", Integer.toString(PORT));
        standIn = StandIn.start("main-server.py", PORT);
        proxy = new IdentityApiProxy();
        // Logging in here means a failed login errors every test, not only the session test.
        session = proxy.login("admin", "secret", false);
    }

    protected void tearDown() throws Exception {
        proxy.close();
        standIn.stop();
    }

    public void testLoginGivesASessionThatLogoutEnds() throws Exception {
        assertEquals(0, proxy.listCatalogs(session).length);
        // After logout the same token must be rejected with NotAuthorizedException.
        proxy.logout(session);
        try {
            proxy.listCatalogs(session);
            fail("a logged-out session was accepted");
        } catch (NotAuthorizedException expected) {
        }
    }

    public void testCatalogIsCreatedListedAndDeleted() throws Exception {
        Catalog created = proxy.createCatalog(session, new Catalog("Photos", false), true);
        assertNotNull(created.getCatalogId());

        Catalog[] listed = proxy.listCatalogs(session);
        assertEquals(1, listed.length);
        assertEquals("Photos", listed[0].getName());
        assertEquals(created.getCatalogId(), listed[0].getCatalogId());

        // Deletion goes by catalog name, not by the returned id.
        proxy.deleteCatalog(session, "Photos");
        assertEquals(0, proxy.listCatalogs(session).length);
    }

    public void testSetUserAsCatalogAdminMakesTheUserItsAdmin() throws Exception {
        String catalogId = proxy.createCatalog(session, new Catalog("Press", false), false).getCatalogId();
        // A new catalog has no user entries until an administrator is set.
        assertEquals(0, proxy.getUserCatalogInfoForCatalogs(session, new String[] { "Press" }).length);

        // Assigned by catalog id, while the lookup below goes by catalog name.
        proxy.setUserAsCatalogAdmin(session, catalogId, "jdoe");
        UserCatalogInfo[] infos = proxy.getUserCatalogInfoForCatalogs(session, new String[] { "Press" });
        assertEquals(1, infos.length);
        assertEquals("jdoe", infos[0].getAccountName());
        assertEquals("Catalog Administrator", infos[0].getRoleName());
    }

    public void testServerFolderNamesListTheSubfoldersOfAnAbsolutePath() throws Exception {
        // A real temporary directory is used because the answer reflects this machine's file
        // system.
        File parent = Files.createTempDirectory("names").toFile();
        try {
            new File(parent, "b").mkdir();
            new File(parent, "a").mkdir();
            new File(parent, "file.txt").createNewFile();
            // Only directories come back, sorted by name even though b was made first; file.txt is
            // left out.
            assertEquals(Arrays.asList("a", "b"), Arrays.asList(proxy.getServerFolderNames(session, parent.getAbsolutePath())));
        } finally {
            FileUtils.deleteDirectory(parent);
        }
    }

    public void testFieldDefinitionsAreAddedAndRead() throws Exception {
        String catalogId = proxy.createCatalog(session, new Catalog("Docs", false), false).getCatalogId();
        FieldDefinition fd = new FieldDefinition();
        fd.setSystemName("Client");
        fd.setType(FieldDefinition.TYPE_STRING);
        fd.setPredefinedValues(Arrays.asList("Acme", "Globex"));
        // The id returned by the add is kept to prove the read returns the same definition.
        String fdId = proxy.addFieldDefinitions(session, catalogId, new FieldDefinition[] { fd })[0].getId();

        FieldDefinition[] read = proxy.getFieldDefinitions(session, catalogId, new String[] { "Client" }, true);
        assertEquals(1, read.length);
        assertEquals(fdId, read[0].getId());
        assertEquals(Arrays.asList("Acme", "Globex"), read[0].getPredefinedValues());
        // A name with no definition gives an empty array, not an error.
        assertEquals(0, proxy.getFieldDefinitions(session, catalogId, new String[] { "Other" }, true).length);
    }

    public void testUsersAndRolesAreCreatedListedAndDeleted() throws Exception {
        User u = new User();
        u.setName("jdoe");
        u.setPassword("pw");
        u.setEmail("jdoe@example.com");
        String uuid = proxy.createUser(session, u).getUuid();
        // With null for both extra arguments, the single created user comes back.
        User[] users = proxy.listUsers(session, null, null);
        assertEquals(1, users.length);
        assertEquals(uuid, users[0].getUuid());
        assertEquals("jdoe@example.com", users[0].getEmail());

        proxy.createRole(session, new Role("Archivist", new UserPermission[] { UserPermission.addAsset }));
        Role[] roles = proxy.listRoles(session);
        assertEquals(1, roles.length);
        assertEquals("Archivist", roles[0].getName());
        assertEquals(Arrays.asList(UserPermission.addAsset), Arrays.asList(roles[0].getEnabledPerms()));

        // Users and roles are deleted by name, although creating the user returned a uuid.
        proxy.deleteUsers(session, new String[] { "jdoe" }, null);
        proxy.deleteRole(session, "Archivist");
        assertEquals(0, proxy.listUsers(session, null, null).length);
        assertEquals(0, proxy.listRoles(session).length);
    }

    public void testMediaEnginesAndIdentityMappingsRoundTrip() throws Exception {
        MediaEngine[] engines = proxy.addMediaEngines(session, new MediaEngine[] { engine("me1"), engine("me2") });
        assertEquals(2, proxy.listMediaEngines(session).length);
        // Engines are deleted by the uuids that addMediaEngines returned.
        proxy.deleteMediaEngines(session, Arrays.asList(engines[0].getUuid(), engines[1].getUuid()));
        assertEquals(0, proxy.listMediaEngines(session).length);

        DirectoryServiceDescription ds = new DirectoryServiceDescription();
        ds.setHostname("ldap.example.com");
        ds.setPort("389");
        ds.setServiceType("OpenDirectory");
        // The directory service's uuid ties the mappings to it and is what
        // getIdentityMappingsForService filters on.
        String serviceUuid = proxy.createDirectoryService(session, ds).getUuid();
        IdentityMapping[] made = proxy.createIdentityMappings(session, Arrays.asList(mapping(serviceUuid, "G1"), mapping(serviceUuid, "G2")));
        assertEquals(2, proxy.getIdentityMappingsForService(session, serviceUuid).length);

        proxy.deleteIdentityMappings(session, Arrays.asList(made[0].getUuid(), made[1].getUuid()));
        assertEquals(0, proxy.getIdentityMappingsForService(session, serviceUuid).length);
    }

    /** Without the preference the port is read from Tomcat's main server.xml, and without that it is 8090. */
    public void testPortFallsBackToTomcatConfigurationThen8090() throws Exception {
        // The server home under which the proxy looks for the Tomcat configuration.
        File home = ServerHome.folder();
        try {
            new PreferencesManager().removeDefaultPreference("jboss.http.port.current");
            File xml = new File(home, "applications/tomcat/servers/main/conf/server.xml");
            xml.getParentFile().mkdirs();
            Files.write(xml.toPath(), ("<Server><Service name=\"Catalina\"><Connector port=\"" + PORT
                + "\" redirectPort=\"8443\"/></Service></Server>").getBytes("UTF-8"));
            assertEquals(0, proxy.listCatalogs(session).length);

            // With neither the preference nor the file present, getHttpPort falls back to 8090.
            xml.delete();
            assertEquals("8090", IdentityApiProxy.getHttpPort());
        } finally {
            // Deletes the whole applications tree that this test created under the server home.
            FileUtils.deleteDirectory(new File(home, "applications"));
        }
    }

    /**
     * Builds an enabled engine; only the address differs between the engines the test adds.
     */
    private static MediaEngine engine(String host) {
        MediaEngine e = new MediaEngine();
        e.setAddress(host);
        e.setPort(8091);
        e.setEnabled(true);
        return e;
    }

    /**
     * Builds a mapping of a directory service to one target group.
     */
    private static IdentityMapping mapping(String serviceUuid, String group) {
        IdentityMapping m = new IdentityMapping();
        m.setIdentityServiceUuid(serviceUuid);
        m.setTargetGroupGuid(group);
        return m;
    }
}
