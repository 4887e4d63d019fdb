/*
 * Source kind of a metadata definition; only XMP triggers the extra tag check in
 * MetadataDefinition.
 */
package dalveza.portfolio.server.dto;

public enum MetadataType
{
  XMP,
  EXIF,
  IPTC,
  MSOffice,
  Movie,
  GEO,
  General,
  Unknown
}
