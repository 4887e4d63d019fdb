/*
 * The two kinds of configured option: command-running or value-only.
 */
package dalveza.esp.cli;

public enum OptionType {
    control,
    value
}
