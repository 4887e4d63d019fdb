/*
 * Persistence-layer exception type whose four constructors each pass their arguments unchanged to
 * the matching PersistenceException constructor.
 */
package dalveza.esp.exception;

public class ConcurrencyException extends PersistenceException {

    public ConcurrencyException() {
        super();
    }

    public ConcurrencyException(String msg) {
        super(msg);
    }

    public ConcurrencyException(Throwable cause) {
        super(cause);
    }

    public ConcurrencyException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
