package dalveza.portfolio.server.dto;

/**
 * Settings a task may carry. Which ones apply to a given task is decided by TaskType, not here;
 * one constant such as destination or fieldname can serve several task types.
 */
public enum TaskSetting {
  // asset property update settings
  propertyName, action, existingValue, newValue, embed,
  // Output image file type and settings
  outputFileFormat,
  // color options
  colorMode, colors, retainTransparency, shouldRemoveAlpha,
  // sizing and cropping options
  resolution, resolutionUnits, resizeType, resizeHeight, resizeWidth, resizeUnits, resizePercent,
  /**
   * The crop values are only accepted for convert tasks, as listed in TaskType.
   */
  cropOriginX, cropOriginY, cropWidth, cropHeight,
  // Compression
  compressionQuality, compressionType, endian,
  // DNG settings
  dngJpegPreview, dngEmbedRawFile, dngCameraRawVersion,
  // Wavelet compression
  sidCompressionRatio,
  // Dynamic Range Stretch
  applyDynamicRangeStretch,
  // Watermark settings
  watermark, watermarkType, watermarkPosition, watermarkFont, watermarkFontStyle, watermarkFontSize,
  watermarkTransparency, watermarkColor, watermarkIsTiled, watermarkTileSpacing,
  // Process Image Files Only
  processImageFilesOnly,
  // renaming settings
  autoRename,
  /**
   * Rename parts come in type/value pairs for the front, middle and end of the new name.
   */
  frontRenameType, frontRenameValue,
  middleRenameType, middleRenameValue,
  endRenameType, endRenameValue,
  // destination settings
  destination, destinationCatalog, preserveFolderStructure, sourceFolder, addToCatalog,
  // contact sheet
  pageHeight, pageWidth, gridRows, gridColumns, header, footer, fieldname,
  // import 
  importFile, itemCount, filename,
  // ingest
  originalOnly, exactBinary, oldRoot, newRoot, preserveIngestPath, ingestPath, ingestMetadata, 
  destinationPath, forCheckout,
  
  //smart keywording
  language, model, maximumCount, minimumProbability,
  
  /**
   * scriptName belongs to runScript; language is shared by runScript and smart keywording.
   */
  scriptName // runScript
  ;
}
