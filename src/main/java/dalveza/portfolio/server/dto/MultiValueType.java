/*
 * Whether a metadata definition holds a single value or several, ordered or unordered.
 */
package dalveza.portfolio.server.dto;

public enum MultiValueType
{
  NotMultiValued,
  Ordered,
  Unordered
}
