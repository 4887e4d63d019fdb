/*
 * Holds one mapping from an identity service's directory entries to a target group, together with
 * the collection of entries that make up the mapping. The copy constructor copies the entries
 * deeply, and setEntries points each entry back to this mapping. validateAndPrepareForCreate
 * checks a list of mappings and hands the per-entry checks to
 * IdentityMappingEntry.validateForCreate, passing four scratch sets. It then gives each accepted
 * mapping a fresh upper-case random UUID. validateForUpdate only requires an existing uuid and
 * then applies the same entry checks.
 */
package dalveza.portfolio.server.dto;

import dalveza.esp.exception.EspException;
import dalveza.portfolio.util.DamEspException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class IdentityMapping  {

    /**
     * These two fixed workgroup GUIDs are the values isPseudoWorkgroup recognises.
     */
    public static final String kAllWorkgroupsWorkgroupGuid = "9ED0794C-5DA9-4dd4-8D9C-7BF6D954E8B0";
    public static final String kImportOnlyWorkgroupGuid = "8B63F84B-5139-4a33-841B-5CAA6052743E";
    
    /**
     * Calls equals on the constants, so a null argument returns false rather than throwing; the
     * match is case-sensitive.
     */
    public static boolean 
    isPseudoWorkgroup(String wgGuid)
    {
        return kAllWorkgroupsWorkgroupGuid.equals(wgGuid) ||
               kImportOnlyWorkgroupGuid.equals(wgGuid);
    }
    
    String uuid;
    String targetGroupGuid;
    String identityServiceUuid;
    /**
     * Starts as an empty HashSet, so entry order is not kept; setEntries may replace it with the
     * caller's own collection.
     */
    Collection<IdentityMappingEntry> entries = new HashSet();
    
    public IdentityMapping()
    {
    }
    
    /**
     * Scalar fields are copied directly, and each entry is rebuilt through the entry copy
     * constructor. Because that constructor also copies the entry's mapping link, the new entries
     * still point at the source mapping. A null argument throws IllegalArgumentException.
     */
    public IdentityMapping(IdentityMapping that)
    {
        if (that == null) {
            throw new IllegalArgumentException();
        }
        
        uuid = that.getUuid();
        targetGroupGuid = that.getTargetGroupGuid();
        identityServiceUuid = that.getIdentityServiceUuid();
        
        Collection<IdentityMappingEntry> thatEntries = that.getEntries();
        if (thatEntries != null) {
            for (IdentityMappingEntry entry : thatEntries) {
                entries.add(new IdentityMappingEntry(entry));
            }
        }
    }
    
    public String getUuid()
    {
        return uuid;
    }
    
    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }
    
    public String getTargetGroupGuid()
    {
        return targetGroupGuid;
    }
    
    public void setTargetGroupGuid(String targetGroupGuid)
    {
        this.targetGroupGuid = targetGroupGuid;
    }
    
    public String getIdentityServiceUuid()
    {
        return identityServiceUuid;
    }
    
    public void setIdentityServiceUuid(String identityServiceUuid)
    {
        this.identityServiceUuid = identityServiceUuid;
    }
    
    public Collection<IdentityMappingEntry> getEntries()
    {
        return entries;
    }
    
    /**
     * Returns a new ArrayList each call, in the iteration order of the entries collection.
     */
    public List<IdentityMappingEntry> getEntriesAsList()
    {
        List<IdentityMappingEntry> list = new ArrayList();
        list.addAll(getEntries());
        
        return list;
    }
    
    /**
     * A non-null collection is stored by reference after each entry gets its back-link, so later
     * changes to the caller's collection show here. Null clears the current collection in place
     * instead of replacing it.
     */
    public void setEntries(Collection<IdentityMappingEntry> entries)
    {
        if (entries != null) {
            for(IdentityMappingEntry entry : entries) {
                entry.setMapping(this);
            }
            this.entries = entries;
        } else {
            this.entries.clear();
        }
        
    }
    
    /**
     * Writes an XML-like text form without the uuid; roleOverrideGuid is written only when it is
     * non-null.
     */
    public String toString()
    { 
        StringBuffer buf = new StringBuffer();
        buf.append("<identityMapping\n");
        buf.append("  targetGroupGuid=\"" + targetGroupGuid + "\"\n");
        buf.append("  identityServiceUuid=\"" + identityServiceUuid + "\">\n");
        if (entries != null) {
            for (IdentityMappingEntry entry : entries) {
                 buf.append("    <entry\n");
                 buf.append("       sourceDN=\"" + entry.getSourceDN() + "\"\n");
                 buf.append("       sourceType=\"" + entry.getSourceType().toString() + "\"\n");
                 if (entry.getRoleOverrideGuid() != null) {
                     buf.append("       roleOverrideGuid=\"" + entry.getRoleOverrideGuid() + "\"\n");
                 }
                 buf.append("     />\n");
            }
        }
        return buf.toString();    
    }
    
    /**
     * A null list throws InvalidParameters, and so does any mapping with a null or empty
     * targetGroupGuid or identityServiceUuid. The four sets are shared across mappings, but
     * validateForCreate clears them on each call, so duplicate DNs are only detected within one
     * mapping. For example, two mappings each holding user DN "A" pass, while one mapping holding
     * "A" twice fails. Mappings processed before a failure have already received new uuids.
     */
    public static void validateAndPrepareForCreate(List<IdentityMapping> mappings) throws DamEspException {
        if(null == mappings){
            throw new DamEspException(FaultCode.InvalidParameters, "InvalidMapping");
        } else {
            Set<String> userMappingDNs = new HashSet();
            Set<String> userExclusionDNs = new HashSet();
            Set<String> groupDNs = new HashSet();
            Set<String> ouDNs = new HashSet();
            
            for(IdentityMapping mapping: mappings){
                if((null == mapping.getTargetGroupGuid()) || mapping.getTargetGroupGuid().isEmpty()
                    || null == mapping.getIdentityServiceUuid() || mapping.getIdentityServiceUuid().isEmpty()){
                        throw new DamEspException(FaultCode.InvalidParameters, "InvalidMapping");
                } else {
                    IdentityMappingEntry.validateForCreate(mapping.getEntries(), userMappingDNs, 
                                userExclusionDNs, groupDNs, ouDNs);
                    // Overwrites any uuid the caller had already set.
                    mapping.setUuid(UUID.randomUUID().toString().toUpperCase());
                }
            }
        }
    }
    
    /**
     * A null mapping, or a null or empty uuid, throws EspException. The entries are then checked
     * by the same rules used for create, with fresh sets.
     */
    public static void validateForUpdate(IdentityMapping mapping) throws EspException {
        if((null == mapping) || (null == mapping.getUuid()) || 
            mapping.getUuid().isEmpty()){
            throw new EspException("InvalidMapping");
        } else {
            IdentityMappingEntry.validateForUpdate(mapping.getEntries());
        }
    }
}
