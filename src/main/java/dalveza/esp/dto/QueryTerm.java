package dalveza.esp.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This Data Transfer Object is used by clients to construct query criteria to search the subsystem for entities of interested to the client.
 * This class represents just a single boolean query term or predicate, that have to be aggregated together to create the complete query.
 * Query terms are related to each with AND, OR and NOT functions. These terms can be built into a tree by assigning query sub terms to a
 * larger query term.
 */
public class QueryTerm {

  /** Logical operator AND */
  public static final String Q_OP_AND = "query.operator.AND";

  /** Logical operator OR */
  public static final String Q_OP_OR = "query.operator.OR";

  /** Logical operator NOT-IN */
  public static final String Q_OP_NOTIN = "query.operator.NOT-IN";

  /** Criterion: all entities */
  public static final String Q_CRIT_ALL_ENTS = "query.criterion.entity.all-entities";

  /** Criterion: entity GUIDs */
  public static final String Q_CRIT_ENT_GUIDS = "query.criterion.entity.guids";

  /** Criterion: entity definition name */
  public static final String Q_CRIT_ENT_DEFNAME = "query.criterion.entity.defname";

  /** Criterion: attribute has a value */
  public static final String Q_CRIT_ATTR_NOT_NULL = "query.criterion.attribute.non-null-value";

  /** Criterion: attribute has no value */
  public static final String Q_CRIT_ATTR_NULL = "query.criterion.attribute.null-value";

  /** Criterion: attribute value equals */
  public static final String Q_CRIT_ATTR_VAL_EQ = "query.criterion.attribute.value-eq";

  /** Criterion: attribute value not equals */
  public static final String Q_CRIT_ATTR_VAL_NEQ = "query.criterion.attribute.value-neq";

  /** Criterion: attribute value contains */
  public static final String Q_CRIT_ATTR_VAL_CONTAINS = "query.criterion.attribute.value-contains";

  /** Criterion: attribute value starts with */
  public static final String Q_CRIT_ATTR_VAL_STARTS_WITH = "query.criterion.attribute.value-starts-with";

  /** Criterion: attribute value ends with */
  public static final String Q_CRIT_ATTR_VAL_ENDS_WITH = "query.criterion.attribute.value-ends-with";

  /** Criterion: attribute value does not contain */
  public static final String Q_CRIT_ATTR_VAL_NOT_CONTAINS = "query.criterion.attribute.value-not-contains";

  /** Criterion: attribute value does not start with */
  public static final String Q_CRIT_ATTR_VAL_NOT_STARTS_WITH = "query.criterion.attribute.value-not-starts-with";

  /** Criterion: attribute value does not end with */
  public static final String Q_CRIT_ATTR_VAL_NOT_ENDS_WITH = "query.criterion.attribute.value-not-ends-with";

  /** Criterion: attribute value less than */
  public static final String Q_CRIT_ATTR_VAL_LT = "query.criterion.attribute.value-lt";

  /** Criterion: attribute value greater than */
  public static final String Q_CRIT_ATTR_VAL_GT = "query.criterion.attribute.value-gt";

  /** Criterion: attribute value less than or equal */
  public static final String Q_CRIT_ATTR_VAL_LE = "query.criterion.attribute.value-le";

  /** Criterion: attribute value greater than or equal */
  public static final String Q_CRIT_ATTR_VAL_GE = "query.criterion.attribute.value-ge";

  /** Criterion: intersects a geo shape */
  public static final String Q_CRIT_INTERSECTS_GEOSHAPE = "query.criterion.geo_shape.intersects";

  /** Criterion: relation sources */
  public static final String Q_CRIT_REL_SRC = "query.criterion.relation.sources";

  /** Criterion: relation targets */
  public static final String Q_CRIT_REL_TARG = "query.criterion.relation.targets";

  /** Criterion: relation sources with subquery */
  public static final String Q_CRIT_REL_SRC_SUBQRY = "query.criterion.relation.sources.with-subquery";

  /** Criterion: relation targets with subquery */
  public static final String Q_CRIT_REL_TARG_SUBQRY = "query.criterion.relation.targets.with-subquery";

  /** Criterion: value relative to now, in the future */
  public static final String Q_CRIT_ATTR_IN_FUTURE = "query.criterion.attribute.value-relative-in-future";

  /** Criterion: value relative to now, in the past */
  public static final String Q_CRIT_ATTR_IN_PAST = "query.criterion.attribute.value-relative-in-past";

  /** Criterion: value relative to now, within the next days */
  public static final String Q_CRIT_ATTR_IN_NEXT_DAYS = "query.criterion.attribute.value-relative-in-next_days";

  /** Criterion: value relative to now, within the previous days */
  public static final String Q_CRIT_ATTR_IN_PREVIOUS_DAYS = "query.criterion.attribute.value-relative-in-previous_days";

  /** Criterion: value relative, today */
  public static final String Q_CRIT_ATTR_TODAY = "query.criterion.attribute.value-relative-today";

  /** Criterion: value relative, this month */
  public static final String Q_CRIT_ATTR_THIS_MONTH = "query.criterion.attribute.value-relative-this-month";

  /** Criterion: value relative, this year */
  public static final String Q_CRIT_ATTR_THIS_YEAR = "query.criterion.attribute.value-relative-this-year";

  /** Logical or Query Operator (see Q_OP_ and Q_CRIT_ constants) */
  private String operator;

  /** Criteria definition name */
  private String criteriaDefName;

  /** Entity definition name (defines entity definition) */
  private String entityDefName;

  /** Values (usually just one) */
  private String[] values;

  /** Sub queries */
  private Collection<QueryTerm> subqueries = new ArrayList<QueryTerm>();

  /**
   * Create a new QueryTerm with the given operator, definition names, and values or subqueries.
   *
   * @param operator the operator (one of Q_OP_ or Q_CRIT_ values)
   * @param criteriaDefName the definition name of the criteria
   * @param entityDefName the entity definition name
   * @param values a list of values; how it works depends upon the operator and criteria definition names
   * @param subqs a set of subqueries; how it works depends upon the operator and criteria definition names
   */
  public QueryTerm(String operator, String criteriaDefName, String entityDefName, String[] values, QueryTerm[] subqs) {
    // The values array is stored by reference, so later changes to the caller's array show through
    // getValues() and toString().
    this.operator = operator;
    this.criteriaDefName = criteriaDefName;
    this.entityDefName = entityDefName;
    this.values = values;
    // A null subquery array leaves subqueries null rather than empty; numberOfSubqueries() reports
    // 0, getSubqueries() returns null, and toXML() omits the subqueries element.
    if (null == subqs) {
      this.subqueries = null;
    } else {
      // The array is copied into a new list, so later changes to the caller's array are not seen
      // here, while the QueryTerm objects in it are shared.
      this.subqueries = new ArrayList<QueryTerm>(Arrays.asList(subqs));
    }
  }

  /**
   * This leaves values and subqueries both null, which suits criteria that need no parameters,
   * such as Q_CRIT_ATTR_NULL or Q_CRIT_ALL_ENTS.
   */
  public QueryTerm(String operator, String criteriaDefName, String entityDefName) {

    this(operator, criteriaDefName, entityDefName, null, null);
  }

  public QueryTerm(String operator, String criteriaDefName, String entityDefName, String[] values) {
    this(operator, criteriaDefName, entityDefName, values, null);
  }

  public QueryTerm(String operator, String criteriaDefName, String entityDefName, QueryTerm[] subqs) {
    this(operator, criteriaDefName, entityDefName, null, subqs);
  }

  /**
   * The no-argument constructor leaves operator null, and toString() calls substring on the
   * operator, so a term built this way must be given an operator before it is printed.
   */
  public QueryTerm() {
  }

  /**
   * Get the criteria definition name field.
   * The criteria definition defines the criteria to be compared against the target data to see if it should be included in the result for the query.
   *
   * @return the criteria definition name
   */
  public String getCriteriaDefName() {
    return this.criteriaDefName;
  }

  /**
   * Set the criteria definition name field.
   * The criteria definition defines the criteria to be compared against the target data to see if it should be included in the result for the query.
   *
   * @param critDefName String, value of the Q_CRIT_ value
   */
  public void setCriteriaDefName(String critDefName) {
    this.criteriaDefName = critDefName;
  }

  public String getEntityDefName() {
    return entityDefName;
  }

  public void setEntityDefName(String entityDefName) {
    this.entityDefName = entityDefName;
  }

  /**
   * Get the logical operation to perform on this condition among all other conditions.
   * This can perform boolean logic to multiple boolean query terms.
   * These queries implement the logic common to boolean AND, OR and NOT boolean functions.
   *
   * @return String, value of the Q_OP_ value
   */
  public String getOperator() {
    return this.operator;
  }

  /**
   * Set the logical operation to perform on this condition among all other conditions.
   * This can perform boolean logic to multiple boolean query terms.
   * These queries implement the logic common to boolean AND, OR and NOT boolean functions.
   *
   * @param operator String, value of the Q_OP_ value
   */
  public void setOperator(String operator) {
    this.operator = operator;
  }

  /**
   * Get the subqueries of this query term.
   *
   * @return an array of subqueries, or null if there are none
   */
  public QueryTerm[] getSubqueries() {
    // Null and empty are kept apart: null means none was ever set, and an empty array means an
    // empty list was set.
    if (subqueries == null) {
      return null;
    }
    // Each call returns a new array, so editing the result does not change this term; use
    // addSubquery or setSubqueries instead.
    return subqueries.toArray(new QueryTerm[0]);
  }

  /**
   * Set the subqueries of this query term.
   *
   * @param subqueries an array of subqueries, or null
   */
  public void setSubqueries(QueryTerm subqueries[]) {
    // As in the constructor, null clears the list to null, and anything else is copied into a new
    // list.
    if (null == subqueries) {
      this.subqueries = null;
    } else {
      this.subqueries = new ArrayList<QueryTerm>(Arrays.asList(subqueries));
    }
  }

  /**
   * Return the number of subqueries of this query, if any.
   *
   * @return number of subqueries
   */
  public int numberOfSubqueries() {
    // The result is never negative; 0 is returned both when the list is null and when it is empty.
    return subqueries == null ? 0 : subqueries.size();
  }

  /**
   * Get the values to use as parameters in this criteria.
   * It is up to the particular criteria and query implementations to perform whatever logic makes sense
   * based up -that particular criteria- to the values in the values array.
   * These queries can perform logic such as comparison logic, including "starts with" , "contains",
   * "less than" or "greater than".
   *
   * @return a String array of values
   */
  public String[] getValues() {
    return this.values;
  }

  /**
   * Set the values to use as parameters in this criteria.
   * It is up to the particular criteria and query implementations to perform whatever logic makes sense
   * based up -that particular criteria- to the values in the values array.
   * These queries can perform logic such as comparison logic, including "starts with" , "contains",
   * "less than" or "greater than".
   *
   * @param values a String array of values
   */
  public void setValues(String[] values) {
    this.values = values;
  }

  /**
   * Add a subquery.
   *
   * @param qt the subquery to add
   */
  public void addSubquery(QueryTerm qt) {
    // The list is created on first use because the constructors and setSubqueries may have set it
    // to null.
    if (this.subqueries == null) {
      this.subqueries = new ArrayList<QueryTerm>();
    }
    this.subqueries.add(qt);
  }

  /**
   * To facilitate debugging.
   * @return A printable representation of this Query Term.
   */
  @Override
  public String toString() {

    String vals = "";
    String subQs = "";

    // Values are joined with ", ", so {"a", "b"} gives "a, b"; null elements come out as "null".
    if (getValues() != null) {
      for (int i = 0; i < getValues().length; i++) {
        if (i != 0) {
          vals += ", ";
        }
        String val = getValues()[i];
        vals += val;
      }
    }

    if (getSubqueries() != null) {
      for (int i = 0; i < getSubqueries().length; i++) {
        if (i != 0) {
          subQs += ", ";
        }
        // Each subquery is printed recursively, so a deep tree gives a long single-line string.
        String subQ = getSubqueries()[i].toString();
        subQs += subQ;
      }
    }

    String fullOp = getOperator();
    // Only the text after the last dot is kept, so "query.operator.AND" becomes "AND". A string
    // with no dot is kept whole, because lastIndexOf returns -1 and -1 + 1 is 0. A null operator
    // throws NullPointerException here.
    String shortOp = fullOp.substring(fullOp.lastIndexOf(".") + 1);

    String ret = "QT: [OP:" + shortOp;

    if (getCriteriaDefName() != null) {
      ret += " CRITERIA:" + getCriteriaDefName();
    }
    if (getEntityDefName() != null) {
      ret += " ENTITY-DEF:" + getEntityDefName();
    }
    // The VALS and SUBQS parts are left out for empty arrays as well as for null ones.
    if (getValues() != null && getValues().length != 0) {
      ret += " VALS:" + vals;
    }
    if (getSubqueries() != null && getSubqueries().length != 0) {
      ret += " SUBQS: {" + subQs + "}";
    }
    ret += "]";

    return ret;
  }

  /**
   * Recursively builds XML representation of this QueryTerm and its subqueries.
   *
   * @param tabs Number of tabulators to use for this QueryTerm.
   *
   * @return XML representation of this QueryTerm and its subqueries
   */
  public String toXML(int tabs) {

    // Each level adds one tab; for example, tabs = 2 gives two tab characters before the element.
    String tabString = "";
    for (int n = 0; n < tabs; n++) {
      tabString += "\t";
    }

    StringBuffer buf = new StringBuffer();
    buf.append(tabString + "<query-term");
    if (getOperator() != null) {
      buf.append(" operator=\"" + StringEscapeUtils.escapeXml(getOperator()) + "\"");
    }
    if (getCriteriaDefName() != null) {
      // The attribute names criteriaDefname and entityDefname use a lower-case "n", unlike the
      // field names, and any reader of this XML depends on that spelling.
      buf.append(" criteriaDefname=\"" + StringEscapeUtils.escapeXml(getCriteriaDefName()) + "\"");
    }
    if (getEntityDefName() != null) {
      buf.append(" entityDefname=\"" + StringEscapeUtils.escapeXml(getEntityDefName()) + "\"");
    }

    buf.append(">\n");

    // Here an empty values array still writes an empty values element, unlike toString(), which
    // leaves it out.
    if (getValues() != null) {
      buf.append(tabString + "\t<values>\n");
      for (String value : getValues()) {
        buf.append(tabString + "\t\t<value>" + StringEscapeUtils.escapeXml(value) + "</value>\n");
      }
      buf.append(tabString + "\t</values>\n");
    }

    if (getSubqueries() != null) {
      buf.append(tabString + "\t<subqueries>\n");
      for (QueryTerm subquery : getSubqueries()) {
        // Child terms are indented by tabs + 2, one level deeper than the subqueries element,
        // which sits at tabs + 1.
        buf.append(subquery.toXML(tabs + 2));
      }
      buf.append(tabString + "\t</subqueries>\n");
    }

    buf.append(tabString + "</query-term>\n");

    return buf.toString();
  }

  /**
   * Every operator string should be matched by exactly one of isLogicalOperator, isSimpleOperator
   * and isComplexOperator; QueryTermTest checks this for each public static final String in this
   * class. A null op throws NullPointerException.
   */
  public static boolean isLogicalOperator(String op) {
    return op.equals(Q_OP_AND) || op.equals(Q_OP_OR) || op.equals(Q_OP_NOTIN);
  }

  public static boolean isSimpleOperator(String op) {
    return op.equals(Q_CRIT_ATTR_NOT_NULL)
      || op.equals(Q_CRIT_ATTR_NULL)
      || op.equals(Q_CRIT_ATTR_VAL_EQ)
      || op.equals(Q_CRIT_ATTR_VAL_NEQ)
      || op.equals(Q_CRIT_ATTR_VAL_CONTAINS)
      || op.equals(Q_CRIT_ATTR_VAL_STARTS_WITH)
      || op.equals(Q_CRIT_ATTR_VAL_ENDS_WITH)
      || op.equals(Q_CRIT_ATTR_VAL_NOT_CONTAINS)
      || op.equals(Q_CRIT_ATTR_VAL_NOT_STARTS_WITH)
      || op.equals(Q_CRIT_ATTR_VAL_NOT_ENDS_WITH)
      || op.equals(Q_CRIT_ATTR_VAL_LT)
      || op.equals(Q_CRIT_ATTR_VAL_GT)
      || op.equals(Q_CRIT_ATTR_VAL_LE)
      || op.equals(Q_CRIT_ATTR_VAL_GE)
      || op.equals(Q_CRIT_ATTR_IN_FUTURE)
      || op.equals(Q_CRIT_ATTR_IN_PAST)
      || op.equals(Q_CRIT_ATTR_IN_NEXT_DAYS)
      || op.equals(Q_CRIT_ATTR_IN_PREVIOUS_DAYS)
      || op.equals(Q_CRIT_ATTR_TODAY)
      || op.equals(Q_CRIT_ATTR_THIS_MONTH)
      || op.equals(Q_CRIT_ATTR_THIS_YEAR)
      || op.equals(Q_CRIT_ENT_GUIDS)
      || op.equals(Q_CRIT_ENT_DEFNAME)
      || op.equals(Q_CRIT_ALL_ENTS)
      || op.equals(Q_CRIT_REL_SRC)
      || op.equals(Q_CRIT_REL_TARG)
      || op.equals(Q_CRIT_INTERSECTS_GEOSHAPE);
  }

  /**
   * Only the relation criteria that take a subquery count as complex; the plain relation criteria
   * are listed in isSimpleOperator.
   */
  public static boolean isComplexOperator(String op) {
    return op.equals(Q_CRIT_REL_SRC_SUBQRY) || op.equals(Q_CRIT_REL_TARG_SUBQRY);
  }

  /**
   * This is a subset of the simple operators, covering the six contains, starts-with and ends-with
   * forms and their negations.
   */
  public static boolean isStringMatchingOp(String op) {
    return op.equals(Q_CRIT_ATTR_VAL_CONTAINS)
            || op.equals(Q_CRIT_ATTR_VAL_NOT_CONTAINS)
            || op.equals(Q_CRIT_ATTR_VAL_STARTS_WITH)
            || op.equals(Q_CRIT_ATTR_VAL_NOT_STARTS_WITH)
            || op.equals(Q_CRIT_ATTR_VAL_ENDS_WITH)
            || op.equals(Q_CRIT_ATTR_VAL_NOT_ENDS_WITH);
  }
}
