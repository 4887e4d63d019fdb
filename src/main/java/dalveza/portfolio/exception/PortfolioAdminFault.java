/*
 * Checked exception for admin-facing errors, carrying a message, an optional cause and an optional
 * FaultCode. Each static helper builds one with a fixed message or prefix and throws it, so
 * callers write them as statements that never return normally.
 */
package dalveza.portfolio.exception;

import dalveza.esp.exception.InvalidCredentialsException;
import dalveza.esp.exception.SerialNumberException;
import dalveza.portfolio.server.dto.FaultCode;

public class PortfolioAdminFault extends Exception
{
    private static final long serialVersionUID = 8892724275702816825L;

    /**
     * Set only by the message-and-FaultCode constructor; it stays null with every other
     * constructor.
     */
    private FaultCode faultCode;

    public PortfolioAdminFault(String message, Throwable t)
    {
        super(message, t);
    }

    public PortfolioAdminFault(String message)
    {
        super(message);
    }

    public PortfolioAdminFault(String message, FaultCode fc)
    {
        super(message);
        this.faultCode = fc;
    }

    public PortfolioAdminFault()
    {
        super();
    }

    public FaultCode getFaultCode()
    {
        return faultCode;
    }

    public static void invalidSession(InvalidCredentialsException ice) throws PortfolioAdminFault
    {
        throw new PortfolioAdminFault("Invalid session id.", ice);
    }

    public static void invalidCredentials(InvalidCredentialsException ice) throws PortfolioAdminFault
    {
        throw new PortfolioAdminFault("Credentials are not valid.", ice);
    }

    public static void internalException( Exception e ) throws PortfolioAdminFault
    {
        // Reuses the wrapped exception's message, which may be null.
        throw new PortfolioAdminFault( e.getMessage(), e );
    }

    public static void invalidParameter(String message) throws PortfolioAdminFault
    {
        throw new PortfolioAdminFault("InvalidParameter: " + message);
    }

    public static void internalError(String message) throws PortfolioAdminFault
    {
        throw new PortfolioAdminFault("InteneralError: " + message);
    }

    /**
     * Takes the message from sne.detail when present, otherwise from sne itself. It throws the
     * "not permitted" fault only when that text contains the phrase. Every other case, including
     * no message at all, becomes "Serial number is invalid."
     */
    public static void invalidSerialNumber(SerialNumberException sne) throws PortfolioAdminFault
    {
        String message = null;

        if ( sne.detail != null )
        {
            message = sne.detail.getMessage();
        }

        if ( message == null )
        {
            message = sne.getMessage();
        }

        if ( message != null && message.contains("Serial number is not permitted") )
        {
            throw new PortfolioAdminFault("Serial number is not permitted", sne);
        }

        throw new PortfolioAdminFault("Serial number is invalid.", sne);
    }
}
