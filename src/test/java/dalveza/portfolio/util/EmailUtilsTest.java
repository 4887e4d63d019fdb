/*
 * Exercises EmailUtils against a GreenMail SMTP server that setUp starts before each test and
 * tearDown stops after it, so each test sees a fresh server with an empty inbox and one known
 * account. The config helper builds an enabled, authenticating configuration aimed at that server,
 * and each test changes one field of it to reach a branch. The branches covered are the
 * preferences round trip, the fault codes from validation, and plain and HTML sending. Received
 * HTML mail is flattened by leaves into its non-multipart parts before checking.
 */
package dalveza.portfolio.util;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import dalveza.esp.preferences.PreferencesManager;
import dalveza.portfolio.server.dto.EmailServerConfiguration;
import dalveza.portfolio.server.dto.FaultCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;
import org.apache.commons.mail.EmailException;

/**
 * EmailUtils against a GreenMail SMTP server on 127.0.0.1:13025, settings in a file-based
 * preferences store.
 */
public class EmailUtilsTest extends TestCase {

    /**
     * Port shared by the server in setUp and the configuration from config; if only one of them
     * changed, every send and validation would reach a closed port.
     */
    static final int SMTP_PORT = 13025;

    /**
     * Replaced in each setUp, so the totals passed to waitForIncomingEmail count only the current
     * test's messages.
     */
    private GreenMail greenMail;

    /**
     * Username and password go in as given, null included, which the storage test uses to remove
     * the stored keys; SSL/TLS is left unset, which reads back as false.
     */
    static EmailServerConfiguration config(String username, String password) {
        EmailServerConfiguration config = new EmailServerConfiguration();
        config.setEnabled(true);
        config.setServerAddress("127.0.0.1");
        config.setServerPort(SMTP_PORT);
        config.setUseSMPTAuthentication(true);
        config.setAuthUsername(username);
        config.setAuthPassword(password);
        config.setFromEmailAddress("server@example.com");
        return config;
    }

    protected void setUp() throws Exception {
        greenMail = new GreenMail(new ServerSetup(SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The account the config credentials must match; a wrong password here gives the
        // authentication-failed fault in testValidateEmailServer.
        greenMail.setUser("mailer@example.com", "mailer", "s3cret");
        greenMail.start();
    }

    protected void tearDown() throws Exception {
        // Also runs after testValidateEmailServer has already stopped the server itself.
        greenMail.stop();
    }

    public void testStoredSettingsReadBackWithCredentialsKobbled() throws Exception {
        // Points the preferences store at a temporary location before PreferencesManager is built,
        // so stored email settings stay out of the real server home.
        ServerHome.useTemporaryPreferences();
        PreferencesManager prefs = new PreferencesManager();
        try {
            EmailUtils.storeEmailConfiguration(config("mailer", "s3cret"));
            // The raw preferences differ from the plain username and password, but the reader
            // below returns them unchanged, so storing and reading must apply matching
            // transformations.
            assertFalse("mailer".equals(prefs.getDefaultPreference(EmailUtils.EMAIL_AUTH_USERNAME)));
            assertFalse("s3cret".equals(prefs.getDefaultPreference(EmailUtils.EMAIL_AUTH_PASSWORD)));

            EmailServerConfiguration read = EmailUtils.getEmailServerConfigurationFromStorage();
            assertTrue(read.isEnabled());
            assertEquals("127.0.0.1", read.getServerAddress());
            assertEquals(Integer.valueOf(SMTP_PORT), read.getServerPort());
            assertTrue(read.isUseSMPTAuthentication());
            assertFalse(read.isUseSSLTLS());
            assertEquals("mailer", read.getAuthUsername());
            assertEquals("s3cret", read.getAuthPassword());
            assertEquals("server@example.com", read.getFromEmailAddress());

            // null values remove their keys; a stored value that is not kobbled fails to read
            EmailUtils.storeEmailConfiguration(config(null, null));
            // The username is checked through the raw key and the password through the reader,
            // which gives null for a removed key rather than failing.
            assertNull(prefs.getDefaultPreference(EmailUtils.EMAIL_AUTH_USERNAME));
            assertNull(EmailUtils.getEmailServerConfigurationFromStorage().getAuthPassword());
            // Writes a plain value straight into the store, bypassing storeEmailConfiguration, so
            // the reader meets a value that was not kobbled.
            prefs.addDefaultPreference(EmailUtils.EMAIL_AUTH_PASSWORD, "s3cret");
            try {
                EmailUtils.getEmailServerConfigurationFromStorage();
                fail("plain password read back");
            } catch (DamEspException e) {
                // An unreadable stored value surfaces as UnexpectedError, not as a null password.
                assertEquals(FaultCode.UnexpectedError, e.getFaultCode());
            }
        } finally {
            // Removes every email key in finally, so a failed assertion leaves no settings in the
            // store.
            prefs.removeDefaultPreferences(new HashSet<>(Arrays.asList(EmailUtils.EMAIL_IS_ENABLED,
                EmailUtils.EMAIL_SERVER_ADDRESS_KEY, EmailUtils.EMAIL_SERVER_PORT_KEY, EmailUtils.EMAIL_USE_SMTP_AUTH,
                EmailUtils.EMAIL_AUTH_USERNAME, EmailUtils.EMAIL_AUTH_PASSWORD, EmailUtils.EMAIL_USE_SSL_TLS,
                EmailUtils.EMAIL_FROM_ADDRESS)));
        }
    }

    public void testValidateEmailServer() throws Exception {
        // Correct credentials against the running server must pass without throwing.
        EmailUtils.validateEmailServer(config("mailer", "s3cret"));

        assertValidateFails(config("mailer", "wrong"), FaultCode.EmailServerConfigurationAuthenticationFailed);

        // with SMTP auth off the wrong credentials are not sent
        EmailServerConfiguration noAuth = config("mailer", "wrong");
        noAuth.setUseSMPTAuthentication(false);
        EmailUtils.validateEmailServer(noAuth);

        // With the server stopped nothing listens on the port, which must be reported as
        // EmailServerConfigurationNotFound rather than as an authentication failure.
        greenMail.stop();
        assertValidateFails(config("mailer", "s3cret"), FaultCode.EmailServerConfigurationNotFound);
    }

    /**
     * Fails the test if validation succeeds and compares the fault code otherwise; an exception of
     * any other type propagates and errors the test.
     */
    private static void assertValidateFails(EmailServerConfiguration config, FaultCode expected) {
        try {
            EmailUtils.validateEmailServer(config);
            fail("validated");
        } catch (DamEspException e) {
            assertEquals(expected, e.getFaultCode());
        }
    }

    public void testSendPlainEmail() throws Exception {
        // The empty and null entries are skipped, so the one real address is the first recipient
        // checked below.
        EmailUtils.sendEmail(config("mailer", "s3cret"), Arrays.asList("", null, "someone@example.com"),
            "Plain subject", "Plain message");
        // waitForIncomingEmail counts every message since this test's server started, so the
        // expected totals grow: 1 here, 2 later.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals("Plain subject", received.getSubject());
        assertEquals("server@example.com", received.getFrom()[0].toString());
        assertEquals("someone@example.com", received.getAllRecipients()[0].toString());
        // trim drops line endings added after the body text.
        assertEquals("Plain message", received.getContent().toString().trim());

        // no usable recipient: nothing is sent and nothing is thrown
        EmailUtils.sendEmail(config("mailer", "s3cret"), Arrays.asList("", null), "Nobody", "Nothing");
        // The total is still 1, so waiting for 2 returns false; the short 500 ms wait keeps the
        // test quick.
        assertFalse(greenMail.waitForIncomingEmail(500, 2));

        // with SMTP auth off and no credentials, the mail goes without authentication
        EmailServerConfiguration noAuth = config(null, null);
        noAuth.setUseSMPTAuthentication(false);
        EmailUtils.sendEmail(noAuth, Arrays.asList("someone@example.com"), "No auth", "Sent");
        // The total reaches 2, the first message plus this one, because the recipient-less call
        // sent nothing.
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));

        // with no port stored, the mail goes to port 587, as validateEmailServer tries
        EmailServerConfiguration noPort = config("mailer", "s3cret");
        noPort.setServerPort(null);
        try {
            EmailUtils.sendEmail(noPort, Arrays.asList("someone@example.com"), "No port", "Not sent");
            fail("sent with no server on 587");
        } catch (EmailException e) {
            // The actual message is passed as the assertion text, so a failure shows which target
            // was tried.
            assertTrue(e.getMessage(), e.getMessage().endsWith("127.0.0.1:587"));
        }
    }

    public void testSendHtmlEmailWithInlineImage() throws Exception {
        // Arbitrary bytes that only need to come back unchanged from the received image part.
        byte[] image = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3, 4};
        // The map key logo matches the img src, and its value is the Base64 of image, which
        // sendHtmlEmail decodes into an inline part.
        EmailUtils.sendHtmlEmail(config("mailer", "s3cret"), Collections.singletonList("someone@example.com"),
            "Html subject", "<html><body><p>Hello</p><img src=\"logo\"></body></html>",
            Collections.singletonMap("logo", Base64.getEncoder().encodeToString(image)));
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals("Html subject", received.getSubject());

        List<Part> parts = new ArrayList<>();
        // Flattening the nested multipart tree lets the html and image parts be found by MIME
        // type, however deeply they are nested.
        leaves(received, parts);
        String html = null;
        Part imagePart = null;
        for (Part p : parts) {
            if (p.isMimeType("text/html")) {
                html = (String) p.getContent();
            } else if (p.isMimeType("image/jpeg")) {
                imagePart = p;
            }
        }
        // The src must now point to a content id instead of the bare key logo.
        assertTrue(html, html.contains("<p>Hello</p>") && html.contains("src=\"cid:"));
        // The attachment name is built from the map key: logo becomes asset_logo.jpg.
        assertEquals("asset_logo.jpg", imagePart.getFileName());
        // Byte-for-byte equality shows that the Base64 value decoded back to the original image.
        assertTrue(Arrays.equals(image, IOUtils.toByteArray(imagePart.getInputStream())));

        // an image source that is not in the map stays as it is
        EmailUtils.sendHtmlEmail(config("mailer", "s3cret"), Collections.singletonList("someone@example.com"),
            "Linked image", "<html><body><img src=\"https://example.com/a.jpg\"></body></html>", Collections.<String, String>emptyMap());
        // Only checks that the send succeeds; with the first message the total reaches 2.
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
    }

    /**
     * Recursive depth-first walk that collects leaf parts in document order; the cast works
     * because getContent on a multipart part returns a Multipart.
     */
    private static void leaves(Part part, List<Part> out) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) part.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                leaves(mp.getBodyPart(i), out);
            }
        } else {
            out.add(part);
        }
    }
}
