package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.DamEspException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

public class AssetQueryResultOptions {
    private String[] fieldNames;
    private int pageSize;
    private int startingIndex;
    /**
     * Only setFieldNames sets this to true; later calls that leave the field out do not reset it
     * to false.
     */
    private boolean hasAvPreviewStatus = false;
    private ClusterOptions clusterOptions = null;

    public static final String AV_PREVIEW_STATUS = "com.dalveza.portfolio.AVPreviewStatus";
    
    public static final String[] defaultFields = {
        "Filename",
        "Last Modified",
        "Directory Path"
    };
    
    /**
     * Integer.MAX_VALUE, 2147483647.
     */
    public static final int PAGE_SIZE_UNLIMITED = 0x7fffffff;

    /**
     * 
     * @return Array of field names to use for the result sets, or null to use defaults.
     * See the source at AssetQueryResultOptions.defaultFields for an example of the default set.
     */
    public String[] getFieldNames() {
        return fieldNames;
    }

    public void setFieldNames(String[] fieldNames) {
        // The names are copied, so later changes to the caller's array do not reach this object.
        // Null becomes an empty array, which validate rejects.
        List<String> l = new ArrayList<String>();
        if (null != fieldNames) {
            for (String s : fieldNames) {
                if (AV_PREVIEW_STATUS.equals(s)) {
                    hasAvPreviewStatus = true;
                }
                l.add(s);
            }
        }
        this.fieldNames = l.toArray(new String[0]);
        
    }

    /**
     * 
     * @return Size of each page of results
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 
     * @return Index of the first page that result sets will start at (i.e., 0, 1, 2, etc...)
     */
    public int getStartingIndex() {
        return startingIndex;
    }

    public void setStartingIndex(int startingIndex) {
        this.startingIndex = startingIndex;
    }

    /**
     * Left out of XML binding, so it can only be derived from the field names or set on the
     * server.
     */
    @XmlTransient
    public boolean getAvPreviewStatus() {
        return hasAvPreviewStatus;
    }

    public void setAvPreviewStatus(boolean hasAvPreviewStatus) {
        this.hasAvPreviewStatus = hasAvPreviewStatus;
    }
    
    public ClusterOptions getClusterOptions() {
        return clusterOptions;
    }

    public void setClusterOptions(ClusterOptions clusterOptions) {
        this.clusterOptions = clusterOptions;
    }

	/**
     * Performs a basic validity check on AssetQueryResultOptions
     * @param resultOptions instance to check, maybe <em>null</em>
     * @throws dalveza.portfolio.util.DamEspException validation failed (or resultOptions is null).
     */
    public static void validate(AssetQueryResultOptions resultOptions)
            throws DamEspException {
        if (null == resultOptions) {
            throw new DamEspException(FaultCode.InvalidParameters,
                    "resultOptions cannot be null");
        }
        // Null from a default-constructed instance and the empty array from setFieldNames(null)
        // both fail here.
        if (null == resultOptions.getFieldNames()
                || 0 == resultOptions.getFieldNames().length) {
            throw new DamEspException(FaultCode.InvalidParameters,
                    "resultOptions must have at least one field name");
        }
    }

	public static AssetQueryResultOptions getDefaultResultOptions() {
		AssetQueryResultOptions options = new AssetQueryResultOptions();
		options.setFieldNames(defaultFields);
		return options;
	}

}
