package dalveza.portfolio.util;

import dalveza.esp.util.OSUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for running external programs. stderr is always merged into stdout, and the
 * merged output is always read to the end so a child never blocks on a full pipe.
 */
public class ProcessUtilities
{
	private static final Logger log = LoggerFactory.getLogger(ProcessUtilities.class);

	public static int invokeProcessAndDiscardOutput(List<String> command)
	throws Exception
	{
		// A zero timeout means no watchdog is started, so the call waits for the process however
		// long it runs.
		return invokeProcessAndReadOutputToStream(command, null, 0);
	}

	/**
	 * Copies until read returns zero or less. With a null out the bytes are still read and
	 * dropped, which keeps the child's pipe draining.
	 */
	private static void readStreamIntoStream(InputStream in, OutputStream out)
	throws IOException
	{
		// 64 KiB per read. Each call allocates its own buffer, so concurrent calls share nothing.
		final int bufferSize = 64*1024;
		byte[] buffer = new byte[bufferSize];
		for (;;)
		{
			int nBytes = in.read(buffer);
			if (nBytes <= 0){
				break;
			}

			if (out != null){
				out.write(buffer, 0, nBytes);
			}
		}

		if (out != null){
			// The flush runs only after end of stream. If read throws, nothing is flushed here.
			out.flush();
		}
	}

	/**
	 * Decodes as UTF-8. The catch falls back to the platform default charset and is reached only
	 * if the charset lookup itself fails.
	 */
	private static String convertMemoryStreamToString(ByteArrayOutputStream stream)
	{
		String result;
		try
		{
			result = stream.toString("UTF-8");
		}
		catch (Exception e)
		{
			result = stream.toString();
		}
		return result;
	}

    /**
     * One-shot timer that destroys the process once timeoutInMillis has passed, unless disable()
     * runs first.
     */
    private static class WatchdogThread
    extends Thread
    {
    	private Process process;
    	private long timeoutInMillis;
        boolean enabled = true;

    	public WatchdogThread(Process process, long timeoutInMillis)
    	{
    		super("ProcessUtilites Watchdog");

    		this.process = process;
    		this.timeoutInMillis = timeoutInMillis;
    	}

    	@Override
        public void run()
    	{
			// The interrupt from disable() lands here and cuts the sleep short. The enabled check
			// below then stops the destroy.
			try { Thread.sleep(timeoutInMillis); } catch (Exception e) {}
    		// If the timeout ends just as the process finishes, destroy may still run. Calling
    		// destroy on a process that has already exited has no effect.
    		if (this.enabled){  process.destroy();  }
    	}

    	public void disable()
    	{
            // The flag is cleared before the interrupt so that an early wake-up sees it false. The
            // field is not volatile, so its visibility to the other thread rests on the interrupt
            // handshake.
            enabled = false;
            // Interrupting a thread that was never started does nothing, so disable() is also safe
            // when the timeout is zero or negative.
            this.interrupt();
    	}
    }

	/**
	 * Invokes another application on this machine.  The method is
	 * responsible for starting the program, reading all output from
	 * the program (to ensure it will not block), and returning when
	 * the program has quit.
	 *
	 * @param command   (Required) The path to the program that will be
	 *                  run followed by any command-line arguments to pass
	 *                  to the program.  All elements of the array
	 *                  will be interpreted as tokens separated by
	 *                  whitespace.
	 * @param out       (Optional) The output stream to write the process console
	 *                  output to, if this stream is null the output will be
	 *                  discarded
	 * @param timeoutInMilliseconds (Optional) The time to allow the process to run,
	 * 					this is defined in milliseconds, once the timeout
	 *                  value has elapsed the process will be destroyed.
	 *
	 * @return          the exit status of the process.
	 *
	 * @exception       java.lang.Exception Thrown if any error occurred
	 *                  while starting the process.
	 */

	public static int invokeProcessAndReadOutputToStream(List<String> command, OutputStream out, long timeoutInMilliseconds)
	throws Exception
	{
		// A null env keeps the inherited environment unchanged.
		return invokeProcessAndReadOutputToStream(command, out, timeoutInMilliseconds, null);
	}

	/**
	 * Returns the exit code. Destroying the process on timeout makes the stream reach its end, so
	 * the read loop finishes and waitFor returns whatever exit code that produces.
	 */
	public static int invokeProcessAndReadOutputToStream(List<String> command, OutputStream out, long timeoutInMilliseconds, Map<String,String> env)
	throws Exception
	{
		if (command == null){
			throw new Exception("command is null");
		}

	    // The -1 is never returned: waitFor either sets the result or throws.
	    int result = -1;

	    ProcessBuilder builder = new ProcessBuilder();
	    builder.redirectErrorStream(true);
	    if (env != null){
	    	// Caller entries are added on top of the inherited environment and override inherited
	    	// keys with the same name.
	    	builder.environment().putAll(env);
	    }

	    builder.command(command);

		// An unknown executable throws here, before any watchdog exists.
		Process process = builder.start();
	    WatchdogThread watchdog = new WatchdogThread(process, timeoutInMilliseconds);
	    // The watchdog object is always created, so the finally block can call disable() without a
	    // null check.
	    if (timeoutInMilliseconds > 0){  watchdog.start();  }
		try
		{
		    // The whole output is read before waiting. Calling waitFor first could deadlock once
		    // the child fills the pipe buffer.
		    try (InputStream is = process.getInputStream())
		    {
		        readStreamIntoStream(is, out);
		    }
		}
		finally
		{
		    //
		    // Wait for the process to return.
		    //
		    result = process.waitFor();
		    // If waitFor throws InterruptedException, this line is skipped and the watchdog stays
		    // armed.
		    watchdog.disable();
		}

	    return result;
	}

	/**
	 * Convenience method that invokes an external process and converts it's
	 * console output to a ByteArrayOutputStream object;
	 *
	 * @param command   (Required) The path to the program that will be
	 *                  run followed by any command-line arguments to pass
	 *                  to the program.  All elements of the array
	 *                  will be interpreted as tokens separated by
	 *                  whitespace.
	 * @param timeoutInMillis (Optional) The time to allow the process to run,
	 * 					this is defined in milliseconds, once the timeout
	 *                  value has elapsed the process will be destroyed.
	 *
	 * @return          a ByteArrayOutputStream containing the contents of the
	 *                  external application's 'console' output, so if the application
	 *                  returns a string to the console window it will also be stored here
	 *
	 * @exception       java.lang.Exception
	 */
	public static ByteArrayOutputStream invokeProcessAndReadOutputIntoMemory(List<String> command, long timeoutInMillis)
	throws Exception
	{
		// A null env keeps the inherited environment unchanged.
		return invokeProcessAndReadOutputIntoMemory(command, timeoutInMillis, null);
	}

	public static ByteArrayOutputStream invokeProcessAndReadOutputIntoMemory(List<String> command, long timeoutInMillis, Map<String,String> env)
	throws Exception
	{
	    // The exit code is dropped. Callers get only the output bytes and cannot tell success from
	    // failure.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    ProcessUtilities.invokeProcessAndReadOutputToStream(command, baos, timeoutInMillis, env);
	    return baos;
	}

	/**
	 * Convenience method that invokes an external process and converts it's
	 * console output to a string;
	 *
	 * @param command   (Required) The path to the program that will be
	 *                  run followed by any command-line arguments to pass
	 *                  to the program.  All elements of the array
	 *                  will be interpreted as tokens separated by
	 *                  whitespace.
	 * @param timeoutInMillis (Optional) The time to allow the process to run,
	 * 					this is defined in milliseconds, once the timeout
	 *                  value has elapsed the process will be destroyed.
	 *
	 * @return          a string containing the contents of the external application's
	 *                  'console' output, so if the application returns a string to
	 *                  the console window it will also be strored here
	 *
	 * @exception       java.lang.Exception
	 */
	public static String invokeProcessAndReadOutputIntoString(List<String> command)
	throws Exception
	{
		// A timeout of -1, like any value of zero or below, means there is no time limit.
		return invokeProcessAndReadOutputIntoString(command, -1, null);
	}

	public static String invokeProcessAndReadOutputIntoString(List<String> command, long timeoutInMillis)
	throws Exception
	{
		return invokeProcessAndReadOutputIntoString(command, timeoutInMillis, null);
	}

	public static String invokeProcessAndReadOutputIntoString(List<String> command, long timeoutInMillis, Map<String,String> env)
	throws Exception
	{
		ByteArrayOutputStream baos = invokeProcessAndReadOutputIntoMemory(command, timeoutInMillis, env);
        return convertMemoryStreamToString(baos);
	}

	/**
	 * Invokes an external process, and passes it a stream of data, this
	 * external application is expected to return a stream of data to be
	 * 'console' output, and it is returned into a ByteArrayOutputStream
	 * before this method returns.
	 *
	 * This method blocks until the external application has returned.
	 *
	 * @param command   (Required) The path to the program that will be
	 *                  run followed by any command-line arguments to pass
	 *                  to the program.  All elements of the array
	 *                  will be interpreted as tokens separated by
	 *                  whitespace.
	 * @param input     (Required) The stream of data that will be sent to the external
	 *                  application.
	 *
	 * @return          a ByteArrayOutputStream containing the contents of the
	 *                  external application's 'console' output
	 *
	 * @exception       java.lang.Exception
	 */
	public static ByteArrayOutputStream invokeProcessPipeInputAndReadOutputIntoMemory(List<String> command, InputStream input)
	throws Exception
	{
		// A null env keeps the inherited environment unchanged.
		return invokeProcessPipeInputAndReadOutputIntoMemory(command, input, null);
	}

	public static ByteArrayOutputStream invokeProcessPipeInputAndReadOutputIntoMemory(List<String> command, InputStream input, Map<String,String> env)
	throws Exception
	{
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // The exit code is dropped; only the output is returned.
        invokeProcessPipeInputAndReadOutputToStream(command, input, result, env);
	    return result;
	}

	/**
	 * Invokes an external process, and passes it a stream of data, whatever
	 * console output is generated is written to out, or discarded if out is null.
	 * To capture a string response use the invokeProcessPipeInputAndReadOutputIntoString method.
	 *
	 * This method blocks until the external application has returned.
	 *
	 * @param command   (Required) The path to the program that will be
	 *                  run followed by any command-line arguments to pass
	 *                  to the program.  All elements of the array
	 *                  will be interpreted as tokens separated by
	 *                  whitespace.
	 * @param input     (Required) The stream of data that will be sent to the external
	 *                  application.
	 * @param out       (Optional) The output stream to write the console
	 *                  output to, if null the output will be ignored
	 *
	 * @return          the exit status of the process.
	 *
	 * @exception       java.lang.Exception
	 */
	public static int invokeProcessPipeInputAndReadOutputToStream(List<String> command, InputStream input, OutputStream out)
	throws Exception
	{
		// A null env keeps the inherited environment unchanged.
		return invokeProcessPipeInputAndReadOutputToStream(command, input, out, null);
	}

	/**
	 * This is a local helper method that handles the details of pipeing an input stream
	 * into an external process.
	 *
	 * @param command   (Required) The path to the program that will be
	 *                  run followed by any command-line arguments to pass
	 *                  to the program.  All elements of the array
	 *                  will be interpreted as tokens separated by
	 *                  whitespace.
	 * @param input     (Required) The stream of data that will be sent to the external
	 *                  application.
	 * @param env       (Optional) This allows the caller to specify key value pairs that
	 *                  will be placed in the environment of the invoked tool.  This
	 *                  command parameter may be null in which case it will be ignored
	 *
	 * @return          when the method terminates without an exception it will return
	 *                  the Process object. The caller then needs to deal with the
	 *                  external application outout stream and waiting for the application
	 *                  to exit.
	 *
	 * @exception       java.lang.Exception
	 */
	public static Process invokeProcessPipeInput(List<String> command, InputStream input, Map<String,String> env)
	throws Exception
	{
		// This path has no timeout. Input is written on its own thread while the caller reads the
		// output.
		if (command == null) throw new Exception("command is null");
		if (input == null) throw new Exception("input is null");

		ProcessBuilder builder = new ProcessBuilder();
		builder.redirectErrorStream(true);
		if (env != null){
			builder.environment().putAll(env);
		}

		builder.command(command);
		Process process = builder.start();
		OutputStream output = process.getOutputStream();

		new Thread(() -> {
			try
			{
			    // The caller reads stdout meanwhile, so a child that writes a lot of output
			    // before it has read all its input cannot block both sides.
			    readStreamIntoStream(input, output);
			}
			catch (IOException io)
			{
				// Write errors are only logged at debug level. A child that exits early can close
				// its end of the pipe, and the output and exit code are still collected
				// afterwards.
				log.debug("error sending file to command line tool",io);
			}
			finally
			{
				// Both input and output are closed even on failure. This method owns the caller's
				// input stream and always closes it.
				try { input.close(); } catch (Exception e) { log.error("invokeProcessPipeInputAndReadOutputToStream failed to close input stream: " + e.getMessage(), e); }
				// Closing the child's stdin signals end of input. Without it, a child that reads to
				// end of file would never finish.
				try { output.close(); } catch (Exception e) { log.error("invokeProcessPipeInputAndReadOutputToStream failed to close output stream: " + e.getMessage(), e); }
			}
		}, "ProcessUtilities input writer").start();
		// The caller must drain getInputStream and call waitFor.
		return process;
	}

	/**
	 * This is a local helper method that handles the details of pipeing an input stream
	 * into an external process and copying the output to an output stream before returning.
	 *
	 * @param command   (Required) The path to the program that will be run followed by any
	 *                  command-line arguments to pass to the program.  All elements of the
	 *                  array will be interpreted as tokens separated by whitespace.
	 * @param input     (Required) The stream of data that will be sent to the external
	 *                  application.
	 * @param out		(Optional) The output stream that will hold any console output
	 *                  that is generated, if null the output will be ignored
	 * @param env       (Optional) This allows the caller to specify key value pairs that
	 *                  will be placed in the environment of the invoke tool.  This
	 *                  command parameter may be null in which case it will be ignored
	 *
	 * @return          the exit status of the external application
	 *
	 * @exception       java.lang.Exception
	 */
	public static int invokeProcessPipeInputAndReadOutputToStream(List<String> command, InputStream input, OutputStream out, Map<String,String> env)
	throws Exception
	{
	    int result = -1;
	    Process process = invokeProcessPipeInput(command, input, env);
	    try
	    {
	        try (InputStream is = process.getInputStream()){
	            readStreamIntoStream(is, out);
	        }
	    }
	    finally
	    {
	        // The process is waited on even if reading the output failed, so it is never left
	        // running when this method returns.
	        result = process.waitFor();
	    }

	    return result;
	}

	/**
	 * Convenience method that invokes an external process and converts it's
	 * console output to a string;
	 *
	 * @param command   (Required) The path to the program that will be
	 *                  run followed by any command-line arguments to pass
	 *                  to the program.  All elements of the array
	 *                  will be interpreted as tokens separated by
	 *                  whitespace.
	 * @param input     (Required) The stream of data that will be sent to the external
	 *                  application.
	 *
	 * @return          a string containing the contents of the external application's
	 *                  'console' output, so if the application returns a string to
	 *                  the console window it will also be strored here
	 *
	 * @exception       java.lang.Exception
	 */
	public static String invokeProcessPipeInputAndReadOutputIntoString(List<String> command, InputStream input)
	throws Exception
	{
		return invokeProcessPipeInputAndReadOutputIntoString(command, input, null);
	}

	public static String invokeProcessPipeInputAndReadOutputIntoString(List<String> command, InputStream input, Map<String,String> env)
	throws Exception
	{
		// These checks repeat the ones in invokeProcessPipeInput so the failure happens before any
		// buffer is allocated.
		if (command == null) throw new Exception("command is null");
		if (input == null) throw new Exception("input is null");

		ByteArrayOutputStream processOutput = ProcessUtilities.invokeProcessPipeInputAndReadOutputIntoMemory(command, input, env);

        return convertMemoryStreamToString(processOutput);
	}

	/**
	 * Kills the process only if both its id and its name match, so a reused pid held by some other
	 * program is left alone.
	 */
	public static void killProcessWithProcessIdAndName(String processId, String name) throws Exception
	{
		// A null processId throws NullPointerException here.
		processId = processId.trim();

		// Throws if the process id is not numeric
		Integer.valueOf(processId);

		// Windows terminates through WMIC, with the name and the pid combined in one WQL
		// condition.
		if (OSUtils.isWin())
		{
			List<String> command = new ArrayList<String>();
            String systemRoot = System.getenv("SystemRoot");
            // Fallback for when SystemRoot is not set in the environment.
            if (systemRoot == null) systemRoot = "C:\\Windows";
			command.add(systemRoot + "\\System32\\wbem\\WMIC.exe");
			command.add("process");
			command.add("where");
			// Escape the name so it cannot alter the WQL condition
			String quotedName = name.replace("\\", "\\\\").replace("'", "\\'");
			// processId has already been checked as an integer above, so it is placed unquoted.
			command.add("Name='" + quotedName + "' AND ProcessId=" + processId);
			command.add("call");
			command.add("terminate");
			invokeProcessAndDiscardOutput(command);
		}
		else
		{
			List<String> command = new ArrayList<String>();
			// "ps -p <pid> -o comm" prints a header line and then the command name. An unknown pid
			// prints the header only.
			command.add("ps");
			command.add("-p");
			command.add(processId);
			command.add("-o");
			command.add("comm");

			String processList = invokeProcessAndReadOutputIntoString(command);
			// Drops the header line. If there is no newline, pos is -1 and the whole text is kept.
			int pos = processList.indexOf('\n');
			processList = processList.substring(pos + 1);
			processList = processList.trim();
			// comm may be a full path on some systems, so a match on "/name" at the end is also
			// accepted. Example: "/usr/bin/foo" matches name "foo".
			if (processList.equals(name) || processList.endsWith("/" + name))
			{
				command.clear();
				command.add("kill");
				command.add(processId);
				invokeProcessAndDiscardOutput(command);
			}
		}
	}
}
