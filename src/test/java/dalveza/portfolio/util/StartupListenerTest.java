package dalveza.portfolio.util;

import java.io.File;

import dalveza.esp.preferences.PreferencesManager;
import junit.framework.TestCase;

/**
 * The web application's start and stop on the server home of scripts/make-server-home.sh: folders
 * made, the native agent (stubs/native-agent) up, then down.
 */
public class StartupListenerTest extends TestCase {

    public void testStartAndStop() throws Exception {
        File home = ServerHome.get();
        File work = new File(home, "work");
        // The work folder does not exist yet; contextInitialized must create it.
        new PreferencesManager().addDefaultPreference("server.work.folder", work.getPath());
        new PreferencesManager().addDefaultPreference("elasticsearch.url", "http://127.0.0.1:19200");

        StartupListener listener = new StartupListener();
        // A null event: start and stop must not need the ServletContextEvent.
        listener.contextInitialized(null);
        try {
            assertTrue(work.isDirectory());
            assertTrue("native agent up", NativeAgentTest.agentAnswers(true));
        } finally {
            // In finally, so the agent stops even if an assertion fails. The check after it proves
            // that it did.
            listener.contextDestroyed(null);
        }
        assertFalse("native agent down", NativeAgentTest.agentAnswers(false));
    }
}
