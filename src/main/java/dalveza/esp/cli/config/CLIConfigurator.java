/*
 * Loads the single CLIConfiguration once, when the class is first used. The static block reads the
 * classpath resource named by a system property into memory and parses it with a Digester whose
 * rules build the configuration. Any missing property, missing resource, read error or parse error
 * prints a message and exits the process with -1. getCLIConfiguration then returns that shared
 * instance to the dispatcher, context and commands.
 */
package dalveza.esp.cli.config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class CLIConfigurator {

    public static final String SYSTEM_CONFIG_FILE_KEY = 
        "estensis.esp.cli.config-file";
    
    private static final CLIConfiguration CLI_CONFIG;

    static {

        final Digester digester = new Digester();
        // The rules must be in place before parse; otherwise getRoot would have no object to
        // return.
        addRules(digester);

        final String configFile = System.getProperty(SYSTEM_CONFIG_FILE_KEY);

        if (null == configFile) {
            System.out.println("Configuration file was not defined.");
            System.exit(-1);
        }


        try {

            final InputStream in =
                CLIConfigurator.class.getResourceAsStream(configFile);

            if (null != in) {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
                // The stream is copied 100 bytes at a time until read returns -1, and the
                // collected bytes are decoded with the platform default charset.
                final int maxBytes = 100;
                final byte[] buf = new byte[maxBytes];
                
                int nread = -1;
                
                while (true) {
                    
                    nread = in.read(buf);
                    
                    if (nread == -1) {
                        break;
                    } else {
                        baos.write(buf, 0, nread);
                    }
                }
                
                in.close();

                final Reader reader = new StringReader(baos.toString());
                digester.parse(reader);

            } else {
                System.out.println("Cannot find configuration file: " + configFile);
                System.exit(-1);
            }

        } catch (IOException ioe) {
            System.out.println("Error reading input file:" + ioe.getMessage());
            System.exit(-1);
        } catch (SAXException se) {
            System.out.println("Error parsing input file: " + se.getMessage());
            // A command-class that fails to load surfaces from the rule call as a SAX error whose
            // message can end in ": null", hence the hint.
            if (se.getMessage().endsWith(": null")) {
                System.out.println("Note: this may actually indicate a bad <command-class> value");
            }
            System.exit(-1);
        }

        CLI_CONFIG = (CLIConfiguration) digester.getRoot();
    }

    public static CLIConfiguration getCLIConfiguration() {
        return CLI_CONFIG;
    }

    private static void addRules(final Digester digester) {
        // The root element creates the CLIConfiguration, whose constructor already adds the
        // built-in help and force options.
        digester.addObjectCreate("command-line-config",
                                 CLIConfiguration.class);

        digester.addCallMethod("command-line-config/tool-name",
        		       "setToolName", 0);

        digester.addCallMethod("command-line-config/version",
        		       "setVersion", 0);

		// The Boolean slots receive the attribute text converted by Digester, so
		// has-argument="true" becomes true. The five parameters follow the order of
		// addControlOption.
		Class[] cParamTypes = new Class[] {String.class,
                                           Boolean.class,
                                           String.class,
                                           Boolean.class,
                                           String.class};
        
        digester.addCallMethod("command-line-config/control-option",
                               "addControlOption", 5, cParamTypes);
        digester.addCallParam("command-line-config/control-option", 0, "name");
        digester.addCallParam("command-line-config/control-option", 1, "has-argument");
        // Parameters 2 and 4 come from the body text of the child elements, while the others come
        // from attributes of control-option.
        digester.addCallParam("command-line-config/control-option/description", 2);
        digester.addCallParam("command-line-config/control-option", 3, "required");
        digester.addCallParam("command-line-config/control-option/command-class", 4);

        Class[] vParamTypes = new Class[] {String.class,
                                           Boolean.class,
                                           String.class,
                                           Boolean.class};

        // Value options use the same layout without command-class, so they get no catalog command.
        digester.addCallMethod("command-line-config/value-option",
                               "addValueOption", 4, vParamTypes);
        digester.addCallParam("command-line-config/value-option", 0, "name");
        digester.addCallParam("command-line-config/value-option", 1, "has-argument");
        digester.addCallParam("command-line-config/value-option/description", 2);
        digester.addCallParam("command-line-config/value-option", 3, "required");
    }
}
