package dalveza.portfolio.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * NativeAgentManager starts stubs/native-agent from a server home, and NativeAgent asks it about
 * this machine's file system on port 2903.
 */
public class NativeAgentTest extends TestCase {

    private File tmp;
    private File agentFolder;

    /** Puts the agent in this JVM's temporary server home. */
    @Override
    protected void setUp() throws Exception {
        tmp = Files.createTempDirectory("agent").toFile().getCanonicalFile();
        agentFolder = new File(ServerHome.folder(), "applications/native-agent");
        // an agent that comes up a second late, as a real one may
        File agent = new File(agentFolder, "native-agent");
        FileUtils.writeStringToFile(agent, "#!/bin/sh\nsleep 1\nexec python3 '"
            + new File("stubs/native-agent").getAbsolutePath() + "' \"$@\"\n", StandardCharsets.UTF_8);
        agent.setExecutable(true);
        Files.createSymbolicLink(new File(agentFolder, "native-agent.exe").toPath(), agent.toPath());
    }

    @Override
    protected void tearDown() throws Exception {
        FileUtils.deleteDirectory(tmp);
        FileUtils.deleteDirectory(agentFolder);
    }

    public void testManagerStartsAgentThatAnswersFromFileSystem() throws Exception {
        NativeAgentManager manager = NativeAgentManager.getInstance();
        manager.initialize();
        try {
            long space = -1;
            for (int i = 0; i < 100 && space < 0; i++) {
                try {
                    space = NativeAgent.getVolumeDiskspace(tmp.getPath());
                } catch (IOException notYetListening) {
                    Thread.sleep(100);
                }
            }
            assertTrue(space + " free", Math.abs(space - tmp.getUsableSpace()) < (64 << 20));

            // the start-up wait ends once the agent answers, and leaves it marked running
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if ("NativeAgentManager Shutdown Thread".equals(t.getName())) {
                    t.join(5000);
                    assertFalse(t.isAlive());
                }
            }
            assertTrue(manager.isNativeAgentRunning());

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
        } finally {
            manager.destroy();
        }
    }
}
