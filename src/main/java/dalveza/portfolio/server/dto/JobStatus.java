/*
 * Holds a snapshot of a job: ids, description, status, submit and complete times as strings,
 * name/value detail attributes and asset data. Details are written by addJobDetail under a
 * JobDetailType name and read back with detail or detailAsInt. copy builds a new instance and can
 * optionally carry over the detail and asset lists.
 */
package dalveza.portfolio.server.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JobStatus
{
    private String jobId;
    private String catalogId;
    private String description;
    private JobStatusType status;
    private String timeSubmitted;
    private String timeCompleted;
    private List<Attribute> jobDetails = new ArrayList();
    private List<Asset> assetData = new ArrayList();
    
    public String getJobId()
    {
        return jobId;
    }
    
    public void setJobId(String jobId)
    {
        this.jobId = jobId;
    }
    
    public JobStatusType getStatus()
    {
        return status;
    }
    
    public void setStatus(JobStatusType status)
    {
        this.status = status;
    }
    
    public String getTimeSubmitted()
    {
        return timeSubmitted;
    }
    
    public void setTimeSubmitted(String timeSubmitted)
    {
        this.timeSubmitted = timeSubmitted;
    }
    
    public String getTimeCompleted()
    {
        return timeCompleted;
    }
    
    public void setTimeCompleted(String timeCompleted)
    {
        this.timeCompleted = timeCompleted;
    }
    
    public String getCatalogId()
    {
        return catalogId;
    }
    
    public void setCatalogId(String catalogId)
    {
        this.catalogId = catalogId;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    

    
    /**
     * Returns a new array, or null after setJobDetails(null).
     */
    public Attribute[] getJobDetails()
    {
        if(null == jobDetails){
            return null;
        } else {
            return jobDetails.toArray(new Attribute[jobDetails.size()]);
        }
    }
    
    /**
     * Arrays.asList gives a fixed-size list, so after an array is set, addJobDetail throws
     * UnsupportedOperationException. After null is set, it throws NullPointerException.
     */
    public void setJobDetails(Attribute[] jobDetails)
    {
        if(null == jobDetails){
            this.jobDetails = null;
        } else {
            this.jobDetails = Arrays.asList(jobDetails);
        }
    }
        
    /**
     * The key is type.name(), so currentIndex is stored as "currentIndex". Adding the same type
     * again appends a second attribute, and detail returns the first one.
     */
    public void addJobDetail(JobDetailType type, String value)
    {
        this.jobDetails.add(new Attribute(type.name(), value));
    }
    
    
    public List<Asset> getAssetData()
    {
        return assetData;
    }

    /**
     * Synchronizes on this instance and copies the scalar fields by reference. With
     * includeDetails, the details go into a new array wrapped as a fixed-size list, and the assets
     * are appended to the copy's own list; the Attribute and Asset objects themselves are shared.
     * Without includeDetails, the copy has empty lists.
     */
    public synchronized JobStatus copy(boolean includeDetails)
    {
        JobStatus result = new JobStatus();
        
        result.setJobId(jobId);
        result.setStatus(status);
        result.setTimeCompleted(timeCompleted);
        result.setTimeSubmitted(timeSubmitted);
        result.setCatalogId(catalogId);
        result.setDescription(description);
        
        if (includeDetails) {

            if(null != jobDetails) {
                result.setJobDetails(jobDetails.toArray(new Attribute[0]));
            }

            result.assetData.addAll(assetData);
        }
        
        return result;
    }
    
    /**
     * Scans the details linearly and returns the value of the first attribute whose name equals
     * type.name(), or null if none does.
     */
    public String detail(JobDetailType type)
    {
        Attribute[] details = getJobDetails();
        
        for (Attribute a : details) {
            if (type.name().equals(a.getName())) {
                return a.getValue();
            }
        }
        
        return null;
    }
    
    /**
     * Integer.parseInt throws NumberFormatException when the detail is missing (null) or not
     * numeric; "12" gives 12.
     */
    public int detailAsInt(JobDetailType type)
				throws NumberFormatException
    {
        String detail = detail(type);
        
        return Integer.parseInt(detail);
    }
    
}
