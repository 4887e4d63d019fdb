/*
 * Parses a JSON array of nested values into a list of NestedValue trees, recursing into each
 * element's children array. Only the value text and the children are read from each object. A null
 * array gives an empty list.
 */
package dalveza.portfolio.server.service.rest.v1.mappers;

import dalveza.portfolio.server.dto.NestedValue;
import dalveza.portfolio.server.service.rest.v1.JSONMapper;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class JsonArrayToNestedValueList implements JSONMapper<JSONArray, List<NestedValue>>
{
	public List<NestedValue> map(JSONArray json) throws JSONException {
		List<NestedValue> nestedValues = new ArrayList<NestedValue>();
		if (null != json) {
			for (int ix = 0; ix < json.length(); ix++) {
				JSONObject nvJson = json.getJSONObject(ix);
				NestedValue nv = parseNestedValueFromJson(nvJson);
				nestedValues.add(nv);
			}
		}
		return nestedValues;
	}
	
	private static NestedValue parseNestedValueFromJson(JSONObject nvJson) throws JSONException {
		NestedValue nv = new NestedValue();
		// getString throws JSONException when value is absent, which aborts the whole parse.
		nv.setValue(nvJson.getString("value"));
		
		if (nvJson.has("children") && nvJson.has("children")) {
			// Each child is parsed by this same method, so depth is limited only by the stack; a
			// children key that holds a non-array throws.
			JSONArray childrenJson = nvJson.getJSONArray("children");
			List<NestedValue> children = new ArrayList<NestedValue>();
			for (int ix = 0; ix < childrenJson.length(); ix++) {
				NestedValue child = parseNestedValueFromJson(childrenJson.getJSONObject(ix));
				children.add(child);
			}
			nv.setChildren(children);
		}
		
		return nv;
	}
}
