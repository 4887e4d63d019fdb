/*
 * Renders a file system object as JSON with its name and type text, attaching its attributes as a
 * nested object through the attribute mapper.
 */
package dalveza.portfolio.server.service.rest.v1.mappers;

import dalveza.portfolio.server.dto.FileSystemObject;
import dalveza.portfolio.server.service.rest.v1.JSONMapper;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class FileSystemObjectToJSONObject implements JSONMapper<FileSystemObject, JSONObject>
{
	@Override
	public JSONObject map(FileSystemObject fso) throws JSONException 
	{
		JSONObject result = new JSONObject();
		
		result.put("name", fso.getName());
		result.put("type", fso.getType().toString());
		// The attributes key is left out entirely for a null or empty attribute list, instead of
		// holding {}.
		if (fso.getAttributes() != null && !fso.getAttributes().isEmpty()) {
			result.put("attributes", new AttributesToJSONObject().map(fso.getAttributes()));
		}
		
		return result;
	}
}
