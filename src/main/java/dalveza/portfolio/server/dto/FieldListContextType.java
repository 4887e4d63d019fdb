/*
 * Names four field-list views, each with a Default counterpart.
 */
package dalveza.portfolio.server.dto;

public enum FieldListContextType
{
	Grid,
	List,
	FieldsPanel,
	Preview,
	GridDefault,
	ListDefault,
	FieldsPanelDefault,
	PreviewDefault
}
