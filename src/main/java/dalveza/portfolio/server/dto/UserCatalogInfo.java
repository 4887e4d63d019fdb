/*
 * Pairs an account name with a catalog name and a role name, plus a free-form status string, and
 * offers a static validate that requires the first three. The catalog name is stored as given but
 * is normalized by CharacterEncodingUtils.normalizeForPersistence on every read.
 */
package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.CharacterEncodingUtils;
import dalveza.portfolio.util.DamEspException;
import dalveza.portfolio.util.ValidationUtils;

public class UserCatalogInfo {
  public enum UserStatus {
    online, offline};
    
    private String accountName;
    private String catalogName;
    private String roleName;
    private String userStatus;

    /**
     * Leaves userStatus null; it is set only through setUserStatus.
     */
    public UserCatalogInfo(String accountName, String catalogName, String roleName) {
      super();
      this.accountName = accountName;
      this.catalogName = catalogName;
      this.roleName = roleName;
    }

    public UserCatalogInfo() {
      super();
    }

    public String getAccountName() {
      return accountName;
    }
    public void setAccountName(String accountName) {
      this.accountName = accountName;
    }
    public String getCatalogName() {
      return CharacterEncodingUtils.normalizeForPersistence(catalogName);
    }
    public void setCatalogName(String catalogName) {
      this.catalogName = catalogName;
    }
    public String getRoleName() {
      return roleName;
    }
    public void setRoleName(String roleName) {
      this.roleName = roleName;
    }

    public String getUserStatus() {
      return userStatus;
    }

    public void setUserStatus(String userStatus) {
      this.userStatus = userStatus;
    }

    /**
     * Validates the account, role and catalog name in that order; the catalog name is checked
     * after normalization because it is read through its getter. userStatus is not checked.
     */
    public static void validate(UserCatalogInfo u) throws DamEspException {
      ValidationUtils.checkNullParameter(u, "user catalog info");
      ValidationUtils.checkNullOrEmptyParameter(u.getAccountName(), "account name");
      ValidationUtils.checkNullOrEmptyParameter(u.getRoleName(), "role name");
      ValidationUtils.checkNullOrEmptyParameter(u.getCatalogName(), "catalog name");
    }

}
