/*
 * Pairs a catalog id with an array of change-number attributes; the JAXB annotation maps the array
 * to elements named "cn" that may be nil.
 */
package dalveza.portfolio.server.dto;

import javax.xml.bind.annotation.XmlElement;

public class CatalogChangeStatus
{
	String catalogId;
	Attribute[] changeNumbers;

	public void setCatalogId(String catalogId)
	{
		this.catalogId = catalogId;
	}

	public String getCatalogId()
	{
		return catalogId;
	}

	@XmlElement(name = "cn", nillable = true)
	public void setChangeNumbers(Attribute[] changeNumbers)
	{
		this.changeNumbers = changeNumbers;
	}

	public Attribute[] getChangeNumbers()
	{
		return changeNumbers;
	}
}
