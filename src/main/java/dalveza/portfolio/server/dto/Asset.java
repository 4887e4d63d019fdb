package dalveza.portfolio.server.dto;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Encapsulates all the information needed to uniquely identify an asset and maintain its
 * attribute metadata.
 */
public class Asset {
    /**
     * When null or empty, setAttributes fills this from the first value of the "RID" attribute.
     */
    private String assetId;

    /**
     * A HashSet, so duplicates and iteration order depend on the equals and hashCode of
     * MultiValuedAttribute; lookups by name return whichever match comes first in that order.
     */
    private Set<MultiValuedAttribute> attributes;


    /**
     *
     * @return The assetId.
     */
    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    /**
     *
     * @return array of MultiValuedAttributes or null if there are none.
     */
    public MultiValuedAttribute[] getAttributes() {
        // Null here lets callers tell an asset that was never given attributes apart from one
        // whose set is empty.
        if (null == attributes) {
            return null;
        }
        // Returns a new array, so callers can change it without touching the set.
        return attributes.toArray(new MultiValuedAttribute[0]);
    }

    /**
     *
     * @param attributes The attributes to set
     */
    public void setAttributes(MultiValuedAttribute[] attributes) {
        // Merges into the current set instead of replacing it; call clearAttributes first to start
        // over. Passing a null array throws NullPointerException.
        if (this.attributes == null){
            this.attributes = new HashSet<MultiValuedAttribute>();
        }
        for (MultiValuedAttribute attr: attributes) {
            this.attributes.add(attr);
        }
        // Runs after the merge, so an id only arriving as an "RID" attribute in this call is still
        // picked up.
        if (assetId == null || assetId.isEmpty()) {
            assetId = getSingleValueForName("RID");
        }
    }

    public void clearAttributes(){
        this.attributes = new HashSet<MultiValuedAttribute>();
    }
    /**
     * Returns all values of the first attribute matching the given name.
     * @param name The attribute name.
     * @return The attribute's values or null if the name does not match an
     * attribute in the assets multivalued attributes.
     * @throws IllegalArgumentException If name is null.
     */
    public String[] getMultiValuesForName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name param cannot be null");
        }
        String[] ret = null;
        if (null != this.getAttributes()) {
            // getAttributes is called twice and each call copies the set into a new array.
            for (MultiValuedAttribute attr : this.getAttributes()) {
                if (attr.getName().equals(name)){
                    return attr.getValues();
                }
            }
        }
        return ret;
    }

    /**
     * Despite the name, only a single string value will be returned here.  The other
     * values will be quietly ignored, but only if getValues returns a String array with
     * at least one element.
     * @param name The attribute name.
     * @return The attribute's values or null if the name does not match an
     * attribute in the assets multivalued attributes.
     * @throws IllegalArgumentException If name is null.
     */
    public String getSingleValueForName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name param cannot be null");
        }
        String ret = null;
        if (null != this.getAttributes()) {
            for (MultiValuedAttribute attr : this.getAttributes()) {
                // A matching attribute with null or no values is skipped and the search goes on to
                // later entries of the same name.
                if (attr.getName().equals(name)){
                    String[] values = attr.getValues();
                    if (null != values && values.length > 0) {
                        return values[0];
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Sets multiple values, replacing any existing values.
     * @param name The name of the attribute.
     * @param values Array of values to set.
     * @throws IllegalArgumentException If values or name are null.
     */
    public void setValuesForName(String name, String[] values) {
        // Unlike getMultiValuesForName, the comparison is name.equals(a.getName()), so an
        // attribute with a null name is passed over instead of throwing.
        if (null == name) {
            throw new IllegalArgumentException("name param cannot be null");
        }
        if (null == values) {
            throw new IllegalArgumentException("values param cannot be null");
        }

        // Creates the set when absent, so this may be the first call made on a new Asset.
        ensureAttributes();
        MultiValuedAttribute attribute = null;
        for (MultiValuedAttribute a : attributes) {
            if (name.equals(a.getName())) {
                attribute = a;
                break;
            }
        }
        if (null == attribute) {
            attribute = new MultiValuedAttribute();
            attribute.setName(name);
            attributes.add(attribute);
        }
        // The value array is handed over as given, not copied.
        attribute.setValues(values);
    }

    /**
     * Sets a single value, replacing any existing values.
     * @param name The name of the attribute.
     * @param value The value to set. If null or empty, this call is ignored.
     * @throws IllegalArgumentException If name is null.
     */
    public void setSingleValueForName(String name, String value) {
        // This early return comes before the null name check, so a null name with an empty value
        // does not throw.
        if (null == value || value.isEmpty()) {
            // just ignore empty values
            return;
        }

        setValuesForName(name, new String [] {value});
    }

    /**
     * Convenience method for setting an attribute that might have a single value.
     * Equivalent to setSingleValueForName()
     * @param name Name of the attribute to set
     * @param value Value of the attribute to set. If null or empty, this call is ignored.
     */
    public void setAttributeValue(String name, String value) {
        this.setSingleValueForName(name, value);
    }

    /**
     * Convenience method for setting an attribute that has a boolean value.
     * @param name Name of the attribute to set
     * @param value Boolean value of the attribute to set.
     */
    public void setAttributeValue(String name, boolean value) {
        // Booleans are stored as "1" and "0", not "true" and "false".
        this.setAttributeValue(name, value ? "1" : "0");
    }

    /**
     * Convenience method for setting an attribute that has an int value.
     * @param name Name of the attribute to set
     * @param value Int value of the attribute to set.
     */
    public void setAttributeValue(String name, int value) {
        this.setAttributeValue(name, String.valueOf(value));
    }

    /**
     * Removes all the values for an attribute.
     * @param name The name of the attribute.
     * @throws IllegalArgumentException If name is null.
     */
    public void removeAllValuesForName(String name) {
        if (null == name) {
            throw new IllegalArgumentException("name param cannot be null");
        }
        // Throws NullPointerException if no attributes were ever set, since ensureAttributes is
        // not called here. The attribute stays in the set with zero values, so
        // getSingleValueForName then returns null for it.
        for (MultiValuedAttribute mva : attributes) {
            if (name.equals(mva.getName())) {
                mva.setValues(new String[0]);
                break;
            }
        }
    }

    private void checkAttribute(MultiValuedAttribute attribute) {
        if (null == attribute) {
            throw new IllegalArgumentException("attribute param cannot be null");
        }
        if (null == attribute.getName()) {
            throw new IllegalArgumentException("attribute param's name field cannot be null");
        }
    }

    public void addAttribute(MultiValuedAttribute attribute) {
        // Rejects a null attribute or name, because the getters call getName().equals on every
        // entry.
        checkAttribute(attribute);
        ensureAttributes();
        attributes.add(attribute);
    }

    private void ensureAttributes() {
        if (null == attributes) {
            attributes = new HashSet<MultiValuedAttribute>();
        }
    }

    public void addAttributes(Collection<MultiValuedAttribute> attributes) {
        if (null == attributes) {
            throw new IllegalArgumentException("attributes param cannot be null");
        }
        ensureAttributes();
        // Entries are not checked the way addAttribute checks them, so a nameless attribute added
        // here will make the name lookups throw.
        for (MultiValuedAttribute attr : attributes) {
            this.attributes.add(attr);
        }
    }

    public boolean isLocked() {
    	// Locked only when the first value is exactly "true"; "1", as written by
    	// setAttributeValue(boolean), does not count.
    	return Boolean.TRUE.toString().equals(getSingleValueForName("com.dalveza.portfolio.lockStatus"));
    }

}
