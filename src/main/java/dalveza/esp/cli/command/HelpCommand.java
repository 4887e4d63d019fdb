/*
 * Prints the tool's help listing from the configured options. It splits the options into commands
 * and options by whether the description contains "[ Option ]". It sorts each group by name,
 * ignoring case, and prints each non-empty group under a heading with the tool name. Each entry is
 * "-name", padded to a fixed column, then the description.
 */
package dalveza.esp.cli.command;

import dalveza.esp.cli.config.CLIConfigurator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class HelpCommand implements Command {

    static final String ARG_DESC_SUBSTRING = "[ Option ]";
    static final String OPT_PREFIX = "-";
    static final int OPT_FIELD_WIDTH = 20;

    class OptComparator implements Comparator<Option> {
        @Override
        public int compare(Option o1, Option o2) {
            return o1.getOpt().compareToIgnoreCase(o2.getOpt());
        }
    }

    OptComparator optComparator = new OptComparator();

    public boolean execute(final Context c) throws Exception {

        final Options opts = CLIConfigurator.getCLIConfiguration().getOptions();
        final Collection<Option> optsCollection = opts.getOptions();

        final ArrayList<Option> commandOpts = new ArrayList<Option>();
        final ArrayList<Option> argOpts = new ArrayList<Option>();

        for (Option opt : optsCollection) {

            // The built-in "force" option carries this marker and so is listed under OPTIONS,
            // while "help" is listed under COMMANDS.
            if (opt.getDescription().contains(ARG_DESC_SUBSTRING)) {
                argOpts.add(opt);
            } else {
                commandOpts.add(opt);
            }
        }

        Collections.sort(commandOpts, optComparator);
        Collections.sort(argOpts, optComparator);

        if (commandOpts.size() > 0) {

            System.out.println();
            System.out.println(CLIConfigurator.getCLIConfiguration().getToolName() + " COMMANDS:");

            for (Option opt : commandOpts) {
                printOptionHelp(opt);
            }
        }

        if (argOpts.size() > 0) {

            System.out.println();
            System.out.println(CLIConfigurator.getCLIConfiguration().getToolName() + " OPTIONS:");

            for (Option opt : argOpts) {
                printOptionHelp(opt);
            }
        }

        System.out.println();

        // Returning true ends the chain, so no command after help runs.
        return true;
    }

    /**
     * This builder is shared by the instance and cleared at the start of each call, so calls must
     * not overlap.
     */
    private StringBuilder optHelpBuilder = new StringBuilder();

    void printOptionHelp(final Option opt) {

        optHelpBuilder.setLength(0);

        optHelpBuilder.append(OPT_PREFIX);
        optHelpBuilder.append(opt.getOpt());
        
        // The padding is measured from the name alone. For "help" it is 20 - 4 = 16 spaces, so the
        // description starts after 21 characters. A name of 20 or more characters still gets one
        // space.
        int padLength = (OPT_FIELD_WIDTH - opt.getOpt().length());

        if (padLength <= 0) {
            padLength = 1;
        }

        for (int n = 0; n < padLength; n++) {
            optHelpBuilder.append(" ");
        }

        optHelpBuilder.append(opt.getDescription());

        System.out.println(optHelpBuilder.toString());
    }
}
