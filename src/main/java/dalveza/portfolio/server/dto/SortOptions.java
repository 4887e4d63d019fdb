package dalveza.portfolio.server.dto;

import javax.xml.bind.annotation.XmlElement;

/**
 * SortOptions specifies a field and a direction.
 *
 */
public class SortOptions {

	private String sortFieldName;
	// sortOrderAscending == true => ascending order
	// sortOrderAscending == false => descending order
	private Boolean sortOrderAscending;
	
	/**
	 * @return the name of the field to sort on can be null.
	 */
	@XmlElement( required=true, nillable=true )
	public String getSortFieldName() {
		return sortFieldName;
	}
	public void setSortFieldName(String sortFieldName) {
		this.sortFieldName = sortFieldName;
	}

	/**
	 * Returns the order of the sort.  This value must be non-null.
	 * @return boolean sort null should not be returned
	 */
	@XmlElement( required=true )
	public Boolean getSortOrderAscending() {
		return sortOrderAscending;
	}
	public void setSortOrderAscending(Boolean sortOrderAscending) {
		this.sortOrderAscending = sortOrderAscending;
	}
	
	
	
}
