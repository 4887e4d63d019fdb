package dalveza.esp.exception;

/**
 * Exception class thrown by the ESP API if a serial number that was
 * supplied was invalid.
 */
public class SerialNumberException extends EspException {

    public SerialNumberException() {
        super();
    }

    public SerialNumberException(String msg) {
        super(msg);
    }

    public SerialNumberException(Throwable cause) {
        // Passes an empty message explicitly; EspException(Throwable) does the same.
        super("", cause);
    }

    public SerialNumberException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
