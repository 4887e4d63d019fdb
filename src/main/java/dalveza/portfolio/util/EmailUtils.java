/*
 * Stores SMTP settings as default preferences and reads them back, checks a configuration by
 * opening an SMTP connection, and sends plain or html mail through commons-email. Credentials go
 * through StringKobbler: kobble when stored and unkobble when read. Both send methods rely on
 * setupEmail for host, port, STARTTLS, sender, authentication and recipients. Html mail gets its
 * images from a map of base64 strings, which are decoded into in-memory data sources when the
 * message is built.
 */
package dalveza.portfolio.util;

import dalveza.esp.preferences.PreferencesManager;
import dalveza.esp.util.StringKobbler;
import dalveza.portfolio.server.dto.EmailServerConfiguration;
import dalveza.portfolio.server.dto.FaultCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.mail.DataSourceResolver;
import org.apache.commons.mail.Email;
import org.apache.commons.mail.ImageHtmlEmail;
import org.apache.commons.mail.SimpleEmail;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailUtils {

    private static final Logger log = LoggerFactory.getLogger(EmailUtils.class);

    /**
     * Preference keys shared by the read and store methods. Renaming one leaves any value already
     * stored under the old key unread.
     */
    public static final String EMAIL_IS_ENABLED = "email.enabled";
    public static final String EMAIL_SERVER_ADDRESS_KEY = "email.server.address";
    public static final String EMAIL_SERVER_PORT_KEY = "email.server.port";
    public static final String EMAIL_USE_SMTP_AUTH = "email.auth.use.SMTP";
    public static final String EMAIL_AUTH_USERNAME = "email.auth.username";
    public static final String EMAIL_AUTH_PASSWORD = "email.auth.password";
    public static final String EMAIL_USE_SSL_TLS = "email.use.SSL.TLS";
    public static final String EMAIL_FROM_ADDRESS = "email.from.address";

    /**
     * Builds a configuration from the default preferences. The enabled flag and both addresses are
     * set even when their preference is missing: parseBoolean(null) gives false and the address
     * becomes null. Port, SMTP auth and SSL/TLS are set only when their preference exists, so an
     * absent one keeps the configuration's own default.
     */
    public static EmailServerConfiguration getEmailServerConfigurationFromStorage() throws DamEspException {
        StringKobbler kobbler = new StringKobbler();

        EmailServerConfiguration config = new EmailServerConfiguration();
        PreferencesManager prefs = new PreferencesManager();
        config.setEnabled(Boolean.parseBoolean(prefs.getDefaultPreference(EMAIL_IS_ENABLED)));
        config.setServerAddress(prefs.getDefaultPreference(EMAIL_SERVER_ADDRESS_KEY));

        String portString = prefs.getDefaultPreference(EMAIL_SERVER_PORT_KEY);
        if (portString != null) {
            // A stored port that is not a number raises NumberFormatException here, and it is not
            // wrapped in DamEspException.
            config.setServerPort(Integer.parseInt(portString));
        }
        String useSMPTString = prefs.getDefaultPreference(EMAIL_USE_SMTP_AUTH);
        if (useSMPTString != null) {
            config.setUseSMPTAuthentication(Boolean.parseBoolean(useSMPTString));
        }
        String kobbledUsername = prefs.getDefaultPreference(EMAIL_AUTH_USERNAME);
        String kobbledPassword = prefs.getDefaultPreference(EMAIL_AUTH_PASSWORD);
        // If unkobbling either credential fails, the method throws as UnexpectedError, so the
        // caller never receives a partly filled configuration.
        try {
            if (kobbledUsername!=null) {
                config.setAuthUsername(kobbler.unkobble(kobbledUsername));
            }
            if (kobbledPassword!=null) {
                config.setAuthPassword(kobbler.unkobble(kobbledPassword));
            }
        } catch (GeneralSecurityException e) {
            throw new DamEspException(FaultCode.UnexpectedError, "Unable to decrypt email configuration from storage", e);
        }
        String useSSLString = prefs.getDefaultPreference(EMAIL_USE_SSL_TLS);
        if (useSSLString != null) {
            config.setUseSSLTLS(Boolean.parseBoolean(useSSLString));
        }
        config.setFromEmailAddress(prefs.getDefaultPreference(EMAIL_FROM_ADDRESS));
        return config;
    }

    /**
     * Store the given configuration in the preferences table. Credentials are
     * stored encrypted; any value that is null is removed from the preferences.
     *
     * @param config
     */
    public static void storeEmailConfiguration(EmailServerConfiguration config) throws DamEspException {
        StringKobbler kobbler = new StringKobbler();

        // A null port stays null so that updatePref removes the key instead of storing the text
        // "null".
        String port = config.getServerPort() == null ? null : config.getServerPort().toString();
        String kobbledPassword = null;
        String kobbledUsername = null;
        // Both credentials are kobbled before any preference is written, so a failure here leaves
        // the stored settings untouched.
        try {
            if (config.getAuthUsername() != null) {
                kobbledUsername = kobbler.kobble(config.getAuthUsername());
            }
            if (config.getAuthPassword() != null) {
                kobbledPassword = kobbler.kobble(config.getAuthPassword());
            }
        } catch (GeneralSecurityException e) {
            throw new DamEspException(FaultCode.UnexpectedError, "Unable to encrypt email configuration for storage", e);
        }

        PreferencesManager prefs = new PreferencesManager();
        // The three flags are always written, never removed, so reading back finds an explicit
        // "true" or "false" for each.
        prefs.addDefaultPreference(EMAIL_IS_ENABLED, Boolean.toString(config.isEnabled()));
        prefs.addDefaultPreference(EMAIL_USE_SMTP_AUTH, Boolean.toString(config.isUseSMPTAuthentication()));
        prefs.addDefaultPreference(EMAIL_USE_SSL_TLS, Boolean.toString(config.isUseSSLTLS()));

        // These values may be null. updatePref then removes the key, and the read method later
        // gets null for it.
        updatePref(prefs, EMAIL_SERVER_PORT_KEY, port);
        updatePref(prefs, EMAIL_SERVER_ADDRESS_KEY, config.getServerAddress());
        updatePref(prefs, EMAIL_AUTH_USERNAME, kobbledUsername);
        updatePref(prefs, EMAIL_AUTH_PASSWORD, kobbledPassword);
        updatePref(prefs, EMAIL_FROM_ADDRESS, config.getFromEmailAddress());

    }

    /**
     * Removes the preference when the value is null and adds it otherwise, so a cleared field does
     * not keep its old stored value.
     */
    private static void updatePref(PreferencesManager prefs, String prefName, String prefValue) {
        if (prefValue == null) {
            prefs.removeDefaultPreference(prefName);
        } else {
            prefs.addDefaultPreference(prefName, prefValue);
        }
    }

    /**
     * Validate the given configuration by connecting to the SMTP server.
     * If it can't connect, it throws EmailServerConfigurationNotFound.
     * If it can connect, but can't authenticate, it throws EmailServerConfigurationAuthenticationFailed.
     * If the configuration is valid, nothing is done.
     *
     * @param config
     */
    public static void validateEmailServer(EmailServerConfiguration config) throws DamEspException {

        // add some default values for settings that may be null
        int port = EmailServerConfiguration.DEFAULT_PORT;
        if (config.getServerPort() != null) {
            port = config.getServerPort();
        }

        // With SMTP auth off, both credentials stay null and connect is given none, even if the
        // configuration holds a username and password.
        String username = null;
        String password = null;
        if (config.isUseSMPTAuthentication()) {
            username = config.getAuthUsername();
            password = config.getAuthPassword();
        }

        try {
            Properties properties = new Properties();
            // Connection timeout in milliseconds, so an unreachable host fails after about two
            // seconds.
            properties.put("mail.smtp.connectiontimeout", 2000);

            // The SSL/TLS flag means STARTTLS, enabled and required, as setupEmail sends.
            if (config.isUseSSLTLS()) {
                properties.put("mail.smtp.starttls.required", "true");
                properties.put("mail.smtp.starttls.enable", "true");
                properties.put("mail.smtp.auth", Boolean.toString(config.isUseSMPTAuthentication()));
            }

            // getInstance builds a new session from these properties on each call, so settings
            // from one validation do not carry into the next.
            Session session = Session.getInstance(properties);

            Transport transport = session.getTransport("smtp");
            // throws AuthenticationFailedException if the credentials are rejected
            transport.connect(config.getServerAddress(), port, username, password);
            transport.close();
        }
        catch (AuthenticationFailedException e) {
            // This catch must come before the MessagingException one because
            // AuthenticationFailedException is its subclass. Rejected credentials therefore report
            // as an auth failure, not as a missing server.
            throw new DamEspException(FaultCode.EmailServerConfigurationAuthenticationFailed, "Authentication failed", e);
        } catch (MessagingException e) {
            // The message shows the configured port, which reads "null" when the default port was
            // the one tried.
            throw new DamEspException(FaultCode.EmailServerConfigurationNotFound, "No SMTP server found for specified server address: " + config.getServerAddress() + ":" + config.getServerPort(), e);
        }
    }

    /**
     * setupEmail skips null and empty recipients, so a list with no usable address sends nothing
     * and returns without an error.
     */
    public static void sendEmail(EmailServerConfiguration config, List<String> recipients, String subject, String message) throws Exception {
        Email email = new SimpleEmail();

        setupEmail(email, config, recipients, subject);

        email.setMsg(message);

        if (null != email.getToAddresses() && !email.getToAddresses().isEmpty()) {
            email.send();
        }
    }

    /**
     * Unlike sendEmail, this calls send without first checking that any recipient was added.
     */
    public static void sendHtmlEmail(EmailServerConfiguration config, List<String> recipients,
                                     String subject, String html, Map<String, String> embeddedImages) throws Exception  {
        ImageHtmlEmail email = new ImageHtmlEmail();

        setupEmail(email, config, recipients, subject);

        // Image references in the html are looked up by location in embeddedImages through
        // ImageSourceResolver.
        DataSourceResolver resolver = new ImageSourceResolver(embeddedImages);
        email.setDataSourceResolver(resolver);

        email.setHtmlMsg(html);

        // plain-text alternative for clients without html support
        email.setTextMsg("require html support");

        //send the html email
        email.send();
    }

    /**
     * Both send methods call this before setting the body, so host, port, TLS, sender and
     * credentials are identical for plain and html mail.
     */
    private static void setupEmail(Email email, EmailServerConfiguration config, List<String> recipients, String subject) throws Exception {
        email.setHostName(config.getServerAddress());
        // As in validateEmailServer, 587 is used when the configuration has no port.
        email.setSmtpPort(config.getServerPort() == null ? EmailServerConfiguration.DEFAULT_PORT : config.getServerPort());
        // The single flag turns STARTTLS on and also makes it required, matching the properties
        // used by validateEmailServer.
        email.setStartTLSEnabled(config.isUseSSLTLS());
        email.setStartTLSRequired(config.isUseSSLTLS());
        email.setFrom(config.getFromEmailAddress());
        if (config.isUseSMPTAuthentication()) {
            email.setAuthentication(config.getAuthUsername(), config.getAuthPassword());
        }
        email.setSubject(subject);

        // A null recipients list throws NullPointerException here. Null or empty entries are
        // skipped.
        for (String to : recipients) {
            if (null != to && !to.isEmpty()) {
                email.addTo(to);
            }
        }
    }

    /**
     * In-memory image body. Each getInputStream call returns a fresh stream over the same array,
     * so the data can be read more than once. The content type is always image/jpeg, whatever the
     * bytes are.
     */
    private static class ByteArrayDataSource implements DataSource {

        private String name;
        private byte[] data;

        public ByteArrayDataSource(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return new ByteArrayInputStream(data);
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return null;
        }

        @Override
        public String getContentType() {
            return "image/jpeg";
        }

        @Override
        public String getName() {
            return name;
        }

    }

    /**
     * Resolves image locations against the map given to sendHtmlEmail. A null map throws
     * NullPointerException on the first lookup.
     */
    private static class ImageSourceResolver implements DataSourceResolver {

        private Map<String, String> images;

        public ImageSourceResolver(Map<String, String> images) {
            this.images = images;
        }

        @Override
        public DataSource resolve(String resourceLocation) throws IOException {
            // The lenient flag makes no difference, because the two-argument version never reads
            // it.
            return resolve(resourceLocation, false);
        }

        @Override
        public DataSource resolve(String resourceLocation, boolean isLenient) throws IOException {
            log.info("resolving "+resourceLocation);
            String image = images.get(resourceLocation);
            log.info("found "+(image==null?"":"not ")+"null image");
            // The name is built from the location, e.g. "logo" gives "asset_logo.jpg". A location
            // that is not in the map resolves to null, so the image is left as it is in the html.
            return image == null ? null : new ByteArrayDataSource("asset_"+resourceLocation+".jpg", Base64.decodeBase64(image));
        }

    }

}
