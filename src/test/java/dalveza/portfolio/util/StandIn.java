package dalveza.portfolio.util;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts a stand-in of stubs/ (python3 stubs/NAME PORT) for a test, and stops it.
 */
public final class StandIn {

    private final Process process;

    private StandIn(Process process) {
        this.process = process;
    }

    /**
     * Starts the stand-in and waits up to ten seconds until 127.0.0.1:port accepts connections.
     */
    public static StandIn start(String script, int port) throws Exception {
        return launch(script, "127.0.0.1", port, "python3", new File("stubs", script).getAbsolutePath(), Integer.toString(port));
    }

    /**
     * Starts python3 stubs/NAME PORT ADDRESS ARGS... and waits up to ten seconds until address:port accepts
     * connections.
     */
    public static StandIn start(String script, int port, String address, String... args) throws Exception {
        // The address follows the port, and the script binds to it.
        List<String> command = new ArrayList<>(List.of("python3", new File("stubs", script).getAbsolutePath(), Integer.toString(port), address));
        command.addAll(List.of(args));
        return launch(script, address, port, command.toArray(new String[0]));
    }

    private static StandIn launch(String script, String address, int port, String... command) throws Exception {
        Process p = new ProcessBuilder(command)
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // 100 tries 100 ms apart is about ten seconds.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket(address, port)) {
                return new StandIn(p);
            } catch (java.io.IOException notYet) {
                // A process that has exited will never listen, so fail at once with its exit code.
                if (!p.isAlive()) {
                    throw new IllegalStateException(script + " exited with " + p.exitValue());
                }
                Thread.sleep(100);
            }
        }
        // Kills the process that never listened, so it does not outlive the test.
        p.destroyForcibly();
        throw new IllegalStateException(script + " did not listen on port " + port);
    }

    public void stop() throws InterruptedException {
        process.destroy();
        // Waits for the process to end, so the port is free for the next start.
        process.waitFor();
    }
}
