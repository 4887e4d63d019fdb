package dalveza.esp.system;

import dalveza.portfolio.util.ServerHome;

import java.sql.Connection;
import java.sql.ResultSet;

import junit.framework.TestCase;

/**
 * DatasourceConfig reading the jdbc/postgres resource of the ROOT.xml that
 * scripts/make-server-home.sh writes, and connecting to PostgreSQL on 127.0.0.1:5432.
 */
public class DatasourceConfigTest extends TestCase {

    public void testConnectsAndQueries() throws Exception {
        // DatasourceConfig reads ROOT.xml from the server home, so the home must exist before the
        // first call.
        ServerHome.get();
        assertEquals("org.postgresql.Driver", DatasourceConfig.getDriver());
        try (Connection c = DatasourceConfig.getConnection();
             ResultSet rs = c.createStatement().executeQuery("select current_database(), current_user")) {
            assertTrue(rs.next());
            // The database name and user are the ones the local PostgreSQL test setup is expected
            // to have.
            assertEquals("test", rs.getString(1));
            assertEquals("postgres", rs.getString(2));
        }
    }
}
