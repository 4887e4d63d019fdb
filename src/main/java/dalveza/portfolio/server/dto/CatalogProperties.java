/*
 * Groups a catalog's settings objects in public fields. The Property enum names those fields, plus
 * ingestConfig_predef, which has no field here.
 */
package dalveza.portfolio.server.dto;

public class CatalogProperties
{
	public enum Property
	{
		catalogDetails, catalogingOptions, diskPreviewInfo, exclusionInfo, smartKeywordsSettings, ingestConfig, ingestConfig_predef
	}

	public Catalog catalogDetails;
	public CatalogingOptions catalogingOptions;
	public DiskPreviewInfo diskPreviewInfo;
	public ExclusionInfo exclusionInfo;
	public SmartKeywordsSettings smartKeywordsSettings;
	public IngestConfig ingestConfig;
}
