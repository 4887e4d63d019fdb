package dalveza.esp.exception;

/**
 * Exception class that should be thrown when parameter data to a method is not correct.
 *
 */
public class InvalidParameterDataException extends EspException {

    /**
     * Plain EspException, so its stack trace is printed normally.
     */
    public InvalidParameterDataException() {
        super();
    }

    public InvalidParameterDataException(String msg) {
        super(msg);
    }

    public InvalidParameterDataException(Throwable cause) {
        super(cause);
    }

    public InvalidParameterDataException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
