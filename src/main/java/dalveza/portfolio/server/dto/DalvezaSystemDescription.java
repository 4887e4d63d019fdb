/*
 * Holds a system identifier and its licensing information; the constructor sets both through the
 * setters, and neither value is checked for null.
 */
package dalveza.portfolio.server.dto;

public class DalvezaSystemDescription {
  private String 			systemId;

  private LicensingInfo	licensingInfo;
  
  public DalvezaSystemDescription(String systemId, LicensingInfo licensingInfo) {
	  setSystemId(systemId);
	  setLicensingInfo(licensingInfo);
  }
  
  public String getSystemId() {
	  return systemId;
  }
  
  public void setSystemId(String systemId) {
	  this.systemId = systemId;
  }
  
  public LicensingInfo getLicensingInfo() {
	  return licensingInfo;
  }

  public void setLicensingInfo(LicensingInfo licensingInfo) {
	  this.licensingInfo = licensingInfo;
  }
}
