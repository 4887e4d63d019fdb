/*
 * Works out how many processors to give a media engine. getTotalSystemMemory reads physical memory
 * by running an operating-system command, and computeNumberOfProcessors turns a hardware thread
 * count and that memory figure into a processor count, capping a built-in engine by memory.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import dalveza.portfolio.util.ProcessUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedMediaEngineUtils
{
	private static final Logger log = LoggerFactory.getLogger(SharedMediaEngineUtils.class);

    private static final double ONE_GB = 1073741824;

    public static int computeNumberOfProcessors(int hardwareThreads, long systemMemory, boolean isExternal)
    {
        // Memory is rounded to whole gigabytes first: 8589934592 bytes gives 8, so with 16
        // hardware threads a built-in engine gets 4 processors, and below 1.5 GB the result is 0;
        // an external engine always keeps hardwareThreads.
        int systemMemoryGB = (int)Math.round(systemMemory / ONE_GB);

        int result = hardwareThreads;
        if (!isExternal)
        {
            // At most one processor per two gigabytes of memory
            int half = systemMemoryGB / 2;
            if (half < hardwareThreads)
            {
                log.info("Throttling builtin media engine down to " + half + " processors from " + result + " + due to memory");
                result = half;
            }
        }

        return result;
    }

    public static long getTotalSystemMemory()
	{
		// Returns 0 when the command fails or its output does not parse, after logging the raw
		// output.
		long result = 0;

		String processOutput = "";
		try
		{
			List<String> command = new ArrayList<String>();
			if (!SystemUtils.IS_OS_WINDOWS)
			{
				command.add("bash");
				command.add("-c");
				command.add("sysctl -a | grep hw\\.memsize | cut -d ' ' -f 2");
				processOutput = ProcessUtilities.invokeProcessAndReadOutputIntoString(command);
				result = Long.valueOf(processOutput.trim());
			}
			else
			{
				command.add("wmic");
				command.add("ComputerSystem");
				command.add("get");
				command.add("TotalPhysicalMemory");
				processOutput = ProcessUtilities.invokeProcessAndReadOutputIntoString(command);
				// Only lines starting with a digit are counted, which skips the column header;
				// every such line is added to the total.
				String[]array = processOutput.split("\n");
				for (String s : array)
				{
					if (s.length() > 0 && s.charAt(0) >= '0' && s.charAt(0) <= '9')
					{
						result += Long.valueOf(s.trim());
					}
				}
			}
		}
		catch (Exception ex)
		{
			log.error("Unable to retrieve system memory: " + processOutput, ex);
		}

		return result;
	}
}
