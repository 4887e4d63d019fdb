/*
 * Tests ValidationUtils' parameter checks, including that every refusal is an InvalidParameters
 * DamEspException with an exact message that HttpUtils maps to status 400. The test also checks
 * HttpUtils' status for other fault codes and for null, and its success test.
 */
package dalveza.portfolio.util;

import dalveza.portfolio.server.dto.FaultCode;

import junit.framework.TestCase;

/**
 * ValidationUtils' checks, and the HTTP status HttpUtils gives their faults and others.
 */
public class ValidationUtilsTest extends TestCase {

    /**
     * Lets the lambdas below throw the checked DamEspException, which Runnable does not allow.
     */
    private interface Check {
        void run() throws DamEspException;
    }

    /**
     * A check that returns normally reaches fail with the expected message. A check that throws
     * must carry InvalidParameters, exactly that message, and a 400 status.
     */
    private void assertRefused(String message, Check check) {
        try {
            check.run();
            fail(message);
        } catch (DamEspException e) {
            assertEquals(FaultCode.InvalidParameters, e.getFaultCode());
            assertEquals(message, e.getMessage());
            assertEquals(400, HttpUtils.faultCodeToHttpStatus(e.getFaultCode()));
        }
    }

    public void testChecksAndTheirHttpStatus() throws Exception {
        // The empty string passes the null check and a single space passes the null-or-empty
        // check, so neither check trims. The mixed-case UUID is accepted, and the double is
        // trimmed before parsing, giving -2.5.
        ValidationUtils.checkNullParameter("", "p");
        ValidationUtils.checkNullOrEmptyParameter(" ", "p");
        ValidationUtils.checkUUIDParameter("2FAC1234-31f8-11b4-a222-08002b34c003");
        assertEquals(-2.5, ValidationUtils.checkDoubleParameter(" -2.5 ", "d"));

        assertRefused("p cannot be null", () -> ValidationUtils.checkNullParameter(null, "p"));
        assertRefused("p cannot be null or empty", () -> ValidationUtils.checkNullOrEmptyParameter("", "p"));
        // A comma decimal is refused, so the parse does not follow the locale. A null input is
        // reported as the text "null".
        assertRefused("d does not contain a valid value: 1,5", () -> ValidationUtils.checkDoubleParameter("1,5", "d"));
        assertRefused("d does not contain a valid value: null", () -> ValidationUtils.checkDoubleParameter(null, "d"));
        assertRefused("2fac1234-31f8 is not a valid UUID", () -> ValidationUtils.checkUUIDParameter("2fac1234-31f8"));

        assertEquals(404, HttpUtils.faultCodeToHttpStatus(FaultCode.InvalidPath));
        assertEquals(401, HttpUtils.faultCodeToHttpStatus(FaultCode.InvalidCredentials));
        assertEquals(403, HttpUtils.faultCodeToHttpStatus(FaultCode.NotAllowed));
        assertEquals(409, HttpUtils.faultCodeToHttpStatus(FaultCode.DuplicateFile));
        assertEquals(406, HttpUtils.faultCodeToHttpStatus(FaultCode.UnsupportedType));
        // A null fault code gives 500. 204 counts as success and 302 does not.
        assertEquals(500, HttpUtils.faultCodeToHttpStatus(null));
        assertTrue(HttpUtils.isSuccess(204));
        assertFalse(HttpUtils.isSuccess(302));
    }
}
