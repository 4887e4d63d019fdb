import dalveza.esp.cli.CommonsCLICommandDispatcher;
import dalveza.esp.cli.CommonsCLIContext;
import dalveza.esp.cli.config.CLIConfigurator;

/**
 * Example of the esp.cli framework: options and commands come from cli-example.xml (on the classpath);
 * -help and -version run their commands; -name only carries a value, which commands read from the context.
 */
public class CliExample {
    public static void main(String[] args) throws Exception {
        // Points the configurator at cli-example.xml at the classpath root; it is set before any
        // context or dispatcher is created.
        System.setProperty(CLIConfigurator.SYSTEM_CONFIG_FILE_KEY, "/cli-example.xml");
        CommonsCLIContext context = new CommonsCLIContext(args);
        new CommonsCLICommandDispatcher().dispatch(context);
    }
}
