/*
 * Checks how PreviewUtils maps an asset id to its still and video preview files under a base
 * folder. It also checks renameDiskPreviews, which moves those files to new ids, including a swap
 * of two ids and a video preview that follows its still.
 */
package dalveza.portfolio.util;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * PreviewUtils: where an asset's previews live, and renaming them when asset ids change.
 */
public class PreviewUtilsTest extends TestCase {

    private File base;

    protected void setUp() throws Exception {
        base = Files.createTempDirectory("previews").toFile();
    }

    protected void tearDown() throws Exception {
        FileUtils.deleteDirectory(base);
    }

    private String read(File f) throws Exception {
        return FileUtils.readFileToString(f, "UTF-8");
    }

    public void testPathsAndRename() throws Exception {
        // The id is zero-padded to ten digits and split into four two-digit folders, and the
        // padded id forms the file name: 1234567 becomes 0001234567, giving
        // 00/01/23/45/p0001234567.jpg.
        assertEquals(new File(base, "00/01/23/45/p0001234567.jpg"), PreviewUtils.getStillDiskPreviewFile("1234567", base.getPath()));
        assertEquals(new File(base, "98/76/54/32/p9876543210.mp4"), PreviewUtils.getVideoDiskPreviewFile("9876543210", base.getPath()));

        // Each still holds its own id as text, so the assertions can tell where each file ended
        // up.
        for (String id : new String[] { "1", "2", "300" }) {
            FileUtils.write(PreviewUtils.getStillDiskPreviewFile(id, base.getPath()), "still " + id, "UTF-8");
        }
        FileUtils.write(PreviewUtils.getVideoDiskPreviewFile("1", base.getPath()), "video 1", "UTF-8");

        // Ids 1 and 2 swap, so each file's target is the other's current name; the assertions show
        // both contents survive.
        Map<String, String> ids = new HashMap<>();
        ids.put("1", "2");
        ids.put("2", "1");
        ids.put("300", "400");
        PreviewUtils.renameDiskPreviews(base.getPath(), ids);

        assertEquals("still 1", read(PreviewUtils.getStillDiskPreviewFile("2", base.getPath())));
        assertEquals("still 2", read(PreviewUtils.getStillDiskPreviewFile("1", base.getPath())));
        assertEquals("video 1", read(PreviewUtils.getVideoDiskPreviewFile("2", base.getPath())));
        // The video for 1 moved to 2, and no video existed for 2, so none is left at 1.
        assertFalse(PreviewUtils.getVideoDiskPreviewFile("1", base.getPath()).exists());
        assertEquals("still 300", read(PreviewUtils.getStillDiskPreviewFile("400", base.getPath())));
        // The moved file no longer exists under its old id.
        assertFalse(PreviewUtils.getStillDiskPreviewFile("300", base.getPath()).exists());
    }
}
