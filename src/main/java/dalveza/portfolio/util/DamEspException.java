package dalveza.portfolio.util;

import dalveza.esp.exception.EspException;
import dalveza.portfolio.server.dto.FaultCode;

/**
 * Checked ESP exception that carries the Portfolio FaultCode a client matches on.
 */
public class DamEspException extends EspException {

    private final FaultCode faultCode;

    public DamEspException(FaultCode faultCode, String msg) {
        super(msg);
        this.faultCode = faultCode;
    }

    public DamEspException(FaultCode faultCode, String msg, Throwable cause) {
        super(msg, cause);
        this.faultCode = faultCode;
    }

    public FaultCode getFaultCode() {
        return faultCode;
    }

    /**
     * Passes a DamEspException on as it is; any other exception becomes an UnexpectedError with
     * the original as its cause.
     */
    public static DamEspException damEspExceptionForException(Exception e) {
        if (e instanceof DamEspException) {
            // Returned as is, keeping its fault code and stack trace.
            return (DamEspException) e;
        }
        // The message is null when e has none; e stays reachable as the cause.
        return new DamEspException(FaultCode.UnexpectedError, e.getMessage(), e);
    }
}
