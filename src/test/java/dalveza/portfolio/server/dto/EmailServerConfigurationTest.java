/*
 * Checks which missing fields EmailServerConfiguration.validate reports, by reading the message of
 * the fault it throws.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.Throws.thrown;

import dalveza.portfolio.exception.PortfolioAdminFault;

import junit.framework.TestCase;

public class EmailServerConfigurationTest extends TestCase {
    /**
     * Runs validate, which must throw, and returns the fault message; a throw that is not a
     * PortfolioAdminFault fails the cast.
     */
    private static String refusal(EmailServerConfiguration c) {
        return ((PortfolioAdminFault) thrown(() -> EmailServerConfiguration.validate(c))).getMessage();
    }

    /** Nothing is checked while disabled; credentials only with SMTP authentication on. */
    public void testValidate() throws Exception {
        EmailServerConfiguration c = new EmailServerConfiguration();
        // A default configuration is disabled, so it passes even with no server address.
        EmailServerConfiguration.validate(c);
        c.setEnabled(true);
        assertTrue(refusal(c).contains("address"));
        c.setServerAddress("smtp.example");
        EmailServerConfiguration.validate(c);

        c.setUseSMPTAuthentication(true);
        c.setAuthUsername("mailer");
        assertTrue(refusal(c).contains("password"));
        c.setAuthPassword("secret");
        // The password is now set, so only the empty username is left to report.
        c.setAuthUsername("");
        assertTrue(refusal(c).contains("username"));
        c.setAuthUsername("mailer");
        EmailServerConfiguration.validate(c);
        assertTrue(refusal(null).startsWith("InvalidParameter"));
    }
}
