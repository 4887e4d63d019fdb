/*
 * Defines two constants, name and userName, whose name() strings match their lowercase spelling.
 */
package dalveza.portfolio.server.dto;

public enum ActionKey {

    name, userName
}
