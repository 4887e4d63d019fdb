/*
 * Fills in unset folder settings at startup with per-OS defaults and makes sure those folders
 * exist on disk. initializeDefaultFolders reads each setting from GlobalSettingsManager. Only when
 * a setting is null or empty does it ask a getDefault... method for a path, create it through
 * createAndCheckForExistence and store it, and it stores it only if creation succeeds. Windows
 * defaults are built by putting a drive letter from getInstallDrive in front of a path that starts
 * with a colon. Mac defaults are fixed absolute paths, and any other OS gets null, so those
 * settings stay unset.
 */
package dalveza.portfolio.domain;

import dalveza.esp.deployment.Manifest;
import dalveza.esp.preferences.PreferencesManager;
import dalveza.esp.util.OSUtils;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultFoldersManager {

	private static final Logger log = LoggerFactory.getLogger(DefaultFoldersManager.class);

	/**
	 * Starts with a colon because a drive letter is prepended at runtime; for example "C" gives
	 * C:\Portfolio.
	 */
	private static String DEFAULT_ROOT_AUTOSYNC_FOLDER_WIN	                      = ":\\Portfolio";
	private static String DEFAULT_ROOT_AUTOSYNC_FOLDER_MAC	                      = "/Users/Shared/Portfolio";
	private static String DEFAULT_PREVIEW_FOLDER_MAC                              = "/Library/Application Support/Dalveza/Portfolio Server/Previews";
	private static String DEFAULT_PREVIEW_FOLDER_WIN                              = ":\\Documents and Settings\\All Users\\Application Data\\Dalveza\\Portfolio Server\\Previews";
	/**
	 * Chosen over the Documents and Settings path when OSUtils reports Vista or later.
	 */
	private static String DEFAULT_PREVIEW_FOLDER_WIN_VISTA_OR_LATER              = ":\\ProgramData\\Dalveza\\Portfolio Server\\Previews";
	/**
	 * Upload defaults nest inside the autosync root, so the Windows variant still gets its drive
	 * letter once, at the front.
	 */
	private static String DEFAULT_DEFAULT_UPLOADS_FOLDER_MAC                      = DEFAULT_ROOT_AUTOSYNC_FOLDER_MAC + "/Mobile Uploads";
	private static String DEFAULT_DEFAULT_UPLOADS_FOLDER_WIN                      = DEFAULT_ROOT_AUTOSYNC_FOLDER_WIN + "\\Mobile Uploads";

	/**
	 * Failures for the autosync and previews folders leave the setting unset, and upload failures
	 * are only logged; the only exception comes from the default work folder, not the configured
	 * one. The transitional work folder is copied into the work folder setting and then removed,
	 * so a pending value is applied once.
	 */
	public static void initializeDefaultFolders() throws Exception {
		String autoSyncFolder = GlobalSettingsManager.getAutoSyncHomeFolder();
		if (autoSyncFolder == null || autoSyncFolder.equals("")) {
			String defaultAutoSyncHomeFolder = getDefaultAutoSyncHomeFolder();
			if (defaultAutoSyncHomeFolder != null) {
				if (createAndCheckForExistence(defaultAutoSyncHomeFolder)) {
					GlobalSettingsManager.setAutoSyncHomeFolder(defaultAutoSyncHomeFolder);
				}
			}
		}
		String defaultUploadFolder = GlobalSettingsManager.getDefaultUploadFolder();
		// Unlike the autosync and previews cases, an upload folder that is already configured is
		// also created if it is missing.
		if (defaultUploadFolder == null || defaultUploadFolder.isEmpty()) {
			String defaultDefaultUploadFolder = getDefaultDefaultUploadFolder();
			if (defaultDefaultUploadFolder != null && createAndCheckForExistence(defaultDefaultUploadFolder)) {
				GlobalSettingsManager.setDefaultUploadFolder(defaultDefaultUploadFolder);
			} else {
				// Reached both on an unsupported OS, where the logged path is null, and when
				// creation fails.
				log.error("Unable to initialize default upload folder: " + defaultDefaultUploadFolder);
			}
		} else {
			if (!createAndCheckForExistence(defaultUploadFolder)) {
				log.error("Default upload folder does not exist and cannot be created: " + defaultUploadFolder);
			}
		}
		String previewsFolder = GlobalSettingsManager.getSavePreviewsFolder();
		if (previewsFolder == null || previewsFolder.equals("")) {
			String defaultRootPreviewsFolder = getDefaultRootPreviewsFolder();
			if (defaultRootPreviewsFolder != null) {
				if (createAndCheckForExistence(defaultRootPreviewsFolder)) {
					GlobalSettingsManager.setSavePreviewsFolder(defaultRootPreviewsFolder);
				}
			}
		}
		String workFolderTransitional = GlobalSettingsManager.getWorkFolderTransitional();
		// Whitespace-only counts as unset here, while the checks above treat only null and "" as
		// unset.
		if (null != workFolderTransitional && !workFolderTransitional.trim().equals("")) {
			GlobalSettingsManager.setWorkFolder(workFolderTransitional);
			GlobalSettingsManager.removeWorkFolderTransitional();
		}
		File defaultWorkFolder = new File(getDefaultWorkFolder());
		// The mkdirs result is ignored; the isDirectory check below covers both a freshly created
		// folder and one that already existed.
		defaultWorkFolder.mkdirs();
		if (!defaultWorkFolder.isDirectory()) {
			throw new Exception("default work folder '" + defaultWorkFolder.getAbsolutePath() + "' does not exist");
		}
	}

	/**
	 * The default work folder is the "work" folder inside the data directory.
	 *
	 * @return  String
	 */
	public static String getDefaultWorkFolder() {
		File f = new File(Manifest.getDataDirectory(), "work");
		return f.getAbsolutePath();
	}

	/**
	 * Returns null on any OS other than Windows or Mac, and initializeDefaultFolders then leaves
	 * the setting unset.
	 */
	public static String getDefaultAutoSyncHomeFolder() {
		if (OSUtils.isWin()) {
			return buildWinAutosyncFolder();
		} else if (OSUtils.isMac()) {
			return DEFAULT_ROOT_AUTOSYNC_FOLDER_MAC;
		} else {
			return null;
		}
	}
	
	public static String getDefaultDefaultUploadFolder() {
		if (OSUtils.isWin()) {
			return buildWinDefaultDefaultUploadFolder();
		} else if (OSUtils.isMac()) {
			return DEFAULT_DEFAULT_UPLOADS_FOLDER_MAC;
		} else {
			return null;
		}
	}

	public static String getDefaultRootPreviewsFolder() {
		if (OSUtils.isMac()) {
			return DEFAULT_PREVIEW_FOLDER_MAC;
		} else if (OSUtils.isWin()) {
			return buildWinPreviewFolder();
		} else {
			return null;
		}
	}

	private static String buildWinPreviewFolder() {
		String preface = getInstallDrive();
		if (OSUtils.isWinVistaOrLater()) {
			return preface + DEFAULT_PREVIEW_FOLDER_WIN_VISTA_OR_LATER;
		} else {
			return preface + DEFAULT_PREVIEW_FOLDER_WIN;
		}
	}

	private static String buildWinAutosyncFolder() {
		String preface = getInstallDrive();
		return preface + DEFAULT_ROOT_AUTOSYNC_FOLDER_WIN;
	}

	private static String buildWinDefaultDefaultUploadFolder() {
		String preface = getInstallDrive();
		return preface + DEFAULT_DEFAULT_UPLOADS_FOLDER_WIN;
	}

	/**
	 * Uses the first character of the admin.home preference as the drive letter, e.g. "D:\Admin"
	 * gives "D"; an unset or empty preference gives "C".
	 */
	private static String getInstallDrive() {
		PreferencesManager pm = new PreferencesManager();
		String adminHome = pm.getDefaultPreference("admin.home");
		if(adminHome != null && adminHome.length() > 0) {
			return adminHome.substring(0,1);
		} else {
			return "C";
		}
	}

	/**
	 * True when the path is already a directory or mkdirs creates it. False when a plain file
	 * occupies the path or creation fails, so callers store a path only once it is a directory.
	 */
	private static boolean createAndCheckForExistence(String path) {
		File folder = new File(path);
		if (folder.exists()) {
			if (folder.isDirectory())
				return true;
			else
				return false;
		} else {
			return folder.mkdirs();
		}
	}

}
