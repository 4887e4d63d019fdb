/*
 * Checks FolderUtils against a fresh temporary directory in each test. One test covers the
 * work-folder check, whose error list LocalizableMessageUtils turns into localizable messages. The
 * other lists a server folder's contents, maps each entry to JSON with
 * FileSystemObjectToJSONObject, and filters them by the files, hidden and suffix arguments. Paths
 * with a doubled separator, or that name a file, are rejected with InvalidPath.
 */
package dalveza.portfolio.util;

import dalveza.esp.dto.LocalizableMessage;
import dalveza.portfolio.server.dto.FaultCode;
import dalveza.portfolio.server.dto.FileSystemObject;
import dalveza.portfolio.server.service.rest.v1.mappers.FileSystemObjectToJSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.codehaus.jettison.json.JSONObject;

/**
 * FolderUtils: the work-folder check with its localizable messages, and server folder browsing
 * through the REST JSON mapper.
 */
public class FolderUtilsTest extends TestCase {

    /**
     * Created empty in setUp and deleted recursively in tearDown, so entries made by one test
     * never reach another.
     */
    private File dir;

    protected void setUp() throws Exception {
        dir = Files.createTempDirectory("folder").toFile();
    }

    protected void tearDown() throws Exception {
        FileUtils.deleteDirectory(dir);
    }

    public void testCheckWorkFolderAndItsMessages() {
        // A minimum of 0 can't fail the space check, so an existing directory yields an empty
        // error list.
        assertEquals(Collections.emptyList(), FolderUtils.checkWorkFolder(dir, 0));
        // The check leaves nothing behind in the folder.
        assertEquals(0, dir.list().length);

        List<FolderUtils.WorkFolderError> errors = FolderUtils.checkWorkFolder(new File(dir, "missing"), 0);
        // A missing path is reported only as notADirectory, without a disk-space error as well.
        assertEquals(Arrays.asList(FolderUtils.WorkFolderError.notADirectory), errors);
        assertEquals(LocalizableMessageUtils.MSG_WorkFolderDoesNotExist,
            LocalizableMessageUtils.workFolderErrorsToLocalizedMessages(errors, 10).get(0).getMessageId());

        // No volume has Long.MAX_VALUE free, so the existing folder reports only diskSpaceLow.
        errors = FolderUtils.checkWorkFolder(dir, Long.MAX_VALUE);
        assertEquals(Arrays.asList(FolderUtils.WorkFolderError.diskSpaceLow), errors);
        LocalizableMessage m = LocalizableMessageUtils.workFolderErrorsToLocalizedMessages(errors, 10).get(0);
        assertEquals(LocalizableMessageUtils.MSG_WorkFolderDiskSpaceLow, m.getMessageId());
        assertEquals("minGB", m.getParameters()[0].getName());
        // minGB comes from the second argument of workFolderErrorsToLocalizedMessages, 10, not
        // from the threshold given to checkWorkFolder.
        assertEquals("10", m.getParameters()[0].getValue());
    }

    /**
     * Reduces the listing to sorted "name type" strings and asserts along the way that the mapper
     * writes no attributes key.
     */
    private Set<String> listed(boolean showFiles, boolean showHidden, String... suffixes) throws Exception {
        Set<String> result = new TreeSet<>();
        for (FileSystemObject fso : FolderUtils.getServerFolderContents(dir.getPath(), showFiles, showHidden, suffixes)) {
            JSONObject json = new FileSystemObjectToJSONObject().map(fso);
            assertFalse(json.has("attributes"));
            result.add(json.getString("name") + " " + json.getString("type"));
        }
        return result;
    }

    public void testServerFolderContentsAsJson() throws Exception {
        new File(dir, "sub").mkdir();
        for (String name : new String[] { "a.JPG", "b.txt", ".hidden" }) {
            FileUtils.touch(new File(dir, name));
        }
        // Suffix matching ignores case, so a.JPG matches .jpg; sub is listed despite the suffix
        // filter, while b.txt and .hidden are left out.
        assertEquals(new TreeSet<>(Arrays.asList("a.JPG file", "sub directory")), listed(true, false, ".jpg"));
        // With files off only the directory remains, even when hidden entries are allowed.
        assertEquals(new TreeSet<>(Arrays.asList("sub directory")), listed(false, true));
        // With everything shown there are four entries: sub, a.JPG, b.txt and .hidden.
        assertEquals(4, listed(true, true).size());

        // A doubled separator and a path naming a file both fail with InvalidPath.
        for (String bad : new String[] { dir + "//sub", dir + "/b.txt" }) {
            try {
                FolderUtils.getServerFolderContents(bad, true, true, null);
                fail(bad);
            } catch (DamEspException e) {
                assertEquals(FaultCode.InvalidPath, e.getFaultCode());
            }
        }
    }
}
