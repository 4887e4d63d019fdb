/*
 * Covers GlobalSettingsManager's typed getters and setters over the file-based preferences, and
 * its log and work folders under a temporary server home. The typed setters store text, so the
 * tests also check the raw value through getValue and how each getter reads it back. initialize
 * creates the work folder and starts a checker thread; the last test finds that thread by its
 * nested class name and stops it with shutdownWorkFolderCheckerThread. tearDown removes every
 * preference the tests set and deletes data and the log folder, so no value and no work folder
 * carries into later tests.
 */
package dalveza.portfolio.domain;

import dalveza.esp.preferences.PreferencesManager;
import dalveza.portfolio.util.ServerHome;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * GlobalSettingsManager's typed settings on the file-based preferences, its log and work folders
 * under a temporary server home, and the work-folder checker.
 */
public class GlobalSettingsManagerTest extends TestCase {

    private File home;
    private File logDir;

    protected void setUp() throws Exception {
        home = ServerHome.folder();
        logDir = Files.createTempDirectory("logs").toFile();
    }

    protected void tearDown() throws Exception {
        new PreferencesManager().removeDefaultPreferences(new HashSet<>(Arrays.asList(
            "server.media.video.priority", "client.add.new.users.to.catalogs", "suggested.keywords.blacklist",
            "server.sso.principal", "log.dir")));
        FileUtils.deleteDirectory(new File(home, "data"));
        FileUtils.deleteDirectory(logDir);
    }

    public void testTypedSettingsAndTheirDefaults() {
        // 25 is what the getter returns when no priority is stored; the request limit reads -1
        // when unset.
        assertEquals(25, GlobalSettingsManager.getVideoPriority());
        GlobalSettingsManager.setVideoPriority(40);
        assertEquals(40, GlobalSettingsManager.getVideoPriority());
        assertEquals("40", GlobalSettingsManager.getValue("server.media.video.priority"));
        assertEquals(-1, GlobalSettingsManager.getMediaEngineRequestLimit());

        assertTrue(GlobalSettingsManager.getAddNewUsersToAllCatalogs());
        GlobalSettingsManager.setAddNewUsersToAllCatalogs(false);
        assertFalse(GlobalSettingsManager.getAddNewUsersToAllCatalogs());
        GlobalSettingsManager.setValue("client.add.new.users.to.catalogs", "TRUE");
        // The stored text TRUE is expected to read as false, so code that writes this key directly
        // must not assume the value is matched without regard to case.
        assertFalse(GlobalSettingsManager.getAddNewUsersToAllCatalogs());

        GlobalSettingsManager.setValue("suggested.keywords.blacklist", "a, b");
        // The value is split on commas without trimming, so "a, b" gives "a" and " b", with its
        // leading space kept.
        assertEquals(new HashSet<>(Arrays.asList("a", " b")), GlobalSettingsManager.getSuggestedKeywordsBlacklist());

        GlobalSettingsManager.setSsoPrincipal("admin");
        assertEquals("admin", GlobalSettingsManager.getSsoPrincipal());
        GlobalSettingsManager.setSsoPrincipal("");
        // An empty principal removes the stored key rather than storing empty text.
        assertNull(GlobalSettingsManager.getValue("server.sso.principal"));
    }

    public void testLogAndWorkFoldersAndTheChecker() throws Exception {
        // With no log.dir set, the log folder is logs under the server home, given as an absolute
        // path.
        assertEquals(new File(home, "logs").getAbsolutePath(), GlobalSettingsManager.getLogFolder());
        GlobalSettingsManager.setValue("log.dir", logDir.getPath());
        assertEquals(logDir.getPath(), GlobalSettingsManager.getLogFolder());
        GlobalSettingsManager.setValue("log.dir", new File(logDir, "missing").getPath());
        // A log.dir naming a folder that does not exist is ignored, and the default folder is
        // returned instead.
        assertEquals(new File(home, "logs").getAbsolutePath(), GlobalSettingsManager.getLogFolder());

        File work = new File(home, "data/work");
        assertEquals(work.getAbsolutePath(), GlobalSettingsManager.getWorkFolder(false));
        // getWorkFolder(false) returns the path without creating the folder; initialize creates it
        // below.
        assertFalse(work.exists());

        GlobalSettingsManager.initialize();
        assertTrue(work.isDirectory());
        Thread checker = null;
        // The checker is found among live threads by a class nested in GlobalSettingsManager; if
        // several match, the last one seen is kept.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(GlobalSettingsManager.class.getName() + "$")) {
                checker = t;
            }
        }
        assertNotNull("no work-folder checker thread", checker);

        new File(work, "sub").mkdir();
        FileUtils.touch(new File(work, "sub/leftover.tmp"));
        GlobalSettingsManager.cleanupWorkFolder();
        // The work folder itself survives cleanup; the final assertion expects it to be empty once
        // the checker has stopped.
        assertTrue(work.isDirectory());

        GlobalSettingsManager.shutdownWorkFolderCheckerThread();
        // join waits up to five seconds for the thread to end, so the isAlive check does not race
        // the shutdown.
        checker.join(5000);
        assertFalse(checker.isAlive());
        assertEquals(0, work.list().length);
    }
}
