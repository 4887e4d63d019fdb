/*
 * Runs DefaultFoldersManager.initializeDefaultFolders against a temporary server home, with
 * temporary folders set through GlobalSettingsManager. tearDown removes the three folder
 * preferences and deletes the home's data entry. One test creates data as a plain file and the
 * other as the parent of the default work folder, and clearing it keeps either from leaking into
 * later tests.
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
 * DefaultFoldersManager.initializeDefaultFolders on a temporary server home.
 */
public class DefaultFoldersManagerTest extends TestCase {

    private File home;
    private File tmp;

    protected void setUp() throws Exception {
        home = ServerHome.folder();
        tmp = Files.createTempDirectory("folders").toFile();
    }

    protected void tearDown() throws Exception {
        new PreferencesManager().removeDefaultPreferences(new HashSet<>(Arrays.asList(
            "server.work.folder", "server.work.folder.transitional", "default.upload.folder")));
        // forceDelete removes data whether it is a folder or, after the failure test, a plain
        // file.
        FileUtils.forceDelete(new File(home, "data"));
        FileUtils.deleteDirectory(tmp);
    }

    public void testFoldersMadeAndTransitionalWorkFolderPromoted() throws Exception {
        File work = new File(tmp, "work");
        File uploads = new File(tmp, "uploads");
        GlobalSettingsManager.setWorkFolderTransitional(work.getPath());
        GlobalSettingsManager.setDefaultUploadFolder(uploads.getPath());

        DefaultFoldersManager.initializeDefaultFolders();

        // The transitional work folder is promoted to the work folder, and its transitional
        // preference is cleared.
        assertEquals(work.getPath(), GlobalSettingsManager.getWorkFolder(false));
        assertNull(GlobalSettingsManager.getWorkFolderTransitional());
        assertTrue(uploads.isDirectory());
        // The default work folder under data is still created next to the promoted one.
        assertTrue(new File(home, "data/work").isDirectory());
    }

    public void testDefaultWorkFolderThatCannotBeMadeFails() throws Exception {
        // With data a plain file, data/work cannot be created, so initialization must fail with a
        // message that names the folder's absolute path.
        FileUtils.touch(new File(home, "data"));
        try {
            DefaultFoldersManager.initializeDefaultFolders();
            fail();
        } catch (Exception e) {
            assertEquals("default work folder '" + new File(home, "data/work").getAbsolutePath() + "' does not exist", e.getMessage());
        }
    }
}
