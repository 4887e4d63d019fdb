package dalveza.esp.system;

import dalveza.esp.exception.EspException;

/**
 * Configuration failure type. Several message texts match those in AdminException, so a change to
 * one copy does not reach the other.
 */
public class ConfigException extends EspException {

    private static final long serialVersionUID = 6283070569508699289L;
    
    // Static ..................................................................
    
    /** Error parsing logging configuration file */
    public static final String ERR_PARSING_LOGGING_CONF = "Error parsing logging configuration file.";
    
    /** Error parsing a configuration file */
    public static final String ERR_PARSING_SERVER_CONF = "Internal error parsing server configuration file.";
    
    /** Could not open output file for writing (missing or not writable) */
    public static final String ERR_NO_SERVER_CONF_FILE = "Internal error opening server configuration file for output (file \"{0}\" may be missing or not writable).";
    
    /** Generic error accessing the server configuration file */
    public static final String ERR_GENERIC_SERVER_CONF = "Internal error accessing server configuration file.";

    /** Generic error when the port is null */
    public static final String ERR_NULL_PORT = "Internal error. Port was null in config file.";

    // Methods ................................................................
    
    /** constructor */
    public ConfigException(){super();}
    
    /** constructor */
    public ConfigException(String msg){super(msg);}
    
    /** constructor */
    public ConfigException(Throwable t){super(t);}
    
    /** constructor */
    public ConfigException(String msg, Throwable t){ super(msg, t);}

}// end class ConfigException
