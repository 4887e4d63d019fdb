/*
 * Carries a gallery id, a query term and sort options, and checks a query against field
 * definitions keyed by field name. validate checks the sort field first and then passes the query
 * term and the same map to AssetQueryTerm.validate.
 */
package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.DamEspException;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

import org.apache.commons.lang.StringUtils;

public class AssetQuery {
    private String galleryId;
    private AssetQueryTerm queryTerm;
    private String queryCacheId;
    private SortOptions sortOptions;

    /**
     * required puts the element in every serialized query, and nillable lets a null value appear
     * as an explicit nil element.
     */
    @XmlElement(nillable = true, required = true)
    public String getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    @XmlElement(nillable = true, required = true)
    public AssetQueryTerm getQueryTerm() {
        return queryTerm;
    }

    public void setQueryTerm(AssetQueryTerm qt) {
        queryTerm = qt;
    }

    @XmlElement(nillable = true, required = true)
    public SortOptions getSortOptions() {
        return sortOptions;
    }

    public void setSortOptions(SortOptions sortOptions) {
        this.sortOptions = sortOptions;
    }

    public static void validate(AssetQuery query, Map<String,FieldDefinition> defs) throws DamEspException {
        if (null == query) {
            throw new DamEspException(FaultCode.InvalidParameters, "assetQuery cannot be null.");
        }
        // The sort checks run only when a non-empty sort field name is present, so defs may be
        // null only for queries without one.
        if (null != query.getSortOptions() && !StringUtils.isEmpty(query.getSortOptions().getSortFieldName())) {
        	// A null map here is a caller error, so it raises IllegalArgumentException instead of
        	// a DamEspException fault.
        	if (null == defs) {
        		throw new IllegalArgumentException("defs cannot be null when validating an AssetQuery.");
        	}
        	String sortField = query.getSortOptions().getSortFieldName();
            FieldDefinition sortFieldDef = defs.get(sortField);
            if (null == sortFieldDef) {
            	throw new DamEspException(FaultCode.InvalidParameters, "Field definition for sort field " + sortField + " not found.");
            }
            if (sortFieldDef.isMultivalued()) {
            	throw new DamEspException(FaultCode.InvalidParameters, "specified sort field " + sortField + " is multivalued.");
            }
            if (!sortFieldDef.isSortable()) {
            	throw new DamEspException(FaultCode.InvalidParameters, "specified sort field " + sortField + " is not sortable.");
            }
            // With false, the field's type must map to a column; a null column gets the same "not
            // sortable" fault as the flag check above.
            String sortColumn = FieldDefinition.datatypeToColumn(sortFieldDef.getType(), false);
        	if (null == sortColumn) {
        		throw new DamEspException(FaultCode.InvalidParameters, "specified sort field " + sortField + " is not sortable.");
        	}
        }
        // This runs whether or not a sort field was given, so the term check can receive a null
        // defs map.
        AssetQueryTerm.validate(query.getQueryTerm(), defs);
    }
}
