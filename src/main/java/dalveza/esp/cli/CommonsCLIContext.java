/*
 * Parses the program arguments against the configured options and keeps the result as entries in a
 * chain context. The constructor lowercases every dash-prefixed argument, parses with a GNU-style
 * parser, and stores the parsed command line under a fixed key. It also stores each option's value
 * under the option's own name. The accessors then answer questions such as verbosity, force and
 * option presence from those stored entries.
 */
package dalveza.esp.cli;

import dalveza.esp.cli.config.CLIConfigurator;

import java.util.Map;

import org.apache.commons.chain.impl.ContextBase;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.ParseException;

public class CommonsCLIContext extends ContextBase {

    public static final String COMMAND_LINE_KEY = "dalveza.esp.cli.command-line";    
    public static final String VERBOSE = "verbose";
    public static final String FORCE = "force";
    public static final String RESULT_MESSAGE_MAP_KEY = 
    	"dalveza.esp.cli.result-map";

    /**
     * This is the caller's array itself, so the lowercasing in the constructor is visible to the
     * caller.
     */
    String[] args;

    public String[] getArgs() {    
        return this.args;
    }

    public CommonsCLIContext(final String[] args) {

        this.args = args;
        for (int argIndex = 0; argIndex < this.args.length; argIndex++) {
           // Option names are registered in lowercase, so "-HELP" becomes "-help" and matches.
           // Arguments without a dash keep their case.
           if (this.args[argIndex].startsWith("-")) {
               this.args[argIndex] = this.args[argIndex].toLowerCase();
           }
        }

        final CommandLineParser parser = new GnuParser();
        CommandLine line = null;
        try {
            line = parser.parse(CLIConfigurator.getCLIConfiguration().getOptions(),
                                this.args); 
        } catch (ParseException pe) {
            System.err.println("Parsing failed.  Reason: " + pe.getMessage());
            // A parse failure, such as an unknown or missing required option, ends the process
            // with status 1.
            System.exit(1);
        }

        put(COMMAND_LINE_KEY, line);

        for (Option option : getCommandLineOptions()) {
            // For example, "-verbose true" stores "true" under "verbose", which verbose() then
            // reads.
            put(option.getOpt(), option.getValue());
        }
    }

    public boolean verbose() {
        // Reads the stored value as text. It is true only for "true" in any case; a missing key
        // yields false.
        return Boolean.parseBoolean((String) get(VERBOSE));
    }

    public boolean force() {
    	// Only the presence of -force matters, not any value given with it.
    	return containsOption(FORCE);
    }

    private CommandLine getCommandLine() {
        
        final Object o = get(COMMAND_LINE_KEY);
        if (null != o) {
            return (CommandLine) o;
        } else {
            return null;
        }
    }

    public boolean containsOption(final String optionName) {
        
        if (null == optionName) {
            return false;
        }

        final Option[] options = getCommandLineOptions();

        for (Option o : options) {
            if (o.getOpt().equals(optionName)) {
                return true;
            }
        }

        return false;
    }
	    

    /**
     * Convenience method.
     */
    public Option[] getCommandLineOptions() {
        
        final CommandLine cl = getCommandLine();

        if (null != cl) {
            return cl.getOptions();
        } else {
            return null;
        }
    }

    /**
     * Holds whatever map a caller stored through setResultMessageMap; it is null until one is set.
     */
    public Map getResultMap() {
    	return (Map) get(RESULT_MESSAGE_MAP_KEY);
    }

    public void setResultMessageMap(final Map resultMap) {
    	put(RESULT_MESSAGE_MAP_KEY, resultMap);
    }
}
