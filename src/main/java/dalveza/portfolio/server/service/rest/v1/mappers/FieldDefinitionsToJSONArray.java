/*
 * Maps a collection of field definitions to a JSON array in iteration order, reusing one per-item
 * field definition mapper for every element.
 */
package dalveza.portfolio.server.service.rest.v1.mappers;

import dalveza.portfolio.server.dto.FieldDefinition;
import dalveza.portfolio.server.service.rest.v1.JSONMapper;

import java.util.Collection;

import org.codehaus.jettison.json.JSONArray;

public class FieldDefinitionsToJSONArray implements JSONMapper<Collection<FieldDefinition>, JSONArray>
{
	@Override
	public JSONArray map(Collection<FieldDefinition> fieldDefs) throws Exception 
	{
		FieldDefinitionToJSONObject objectMapper = new FieldDefinitionToJSONObject();
		// A null collection yields null rather than an empty array, while an empty collection
		// gives [].
		JSONArray result = null;
		if ( fieldDefs != null ) {
			result = new JSONArray();
			for (FieldDefinition fd : fieldDefs) {
				result.put(objectMapper.map(fd));
			}
		}
		return result;
	}
}
