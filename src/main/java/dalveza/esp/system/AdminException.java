package dalveza.esp.system;

/**
 * Holds the user-facing message texts for admin failures. Messages with "{0}" expect the file name
 * to be filled in before display.
 */
public class AdminException extends Exception {


    
    /** Error parsing logging configuration file */
    public static final String ERR_PARSING_LOGGING_CONF         = "Error parsing logging configuration file.";
    
    /** Could not open output file for writing (missing or not writable) */
    public static final String ERR_NO_LOG_CONF_FILE             = "Internal error opening logging configuration file for output (file \"{0}\" may be missing or not writable).";
    
    /** Generic error accessing the logging configuration file */
    public static final String ERR_GENERIC_LOG_CONF             = "Internal error accessing logging configuration file.";
    
    /** Error indicating invalid string was entered */
    public static final String ERR_INVALID_MAX_BACKUP_LOGS      = "The Retained server log value must be a positive integer.";
    
    /** Error indicating invalid string was entered */
    public static final String ERR_INVALID_MAX_BACKUPS          = "Retained backups must be a positive integer.";
    
    /** Raised when trying to set directory, but not valid */
    public static final String ERR_INVALID_DIRECTORY            = "Value specified is not a valid directory.";
    
    /** Raised when trying to set directory, but no privileges to write */
    public static final String ERR_INSUFFICIENT_PRIV            = "Insufficient privileges. Cannot write to specified directory.";
    
    /** Raised if there is no admin.log file */
    public static final String ERR_NO_ADMIN_LOG                 = "Admin log does not exist.";
    
    /** Raised if there is a problem reading the admin.log file */
    public static final String ERR_READING_ADMIN_FILE           = "Could not read the admin log.";
    
    /** Error parsing a configuration file */
    public static final String ERR_PARSING_SERVER_CONF          = "Internal error parsing server configuration file.";
    
    /** Could not open output file for writing (missing or not writable) */
    public static final String ERR_NO_SERVER_CONF_FILE          = "Internal error opening server configuration file for output (file \"{0}\" may be missing or not writable).";
    
    /** Generic error accessing the server configuration file */
    public static final String ERR_GENERIC_SERVER_CONF          = "Internal error accessing server configuration file.";
    
    /** Generic error when the port is null */
    public static final String ERR_NULL_PORT                    = "Internal error. Port was null in config file.";
    
    /** Error setting the state of the server */
    public static final String ERR_SET_STATE                    = "Error setting the state of the server.";
    
    /** Error getting the state of the server */
    public static final String ERR_GET_STATE                    = "Error retrieving the state of the server.";
    
    /** Error setting the autostart value */
    public static final String ERR_SET_AUTOSTART                = "Error modifying the autostart setting of the server.";
    
    /** Error getting the autostart value */
    public static final String ERR_GET_AUTOSTART                = "Error retrieving the autostart setting of the server.";
    
    /** Error when value is improper format for port value */
    public static final String ERR_INVALID_PORT                 = "The port number value must be an integer between 1 and 65535";
    
    /** Error when the port is already in use */
    public static final String ERR_PORT_NUMBER_IN_USE           = "The port number is already in use";
    
    /** Error binding to a port for an unknown reason */
    public static final String ERR_PORT_BINDING                 = "Unknown error binding to port";
    
    /** Error when value is improper format for logging level value */
    public static final String ERR_INVALID_LOG_LEVEL            = "Specified logging level value is not valid.";
    
    /** Error when value is improper format for server state (started/stopped) */
    public static final String ERR_INVALID_SERVER_STATE         = "Specified server state value is not valid.";
    
    /** Error when value is improper format for server autostart */
    public static final String ERR_INVALID_AUTOSTART            = "Specified autostart value is not valid.";
    
    /** Prefix for unexpected errors */
    public static final String ERR_REMOTE_EXCEPTION             = "An unexpected error has occurred: ";    
    
    /** Error when the server is not started */
    public static final String ERR_SERVER_NOT_STARTED           = "The server must be started in order to perform this operation.";
    
    /** Error when the espsvc service is not installed */
    public static final String ERR_WINDOWS_SVC_NOT_INSTALLED    = "The espsvc used to start and stop the server is not installed.";
    
    /** Error when the espsvc binary cannot be found */
    public static final String ERR_WINDOWS_SVC_NOT_FOUND        = "The espsvc binary used to start and stop the server cannot be found.";

    /** Error when the admin server binary cannot be found */
    public static final String ERR_WINDOWS_ADM_SVC_NOT_FOUND    = "The binary used to start and stop the admin server cannot be found.";
    
    /** Error when there is no backup specified in the properties, but a backup is requested. */
    public static final String ERR_NO_BACKUP_SPEC    = "No backup spec was specified.";

    /** Error when there is no repository specified in the properties. */
    public static final String ERR_NO_REPO_SPEC    = "No repository spec was specified.";

    /** Error when there is no database specified in the properties. */
    public static final String ERR_NO_DB_SPEC    = "No database spec was specified.";

    /** Error when there is no backup specified in the properties, but a backup is requested. */
    public static final String ERR_NO_OPT_SPEC    = "No backup spec was specified.";

    /** General error in the spec for the backup/repository/etc data in the properties file */
    public static final String ERR_GENERAL_SPECS    = "There was an error parsing the parameters from the properties file.";

    /** Error when the bonjour name doesn't have a valid value */
    public static final String ERR_BONJOUR_NAME  = "The server name must be non-null and less than 64 bytes long.";
    
    /** Error when the request has insufficient privileges */
    public static final String ERR_INSUFFICIENT_PRIVS  = "Insufficient privileges.";
    
    /** Error when supplied with invalid credentials. */
    public static final String ERR_INVALID_CREDENTIALS  = "Invalid Credentials.";
    
    // Methods ................................................................

    /** Constructor */
    public AdminException()  {                super(); }
    
    /** Constructor */
    public AdminException(String msg){        super(msg); }
    
    /** Constructor */
    public AdminException(Throwable t) {      super(t); }
    
    /** Constructor */
    public AdminException(String msg, Throwable t) {  super(msg, t); }
    
    /**
     * Always throws; it never returns normally. The message is prefixed with "InvalidParameter: ".
     */
    public static void invalidParameter (String message) throws AdminException{
        throw new AdminException("InvalidParameter: " + message);
    }

    /**
     * Always throws; it never returns normally. The message is prefixed with "InternalError: ".
     */
    public static void internalError (String message) throws AdminException{
        throw new AdminException("InternalError: " + message);
    }

}// end class AdminException
