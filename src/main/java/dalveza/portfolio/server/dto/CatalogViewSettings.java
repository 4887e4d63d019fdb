/*
 * Holds how a catalog is viewed: a sort field, an ascending flag and a list of favorite organizer
 * names. The nested classes give the key names for each setting when written as XML or JSON.
 */
package dalveza.portfolio.server.dto;

import java.util.List;

public class CatalogViewSettings
{
	/**
	 * All three start unset: null, false and null.
	 */
	private String sortField;
	private boolean isAscending;
	private List<String> favoriteOrganizers;

	public void setSortField(String fieldName)
	{
		sortField = fieldName;
	}

	public String getSortField()
	{
		return sortField;
	}

	public void setIsAscending(boolean value)
	{
		isAscending = value;
	}

	public boolean getIsAscending()
	{
		return isAscending;
	}

	public void setFavoriteOrganizers(List<String> organizers)
	{
		favoriteOrganizers = organizers;
	}

	public List<String> getFavoriteOrganizers()
	{
		return favoriteOrganizers;
	}

	/**
	 * XML keys are all lower case and add the organizers and organizer element names for the list;
	 * the Json keys use camel case for the same three settings.
	 */
	public static class Xml
	{
		public static final String sortAscending = "sortascending";
		public static final String sortField = "sortfield";
		public static final String favoriteOrganizers = "favoriteorganizers";
		public static final String organizers = "organizers";
		public static final String organizer = "organizer";
	}

	public static class Json
	{
		public static final String sortAscending = "sortAscending";
		public static final String sortField = "sortField";
		public static final String favoriteOrganizers = "favoriteOrganizers";
	}
}
