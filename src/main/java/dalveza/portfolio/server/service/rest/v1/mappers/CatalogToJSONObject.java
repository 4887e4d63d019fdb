/*
 * Builds the REST JSON view of a catalog from its id, its name and its stored detail strings,
 * turning the versioning detail into a real boolean.
 */
package dalveza.portfolio.server.service.rest.v1.mappers;

import dalveza.portfolio.server.dto.Catalog;
import dalveza.portfolio.server.dto.CatalogDetail;
import dalveza.portfolio.server.service.rest.v1.JSONMapper;

import org.codehaus.jettison.json.JSONObject;

/**
* Converts a Catalog to a JSONObject
*/
public class CatalogToJSONObject implements JSONMapper<Catalog, JSONObject>
{

	@Override
	public JSONObject map(Catalog cat) throws Exception  
	{
		JSONObject catalog = new JSONObject();
		catalog.put("id",   cat.getCatalogId());
		catalog.put("name", cat.getName());
		catalog.put("storageType", cat.getDetail(CatalogDetail.storageType));
		
		// FIXME: Can we get isVersioningEnabled? Properly?
		String versioningInfo = cat.getDetail(CatalogDetail.isVersioningEnabled);
		// The versioning key is written only when the detail exists; for example "true" becomes
		// true, and any other non-null text becomes false through Boolean.valueOf.
		if (null != versioningInfo) {
			boolean isVersioningEnabled = Boolean.valueOf(versioningInfo);
			catalog.put("isVersioningEnabled", isVersioningEnabled);
		}
		return catalog;
	}

}
