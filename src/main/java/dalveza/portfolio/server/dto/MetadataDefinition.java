/*
 * Holds one metadata field definition and checks whether it is complete enough to use. The getters
 * and setters only store values. isValid needs the three type fields and a non-empty display name.
 * For XMP definitions it also runs the static isValidXmpTag, which needs a colon-separated tag
 * whose every segment is an XML-style name.
 */
package dalveza.portfolio.server.dto;

import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlTransient;

public class MetadataDefinition
{
  protected String id;
  protected String tag;
  protected String displayName;
  protected MetadataType metadataType;
  protected DataType dataType;
  protected MultiValueType multiValueType;
  /**
   * Stored flag, set only through setCanEmbed; computeCanEmbedValue derives a value but never
   * writes it here.
   */
  protected boolean canEmbed;
  protected String parentId;
  protected boolean isEditable;
  protected Attribute[] displayNames;

  public String getId()
  {
    return id;
  }

  public void setId( String id )
  {
    this.id = id;
  }

  public String getTag()
  {
    return tag;
  }

  public void setTag( String tag )
  {
    this.tag = tag;
  }

  public Attribute[] getDisplayNames()
  {
    return displayNames;
  }

  public void setDisplayNames( Attribute[] names )
  {
    displayNames = names;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public void setDisplayName( String displayName )
  {
    this.displayName = displayName;
  }

  public MetadataType getMetadataType()
  {
    return metadataType;
  }

  public void setMetadataType( MetadataType metadataType )
  {
    this.metadataType = metadataType;
  }

  public DataType getDataType()
  {
    return dataType;
  }

  public void setDataType( DataType dataType )
  {
    this.dataType = dataType;
  }

  public MultiValueType getMultiValueType()
  {
    return multiValueType;
  }

  public void setMultiValueType( MultiValueType multiValueType )
  {
    this.multiValueType = multiValueType;
  }

  public String getParentId()
  {
    return parentId;
  }

  public void setParentId( String parentId )
  {
    this.parentId = parentId;
  }
    
  public boolean getCanEmbed()
  {
    return canEmbed;
  }

  public void setCanEmbed( boolean canEmbed )
  {
    this.canEmbed = canEmbed;
  }
    
  public boolean getIsEditable()
  {
    return isEditable;
  }

  public void setIsEditable( boolean isEditable )
  {
    this.isEditable = isEditable;
  }

  /**
   * True only for XMP definitions whose tag lacks the "DalvezaFontSense:slug:" prefix; throws
   * NullPointerException if the type is XMP and tag is null.
   */
  public boolean computeCanEmbedValue()
  {
    return ( (getMetadataType() == MetadataType.XMP)  &&
             !getTag().startsWith("DalvezaFontSense:slug:") );
  }

  /**
   * XmlTransient keeps this computed check out of JAXB binding. The tag is checked only when every
   * other check already passed.
   */
  @XmlTransient
  public boolean isValid()
  {
    boolean result = ( (dataType != null) &&
                       (multiValueType != null) &&
                       (metadataType != null) &&
                       ( (displayName != null) &&
                         (!displayName.isEmpty()) ) );

    if ( result && MetadataType.XMP.equals( this.metadataType ) )
    {
      result = ( isValidXmpTag( tag ) );
    }

    return result;
  }

  /**
   * Accepts two or more segments, so "a:b:c" is valid as well as "a:b"; null, empty and colon-free
   * tags are rejected.
   */
  public static boolean isValidXmpTag( String tag )
  {
    // A tag consists of a namespace, a colon, then an attribute.
    // Each colon-separated part may only contain <nameStartChar><nameChar>*
    // Where nameStartChar is defined as 
    // "A-Za-z_" + other valid Unicode/utf8 characters ranges
    // nameChar is defined as <nameStartChar>-.0-9 + other valid chars
    if ( tag == null )
    {
      return false;
    }

    // namespace and tag must be separated with a colon, and shouldn't be at 0 or
    // at length()-1 spot
    int colon = tag.indexOf( ':' );

    // A result of -1 means there is no colon, and 0 means the tag starts with one; both are
    // rejected here.
    if ( colon <= 0 )
    {
      return false;
    }

    if ( tag.charAt( tag.length() - 1 ) == ':' )
    {
      return false;
    }

    String nameStartChar = "A-Za-z_\u00C0-\u00D6\u00D8-\u00F6\u00F8-\u02FF\u0370-\u037D\u037F-\u1FFF\u200C-\u200D\u2070-\u218F\u2C00-\u2FEF\u3001-\uD7FF\uF900-\uFDCF\uFDF0-\uFFFD";

    String nameChar = nameStartChar + "\\-.0-9\u00B7\u0300-\u036F\u203F-\u2040";

    // One start character followed by any number of name characters; matches() requires the whole
    // segment to fit, so an empty segment fails.
    String regex = "[" + nameStartChar + "]" + "[" + nameChar + "]*";

    Pattern pattern = Pattern.compile( regex );

    int pos = 0;

    // Walks segment by segment. For "a:b": colon=1, "a" matches, pos=2, and the next colon is -1,
    // so the loop continues. "b" is then taken as the rest, matches, and returns true.
    do
    {
      String s = ( -1 == colon ? tag.substring( pos ) : tag.substring( pos, colon ) );

      if ( ! pattern.matcher( s ).matches() )
      {
        return false;
      }

      if ( colon == -1 )
      {
        return true;
      }

      pos = colon + 1;
      colon = tag.indexOf( ':', pos );
    }
    while ( pos != colon );

    // Reached when the next colon sits right at pos, an empty segment as in "a::b" (pos=2,
    // colon=2).
    return false;
  }
}
