package dalveza.portfolio.license;

import dalveza.esp.exception.SerialNumberException;
import dalveza.esp.license.License;
import dalveza.esp.license.LicenseManagerIF;
import dalveza.esp.license.ProductId;
import dalveza.esp.product.LicenseManagerImpl;
import dalveza.portfolio.server.dto.FaultCode;
import dalveza.portfolio.util.DamEspException;
import dalveza.portfolio.util.ElasticSearch;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LicenseUtils
{
    /**
     * Asset cap for a Studio license.
     */
    public static int ASSET_CAP_FOR_STUDIO_LICENSE = 100000;

    public static int ASSET_CAP_FOR_DEMO_LICENSE = 10000000;

    /**
     * Number of assets in an increment.
     */
    public static int ASSET_CAP_QUANTUM = 250000;

    /**
     * Catalog cap for a Studio license.
     */
    public static int CATALOG_CAP_FOR_STUDIO_LICENSE = 1;

    /**
     * Checks whether a demo license is active and has not yet expired.
     *
     * @return true if Demo Mode
     */

    public static boolean isInDemoMode() throws SerialNumberException
    {
        LicenseManagerIF licenseManager = LicenseManagerImpl.getInstance();

        // Demo mode requires both a demo license and that the main product has not time-bombed.
        boolean isDemo = licenseManager.isLicensed(ProductId.PortfolioDemo);

        boolean demoHasNotBombed = !licenseManager.hasTimeBombed(LicenseManagerIF.SEAT_TYPE.MAIN_PRODUCT);

        return isDemo && demoHasNotBombed;
    }

    public static boolean isLicensedForApi() throws SerialNumberException
    {
        LicenseManagerIF licenseManager = LicenseManagerImpl.getInstance();

        return licenseManager.isLicensed(ProductId.PortfolioAPI) || isInDemoMode();
    }

    public static boolean isLicensedForPortfolioMobile() throws SerialNumberException
    {
        LicenseManagerIF licenseManager = LicenseManagerImpl.getInstance();

        boolean isLicensed = licenseManager.isLicensed(ProductId.PortfolioServer);

        return isLicensed || isInDemoMode();
    }

    public static boolean isLicensedForLiteDesktop() throws SerialNumberException
    {
        LicenseManagerIF licenseManager = LicenseManagerImpl.getInstance();

        return licenseManager.isLicensed(ProductId.PortfolioServer)
                || licenseManager.isLicensed(ProductId.PortfolioStudio) || isInDemoMode();
    }

    public static boolean isLicensedForNP() throws SerialNumberException
    {
        LicenseManagerIF licenseManager = LicenseManagerImpl.getInstance();

        boolean isLicensed = licenseManager.isLicensed(ProductId.NetPublish);

        return isLicensed || isInDemoMode();
    }

    public static boolean isLicensedForSSO() throws SerialNumberException
    {
        LicenseManagerIF licenseManager = LicenseManagerImpl.getInstance();

        boolean isLicensed = licenseManager.isLicensed(ProductId.PortfolioSingleSignOn);

        return isLicensed || isInDemoMode();
    }

    public static boolean isLicensedForMediaEngine() throws SerialNumberException
    {
        LicenseManagerIF licenseManager = LicenseManagerImpl.getInstance();

        return licenseManager.isLicensed(ProductId.PortfolioMediaEngine) || isInDemoMode();
    }

    /**
     * Unlike the other checks, serial number failures here are rethrown as DamEspException with
     * FaultCode.UnexpectedError.
     */
    public static boolean isLicensedForDirectoryServices() throws DamEspException
    {
        LicenseManagerIF licenseManager = LicenseManagerImpl.getInstance();
        if (null == licenseManager)
        {
            throw new DamEspException(FaultCode.UnexpectedError, "Failed to retrieve license manager instance.");
        }

        try
        {
            boolean result = licenseManager.isDirectoryIntegrationModuleLicensed();
            return result;
        }
        catch (SerialNumberException sne)
        {
            throw new DamEspException(FaultCode.UnexpectedError, sne.getMessage());
        }
    }

    public static boolean isLicensedForSmartKeywords() throws SerialNumberException
    {
        // SmartKeywords is available in demo mode and to all with an active Maintenance End Date.

        if (isInDemoMode()) return true;

        // A null maintenance end date counts as not expired, so Smart Keywords stays available.
        if (hasExpiredMaintenanceEndDate()) return false;

        return true;
    }

    public static boolean hasExpiredMaintenanceEndDate() throws SerialNumberException
    {
        Date maintenanceEndDate = LicenseManagerImpl.getInstance().getMaintenanceEndDate();
        return (maintenanceEndDate != null && System.currentTimeMillis() > maintenanceEndDate.getTime());
    }

    public static boolean isSubscription() throws SerialNumberException
    {
        LicenseManagerIF licenseManager = LicenseManagerImpl.getInstance();

        return licenseManager.isSubscription();
    }

    /**
     * Retrieves Product IDs from Serial Number.
     *
     * @param serialNumber The serial number.
     * @return Product ID enum. The function retuns ProductId.Unknown when a product id is not found.
     */
    public static ProductId getProductIdFromSerialNumber(String serialNumber)
    {
        ProductId result = ProductId.Unknown;

        // Takes the first two characters after trimming and upper-casing; a serial of length 0 or
        // 1 gives ProductId.Unknown, and null throws. Because the length check precedes trim, a
        // padded short string can still throw on substring.
        if (serialNumber.length() > 1)
        {
            String productIdCode = serialNumber.trim().toUpperCase().substring(0, 2);
            result = ProductId.validateIdCode(productIdCode);
        }

        return result;
    }

    /**
     * Determines if given Portfolio and Extension serial numbers are compatible with each other.
     *
     * @param existing The existing product IDs.
     * @param requested The product ID to validate compatibility for.
     * @throws SerialNumberException if not compatible
     */
    public static void checkLicenseCompatibility(
            Collection<ProductId> existing,
            ProductId requested) throws SerialNumberException
    {
        // If the current list of installed licenses is null or empty, then it means we are adding the first one,
        // which must be a main product or demo license.
        if (null == existing || existing.isEmpty())
        {
            // Only the first license is checked: with an empty or null list it must be a main
            // product or the demo. A non-empty list always passes.
            if(!LicenseManagerImpl.getInstance().isMainProduct(requested))
            {
                if(!requested.equals(ProductId.PortfolioDemo))
                {
                    throw new SerialNumberException("Existing Portfolio Server license required");
                }
            }
        }
    }

    private static long totalAssetCount = 0;
    private static long lastTimeTotalAssetCountUpdated = 0;
    private static final int kAssetCountTimeInterval = 1000;

    public static synchronized long getTotalAssetCount() throws Exception
    {
        // refresh the cached total asset count at most once a second
        long now = new Date().getTime();
        // The count is cached and refreshed at most once every 1000 ms; callers share the value
        // under the class lock.
        if (now > lastTimeTotalAssetCountUpdated + kAssetCountTimeInterval)
        {
            totalAssetCount = ElasticSearch.countAssets();
            lastTimeTotalAssetCountUpdated = now;
        }

        return totalAssetCount;
    }

    private static ProductId assetCapProductId = null;
    private static long lastTimeAssetCapProductIdUpdated = 0;
    private static final int kAssetCapProductIdUpdateInterval = 3000;

    private static synchronized void updateAssetCapProductId() throws Exception
    {
        // get the asset cap licence type (demo, studio, asset cap) from cache every 3 seconds
        long now = new Date().getTime();

        // The timestamp is set before querying, so a failing query is not retried until the 3000
        // ms interval passes. Studio wins over asset cap, which wins over demo; if none match, the
        // previous value is kept.
        if (now > lastTimeAssetCapProductIdUpdated + kAssetCapProductIdUpdateInterval)
        {
            lastTimeAssetCapProductIdUpdated = now;

            LicenseManagerIF licenseManager = LicenseManagerImpl.getInstance();

            //Asset cap license
            if (licenseManager.isLicensed(ProductId.PortfolioStudio))
                assetCapProductId = ProductId.PortfolioStudio;
            else if (licenseManager.isLicensed(ProductId.PortfolioAssetCap))
                assetCapProductId = ProductId.PortfolioAssetCap;
            else if (licenseManager.isDemoMode(LicenseManagerIF.SEAT_TYPE.MAIN_PRODUCT))
                assetCapProductId = ProductId.PortfolioDemo;
        }
    }

    public static boolean isAssetCapReached() throws Exception
    {
        // getting the total number of assets from the cache - it's refreshed every second
        long totalNumAssets = getTotalAssetCount();

        return isAssetCapReached(totalNumAssets);
    }

    /**
     * Never reached in demo mode. With an asset cap license the limit is seats times 250000, e.g.
     * 2 seats allow 500000 assets. Studio is capped at 100000, and an unknown license type always
     * counts as reached.
     */
    public static boolean isAssetCapReached(long totalNumAssets) throws Exception
    {
        // get the asset cap licence type (demo, studio, asset cap) from cache every 3 seconds
        updateAssetCapProductId();

        boolean assetCapReached = false;

        if (!isInDemoMode())
        {
            // Asset cap license
            if (assetCapProductId == ProductId.PortfolioAssetCap)
            {
                LicenseManagerIF licenseManager = LicenseManagerImpl.getInstance();

                // The product is computed in int, so a seat count above 8589 overflows.
                int assetCap = licenseManager.getNumSeats(LicenseManagerIF.SEAT_TYPE.ASSET_CAP) * ASSET_CAP_QUANTUM;
                assetCapReached = totalNumAssets >= assetCap;
            }
            else if (assetCapProductId == ProductId.PortfolioStudio && totalNumAssets >= ASSET_CAP_FOR_STUDIO_LICENSE)
            {
                assetCapReached = true;
            } else if (assetCapProductId == null)
            {
                // no asset cap licence type is known, so incrementing catalog/asset counts is not allowed
                assetCapReached = true;
            }
        }

        return assetCapReached;
    }

    public static Optional<License> createLicense(String serialNumber)
    {
        try { return Optional.of(new License(serialNumber));
        } catch (SerialNumberException e) { return Optional.empty(); }
    }

    /**
     * Drops serials that do not parse, then keeps one serial per product ID, the alphabetically
     * greatest. The order of the result is not defined.
     */
    public static List<String> discernSerialNumbers(List<String> sns)
    {
        Comparator<License> licenseComparator = Comparator.comparing(License::getSerialNumber, Comparator.naturalOrder());
        return sns.stream()
                .map(LicenseUtils::createLicense)
                .flatMap(o -> o.isPresent() ? Stream.of(o.get()) : Stream.empty())
                .collect(Collectors.groupingBy(
                        License::getProductId,
                        Collectors.maxBy(licenseComparator)))
                .values()
                .stream()
                .collect(Collectors.toList())
                .stream()
                .flatMap(o -> o.isPresent() ? Stream.of(o.get()) : Stream.empty())
                .map(License::getSerialNumber)
                .collect(Collectors.toList());
    }

    public static void sortSerialNumbers(List<String> sns)
    {
        if (null != sns)
        {
            // Main product serials go first, then extensions; within each group the order is
            // alphabetical. A null list is left untouched.
            sns.sort((s1, s2) ->
            {
                LicenseManagerIF licenseManager = LicenseManagerImpl.getInstance();

                boolean isS1MainProduct = licenseManager.isMainProduct(getProductIdFromSerialNumber(s1));
                boolean isS2MainProduct = licenseManager.isMainProduct(getProductIdFromSerialNumber(s2));

                if (isS1MainProduct && !isS2MainProduct) {
                    return -1;
                } else if (!isS1MainProduct && isS2MainProduct) {
                    return 1;
                } else {
                    // If both are main product licenses or both are extension licenses, compare them alphabetically.
                    return s1.compareTo(s2);
                }
            });
        }
    }

    public static License getAndValidateMainProductLicense() throws DamEspException
    {
        try
        {
            LicenseManagerIF lm = LicenseManagerImpl.getInstance();
            License mainProduct = lm.getMainProductLicense();

            // Fails when there is no main license or when it is a demo whose time bomb has gone
            // off.
            if (mainProduct == null || (mainProduct.isDemoMode() && lm.hasTimeBombed(LicenseManagerIF.SEAT_TYPE.MAIN_PRODUCT)))
            {
                throw new DamEspException(FaultCode.NotSerialized,"No valid main license exists or demo license has expired");
            }

            return mainProduct;
        }

        catch (SerialNumberException e)
        {
            throw DamEspException.damEspExceptionForException(e);
        }
    }
}
