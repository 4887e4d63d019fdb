/*
 * Holds one map cluster: a geohash key, a document count and a bounding box. The two-argument
 * constructor sets key and count only, leaving the four bounds at 0.0 until setBounds is called.
 */
package dalveza.portfolio.server.dto;

public class Cluster
{
	private String geohash;
	private int count;
	private double west;
	private double north;
	private double east;
	private double south;

	public Cluster()
	{
	}

	public Cluster(String key, int doc_count)
	{
		geohash = key;
		count = doc_count;
	}

	public String getGeohash()
	{
		return geohash;
	}

	public void setGeohash(String value)
	{
		geohash = value;
	}

	public int getCount()
	{
		return count;
	}

	public void setCount(int value)
	{
		count  = value;
	}

	public double getWest()
	{
		return west;
	}

	public double getNorth()
	{
		return north;
	}

	public double getEast()
	{
		return east;
	}

	public double getSouth()
	{
		return south;
	}

	/**
	 * Upper-left x and y become west and north; lower-right x and y become east and south.
	 */
	public void setBounds(double ulx, double uly, double lrx, double lry)
	{
		west = ulx;
		north = uly;
		east = lrx;
		south = lry;
	}
}
