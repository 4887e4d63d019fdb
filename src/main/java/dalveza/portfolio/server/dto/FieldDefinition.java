/*
 * Describes one metadata field: its integer type code, names, flags, predefined and default value
 * lists, maximum length and decimal precision. It also holds static tables that map type codes to
 * display keys and to storage column names. normalizeAndValidateValue checks a single value and
 * returns it in canonical form by type; the list methods run it over the predefined and default
 * lists and replace them. Decimal output depends on precision, so the type and precision must be
 * set before decimal values are validated. validateFieldSettings forces the text block length
 * limit.
 */
package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.DamEspException;
import dalveza.portfolio.util.DateUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Definition of a field.
 * 
 */
public class FieldDefinition
{
	/**
	 * Type codes 0 to 9 are the known kinds; 99 is what stringToDatatype returns for a name it
	 * does not recognise.
	 */
	public static final int TYPE_STRING		= 0;
	public static final int TYPE_NUMBER		= 1;
	public static final int TYPE_DECIMAL	= 2;
	public static final int TYPE_DATETIME	= 3;
	public static final int TYPE_URL		= 4;
	public static final int TYPE_TEXTBLOCK	= 5;
	public static final int TYPE_PICTURE	= 6;
	public static final int TYPE_BOOLEAN	= 7;
	public static final int TYPE_GEOJSON	= 8;
	public static final int TYPE_GEOPOINT	= 9;
	public static final int TYPE_UNKNOWN	= 99;

	/**
	 * Display keys, one per known type code; datatypeToString and stringToDatatype map each key
	 * back to the same code, with TYPE_PICTURE shown as "Blob".
	 */
	private static final String TEXT_KEY = "Text";
	private static final String NUMBER_KEY = "Number";
	private static final String DECIMAL_KEY = "Decimal";
	private static final String DATE_TIME_KEY = "DateTime";
	private static final String TEXT_BLOCK_KEY = "Text Block";
	private static final String URL_KEY = "URL";
	private static final String BLOB_KEY = "Blob";
	private static final String BOOLEAN_KEY = "Boolean";
	private static final String GEOJSON_KEY = "GeoJSON";
	private static final String GEOPOINT_KEY = "GeoPoint";
	/**
	 * Written into maxLength by validateFieldSettings for text block fields.
	 */
	private static final int TEXT_BLOCK_MAX_LENGTH = 100000;
	
	/**
	 * Codes without a case, including TYPE_UNKNOWN, fall through to an empty string.
	 */
	public static String datatypeToString(int datatype)
	{
		switch (datatype) {
		case FieldDefinition.TYPE_STRING:
			return TEXT_KEY;
		case FieldDefinition.TYPE_NUMBER:
			return NUMBER_KEY;
		case FieldDefinition.TYPE_DECIMAL:
			return DECIMAL_KEY;
		case FieldDefinition.TYPE_DATETIME:
			return DATE_TIME_KEY;
		case FieldDefinition.TYPE_TEXTBLOCK:
			return TEXT_BLOCK_KEY;
		case FieldDefinition.TYPE_URL:
			return URL_KEY;
		case FieldDefinition.TYPE_PICTURE:
			return BLOB_KEY;
		case FieldDefinition.TYPE_BOOLEAN:
			return BOOLEAN_KEY;
		case FieldDefinition.TYPE_GEOJSON:
			return GEOJSON_KEY;
		case FieldDefinition.TYPE_GEOPOINT:
			return GEOPOINT_KEY;
		}
		
		return "";
	}

	/**
	 * Matching is exact and case sensitive, so "text" yields TYPE_UNKNOWN; a null name throws
	 * NullPointerException from the String switch.
	 */
	public static int stringToDatatype(String datatypeName) {
		
		switch (datatypeName) {
		case TEXT_KEY:
			return FieldDefinition.TYPE_STRING;
		case NUMBER_KEY:
			return FieldDefinition.TYPE_NUMBER;
		case DECIMAL_KEY:
			return FieldDefinition.TYPE_DECIMAL;
		case DATE_TIME_KEY:
			return FieldDefinition.TYPE_DATETIME;
		case TEXT_BLOCK_KEY:
			return FieldDefinition.TYPE_TEXTBLOCK;
		case URL_KEY:
			return FieldDefinition.TYPE_URL;
		case BLOB_KEY:
			return FieldDefinition.TYPE_PICTURE;
		case BOOLEAN_KEY:
			return FieldDefinition.TYPE_BOOLEAN;
		case GEOJSON_KEY:
			return FieldDefinition.TYPE_GEOJSON;
		case GEOPOINT_KEY:
			return FieldDefinition.TYPE_GEOPOINT;
		}
		
		return FieldDefinition.TYPE_UNKNOWN;
	}

	/**
	 * String, URL, GeoJSON and GeoPoint share one string column, and forDisplay picks its
	 * "_with_case" variant instead; any other unlisted code returns null.
	 */
	public static String datatypeToColumn(int type, boolean forDisplay)
	{
		switch (type) {
		case TYPE_TEXTBLOCK: return "long_string_value";
		case TYPE_PICTURE: return "blob_value";
		case TYPE_STRING: case TYPE_URL: case TYPE_GEOJSON: case TYPE_GEOPOINT: return forDisplay ? "string_value_with_case" : "string_value";
		case TYPE_BOOLEAN: return "boolean_value";
		case TYPE_DATETIME: return "date_value";
		case TYPE_NUMBER: return "integer_value";
		case TYPE_DECIMAL: return "decimal_value";
		}
		
		return null;
	}
	
	private String systemName;
	private String internalName;
	private List<Attribute> localizedNames;
	private int type;
	private boolean isMultivalued;
	private boolean isSortable;
	private boolean isSearchable;
	private boolean isSystemField;
	private boolean hasPredefinedValues;
	private boolean isHierarchical;
	
	// if has simple list - this is list of strings
	private List<String> predefinedValues;
	
	// if hierarchical - nested tree
	private List<NestedValue> nestedPredefinedValues;
	
	// whether the user must select from the predefined value list (only if has_predefined_values is true)
	private boolean usePredefinedOnly;
	
	// whether the field’s value is embedded in the file's metadata
	private boolean isEmbeddable;
	
	// whether the field’s value is extracted from the file's metadata
	private boolean isExtractable;

	// boolean - whether time should be shown as well as date
	private boolean showTime_;

	// for string and text block types
	private int maxLength;
	
	// for decimal type
	private int precision;
	
	// The field's id.
	private String id;
	
	/**
	 * Replaced, not edited in place, by normalizeAndValidateDefaultValues.
	 */
	private List<String> defaultValues;
	
	/**
	 * Lists start empty rather than null; maxLength and precision keep the int default of 0, so a
	 * decimal field formats with no fraction digits until precision is set.
	 */
	public FieldDefinition()
	{
		systemName = null;
		internalName = null;
		localizedNames = new ArrayList<>();
		type = TYPE_STRING;
		isMultivalued = false;
		isSortable = false;
		isSearchable = false;
		isSystemField = false;
		hasPredefinedValues = false;
		isHierarchical = false;
		predefinedValues = new ArrayList<>();
		nestedPredefinedValues = new ArrayList<>();
		usePredefinedOnly = false;
		isEmbeddable = false;
		isExtractable = false;
		showTime_ = false;	  
		defaultValues = new ArrayList<>();
	}
	
	public String getSystemName()
	{
		return systemName;
	}

	public void setSystemName(String name)
	{
		this.systemName = name;
	}
	
	public void setInternalName(String name)
	{
		this.internalName = name;
	}

	public String getInternalName()
	{
		return internalName;
	}
	
	public boolean isSystemField()
	{
		return this.isSystemField;
	}
	
	public void setSystemField(boolean isSystem)
	{
		this.isSystemField = isSystem;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller change this definition.
	 */
	public List<Attribute> getLocalizedNames()
	{
		return localizedNames;
	}

	public void setLocalizedNames(List<Attribute> localizedNames)
	{
		this.localizedNames = localizedNames;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public boolean isMultivalued()
	{
		return isMultivalued;
	}

	public void setMultivalued(boolean isMultivalued)
	{
		this.isMultivalued = isMultivalued;
	}

	public boolean isSortable()
	{
		return isSortable;
	}

	public void setSortable(boolean isSortable)
	{
		this.isSortable = isSortable;
	}
	
	
	public boolean isSearchable()
	{
		return isSearchable;
	}
	
	public void setSearchable(boolean isSearchable)
	{
		this.isSearchable = isSearchable;
	}

	public void setHasPredefinedValues(boolean v)
	{
		this.hasPredefinedValues = v;
	}
	
	public boolean getHasPredefinedValues()
	{
		return hasPredefinedValues;
	}
	
	public List<String> getPredefinedValues()
	{
		return predefinedValues;
	}

	public void setPredefinedValues(List<String> predefinedValues)
	{
		this.predefinedValues = predefinedValues;
	}

	public List<NestedValue> getNestedPredefinedValues() {
		return nestedPredefinedValues;
	}

	public void setNestedPredefinedValues(List<NestedValue> nestedPredefinedValues) {
		this.nestedPredefinedValues = nestedPredefinedValues;
	}

	public boolean isHierarchical() {
		return isHierarchical;
	}

	public void setHierarchical(boolean isHierarchical) {
		this.isHierarchical = isHierarchical;
	}
	
	/**
	 * Flattens every root of the nested tree through NestedValue.getAllValueStringsForNestedValue,
	 * in root order; a null tree gives an empty list.
	 */
	public List<String> getAllValueStringsForNestedPredefinedValues()
	{
		List<String> values = new ArrayList<>();
		
		if (null != this.nestedPredefinedValues) {
			
			for (NestedValue nv : this.nestedPredefinedValues) {
				
				values.addAll(NestedValue.getAllValueStringsForNestedValue(nv));
			}
		}
		
		return values;
	}
	
	public boolean getUsePredefinedOnly()
	{
		return usePredefinedOnly;
	}
	
	public void setUsePredefinedOnly(boolean v)
	{
		this.usePredefinedOnly = v;
	}
	
	public boolean isEmbeddable()
	{
		return isEmbeddable;
	}

	public void setEmbeddable(boolean v)
	{
		this.isEmbeddable = v;
	}

	public boolean isExtractable()
	{
		return isExtractable;
	}

	public void setExtractable(boolean v)
	{
		this.isExtractable = v;
	}

	public boolean getShowTime()
	{
		return showTime_;
	}
	
	public void setShowTime(boolean v)
	{
		showTime_ = v;
	}
	
	public int getMaxLength()
	{
		return maxLength;
	}
	
	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}
	
	public int getPrecision()
	{
		return precision;
	}
	
	public void setPrecision(int precision)
	{
		this.precision = precision;
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String newId)
	{
		this.id = newId;
	}
	
	/**
	 * Builds a new list on each call, so a caller that edits it does not affect later callers.
	 */
	public static ArrayList<String> dateTimeFieldsToShowLocalTime()
	{
		ArrayList<String> fields = new ArrayList<>();
		fields.add("Cataloged");
		fields.add("Created");
		fields.add("Last Modified");
		fields.add("Last Updated");
		
		return fields;
	}

	/**
	 * Same names as dateTimeFieldsToShowLocalTime, built as a separate new list.
	 */
	public static ArrayList<String> dateTimeFieldsThatShowSeconds()
	{
		ArrayList<String> fields = new ArrayList<>();
		fields.add("Cataloged");
		fields.add("Created");
		fields.add("Last Modified");
		fields.add("Last Updated");
		
		return fields;
	}

	public List<String> getDefaultValues()
	{
		return defaultValues;
	}

	public void setDefaultValues(List<String> defaultValues)
	{
		this.defaultValues = defaultValues;
	}
	
	/**
	 * The null check runs before any type logic; fieldDef itself must be non-null because its name
	 * is read for messages.
	 */
	public static String normalizeAndValidateValue(FieldDefinition fieldDef, String val) throws DamEspException
	{
		if (null == val) {
			throw new DamEspException(FaultCode.InvalidParameters, "value for field " + fieldDef.getSystemName() + " is null ");
		}

		// URL fields may be empty; every other type rejects "".
		if (FieldDefinition.TYPE_URL != fieldDef.type) {

			if (val.isEmpty()) {
				throw new DamEspException(FaultCode.InvalidParameters, "value for field " + fieldDef.getSystemName() + " is empty ");
			}
		}

		boolean isValid = true;

		switch (fieldDef.getType()) {
		case TYPE_STRING:
		case TYPE_URL:
		case TYPE_TEXTBLOCK:
		case TYPE_PICTURE:
			// no validation for these types
			break;
		// Canonical form is the parsed long: "007" becomes "7" and "+5" becomes "5"; "1.5" or a
		// value outside the long range fails to parse and marks the value invalid.
		case TYPE_NUMBER:
			try{
				long l = Long.valueOf(val).longValue();
				// Store back into val so it's canonical (in case the caller passed leading zeros)
				val = new Long(l).toString();
			} catch (Exception e) {
				isValid = false;
			}
			break;
		// Parses to double, then formats with the precision-based pattern; for example "1.5" with
		// precision 0 gives "2", and "3.14159" with precision 2 gives "3.14".
		case TYPE_DECIMAL:
			{
				try{
					double d = Double.valueOf(val).doubleValue();
					DecimalFormat df = getDecimalFormatForFieldDefinition(fieldDef);
					val = formatDecimalValue(d, df);
				} catch (Exception e) {
					isValid = false;
				}
			}
			break;
		// Only a null result from DateUtils.stringToDate2 counts as invalid; the date string
		// itself is returned unchanged.
		case TYPE_DATETIME:
			if (null == DateUtils.stringToDate2(val, false)) {
				isValid = false;
			}
			break;
		// Only the exact lowercase "true" or "false" pass; "TRUE" or "yes" are rejected.
		case TYPE_BOOLEAN:
			if (!val.equals(Boolean.TRUE.toString()) && !val.equals(Boolean.FALSE.toString())) {
				isValid = false;
			}
			break;
		// Types with no case above, including TYPE_GEOJSON, TYPE_GEOPOINT and TYPE_UNKNOWN, end
		// here with an UnexpectedError.
		default:
			throw new DamEspException(FaultCode.UnexpectedError, "Invalid field type " + fieldDef.getType());
		}

		// On a parse failure val was never reassigned, so the message shows the caller's original
		// text.
		if (false == isValid) {
			throw new DamEspException(FaultCode.InvalidParameters, "illegal value '" + val + "' for field " + fieldDef.getSystemName());
		}
		
		return val;
	}
	
	public String normalizeAndValidateValue(String value) throws DamEspException
	{
		return normalizeAndValidateValue(this, value);
	}

	/**
	 * A null list passes through as null; the first bad value throws and stops the loop, so
	 * callers that assign the result keep their old list on failure.
	 */
	private static List<String> normalizeAndValidate(FieldDefinition fd, List<String> values) throws DamEspException
	{
		if (null == values) {
			return null;
		}
		
		List<String> normalizedValues = new ArrayList<>();
		
		for (String val : values) {
			normalizedValues.add(FieldDefinition.normalizeAndValidateValue(fd, val));
		}
		
		return normalizedValues;
	}
	
	public void normalizeAndValidatePredefinedValues() throws DamEspException
	{
		this.predefinedValues = FieldDefinition.normalizeAndValidate(this, this.predefinedValues);
	}
	
	public void normalizeAndValidateDefaultValues() throws DamEspException
	{
		this.defaultValues = FieldDefinition.normalizeAndValidate(this, this.defaultValues);
	}
	
	/**
	 * Only text block fields are changed; every other type keeps its maxLength.
	 */
	public void validateFieldSettings()
	{
		if (this.getType() == FieldDefinition.TYPE_TEXTBLOCK) {
			
			this.setMaxLength(FieldDefinition.TEXT_BLOCK_MAX_LENGTH);
		}
	}
	
	/**
	 * English symbols keep '.' as the decimal separator whatever the default locale is.
	 */
	private static DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(java.util.Locale.ENGLISH);

	/**
	 * Builds "0" plus "." and one "#" per precision digit, so precision 3 gives "0.###"; '#' drops
	 * trailing zeros (2.50 prints as "2.5") and the leading "0" keeps "0.5" from losing its zero.
	 * A type other than decimal returns null, which formatDecimalValue cannot use.
	 */
	public static DecimalFormat getDecimalFormatForFieldDefinition(FieldDefinition fd)
	{
		DecimalFormat result = null;

		if (fd.getType() == FieldDefinition.TYPE_DECIMAL) {

			StringBuilder sb = new StringBuilder("0");

			boolean first = true;
			// The first flag adds the point only once, and only when precision is above 0; zero or
			// negative precision leaves the pattern "0".
			for (int i = 0; i < fd.getPrecision(); i++) {

				if (first) {
					sb.append(".");
					first = false;
				}

				sb.append("#");
			}

			result = new DecimalFormat(sb.toString(), formatSymbols);
			// HALF_UP replaces DecimalFormat's default HALF_EVEN, so 2.5 with precision 0 becomes
			// "3", not "2".
			result.setRoundingMode(RoundingMode.HALF_UP);
		}

		return result;
	}

	public static String formatDecimalValue(double value, DecimalFormat format)
	{
		return format.format(value);
	}
}
