/*
 * Runs EspPrefsTool as a separate Java process on a preferences file in a fresh temporary folder,
 * then checks its exit status and its printed output. The child JVM gets the test's class path,
 * FileBasedPreferencesFactory as the java.util.prefs factory and the file's path as a system
 * property, so every call reads and writes the same .preferences file. setUp makes the folder and
 * tearDown deletes it along with whatever the tool wrote.
 */
package dalveza.esp.preferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * EspPrefsTool run as a program, as its README line runs it, on a temporary preferences file.
 */
public class EspPrefsToolTest extends TestCase {

    private File dir;

    protected void setUp() throws Exception {
        dir = Files.createTempDirectory("esprefs").toFile();
    }

    protected void tearDown() throws Exception {
        FileUtils.deleteDirectory(dir);
    }

    /** Runs the tool in its own JVM; returns its exit status and standard output. */
    private String[] run(String... args) throws Exception {
        // The java binary of the running JVM is used, so the child runs on the same Java as the
        // test.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.util.prefs.PreferencesFactory=" + FileBasedPreferencesFactory.class.getName(),
            "-D" + FileBasedPreferencesFactory.SYSTEM_PROPERTY_FILE + "=" + new File(dir, ".preferences"),
            "-cp", System.getProperty("java.class.path"), EspPrefsTool.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // Standard error is discarded so that only standard output is compared. The output is read
        // to its end before waitFor, so a full pipe cannot block the child.
        Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // Index 0 holds the exit status as text and index 1 the trimmed output; the tests compare
        // both as strings.
        return new String[] { Integer.toString(p.waitFor()), out };
    }

    public void testAddGetDeleteOnTheFile() throws Exception {
        assertEquals("0", run("add", "server.home", "/opt/server")[0]);
        assertEquals("0", run("add", "log.level", "debug")[0]);
        String[] got = run("get");
        assertEquals("0", got[0]);
        assertTrue(got[1], got[1].contains("server.home=/opt/server") && got[1].contains("log.level=debug"));

        assertEquals("0", run("delete", "log.level")[0]);
        assertEquals("{server.home=/opt/server}", run("get")[1]);
        // The file is read as ISO-8859-1, the encoding java.util.Properties files use, to confirm
        // that the remaining key reached disk.
        assertTrue(FileUtils.readFileToString(new File(dir, ".preferences"), "ISO-8859-1").contains("server.home=/opt/server"));
    }

    public void testWrongUsagePrintsUsageAndExitsOne() throws Exception {
        // Each case is either a wrong number of arguments for a command or an unknown command; the
        // empty array is the run with no arguments.
        for (String[] args : new String[][] { {}, {"add", "key"}, {"get", "extra"}, {"delete"}, {"list"} }) {
            String[] r = run(args);
            assertEquals("1", r[0]);
            assertEquals(EspPrefsTool.USAGE, r[1]);
        }
    }
}
