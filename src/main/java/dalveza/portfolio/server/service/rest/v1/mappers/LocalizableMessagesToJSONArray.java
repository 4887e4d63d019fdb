/*
 * Converts localizable messages to a JSON array of objects, each holding the message id and, when
 * there are any, its name/value parameters.
 */
package dalveza.portfolio.server.service.rest.v1.mappers;

import dalveza.esp.dto.Attribute;
import dalveza.esp.dto.LocalizableMessage;
import dalveza.portfolio.server.service.rest.v1.JSONMapper;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class LocalizableMessagesToJSONArray  implements JSONMapper<List<LocalizableMessage>, JSONArray>
{
	
	public JSONArray map(List<LocalizableMessage> messages) throws Exception {
		JSONArray result = new JSONArray();
		// The list is iterated directly, so a null list throws NullPointerException.
		for (LocalizableMessage message : messages) {
			result.put(localizableMessageToJson(message));
		}
		return result;
	}
	
	private JSONObject localizableMessageToJson(LocalizableMessage message) throws Exception {
		JSONObject result = new JSONObject();
		result.put("id", message.getMessageId());
		Attribute[] parameters = message.getParameters();
		// The parameters array must be non-null; when it is empty, the parameters key is omitted
		// rather than written as [].
		if (parameters.length > 0) {
			JSONArray params = new JSONArray();
			result.put("parameters", params);
			for (Attribute a : parameters) {
				JSONObject o = new JSONObject();
				o.put("name", a.getName());
				o.put("value", a.getValue());
				params.put(o);
			}
		}
		return result;
	}
}
