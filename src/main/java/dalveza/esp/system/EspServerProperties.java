/*
 * Builds paths to the server's control scripts from preference values. Tomcat home is derived once
 * from admin.home and cached in a static field, and the start and stop script paths are built from
 * it. The admin-stop and kill script paths come straight from server.home and tomcat.home. Missing
 * preferences raise ConfigException.
 */
package dalveza.esp.system;

import dalveza.esp.preferences.PreferencesManager;

import java.io.File;
import java.nio.file.Paths;

public class EspServerProperties {

    // Static ..................................................................
    
    private static String ESP_TOMCAT_HOME;

    private static String ESP_JETTY_HOME;
    
    // Methods ................................................................
        
    public static String getTomcatHome() throws ConfigException { 

        // Computed on the first call only; later calls return the cached value even if admin.home
        // changes.
        if (null == ESP_TOMCAT_HOME) {
            String home = new PreferencesManager().getDefaultPreference("admin.home");
            if ( null != home) {
                // Goes two directories above admin.home and makes the result absolute; for
                // /opt/app/tomcat/admin it yields /opt/app.
                ESP_TOMCAT_HOME = Paths.get(home).getParent().getParent().toAbsolutePath().toString();
            } else {
                throw new ConfigException("No value for admin.home in preferences.");
            }
        }
        
        return ESP_TOMCAT_HOME;   
    }
    
    public static String getStartScript() throws ConfigException {
        String script = "start-portfolio.sh";
        // Gives the same shell script path on every operating system, whereas getStopScript
        // refuses on Windows.
        return getTomcatHome() + File.separator + "bin" + File.separator + script;
    }
    
    public static String getStopScript() throws ConfigException {
        // Any os.name containing Win counts as Windows, where shutdown goes through the service
        // instead of a script.
        if (System.getProperty("os.name").contains("Win")) {
            throw new ConfigException("No stop script available for windows.  Shutdown process is handled via service.");
        }
        else {
            return getTomcatHome() + File.separator + "bin" + File.separator + "stop-portfolio.sh";
        }
    }

    /**
     * Returns the path of the admin-launchd.sh script under server.home.
     * NOTE: This should only be used on OS X.
     * @return
     * @throws ConfigException
     */
    public static String getAdminStopScriptForMac() throws ConfigException {
        String serverHome = new PreferencesManager().getDefaultPreference("server.home");
        if ( null != serverHome) {
            return serverHome + File.separator + "applications"+ File.separator + "tomcat" + File.separator + "bin" + File.separator + "admin-launchd.sh";        
        } else {
            throw new ConfigException("No value for server.home in preferences.");
        }
    }

    public static String getKillEspScript() throws ConfigException {
        // Read directly from tomcat.home, not from the cached value that getTomcatHome derives.
        String tomcatHome = new PreferencesManager().getDefaultPreference("tomcat.home");
        if ( null != tomcatHome) {
            return tomcatHome + File.separator + "bin" + File.separator + "kill-portfolio.sh";        
        } else {
            throw new ConfigException("No value for server.home in preferences.");
        }
    }
}
