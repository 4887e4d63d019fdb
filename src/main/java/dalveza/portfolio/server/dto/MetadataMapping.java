/*
 * Links a field definition to a metadata definition in one direction (extract or embed), with an
 * integer priority. makeKey gives an identity string, and isValid checks the required parts.
 */
package dalveza.portfolio.server.dto;

import javax.xml.bind.annotation.XmlTransient;

public class MetadataMapping
{
  private String fieldDefinitionId;
  private String metadataDefinitionId;
  private MetadataMappingType type;
  private int priority = 0;

  public MetadataMapping() { }

  /**
   * Builds a new instance field by field instead of calling super.clone, so the class need not
   * implement Cloneable.
   */
  @Override
  public MetadataMapping clone()
  {
    MetadataMapping result = new MetadataMapping();

    result.setFieldDefinitionId( fieldDefinitionId );
    result.setMetadataDefinitionId( metadataDefinitionId );
    result.setType( this.getType() );
    result.setPriority( this.getPriority() );

    return result;
  }

  /**
   * Joins the two ids and the type with semicolons, e.g. "f1;m7;embed"; priority is left out. A
   * null fieldDefinitionId or type throws NullPointerException here.
   */
  public String makeKey()
  {
    StringBuilder sb = new StringBuilder( fieldDefinitionId );
    sb.append( ";" );
    sb.append( metadataDefinitionId );
    sb.append( ";" );
    sb.append( type.toString() );

    return sb.toString();
  }

  public String getFieldDefinitionId()
  {
    return fieldDefinitionId;
  }

  public void setFieldDefinitionId( String fieldDefinitionId )
  {
    this.fieldDefinitionId = fieldDefinitionId;
  }

  public String getMetadataDefinitionId()
  {
    return metadataDefinitionId;
  }

  public void setMetadataDefinitionId( String metadataDefinitionId )
  {
    this.metadataDefinitionId = metadataDefinitionId;
  }

  public MetadataMappingType getType()
  {
    return type;
  }

  public void setType( MetadataMappingType type )
  {
    this.type = type;
  }

  public int getPriority()
  {
    return priority;
  }

  public void setPriority( int priority )
  {
    this.priority = priority;
  }

  /**
   * Priority is not checked, so zero and negative values pass.
   */
  @XmlTransient
  public boolean isValid()
  {
    return ( (fieldDefinitionId != null) &&
             (!fieldDefinitionId.isEmpty()) &&
             (metadataDefinitionId != null) &&
             (!metadataDefinitionId.isEmpty()) &&
             ( type != null ) );
  }
}
