/*
 * Lists the keys of a catalog's detail attributes, each with a readable token, plus a nested enum
 * of catalog locales, each with a code and a full name.
 */
package dalveza.portfolio.server.dto;

public enum CatalogDetail
{
	status("status"),
	numberOfUsersConnected("number of users connected"),
	numberOfMembers("number of members"),
	assetCount("asset count"),
	collation("collation"),
	sizeOnDisk("size on disk"),
	creationDate("creation date"),
	lastModifiedDate("last modified"),
	catalogType("catalog type"),
	catalogTypeLocale("catalog type locale"),
	diskPreviewsEnabled("disk previews enabled"),
	storageType("storageType"),
	isVersioningEnabled("isVersioningEnabled");

	private final String token;

	CatalogDetail(final String token)
	{
		this.token = token;
	}

	/**
	 * Catalog stores details under name(), not this text, so the two differ for most constants,
	 * e.g. assetCount and "asset count".
	 */
	public String token()
	{
		return this.token;
	}

	public enum Locale
	{
		english("en", "English"),
		french("fr", "French"),
		german("de", "German"),
		japanese("ja", "Japanese"),
		custom("custom", "Custom");

		private final String locale;
		private final String fullName;

		Locale(final String locale, final String fullName)
		{
			this.locale = locale;
			this.fullName = fullName;
		}

		public String fullName()
		{
			return this.fullName;
		}

		public String locale()
		{
			return this.locale;
		}

		/**
		 * Matches the code exactly and case-sensitively, so "fr" gives french and "FR" does not.
		 * An unknown code or null gives null.
		 */
		public static Locale valueFromLocale(String locale)
		{
			for (Locale candidate : Locale.values())
			{
				if (candidate.locale().equals(locale))
				{
					return candidate;
				}
			}

			return null;
		}

		public static Locale getDefaultLocale()
		{
			return english;
		}
	}

}
