/*
 * Holds one node of a tree-shaped asset query and can turn it into XML or check it against a map
 * of field definitions. Each term has an operator, an optional field name, a list of string values
 * and a list of child terms. The getters copy those lists into new arrays, and the setters wrap
 * incoming arrays with Arrays.asList; null passes through both ways. The public validate starts a
 * recursive walk at depth 0, marked as top level. Each call checks the field name against the
 * definitions, then applies per-operator rules on values, subqueries and field name, recursing
 * only into the children of And/Or terms.
 */
package dalveza.portfolio.server.dto;

import dalveza.esp.util.FileUtils;
import dalveza.portfolio.util.DamEspException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single term of an asset query: an operator with an optional field name,
 * values and nested subqueries.
 */
@Root
public class AssetQueryTerm {
    /**
     * Used only to record a validate call that arrives with no field definitions.
     */
    private static final Logger log = LoggerFactory.getLogger(AssetQueryTerm.class);

    private static final long serialVersionUID = 749566446619277498L;

    /**
     * Highest depth validate accepts. The top term is checked at depth 0, so terms at depths 0
     * through 10 pass and a term at depth 11, the twelfth level, is rejected.
     */
    private static final int MAX_QUERY_DEPTH = 10;

    @Element
    private QueryOperator operator;

    @Element(required = false)
    private String fieldName;

    /**
     * Starts as an empty ArrayList. After a constructor or setValues call it becomes null for a
     * null array, or a fixed-size Arrays.asList view backed by the caller's array.
     */
    @ElementList(required = false)
    private List<String> values = new ArrayList<>();

    /**
     * After the array constructor or setSubqueries this is either null or a fixed-size
     * Arrays.asList view. addSubquery can grow it only while it is an ArrayList, that is, the
     * default list or one created from null, because add on an Arrays.asList view throws
     * UnsupportedOperationException.
     */
    @ElementList(required = false)
    private List<AssetQueryTerm> subqueries = new ArrayList<>();

    /**
     * Leaves operator and fieldName null and both lists empty rather than null.
     */
    public AssetQueryTerm() {
    }

    /**
     * A null array leaves the matching list null rather than empty, so the getter then returns
     * null and numberOfSubqueries returns 0.
     */
    public AssetQueryTerm(QueryOperator operator, String fieldName, String[] values, AssetQueryTerm[] subqueries) {
        this.operator = operator;
        this.fieldName = fieldName;
        if (null == values) {
            this.values = null;
        } else {
            this.values = Arrays.asList(values);
        }

        if (null == subqueries) {
            this.subqueries = null;
        } else {
            this.subqueries = Arrays.asList(subqueries);
        }

    }

    /**
     * JAXB annotations sit on these accessors, while the Simple XML annotations used by toXml sit
     * on the fields.
     */
    @XmlElement(nillable = true, required = true)
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String defName) {
        this.fieldName = defName;
    }

    @XmlElement(nillable = true, required = true)
    public QueryOperator getOperator() {
        return operator;
    }

    public void setOperator(QueryOperator operator) {
        this.operator = operator;
    }

    /**
     * Builds a new array on every call, so writing into the returned slots does not change the
     * stored list; returns null when the list is null.
     */
    @XmlElement(nillable = true, required = false)
    public AssetQueryTerm[] getSubqueries() {
        if (subqueries == null) {
            return null;
        }
        return subqueries.toArray(new AssetQueryTerm[] {});
    }

    public void setSubqueries(AssetQueryTerm[] subqueries) {
        if (null == subqueries) {
            this.subqueries = null;
        } else {
            this.subqueries = Arrays.asList(subqueries);
        }
    }

    /**
     * Counts without building an array and treats a null list as zero.
     */
    public int numberOfSubqueries() {
        return (subqueries == null) ? 0 : subqueries.size();
    }

    @XmlElement(nillable = true, required = false)
    public String[] getValues() {
        if (values == null) {
            return null;
        }
        return values.toArray(new String[] {});
    }

    public void setValues(String[] values) {
        if (null == values) {
            this.values = null;
        } else {
            this.values = Arrays.asList(values);
        }
    }

    /**
     * Replaces a null list with a growable one before appending; otherwise appends to whatever
     * list is stored.
     */
    public void addSubquery(AssetQueryTerm qt) {
        if (subqueries == null) {
            subqueries = new ArrayList<>();
        }
        subqueries.add(qt);
    }

    /**
     * Serializes with Simple's Persister into an in-memory writer and returns the buffered text; a
     * null term yields null, not an empty string. Any serialization failure becomes an
     * UnexpectedError with a fixed message, and the writer is closed in finally on both paths.
     */
    public static String toXml(AssetQueryTerm qt) throws DamEspException {
        if (null == qt) {
            return null;
        }
        StringWriter sw = null;
        String retVal = "";
        try {
            sw = new StringWriter();
            Serializer serializer = new Persister();

            serializer.write(qt, sw);

            retVal = sw.getBuffer().toString();
        } catch (Exception e) {
            throw new DamEspException(FaultCode.UnexpectedError, "Error getting string for savedFind");
        } finally {
            FileUtils.closeResource(sw);
        }
        return retVal;
    }

    /**
     * Treats the given term as the top level at depth 0. A null term passes with no checks at all,
     * even with a null or empty defs map, because the null check runs before the defs check.
     */
    public static void validate(AssetQueryTerm queryTerm, Map<String, FieldDefinition> defs) throws DamEspException {
        validate(queryTerm, defs, true, 0);
    }

    /**
     * Checks run in a fixed order: null term, then defs, then depth, then field name, then
     * operator shape. A term that is too deep therefore fails on depth before any of its content
     * is examined.
     */
    private static void validate(AssetQueryTerm queryTerm, Map<String, FieldDefinition> defs, boolean isTopLevel, int depth)
            throws DamEspException {
        if (null == queryTerm) {
            return;
        }

        // Repeated on every recursive call. A missing or empty map is reported as an internal
        // UnexpectedError, not as a bad parameter.
        if (null == defs || 0 == defs.size()) {
            log.error("Attempt to validate an assetQuery with no defs passed in");
            throw new DamEspException(FaultCode.UnexpectedError, "Internal error validating assetQuery.");
        }

        if (depth > MAX_QUERY_DEPTH) {
            throw new DamEspException(FaultCode.InvalidParameters, "The maximum supported query depth is " + MAX_QUERY_DEPTH);
        }

        // Only the local copy is raised, so every sibling in the loop below receives the same
        // depth, one more than its parent's.
        depth = depth + 1;

        // Only a top-level term on the field 'com.dalveza.portfolio.checkedOutBy'
        // is treated as a checked-out query; nested terms with that name are
        // validated like any other field.
        boolean isCheckedOutQuery = "com.dalveza.portfolio.checkedOutBy".equals(queryTerm.getFieldName()) && isTopLevel;


        // Applies to every operator except the top-level checked-out case. A non-null name must be
        // a key in defs, except 'asset_id', which needs no definition. Example: 'asset_id' with
        // defs lacking it passes, while 'foo' absent from defs throws InvalidParameters.
        if (null != queryTerm.getFieldName() && !isCheckedOutQuery) {
            String fieldName = queryTerm.getFieldName();
            FieldDefinition fd = defs.get(fieldName);
            if (null == fd && !"asset_id".equals(fieldName)) {
                throw new DamEspException(FaultCode.InvalidParameters,
                        "Field definition for queryTerm fieldName '" + fieldName + "' not found.");
            }
        }
        QueryOperator operator = queryTerm.getOperator();
        // On the checked-out path only equalValue and nullValue get shape checks. equalValue needs
        // exactly one value and no subqueries; nullValue takes neither values nor subqueries.
        if (isCheckedOutQuery) {
            if (operator == QueryOperator.equalValue) {
                // Check the value
                assertOneValue(queryTerm);
                if (null != queryTerm.getSubqueries() && 0 < queryTerm.getSubqueries().length) {
                    throw new DamEspException(FaultCode.InvalidParameters, operator + " operator does not support subqueries.");
                }
            } else if (operator == QueryOperator.nullValue) {
                // Check the values and length
                if (null != queryTerm.getValues() && 0 < queryTerm.getValues().length) {
                    throw new DamEspException(FaultCode.InvalidParameters, operator + " operator does not support values.");
                }
                if (null != queryTerm.getSubqueries() && 0 < queryTerm.getSubqueries().length) {
                    throw new DamEspException(FaultCode.InvalidParameters, operator + " operator does not support subqueries.");
                }
            }
        } else {
            // Both id operators carry their ids in values and take no fieldName or subqueries.
            // Only assetsById is restricted to the top level; assetsNotHavingId may appear nested.
            if (operator == QueryOperator.assetsById || operator == QueryOperator.assetsNotHavingId) {
                if (operator == QueryOperator.assetsById && !isTopLevel) {
                    throw new DamEspException(FaultCode.InvalidParameters,
                            operator + " operator can only be used at the top level of a queryTerm.");
                }
                if (null == queryTerm.getValues() || 0 == queryTerm.getValues().length) {
                    throw new DamEspException(FaultCode.InvalidParameters, operator + " operator requires at least 1 value.");
                }
                if (null != queryTerm.getSubqueries()) {
                    if (0 < queryTerm.getSubqueries().length) {
                        throw new DamEspException(FaultCode.InvalidParameters, operator + " operator does not support subqueries.");
                    }
                }
                if (null != queryTerm.getFieldName()) {
                    throw new DamEspException(FaultCode.InvalidParameters, operator + " operator does not support fieldName.");
                }
            } else if (isNullOperator(operator) || isDateRangeWithNoValuesOperator(operator)) {
                // Covers notNullValue, nullValue, inFuture, inPast, today, thisMonth and thisYear.
                // None of them take values or subqueries, but each needs a fieldName.
                if (null != queryTerm.getValues() && 0 < queryTerm.getValues().length) {
                    throw new DamEspException(FaultCode.InvalidParameters, operator + " operator does not support values.");
                }
                if (null != queryTerm.getSubqueries() && 0 < queryTerm.getSubqueries().length) {
                    throw new DamEspException(FaultCode.InvalidParameters, operator + " operator does not support subqueries.");
                }
                // Specify for null or not null that there must be a fieldName
                checkFieldNameNotNull(queryTerm);
            } else if (isLogicalOperator(operator)) {
                // And/Or terms only combine children, so a fieldName or any value is rejected.
                if (null != queryTerm.getFieldName()) {
                    throw new DamEspException(FaultCode.InvalidParameters, operator + " operator does not support fieldName.");
                }
                if (null != queryTerm.getValues() && 0 < queryTerm.getValues().length) {
                    throw new DamEspException(FaultCode.InvalidParameters, operator + " operator does not support values.");
                }
                // Fewer than two children always fails; only the message depends on the level.
                if (null == queryTerm.getSubqueries() || 2 > queryTerm.getSubqueries().length) {
                    if (isTopLevel) {
                        throw new DamEspException(FaultCode.InvalidParameters,
                                operator + " operator at the top level requires at least 2 subqueries.");
                    }
                    throw new DamEspException(FaultCode.InvalidParameters, operator + " operator requires exactly 2 subqueries.");
                }
                // A top-level And/Or with three or more children is allowed only if none is
                // logical. Either way each child is then validated recursively.
                if (2 < queryTerm.getSubqueries().length) {
                    // Only allow this if this is the top level and if the
                    // immediate subquery children are not logical operators.
                    if (!isTopLevel) {
                        throw new DamEspException(FaultCode.InvalidParameters,
                                "logical operators must have exactly 2 subqueries.");
                    }
                    if (containsLogicalOperators(queryTerm.getSubqueries())) {
                        throw new DamEspException(FaultCode.InvalidParameters,
                                "Top level logical operators with more than 2 subqueries, cannot use logical operators for the subqueries.");
                    }
                }
                // Children are validated as non-top-level with the raised depth. A nested And/Or
                // therefore needs exactly two children, and assetsById is refused inside it.
                // Example: a top-level Or over three equalValue terms passes, but a top-level And
                // over [Or, x, y] fails at containsLogicalOperators.
                for (AssetQueryTerm aqt : queryTerm.getSubqueries()) {
                    validate(aqt, defs, false, depth);
                }
            } else if (isDateRangeWithOneValueOperator(operator)) {
                // Check that there is only 1 value and it is a positive integer.
                if (checkIntegerValue(queryTerm) <= 0) {
                    // Reached when the single value parses but is zero or negative, such as '0' or
                    // '-3'; a value like 'abc' has already failed inside checkIntegerValue.
                    throw new DamEspException(FaultCode.InvalidParameters, "date range operator value must be positive integer");
                }
            }
            // else if the operator is valueCountEquals, valueCountGreaterThan, or valueCountLessThan
            else if (isValueCountOperator(operator)) {
                // This operator requires a known field name
                FieldDefinition fd = checkValidFieldNameReturnDefinition(queryTerm, defs);

                // The field must be multivalued.
                if (!fd.isMultivalued()) {
                    // By this point the name is non-null and present in defs. 'asset_id' passes
                    // the earlier name check without a definition but fails here as an unknown
                    // field.
                    throw new DamEspException(FaultCode.InvalidParameters,
                            "operator " + operator + " requires the field to be multivalued. '" + queryTerm.getFieldName()
                                    + "' is not multivalued.");
                }

                // Verify that the value is an integer >=0
                if (checkIntegerValue(queryTerm) < 0) {
                    // Zero is accepted here, unlike the date-range path, so valueCountEquals with
                    // '0' is valid on a multivalued field.
                    throw new DamEspException(FaultCode.InvalidParameters, "operator " + operator + " requires a non-negative value.");
                }
            } else {
                // This is the case where there must be exactly 1 value
                assertOneValue(queryTerm);
                // Every remaining operator, equalValue included, needs exactly one value and no
                // subqueries. matchUnparsedQueryString is the only one of them exempt from needing
                // a fieldName.
                if (null != queryTerm.getSubqueries() && 0 < queryTerm.getSubqueries().length) {
                    throw new DamEspException(FaultCode.InvalidParameters, operator + " operator does not support subqueries.");
                }
                // Specify for every other operator that there must be a
                // fieldName
                if (operator != QueryOperator.matchUnparsedQueryString) {
                    checkFieldNameNotNull(queryTerm);
                }
            }
        }
    }

    private static int checkIntegerValue(AssetQueryTerm queryTerm) throws DamEspException {
        String value = assertOneValue(queryTerm);
        try {
            // Uses the single value checked by assetOneValue's rule. Integer.parseInt does no
            // trimming, so '12' yields 12, while '12.5', ' 12' or a number outside int range is
            // reported as not an integer.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new DamEspException(FaultCode.InvalidParameters,
                    "value for operator " + queryTerm.getOperator() + " must be an integer");
        }
    }

    /**
     * Throws exception when the field name is missing.
     * 
     * @throws DamEspException
     */
    private static void checkFieldNameNotNull(AssetQueryTerm queryTerm) throws DamEspException {
        if (queryTerm.getFieldName() == null) {
            throw new DamEspException(FaultCode.InvalidParameters,
                    "fieldName is required for " + queryTerm.getOperator() + " operator.");
        }
    }

    /**
     * Throws exception when the field is not found in the defs, and returns the
     * field definition otherwise.
     * 
     * @throws DamEspException
     */
    private static FieldDefinition checkFieldNameIsKnown(AssetQueryTerm queryTerm, Map<String, FieldDefinition> defs)
            throws DamEspException {
        // Called only after checkFieldNameNotNull, so the lookup key is never null.
        FieldDefinition fd = defs.get(queryTerm.getFieldName());
        if (fd == null) {
            throw new DamEspException(FaultCode.InvalidParameters, "Unknown field '" + queryTerm.getFieldName() + "'");
        }
        return fd;
    }

    /**
     * Throws exception when the field is not found in the defs, and returns the
     * field definition otherwise. Also throws an exception if the fieldName is
     * null.
     * 
     * @throws DamEspException
     */
    private static FieldDefinition checkValidFieldNameReturnDefinition(AssetQueryTerm queryTerm,
            Map<String, FieldDefinition> defs) throws DamEspException {
        // The null check comes first so a missing name is reported as missing, not as an unknown
        // field.
        checkFieldNameNotNull(queryTerm);
        return checkFieldNameIsKnown(queryTerm, defs);
    }

    /**
     * Throws an exception if the queryTerm does not have exactly one element
     * 
     * @throws DamEspException
     */
    private static String assertOneValue(AssetQueryTerm queryTerm) throws DamEspException {
        String[] values = queryTerm.getValues();
        // Returns the single value for callers to parse. The error message reports how many values
        // arrived, counting a null array as 0.
        if ((null == values) || (values.length != 1)) {
            throw new DamEspException(FaultCode.InvalidParameters, queryTerm.getOperator()
                    + " operator requires exactly one value, received: " + ((values == null) ? 0 : values.length));
        }
        return values[0];
    }

    public static boolean isValueCountOperator(QueryOperator op) {
        return op == QueryOperator.valueCountEquals || op == QueryOperator.valueCountGreaterThan
                || op == QueryOperator.valueCountLessThan;
    }

    public static boolean isLogicalOperator(QueryOperator op) {
        return QueryOperator.operatorAnd == op || QueryOperator.operatorOr == op;
    }

    /**
     * inFuture and inPast are in this set and in the no-values date set, and both tests lead to
     * the same branch in validate.
     */
    public static boolean isNullOperator(QueryOperator op) {
        return op == QueryOperator.notNullValue || op == QueryOperator.nullValue || op == QueryOperator.inFuture
                || op == QueryOperator.inPast;
    }

    public static boolean isUnparsedQueryString(QueryOperator op) {
        return QueryOperator.matchUnparsedQueryString == op;
    }

    private static boolean containsLogicalOperators(AssetQueryTerm[] queries) {
        // A null array counts as containing no logical operator.
        if (null != queries) {
            for (AssetQueryTerm aqt : queries) {
                if (isLogicalOperator(aqt.getOperator())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isDateRangeWithOneValueOperator(QueryOperator op) {
        return op == QueryOperator.inNextDays || op == QueryOperator.inPreviousDays;
    }

    public static boolean isDateRangeWithNoValuesOperator(QueryOperator op) {
        return op == QueryOperator.inPast || op == QueryOperator.inFuture || op == QueryOperator.today || op == QueryOperator.thisMonth
                || op == QueryOperator.thisYear;
    }

}
