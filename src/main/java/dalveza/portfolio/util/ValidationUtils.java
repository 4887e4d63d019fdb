/*
 * Argument checks that turn a bad request value into a DamEspException with
 * FaultCode.InvalidParameters and a message naming the parameter; each method returns normally
 * when the value passes.
 */
package dalveza.portfolio.util;

import dalveza.esp.util.UUID;
import dalveza.portfolio.server.dto.FaultCode;

public class ValidationUtils
{
    public static void checkNullParameter(Object param, String name) throws DamEspException
    {
        if (null == param)
        {
            throw new DamEspException(FaultCode.InvalidParameters, name + " cannot be null");
        }
    }

    public static double checkDoubleParameter(String value, String name) throws DamEspException
    {
        try
        {
            // Double.valueOf trims surrounding whitespace and also accepts forms such as "NaN",
            // "1e3" or "0x1p4"; a null value throws NullPointerException, which the catch below
            // reports the same way as a parse error.
            return Double.valueOf(value);
        }
        catch (Exception e)
        {
            throw new DamEspException(FaultCode.InvalidParameters, name + " does not contain a valid value: " + value);
        }
    }

    public static void checkNullOrEmptyParameter(String value, String name) throws DamEspException
    {
        // Only null or zero-length fails, so a whitespace-only value such as " " passes.
        if (null == value || "".equals(value))
        {
            throw new DamEspException(FaultCode.InvalidParameters, name + " cannot be null or empty");
        }
    }

    public static void checkUUIDParameter(String value) throws DamEspException
    {
        if (!UUID.isValidUUID(value))
        {
            // The message echoes the rejected value itself, since no parameter name is passed in.
            throw new DamEspException(FaultCode.InvalidParameters, value + " is not a valid UUID");
        }
    }

}
