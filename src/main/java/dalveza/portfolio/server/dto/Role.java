/*
 * Holds a role's name, database UUID and set of enabled permissions, plus static checks run before
 * creating or deleting a role. Callers toggle permissions by constant or by name, then call
 * validateAndStampForCreate to require a name and assign the UUID; deletion is checked by name
 * alone against the built-in names.
 */
package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.DamEspException;
import dalveza.portfolio.util.ValidationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Role 
{
	// Built-in names
	public static String READER          = "Reader";
	public static String EDITOR          = "Editor";
	public static String PUBLISHER       = "Publisher";
	public static String CATALOG_ADMIN = "Catalog Administrator";

	public static String DEMOTED_ROLE_LEVEL = READER;
	
	/**
	 * Filled once by the static block below; validateForDelete and isRoleCustom both read it, so a
	 * name absent here is deletable and counts as custom.
	 */
	private static List<String> BUILT_IN_ROLE_NAMES = new ArrayList< String >();	
	
	// Static init block listing the built-in roles.
	//
	//  NOTE:  Keep this section up-to-date when adding or deleting built-in roles.
	static 
	{
		BUILT_IN_ROLE_NAMES.add( READER );
		BUILT_IN_ROLE_NAMES.add( EDITOR );
		BUILT_IN_ROLE_NAMES.add( PUBLISHER );
		BUILT_IN_ROLE_NAMES.add( CATALOG_ADMIN );	
	}
	
	private String name;
	private String uuid;  // assigned before creating
	/**
	 * A set, so duplicates collapse; iteration order is unspecified, and getEnabledPerms returns
	 * no fixed order.
	 */
	private Set<UserPermission> enabledPerms = new HashSet<UserPermission>();
	
	public Role(String name, UserPermission[] enabledPerms)
	{
		this.name = name;
		if( null != enabledPerms )
		{
			this.enabledPerms = new HashSet<UserPermission>(Arrays.asList(enabledPerms));
		}
	}
	
	public Role(String name)
	{
		this.name = name;
	}
	
	public Role()
	{
	}
	
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public UserPermission[] getEnabledPerms() 
	{
		return enabledPerms.toArray( new UserPermission[ 0 ] );
	}
	public void setEnabledPerms( UserPermission[] enabledPerms ) 
	{
		// A null array leaves the current permissions untouched instead of clearing them.
		if( null != enabledPerms )
		{
			this.enabledPerms = new HashSet<UserPermission>(Arrays.asList(enabledPerms));
		}
	}

	public boolean isPermissionEnabled( String permName )
	{
		// Compares each permission's name() exactly, case included, so "reader" will not match a
		// permission named "Reader"; an empty set answers false.
		if( enabledPerms.stream().anyMatch( p -> p.name().equals( permName ) ) )
		{
			return true;
		}
		return false;
	}
	
	public void enablePermission( UserPermission permName ) 
	{
		if( null != permName )
		{
			enabledPerms.add( permName );
		}
	}
	
	public void disablePermission( String permName ) 
	{
		if( null != permName )
		{
			enabledPerms.removeIf( p -> p.name().equals( permName ) );
		}
	}
	
	/**
	 * Overwrites any UUID already on the role, so two calls give two different ids.
	 */
	public static void validateAndStampForCreate( Role role ) throws DamEspException
	{
		// Role name parameter is required
		ValidationUtils.checkNullOrEmptyParameter( role.getName(), 
				"Name required when creating a Role." );

		// Generate UUID for DB
		role.setUuid( UUID.randomUUID().toString() );
	}
	
	public static void validateForDelete( String roleName ) throws DamEspException
	{
		// Role name parameter is required
		ValidationUtils.checkNullOrEmptyParameter( roleName, 
				"Name required when deleting a Role." );
		
		// Check for built-in names
		for( String restrictedName : BUILT_IN_ROLE_NAMES )
		{
			// Case is ignored: "editor" or "CATALOG ADMINISTRATOR" is rejected just like the
			// built-in spelling.
			if( restrictedName.toUpperCase().equals( roleName.toUpperCase() ))
			{
				throw new DamEspException( FaultCode.InvalidParameters, "Cannot delete built-in role named " + roleName );
			}
		}
	}
	
	public static boolean isRoleCustom( String roleName )
	{
		// Unlike validateForDelete this match is case-sensitive, so "reader" returns true; null
		// also returns true since the list holds no null.
		return( !BUILT_IN_ROLE_NAMES.contains( roleName ));
	}
}
