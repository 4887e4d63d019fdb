/*
 * A published site record holding catalog and site ids, names, URLs, a session, an asset query and
 * a map of string site properties. Whether the site is usable comes from the enabled flag combined
 * with the "siteExpirationDate" property, parsed through DateUtils. The static tables describe the
 * known property names, their value types and string defaults. knownSiteProperties indexes them by
 * name for lookup.
 */
package dalveza.portfolio.server.dto;

import dalveza.portfolio.server.service.rest.v1.RestConstants;
import dalveza.portfolio.util.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NetPublishSite
{
  private String catalogId;
  private String siteName;
  private String siteId;
  private String urlName;

  public String getCatalogId()
  {
    return this.catalogId;
  }
  public void setCatalogId( String id )
  {
    this.catalogId = id;
  }

  public String getSiteName()
  {
    return this.siteName;
  }
  public void setSiteName( String name )
  {
    this.siteName = name;
  }

  public String getSiteId()
  {
    return this.siteId;
  }
  public void setSiteId( String id )
  {
    this.siteId = id;
  }

  public String getUrlName()
  {
    return this.urlName;
  }
  public void setUrlName( String url )
  {
    this.urlName = url;
  }

  public String getPreviewUrl()
  {
    return this.previewUrl;
  }
  public void setPreviewUrl( String url )
  {
    this.previewUrl = url;
  }

  private String previewUrl;
  /**
   * Plain stored flag; nothing in this class reads it to decide availability.
   */
  private boolean isSoftDeleted = false;
  private String siteSession;
  private AssetQuery assetQuery;

  public boolean getIsSoftDeleted()
  {
    return isSoftDeleted;
  }
  public void setIsSoftDeleted( boolean isSoftDeleted )
  {
    this.isSoftDeleted = isSoftDeleted;
  }

  public String getSiteSession()
  {
    return siteSession;
  }
  public void setSiteSession( String sessionId )
  {
    this.siteSession = sessionId;
  }

  public AssetQuery getAssetQuery()
  {
    return assetQuery;
  }
  public void setAssetQuery( AssetQuery assetQuery )
  {
    this.assetQuery = assetQuery;
  }

  /**
   * Every value is kept as a string, booleans included. The getter hands out the live map, while
   * cloneSiteProperties and expired read it under this object's lock.
   */
  private Map<String, String> siteProperties = new HashMap<>();

  public Map<String, String> getSiteProperties()
  {
    return siteProperties;
  }

  /**
   * Returns a new map, so changes to it do not reach the site; the strings inside are shared.
   */
  public synchronized Map<String, String> cloneSiteProperties()
  {
    Map<String, String> result = new HashMap<String, String>();
    result.putAll( siteProperties );
    return result;
  }

  /**
   * Gives the same result as getEnabled, since getEnabled already folds in expiry.
   */
  public boolean available()
  {
    return !expired() && getEnabled();
  }
  
  /**
   * Turns false once the site has expired, even while the stored flag is true. setEnabled changes
   * only the stored flag.
   */
  public boolean getEnabled()
  {
    return !expired() && this.enabled;
  }

  public void setEnabled( boolean enabled )
  {
    this.enabled = enabled;
  }

  /**
   * A null string, or a date string the helper turns into null, counts as not expired. Otherwise
   * the site is expired only once the current time is strictly after the date.
   */
  public static boolean staticExpired( String sExpirationDate )
  {
    boolean result = false;

    if ( sExpirationDate != null )
    {
      // check to see if it is expired
      Date expirationDate = DateUtils.stringToDate2( sExpirationDate );

      if ( ( expirationDate != null ) &&
           new Date().after( expirationDate ) )
      {
        result = true;
      }
    }

    return result;
  }

  /**
   * Only the map read is locked; parsing and the date compare run after the lock is released.
   */
  public boolean expired()
  {
    String sExpirationDate = null;

    synchronized( this )
    {
      sExpirationDate = siteProperties.get( "siteExpirationDate" );
    }

    return NetPublishSite.staticExpired( sExpirationDate );
  }

  /**
   * New sites start enabled until setEnabled(false) is called.
   */
  private boolean enabled = true;


  /**
   * True only when the stored string is exactly "true"; a missing key, "TRUE" or "yes" gives
   * false. Defaults from the property tables are not applied here.
   */
  public boolean getBooleanProperty( String key )
  {
    return ( Boolean.TRUE.toString().equals( siteProperties.get( key ) ) );
  }


  /**
   * Describes one site property by its name, value type and default, all kept as strings. A null
   * default means no default.
   */
  static public class Property
  {
    public enum Type { typeBoolean,
                       typeString,
                       typeNumber,
                       typeObject,
                       typeArray }

    public String name;
    public Type type;
    public String defaultValue;

    public Property( String name,
                     Type type,
                     String defaultValue )
    {
      this.name = name;
      this.type = type;
      this.defaultValue = defaultValue;
    }
  }

  /**
   * Properties listed here may be updated. Defaults are string forms such as "false", "true" or
   * "[]", or null for none.
   */
  public static final Property[] knownUpdatableSiteProperties = {
    new Property( "accountRequests"           , Property.Type.typeBoolean, Boolean.FALSE.toString() ),
    new Property( "accountRequestForm"        , Property.Type.typeObject , null ),
    new Property( "accessType"                , Property.Type.typeString , null ),
    new Property( "adminEmail"                , Property.Type.typeString , null ),
    new Property( "siteExpirationDate"        , Property.Type.typeString , null ),
    new Property( "destroyWhenExpired"        , Property.Type.typeBoolean, Boolean.FALSE.toString() ),
    new Property( "password"                  , Property.Type.typeString , null ),
    new Property( "allowedDownloadTypes"      , Property.Type.typeArray  , "[]" ),
    new Property( "includeBanner"             , Property.Type.typeBoolean, Boolean.TRUE.toString() ),
    new Property( "bannerImage"               , Property.Type.typeString , null ),
    new Property( "bannerImageFilename"       , Property.Type.typeString , null ),
    new Property( "bannerImageLink"           , Property.Type.typeString , null ),
    new Property( "favicon"                   , Property.Type.typeString , null ),
    new Property( "faviconFilename"           , Property.Type.typeString , null ),
    new Property( "watermark"                 , Property.Type.typeObject , null ),
    new Property( "cannotWatermark"           , Property.Type.typeString , null ),
    new Property( "detailsMetadata"           , Property.Type.typeArray  , null ),
    new Property( "gridMetadata"              , Property.Type.typeArray  , null ),
    new Property( "defaultSortField"          , Property.Type.typeString , null ),
    new Property( "allowAdvancedSearch"       , Property.Type.typeBoolean, Boolean.FALSE.toString() ),
    new Property( "suggestSearchTerms"        , Property.Type.typeBoolean, Boolean.TRUE.toString() ),
    new Property( "advancedSearchFields"      , Property.Type.typeArray  , null ),
    new Property( "feedback"                  , Property.Type.typeBoolean, Boolean.FALSE.toString() ),
    new Property( "feedbackEmail"             , Property.Type.typeString , null ),
    new Property( "shareLinks"                , Property.Type.typeBoolean, Boolean.FALSE.toString() ),
    new Property( "sortOrder"                 , Property.Type.typeString , RestConstants.SortOrder.ascending.toString() ),
    new Property( "isPreview"                 , Property.Type.typeBoolean, Boolean.FALSE.toString() ),
    new Property( "retainReportData"          , Property.Type.typeBoolean, Boolean.TRUE.toString() ),
    new Property( "reportDuration"            , Property.Type.typeNumber , null ),
    new Property( "colors"                    , Property.Type.typeObject , null ),
    new Property( "termsOfService"            , Property.Type.typeBoolean, Boolean.FALSE.toString() ),
    new Property( "TOSText"                   , Property.Type.typeString , null )
  };

  /**
   * Kept apart from the updatable list; the static block below does not copy these into
   * knownSiteProperties.
   */
  public static final Property[] knownPassthroughProperties = {
    new Property( "isCustomColorTheme"        , Property.Type.typeString , null )
  };

  public static final Map<String, Property> knownSiteProperties = new HashMap<String, Property>();
  /**
   * Copies every updatable property in by name, then adds five more that are not in that list; a
   * repeated name would replace the earlier entry.
   */
  static
  {
    for ( Property prop : knownUpdatableSiteProperties )
    {
      knownSiteProperties.put( prop.name, prop );
    }

    Property prop = null;

    prop = new Property( "expired", Property.Type.typeBoolean, Boolean.FALSE.toString() );
    knownSiteProperties.put( prop.name, prop );

    prop = new Property( "creationDate", Property.Type.typeString, null );
    knownSiteProperties.put( prop.name, prop );

    prop = new Property( "lastVisitedDate", Property.Type.typeString, null );
    knownSiteProperties.put( prop.name, prop );

    prop = new Property( "allowDownloads", Property.Type.typeBoolean, Boolean.FALSE.toString() );
    knownSiteProperties.put( prop.name, prop );

    prop = new Property( "allowedDownloadType", Property.Type.typeString, RestConstants.allowedDownloadType.jpegOnly.toString() );
    knownSiteProperties.put( prop.name, prop );
  }
}
