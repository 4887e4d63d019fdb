package dalveza.portfolio.server.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlTransient;

public class DirectoryServiceQueryResultItem
{
  /**
   * Key that getAttributesAsMap(true) guarantees is present.
   */
  private static String KEY_NAME = "name";
  
  String dn;
  List<Attribute> attributes;

  public DirectoryServiceQueryResultItem()
  {
  }
  
  /**
   * @return the dn
   */
  public String getDn()
  {
    return dn;
  }

  /**
   * @param dn the dn to set
   */
  public void setDn(String dn)
  {
    this.dn = dn;
  }
  
  /**
   * Multi-valued objectClass arrives as repeated attributes with the same name, so all of them are
   * gathered. The list is never null, so the null check never fails.
   */
  @XmlTransient
  public boolean isUser()
  {
    //objectClass user or person, but not computer
    List<String> classAttrs = this.getValuesForAttributeName("objectClass");
    if(classAttrs != null)
    {
      return (classAttrs.contains("user") || classAttrs.contains("person")) && !classAttrs.contains("computer");
    }
    return false;
  }
  
  @XmlTransient
  public boolean isGroup()
  {
    List<String> classAttrs = this.getValuesForAttributeName("objectClass");
    if(null != classAttrs)
    {
      return classAttrs.contains("group") || classAttrs.contains("posixGroup");
    }
    return false;
  }
  
  @XmlTransient
  public boolean isOU()
  {
    List<String> classAttrs = this.getValuesForAttributeName("objectClass");
    if(classAttrs != null)
    {
      return classAttrs.contains("organizationalUnit");
    }
    return false;
  }
  
  /**
   * @return the attributes
   */
  public List<Attribute> getAttributes()
  {
    return attributes;
  }

  /**
   * 
   * @return Map of attribute name and attribute value
   */
  public Map<String,String> getAttributesAsMap()  
  {
    // Later attributes with the same name overwrite earlier ones, so multi-valued attributes keep
    // only their last value.
    Map<String,String> map = new HashMap<String,String>();
    if(null != attributes)
    {
      for(Attribute attr : attributes)
      {
        map.put(attr.getName(), attr.getValue());
      }
    }
    
    return map;
  }
  
  /**
   * 
   * @param preventEmptyName If true and no key named 'name'
   * is found, the map will contain the key with value 'name not found'
   * @return Map of attribute name and attribute value
   */
  public Map<String,String> getAttributesAsMap(boolean preventEmptyName) 
  {
    Map<String,String> map = this.getAttributesAsMap();
    if(preventEmptyName && !map.containsKey(KEY_NAME))
    {
      map.put(KEY_NAME, "name not found");
    }
    return map;
  }
  
  /**
   * Returns the last matching value, or null if there is none. An attribute with a null name
   * throws.
   */
  public String getAttributeValue(String attributeKey)
  {
    String value = null;
    if(null != attributes)
    {
      for(Attribute attr : attributes)
      {
        if(attr.getName().equals(attributeKey))
        {
          value = attr.getValue();
        }
      }
    }
    return value;
  }
  
  /**
   * Returns every value in order, and an empty list when nothing matches.
   */
  public List<String> getValuesForAttributeName(String name)
  {
    List<String> values = new ArrayList<String>();
    if(null != attributes)
    {
      for(Attribute attr : attributes)
      {
        if(attr.getName().equals(name))
        {
          values.add(attr.getValue());
        }
      }
    }
    return values;
  }
  
  /**
   * @param attributes the attributes to set
   */
  public void setAttributes(List<Attribute> attributes)
  {
    this.attributes = attributes;
  }
  
  /**
   * Lazily creates the list, so getAttributes is null until the first add.
   */
  public void addAttribute(Attribute attr)
  {
    if(null == attributes)
    {
      attributes = new ArrayList<Attribute>();
    }
    attributes.add(attr);
  }
}
