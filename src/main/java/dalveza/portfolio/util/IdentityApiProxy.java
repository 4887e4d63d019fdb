/*
 * Calls the identity REST service of the local server over HTTP, with one method for each remote
 * operation. Each public method asks getTarget for a WebTarget and then sends one synchronous GET,
 * POST, PUT or DELETE with a JSON body or query parameters. getTarget builds the shared JAX-RS
 * Client on first use through initClient, points it at localhost on the port from getHttpPort, and
 * appends the caller's session id. Lists are sent as repeated query parameters. Because the typed
 * invocation methods fail on an unsuccessful status, the void methods still surface server errors
 * as exceptions.
 */
package dalveza.portfolio.util;

import dalveza.esp.dto.Port;
import dalveza.esp.preferences.PreferencesManager;
import dalveza.esp.system.TomcatConfigurator;
import dalveza.portfolio.server.dto.Attribute;
import dalveza.portfolio.server.dto.Catalog;
import dalveza.portfolio.server.dto.CatalogDetail;
import dalveza.portfolio.server.dto.CatalogType;
import dalveza.portfolio.server.dto.CatalogingOptions;
import dalveza.portfolio.server.dto.DirectoryServiceDescription;
import dalveza.portfolio.server.dto.DirectoryServiceQueryResult;
import dalveza.portfolio.server.dto.DiskPreviewInfo;
import dalveza.portfolio.server.dto.ExclusionInfo;
import dalveza.portfolio.server.dto.FieldDefinition;
import dalveza.portfolio.server.dto.FileSystemObject;
import dalveza.portfolio.server.dto.IdentityMapping;
import dalveza.portfolio.server.dto.IngestConfig;
import dalveza.portfolio.server.dto.KeySpecification;
import dalveza.portfolio.server.dto.MediaEngine;
import dalveza.portfolio.server.dto.MetadataDefinition;
import dalveza.portfolio.server.dto.MetadataMapping;
import dalveza.portfolio.server.dto.NamespaceDefinition;
import dalveza.portfolio.server.dto.NestedValue;
import dalveza.portfolio.server.dto.Role;
import dalveza.portfolio.server.dto.UploadSettings;
import dalveza.portfolio.server.dto.User;
import dalveza.portfolio.server.dto.UserCatalogInfo;
import dalveza.portfolio.server.dto.UserPermission;
import dalveza.portfolio.server.dto.WatchFolder;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentityApiProxy
{
	/**
	 * Static so every instance shares it; it serves the static getHttpPort as well as instance
	 * code.
	 */
	private static Logger log = LoggerFactory.getLogger(IdentityApiProxy.class);
	
	/**
	 * Created lazily by initClient on the first request and reused for every later request from
	 * this instance; stays null until then.
	 */
	private Client client;

	/**
	 * Does no work, so constructing an instance opens no connection; the client is built only when
	 * the first request is made.
	 */
	public IdentityApiProxy() { }
	
	/**
	 * Resolves the port in three steps: a non-empty "jboss.http.port.current" preference wins
	 * outright; otherwise the main Tomcat instance's configured port is read; otherwise
	 * TomcatConfigurator.DEFAULT_PORT_SERVER_HTTP is used. Preferences are read fresh on every
	 * call, so a changed preference takes effect on the next request.
	 */
	public static String getHttpPort() 
	{
		PreferencesManager prefs = new PreferencesManager();
		String transitionalPort = prefs.getDefaultPreference("jboss.http.port.current");
		// Both null and an empty preference fall through to the Tomcat lookup; any other string is
		// returned as-is, without being checked as a number.
		if (null != transitionalPort && !"".equals(transitionalPort)) 
		{
			return transitionalPort;
		}
		// Starts at -1 so that if the lookup throws, the value reaching the Port.isLegal check is
		// this sentinel rather than a partly read port.
		int portNumber = -1;
		try 
		{
			portNumber = TomcatConfigurator.getHttpPort(TomcatConfigurator.Instance.main);
		} 
		catch (Exception e) 
		{
			// Only logged at debug level, because the fallback below still yields a usable port.
			log.debug("Unable to determine main server port number, using default port.", e);
		}
		// This check covers both a thrown lookup, which leaves -1, and a lookup that returned a
		// number Port.isLegal rejects; either way the default port replaces it.
		if (!Port.isLegal(portNumber)) 
		{
			log.warn("Main server port number is not valid: " + portNumber + ", using default port.");
			portNumber = TomcatConfigurator.DEFAULT_PORT_SERVER_HTTP;
		}
		return Integer.toString(portNumber);
	}

	/**
	 * Closing before any request has been made is a no-op, because the client is still null.
	 */
	public void close()
	{
		if (null != client) client.close();
	}
	
    /**
     * The list is posted as the JSON body, and the server's response is read back as an array of
     * definitions.
     */
    public NamespaceDefinition[] addCustomXmpNamespaceDefinitions(final String sessionId, final List<NamespaceDefinition> defs) throws Exception
    {
    	return getTarget("identity/namespace/", sessionId).
    		request("application/json").
    		post(Entity.entity(defs, "application/json"), NamespaceDefinition[].class);
    }
	
    /**
     * The catalog id becomes a path segment; WebTarget.path keeps any '/' in it, so a slash inside
     * the id adds extra segments.
     */
    public FieldDefinition[] addFieldDefinitions(final String sessionId, final String catalogId, final FieldDefinition[] fds) throws Exception
    {
    	return getTarget("identity/catalog/" + catalogId + "/field-definition/", sessionId).
			request("application/json").
			post(Entity.entity(fds, "application/json"), FieldDefinition[].class);
    }

    public MediaEngine[] addMediaEngines(final String sessionId, final MediaEngine[] engines) throws Exception
    {
    	return getTarget("identity/media-engine/", sessionId).
    		request("application/json").
    		post(Entity.entity(engines, "application/json"), MediaEngine[].class);
    } 

    public MetadataDefinition[] addMetadataDefinitions(final String sessionId, final MetadataDefinition[] newDefinitions) throws Exception
    {
    	return getTarget("identity/metadata-definition/", sessionId).
    		request("application/json").
    		post(Entity.entity(newDefinitions, "application/json"), MetadataDefinition[].class);
    }

    /**
     * Both keys are always put, so the JSON body always carries both fields even when one side has
     * nothing to change. What a null array becomes is decided by CollectionUtils.emptyListIfNull.
     */
    public void addOrRemovePredefinedValues(final String sessionId, final String catalogId, final String fieldDefinitionId, final String[] addPredefinedValues, final String[] removePredefinedValues) throws Exception
    {
		Map<String, List<String>> m = new HashMap<String, List<String>>();
		m.put("addPredefinedValues", CollectionUtils.emptyListIfNull(addPredefinedValues));
		m.put("removePredefinedValues", CollectionUtils.emptyListIfNull(removePredefinedValues));
		// The response is read as String only so that an unsuccessful status raises an exception;
		// the body itself is discarded.
		getTarget("identity/catalog/" + catalogId + "/field-definition/" + fieldDefinitionId + "/predefined-value", sessionId).
			request("application/json").
			post(Entity.entity(m, "application/json"), String.class);
    }

    public void addOrUpdateMetadataMappings(final String sessionId, final String catalogId, final MetadataMapping[] mappings) throws Exception
    {
    	getTarget("identity/catalog/" + catalogId + "/metadata-mapping/", sessionId).
    		request("application/json").
    		post(Entity.entity(mappings, "application/json"), String.class);
    }

    /**
     * Posts to the membership path and returns nothing; a failure shows up only as an exception
     * from post.
     */
    public void addOrUpdateUserCatalogInfo(final String sessionId, final UserCatalogInfo[] infos) throws Exception
    {
    	getTarget("identity/membership/", sessionId).
    		request("application/json").
    		post(Entity.entity(infos, "application/json"), String.class);
    }

    /**
     * With a null parentId no query parameter is added, and the server decides where the values
     * go. A null newValues list throws NullPointerException at toArray before any request is sent.
     */
    public NestedValue[] addNestedPredefinedValues(final String sessionId, final String catalogId, final String fieldDefinitionId, final List<NestedValue> newValues, String parentId) throws Exception
    {
		WebTarget t = getTarget("identity/catalog/" + catalogId + "/field-definition/" + fieldDefinitionId + "/nested-value/", sessionId);
		if (null != parentId)
		{
			// WebTarget is immutable, so queryParam returns a new target; it must be reassigned
			// here or the parameter would be lost.
			t = t.queryParam("parentId", parentId);
		}
		return t.
			request("application/json").
			post(Entity.entity(newValues.toArray(new NestedValue[0]), "application/json"), NestedValue[].class);
    }

    /**
     * The server response must still deserialize as a WatchFolder even though it is thrown away; a
     * body that does not fit fails the call.
     */
    public void addWatchFolder(final String sessionId, final String catalogName, final WatchFolder rootFolder, final boolean doCreate) throws Exception
    {
    	getTarget("identity/catalog/" + catalogName + "/watch-folder", sessionId).
    		queryParam("create", doCreate).
			request("application/json").
			post(Entity.entity(rootFolder, "application/json"), WatchFolder.class);
    }
    
    /**
     * Sends the new name as a query parameter on a POST with no entity; the nested value is
     * addressed entirely through the path.
     */
    public void changeNestedPredefinedValue(final String sessionId, final String catalogId, final String fieldDefinitionId, final String nestedValueId, final String newName) throws Exception
    {
    	getTarget("identity/catalog/" + catalogId + "/field-definition/" + fieldDefinitionId + "/nested-value/" + nestedValueId, sessionId).
        	queryParam("name", newName).
        	request("application/json").
        	post(null, String.class);
    }

    /**
     * addAdminUser is always sent, as "true" or "false".
     */
    public Catalog createCatalog(final String sessionId, final Catalog c, final boolean addAdminUser) throws Exception
    {
    	return getTarget("identity/catalog", sessionId).
    		queryParam("addAdminUser", addAdminUser).
    		request("application/json").
    		post(Entity.entity(c, "application/json"), Catalog.class);
    }
    
    public DirectoryServiceDescription createDirectoryService(final String sessionId, final DirectoryServiceDescription service) throws Exception
    {
    	return getTarget("identity/directory-service/", sessionId).
    		request("application/json").
    		post(Entity.entity(service, "application/json"), DirectoryServiceDescription.class);
    }

    /**
     * The list is converted to an array before posting, so the body is a JSON array; a null list
     * throws before any request is made.
     */
    public IdentityMapping[] createIdentityMappings(final String sessionId, final List<IdentityMapping> mappings) throws Exception
    {
    	return getTarget("identity/identity-mapping/", sessionId).
    		request("application/json").
    		post(Entity.entity(mappings.toArray(new IdentityMapping[0]), "application/json"), IdentityMapping[].class);
    }
    
    public Role createRole(final String sessionId, final Role role) throws Exception
    {
    	return getTarget("identity/role/", sessionId).
    		request("application/json").
    		post(Entity.entity(role, "application/json"), Role.class);
    }

    public User createUser(final String sessionId, final User u) throws Exception
    {
    	return getTarget("identity/user/", sessionId).
    		request("application/json").
    		post(Entity.entity(u, "application/json"), User.class);
    }
    
    /**
     * The trailing '/' is part of the request path, so a catalogName of "Photos" requests
     * "identity/catalog/Photos/".
     */
    public void deleteCatalog(final String sessionId, final String catalogName) throws Exception
    {
    	getTarget("identity/catalog/" + catalogName + "/", sessionId).
    		request("application/json").
    		delete(String.class);
    }

    public void deleteDirectoryService(final String sessionId, final String guid) throws Exception
    {
    	getTarget("identity/directory-service/" + guid + "/", sessionId).
    		request("application/json").
    		delete(String.class);
    }
    
    /**
     * Unlike the loops in the other delete methods, all ids are passed to a single varargs
     * queryParam call. Each id still becomes its own value, for example ids ["a","b"] give
     * mappingUuids=a&mappingUuids=b. A null or empty list sends the DELETE with no ids at all.
     */
    public void deleteIdentityMappings(final String sessionId, final List<String> mappingUuids) throws Exception
    {
    	WebTarget t = getTarget("identity/identity-mapping/", sessionId);
    	if (null != mappingUuids && !mappingUuids.isEmpty())
    	{
    		t = t.queryParam("mappingUuids", mappingUuids.toArray());
    	}
		t.request("application/json").
			delete(String.class);
    }
    
    /**
     * Each uuid is appended as a repeated engineUuids parameter; the reassignment in the loop
     * keeps each one, because every queryParam call returns a new target.
     */
    public void deleteMediaEngines(final String sessionId, final List<String> engineUuids) throws Exception
    {
    	WebTarget t = getTarget("identity/media-engine/", sessionId);
    	if (null != engineUuids && !engineUuids.isEmpty())
    	{
    		for (String uuid : engineUuids)
    		{
    			t = t.queryParam("engineUuids", uuid);
    		}
    	}
		t.request("application/json").
			delete(String.class);
    }

    /**
     * Ids go into the query string because the client API's delete carries no entity. A null or
     * empty list sends the DELETE with no ids parameter.
     */
    public void deleteNestedPredefinedValues(final String sessionId, final String catalogId, final String fieldDefinitionId, final List<String> nestedValueIds) throws Exception
    {
		WebTarget t = getTarget("identity/catalog/" + catalogId + "/field-definition/" + fieldDefinitionId + "/nested-value/", sessionId);
		if (null != nestedValueIds && 0 < nestedValueIds.size())
		{
			for (String s : nestedValueIds)
			{
				t = t.queryParam("ids", s);
			}
		}
		t.request("application/json").
			delete(String.class);
    }
    
    /**
     * With a null roleName the DELETE is still sent, without a roleName parameter, so the server
     * sees a request with no role named.
     */
    public void deleteRole(final String sessionId, final String roleName) throws Exception
    {
    	WebTarget t = getTarget("identity/role/", sessionId);
    	if (null != roleName)
    	{
        	t = t.queryParam("roleName", roleName);
    	}
		t.request("application/json").
			delete(String.class);
    }

    /**
     * The two arrays are independent repeated parameters. For example userNames ["ann","bo"] and
     * cleanupTokens ["t1"] give userNames=ann&userNames=bo&cleanupTokens=t1; either one may be
     * null or empty and is then left out.
     */
    public void deleteUsers(final String sessionId, final String[] userNames, final String[] cleanupTokens) throws Exception
    {
    	WebTarget t = getTarget("identity/user/", sessionId);
    	if (null != userNames && 0 < userNames.length)
    	{
    		for (String s : userNames)
    		{
    	    	t = t.queryParam("userNames", s);
    		}
    	}
    	if (null != cleanupTokens && 0 < cleanupTokens.length)
    	{
    		for (String s : cleanupTokens)
    		{
    			t = t.queryParam("cleanupTokens", s);
    		}
    	}
		t.request("application/json").
			delete(String.class);
    }

    /**
     * The Integer body is unboxed into the int return value, so a null body throws
     * NullPointerException here.
     */
    public int getAssetCount(final String sessionId, final String catalogName) throws Exception
    {
    	return getTarget("identity/catalog/" + catalogName + "/_asset_count", sessionId).
    		request("application/json").
    		get(Integer.class);
    }
    
    /**
     * Each requested detail is sent as its enum constant's name() under a repeated "detail"
     * parameter. A null array requests the details path with no detail parameters; an empty array
     * gives the same request.
     */
    public Catalog getCatalogDetails(final String sessionId, final String catalogName, final CatalogDetail[] detailTokens) throws Exception
    {
    	WebTarget t = getTarget("identity/catalog/" + catalogName + "/details", sessionId);
    	if (null != detailTokens)
    	{
    		for (CatalogDetail c : detailTokens)
    		{
        		t = t.queryParam("detail", c.name());
    		}
    	}
    	return t.request("application/json").
    		get(Catalog.class);
    }
    
    public CatalogingOptions getCatalogingOptions(final String sessionId, final String catalogId) throws Exception
    {
    	return getTarget("identity/catalog/" + catalogId + "/cataloging-options", sessionId).
    		request("application/json").
    		get(CatalogingOptions.class);
    }
    
    /**
     * Passes a null session, so this request carries no session parameter.
     */
    public Port[] getCurrentlyBoundPorts() throws Exception
    {
    	return getTarget("identity/ports", null).
    		request("application/json").
    		get(Port[].class);
    }

    public NamespaceDefinition[] getCustomXmpNamespaceDefinitions(String sessionId) throws Exception
    {
    	return getTarget("identity/namespace/_custom", sessionId).
    		request("application/json").
    		get(NamespaceDefinition[].class);
    }
    
    public DirectoryServiceDescription[] getDirectoryServiceDescriptions(String sessionId) throws Exception
    {
    	return getTarget("identity/directory-service/", sessionId).
    		request("application/json").
    		get(DirectoryServiceDescription[].class);
    }
    
    public DiskPreviewInfo getDiskPreviewInfo(final String sessionId, final String catalogName) throws Exception
    {
    	return getTarget("identity/catalog/" + catalogName + "/disk-preview-info", sessionId).
    		request("application/json").
    		get(DiskPreviewInfo.class);
    }
    
    public ExclusionInfo getExclusionInfo(final String sessionId, final String catalogId) throws Exception
    {
    	return getTarget("identity/catalog/" + catalogId + "/exclusion-info", sessionId).
    		request("application/json").
    		get(ExclusionInfo.class);
    }
    
    /**
     * getpredefined is always added, even when fieldNames is empty; the field names follow as
     * repeated fieldNames parameters.
     */
    public FieldDefinition[] getFieldDefinitions(final String sessionId, final String catalogId, final String[] fieldNames, final Boolean getPredefinedValues) throws Exception
    {
    	WebTarget t = getTarget("identity/catalog/" + catalogId + "/field-definition/", sessionId).
            queryParam("getpredefined", getPredefinedValues);
    	if (null != fieldNames && 0 < fieldNames.length)
    	{
    		for (String s : fieldNames)
        	{
        		t = t.queryParam("fieldNames", s);
        	}
    	}
        return t.
			request("application/json").
			get(FieldDefinition[].class);
    }
    
    public Attribute[] getGlobalStatistics(final String sessionId) throws Exception
    {
    	return getTarget("identity/global-stats/", sessionId).
    		request("application/json").
    		get(Attribute[].class);
    }

    public IdentityMapping[] getIdentityMappingsForService(final String sessionId, final String serviceUuid) throws Exception
    {
    	return getTarget("identity/directory-service/" + serviceUuid + "/_mappings", sessionId).
    		request("application/json").
    		get(IdentityMapping[].class);
    }
    
    public IngestConfig getIngestConfig(final String sessionId, final String catalogId, final boolean getPredefinedValues) throws Exception
    {
    	return getTarget("identity/catalog/" + catalogId + "/ingest-config", sessionId).
    		queryParam("getpredefined", getPredefinedValues).
    		request("application/json").
    		get(IngestConfig.class);
    }

    public MetadataDefinition[] getMetadataDefinitions(final String sessionId) throws Exception
    {
    	return getTarget("identity/metadata-definition/", sessionId).
    		request("application/json").
    		get(MetadataDefinition[].class);
    }
    
    public MetadataMapping[] getMetadataMappings(final String sessionId, final String catalogId) throws Exception
    {
    	return getTarget("identity/catalog/" + catalogId + "/metadata-mapping/", sessionId).
    		request("application/json").
    		get(MetadataMapping[].class);
    }
    
    /**
     * Sent with no session parameter, so it can be called before login.
     */
    public KeySpecification getPublicKey() throws Exception
    {
    	return getTarget("identity/public-key", null).
    		request("application/json").
    		get(KeySpecification.class);
    }

    public String[] getServerFeatures(final String sessionId) throws Exception
    {
    	return getTarget("identity/features/", sessionId).
    		request("application/json").
    		get(String[].class);
    }
    
    /**
     * Unlike getServerFolderNames, the parent folder travels as a query parameter here, not as
     * part of the path. Suffixes are added one per repeated "suffixes" value only when the array
     * is non-empty.
     */
    public FileSystemObject[] getServerFolderContents(final String sessionId, final String parentFolder, final Boolean showFiles, final String[] fileSuffixes) throws Exception
    {
    	WebTarget t = getTarget("identity/folder/_contents", sessionId).
            queryParam("showFiles", showFiles).
            queryParam("parentFolder", parentFolder);
        if (null != fileSuffixes && 0 < fileSuffixes.length)
        {
        	for (String s : fileSuffixes)
        	{
        		t = t.queryParam("suffixes", s);
        	}
        }
    	return t.
        	request("application/json").
        	get(FileSystemObject[].class);
    }

    /**
     * parentPath is placed in the path, and WebTarget.path keeps its '/' characters, so a path
     * like "a/b" yields ".../folder/a/b/_names".
     */
    public String[] getServerFolderNames(final String sessionId, final String parentPath) throws Exception
    {
    	return getTarget("identity/folder/" + parentPath + "/_names", sessionId).
    		request("application/json").
    		get(String[].class);
    }

    public Attribute[] getServerSystemInformation(final String sessionId) throws Exception
    {
    	return getTarget("identity/system-info/", sessionId).
    		request("application/json").
    		get(Attribute[].class);
    }

    public String getSingleSignonAccountName(final String sessionId) throws Exception
    {
    	return getTarget("identity/sso/", sessionId).
    		request("application/json").
    		get(String.class);
    }

    /**
     * With no catalog names the same GET is sent without a filter; what that returns is up to the
     * server.
     */
    public UserCatalogInfo[] getUserCatalogInfoForCatalogs(final String sessionId, final String[] catalogNames) throws Exception
    {
    	WebTarget t = getTarget("identity/catalog/membership/", sessionId);
    	if (null != catalogNames && 0 < catalogNames.length)
    	{
    		for (String s : catalogNames)
    		{
    			t = t.queryParam("catalogNames", s);
    		}
    	}
    	return t.
    		request("application/json").
    		get(UserCatalogInfo[].class);
    }
    
    /**
     * The Boolean body is unboxed for the return, so a null body throws NullPointerException.
     */
    public boolean isUpdateWorkgroupsFromMappingsInProgress(final String sessionId) throws Exception
    {
    	return getTarget("identity/directory-service/_sync_in_progress", sessionId).
    		request("application/json").
    		get(Boolean.class);
    }
    
    public Catalog[] listCatalogs(final String sessionId) throws Exception
    {
    	return getTarget("identity/catalog/", sessionId).
    		request("application/json").
    		get(Catalog[].class);
    }
    
    public CatalogType[] listCatalogTypes(final String sessionId, final String locale) throws Exception
    {
    	return getTarget("identity/catalog-type/", sessionId).
    		queryParam("locale", locale).
    		request("application/json").
    		get(CatalogType[].class);
    }

    public NamespaceDefinition[] listKnownXmpNamespaces(final String sessionId) throws Exception
    {
    	return getTarget("identity/namespace/", sessionId).
    		request("application/json").
    		get(NamespaceDefinition[].class);
    }

    public MediaEngine[] listMediaEngines(final String sessionId) throws Exception
    {
    	return getTarget("identity/media-engine/", sessionId).
    		request("application/json").
    		get(MediaEngine[].class);
    }

    public Role[] listRoles(final String sessionId) throws Exception
    {
    	return getTarget("identity/role/", sessionId).
    		request("application/json").
    		get(Role[].class);
    }

    /**
     * catalogName is always added, and userDataToReturn values follow as repeated parameters when
     * the array is non-empty.
     */
    public User[] listUsers(final String sessionId, final String catalogName, final String[] userDataToReturn) throws Exception
    {
    	WebTarget t = getTarget("identity/user/", sessionId).
    		queryParam("catalogName", catalogName);
    	if (null != userDataToReturn && 0 < userDataToReturn.length)
    	{
    		for (String s : userDataToReturn)
    		{
    			t = t.queryParam("userDataToReturn", s);
    		}
    	}
    	return t.
    		request("application/json").
    		get(User[].class);
    }
    
    /**
     * Sent without a session parameter. The credentials and the encryption flag travel together in
     * one JSON object, and the response body is returned as a plain string.
     */
    public String login(String userName, String encryptedPassword, boolean isRsaEncryption) throws Exception
    {
    	Map<String, Object> m = new HashMap<String,Object>();
    	m.put("userName", userName);
    	m.put("password", encryptedPassword);
    	m.put("isRsaEncryption", isRsaEncryption);
    	return getTarget("identity/auth/login", null).
    		request("application/json").
    		post(Entity.entity(m, "application/json"), String.class);
    }

    /**
     * Posts with no entity; the session being ended is named only by the session query parameter
     * that getTarget adds.
     */
    public void logout(String sessionId) throws Exception
    {
    	getTarget("identity/auth/logout", sessionId).
    		request("application/json").
    		post(null, String.class);
    }

    /**
     * The target parent is passed as newParentId; a null newParentId leaves the parameter off.
     */
    public void moveNestedPredefinedValue(final String sessionId, final String catalogId, final String fieldDefinitionId, final String nestedValueId, final String newParentId) throws Exception
    {
    	getTarget("identity/catalog/" + catalogId + "/field-definition/" + fieldDefinitionId + "/nested-value/" + nestedValueId + "/_move", sessionId).
        	queryParam("newParentId", newParentId).
        	request("application/json").
        	post(null, String.class);
    }

    /**
     * The cast passes the array as the varargs values themselves, so each attribute name becomes
     * its own restAttr value. The search criteria go in the POST body.
     */
    public DirectoryServiceQueryResult queryDirectoryService(final String sessionId, final String serviceGuid, final List<Attribute> searchCriteria, final String[] restrictAttrs) throws Exception
    {
    	return getTarget("identity/directory-service/" + serviceGuid + "/_query", sessionId).
    		queryParam("restAttr", (Object[]) restrictAttrs).
    		request("application/json").
    		post(Entity.entity(searchCriteria, "application/json"), DirectoryServiceQueryResult.class);
    }
    
    /**
     * The field ids go under fdIds, the same key that removeFieldDefinitions uses, but against the
     * "predefined-values" path, so only the values are cleared.
     */
    public void removeAllPredefinedValues(final String sessionId, final String catalogId, final String[] fieldIds) throws Exception
    {
    	WebTarget t = getTarget("identity/catalog/" + catalogId + "/field-definition/predefined-values", sessionId);
    	if (null != fieldIds && 0 < fieldIds.length)
    	{
    		for (String s : fieldIds)
    		{
    			t = t.queryParam("fdIds", s);
    		}
    	}
    	t.request("application/json").delete(String.class);
    }

    /**
     * Ids are sent as repeated nsIds parameters; a null or empty list sends the DELETE to the bare
     * namespace path.
     */
    public void removeCustomXmpNamespaceDefinitions(final String sessionId, final List<String> ids) throws Exception
    {
    	WebTarget t = getTarget("identity/namespace/", sessionId);
    	if (null != ids && !ids.isEmpty())
    	{
    		for (String s : ids)
    		{
    			t = t.queryParam("nsIds", s);
    		}
    	}
    	t.request("application/json").
    		delete(String.class);
    }

    /**
     * Shares the fdIds parameter name with removeAllPredefinedValues but targets the
     * field-definition collection itself.
     */
    public void removeFieldDefinitions(final String sessionId, final String catalogId, final String[] fieldIds) throws Exception
    {
    	WebTarget t = getTarget("identity/catalog/" + catalogId + "/field-definition/", sessionId);
    	if (null != fieldIds && 0 < fieldIds.length)
    	{
    		for (String s : fieldIds)
    		{
    			t = t.queryParam("fdIds", s);
    		}
    	}
    	t.request("application/json").
    		delete(String.class);
    }

    public void removeMetadataDefinitions(final String sessionId, final String[] definitionIds) throws Exception
    {
    	WebTarget t = getTarget("identity/metadata-definition/", sessionId);
    	if (null != definitionIds && 0 < definitionIds.length)
    	{
    		for (String s : definitionIds)
    		{
    			t = t.queryParam("mdIds", s);
    		}
    	}
    	t.request("application/json").
    		delete(String.class);
   }

    /**
     * Removal by full mapping objects needs a request body, and the client API's delete takes no
     * entity, so this is a POST to a "_delete" path instead.
     */
    public void removeMetadataMappings(final String sessionId, final String catalogId, final MetadataMapping[] mappings) throws Exception
    {
    	getTarget("identity/catalog/" + catalogId + "/metadata-mapping/_delete", sessionId).
    		request("application/json").
    		post(Entity.entity(mappings, "application/json"), String.class);
    }

    public void removeUsersFromCatalog(final String sessionId, final String catalogName, final String[] userNames) throws Exception
    {
    	WebTarget t = getTarget("identity/catalog/" + catalogName + "/memberships", sessionId);
    	if (null != userNames && 0 < userNames.length)
    	{
    		for (String s : userNames)
    		{
    			t = t.queryParam("userNames", s);
    		}
    	}
    	t.request("application/json").
    		delete(String.class);
    }

    /**
     * Uses PUT with a create flag that is always sent; the response must deserialize as
     * DiskPreviewInfo even though it is discarded.
     */
    public void setDiskPreviewInfo(final String sessionId, final String catalogId, final DiskPreviewInfo dpi, final boolean doCreate) throws Exception
    {
    	getTarget("identity/catalog/" + catalogId + "/disk-preview-info", sessionId).
    		queryParam("create", doCreate).
    		request("application/json").
    		put(Entity.entity(dpi, "application/json"), DiskPreviewInfo.class);
    }

    public void setExclusionInfo(final String sessionId, final String catalogId, final ExclusionInfo exclusionInfo) throws Exception
    {
    	getTarget("identity/catalog/" + catalogId + "/exclusion-info", sessionId).
    		request("application/json").
    		put(Entity.entity(exclusionInfo, "application/json"), String.class);
    }

    /**
     * Unlike setExclusionInfo and updateCatalogingOptions, which use PUT, this setter uses POST
     * against the same kind of catalog sub-path.
     */
    public void setIngestConfig(final String sessionId, final String catalogId, final IngestConfig ingestConfig) throws Exception
    {
    	getTarget("identity/catalog/" + catalogId + "/ingest-config", sessionId).
    		request("application/json").
    		post(Entity.entity(ingestConfig, "application/json"), String.class);
    }

    /**
     * Account name and encrypted password go together as one JSON object in a PUT to the same path
     * that getSingleSignonAccountName reads with GET.
     */
    public void setSingleSignonCredentials(final String sessionId, final String accountName, final String encryptedPassword) throws Exception
    {
    	Map<String, String> m = new HashMap<String, String>();
    	m.put("accountName", accountName);
    	m.put("encryptedPassword", encryptedPassword);
    	getTarget("identity/sso/", sessionId).
    		request("application/json").
    		put(Entity.entity(m, "application/json"), String.class);
    }

    /**
     * A PUT with no entity; the user is named only through the userName query parameter.
     */
    public void setUserAsCatalogAdmin(final String sessionId, final String catalogId, final String username) throws Exception
    {
    	getTarget("identity/catalog/" + catalogId + "/_set_catalog_admin", sessionId).
    		queryParam("userName", username).
    		request("application/json").
    		put(null, String.class);
    }
    
    public void updateCatalogingOptions(final String sessionId, final String catalogId, final CatalogingOptions catalogingOptions) throws Exception
    {
    	getTarget("identity/catalog/" + catalogId + "/cataloging-options", sessionId).
    		request("application/json").
    		put(Entity.entity(catalogingOptions, "application/json"), String.class);
    }

    /**
     * PUTs the whole catalog to the collection path, not to a per-catalog path, and returns the
     * server's version of it.
     */
    public Catalog updateDatabase(final String sessionId, final Catalog catalog) throws Exception
    {
    	return getTarget("identity/catalog/", sessionId).
			request("application/json").
			put(Entity.entity(catalog, "application/json"), Catalog.class);
    }

    public void updateDefaultUploadSettings(final String sessionId, final UploadSettings uploadSettings) throws Exception
    {
    	getTarget("identity/upload-settings/", sessionId).
    		request("application/json").
    		put(Entity.entity(uploadSettings, "application/json"), String.class);
    }
    
    public DirectoryServiceDescription updateDirectoryService(final String sessionId, final DirectoryServiceDescription service) throws Exception
    {
    	return getTarget("identity/directory-service/", sessionId).
    		request("application/json").
    		put(Entity.entity(service, "application/json"), DirectoryServiceDescription.class);
    }
    
    public void updateFieldDefinitions(final String sessionId, final String catalogId, final FieldDefinition[] fds) throws Exception
    {
    	getTarget("identity/catalog/" + catalogId + "/field-definition/", sessionId).
        	request("application/json").
        	put(Entity.entity(fds, "application/json"), String.class);
    }

    public void updateIdentityMapping(final String sessionId, final IdentityMapping mapping) throws Exception
    {
    	getTarget("identity/identity-mapping/", sessionId).
    		request("application/json").
    		put(Entity.entity(mapping, "application/json"), String.class);
    }

    /**
     * Parameter order is engines first, then session id, the reverse of most methods here; callers
     * must not swap them.
     */
    public void updateMediaEngines(final MediaEngine[] engines, final String sessionId) throws Exception
    {
    	getTarget("identity/media-engine/", sessionId).
    		request("application/json").
    		put(Entity.entity(engines, "application/json"), String.class);
    }
    	
    public void updateMetadataDefinitions(final String sessionId, final MetadataDefinition[] definitions) throws Exception
    {
    	getTarget("identity/metadata-definition/", sessionId).
    		request("application/json").
    		put(Entity.entity(definitions, "application/json"), String.class);
    }

    /**
     * Role name comes first and session id last. Both permission keys are always present in the
     * body, so one call can enable and disable permissions at once.
     */
    public void updateRole(final String roleName, final UserPermission[] enabledPerms, final UserPermission[] disabledPerms, final String sessionId) throws Exception
    {
    	Map<String, List<UserPermission>> m = new HashMap<String, List<UserPermission>>();
    	m.put("enabledPerms", CollectionUtils.emptyListIfNull(enabledPerms));
    	m.put("disabledPerms", CollectionUtils.emptyListIfNull(disabledPerms));
    	getTarget("identity/role/" + roleName, sessionId).
    		request("application/json").
    		put(Entity.entity(m, "application/json"), String.class);
    }

    /**
     * Returns the updated users as the server sends them back, not the array that was passed in.
     */
    public User[] updateUsers(final String sessionId, final User[] user) throws Exception
    {
    	return getTarget("identity/user/", sessionId).
    		request("application/json").
    		put(Entity.entity(user, "application/json"), User[].class);
    }

    /**
     * Starts a sync for one directory service by posting with no body;
     * isUpdateWorkgroupsFromMappingsInProgress polls the matching "_sync_in_progress" path.
     */
    public void updateWorkgroupsFromMappings(final String sessionId, final String identityServiceGuid) throws Exception
    {
    	getTarget("identity/directory-service/" + identityServiceGuid + "/_sync", sessionId).
    		request("application/json").
    		post(null, String.class);
    }
    
    /**
     * Sent without a session. MediaType.APPLICATION_JSON_TYPE is the same media type as the
     * "application/json" string used elsewhere.
     */
    public String decryptString(final String encryptedString) throws Exception
    {
    	Map<String, String> m = new HashMap<String, String>();
    	m.put("encryptedString", encryptedString);
    	return getTarget("identity/decrypt-string", null).
    		request("application/json").
    		post(Entity.entity(m, MediaType.APPLICATION_JSON_TYPE), String.class);
    }

    /**
     * Returns nothing: the credentials are accepted when the call returns normally, and any
     * unsuccessful status is thrown as an exception.
     */
    public void verifyCredentials(final String userName, final String password) throws Exception
    {
    	Map<String, String> m = new HashMap<String, String>();
    	m.put("userName", userName);
    	m.put("password", password);
    	getTarget("identity/verify-credentials", null).
    		request("application/json").
    		post(Entity.entity(m, "application/json"), String.class);
    }
    
    /**
     * The path goes in the body while both flags go in the query string; the return value is the
     * response body string.
     */
    public String verifyFolder(final String sessionId, final String path, final boolean doCreate, final boolean doReturnInternalPath) throws Exception
    {
    	return getTarget("identity/verify-folder", sessionId).
            queryParam("create", doCreate).
            queryParam("returnInternalFormat", doReturnInternalPath).
            request("application/json").
            post(Entity.entity(path, "application/json"), String.class);
    }

    /**
     * Every request passes through here, so each call runs initClient and re-resolves the server
     * URL and port. The session parameter is added only for a non-null, non-empty id, which is how
     * the null-session methods such as login and getPublicKey stay unauthenticated.
     */
    private WebTarget getTarget(String relativePath, String sessionId) throws Exception
    {
    	initClient();
    	WebTarget t = client.target(getServerURL()).
    		path(relativePath);
    	if (null != sessionId && !sessionId.isEmpty())
    	{
    		t = t.queryParam("session", sessionId);
    	}
    	return t;
    }
    
    /**
     * synchronized, so that two threads making their first request together cannot both see a null
     * client and build two.
     */
    private synchronized void initClient() throws Exception
    {
    	if (null == client) {
	    	SSLContext sc = SSLContext.getInstance("SSL");
			TrustManager[] trustAllCerts = new TrustManager[1]; 
			trustAllCerts[0] = new InsecureTrustManager();
			sc.init(null, trustAllCerts, new SecureRandom());
			// Only the built client is stored in the field, and it is reused until close is
			// called.
			client = ClientBuilder.newBuilder().build();
    	}
    }

    /**
     * Always plain HTTP to localhost; only the port varies, since getHttpPort is consulted again
     * on each call.
     */
    private String getServerURL() throws Exception
    {
    	return "http://" + ("localhost") + ":" + getHttpPort() + "/";
    }
}
