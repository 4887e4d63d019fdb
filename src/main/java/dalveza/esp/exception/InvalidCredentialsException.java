package dalveza.esp.exception;

/**
 * Exception class that should be thrown when a user could not be
 * authenticated properly (wrong password, etc.).
 */

public class InvalidCredentialsException extends SuppressThrowablePersistenceException {

    /** Default constructor. */
    public InvalidCredentialsException() {
        // Suppression is on by default through the base class, so a failed login prints no stack
        // trace unless suppressThrowable(false) is called.
        super();
    }

    /**
     * Constructs an InvalidCredentialsException object with a String that describes the exception.
     *
     * @param msg {@link java.lang.String}
     */
    public InvalidCredentialsException(String msg) {
        super(msg);
    }

    /**
     * Constructs an InvalidCredentialsException object with a nested
     * exception. Nested exceptions can represent other exceptions that
     * may have been thrown while processing the method call.
     *
     * @param cause {@link java.lang.Throwable}
     */
    public InvalidCredentialsException(Throwable cause) {
        // Goes through the persistence base with an empty message, so getMessage here does not
        // come from the cause.
        super(cause);
    }

    /**
     * Constructs an InvalidCredentialsException object with a String describing the exception,
     * and a nested exception.  Nested exceptions can represent other exceptions that may have
     * been thrown while processing the method call.
     *
     * @param msg {@link java.lang.String}
     * @param cause {@link java.lang.Throwable}
     */
    public InvalidCredentialsException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
