package dalveza.esp.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Convenience base class for EspExceptions whose stack trace is not
 * printed unless suppression is turned off.
 */
public abstract class SuppressThrowableEspException extends EspException implements SuppressThrowableIF {

    /**
     * Starts true, so every new instance stays silent until a caller turns suppression off.
     */
    protected boolean suppressThrowable = true;


    /** Default constructor. */
    public SuppressThrowableEspException() {
        super();
    }

    /**
     * Constructs a SuppressThrowableEspException object with a String that describes the exception.
     *
     * @param msg {@link java.lang.String}
     */
    public SuppressThrowableEspException(String msg) {
        super(msg);
    }

    /**
     * Constructs a SuppressThrowableEspException object with a nested exception.
     *
     * @param cause {@link java.lang.Throwable}
     */
    public SuppressThrowableEspException(Throwable cause) {
        super("", cause);
    }

    /**
     * Constructs a SuppressThrowableEspException object with a String describing the exception, and a nested exception.
     *
     * @param msg {@link java.lang.String}
     * @param cause {@link java.lang.Throwable}
     */
    public SuppressThrowableEspException(String msg, Throwable cause) {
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
