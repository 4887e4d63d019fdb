/*
 * Tests ProcessUtilities by running real sh, sort, cat and sleep processes, so a POSIX shell and
 * these commands must be on the path. The tests cover the exit code with stderr merged into
 * stdout, extra environment variables, piping input through a filter, a timeout that ends a long
 * process, and killing a process only when both its id and its name match.
 */
package dalveza.portfolio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

public class ProcessUtilitiesTest extends TestCase {

    public void testRunReadsMergedOutputAndExitCode() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The command prints GREETING from the extra environment map, then "err" on stderr, then
        // exits 3. The expected "hello\nerr\n" shows that both streams land in one output in the
        // order they were written. The return value is the process exit code.
        assertEquals(3, ProcessUtilities.invokeProcessAndReadOutputToStream(
            Arrays.asList("sh", "-c", "echo $GREETING; echo err >&2; exit 3"), out, 0,
            Collections.singletonMap("GREETING", "hello")));
        assertEquals("hello\nerr\n", out.toString("UTF-8"));
    }

    public void testPipeInput() throws Exception {
        // sort sees end of input once the stream is drained, and the returned string holds
        // everything it printed.
        assertEquals("apple\nfig\npear\n", ProcessUtilities.invokeProcessPipeInputAndReadOutputIntoString(
            Arrays.asList("sort"), new ByteArrayInputStream("pear\napple\nfig\n".getBytes("UTF-8"))));
    }

    /** A filter that writes while it reads gets its input while its output is read. */
    public void testPipeLargeInputWithLargeOutput() throws Exception {
        // Four megabytes is far more than a pipe buffer holds, so cat stalls on writing unless its
        // output is drained while its input is still being fed.
        byte[] input = new byte[4 * 1024 * 1024];
        Arrays.fill(input, (byte) 'x');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A deadlocked pipe would block forever, so the call runs on a daemon thread and the join
        // is bounded at 10 s. The size check then fails instead of hanging, and the daemon flag
        // keeps a stuck thread from holding the JVM open. Exceptions are swallowed so that
        // out.size() alone decides the result.
        Thread t = new Thread(() -> {
            try {
                ProcessUtilities.invokeProcessPipeInputAndReadOutputToStream(Arrays.asList("cat"), new ByteArrayInputStream(input), out);
            } catch (Exception e) {
            }
        });
        t.setDaemon(true);
        t.start();
        t.join(10000);
        assertEquals(input.length, out.size());
    }

    public void testTimeoutDestroysProcess() throws Exception {
        long start = System.currentTimeMillis();
        // A 300 value against a 30 s sleep. The check passes if the call returns in well under 10
        // s with a nonzero exit, which sleep would not give if it finished normally.
        int exit = ProcessUtilities.invokeProcessAndReadOutputToStream(Arrays.asList("sleep", "30"), null, 300);
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertTrue(exit != 0);
    }

    /** Only a process whose id and name both match is killed. */
    public void testKillProcessWithProcessIdAndName() throws Exception {
        Process p = new ProcessBuilder("sleep", "30").start();
        try {
            String pid = Long.toString(p.pid());
            // The name does not match, so sleep must still be alive 500 ms later.
            ProcessUtilities.killProcessWithProcessIdAndName(pid, "other");
            assertFalse(p.waitFor(500, TimeUnit.MILLISECONDS));
            // The space and newline around the id show that it is trimmed before the match.
            ProcessUtilities.killProcessWithProcessIdAndName(" " + pid + "\n", "sleep");
            assertTrue(p.waitFor(5, TimeUnit.SECONDS));
        } finally {
            // The process is destroyed even when an assertion failed, so sleep never outlives the
            // test.
            p.destroy();
        }
    }
}
