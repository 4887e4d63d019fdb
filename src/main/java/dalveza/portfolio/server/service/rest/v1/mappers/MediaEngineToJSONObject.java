/*
 * Copies a media engine's enabled flag, address, port, type and uuid into a flat JSON object,
 * exposing the uuid under the key id.
 */
package dalveza.portfolio.server.service.rest.v1.mappers;

import dalveza.portfolio.server.dto.MediaEngine;
import dalveza.portfolio.server.service.rest.v1.JSONMapper;

import org.codehaus.jettison.json.JSONObject;

public class MediaEngineToJSONObject implements JSONMapper<MediaEngine, JSONObject> 
{
	/**
	 * Holds the same key text that map writes as a literal for the address.
	 */
	public static final String kKey_Address = "address"; 
	
	@Override
	public JSONObject map(MediaEngine me) throws Exception 
	{
		JSONObject result = new JSONObject();
		result.put("enabled", me.getEnabled());
		result.put("address", me.getAddress());
		result.put("port",    me.getPort());
		result.put("type",    me.getType());
		result.put("id",      me.getUuid());
		return result;
	}
}
