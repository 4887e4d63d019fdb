/*
 * Exercises StateManager's server-state logic in two parts: querying a running server over HTTP on
 * PORT, and the transitional-state file in the temporary server home's data folder. setUp stores
 * the port and tomcat.home as default preferences, which is where StateManager looks for the
 * server and the pid file. tearDown deletes data and tomcat so that state files and pid files do
 * not carry over between tests. The tests expect a transitional state to be reported once more
 * after it is consumed, and a stale Starting to last only while the pid file names a live process.
 */
package dalveza.esp.state;

import dalveza.esp.preferences.PreferencesManager;
import dalveza.portfolio.util.ServerHome;
import dalveza.portfolio.util.StandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;

import org.apache.commons.io.FileUtils;

import junit.framework.TestCase;

/**
 * StateManager against stubs/main-server.py on the port of the jboss.http.port.current preference,
 * with server.home and tomcat.home in the temporary server home.
 */
public class StateManagerTest extends TestCase {

    /**
     * Passed both to the port preference and to StandIn.start, so StateManager queries the very
     * process the test starts.
     */
    static final int PORT = 18090;

    private File home;
    private Path stateFile;
    private final StateManager manager = StateManager.getInstance();

    protected void setUp() throws Exception {
        home = ServerHome.folder();
        new File(home, "data").mkdirs();
        stateFile = home.toPath().resolve("data").resolve("transitionalState");
        PreferencesManager prefs = new PreferencesManager();
        prefs.addDefaultPreference("jboss.http.port.current", Integer.toString(PORT));
        prefs.addDefaultPreference("tomcat.home", new File(home, "tomcat").getPath());
    }

    protected void tearDown() throws Exception {
        FileUtils.deleteDirectory(new File(home, "data"));
        FileUtils.deleteDirectory(new File(home, "tomcat"));
    }

    public void testStateComesFromTheRunningServer() throws Exception {
        StandIn server = StandIn.start("main-server.py", PORT);
        try {
            assertEquals("started", manager.getStateFromServer());
            assertEquals("started", manager.getServerState());
        } finally {
            server.stop();
        }
    }

    public void testRefusedConnectionReadsAsStopped() {
        // No server is started here, so the connection to PORT is refused, and the test expects a
        // refused connection to read as stopped.
        assertEquals("stopped", manager.getStateFromServer());
    }

    /** "stopping" is reported once more after the server stops, then the file is gone. */
    public void testTransitionalStateIsSetAndCleared() throws Exception {
        manager.setServerTransitionalState(State.Stopping);
        assertEquals("stopping", new String(Files.readAllBytes(stateFile), "UTF-8"));
        // The file is expected to be readable and writable by everyone (rw-rw-rw-); reading POSIX
        // permissions also ties this test to a POSIX file system.
        assertEquals("rw-rw-rw-", PosixFilePermissions.toString(Files.getPosixFilePermissions(stateFile)));
        assertEquals("stopping", manager.getStateLocal());

        // The first call returns the stored stopping and deletes the file; the second, with no
        // file and no server on PORT, returns stopped.
        assertEquals("stopping", manager.getServerState());
        assertFalse(Files.exists(stateFile));
        assertEquals("stopped", manager.getServerState());
        // With the file gone, getStateLocal is expected to report started.
        assertEquals("started", manager.getStateLocal());
    }

    /** A "starting" older than ten seconds stands while the pid file names a live process. */
    public void testStaleStartingIsDroppedWithoutALiveServerProcess() throws Exception {
        manager.setServerTransitionalState(State.Starting);
        // Setting the modification time back sixty seconds puts the file past the ten-second
        // limit, so only the pid check can keep it.
        Files.setLastModifiedTime(stateFile, FileTime.fromMillis(System.currentTimeMillis() - 60000));
        Path pid = new File(home, "tomcat/servers/main/logs/tomcat.pid").toPath();
        Files.createDirectories(pid.getParent());
        // Writing the test JVM's own pid ensures the pid file names a process that is alive.
        Files.write(pid, Long.toString(ProcessHandle.current().pid()).getBytes("UTF-8"));
        assertEquals("starting", manager.getServerTranitionalState());

        // Once the pid file is gone, the stale Starting is dropped: the getter returns null and
        // deletes the state file.
        Files.delete(pid);
        assertNull(manager.getServerTranitionalState());
        assertFalse(Files.exists(stateFile));
    }
}
