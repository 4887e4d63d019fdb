/*
 * Mutable holder for one event: a category and name, plus a payload as text, a nullable number or
 * an array of attributes. No field depends on another; each setter stores its value as given and
 * each getter returns it.
 */
package dalveza.portfolio.server.dto;

public class RtiEvent
{
	private String category;
	private String name;
	private String stringData;
	private Double numberData;
	private Attribute[] listData;
	public void setCategory(String s)
	{
		category = s;
	}
	public String getCategory()
	{
		return category;
	}
	public void setName(String s)
	{
		name = s;
	}
	public String getName()
	{
		return name;
	}
	public void setStringData(String s)
	{
		stringData = s;
	}
	public String getStringData()
	{
		return stringData;
	}
	public void setNumberData(Double d)
	{
		numberData = d;
	}
	public Double getNumberData()
	{
		return numberData;
	}
	public void setListData(Attribute[] s)
	{
		listData = s;
	}
	public Attribute[] getListData()
	{
		return listData;
	}
	
}
