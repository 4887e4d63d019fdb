/*
 * Carries one requested change to a field: the field name, the action, the values to match and the
 * values to write. Either value array may be null; the append methods grow them by copying into a
 * new array one element longer. equals(FieldValuesChange) compares name, then action, then both
 * arrays element by element, treating two nulls as equal.
 */
package dalveza.portfolio.server.dto;

/**
 *  Used to specify a field that should be changed and the values to change it to.
 * 
 */
public class FieldValuesChange
{
	private String fieldName;	
	private FieldValuesChangeAction action;	
	private String[] existingValues;	
	private String[] newValues;
        
        public FieldValuesChange() { }

        public FieldValuesChange(final String fieldName, final FieldValuesChangeAction action, final String[] existingValues, final String[] newValues) {
            this.fieldName = fieldName;
            this.action = action;
            this.existingValues = existingValues;
            this.newValues = newValues;
        }
	
	
	/**
	 * Null-safe comparison: two nulls are equal, and null never equals a non-null value.
	 */
	private boolean areEqual(Object o1, Object o2)
	{
		if (o1 == null) {
			return o2 == null;
		}
		
		return o1.equals(o2);
	}
	
	/**
	 * This overload takes a FieldValuesChange parameter, so calls typed as Object, including those
	 * made by collections, use Object.equals instead; a null argument throws NullPointerException.
	 */
	public boolean equals(FieldValuesChange o)
	{
		boolean result = areEqual(this.fieldName, o.fieldName);

		if (result) {
			result = areEqual(this.action, o.action);
		}
		
		if (result) {
			// Both arrays present: lengths must match, then each pair of elements must match in
			// order.
			if (null != this.existingValues && null != o.existingValues) {

				if (this.existingValues.length == o.existingValues.length) {

					int i = 0;

					for (String s : this.existingValues) {

						result = areEqual(s, o.existingValues[i]);
						if (!result) {
							break;
						}
						i++;
					}
				} else {

					result = false;
				}

			} else {

				// With at least one array null, only both-null counts as equal; an empty array
				// never equals null.
				if (null == this.existingValues && null == o.existingValues) {

					result = true;
				} else {

					result = false;
				}
			}
		}
		
		if (result) {
			// Null-ness must match before lengths are compared, which keeps the length check below
			// from dereferencing a null array.
			if (this.newValues == null) {
				result = o.newValues == null;
			} else {
				result = o.newValues != null;
			}
		}
		
		if (result && null != this.newValues) {
			result = this.newValues.length == o.newValues.length;
		}
		
		// Lengths are equal by this point, so bounding the loop by o's length also covers this
		// array.
		if (result && null != this.newValues) {
			int i = 0;
			while (i < o.newValues.length && result) {
				result = areEqual(this.newValues[i], o.newValues[i]);
				i++;
			}
		}
		
		return result;
	}

        /**
         * @return the fieldName
         */
        public String getFieldName() {
            return fieldName;
        }

        /**
         * @param pn the fieldName to set
         */
        public void setFieldName(String pn) {
            this.fieldName = pn;
        }
	
	public FieldValuesChangeAction getAction()
	{
		return action;
	}
	
	public void setAction(FieldValuesChangeAction action)
	{
		this.action = action;
	}
        
        public String[] getExistingValues() {
            return existingValues;
        }
        
        public void setExistingValues(String[] ev) {
            this.existingValues = ev;
        }
        
	public String[] getNewValues()
	{
		return newValues;
	}
	
	public void setNewValues(String[] nvs)
	{
		this.newValues = nvs;
	}

        /**
         * Never changes the passed array; a null array becomes a one-element array, and v is
         * stored even when null.
         */
        private static String[] appendToArray(String v, String[] array) {
            String[] result = null;
            
            if (array == null) {
                result = new String[] { v };
            } else {
                result = new String[array.length + 1];
                
                for (int i = 0; i < array.length; ++i) {
                    result[i] = array[i];
                }
                
                result[array.length] = v;
            }
            
            return result;
        }
        
        public void appendNewValue(String nv) {
            setNewValues(appendToArray(nv, getNewValues()));
        }
        
        public void appendExistingValue(String ev) {
            setExistingValues(appendToArray(ev, getExistingValues()));
        }
}
