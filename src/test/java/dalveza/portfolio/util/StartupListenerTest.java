package dalveza.portfolio.util;

import java.io.File;
import java.net.Socket;

import dalveza.esp.preferences.PreferencesManager;
import junit.framework.TestCase;

/**
 * The web application's start and stop on the server home of scripts/make-server-home.sh: folders
 * made, the native agent (stubs/native-agent) up, then down.
 */
public class StartupListenerTest extends TestCase {

    private static boolean agentAnswers() {
        try (Socket s = new Socket("127.0.0.1", 2903)) {
            return true;
        } catch (java.io.IOException refused) {
            return false;
        }
    }

    public void testStartAndStop() throws Exception {
        File home = ServerHome.get();
        File work = new File(home, "work");
        new PreferencesManager().addDefaultPreference("server.work.folder", work.getPath());
        new PreferencesManager().addDefaultPreference("elasticsearch.url", "http://127.0.0.1:19200");

        StartupListener listener = new StartupListener();
        listener.contextInitialized(null);
        try {
            assertTrue(work.isDirectory());
            for (int i = 0; i < 100 && !agentAnswers(); i++) {
                Thread.sleep(100);
            }
            assertTrue("native agent up", agentAnswers());
        } finally {
            listener.contextDestroyed(null);
        }
        for (int i = 0; i < 100 && agentAnswers(); i++) {
            Thread.sleep(100);
        }
        assertFalse("native agent down", agentAnswers());
    }
}
