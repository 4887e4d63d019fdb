/*
 * Lists the permissions enabled for one catalog id. The array constructor turns the array into a
 * list through CollectionUtils.emptyListIfNull, and enablePermission appends to that list.
 */
package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CatalogPermissions
{
	private String catalogId;
	/**
	 * Starts as an empty list, so enablePermission works on an instance built with no arguments.
	 */
	private List<UserPermission> enabledPermissions = new ArrayList<>();

	public CatalogPermissions(String catalogId, UserPermission[] enabledPerms)
	{
		this.catalogId = catalogId;
		this.enabledPermissions = CollectionUtils.emptyListIfNull(enabledPerms);
	}

	public CatalogPermissions()
	{

	}

	public String getCatalogId()
	{
		return catalogId;
	}

	public void setCatalogId(String catalogId)
	{
		this.catalogId = catalogId;
	}

	public List<UserPermission> getEnabledPermissions()
	{
		return enabledPermissions;
	}

	public void setEnabledPermissions(List<UserPermission> enabledPerms)
	{
		this.enabledPermissions = enabledPerms;
	}

	public void enablePermission(UserPermission permName)
	{
		// Null is skipped; duplicates are not checked and are appended again.
		if (null != permName)
		{
			this.enabledPermissions.add(permName);
		}
	}

}
