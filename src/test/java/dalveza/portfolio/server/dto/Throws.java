package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.DamEspException;

import junit.framework.AssertionFailedError;

/**
 * Test helper: runs a call that must throw and hands back what it threw.
 */
final class Throws {
    interface Call {
        void run() throws Exception;
    }

    static Exception thrown(Call c) {
        try {
            c.run();
        } catch (Exception e) {
            return e;
        }
        // Reached only when the call returned normally.
        throw new AssertionFailedError("nothing was thrown");
    }

    /** The fault code of the DamEspException the call must throw. */
    static FaultCode fault(Call c) {
        // Any other exception type fails with a ClassCastException.
        return ((DamEspException) thrown(c)).getFaultCode();
    }
}
