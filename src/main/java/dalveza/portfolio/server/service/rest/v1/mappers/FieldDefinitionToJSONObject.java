/*
 * Serializes a field definition into the JSON shape the REST v1 layer returns, with flags,
 * type-specific limits and three value arrays. The public map method writes the common properties
 * first, then picks extra keys by field type. It hands hierarchical values to a private recursive
 * helper that walks each nested value and its children. The defaultValues, nestedPredefinedValues
 * and predefinedValues arrays are always written, and each is empty when its source list is null.
 */
package dalveza.portfolio.server.service.rest.v1.mappers;

import dalveza.portfolio.server.dto.FieldDefinition;
import dalveza.portfolio.server.dto.NestedValue;
import dalveza.portfolio.server.service.rest.v1.JSONMapper;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class FieldDefinitionToJSONObject implements JSONMapper<FieldDefinition, JSONObject>
{
	@Override
	public JSONObject map(FieldDefinition fd) throws JSONException {
		
		JSONObject result = new JSONObject();
		result.put("id", fd.getId());
		result.put("systemName", fd.getSystemName());
		result.put("type", fd.getType());
		result.put("isSystem", fd.isSystemField());
		result.put("isMultivalued", fd.isMultivalued());
		result.put("isSortable", fd.isSortable());
		result.put("isSearchable", fd.isSearchable());
		result.put("hasPredefinedValues", fd.getHasPredefinedValues());
		// usePredefinedOnly is emitted only when the field has predefined values, so the key is
		// absent when the field has none.
		if ( fd.getHasPredefinedValues() ) {
			result.put("usePredefinedOnly", fd.getUsePredefinedOnly());	
		}
		result.put("isEmbeddable", fd.isEmbeddable());
		result.put("isExtractable", fd.isExtractable());
		result.put("isHierarchical", fd.isHierarchical());
		// type-specific properties
		switch ( fd.getType() ) {
			case FieldDefinition.TYPE_STRING:
				result.put("maxLength", fd.getMaxLength());
				break;
			case FieldDefinition.TYPE_NUMBER:
			case FieldDefinition.TYPE_DECIMAL:
				result.put("precision", fd.getPrecision());
				break;
			case FieldDefinition.TYPE_DATETIME:
				result.put("showTime", fd.getShowTime());
				break;
			default:
				break;
		}
		
		JSONArray values = new JSONArray();
		if (fd.getDefaultValues() != null) {
			for (String val : fd.getDefaultValues()) {
				values.put(val);
	 		}
		}
		result.put("defaultValues", values);

		JSONArray nestedAsJson = new JSONArray();
		// Nested values are serialized only for hierarchical fields; otherwise the array stays
		// empty even when nested data exists.
		if (fd.isHierarchical() && fd.getNestedPredefinedValues() != null) {
			for (NestedValue nested : fd.getNestedPredefinedValues()) {
				nestedAsJson.put(nestedPredefinedValueToJSONObject(nested));
			}
		}
		result.put("nestedPredefinedValues", nestedAsJson);   
		
		values = new JSONArray();
		if (fd.getPredefinedValues() != null) {
			for (String val : fd.getPredefinedValues()) {
				values.put(val);
	 		}
		}
		result.put("predefinedValues", values);
		
		return result;
	}
	private static JSONObject nestedPredefinedValueToJSONObject(NestedValue nestedValue) throws JSONException   {
		JSONObject result = new JSONObject();
			String val = nestedValue.getValue();
			result.put("value", val);
		 
			String id = nestedValue.getId();
			result.put("id", id);

			String parentId = nestedValue.getParentId();
			// JSONObject.NULL writes an explicit JSON null for root values, so the parentId key
			// appears even when there is no parent.
			result.put("parentId", parentId == null ? JSONObject.NULL : parentId);
			
			JSONArray children = new JSONArray();
			if  ( nestedValue.getChildren() != null) {
				for (NestedValue child : nestedValue.getChildren()) {
					children.put(nestedPredefinedValueToJSONObject(child));
				}
			}
			result.put("children", children);
			
	return result;
	}
}
