/*
 * Carries the descriptive fields of one asset version and orders versions by timestamp. The
 * setters store the given references as they are, and the edited-field set is read and written
 * through setEditedFields and getEditedFields.
 */
package dalveza.portfolio.server.dto;

import java.util.Date;
import java.util.Set;

/**
 * Lightweight summary of an asset version.
 */
public class AssetVersionSummary implements Comparable<AssetVersionSummary> {
    private String versionId;
    private AssetVersion.AssetVersionCause cause;
    private String contentId;
    private Date timestamp;
    private String userShortName;
    private String comment;
    
    /**
     * Filled and read only through setEditedFields and getEditedFields, which store and return
     * this same Set reference.
     */
    private Set<String> editedFieldDefs;
    
    
    public String getVersionId() {
        return versionId;
    }
    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
    public AssetVersion.AssetVersionCause getCause() {
        return cause;
    }
    public void setCause(AssetVersion.AssetVersionCause cause) {
        this.cause = cause;
    }
    public String getContentId() {
        return contentId;
    }
    public void setContentId(String value) {
        this.contentId = value;
    }
    public Date getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    public String getUserShortName() {
        return userShortName;
    }
    public void setUserShortName(String userShortName) {
        this.userShortName = userShortName;
    }
    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public void setEditedFields(Set<String> fieldNames) {
        editedFieldDefs = fieldNames;
    }
    
    public Set<String> getEditedFields() {
        return editedFieldDefs;
    }
    
    /**
     * Ascending by timestamp, so a sort puts the oldest version first. Both timestamps must be
     * set, since Date.compareTo is called on them directly. Versions with equal timestamps compare
     * as 0 whatever their ids.
     */
    @Override
    public int compareTo(AssetVersionSummary o) {
        return this.getTimestamp().compareTo(o.getTimestamp());
    }
    
}
