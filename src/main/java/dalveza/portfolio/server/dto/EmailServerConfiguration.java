/*
 * Holds outgoing mail server settings: an on/off flag, address, port, SSL/TLS flag, optional SMTP
 * login and sender address. A static validate checks the required fields, and which fields are
 * required depends on the two flags.
 */
package dalveza.portfolio.server.dto;

import dalveza.portfolio.exception.PortfolioAdminFault;

public class EmailServerConfiguration
{
  private boolean enabled = false;
  
  private String serverAddress;  
  private Integer serverPort;
  private boolean useSSLTLS = false;
    
  private boolean useSMPTAuthentication = false;
  private String authUsername;
  private String authPassword;
  
  private String fromEmailAddress;
  
  /**
   * The serverPort field starts null, and its setter stores what it is given without falling back
   * to this constant.
   */
  public static final int DEFAULT_PORT = 587;

  public String getServerAddress()
  {
    return serverAddress;
  }

  public void setServerAddress(String address)
  {
    this.serverAddress = address;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public Integer getServerPort()
  {
    return serverPort;
  }

  public boolean isUseSSLTLS()
  {
    return useSSLTLS;
  }

  public boolean isUseSMPTAuthentication()
  {
    return useSMPTAuthentication;
  }

  public String getAuthUsername()
  {
    return authUsername;
  }

  public String getAuthPassword()
  {
    return authPassword;
  }

  public String getFromEmailAddress()
  {
    return this.fromEmailAddress;
  }

  public void setFromEmailAddress(String fromEmailAddress)
  {
    this.fromEmailAddress = fromEmailAddress;
  }  
  
  public void setServerPort(Integer serverPort)
  {
    this.serverPort = serverPort;
  }

  public void setUseSSLTLS(boolean useSSLTLS)
  {
    this.useSSLTLS = useSSLTLS;
  }

  public void setUseSMPTAuthentication(boolean useSMPTAuthentication)
  {
    this.useSMPTAuthentication = useSMPTAuthentication;
  }

  public void setAuthUsername(String authUsername)
  {
    this.authUsername = authUsername;
  }

  public void setAuthPassword(String authPassword)
  {
    this.authPassword = authPassword;
  }

  /**
   * Checks run in order: a null config is reported first. The server address is checked only when
   * the configuration is enabled, and it fails if null or empty. Username and password are checked
   * only when authentication is also on. Port and sender address are never checked. Each problem
   * is reported through PortfolioAdminFault.invalidParameter.
   */
  public static void validate(EmailServerConfiguration config) throws PortfolioAdminFault
  {
    if(null == config)
    {
      PortfolioAdminFault.invalidParameter("Config contains no values.");
    }
    if(config.isEnabled())
    {
      if(null == config.getServerAddress() || config.getServerAddress().isEmpty())
      {
        PortfolioAdminFault.invalidParameter("Email server address cannot be null.");
      }
      // Credentials are required only when this flag is set, and a disabled configuration passes
      // whatever its other values are.
      if(config.isUseSMPTAuthentication())
      {
        if(null == config.getAuthUsername() || config.getAuthUsername().isEmpty())
        {
          PortfolioAdminFault.invalidParameter("Email SMPT authentication username cannot be null.");
        }
        if(null == config.getAuthPassword() || config.getAuthPassword().isEmpty())
        {
          PortfolioAdminFault.invalidParameter("Email SMPT authentication password cannot be null.");
        }
      }
    }
  }
  
}
