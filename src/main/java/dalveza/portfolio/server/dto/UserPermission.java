/*
 * Enumerates the permissions a user can hold, with a lenient name lookup.
 */
package dalveza.portfolio.server.dto;

public enum UserPermission {
  canAdministerCatalog, addAsset, modifyAssetProperties, deleteAssetContents, modifyAssetContents, downloadPreviews, accessOriginals, saveOutputSetting,
  useCustomPresets, deleteAssetFromCatalog, canModifyFolderStructure, canMoveAssets, 
  canEmbedMetadata, canImportMetadata, canManagePublicGallery, createContactSheet,
  synchronizeAutoSyncFolder, canPublishNetPublishSites, canSmartKeyword, canManageFieldLists
  ;
  
  /**
   * Returns null for an unknown or wrongly cased name instead of throwing; a null name still
   * throws NullPointerException from valueOf, as only IllegalArgumentException is caught.
   */
  public static UserPermission fromString(String name) {
    UserPermission p = null;
    try {
      p = valueOf(name);
    }
    catch (IllegalArgumentException e) {
    }
    return p;
  }
}
