/*
 * Two gallery kinds, each with a numeric id and a token; typeForId finds a kind by id through a
 * static map.
 */
package dalveza.portfolio.server.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifies the kinds of gallery.
 * 
 */
public enum GalleryType
{
	saved(0, "TYPE_SAVED"),
	smart(1, "TYPE_SMART");
	
	private int id;
	private String token;

	private static Map<Integer, GalleryType> typeMap;

	/**
	 * Keys are written out here rather than taken from each constant's id, so any new constant
	 * needs its own entry.
	 */
	static
	{	
		typeMap = new HashMap<>();
		typeMap.put(0, saved);
		typeMap.put(1, smart);
	}

	private GalleryType(int id, String token)
	{
		this.id = id;
		this.token = token;
	}

	/**
	 * Unknown ids return null; Gallery.validate passes an ordinal, which equals the id for both
	 * constants.
	 */
	public static GalleryType typeForId(int id)
	{
		return typeMap.get(id);
	}
}
