/*
 * Models a user account along with static helpers that prepare it for create and update requests.
 * Callers stamp a User with stampUserForCreate or stampUserForUpdate, and validateForCreate or
 * validateForUpdate check the required fields and turn selected empty strings into null, mutating
 * the object they are given. UserData names the user's attributes; userDataFromStrings and
 * containsUuidToken interpret lists of those names, where "*" stands for every attribute. Getters
 * carry JAXB XmlElement annotations, while getDbId is XmlTransient and so is left out of XML
 * binding.
 */
package dalveza.portfolio.server.dto;

import dalveza.esp.util.ISO8601;
import dalveza.portfolio.util.DamEspException;
import dalveza.portfolio.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class User {
  public static final UserData[] ALL_FIELDS = UserData.values();
  public static final UserData[] UPDATE_FIELDS;
  
  static {
    List<UserData> l = new ArrayList<User.UserData>();
    l.add(UserData.Email);
    l.add(UserData.FromLdap);
    l.add(UserData.LastModifiedDate);
    l.add(UserData.LongName);
    l.add(UserData.ModifiedBy);
    l.add(UserData.Name);
    l.add(UserData.Notes);
    UPDATE_FIELDS = l.toArray(new UserData[0]);
  }
  
  /**
   * Maps attribute names to UserData values. A "*" anywhere returns ALL_FIELDS at once, even after
   * valid names; names that match no constant exactly, including null entries, are dropped because
   * the exception from valueOf is swallowed. Example: ["Name", "email", "Email"] gives [Name,
   * Email], since matching is case-sensitive. A null list gives an empty array.
   */
  public static UserData[] userDataFromStrings(List<String> strings) {
    
    List<UserData> goodData = new ArrayList<User.UserData>();    
    if(null != strings){
      for(String string : strings){
        if("*".equals(string)){
          return ALL_FIELDS;
        }
        try{
          UserData data = UserData.valueOf(string);
          goodData.add(data);
        }catch(Exception e){}
      }
    }
    return goodData.toArray(new UserData[0]);
  }
  
  public enum UserData{
    Name,
    LongName,
    Email,
    UUID,
    CreationDate,
    LastModifiedDate,
    CreatedBy,
    ModifiedBy,
    Notes,
    FromLdap, 
    IdentSvcUuid, 
    LdapSourceDN,
    IsToken,
    Token
    }
  protected String name;
  protected String longName;
  protected String email;
  protected String password;

  protected String uuid;
  protected Integer version;

  protected String creationDate;
  protected String lastModifiedDate;
  protected String createdBy;
  protected String modifiedBy;

  protected String notes;

  private Boolean fromLDAP = false;
  private String identSvcUuid;
  private String ldapSourceDN;
  /**
   * Starts false, but the setter may store null, and validateForCreate treats null the same as
   * false.
   */
  private Boolean isToken = false;
  private String token;
  private Long dbId;
  private static final String NO_USERS_SPECIFIED_MESSAGE = "No users specified.";

  /**
   * Copies each field through its getter except dbId, which stays null in the copy; a null
   * fromLDAP in the source becomes false here because isFromLDAP maps null to false.
   */
  public User(User u){ 
    this.name = u.getName();
    this.longName = u.getLongName();
    this.email = u.getEmail();
    this.password = u.getPassword();
    this.uuid = u.getUuid();
    this.version = u.getVersion();
    this.creationDate = u.getCreationDate();
    this.lastModifiedDate = u.getLastModifiedDate();
    this.createdBy = u.getCreatedBy();
    this.modifiedBy = u.getModifiedBy();
    this.notes = u.getNotes();
    this.fromLDAP = u.isFromLDAP();
    this.ldapSourceDN = u.getLdapSourceDN();
    this.identSvcUuid = u.getIdentSvcUuid();
    this.isToken = u.getIsToken();
    this.token = u.getToken();
  }
  
  public User(){    
  }

  @XmlElement(nillable=true, required=true) 
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @XmlElement(nillable=true, required=true) 
  public String getLongName() {
    return longName;
  }

  public void setLongName(String longName) {
    this.longName = longName;
  }

  @XmlElement(nillable=true, required=true) 
  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  @XmlElement(nillable=true, required=true) 
  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  @XmlElement(nillable=true, required=true) 
  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public Integer getVersion() {
    return version;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  @XmlElement(nillable=true, required=true) 
  public String getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(String creationDate) {
    this.creationDate = creationDate;
  }

  @XmlElement(nillable=true, required=true) 
  public String getLastModifiedDate() {
    return lastModifiedDate;
  }

  public void setLastModifiedDate(String lastModifiedDate) {
    this.lastModifiedDate = lastModifiedDate;
  }

  @XmlElement(nillable=true, required=true) 
  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }

  @XmlElement(nillable=true, required=true) 
  public String getModifiedBy() {
    return modifiedBy;
  }

  public void setModifiedBy(String modifiedBy) {
    this.modifiedBy = modifiedBy;
  }

  @XmlElement(nillable=true, required=true) 
  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  @XmlElement(nillable=true, required=true)
  public Boolean isFromLDAP() {
    if(null == fromLDAP) return false;
    return fromLDAP;
  }

  public void setFromLDAP(Boolean fromLDAP) {
    this.fromLDAP = fromLDAP;
  }
  
  public String getIdentSvcUuid() {
    return identSvcUuid;
  }

  public void setIdentSvcUuid(String identSvcUuid) {
    this.identSvcUuid = identSvcUuid;
  }

  public String getLdapSourceDN() {
    return ldapSourceDN;
  }

  public void setLdapSourceDN(String ldapSourceDN) {
    this.ldapSourceDN = ldapSourceDN;
  }


public Boolean getIsToken() {
  return isToken;
}


public Boolean isIsToken() {
  return isToken;
}


public void setIsToken(Boolean isToken) {
  this.isToken = isToken;
}


public void setToken(String token) {
  this.token = token;  
}


public String getToken() {
  return token;
}

@XmlTransient 
public Long getDbId() {
  return dbId;
}

public void setDbId(Long dbId) {
  this.dbId = dbId;
}

/**
 * True for a null array or one whose first element is "*"; a "*" in a later position is not
 * recognized, and an empty array gives false.
 */
private static boolean isAllAttributes(String[] tokens) {
  if (tokens == null) return true;
  return (tokens.length > 0 && "*".equals(tokens[0]));
}

/**
 * Tells whether a requested attribute list includes the UUID, matching the exact text "UUID".
 * Example: {"Name", "UUID"} gives true, {} gives false, null gives true.
 */
public static boolean containsUuidToken(String[] tokens) {
  if (isAllAttributes(tokens)) return true;
  for (String token : tokens) {
    if (token.equals(UserData.UUID.toString())) return true;
  }
  return false;
}
/**
 * Gives the user a fresh random upper-case UUID and records userName and the current time, as an
 * ISO 8601 string, as creator and creation date, while nulling the modification pair.
 */
public static void stampUserForCreate(User user, String userName) {
  String nowString = ISO8601.dateToString(new Date(System.currentTimeMillis()));

  user.setUuid(UUID.randomUUID().toString().toUpperCase());
  user.setCreatedBy(userName);
  user.setModifiedBy(null);
  user.setCreationDate(nowString);
  user.setLastModifiedDate(null);
}
/**
 * Mirror of stampUserForCreate: sets the modification pair and nulls the creator and creation
 * date, leaving the uuid as given.
 */
public static void stampUserForUpdate(User user, String userName) {
  String nowString = ISO8601.dateToString(new Date(System.currentTimeMillis()));

  user.setCreatedBy(null);
  user.setCreationDate(null);
  user.setModifiedBy(userName);
  user.setLastModifiedDate(nowString);
}

/**
 * Checks run in this order: the user itself, its name, then the password unless isToken is exactly
 * TRUE, so a null isToken still requires a password. Empty-string cleanup runs last, after the
 * checks.
 */
public static void validateForCreate(User u) throws DamEspException {
  ValidationUtils.checkNullParameter(u, "no user specified to create.");
  
  ValidationUtils.checkNullOrEmptyParameter(u.getName(), "user name required when creating a user.");
  
  if (!Boolean.TRUE.equals(u.getIsToken()))
    ValidationUtils.checkNullOrEmptyParameter(u.getPassword(), "password must contain at least one character.");
  
  clearEmptyStringFields(u);
}

/**
 * Cleanup runs before the identity check so that an empty uuid counts as missing; name is not
 * among the cleared fields, so only a null name counts as absent.
 */
public static void validateForUpdate(User u) throws DamEspException {
  ValidationUtils.checkNullParameter(u, "no user(s) specified to create.");
  
  // treat any empty strings as null
  clearEmptyStringFields(u);
  
  if (null == u.getName() && null == u.getUuid()) {
    throw new DamEspException(FaultCode.InvalidParameters, "Guid or username must be specified in order to update a user.");
  }
}

/**
 * A null or empty list fails with the same message; otherwise users are validated in order and the
 * first failure stops the loop, leaving the earlier users already cleaned.
 */
public static void validateForUpdate(List<User> users) throws DamEspException {
  if (null != users) {
    if (0 == users.size()) throw new DamEspException(FaultCode.InvalidParameters, NO_USERS_SPECIFIED_MESSAGE);
    // validate each user
    for (User u : users) {
      validateForUpdate(u);
    }
  }
  else {
    throw new DamEspException(FaultCode.InvalidParameters, NO_USERS_SPECIFIED_MESSAGE);
  }
}

/**
 * Turns empty strings into null for seven fields; name, password, notes and both dates are left as
 * they are.
 */
private static void clearEmptyStringFields(User u) {
  if (null != u.getLdapSourceDN() && u.getLdapSourceDN().isEmpty()) u.setLdapSourceDN(null);
  if (null != u.getLongName() && u.getLongName().isEmpty()) u.setLongName(null);
  if (null != u.getEmail() && u.getEmail().isEmpty()) u.setEmail(null);
  if (null != u.getCreatedBy() && u.getCreatedBy().isEmpty()) u.setCreatedBy(null);
  if (null != u.getModifiedBy() && u.getModifiedBy().isEmpty()) u.setModifiedBy(null);
  if (null != u.getToken() && u.getToken().isEmpty()) u.setToken(null);
  if (null != u.getUuid() && u.getUuid().isEmpty()) u.setUuid(null);
}
}
