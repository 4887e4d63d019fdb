package dalveza.esp.exception;

/**
 *
 *  This interface lets an exception suppress printing of its stack trace.
 *
 */

public interface SuppressThrowableIF {

	/**
	 * Setter for the flag indicating whether the exception should
	 * display its throwable(and its stack) or not.
	 * 
     * @param suppressThrowable true to suppress the stack trace
	 */
    public void suppressThrowable(boolean suppressThrowable);
}
