/*
 * Tests ReachoutMessagesManager against JSON message files written into the reach-out folder of a
 * temporary server home. The test checks which files are read, how the requested targets filter
 * messages, their order, and that expired messages are dropped. Expired or invalid files are
 * deleted only after deletion is switched on. tearDown switches deletion back off and removes the
 * server home's applications folder, because the flag and the files would otherwise carry over
 * into later tests.
 */
package dalveza.portfolio.util;

import dalveza.esp.deployment.Manifest;
import dalveza.portfolio.server.dto.ServerProperties.ReachoutMessage;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * ReachoutMessagesManager reading the message files of a temporary server home.
 */
public class ReachoutMessagesManagerTest extends TestCase {

    private File dir;

    protected void setUp() throws Exception {
        // This must run before Manifest is asked for the path, because it sets the "server.home"
        // preference that the path comes from.
        ServerHome.folder();
        dir = Manifest.getReachoutMessagesPath().toFile();
        dir.mkdirs();
    }

    protected void tearDown() throws Exception {
        ReachoutMessagesManager.setCanDeleteMessages(false);
        FileUtils.deleteDirectory(new File(Manifest.getServerHome(), "applications"));
    }

    private void write(String file, String id, LocalDate end, String targets) throws Exception {
        // The JSON is built by string joining, so targets must already be quoted names separated
        // by commas. The link carries only a url, which is why urlText comes back null.
        FileUtils.write(new File(dir, file), "{\"id\":\"" + id + "\",\"text\":\"t\",\"endDate\":\"" + end
            + "\",\"targetApps\":[" + targets + "],\"link\":{\"url\":\"http://x\"}}", "UTF-8");
    }

    public void testMessagesFilteredSortedAndExpiredDropped() throws Exception {
        LocalDate today = LocalDate.now();
        // Six files are written. "both" ends in nine days and targets client and admin. "admin"
        // ends today, which checks that today still counts as live. "other" targets nothing that
        // was requested. "old" ended two days ago. "rch-bad" has a blank id. "note.txt" lacks the
        // rch- prefix.
        write("rch-both.txt", "both", today.plusDays(9), "\"portfolio-client\",\"portfolio-admin\"");
        write("rch-admin.txt", "admin", today, "\"portfolio-admin\"");
        write("rch-other.txt", "other", today, "\"other\"");
        write("rch-old.txt", "old", today.minusDays(2), "\"portfolio-admin\"");
        write("rch-bad.txt", " ", today, "\"portfolio-admin\"");
        write("note.txt", "note", today, "\"portfolio-admin\"");

        List<String> targets = Arrays.asList(ReachoutMessagesManager.TARGET_TYPE_PORTFOLIO_CLIENT,
            ReachoutMessagesManager.TARGET_TYPE_PORTFOLIO_ADMIN);
        List<ReachoutMessage> got = ReachoutMessagesManager.instance().getReachoutMessages(targets);
        // Only "admin" and "both" qualify, and they are expected in that order.
        assertEquals(2, got.size());
        assertEquals("admin", got.get(0).id);
        assertEquals("both", got.get(1).id);
        assertEquals("http://x", got.get(1).url);
        assertNull(got.get(1).urlText);
        // While deletion is off, all six files stay on disk.
        assertEquals(6, dir.list().length);

        // With deletion on, the same query returns the same two messages and removes the expired
        // and blank-id files. Four files remain: both, admin, other and note.
        ReachoutMessagesManager.setCanDeleteMessages(true);
        assertEquals(2, ReachoutMessagesManager.instance().getReachoutMessages(targets).size());
        assertFalse(new File(dir, "rch-old.txt").exists());
        assertFalse(new File(dir, "rch-bad.txt").exists());
        assertEquals(4, dir.list().length);
    }
}
