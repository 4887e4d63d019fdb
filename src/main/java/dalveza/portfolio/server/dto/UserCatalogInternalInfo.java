/*
 * Mutable bean holding a user uuid, catalog uuid, role uuid and status string, plus a
 * defaultCatalog flag that starts false, each with a plain getter and setter.
 */
package dalveza.portfolio.server.dto;

public class UserCatalogInternalInfo {
  private String userUuid;
  private String catalogUuid;
  private String roleUuid;
  private String userStatus;
  /**
   * Being a primitive boolean, it can never be null, and it stays false unless setDefaultCatalog
   * is called.
   */
  private boolean defaultCatalog = false;
  
  public String getUserUuid() {
    return userUuid;
  }

  public void setUserUuid(String userUuid) {
    this.userUuid = userUuid;
  }

  public String getCatalogUuid() {
    return catalogUuid;
  }

  public void setCatalogUuid(String catalogUuid) {
    this.catalogUuid = catalogUuid;
  }

  public String getRoleUuid() {
    return roleUuid;
  }

  public void setRoleUuid(String roleUuid) {
    this.roleUuid = roleUuid;
  }

  public String getUserStatus() {
    return userStatus;
  }

  public void setUserStatus(String userStatus) {
    this.userStatus = userStatus;
  }

  public boolean isDefaultCatalog() {
    return defaultCatalog;
  }

  public void setDefaultCatalog(boolean defaultCatalog) {
    this.defaultCatalog = defaultCatalog;
  }

}
