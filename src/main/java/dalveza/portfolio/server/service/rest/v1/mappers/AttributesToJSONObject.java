/*
 * Flattens a list of name/value attributes into one JSON object keyed by attribute name; a null
 * list yields an empty object.
 */
package dalveza.portfolio.server.service.rest.v1.mappers;

import dalveza.portfolio.server.dto.Attribute;
import dalveza.portfolio.server.service.rest.v1.JSONMapper;

import java.util.List;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class AttributesToJSONObject implements JSONMapper<List<Attribute>, JSONObject>
{
	@Override
	public JSONObject map(List<Attribute> attributes) throws JSONException 
	{
		JSONObject o = new JSONObject();
		if (attributes != null) { 
			for (Attribute attr : attributes) {
				// A repeated name overwrites the earlier value, so the last attribute with that
				// name wins.
				o.put(attr.getName(), attr.getValue());
			}
		}
		return o;
	}
}
