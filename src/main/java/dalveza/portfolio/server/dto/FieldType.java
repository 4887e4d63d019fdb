/*
 * Lists field kinds; each ordinal except unknownField is one above FieldDefinition's matching
 * TYPE_ code.
 */
package dalveza.portfolio.server.dto;

public enum FieldType
{
	unknownField,
	stringField,
	numberField,
	decimalField,
	dateTimeField,
	urlField,
	textBlockField,
	pictureField
}
