/*
 * Checks DirectoryTrimmer on a temporary folder with an alt subfolder; five log files are spread
 * across the two folders, and keep.dat sits beside them. setUp gives each file a modification time
 * one minute later than the file before it, so age order is list order, with log1 the oldest. left
 * lists both folders sorted, so the assertions compare names regardless of listing order.
 */
package dalveza.esp.util;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * DirectoryTrimmer keeping the newest matching files of a folder and its alternate folder.
 */
public class DirectoryTrimmerTest extends TestCase {

    private File main;
    private File alt;

    protected void setUp() throws Exception {
        main = Files.createTempDirectory("trim").toFile();
        alt = new File(main, "alt");
        alt.mkdir();
        long now = System.currentTimeMillis();
        String[] names = { "log1.txt", "alt/log2.txt", "log3.txt", "alt/log4.txt", "log5.txt", "keep.dat" };
        for (int i = 0; i < names.length; i++) {
            File f = new File(main, names[i]);
            FileUtils.touch(f);
            // i = 0 gives now minus ten minutes and i = 5 gives now minus five minutes, so
            // keep.dat is the newest file.
            f.setLastModified(now - (10 - i) * 60_000L);
        }
    }

    protected void tearDown() throws Exception {
        FileUtils.deleteDirectory(main);
    }

    private String left() {
        String[] m = main.list(), a = alt.list();
        Arrays.sort(m);
        Arrays.sort(a);
        return Arrays.toString(m) + Arrays.toString(a);
    }

    public void testNewestMatchingFilesKeptAcrossBothFolders() {
        new DirectoryTrimmer(main, alt, "log[0-9]\\.txt", -1).trim();
        // Neither call removes a file: a keep count of -1, and pattern log with a count of 0,
        // leave all five log files.
        new DirectoryTrimmer(main, alt, "log", 0).trim();
        assertEquals("[alt, keep.dat, log1.txt, log3.txt, log5.txt][log2.txt, log4.txt]", left());

        // Keeping three matches across both folders deletes the two oldest, log1.txt in main and
        // log2.txt in alt; keep.dat never matches.
        new DirectoryTrimmer(main, alt, "log[0-9]\\.txt", 3).trim();
        assertEquals("[alt, keep.dat, log3.txt, log5.txt][log4.txt]", left());

        // With main passed as both folders, only main's files count: log3 and log5 match, keeping
        // one deletes log3, and alt's log4 stays.
        new DirectoryTrimmer(main, main, "log[0-9]\\.txt", 1).trim();
        assertEquals("[alt, keep.dat, log5.txt][log4.txt]", left());
    }
}
