/*
 * Lists the operators a query criterion can use, each tied to a token string. fromString maps a
 * token back to its constant through a map built when the class loads.
 */
package dalveza.portfolio.server.dto;

import java.util.HashMap;
import java.util.Map;

public enum QueryOperator
{
  /**
   * Most tokens are dotted criterion keys. assetsNotHavingId and the valueCount operators use
   * their own constant name as the token instead.
   */
  operatorAnd("query.operator.AND"),
    operatorOr("query.operator.OR"),

    assetsById("query.criterion.entity.guids"),
    assetsNotHavingId("assetsNotHavingId"),

    notNullValue("query.criterion.attribute.non-null-value"),
    nullValue("query.criterion.attribute.null-value"),
    equalValue("query.criterion.attribute.value-eq"),
    notEqualValue("query.criterion.attribute.value-neq"),
    containsValue("query.criterion.attribute.value-contains"),
    startsWithValue("query.criterion.attribute.value-starts-with"), 
    endsWithValue("query.criterion.attribute.value-ends-with"),
    notContainsValue("query.criterion.attribute.value-not-contains"),
    notStartsWithValue("query.criterion.attribute.value-not-starts-with"), 
    notEndsWithValue("query.criterion.attribute.value-not-ends-with"),

    lessThanValue("query.criterion.attribute.value-lt"),
    greaterThanValue("query.criterion.attribute.value-gt"),
    lessThanOrEqualValue("query.criterion.attribute.value-le"),
    greaterThanOrEqualValue("query.criterion.attribute.value-ge"),

    inFuture("query.criterion.attribute.value-relative-in-future"),
    inPast("query.criterion.attribute.value-relative-in-past"),
    inNextDays("query.criterion.attribute.value-relative-in-next_days"),
    inPreviousDays("query.criterion.attribute.value-relative-in-previous_days"),
    today("query.criterion.attribute.value-relative-today"),
    thisMonth("query.criterion.attribute.value-relative-this-month"),
    thisYear("query.criterion.attribute.value-relative-this-year"),

    valueCountEquals("valueCountEquals"),
    valueCountGreaterThan("valueCountGreaterThan"),
    valueCountLessThan("valueCountLessThan"),

    matchUnparsedQueryString("query.criterion.attribute.value-unparsed"),

    intersectsGeometry("query.criterion.geo_shape.intersects")
    ;

  private String token;

  QueryOperator(String token)
  {
    this.token = token;
  }

  public String token()
  {
    return token;
  }

  /**
   * Keyed by token, not by constant name. Each token in the list is distinct, so no entry
   * overwrites another.
   */
  private static final Map<String, QueryOperator> nameToQueryTerm = new HashMap<String, QueryOperator>();

  /**
   * Enum constants are built before this block runs, so values() already returns every operator
   * here.
   */
  static
  {
    for (QueryOperator s : QueryOperator.values())
    {
      nameToQueryTerm.put(s.token(), s);
    }
  }

  /**
   * Takes a token: "query.operator.AND" gives operatorAnd, while "operatorAnd" gives null. Unknown
   * or null input returns null rather than throwing.
   */
  public static QueryOperator fromString(String name) {
    return nameToQueryTerm.get(name);
  }
}
