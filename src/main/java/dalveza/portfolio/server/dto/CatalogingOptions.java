/*
 * Holds a catalog's cataloging options as a bean whose fields carry defaults. Keyword parsing,
 * metadata extraction and document-text indexing start on, constrained ingest starts off,
 * keywordsFromPathStyle starts at 0, thumbnail size at 256 and locale at "en". Each field is
 * declared just above its own setter and getter.
 */
package dalveza.portfolio.server.dto;

public class CatalogingOptions
{
	private boolean parseKeywords = true;

	public void setParseKeywords(boolean value)
	{
		parseKeywords = value;
	}

	public boolean getParseKeywords()
	{
		return parseKeywords;
	}

	private long keywordsFromPathStyle = 0;

	public void setKeywordsFromPathStyle(long value)
	{
		keywordsFromPathStyle = value;
	}

	public long getKeywordsFromPathStyle()
	{
		return keywordsFromPathStyle;
	}

	private int thumbnailSize = 256;

	public void setThumbnailSize(int value)
	{
		thumbnailSize = value;
	}

	public int getThumbnailSize()
	{
		return thumbnailSize;
	}

	private boolean extractMetadata = true;

	public void setExtractMetadata(boolean value)
	{
		extractMetadata = value;
	}

	public boolean getExtractMetadata()
	{
		return extractMetadata;
	}

	private boolean indexDocumentText = true;

	public void setIndexDocumentText(boolean value)
	{
		indexDocumentText = value;
	}

	public boolean getIndexDocumentText()
	{
		return indexDocumentText;
	}

	private boolean useConstrainedIngest = false;

	public void setUseConstrainedIngest(boolean useConstrainedIngest)
	{
		this.useConstrainedIngest = useConstrainedIngest;
	}

	public boolean getUseConstrainedIngest()
	{
		return this.useConstrainedIngest;
	}

	/**
	 * Taken from the english constant of CatalogDetail.Locale, so it starts as "en"; setLocale
	 * stores any string.
	 */
	private String locale = dalveza.portfolio.server.dto.CatalogDetail.Locale.english.locale();

	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	public String getLocale()
	{
		return this.locale;
	}

	/**
	 * Starts null; no default settings object is created.
	 */
	private SmartKeywordsSettings smartKeywordsSettings;

	/**
	 * Get the smartKeywordsSettings property value.
	 *
	 * @return Returns the smartKeywordsSettings.
	 */
	public SmartKeywordsSettings getSmartKeywordsSettings()
	{
		return smartKeywordsSettings;
	}

	/**
	 * Set the smartKeywordsSettings property value.
	 *
	 * @param settings The smartKeywordsSettings to set.
	 */
	public void setSmartKeywordsSettings(SmartKeywordsSettings settings)
	{
		smartKeywordsSettings = settings;
	}
}
