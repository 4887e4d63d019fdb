/*
 * Typed getters and setters over one shared PreferencesManager, each keyed by a GlobalSetting, so
 * every value is stored as a string under its key. Booleans and integers are converted on the way
 * in and out. Several string setters turn "" into null, and set removes the key for null, so
 * "unset" and "empty" end up as the same stored state. initialize checks the work folder and then
 * starts a background thread that probes it every two seconds until
 * shutdownWorkFolderCheckerThread clears the flag.
 */
package dalveza.portfolio.domain;

import dalveza.esp.deployment.Manifest;
import dalveza.esp.preferences.PreferencesManager;
import dalveza.esp.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalSettingsManager {

	private static final Logger log = LoggerFactory.getLogger(GlobalSettingsManager.class);
	
	/**
	 * Single instance shared by all static methods; every setting read and write goes through it.
	 */
	private static PreferencesManager preferences = new PreferencesManager();
	
	public static boolean getAddNewUsersToAllCatalogs() {
		// True when the key is absent.
		return getBoolean(GlobalSetting.addNewUsersToAllCatalogs, true);
	}
	
	public static void setAddNewUsersToAllCatalogs(boolean addNewUsersToAllCatalogs) {
		setBoolean(GlobalSetting.addNewUsersToAllCatalogs, addNewUsersToAllCatalogs);
	}
	
	public static String getDefaultAccessLevel() {
		// Falls back to "Publisher" when nothing is stored.
		return get(GlobalSetting.defaultUserAccessLevel, "Publisher");
	}
	
	public static void setDefaultAccessLevel(String accessLevel) {
		set(GlobalSetting.defaultUserAccessLevel, accessLevel);
	}

	public static boolean getCreateDefaultAutoSyncFolder() {
		return getBoolean(GlobalSetting.createAutosyncFolder, true);
	}

	public static void setCreateDefaultAutoSyncFolder(boolean createDefaultAutoSyncFolder) {
		setBoolean(GlobalSetting.createAutosyncFolder, createDefaultAutoSyncFolder);
	}

	public static String getAutoSyncHomeFolder() {
		return get(GlobalSetting.defaultAutosyncFolder, null);
	}

	public static void setAutoSyncHomeFolder(String folder) {
		set(GlobalSetting.defaultAutosyncFolder, folder);
	}
	
	public static boolean getSavePreviews() {
		return getBoolean(GlobalSetting.savePreviews, true);
	}
	
	public static void setSavePreviews(boolean savePreviews) {
		set(GlobalSetting.savePreviews, Boolean.toString(savePreviews));
	}
	
	public static String getSavePreviewsFolder() {
		return get(GlobalSetting.defaultPreviewsFolder, null);
	}
	
	public static void setSavePreviewsFolder(String folder) {
		set(GlobalSetting.defaultPreviewsFolder, folder);
	}
	
	public static String getCatalogsFolder() {
		return get(GlobalSetting.catalogsFolder, null);
	}
	
	public static void setCatalogsFolder(String folder) {
		set(GlobalSetting.catalogsFolder, folder);
	}

    /**
     * Treats the folder as writable only if a randomly named file can be created in it and one
     * byte written; any exception counts as not writable. The test file is deleted afterwards
     * either way.
     */
    private static boolean testFolderForWriteAccess(File folder) {
        if (!folder.isDirectory())
            return false;
        boolean result = false;
        File testFile = new File(folder, UUID.randomUUID().toString());
        try(OutputStream os = new FileOutputStream(testFile)) {
            os.write(new byte[] { 0x49 });
            result = true;
        } catch (Exception e) {
            // swallow
        }
        testFile.delete();
        return result;
    }
	
	/**
	 * A configured log dir is used only if it is a directory that accepts a write. Otherwise the
	 * logs folder under the server home is returned, and that folder is not tested.
	 */
	public static String getLogFolder() {
		String defaultLogDir = Manifest.getServerHome().getAbsolutePath() + File.separator + "logs";
		String result = get(GlobalSetting.logDir, null);
		if (result == null || !testFolderForWriteAccess(new File(result)))
		    result = defaultLogDir;
        return result;
	}
	
	/**
	 * An unset or blank setting falls back to the default work folder under the data directory.
	 * With createFolder true, returns null if the folder still does not exist after mkdirs; with
	 * false, the path is returned without touching the disk.
	 */
	public static String getWorkFolder(boolean createFolder) {
		String path = get(GlobalSetting.workFolder, null);
		if (null == path || path.trim().equals("")) {
			path = DefaultFoldersManager.getDefaultWorkFolder();
		}
		if (createFolder) {
			File f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
			// Checks existence only; initialize adds the separate isDirectory check.
			if (!f.exists()) {
				return null;
			}
		}
		return path;
	}
	
	public static void setWorkFolder(String folder) {
		set(GlobalSetting.workFolder, folder);
	}

	public static String getWorkFolderTransitional() {
		return get(GlobalSetting.workFolderTransitional, null);
	}
	
	public static void setWorkFolderTransitional(String folder) {
		set(GlobalSetting.workFolderTransitional, folder);
	}
	
	/**
	 * Deletes the key outright; DefaultFoldersManager calls this right after copying the value
	 * into the work folder setting.
	 */
	public static void removeWorkFolderTransitional() {
		preferences.removeDefaultPreference(GlobalSetting.workFolderTransitional.getName());
	}
	
	public static String getValue(String name) {
		// Raw access by key string that bypasses GlobalSetting, so any key can be read or written
		// through these two methods.
		return preferences.getDefaultPreference(name, null);
	}
	
	public static void setValue(String name, String value) {
		preferences.addDefaultPreference(name, value);
	}
	
	public static int getVideoPriority() {
		// Default "25". A stored value that is not an int makes Integer.parseInt throw
		// NumberFormatException.
		String i = get(GlobalSetting.videoPriority, "25");
		return Integer.parseInt(i);
	}
	
	public static void setVideoPriority(Integer priority) {
		set(GlobalSetting.videoPriority, Integer.toString(priority.intValue()));
	}
	
	public static int getMediaEngineRequestLimit() {
		// Default -1 when unset; the same parse rule as getVideoPriority applies.
		String i = get(GlobalSetting.mediaEngineRequestLimit, "-1");
		return Integer.parseInt(i);
	}

	/**
	 * Calls FileUtils.deleteFolderStructure only when the resolved folder exists; otherwise it
	 * only logs a warning and creates nothing.
	 */
	public static void cleanupWorkFolder() {
		File workFolder = new File(getWorkFolder(false));
		if (workFolder.exists()) {
			FileUtils.deleteFolderStructure(workFolder, false);
		} else {
			log.warn("workFolder '" + workFolder.getAbsolutePath() + " does not exist");
		}
	}
	
	/**
	 * Volatile, so the checker thread sees the false set by shutdownWorkFolderCheckerThread.
	 */
	private static volatile boolean workFolderCheckerShouldRun = true;
	
	public static void shutdownWorkFolderCheckerThread() {
		workFolderCheckerShouldRun = false;
	}
	
	/**
	 * On each pass it logs if the folder is missing or not a directory. Otherwise it writes a
	 * probe file, lists the folder and then deletes the probe.
	 */
	private static void startWorkFolderCheckerThread() {
		new Thread() {
			public void run() { 
				while (workFolderCheckerShouldRun) {
					String workFolder = getWorkFolder(false);
					if (workFolder == null || !new File(workFolder).isDirectory()) {
						log.error("WORK FOLDER DOES NOT EXIST OR IS NOT A DIRECTORY. SERVER CANNOT FUNCTION PROPERLY. PLEASE CORRECT THIS IN PORTFOLIO ADMINISTRATION. '" + workFolder + "'");
					} else {
						// The leading dot and random UUID hide the probe file on Unix-like systems
						// and keep it from clashing with real files.
						File tmpFile = new File(workFolder + File.separator + "." + UUID.randomUUID().toString());
				    	try(OutputStream os = new FileOutputStream(tmpFile)) {
				    		os.write(new byte[] { 0x01, 0x02, 0x03 });
				    	} catch (Exception e) {
				    		log.error("UNABLE TO WRITE TO WORK FOLDER '" + workFolder + "'. SERVER CANNOT FUNCTION PROPERLY.");
				    	}
				    	File[] files = new File(workFolder).listFiles();
				    	// The probe was just written, so a null or empty listing means the folder
				    	// could not be read, not merely that it is empty.
				    	if (files == null || files.length == 0) {
				    		log.error("UNABLE TO READ FROM WORK FOLDER '" + workFolder + "'. SERVER CANNOT FUNCTION PROPERTY.");
				    	}
				    	tmpFile.delete();
					}
					try {
						// Interrupts are swallowed, so only the flag ends the loop, and the change
						// takes effect within about one sleep period.
						sleep(2000); // check every 2 seconds
					} catch (Exception e) {
						// swallow
					}
				}
				log.info("exiting work folder checker thread.");
			}
		}.start();
	}
	
	/**
	 * getWorkFolder(true) runs before isDirectory is evaluated, so the check sees a folder created
	 * by that call. The exception is thrown before the checker thread starts, so the thread runs
	 * only once the folder is a directory.
	 */
	public static void initialize() throws Exception {
		File workFolder = new File(getWorkFolder(false));
		if (null == getWorkFolder(true) || !workFolder.isDirectory()) {
			throw new Exception("work folder '" + workFolder.getAbsolutePath() + "' does not exist");
		}
		startWorkFolderCheckerThread();
	}
	
	public static void setDefaultUploadFolder(String folder) {
		set(GlobalSetting.defaultUploadFolder, folder);
	}
	
	public static String getDefaultUploadFolder() {
		return get(GlobalSetting.defaultUploadFolder, null);
	}
	
	public static void setMobileUploadsEnabled(boolean v) {
		set(GlobalSetting.mobileUploadsEnabled, Boolean.toString(v));
	}
	
	public static boolean getMobileUploadsEnabled() {
		return getBoolean(GlobalSetting.mobileUploadsEnabled, false);
	}
	
	public static void setMobileUploadsCatalog(String guid) {
		set(GlobalSetting.mobileUploadsCatalog, guid);
	}

	public static String getMobileUploadsCatalog() {
		return get(GlobalSetting.mobileUploadsCatalog, null);
	}

	public static void setSsoPrincipal(String principal) {
		// "" becomes null, which removes the key; getSsoPrincipal also maps a stored empty value
		// back to null.
		if ("".equals(principal)) {
			principal = null;
		}
		set(GlobalSetting.ssoPrincipal, principal);
	}

	public static String getSsoPrincipal() {
		String result = get(GlobalSetting.ssoPrincipal, null);
		if (result != null && result.isEmpty()) {
			result = null;
		}
		return result;
	}
	
	public static void setSsoSecretKey(String secretKey) {
		if ("".equals(secretKey)) {
			secretKey = null;
		}
		set(GlobalSetting.ssoSecretKey, secretKey);
	}
	
	public static String getSsoSecretKey() {
		String result = get(GlobalSetting.ssoSecretKey, null);
		if (result != null && result.isEmpty()) {
			result = null;
		}
		return result;
	}
	
	/**
	 * Splits the stored value on commas and keeps each entry as it is, so spaces stay part of a
	 * keyword and duplicates collapse. For example, "a,b, c" gives {"a","b"," c"}, and split drops
	 * trailing empties, so "a,," gives {"a"}.
	 */
	public static Set<String> getSuggestedKeywordsBlacklist() {
		Set<String> result = new HashSet<String>();
		String settingValue = get(GlobalSetting.suggestedKeywordsBlacklist, "");
		if (!settingValue.isEmpty()) {
			String[] a = settingValue.split(",");
			for (String s: a) {
				result.add(s);
			}
		}
		return result;
	}
	
	public static String getMapBasemapUrl() {
		return get(GlobalSetting.mapBasemapUrl, null);
	}
	
	public static void setMapBasemapUrl(String basemapUrl) {
		if (basemapUrl != null && basemapUrl.isEmpty()) {
			basemapUrl = null;
		}
		set(GlobalSetting.mapBasemapUrl, basemapUrl);
	}
	
	public static String getMapBasemapMaxZoom() {
		return get(GlobalSetting.mapBasemapMaxZoom, null);
	}
	
	public static void setMapBasemapMaxZoom(String basemapMaxZoom) {
		if (basemapMaxZoom != null && basemapMaxZoom.isEmpty()) {
			basemapMaxZoom = null;
		}
		set(GlobalSetting.mapBasemapMaxZoom, basemapMaxZoom);
	}
	
	public static String getMapBasemapAttribution() {
		return get(GlobalSetting.mapBasemapAttribution, null);
	}
	
	public static void setMapBasemapAttribution(String basemapAttribution) {
		if (basemapAttribution != null && basemapAttribution.isEmpty()) {
			basemapAttribution = null;
		}
		set(GlobalSetting.mapBasemapAttribution, basemapAttribution);
	}
	
	public static String getAmazonAccessKeyId() {
		return get(GlobalSetting.awsAccessKeyId, null);
	}
	
	public static String getAmazonSecretKey() {
		return get(GlobalSetting.awsSecretKey, null);
	}
	
	public static String getS3BucketName() {
		return get(GlobalSetting.awsS3Bucket, null);
	}
	
	public static String getElasticSearchUrl() {
		return get(GlobalSetting.elasticsearchUrl, null);
	}
	
	
    /**
     * A null value deletes the key rather than storing anything, so later reads return their
     * default.
     */
    private static void set(GlobalSetting setting, String value) {
    	if (value == null) {
    		preferences.removeDefaultPreference(setting.getName());
    	} else {
    		preferences.addDefaultPreference(setting.getName(), value);
    	}
    }

    private static String get(GlobalSetting setting, String defaultValue) {
        return preferences.getDefaultPreference(setting.getName(), defaultValue);
    }
    
    private static void setBoolean(GlobalSetting setting, boolean value) {
    	set(setting, Boolean.valueOf(value).toString());
    }
    
    private static boolean getBoolean(GlobalSetting setting, boolean defaultValue) {
    	// The default is passed in as "true" or "false" text. Only an exact "true" reads as true,
    	// so "TRUE" or "yes" give false.
    	return Boolean.TRUE.toString().equals(get(setting, Boolean.valueOf(defaultValue).toString()));
    }
	
}
