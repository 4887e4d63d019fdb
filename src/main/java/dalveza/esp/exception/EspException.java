package dalveza.esp.exception;

import java.rmi.RemoteException;

/**
 * Base exception class for ESP API methods.
 */


public class EspException extends RemoteException {
    
    /**
     * Default constructor.
     */
    public EspException() {
        // Inherits RemoteException, so every ESP exception is checked and fits remote method
        // signatures.
        super();
    }
    
    /**
     * Constructs an EspException object with a String that describes the exception.
     *
     * @param msg {@link java.lang.String}
     */
    public EspException(String msg) {
        super(msg);
    }
    
    /**
     * Constructs an EspException object with a nested exception.  (API method
     * and data validations can cause nested exceptions).
     *
     * @param cause {@link java.lang.Throwable}
     */
    public EspException(Throwable cause) {
        // Passes an empty message rather than null, so getMessage on the cause-only form does not
        // depend on the cause's text.
        super("", cause);
    }
    
    /**
     * Constructs an EspException object with a String describing the exception, and a nested exception.
     *
     * @param msg {@link java.lang.String}
     * @param cause {@link java.lang.Throwable}
     */
    public EspException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
