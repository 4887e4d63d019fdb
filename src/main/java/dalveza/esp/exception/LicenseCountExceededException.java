package dalveza.esp.exception;

/**
 * This exception is thrown when the user attempts to exceed the number of licensed Users.
 *
 */
public class LicenseCountExceededException extends SuppressThrowableEspException {

    /**
     * Suppresses its stack trace by default, like the other SuppressThrowableEspException
     * subclasses.
     */
    public LicenseCountExceededException() {
        super();
    }

    public LicenseCountExceededException(String msg) {
        super(msg);
    }

    public LicenseCountExceededException(Throwable cause) {
        super(cause);
    }

    public LicenseCountExceededException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
