package dalveza.esp.exception;

/**
 * Exception class that can be used to indicate that the server has encountered what it considers to be an
 * unrecoverable internal error.
 */
public class InternalServerException extends EspException {

    /**
     * Default constructor.
     */
    public InternalServerException() {
        // Extends EspException directly, so its stack trace is always printed, unlike the
        // suppressing subclasses.
        super();
    }

    /**
     * Constructs an InternalServerException object with a String that describes the exception.
     *
     * @param msg {@link java.lang.String}
     */
    public InternalServerException(String msg) {
        super(msg);
    }

    /**
     * Constructs an InternalServerException object with a nested exception.
     *
     * @param cause {@link java.lang.Throwable}
     */
    public InternalServerException(Throwable cause) {
        // Delegates to EspException, which supplies an empty message alongside the cause.
        super(cause);
    }

    /**
     * Constructs an InternalServerException object with a String describing the exception, and a nested exception.
     *
     * @param msg {@link java.lang.String}
     * @param cause {@link java.lang.Throwable}
     */
    public InternalServerException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
