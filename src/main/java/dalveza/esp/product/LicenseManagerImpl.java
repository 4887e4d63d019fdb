/*
 * A singleton license manager that accepts only licenses for a fixed set of known product ids at
 * the current version, and enforces main-product and add-on rules when a license is added. Static
 * tables define the known ids and, for each main product, the add-ons it allows. Adding a main
 * product marks existing licenses it does not allow for removal. Adding an add-on requires an
 * existing main license that allows it. Demo-mode licenses are also aged from a demo cookie file,
 * and after 90 days video preview generation and transcoding are reported as time-bombed.
 */
package dalveza.esp.product;

import dalveza.esp.exception.SerialNumberException;
import dalveza.esp.license.License;
import dalveza.esp.license.LicenseManager;
import dalveza.esp.license.LicenseManagerIF;
import dalveza.esp.license.ProductId;
import dalveza.portfolio.license.LicenseUtils;
import dalveza.portfolio.util.ElasticSearch;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseManagerImpl extends LicenseManager
{
	private static final Logger			log	= LoggerFactory.getLogger(LicenseManagerImpl.class);

	/**
	 * Created eagerly when the class loads; getInstance always returns this same instance.
	 */
	private static LicenseManagerImpl	inst_ = new LicenseManagerImpl();

	/**
	 * Versions are matched exactly as strings, and retrieveLicenses drops any license whose
	 * version differs.
	 */
	private static final String CURRENT_VERSION = "040";
	private static final int PORTFOLIO_STUDIO_USER_CONNECT_LIMIT = 3;
	
	private static Set<ProductId> knownProductIds = null;
	static
	{
		knownProductIds = new HashSet<ProductId>();
		knownProductIds.add(ProductId.PortfolioStudio);
		knownProductIds.add(ProductId.PortfolioServer);
		knownProductIds.add(ProductId.NetPublish);
		knownProductIds.add(ProductId.PortfolioMediaEngine);
		knownProductIds.add(ProductId.PortfolioUserConnection);
		knownProductIds.add(ProductId.PortfolioSingleSignOn);
		knownProductIds.add(ProductId.PortfolioNetPublishReporting);
		knownProductIds.add(ProductId.PortfolioAPI);
		knownProductIds.add(ProductId.PortfolioAssetCap);
		knownProductIds.add(ProductId.PortfolioDemo);
	}

	/**
	 * Keys are the main products. PortfolioDemo maps to an empty set, so adding a Demo license
	 * marks every existing license for removal, and any add-on entered under Demo fails the
	 * contains check with "not supported".
	 */
	private static Map<ProductId, Set<ProductId>> compatibilityMap = null;
	static
	{
		compatibilityMap = new HashMap<ProductId, Set<ProductId>>();
		Set<ProductId> psAddOns = new HashSet<ProductId>();
		psAddOns.add(ProductId.PortfolioUserConnection);
		compatibilityMap.put(ProductId.PortfolioStudio, psAddOns);
		
		Set<ProductId> ppAddOns = new HashSet<ProductId>();
		ppAddOns.clear();
		ppAddOns.add(ProductId.NetPublish);
		ppAddOns.add(ProductId.PortfolioMediaEngine);
		ppAddOns.add(ProductId.PortfolioUserConnection);
		ppAddOns.add(ProductId.PortfolioSingleSignOn);
		ppAddOns.add(ProductId.PortfolioNetPublishReporting);
		ppAddOns.add(ProductId.PortfolioAPI);
		ppAddOns.add(ProductId.PortfolioAssetCap);
		ppAddOns.add(ProductId.PortfolioDemo);
		compatibilityMap.put(ProductId.PortfolioServer, ppAddOns);

		Set<ProductId> pdAddOns = new HashSet<ProductId>();
		compatibilityMap.put(ProductId.PortfolioDemo, pdAddOns);
	}

	/**
	 * protected constructor. Prevents outside class from instantiating.
	 */
	protected LicenseManagerImpl()
	{
	}

	/**
	 * Gets the singleton instance
	 */
	public static LicenseManagerIF getInstance()
	{
		return inst_;
	}



	private static boolean isKnownProductId_static(ProductId id)
	{
		return knownProductIds.contains(id);
	}

	@Override
	public boolean isKnownProductId(ProductId id)
	{
		return isKnownProductId_static(id);
	}

	@Override
	public boolean isValidVersion(License license)
	{
		return CURRENT_VERSION.equals(license.getVersion());
	}

	/**
	 * for an existing license list, check if we can add another license. If we can, remove any that we can't have (this
	 * can happen when we step down between main product licenses.) Throws a SerialNumberException if we can't, otherwise
	 * add the license to the list.
	 */
	@Override
	protected void addLicense(License newLicense) throws SerialNumberException
	{
		try
		{
			Set<License> licensesToRemove = new HashSet<License>();
			// The check only fills licensesToRemove and does not touch the list itself. Removals
			// happen after it succeeds, so a rejected license leaves the current licenses
			// unchanged.
			checkAddLicense(newLicense, licenses, licensesToRemove);
			for (License l : licensesToRemove)
	    {
		    licenses.remove(l);
	    }
			super.addLicense(newLicense, true);
		}
		catch (SerialNumberException e)
		{
			log.warn("Error adding license", e);
			// Rethrown after logging so the caller still sees the rejection.
			throw e;
		}
	}

	protected void checkAddLicense(License newLicense, Collection<License> existingLicenses, Set<License> licensesToRemove) throws SerialNumberException
	{
		final ProductId prodId = newLicense.getProductId();
		if (!isKnownProductId_static(prodId))
		{
			throw new SerialNumberException("Invalid product");
		}

		// add-on products can only be added if their main license is present
		if (isMainProductStatic(prodId))
		{
			// The prerequisite runs before any removals are recorded, so a failed Studio downgrade
			// removes nothing.
			checkMainProductPrerequisites(prodId);
			Set<ProductId> addOns = compatibilityMap.get(newLicense.getProductId());
			if (addOns != null)
			{
				// Existing main licenses are never in an add-on set, so switching main products
				// always marks the old main license. For example, adding Studio over Server,
				// NetPublish and UserConnection marks Server and NetPublish here.
				for (License l : existingLicenses)
				{
					if (!addOns.contains(l.getProductId()))
					{
						licensesToRemove.add(l);
					}
				}
			}
		}
		else
		{
			// With several main licenses present, the first one found in iteration order is the
			// one checked.
			License mainLicense = getMainProductLicense(existingLicenses);
			if (mainLicense == null)
			{
				throw new SerialNumberException("Main product license must be entered first");
			}
			Set<ProductId> addOns = compatibilityMap.get(mainLicense.getProductId());
			if (null == addOns)
			{
				throw new SerialNumberException("Invalid main product license");
			}
			if (!addOns.contains(newLicense.getProductId()))
			{
				throw new SerialNumberException("This license is not supported by the main product license");
			}
			// Under a Studio main license, a UserConnection license must have exactly 3 seats;
			// licenses with 2 or 5 seats are both rejected.
			if (newLicense.getProductId().equals(ProductId.PortfolioUserConnection) && mainLicense.getProductId().equals(ProductId.PortfolioStudio) &&
					newLicense.getNumSeats() != PORTFOLIO_STUDIO_USER_CONNECT_LIMIT)
			{
				throw new SerialNumberException("Portfolio Studio only allows a " +
						PORTFOLIO_STUDIO_USER_CONNECT_LIMIT + "-user User Connect license");
			}
		}

		// Special case for lite license only.
		if (isLiteProductStatic(newLicense.getProductId()))
		{
			// Studio is the only lite product, so adding it also marks every existing
			// UserConnection license, even those the add-on filter kept. In the Server example,
			// UserConnection is removed as well, leaving only the new Studio license.
			for (License l : existingLicenses)
			{
				if (ProductId.PortfolioUserConnection.equals(l.getProductId()))
				{
					licensesToRemove.add(l);
				}
			}
		}
	}

	@Override
	public boolean isMainProduct(ProductId id)
	{
		return isMainProductStatic(id);
	}

	private static boolean isMainProductStatic(ProductId id)
	{
		// Demo counts as a main product, so it can be entered without any other license.
		return ProductId.PortfolioStudio.equals(id) ||			 
			     ProductId.PortfolioServer.equals(id) ||
			     ProductId.PortfolioDemo.equals(id);
	}

	/**
	 * Identify the main product in this license set. Returns the first main product license found, or null if none.
	 */
	private static License getMainProductLicense(Collection<License> licenses) throws SerialNumberException
	{
		for (License license : licenses)
		{
			if (isMainProductStatic(license.getProductId()))
			{
				return license;
			}
		}
		return null;
	}

	@Override
	public boolean isProfessionalProduct(ProductId id)
	{
		// for now, we don't have a professional product
		return false;
	}

	@Override
	public boolean isLiteProduct(ProductId id)
	{
		return isLiteProductStatic(id);
	}

	public static boolean isLiteProductStatic(ProductId id)
	{
		// Studio is both a main product and the lite product.
		return ProductId.PortfolioStudio.equals(id);
	}
	
	/**
	 * overridden to remove licenses with an invalid version or an unknown product id.
	 */
	@Override
	protected synchronized void retrieveLicenses() throws Exception
	{
		// The base class loads the licenses first, and this method then filters them.
		super.retrieveLicenses();

		// Licenses are collected first and removed afterwards, so the collection is not changed
		// while the loop walks it.
		Set<License> licensesToRemove = new HashSet<License>();	
		// remove known obsolete product ids
		for (License l : licenses)
		{
			if (!isValidVersion(l) || !isKnownProductId_static(l.getProductId()))
			{
				licensesToRemove.add(l);
			}
		}
		
		for (License l : licensesToRemove)
		{
			licenses.remove(l);
		}
	}

	/**
	 * Overridden to add the check for all valid product ids
	 */
	@Override
	public License createAndValidateLicense(String serialNumber) throws SerialNumberException
	{
		License newLicense = super.createAndValidateLicense(serialNumber);
		// Runs after the base validation, so an unknown product id is rejected before it can ever
		// reach addLicense.
		if (!isKnownProductId_static(newLicense.getProductId()))
		{
			throw new SerialNumberException("Unknown product id: " + serialNumber);
		}
		return newLicense;
	}
	
	private int getTotalElapsedDemoDays(License license) throws SerialNumberException
	{
		int result = 0;
		// Non-demo licenses count as 0 elapsed days, so they never reach the limit.
		if (license.isDemoMode()) {
			// set to a large number in case creationTime is in the future
			result = 1000000000;
			
			File demoCookieFile = buildDemoCookieFile(license);
			
			// If the cookie file does not exist, the large value is returned, and the 90-day
			// checks treat the license as already past the limit.
			if (demoCookieFile.exists())
			{
				try
				{
					long creationTime = getDemoCookieCreationTime(demoCookieFile);
					
					final long now = new Date().getTime();
					
					if (creationTime <= now)
					{
						// Whole days are truncated from milliseconds divided by 86,400,000. For
						// example, a cookie 90.5 days old gives 90, which meets the limit.
						result = (int) ((now - creationTime) / (24 * 60 * 60 * 1000));
					}
				}
				catch (Exception e)
				{
					// Any failure while reading the creation time is reported as a
					// SerialNumberException.
					throw new SerialNumberException(e);
				}
			} 
		}
		
		return result;
	}
	
	@Override
	public ProductId getProductIdForSeatType(SEAT_TYPE seatType)
	{
		// Only MAIN_PRODUCT and ASSET_CAP map to a product; every other seat type gives null.
		if (SEAT_TYPE.MAIN_PRODUCT.equals(seatType))
		{
			return ProductId.PortfolioUserConnection;
		}
		else if (SEAT_TYPE.ASSET_CAP.equals(seatType))
		{
			return ProductId.PortfolioAssetCap;
		}

		return null;
	}
	
	private License getLicenseForProductId(ProductId product) throws SerialNumberException {
		// Returns the first license with a matching product id, or null if none matches.
		for(License license : getLicenses()) {
			if (product.equals(license.getProductId())) {
				return license;
			}
		}
		
		return null;
	}
	
	private int getTotalElapsedDemoDays(SEAT_TYPE seatType) throws SerialNumberException {
		int result = 0;
		
		// A seat type without a mapped product, or without a license for it, counts as 0 days.
		ProductId product = getProductIdForSeatType(seatType);
		
		if (product != null) {
			License license = getLicenseForProductId(product);
			if (license != null) {
				result = getTotalElapsedDemoDays(license);
			}
		}
		
		return result;
	}
	
	/**
	 * Shared limit for both the preview-generation check and the transcoding check.
	 */
	private static final int MAX_DEMO_DAYS_FOR_AAC_GENERATION = 90;
	
	public boolean isVideoPreviewGenerationTimeBombed() throws SerialNumberException {
		// MAIN_PRODUCT maps to the UserConnection license, so this tests that license's demo age
		// and becomes true at 90 days or more.
		return getTotalElapsedDemoDays(SEAT_TYPE.MAIN_PRODUCT) >= MAX_DEMO_DAYS_FOR_AAC_GENERATION;
	}
	
	public boolean isVideoTranscodingTimeBombed() throws SerialNumberException {
		boolean result = false;
		
		// Returns false when no PortfolioMediaEngine license is present.
		License license = getLicenseForProductId(ProductId.PortfolioMediaEngine);
		if (license != null) {
			result = getTotalElapsedDemoDays(license) >= MAX_DEMO_DAYS_FOR_AAC_GENERATION;
		}
		
		return result;
	}
	
	private static void checkMainProductPrerequisites(ProductId newProdId) throws SerialNumberException
	{
		// Only a Studio license has a prerequisite, namely the number of catalogs.
		if (newProdId.equals(ProductId.PortfolioStudio))
		{
			int catalogCount;
			try
			{
				catalogCount = ElasticSearch.countCatalogs();

			}
			catch (Exception e)
			{
				// If the catalogs cannot be counted, the license is rejected rather than accepted.
				throw new SerialNumberException("Unable to verify catalog cap", e);
			}
			// A count equal to the cap is allowed; only a count above it blocks the downgrade.
			if (catalogCount > LicenseUtils.CATALOG_CAP_FOR_STUDIO_LICENSE)
			{
				throw new SerialNumberException("Cannot downgrade main product license while catalog count exceeds catalog cap");
			}
		}
	}
}
