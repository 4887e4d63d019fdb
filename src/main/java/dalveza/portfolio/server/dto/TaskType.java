/*
 * Catalogs the kinds of server task, each with the string token used to look it up, the set of
 * TaskSetting values it accepts and a destination-task flag. Each constructor copies its settings
 * array into a set of its own, and a static block then indexes every constant by token, so
 * fromString, isValidSettings and getValidSettings read state fixed once the enum is initialized.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.TaskSetting.*;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum TaskType {
  convert("convert", 
      new TaskSetting[] {outputFileFormat, colorMode, resolution, resizeType, resizeHeight,
          resizeWidth,resizePercent, resizeUnits, resolutionUnits, cropOriginX, cropOriginY, 
          cropWidth, cropHeight, compressionQuality, compressionType, endian, dngJpegPreview,
          dngEmbedRawFile, dngCameraRawVersion, watermarkType, watermark, watermarkPosition, 
          watermarkFont, watermarkFontSize, retainTransparency, sidCompressionRatio,
          applyDynamicRangeStretch},
          false),
  rename("rename",
      new TaskSetting[] {frontRenameType, frontRenameValue, middleRenameType, middleRenameValue,
          endRenameType, endRenameValue, autoRename},
          false),
  saveOnDisk("save-on-disk", new TaskSetting[] {destination, addToCatalog}, true),
  download("download", new TaskSetting[] {forCheckout}, true),
  /**
   * A null settings array leaves the set empty, the same result as exportData's empty array, so
   * isValidSettings is false for every setting.
   */
  regenerateThumbnail("regenerate-thumbnail", null, true),
  updateAssetProperties("update-asset-properties",
          new TaskSetting[] {propertyName, action, existingValue, newValue, embed}, true),
  moveAssets("move-assets",
          new TaskSetting[] {destination, destinationCatalog, preserveFolderStructure, 
        		  sourceFolder}, 
          true),
  copyAssets("copy-assets", new TaskSetting[] {destination, destinationCatalog, preserveFolderStructure,
          sourceFolder},
          true),
  exportAssets("export-assets", new TaskSetting[] {destination}, true),
  contactSheet("contactSheet", new TaskSetting[] {pageHeight, pageWidth, gridRows, gridColumns,
		  header, footer, fieldname}, true),
  importData("importData", new TaskSetting[] {importFile}, true),
  ingestAssets("ingestAssets", new TaskSetting[] {ingestMetadata, preserveIngestPath, destinationCatalog, ingestPath, destinationPath}, true),
  updatePath("updatePath", new TaskSetting[] {oldRoot, newRoot},  true),
  exportData("exportData", new TaskSetting[] {}, true),
  lock("lock",  null, true), 
  unlock("unlock", null, true),
  addSuggestedKeywords("addSuggestedKeywords", new TaskSetting[] {fieldname, language, model, maximumCount, minimumProbability}, true),
  cleanUpVault("cleanUpVault", null, true),
  fixContentVersions("fixContentVersions", null, true),
  runScript("runScript", new TaskSetting[] {scriptName, language}, true),
  computeGeoSearchFields("computeGeoSearchFields", null, true)
  ;
  
  /**
   * Keyed by token, not by constant name: fromString("save-on-disk") gives saveOnDisk while
   * fromString("saveOnDisk") gives null.
   */
  private static final Map<String,TaskType> nameToType = new HashMap<String, TaskType>();
  static {
    // Filled in a static block because enum constants are constructed before the other static
    // fields, so a constructor could not reach this map.
    for (TaskType t : values()) nameToType.put(t.token(), t);
  }
  
  private String token;
  /**
   * Initialized at declaration so it exists before the constructor body adds to it; a setting
   * listed twice collapses to one entry.
   */
  private Set<TaskSetting> validSettings = new HashSet<TaskSetting>();
  /**
   * False only for convert and rename; every other constant passes true.
   */
  private boolean isDestinationTask;
  
  private TaskType(String token, TaskSetting[] validSettings, boolean isDestinationTask) {
    this.token = token;
    if (null != validSettings) {
      for (TaskSetting setting : validSettings) this.validSettings.add(setting);
    }
    this.isDestinationTask = isDestinationTask;
  }
  
  public String token() {
    return this.token;
  }
  
  /**
   * Builds a new array on each call from a HashSet, so element order need not match the order the
   * settings were declared in.
   */
  public TaskSetting[] getValidSettings() {
    return validSettings.toArray(new TaskSetting[validSettings.size()]);
  }
  
  public boolean isValidSettings(TaskSetting setting) {
    return validSettings.contains(setting);
  }
  
  public static TaskType fromString(String name) {
    return nameToType.get(name);
  }
  
  public boolean isDestinationTask() {
    return isDestinationTask;
  }
}
