/*
 * Enumerates the kinds of value a data field can hold.
 */
package dalveza.portfolio.server.dto;

public enum DataType {
  String,
  Number,
  Decimal,
  DateTime,
  URL,
  TextBlock,
  Blob,
  Boolean,
  Structure,
  LangAlt;
}
