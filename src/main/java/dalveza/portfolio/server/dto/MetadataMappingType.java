/*
 * Direction of a metadata mapping; its name forms the last part of MetadataMapping.makeKey.
 */
package dalveza.portfolio.server.dto;

public enum MetadataMappingType
{
  extract,
  embed
}
