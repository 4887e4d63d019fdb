/*
 * Holds the command-line setup built from the configuration file. It keeps the parser options, the
 * kind of each option, and a catalog mapping control-option names to command instances. The
 * constructor always registers "help" (control, running HelpCommand) and "force" (value only).
 * Further options arrive through addControlOption and addValueOption. All names are lowercased
 * before storage, which is why the context lowercases dash arguments.
 */
package dalveza.esp.cli.config;

import dalveza.esp.cli.OptionType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.chain.Catalog;
import org.apache.commons.chain.Command;
import org.apache.commons.chain.impl.CatalogBase;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class CLIConfiguration {

    private Options options = new Options();
    /**
     * Keys are lowercase option names. getOptionType returns null for a name that was never added.
     */
    private Map<String, OptionType> optionTypeMap = new HashMap<String, OptionType>();
    private Catalog catalog = new CatalogBase();

    private String toolName;
    private String version;

    public CLIConfiguration() {
        addBuiltInOptions();
    }
    
    public void setToolName(final String name) {
        this.toolName = name;
    }

    public String getToolName() {
        return this.toolName;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    public Options getOptions() {
        return options;
    }

    public OptionType getOptionType(final String name) {
        return optionTypeMap.get(name);
    }

    public Command getCommandForOptionName(final String optionName) {
        return catalog.getCommand(optionName);
    }

    /**
     * Counts the catalog entries by walking its name iterator.
     */
    public int getCatalogSize() {
        final Iterator commandNames = catalog.getNames();
        int size = 0;
        while (commandNames.hasNext()) {
            commandNames.next();
            size++;
        }
        return size;
    }


    public void addControlOption(final String name,
                                 final boolean hasArgs,
                                 final String description,
                                 final boolean required,
                                 final String className) {

        final Option o = new Option(name.toLowerCase(), hasArgs, description);
        o.setRequired(required);

        // The command is built before anything is registered, so a bad class name throws before
        // the option, catalog entry or type is recorded.
        final Command command = makeCommand(className);

        // Only control options get a catalog entry, so the dispatcher finds a command for them and
        // skips value options.
        catalog.addCommand(name.toLowerCase(), command);

        options.addOption(o);
        optionTypeMap.put(name.toLowerCase(), OptionType.control);
    }

    public void addValueOption(final String name,
                               final boolean hasArgs,
                               final String description,
                               final boolean required) {
        final Option o = new Option(name.toLowerCase(), hasArgs, description);
        o.setRequired(required);
        options.addOption(o);
        optionTypeMap.put(name.toLowerCase(), OptionType.value);
    }


    private void addBuiltInOptions() {

        final Option help = new Option("help",
                                       false,
                                       "print this message");

        options.addOption(help);
        catalog.addCommand("help", makeCommand("dalveza.esp.cli.command.HelpCommand"));
        optionTypeMap.put("help", OptionType.control);

        // This description contains "[ Option ]", which places it in the OPTIONS group of the help
        // output.
        final Option force = new Option("force",
        				false,
        				"[ Option ] Suppress all user prompts.");
        options.addOption(force);
        optionTypeMap.put("force", OptionType.value);

    }

    private static Command makeCommand(final String className) {

        Command command = null;

        try {
            // Creates the command through its no-argument constructor. A missing class, failed
            // construction or a class that is not a Command all end up as the RuntimeException
            // below.
            command = (Command) Class.forName(className).newInstance();
        } catch (Exception cnfe) {
            throw new RuntimeException();
        }

        return command;
    }
}
