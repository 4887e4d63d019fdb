/*
 * Runs the commands mapped to the parsed command-line options as one chain. It first rejects any
 * option entered twice, then looks up a command for each distinct option name and executes the
 * chain on the context. Options with no mapped command are skipped.
 */
package dalveza.esp.cli;

import dalveza.esp.cli.config.CLIConfigurator;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.impl.ChainBase;
import org.apache.commons.cli.Option;

public class CommonsCLICommandDispatcher {

    public void dispatch(final CommonsCLIContext context) throws Exception {

        final ChainBase chain = new ChainBase();
        final Set<String> names = new LinkedHashSet<String>();

        for (Option o : context.getCommandLineOptions()) {
        	// Set.add returns false on a repeat, so a second -x stops the dispatch before any
        	// command runs.
        	if (!names.add(o.getOpt())) {
        		System.out.println(
           				"Multiple -" + o.getOpt() + " options were " +
           				"entered on the command line. You may only enter one.");
        		return;
        	}
        }

        // The set keeps insertion order, so commands run in their command-line order.
        for (String name : names) {
            final Command cmd = 
                CLIConfigurator.getCLIConfiguration().getCommandForOptionName(name);
            if (null != cmd) {
                chain.addCommand(cmd);
            }
        }

        // Each command in the chain receives the same context; a command returning true stops the
        // rest.
        chain.execute(context);
    }
}
