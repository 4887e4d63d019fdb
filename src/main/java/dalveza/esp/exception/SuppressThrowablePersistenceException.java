package dalveza.esp.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This is a convenience base class for exceptions that we would like to throw
 * but have the smallest possible visible effect on the client.
 */
public abstract class SuppressThrowablePersistenceException extends PersistenceException implements SuppressThrowableIF {

	/**
	 * Defaults to true, matching SuppressThrowableEspException.
	 */
	protected boolean suppressThrowable = true;


    /** Default constructor. */
    public SuppressThrowablePersistenceException() {
        super();
    }

    /**
     * Constructs a SuppressThrowablePersistenceException object with a String that describes the exception.
     *
     * @param msg {@link java.lang.String}
     */
    public SuppressThrowablePersistenceException(String msg) {
        super(msg);
    }

    /**
     * Constructs a SuppressThrowablePersistenceException object with a nested exception.
     *
     * @param cause {@link java.lang.Throwable}
     */
    public SuppressThrowablePersistenceException(Throwable cause) {
        // Empty message rather than null, so the cause-only form behaves like the message form.
        super("", cause);
    }

    /**
     * Constructs a SuppressThrowablePersistenceException object with a String describing the exception, and a nested exception.
     *
     * @param msg {@link java.lang.String}
     * @param cause {@link java.lang.Throwable}
     */
    public SuppressThrowablePersistenceException(String msg, Throwable cause) {
        super(msg, cause);
    }

	//Overrides
	public void suppressThrowable(boolean suppressThrowable) {
		this.suppressThrowable = suppressThrowable;
	}
	
	//Overrides
	public void printStackTrace()  {
		if (!suppressThrowable) {
			super.printStackTrace();
		}
	}
	
	//Overrides
	public void printStackTrace(PrintStream s) {
		if (!suppressThrowable) {
			super.printStackTrace(s);
		}
	}
	
	//Overrides
	public void printStackTrace(PrintWriter s)  {
		if (!suppressThrowable) {
			super.printStackTrace(s);
		}
	}
}
