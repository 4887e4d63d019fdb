package dalveza.portfolio.util;

import dalveza.esp.deployment.Manifest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeAgentManager
{
    private static final Logger log = LoggerFactory.getLogger (NativeAgentManager.class);

    private static NativeAgentManager inst;

    /**
     * Returns the global NativeAgentManager instance.
     * @return the instance, created on first use.
     */
    public static synchronized NativeAgentManager getInstance ()
    {
        if (null == inst) {
            inst = new NativeAgentManager ();
        }
        return inst;
    }

    private NativeAgentManager() {
    }

    /**
     * Starts a native agent process for this platform using the default port.
     *
     * Look for the native agent executable under applications/native-agent in the server home. Under OS X,
     * the file is called native-agent, all lower case. Otherwise, the file is called native-agent.exe.
     *
     * @throws Exception if the native agent executable cannot be found
     */
    public void initialize () throws Exception {
    	initialize (NativeAgent.DEFAULT_PORT);
    }

    /**
     * Starts a native agent process for this platform using specified port.
     *
     * Look for the native agent executable under applications/native-agent in the server home. Under OS X,
     * the file is called native-agent, all lower case. Otherwise, the file is called native-agent.exe.
     * @param port The port on which to connect to the native agent process.
     * @throws Exception if the native agent executable cannot be found
     */
    public void initialize (int port) throws Exception
    {
        // Tell the native agent client which port to use.
        NativeAgent.initialize (port);

        String nativeAgentName = "native-agent.exe";
        // Any OS whose name contains "Mac" uses the executable without the .exe suffix; every
        // other OS uses native-agent.exe.
        if (System.getProperty ("os.name").contains ("Mac")) nativeAgentName = "native-agent";

        String path = Manifest.getServerHome ().getAbsolutePath ();
        path += File.separator + "applications" + File.separator + "native-agent";
        File workingDirectory = new File (path);
        // The working directory is checked first so the error names the missing folder rather than
        // only the executable.
        if (!workingDirectory.exists ()) {
        	throw new Exception ("Native agent " + "directory '"
        			+ workingDirectory.getAbsolutePath ()
        			+ "' does not exist.");
        }

        path += File.separator + nativeAgentName;
        if (!new File (path).exists ()) {
        	throw new Exception ("Native agent executable "
        			+ "'" + path + "' does not exist.");
        }

        List<String> args = new ArrayList<String> ();
        args.add (path);
        // The port is passed to the agent process as its only argument so both sides use the same
        // port.
        args.add (String.valueOf (port));
        ProcessBuilder pb = new ProcessBuilder (args);
        // The agent runs with its own folder as working directory.
        pb.directory (workingDirectory);

        nativeAgentProcess = pb.start ();

        // The thread starts right after the process, so its first attempts may fail until the
        // agent is listening.
        shutdownThread = new ShutdownThread ();
        shutdownThread.start ();
    }

    private Process nativeAgentProcess;
    private ShutdownThread shutdownThread;

    private class ShutdownThread extends Thread
    {
        public ShutdownThread ()
        {
            super ("NativeAgentManager Shutdown Thread");
        }

        @Override
        public void run ()
        {
            int timeToConnect = 0;
            int kMaxTimeToConnect = 10000;
            int kIntervalToWait = 500;

            // Retries every 500 ms for at most 10000 ms, i.e. 20 attempts, unless shutdown begins
            // or the thread is interrupted.
            while (!isShuttingDown
            		&& timeToConnect < kMaxTimeToConnect)
            {
                try
                {
                    sleep (kIntervalToWait);
                } catch (InterruptedException e)
                {
                    log.error ("Interrupted waiting for native-agent to become available.", e);
                    break;
                }

                try {
                    JSONObject request = NativeAgent.makeJsonRequestForNativeAgent(NativeAgent.kCommand_ShutdownControl);
                    // Each attempt counts the agent as running until it fails, so an attempt that
                    // connects after earlier ones failed leaves it running while the agent holds it.
                    isNativeAgentRunning = true;
                    // When the agent answers, the loop continues anyway until the time limit,
                    // which then logs the timeout below.
                    NativeAgent.sendNativeAgentRequestReturnJSON(request.toString());
                } catch (Exception e) {
                    // Failures after destroy() has started are expected and not reported.
                    if (!isShuttingDown) {
                        log.error ("Caught exception blocking for shutdown control", e);
                        isNativeAgentRunning = false;
                    }
                }

                timeToConnect += kIntervalToWait;
            }

            if (timeToConnect >= kMaxTimeToConnect)
            {
                log.error ("Exceeded maximum attempts to connect to native-agent for shutdown control. The native-agent may not have started properly.");
                isNativeAgentRunning = false;
            }
        }

        public boolean isNativeAgentRunning = true;
    }

    public void destroy ()
    {
        // The flag is set before interrupting so the thread treats the resulting errors as
        // shutdown.
        isShuttingDown = true;
        if (null != shutdownThread) shutdownThread.interrupt ();
        // Pooled connections are closed before the process is destroyed.
        NativeAgent.emptyPool ();
        if (null != nativeAgentProcess) nativeAgentProcess.destroy ();
    }

    public boolean isNativeAgentRunning ()
    {
        // Throws NullPointerException if initialize() has not started the thread.
        return shutdownThread.isNativeAgentRunning;
    }

    /**
     * Written by destroy() and read by the shutdown thread without synchronization.
     */
    private boolean isShuttingDown = false;
}
