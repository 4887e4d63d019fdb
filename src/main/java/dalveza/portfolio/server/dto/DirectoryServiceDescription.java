package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.DamEspException;

import javax.xml.bind.annotation.XmlTransient;

public class DirectoryServiceDescription
{
  /**
   * Default interval used when none is supplied; the unit is not fixed here.
   */
  public static final Integer DEFAULT_UPDATE_INTERVAL = 1440;
  
  String uuid;
  String hostname;
  String port;
  /**
   * Defaults to empty so the type checks below do not throw on an unset instance.
   */
  String serviceType = "";  //"ActiveDirectory" or "OpenDirectory"
  Boolean autoUpdate;
  Integer updateInterval;
  /**
   * Unlike the other flags this field is private, though it still has a public getter and setter.
   */
  private Boolean deleteMissingUsersOnUpdate;
  Boolean cacheCredentials;
  String loginDN;
  String credential;
  String defaultSearchBase;
  String lastQuery;
  Boolean useLdaps;

  public DirectoryServiceDescription()
  {
  }

  /**
   * Copies all the Service prefs except for the credentials
   * @param service 
   */
  public void copyAllFieldsExceptCredentials(DirectoryServiceDescription service)
  {
    // loginDN and credential are left untouched, so the target keeps its own login.
    this.uuid = service.getUuid();
    this.hostname = service.getHostname();
    this.port = service.getPort();
    this.serviceType = service.getServiceType();
    this.autoUpdate = service.isAutoUpdate();
    this.updateInterval = service.getUpdateInterval();
    this.deleteMissingUsersOnUpdate = service.isDeleteMissingUsersOnUpdate();
    this.cacheCredentials = service.isCacheCredentials();
    this.defaultSearchBase = service.getDefaultSearchBase();
    this.lastQuery = service.getLastQuery();
    this.useLdaps = service.getUseLdaps();
  }
  
  /**
   * 
   * @return ldap(s)://server:port/
   */
  @XmlTransient
  public String getLdapURL()
  {
    // Throws NullPointerException if useLdaps was never set.
    return this.getLdapURL(this.useLdaps.booleanValue());
  }
  
  /**
   * 
   * @param useSSL Boolean to indicate if ldaps should be used
   * @return ldap(s)://server:port/
   */
  public String getLdapURL(boolean useSSL)
  {
    return this.getLdapURL(useSSL, "");
  }
  
  /**
   * 
   * @param useSSL Boolean to indicate if ldaps should be used
   * @param searchBase the search base appended to the URL
   * @return ldap(s)://server:port/searchBase
   */
  public String getLdapURL(boolean useSSL, String searchBase)
  {
    StringBuffer buf = new StringBuffer();
    if(useSSL)
    {
      buf.append("ldaps://");
    }else
    {
      buf.append("ldap://");
    }
    buf.append(this.hostname);
    buf.append(":");
    buf.append(this.port);
    buf.append("/");
    buf.append(searchBase);
    return buf.toString();
  }
  
/**
   * @return the uuid
   */
  public String getUuid()
  {
    return uuid;
  }

  /**
   * @param uuid the uuid to set
   */
  public void setUuid(String uuid)
  {
    this.uuid = uuid;
  }

  /**
   * @return the hostname
   */
  public String getHostname()
  {
    return hostname;
  }

  /**
   * @param hostname the hostname to set
   */
  public void setHostname(String hostname)
  {
    this.hostname = hostname;
  }

  /**
   * @return the port
   */
  public String getPort()
  {
    return port;
  }

  /**
   * @param port the port to set
   */
  public void setPort(String port)
  {
    this.port = port;
  }

  /**
   * @return the serviceType
   */
  public String getServiceType()
  {
    return serviceType;
  }

  /**
   * @param serviceType the serviceType to set
   */
  public void setServiceType(String serviceType)
  {
    this.serviceType = serviceType;
  }
  
  /**
   * Excluded from XML binding because it is derived from serviceType.
   */
  @XmlTransient
  public boolean isServiceTypeActiveDirectory()
  {
    // Case-insensitive, while validateForCreateOrUpdate requires the exact case. Throws if
    // serviceType was set to null.
    return getServiceType().equalsIgnoreCase("ActiveDirectory");
  }
  
  @XmlTransient
  public boolean isServiceTypeOpenDirectory()
  {
    return getServiceType().equalsIgnoreCase("OpenDirectory");
  }
  
  /**
   * @return the autoUpdate
   */
  public Boolean isAutoUpdate()
  {
    return autoUpdate;
  }

  /**
   * @param autoUpdate the autoUpdate to set
   */
  public void setAutoUpdate(Boolean autoUpdate)
  {
    this.autoUpdate = autoUpdate;
  }

  /**
   * @return the updateInterval
   */
  public Integer getUpdateInterval()
  {
    return updateInterval;
  }

  /**
   * @param updateInterval the updateInterval to set
   */
  public void setUpdateInterval(Integer updateInterval)
  {
    this.updateInterval = updateInterval;
  }
  
  /**
   * @return the deleteMissingUsersOnUpdate
   */
  public Boolean isDeleteMissingUsersOnUpdate()
  {
    return deleteMissingUsersOnUpdate;
  }

  /**
   * @param deleteMissingUsersOnUpdate the boolean to set
   */
  public void setDeleteMissingUsersOnUpdate(Boolean deleteMissingUsersOnUpdate)
  {
    this.deleteMissingUsersOnUpdate = deleteMissingUsersOnUpdate;
  }  

  /**
   * @return the cacheCredentials
   */
  public Boolean isCacheCredentials()
  {
    return cacheCredentials;
  }

  /**
   * @param cacheCredentials the cacheCredentials to set
   */
  public void setCacheCredentials(Boolean cacheCredentials)
  {
    this.cacheCredentials = cacheCredentials;
  }

  /**
   * @return the loginDN
   */
  public String getLoginDN()
  {
    return loginDN;
  }

  /**
   * @param loginDN the loginDN to set
   */
  public void setLoginDN(String loginDN)
  {
    this.loginDN = loginDN;
  }

  /**
   * @return the credential
   */
  public String getCredential()
  {
    return credential;
  }

  /**
   * @param credential the credential to set
   */
  public void setCredential(String credential)
  {
    this.credential = credential;
  }

  /**
   * @return the defaultSearchBase
   */
  public String getDefaultSearchBase()
  {
    return defaultSearchBase;
  }

  /**
   * @param defaultSearchBase the defaultSearchBase to set
   */
  public void setDefaultSearchBase(String defaultSearchBase)
  {
    this.defaultSearchBase = defaultSearchBase;
  }

  /**
   * @return the lastQuery
   */
  public String getLastQuery()
  {
    return lastQuery;
  }

  /**
   * @param lastQuery the lastQuery to set
   */
  public void setLastQuery(String lastQuery)
  {
    this.lastQuery = lastQuery;
  }
  
  /**
   * @return the useLdaps
   */
  public Boolean getUseLdaps()
  {
    return useLdaps;
  }

  /**
   * @param useLdaps the useLdaps to set
   */
  public void setUseLdaps(Boolean useLdaps)
  {
    this.useLdaps = useLdaps;
  }
  
  /**
   * Requires a non-empty hostname and port and a serviceType of exactly "ActiveDirectory" or
   * "OpenDirectory"; the port is not checked to be numeric.
   */
  public static void validateForCreateOrUpdate(DirectoryServiceDescription service) throws DamEspException
  {
    if(null == service 
       || null == service.getHostname() || service.getHostname().isEmpty()
       || null == service.getPort() || service.getPort().isEmpty() 
       || null == service.getServiceType() || service.getServiceType().isEmpty()
       || !(service.getServiceType().equals("ActiveDirectory") || service.getServiceType().equals("OpenDirectory")))
    {
      throw new DamEspException(FaultCode.InvalidParameters, "InvalidServiceDescription");
    }
  }
}
