package dalveza.esp.preferences;

/**
 * Simple interface to hold our preference keys.
 */
public interface EspPreferenceKeys {

    /**
     * The preference key we use to track our application home.
     */
    public static final String applicationHomePreferenceKey = "server.home";

    /**
     * The preference key we use to track the directory where logs are stored.
     */
    public static final String logDirectoryPreferenceKey = "log.dir";

    /**
     * The preference key we use to control our logging level.
     */
    public static final String logLevelPreferenceKey = "log.level";

    /**
     * The preference key limiting how many logs are preserved.
     */
    public static final String maxLogsPreferenceKey = "log.max.logs";

    /**
     * The preference key we use to track the location of the admin console.
     */
    public static final String adminHome = "admin.home";

    /**
     * The preference key we use to track the current JBoss http port.
     */
    public static final String currentJbossHttpPort = "jboss.http.port.current";

    /**
     * The preference key we use to track the admin console URL.
     */
    public static final String webAdminUrl = "admin.url";

    /** the preference key we use to track session timeout */
    public static final String sessionInactivityTimeout = "session.inactivity.timeout";

    /** the preference key we use to track copy autostart */
    public static final String copyAutostart = "copy.esp.core.service.autostart";

    /** the preference key we use to track copy use of maxBackupLogs */
    public static final String copyMaxBackupLogKey = "copy.esp.core.service.logging.maxBackupLogs";

    /**
     * The preference key we use to track whether or not portfolio backups are enabled
     */
    public static final String portfolioBackupsEnabled = "portfolio.backup.enabled";

    /**
     * The preference key we use to track the automated portfolio backup schedule
     */
    public static final String portfolioBackupsSchedule = "portfolio.backup.schedule";

    /**
     * The preference key we use to track the portfolio backup directory
     */
    public static final String portfolioBackupDir = "portfolio.backup.dir";

    /**
     * The preference key we use to track the max number of automated portfolio backups
     */
    public static final String portfolioBackupMaxBackups = "portfolio.backup.max.backups";

    /**
    * The preference key we use to track when portfolio backups are last attempted
    */
    public static final String portfolioBackupsLast = "portfolio.backup.last";

    /**
    * The preference key we use to track the last scheduled portfolio backup
    */
    public static final String portfolioBackupsLastFileName = "portfolio.backup.last.file";

    /**
    * The preference key we use to track if backup notifications via email are enabled
    */
    public static final String portfolioBackupsNotificationsEnabled = "portfolio.backup.notifications.email";

    /**
     * The preference to hold the wait time value for portfolio recovering
     */
    public static final String portfolioBackupServerRestartWaitTimeInSeconds = "portfolio.backup.restart.wait-time";

    /**
    * The preference key we use to track the diagnostic status
    */
    public static final String portfolioDiagnosticStatus = "portfolio.diagnostic.status";

    /**
     * The preference key we use to track the tomcat home directory
     */
    public static final String tomcatHome = "tomcat.home";

    /**
     * The preference key to identify if RTI is enabled
     */
    public static final String rtiEnabled = "rti.enabled";

    /** the preference key we use to track the portfolio event retention period */
    public static final String assetDeletedEventRetentionDays= "asset.audit.deleted.event.retention.days";

    /**
    * The preference to enable JNDI referral during JNDI lookups.
    */
    public static final String jndiReferral = "jndi.referral";

}
