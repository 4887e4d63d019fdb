/*
 * A checked exception that carries only a message; none of the code here throws it.
 */
package dalveza.esp.cli.config;

public class ConfigurationException extends Exception {

    public ConfigurationException(final String msg) {
        super(msg);
    }
}
