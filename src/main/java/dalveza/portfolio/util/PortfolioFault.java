/*
 * A checked exception that is reported as a SOAP fault named PortfolioFault. Its message comes
 * from a FaultCode, a FaultType token, or another exception's message. FaultType pairs each
 * constant with a token that both token() and toString() return, and the constructors use that
 * token as the message text.
 */
package dalveza.portfolio.util;

import dalveza.portfolio.server.dto.FaultCode;

import javax.xml.ws.WebFault;

/**
 *     Portfolio WebService SOAP Fault exception.
 */
@WebFault(name = "PortfolioFault")
public class PortfolioFault extends Exception
{
    private static final long serialVersionUID = -8698496616132852489L;

    public static enum FaultType
    {
        eInvalidSessionId("Invalid session id."),
        eInvalidCredentials("Credentials are not valid."),
        eCatalogAlreadyExists("Catalog already exists"),
        eInvalidParameters("Invalid Parameters"),
        eInsufficientPrivileges("Insufficient Privileges"),
        eNotSerialized("NotSerialized"),
        eAdminMode("Catalog is in admin mode"),
        eInvalidPath("invalid path format"),
        eLicenseCountExceeded("The license count for the server has been exceeded."),
        eExpiredDemoLicense("Demo license has expired."),
        eOperationTimedOut("OperationTimedOut"),
        eInaccessibleOriginal("Orignal cannot be accessed."),
        eInaccessiblePreview("Preview cannot be accessed."),
        eUnexpectedError("An internal error occurred. "),
        eUnsupportedType("Previews are not supported for the specified asset type."),
        eCatalogNotFound("The catalog specified cannot be found."),
        eAssetNotFound("The specified asset cannot be found."),
        ePreviewGenerationError("There was an error generating the preview."),
        eAlreadyExists("AlreadyExists"),
        eMetadataEmbeddingFailed("MetadataEmbeddingFailed"),
        eNotFound("NotFound"),
    	eServiceUnavailable("ServiceUnavailable"),
    	eOperationInvalid("OperatonInvalid"),
    	identitySeiUnavailable("IdentitySeiUnavailable");
        
        private String token;
        FaultType(String token)
        { this.token = token; }
        public String token() { return token; }
        /**
         * Returns the token, not the constant name, so code that needs the constant name must call
         * name().
         */
        public String toString() { return token; }
    }

    /**
     * The message is fc.toString(), so a null fc throws NullPointerException.
     */
    public PortfolioFault(FaultCode fc, Throwable t)
    { super(fc.toString(), t); }

    public PortfolioFault(FaultType ft, Throwable t)
    { super(ft.toString(), t); }

    public PortfolioFault(FaultType ft)
    { super(ft.toString()); }

    /**
     * The message is the token, a space, then msg; eInvalidPath with "a/b" gives "invalid path
     * format a/b".
     */
    public PortfolioFault(FaultType ft, String msg)
    { super(ft.toString() + " " + msg); }

    /**
     * Only the message of e is kept; e is not attached as the cause.
     */
    public PortfolioFault(Exception e) 
    { super(e.getMessage()); }
}
