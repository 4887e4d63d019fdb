/*
 * Drives CommonsCLICommandDispatcher end to end on a test configuration named by a system
 * property, capturing System.out to check the printed text. setUp points CLIConfigurator at
 * cli-test-config.xml, clears Record's static name and swaps System.out for a buffer; tearDown
 * restores both, so each test starts from the same state. The tests expect option names to match
 * without regard to case, the configured command to find the -name value in its chain Context, and
 * a repeated option to stop every command from running.
 */
package dalveza.esp.cli;

import dalveza.esp.cli.config.CLIConfigurator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * The esp.cli framework on a test configuration (cli-test-config.xml beside CLIConfigurator):
 * parsing, help, version and a configured command reading a value option.
 */
public class CommonsCLICommandDispatcherTest extends TestCase {

    /** The configured command: records the -name value it finds in the context. */
    public static class Record implements Command {
        /**
         * Static so the tests can read it after dispatch returns; setUp resets it to null, so null
         * means the command never ran.
         */
        static String name;
        public boolean execute(Context c) {
            name = "ran with " + c.get("name");
            // In commons-chain, returning false means processing is not complete and the chain may
            // go on to the next command.
            return false;
        }
    }

    private PrintStream out;
    private ByteArrayOutputStream printed = new ByteArrayOutputStream();

    protected void setUp() {
        System.setProperty(CLIConfigurator.SYSTEM_CONFIG_FILE_KEY, "cli-test-config.xml");
        Record.name = null;
        out = System.out;
        // Autoflush is on so that the buffer already holds everything printed when run reads it
        // after dispatch.
        System.setOut(new PrintStream(printed, true));
    }

    protected void tearDown() {
        System.setOut(out);
        System.clearProperty(CLIConfigurator.SYSTEM_CONFIG_FILE_KEY);
    }

    private String run(String... args) throws Exception {
        new CommonsCLICommandDispatcher().dispatch(new CommonsCLIContext(args));
        // Carriage returns are stripped so the expected text can use \n on every platform.
        return printed.toString().replace("\r", "");
    }

    public void testHelpListsCommandsAndOptions() throws Exception {
        String help = run("-HELP");
        assertTrue(help, help.contains("testtool COMMANDS:\n-help                print this message\n"
            + "-record              record the name\n-version             print the version\n"));
        assertTrue(help, help.contains("testtool OPTIONS:\n-force               [ Option ] Suppress all user prompts.\n"
            + "-name                [ Option ] the name to record\n"));
    }

    public void testCommandsRunWithTheOptionValues() throws Exception {
        String shown = run("-Record", "-name", "Ada", "-version");
        assertEquals("ran with Ada", Record.name);
        assertEquals("testtool version: 2.5\n", shown);
    }

    public void testRepeatedOptionRunsNothing() throws Exception {
        String shown = run("-record", "-version", "-RECORD");
        assertNull(Record.name);
        assertEquals("Multiple -record options were entered on the command line. You may only enter one.\n", shown);
    }
}
