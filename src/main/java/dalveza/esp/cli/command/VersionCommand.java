/*
 * Prints the configured tool name and version, and returns false so the chain continues.
 */
package dalveza.esp.cli.command;

import dalveza.esp.cli.config.CLIConfigurator;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

public class VersionCommand implements Command {

    public boolean execute(final Context c) throws Exception {
        System.out.println(CLIConfigurator.getCLIConfiguration().getToolName() +
                           " version: " +
                           CLIConfigurator.getCLIConfiguration().getVersion());
        return false;
    }
}
