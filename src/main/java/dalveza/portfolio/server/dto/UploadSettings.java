/*
 * Holds upload settings as a mutable bean: an enabled flag, an upload folder, whether to create a
 * catalog, its name and a locale, each with a plain getter and setter.
 */
package dalveza.portfolio.server.dto;

public class UploadSettings  {
  boolean uploadsEnabled;
  String uploadFolder;
  boolean createCatalog;
  String catalogName;
  String locale;
  
  private static final long serialVersionUID = 4913099745740694045L;

  public boolean getUploadsEnabled() {
    return uploadsEnabled;
  }
  
  public void setUploadsEnabled(boolean enabled) {
    this.uploadsEnabled = enabled;
  }
  
  public String getUploadFolder() {
    return uploadFolder;
  }
  
  public void setUploadFolder(String folder) {
    this.uploadFolder = folder;
  }
  
  public boolean getCreateCatalog() {
    return createCatalog;
  }
  
  public void setCreateCatalog(boolean create) {
    createCatalog = create;
  }
  
  public String getCatalogName() {
    return catalogName;
  }
  
  public void setCatalogName(String name) {
    catalogName = name;
  }

  public String getLocale() {
    return locale;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }
  
  /**
   * String concatenation prints null fields as the text null, and the uploadsEnabled field appears
   * under the label enabled.
   */
  @Override
  public String toString() {
    return "enabled=" + uploadsEnabled + 
        ", uploadFolder=" + uploadFolder + 
        ", createCatalog=" + createCatalog +
        ", catalogName=" + catalogName +
        ", locale=" + locale
        ;
  }
}
