/*
 * Copies a collection of strings into a JSON array in iteration order, returning null for a null
 * collection instead of an empty array.
 */
package dalveza.portfolio.server.service.rest.v1.mappers;

import dalveza.portfolio.server.service.rest.v1.JSONMapper;

import java.util.Collection;

import org.codehaus.jettison.json.JSONArray;

public class StringCollectionToJSONArray implements JSONMapper<Collection<String>, JSONArray>
{
	@Override
	public JSONArray map(Collection<String> collection) {
		if (collection == null) {
			return null;
		}
		JSONArray result = new JSONArray();
		for (String s : collection) {
			result.put(s);
		}
		return result;
	}
}
