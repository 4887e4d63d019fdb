/*
 * Represents one source row of an identity mapping: a DN, a numeric source type, an optional role
 * override GUID and an order. equals compares those four fields and treats a null on this side as
 * matching an empty or zero value on the other. compareTo sorts user entries first, then by
 * mappingOrder, then by DN. validateForCreate checks a collection of entries, using
 * caller-supplied sets to catch a DN repeated within one type and any DN listed both as a user and
 * as a user exclusion.
 */
package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.DamEspException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

public class IdentityMappingEntry  {

    /**
     * These are the codes stored in sourceType; the default, unknown (0), is rejected by
     * validateForCreate.
     */
    public static final int SOURCE_TYPE_UNKNOWN = 0;
    public static final int SOURCE_TYPE_OU = 1;
    public static final int SOURCE_TYPE_GROUP = 2;
    public static final int SOURCE_TYPE_USER = 3;
    public static final int SOURCE_TYPE_USER_EXCLUSION = 4;
    
    private Long id;
    private String sourceDN;
    private Integer sourceType = SOURCE_TYPE_UNKNOWN;
    private String roleOverrideGuid;
    /**
     * Defaults to 0, which equals treats as matching a null order on the other entry.
     */
    private Integer mappingOrder = 0;
    /**
     * Back-link to the owning mapping, set by IdentityMapping.setEntries. It is excluded from Java
     * serialization, and its getter is excluded from JAXB binding.
     */
    private transient IdentityMapping mapping;

    public IdentityMappingEntry()
    {
    }

    /**
     * Copies every field except id, so the copy's id is null. The mapping link is copied as is, so
     * the copy still points at the original's owner.
     */
    public IdentityMappingEntry(IdentityMappingEntry that)
    {
        if (that == null) {
            throw new IllegalArgumentException();
        }
        
        sourceDN = that.getSourceDN();
        sourceType = that.getSourceType();
        roleOverrideGuid = that.getRoleOverrideGuid();
        mappingOrder = that.getMappingOrder();
        mapping = that.getMapping();
    }
    
    public String getSourceDN()
    {
        return sourceDN;
    }
    
    public void setSourceDN(String sourceDN)
    {
        this.sourceDN = sourceDN;
    }
    
    public Integer getSourceType()
    {
        return sourceType;
    }
    
    public void setSourceType(Integer sourceType)
    {
        this.sourceType = sourceType;
    }
    
    public Integer getMappingOrder()
    {
        return mappingOrder;
    }
    
    public void setMappingOrder(Integer mappingOrder)
    {
        this.mappingOrder = mappingOrder;
    }
    
    public String getRoleOverrideGuid()
    {
        return roleOverrideGuid;
    }
    
    /**
     * Trims non-null values, so " ABC " is stored as "ABC", and equals then compares the trimmed
     * form.
     */
    public void setRoleOverrideGuid(String roleOverrideGuid)
    {
        if (roleOverrideGuid != null) {
            this.roleOverrideGuid = roleOverrideGuid.trim();
        } else {
            this.roleOverrideGuid = roleOverrideGuid;
        }
    }
    
    @XmlTransient
    public IdentityMapping getMapping()
    {
        return mapping;
    }
    
    public void setMapping(IdentityMapping mapping)
    {
        this.mapping = mapping;
    }
    
    /**
     * The id is kept out of XML binding and is not used by equals or compareTo.
     */
    @XmlTransient
    public Long getId()
    {
        return this.id;
    }
    
    public void setId(Long id)
    {
        this.id = id;
    }
    
    /**
     * Checks DN, type, role override and order in that order and returns false at the first
     * mismatch. A null field on this side matches a null or empty/zero field on the other side. A
     * non-null field needs an equal non-null value, so this DN "" against the other's null fails,
     * while this null against the other's "" passes.
     */
    public boolean equals(IdentityMappingEntry other)
    {
        boolean match = true;
        
        if (match) {
            if (other == null) {
                match = false;
            } else {
                if (this.sourceDN == null) {
                    if (other.getSourceDN() != null && other.getSourceDN().length() != 0) {
                        match = false;
                        return match;
                    }
                } else {
                    match = (other.getSourceDN() != null) && this.sourceDN.equals(other.getSourceDN());
                    if (!match) return match;
                }

                if (this.sourceType == null) {
                    if (other.getSourceType() != null && other.getSourceType() != 0) {
                        match = false;
                        return match;
                    }
                } else {
                    match = (other.getSourceType() != null) && this.sourceType.equals(other.getSourceType());
                    if (!match) return match;
                }

                if (this.roleOverrideGuid == null) {
                    if (other.getRoleOverrideGuid() != null && other.getRoleOverrideGuid().length() != 0) {
                        match = false;
                        return match;
                    }
                } else {
                    match = (other.getRoleOverrideGuid() != null) && this.roleOverrideGuid.equals(other.getRoleOverrideGuid());
                    if (!match) return match;
                }

                if (this.mappingOrder == null) {
                    if (other.getMappingOrder() != null && other.getMappingOrder() != 0) {
                        match = false;
                    }
                } else {
                    match = (other.getMappingOrder() != null) && this.mappingOrder.equals(other.getMappingOrder());
                }
            }
        }
        
        return match;
    }
    
    /**
     * Returns 0 when equals holds. If the types differ and this type is non-null, a user entry (3)
     * comes first: user versus group gives -1, and group versus user gives 1. Otherwise the
     * smaller mappingOrder comes first, so orders 2 and 5 give -1. When this order is null or the
     * orders are equal, the result is the String.compareTo of the DNs. A non-entry argument throws
     * ClassCastException.
     */
    public int compareTo(Object o) {
        IdentityMappingEntry other = (IdentityMappingEntry)o;
        int comparison = 0;
        
        if (!this.equals(other)) {
            if (sourceType != null && !sourceType.equals(other.getSourceType())) {
                if (sourceType == SOURCE_TYPE_USER) {
                    comparison = -1;
                    return comparison;
                } else {
                    if (other.getSourceType() == SOURCE_TYPE_USER) {
                        comparison = 1;
                        return comparison;
                    }
                }
            }
            
            if (mappingOrder != null && !mappingOrder.equals(other.getMappingOrder())) {
                if (mappingOrder < other.getMappingOrder()) {
                    comparison = -1;
                } else {
                    comparison = 1;
                }
            } else {
                comparison = sourceDN.compareTo(other.getSourceDN()); 
            }
        }
        
        return comparison;
    }
    
    /**
     * A null collection is skipped and leaves the sets untouched; otherwise all four sets are
     * cleared first. Each entry needs a non-empty DN and a non-null, non-unknown type. Repeating a
     * DN within one type throws, but the same DN under different types passes, so user "A" plus
     * group "A" is fine. Type codes outside 1–4, such as 7, pass without being tracked in any set.
     */
    public static void validateForCreate(Collection<IdentityMappingEntry> entries, 
            Set<String> userMappingDNs, Set<String> userMappingExclusionDNs, Set<String> groupDNs, Set<String> ouDNs) throws DamEspException {
        if(null != entries){
            userMappingExclusionDNs.clear();
            userMappingDNs.clear();
            groupDNs.clear();
            ouDNs.clear();
            for(IdentityMappingEntry entry : entries){
                if((null == entry.getSourceDN()) ||
                  (entry.getSourceDN().isEmpty()) ||
                  (null == entry.getSourceType()) ||
                  (IdentityMappingEntry.SOURCE_TYPE_UNKNOWN == entry.getSourceType())){
                    throw new DamEspException(FaultCode.InvalidParameters, "InvalidMapping");
                } else {
                    if(IdentityMappingEntry.SOURCE_TYPE_USER == entry.getSourceType()){
                        if(userMappingDNs.contains(entry.getSourceDN())){
                            throw new DamEspException(FaultCode.InvalidParameters, "InvalidMapping");
                        } else {  
                            userMappingDNs.add(entry.getSourceDN());
                        }
                    } else if(IdentityMappingEntry.SOURCE_TYPE_USER_EXCLUSION == entry.getSourceType()) {
                        if(userMappingExclusionDNs.contains(entry.getSourceDN())){
                            throw new DamEspException(FaultCode.InvalidParameters, "InvalidMapping");
                        } else {
                            userMappingExclusionDNs.add(entry.getSourceDN());
                        }
                    } else if(IdentityMappingEntry.SOURCE_TYPE_GROUP == entry.getSourceType()){
                        if(groupDNs.contains(entry.getSourceDN())){
                            throw new DamEspException(FaultCode.InvalidParameters, "InvalidMapping");
                        } else {
                            groupDNs.add(entry.getSourceDN());
                        }
                    } else if(IdentityMappingEntry.SOURCE_TYPE_OU == entry.getSourceType()){
                        if(ouDNs.contains(entry.getSourceDN())){
                            throw new DamEspException(FaultCode.InvalidParameters, "InvalidMapping");
                        } else {
                            ouDNs.add(entry.getSourceDN());
                        }
                    }
                }
            }
            
            // This check runs after the loop, so a user/exclusion overlap is caught whichever
            // entry comes first; for example, user "A" plus exclusion "A" throws.
            if(!Collections.disjoint(userMappingExclusionDNs, userMappingDNs)){
                throw new DamEspException(FaultCode.InvalidParameters, "InvalidMapping");
            }
        }
    }
    
    /**
     * Supplies fresh throwaway sets, so update applies exactly the create rules to one collection.
     */
    public static void validateForUpdate(Collection<IdentityMappingEntry> entries) throws DamEspException {
        IdentityMappingEntry.validateForCreate(entries, new HashSet(), new HashSet(), new HashSet(), new HashSet());
    }

}
