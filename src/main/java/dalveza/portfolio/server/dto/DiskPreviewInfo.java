/*
 * Carries preview settings for images and audio/video: storage kind, whether previews are
 * generated, where they go, image size and JPEG quality, and video height and duration limits. The
 * no-argument constructor leaves generation off with the field defaults, while
 * makeDefaultDiskPreviewInfo switches generation on and picks its own values.
 */
package dalveza.portfolio.server.dto;

public class DiskPreviewInfo {
  
  public enum  StorageType { disk, s3 };
  
  //Disk preview settings
  private StorageType storageType = StorageType.disk;        // Disk or S3
  private boolean diskPreviewsEnabled = false;               // generate previews 
  /**
   * Empty until a path is set; makeDefaultDiskPreviewInfo fills it from its argument.
   */
  private String diskPreviewPath = "";                       // Previews cache directory
  private int maxDimension = 1600;                           // Max image dimension for preview
  /**
   * JPEG quality for generated previews; 75 from the constructor, 85 from
   * makeDefaultDiskPreviewInfo.
   */
  private int jpegCompression = 75;                          // JPEG gen compression level for previews.
  
  //Video preview settings
  private boolean audioVideoPreviewsEnabled = false;            // Generate Audio/Video previews 
  /**
   * 360 from the constructor; makeDefaultDiskPreviewInfo raises it to 480.
   */
  private int maxVideoResolution = 360;                         // Max video resolution height
  private boolean limitVideoDurationEnabled = false;            // Video duration limit is enabled
  /**
   * Paired with limitVideoDurationEnabled, which is off by default and on in
   * makeDefaultDiskPreviewInfo.
   */
  private int maxVideoDuration = 3;                             // Video duration limit

  public DiskPreviewInfo() {
      super();
  }

  public StorageType getStorageType() {
    return storageType;
  }

  public void setStorageType(StorageType type) {
    storageType = type;
  }

  /**
   * @return update previews on disk
   */
  public boolean isDiskPreviewsEnabled() {
    return diskPreviewsEnabled;
  }

  public void setDiskPreviewsEnabled(boolean diskPreviewsEnabled) {
    this.diskPreviewsEnabled = diskPreviewsEnabled;
  }

  /**
   * @return The disk preview path
   */
  public String getDiskPreviewPath() {
    return diskPreviewPath;
  }

  public void setDiskPreviewPath(String diskPreviewPath) {
    this.diskPreviewPath = diskPreviewPath;
  }
  
  public int getMaxDimension() {
    return maxDimension;
  }

  public void setMaxDimension(int maxDimension) {
    this.maxDimension = maxDimension;
  }
  
  /**
   * @return JPEG compression level for generating previews.
   */
  public int getJpegCompression() {
    return jpegCompression;
  }

  public void setJpegCompression(int jpegCompression) {
    this.jpegCompression = jpegCompression;
  }

  public boolean isAudioVideoPreviewsEnabled() {
    return audioVideoPreviewsEnabled;
  }

  public void setAudioVideoPreviewsEnabled(boolean audioVideoPreviewsEnabled) {
    this.audioVideoPreviewsEnabled = audioVideoPreviewsEnabled;
  }

  public int getMaxVideoResolution() {
    return maxVideoResolution;
  }

  public void setMaxVideoResolution(int maxVideoResolution) {
    this.maxVideoResolution = maxVideoResolution;
  }

  public boolean isLimitVideoDurationEnabled() {
    return limitVideoDurationEnabled;
  }

  public void setLimitVideoDurationEnabled(boolean limitVideoDurationEnabled) {
    this.limitVideoDurationEnabled = limitVideoDurationEnabled;
  }

  public int getMaxVideoDuration() {
    return maxVideoDuration;
  }

  public void setMaxVideoDuration(int maxVideoDuration) {
    this.maxVideoDuration = maxVideoDuration;
  }
  
  /**
   * Enables disk and audio/video previews and the duration limit, using the given path. Max
   * dimension 1600 and duration 3 match the field defaults, while compression 85 and resolution
   * 480 differ from them. Storage type is not set, so it stays disk.
   */
  public static DiskPreviewInfo makeDefaultDiskPreviewInfo(String previewsPath) {
    DiskPreviewInfo dpi = new DiskPreviewInfo();
    dpi.setAudioVideoPreviewsEnabled(true);
    dpi.setDiskPreviewsEnabled(true);
    dpi.setDiskPreviewPath(previewsPath);
    dpi.setJpegCompression(85);
    dpi.setLimitVideoDurationEnabled(true);
    dpi.setMaxDimension(1600);
    dpi.setMaxVideoDuration(3);
    dpi.setMaxVideoResolution(480);
    return dpi;
  }
}
