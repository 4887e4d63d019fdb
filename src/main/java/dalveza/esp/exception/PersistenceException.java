/*
 * Adds no state of its own: each constructor passes its message and cause straight to
 * EspException, so callers can catch persistence failures by type.
 */
package dalveza.esp.exception;

/**
 * Failure to read or write persisted data.
 */
public class PersistenceException extends EspException {

    public PersistenceException() {
        super();
    }

    public PersistenceException(String msg) {
        super(msg);
    }

    public PersistenceException(Throwable cause) {
        super(cause);
    }

    public PersistenceException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
