package dalveza.portfolio.util;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * NativeAgentManager starts stubs/native-agent from the scripted server home, and NativeAgent asks
 * it about this machine's file system on port 2903.
 */
public class NativeAgentTest extends TestCase {

    private File tmp;

    /** The agent is the link of this JVM's server home, as scripts/make-server-home.sh makes it. */
    @Override
    protected void setUp() throws Exception {
        ServerHome.get();
        // Canonical, so the paths asserted below match the ones the agent resolves even when the
        // temp folder sits behind a link.
        tmp = Files.createTempDirectory("agent").toFile().getCanonicalFile();
    }

    @Override
    protected void tearDown() throws Exception {
        FileUtils.deleteDirectory(tmp);
    }

    /** Whether the agent's port takes a connection, once it does (up) or doesn't, or ten seconds passed. */
    static boolean agentAnswers(boolean up) throws InterruptedException {
        // Tries every 100 ms. On try 100, about ten seconds in, it returns what that try found,
        // whatever up asked for.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", NativeAgent.DEFAULT_PORT)) {
                if (up || i == 100) return true;
            } catch (IOException refused) {
                if (!up || i == 100) return false;
            }
            Thread.sleep(100);
        }
    }

    /**
     * The agent starts listening a second late, as a real one may, so the manager's first
     * shutdown-control attempts fail.
     */
    public void testManagerStartsAgentThatAnswersFromFileSystem() throws Exception {
        File exe = new File(ServerHome.get(), "applications/native-agent/native-agent.exe");
        File late = new File(tmp, "late-agent");
        // ./native-agent resolves against the working directory the manager starts it in. The link
        // restored at the end uses the same relative name.
        FileUtils.writeStringToFile(late, "#!/bin/sh\nsleep 1\nexec ./native-agent \"$@\"\n", StandardCharsets.UTF_8);
        late.setExecutable(true);
        // createSymbolicLink fails on an existing path, so the current link goes first.
        exe.delete();
        Files.createSymbolicLink(exe.toPath(), late.toPath());
        NativeAgentManager manager = NativeAgentManager.getInstance();
        manager.initialize();
        try {
            assertTrue("agent up", agentAnswers(true));
            long space = NativeAgent.getVolumeDiskspace(tmp.getPath());
            // 64 << 20 is 64 MiB of slack, since free space can change between the two reads.
            assertTrue(space + " free", Math.abs(space - tmp.getUsableSpace()) < (64 << 20));

            File folder = new File(tmp, "folder");
            folder.mkdir();
            File link = new File(tmp, "link");
            Files.createSymbolicLink(link.toPath(), folder.toPath());
            JSONObject request = NativeAgent.makeJsonRequestForNativeAgent(NativeAgent.kCommand_ResolvePath);
            request.getJSONObject(NativeAgent.kRequestKey_Parameters).put(NativeAgent.kRequestKey_Path, link.getPath());
            assertEquals(folder.getPath(), NativeAgent.sendNativeAgentRequestReturnJSON(request.toString()).getString("path"));
            assertEquals(link.getPath(), NativeAgent.getBestInternalPath(folder.getPath() + "/../link"));

            String clientId = NativeAgent.startWatchingFolder(folder.getPath(), new NativeAgent.FolderOptions(true, "scan"));
            NativeAgent.stopWatchingFolder(folder.getPath(), null, clientId);

            File file = new File(folder, "file.txt");
            FileUtils.writeStringToFile(file, "x", StandardCharsets.UTF_8);
            long created = Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
            assertTrue(Math.abs(NativeAgent.getFileCreationDate(file.getPath()) - created) < 1000);

            // the agent holds the shutdown-control request open: past the loop's ten seconds, it runs
            Thread.sleep(11000);
            assertTrue(manager.isNativeAgentRunning());
            assertTrue(NativeAgent.getVolumeDiskspace(tmp.getPath()) > 0);
        } finally {
            manager.destroy();
            exe.delete();
            // Puts back the relative link to the plain agent, so later starts in this JVM's server
            // home run without the one-second delay.
            Files.createSymbolicLink(exe.toPath(), new File("native-agent").toPath());
        }
        // Outside the finally: after destroy the port must stop taking connections within the
        // ten-second poll.
        assertFalse("agent ended", agentAnswers(false));
    }
}
