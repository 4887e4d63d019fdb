/*
 * Serializes a reachout message's public fields to JSON, including url and urlText only when they
 * are set, and targetApps as a string array.
 */
package dalveza.portfolio.server.service.rest.v1.mappers;

import dalveza.portfolio.server.dto.ServerProperties;
import dalveza.portfolio.server.service.rest.v1.JSONMapper;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class ReachoutMessageToJSONObject implements JSONMapper<ServerProperties.ReachoutMessage, JSONObject>
{
	@Override
	public JSONObject map(ServerProperties.ReachoutMessage rm) throws JSONException 
	{
		JSONObject jo = new JSONObject();
		jo.put("id",        rm.id);
		jo.put("text",      rm.text);
		jo.put("endDate",   rm.endDate);
		if (rm.url != null) {
			jo.put("url",   rm.url);
		}
		if (rm.urlText != null) {
			jo.put("urlText",  rm.urlText);
		}
		// put returns the same object, so the last insertion doubles as the return value; a null
		// targetApps collection maps to null.
		return jo.put("targetApps",  new StringCollectionToJSONArray().map(rm.targetApps));
	}
}
