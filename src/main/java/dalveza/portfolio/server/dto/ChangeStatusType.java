/*
 * Names the kinds of change a catalog can report, each with a token string. The first twelve
 * tokens are lower case and hyphenated, such as "items-added". The remaining eight repeat the
 * constant name, such as "catalogingOptionsModified".
 */
package dalveza.portfolio.server.dto;

public enum ChangeStatusType
{
	itemsAdded("items-added"),
	itemsDeleted("items-deleted"),
	itemsModified("items-modified"),
	galleriesAdded("galleries-added"),
	galleriesDeleted("galleries-deleted"),
	galleriesModified("galleries-modified"),
	rootfoldersAdded("rootfolders-added"),
	rootfoldersDeleted("rootfolders-deleted"),
	rootfoldersModified("rootfolders-modified"),
	rootfolderStructure("rootfolder-structure"),
	permissionsModified("permissions-modified"),
	fieldDefsModified("field-defs-modified"),
	catalogingOptionsModified("catalogingOptionsModified"),
	pathExclusionsModified("pathExclusionsModified"),
	metadataMappingsModified("metadataMappingsModified"),
	diskPreviewInfoModified("diskPreviewInfoModified"),
	smartKeywordsSettingsModified("smartKeywordsSettingsModified"),
	serverScriptsModified("serverScriptsModified"),
	ingestFieldsModified("ingestFieldsModified"),
	fieldListsModified("fieldListsModified");

	/**
	 * Returned by token(); differs from name() for the first twelve constants, e.g. itemsAdded and
	 * "items-added".
	 */
	String token;

	ChangeStatusType(final String token)
	{
		this.token = token;
	}

	public String token()
	{
		return this.token;
	}
}
