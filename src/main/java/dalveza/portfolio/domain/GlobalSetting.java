/*
 * Maps each server setting to the string key it is stored under in the preferences store, so
 * callers use enum constants instead of raw keys. valueForProperty does the reverse lookup from a
 * stored key to its constant, and isValidType reports whether a key belongs to this set.
 */
package dalveza.portfolio.domain;

public enum GlobalSetting {
	
	  /**
	   * Each constant's argument is its stored key. Changing one makes values already saved under
	   * the old key unreachable through this enum, because every get and set goes through getName.
	   */
	  addNewUsersToAllCatalogs                          ("client.add.new.users.to.catalogs")
	, awsAccessKeyId                                    ("aws.access.key.id")
	, awsS3Bucket                                       ("aws.s3.bucket")
	, awsSecretKey                                      ("aws.secret.access.key")
	, catalogsFolder                                    ("server.catalogs.folder")
	, commonCredentials                                 ("common.credentials")
	, createAutosyncFolder                              ("server.create.autosync.folder")
	, defaultAutosyncFolder                             ("server.default.autosync.folder")
	, defaultDefaultPreviewsFolder                      ("server.default.default.previews.folder")
	, defaultLogginDir                                  ("server.default.logging.dir")
	, defaultPreviewsFolder                             ("server.default.previews.folder")
	, defaultUploadFolder                               ("default.upload.folder")
	, defaultUserAccessLevel                            ("client.default.user.access.level")
	, elasticsearchUrl                                  ("elasticsearch.url")
	, dalvezaAccountName                               ("dalveza.account.name")
	, dalvezaAccountPassword                           ("dalveza.account.password")
	, dalvezaAccountSystemId                           ("dalveza.account.systemId")
	, logDir                                            ("log.dir")
	, mapBasemapAttribution                             ("client.map.basemap.attribution")
	, mapBasemapMaxZoom                                 ("client.map.basemap.maxzoom")
	, mapBasemapUrl                                     ("client.map.basemap.url")
	, mediaEngineRequestLimit                           ("media.engine.request.limit")
	, mobileUploadsCatalog                              ("mobile.uploads.catalog")
	, mobileUploadsEnabled                              ("mobile.uploads.enabled")
	, savePreviews                                      ("server.save.previews")
	, ssoPrincipal                                      ("server.sso.principal")
	, ssoSecretKey                                      ("server.sso.key")
	, suggestedKeywordsBlacklist                        ("suggested.keywords.blacklist")
	, useMediaRichMediaEngine                           ("server.use.shipping.media.engine")
	, vaultHome                                         ("server.vault.home")
	, vaultHomeDefault                                  ("server.vault.home.default")
	, videoPriority                                     ("server.media.video.priority")
	, workFolder                                        ("server.work.folder")
	, workFolderDefault                                 ("server.default.work.folder")
	, workFolderTransitional                            ("server.work.folder.transitional")
	;
	/**
	 * The stored key, which differs from the constant's own name(); for example, workFolder is
	 * stored as server.work.folder.
	 */
	private String name;
	private GlobalSetting(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	
    /**
     * Scans every constant and compares stored keys exactly and case-sensitively. It returns null
     * rather than throwing when nothing matches, and a null property also yields null because
     * equals(null) is false.
     */
    public static GlobalSetting valueForProperty(String property) {
    	GlobalSetting setting = null;
    	for (GlobalSetting gs : GlobalSetting.values()) {
    		if (gs.getName().equals(property)) {
    			setting = gs;
    			break;
    		}
    	}
        return setting;
    }	
	
	/**
	 * True only when valueForProperty finds a constant. Matching is on stored keys such as
	 * log.dir, not on constant names such as logDir.
	 */
	public static boolean isValidType(String propertyName) {
		try {
			return valueForProperty(propertyName) != null;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
