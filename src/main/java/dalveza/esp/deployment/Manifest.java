package dalveza.esp.deployment;

import dalveza.esp.preferences.PreferencesManager;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Resolves the server's directory layout. Every path except the admin home is derived from the
 * "server.home" default preference, so changing that preference moves all of them.
 */
public class Manifest {
    /** Folder for branding files */

    public final static String BRANDING_FOLDER  = "branding";
    /**
     * Cached after the first successful lookup and never refreshed, so preference changes made
     * later in the process are not seen.
     */
    private static String serverHome = null;
    private static String adminHome = null;

    public static File getServerHome( )
    {
        if ( null == serverHome )
        {
            serverHome = new PreferencesManager().getDefaultPreference("server.home");
            
            // Fails here so that no caller ever builds a path from a missing home directory.
            if ( null == serverHome )
            {
                throw new RuntimeException( "unable to retrieve server.home from preferences");
            }
        }
        
        return new File( serverHome );
    }
	
    /**
	 * Returns the applications directory of the ESP server.
	 */
    
	public static File getApplicationsDirectory( ) {
		// Joins with File.separator by string concatenation; this gives the same path as the
		// File(parent, child) form used elsewhere.
		return new File( getServerHome() + File.separator + "applications" );
	}

	/**
	 * Returns the logging directory of the ESP server.
	 */

	public static File getDefaultLoggingDirectory( )
	{
		return new File( getServerHome(), "logs" );
	}

	/**
	 * Returns the data directory of the ESP server.
	 */

	public static File getDataDirectory( )
	{
		return new File( getServerHome(), "data" );
	}

	/**
	 * Returns the factory settings directory of the ESP server.
	 */

	public static File getFactorySettingsDirectory( )
	{
		return new File( getDataDirectory(), "factory-settings" );
	}

	/**
	 * Returns the catalog settings directory of the ESP server.
	 */

	public static File getCatalogSettingsDirectory( )
	{
		return new File( getDataDirectory(), "catalog-settings" );
	}

	/**
 	 * Returns the custom templates directory of the ESP server.
 	 */

	public static File getCustomTemplatesDirectory( )
	{
		File customLocale = new File( Manifest.getCatalogSettingsDirectory(), "Custom"  );
		return new File( customLocale, "catalog-types" );
	}
        
	/**
	 * mkdir creates only the last level, so this returns null when the data directory itself does
	 * not exist. Its return value is ignored, and the second exists() check catches a failed
	 * create.
	 */
	public static File getDataBrandingDirectory() {
		File f = new File(getDataDirectory(), BRANDING_FOLDER);
		if (!f.exists()) {
			f.mkdir();
		}
		if (!f.exists()) {
			return null;
		}
		return f;
    }    

	/**
	 * Returns ESP admin's home.
	 */

	public static File getAdminServerHome()
	{
		// Unlike the server home, a missing "admin.home" is not rejected. The null stays cached,
		// so the preference is read again on each call, and new File(null) then throws
		// NullPointerException.
		if ( null == adminHome )
		{
			adminHome = new PreferencesManager().getDefaultPreference("admin.home");
		}
		return new File( adminHome );

	}

	/**
	 * Returns the Media Engine's home directory.
	 */

	public static File getMediaEngineHome()
	{
		// Several levels are given in one child string with forward slashes, and java.io.File
		// accepts them on every platform.
		return new File( getApplicationsDirectory(), "tomcat/servers/media-delegate" );
	}

	/**
	 * Returns the backups directory of the ESP server.
	 */

	public static File getBackupsDirectory()
	{
		return new File( getDataDirectory(), "backups" );
	}

	/**
	 * Returns the netpublish sites directory of the ESP server.
	 */

	public static File getNetpublishSiteDirectory()
	{
		return new File( getDataDirectory(), "netpublish_sites" );
	}

	/**
	 * Returns the netpublish server directory of the ESP server.
	 */

	public static File getNetpublishDirectory()
	{
		return new File( getApplicationsDirectory(), "netpublish" );
	}


	/**
	 * Returns the netpublish certificates directory of the ESP server.
	 */

	public static File getNetpublishCertsDirectory()
	{
		return new File( getNetpublishDirectory(), "ssl");
	}

	/**
	 * Returns the custom-scripts directory of the ESP server.
	 */

	public static File getCustomScriptsDirectory()
	{
		return new File( getDataDirectory(), "custom-scripts" );
	}

	/**
	 * Returns the reachout-messages directory of the ESP server.
	 */

	public static Path getReachoutMessagesPath()
	{
		return Paths.get( getApplicationsDirectory().getAbsolutePath(), "rti", "reachout-messages");
	}
	
}
