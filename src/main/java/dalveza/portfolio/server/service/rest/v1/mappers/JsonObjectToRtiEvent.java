/*
 * Builds an RtiEvent from posted JSON, requiring category and name and copying optional string
 * data, number data and a name/value list when present.
 */
package dalveza.portfolio.server.service.rest.v1.mappers;

import dalveza.portfolio.server.dto.Attribute;
import dalveza.portfolio.server.dto.RtiEvent;
import dalveza.portfolio.server.service.rest.v1.JSONMapper;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class JsonObjectToRtiEvent  implements JSONMapper<JSONObject, RtiEvent> 
{
	public RtiEvent map(JSONObject jsonEvent) throws Exception {
		RtiEvent result = new RtiEvent();
		result.setCategory(jsonEvent.getString("category"));
		result.setName(jsonEvent.getString("name"));
		// optString with a null default leaves stringData null when the key is missing.
		result.setStringData(jsonEvent.optString("stringData", null));
		Double d = jsonEvent.optDouble("numberData");
		// optDouble returns NaN for a missing or non-numeric value, and isFinite rejects NaN and
		// infinities, so numberData stays unset in those cases.
		if (Double.isFinite(d)) {
			result.setNumberData(d);
		}
		JSONArray list = jsonEvent.optJSONArray("listData");
		if (list != null) {
			Attribute[] listData = new Attribute[list.length()];
			for(int i=0; i < list.length(); ++i) {
				JSONObject jsonAt = list.getJSONObject(i);
				Attribute a = new Attribute();
				a.setName(jsonAt.getString("name"));
				a.setValue(jsonAt.getString("value"));
				listData[i] = a;
			}
			result.setListData(listData);
		}
		
		return result;
	}
	
}
