/*
 * Describes a catalog by name, an imported-users flag, an id and an array of named detail
 * attributes keyed by CatalogDetail. setDetail and getDetail find a detail by a linear scan on the
 * enum constant's name, and setDetail appends a new Attribute when none matches. Equality and hash
 * depend only on the name. validateForCreate checks the name before assigning a fresh id.
 */
package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.DamEspException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Catalog
{
	// Catalog status (conversion state)
	public static final String STATUS_OFFLINE = "offline";
	public static final String STATUS_ONLINE = "online";

	protected String name;
	protected boolean wereUsersImported;
	protected String catalogId;

	protected Attribute[] details;

	public Catalog(String name, boolean usersImportedFromCatalog)
	{
		this.name = name;
		this.wereUsersImported = usersImportedFromCatalog;
		this.catalogId = null;
	}

	/**
	 * Copies name, flag and id but not details, which stay null in the copy.
	 */
	public Catalog(Catalog catalog)
	{
		this.name = catalog.getName();
		this.wereUsersImported = catalog.getWereUsersImported();
		this.catalogId = catalog.catalogId;
	}

	public Catalog()
	{

	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean getWereUsersImported()
	{
		return wereUsersImported;
	}

	public void setWereUsersImported(boolean wereUsersImported)
	{
		this.wereUsersImported = wereUsersImported;
	}

	public String getCatalogId()
	{
		return catalogId;
	}

	public void setCatalogId(String catalogId)
	{
		this.catalogId = catalogId;
	}

	public Attribute[] getDetails()
	{
		return details;
	}

	public void setDetails(Attribute[] attrs)
	{
		this.details = attrs;
	}

	/**
	 * Matches on tok.name(), the constant name such as "numberOfMembers", not its token text.
	 * Returns the first match, or null when there are no details or none match.
	 */
	private Attribute getDetailAsAttribute(CatalogDetail tok)
	{
		if (details == null)
		{
			return null;
		}

		for (Attribute attribute : details)
		{
			if (attribute.getName().equals(tok.name()))
			{
				return attribute;
			}
		}

		return null;
	}

	public void setDetail(CatalogDetail tok, String value)
	{
		Attribute detail = getDetailAsAttribute(tok);

		// With no match, the array is rebuilt one longer with the new attribute last, keeping the
		// existing order; otherwise the found Attribute is updated through setValue.
		if (detail == null)
		{
			List<Attribute> newDetails = new ArrayList<>();
			if (details != null)
			{
				newDetails.addAll(Arrays.asList(details));
			}

			detail = new Attribute(tok.name(), value);
			newDetails.add(detail);
			this.setDetails(newDetails.toArray(new Attribute[newDetails.size()]));
		}
		else
		{
			detail.setValue(value);
		}
	}

	public String getDetail(CatalogDetail tok)
	{
		if (tok == null)
		{
			return null;
		}

		Attribute attribute = getDetailAsAttribute(tok);
		return attribute == null ? null : attribute.getValue();
	}

	@Deprecated
	public String getDetailValue(String tok)
	{
		// valueOf needs an exact constant name; any other string throws IllegalArgumentException,
		// and null throws NullPointerException.
		return getDetail(CatalogDetail.valueOf(tok));
	}

	@Override
	public boolean equals(Object that)
	{
		if (this == that)
			return true;

		// A catalog with a null name equals only itself; otherwise names must match exactly, in
		// step with hashCode returning 0 for a null name.
		if (name == null)
		{
			return false;
		}

		if (!(that instanceof Catalog))
			return false;

		Catalog thatCatalog = (Catalog) that;
		return name.equals(thatCatalog.name);
	}

	@Override
	public int hashCode()
	{
		if (name == null)
		{
			return 0;
		}

		return name.hashCode();
	}

	public static void validateForCreate(Catalog cat) throws DamEspException
	{
		if (null == cat)
		{
			throw new DamEspException(FaultCode.InvalidParameters, "no catalog provided");
		}

		if (null == cat.getName() || cat.getName().isEmpty())
		{
			throw new DamEspException(FaultCode.InvalidParameters, "catalog name cannot be null or empty");
		}

		// Any existing id is overwritten with a new random UUID in upper case, so each call gives
		// a different id.
		cat.setCatalogId(UUID.randomUUID().toString().toUpperCase());
	}

}
