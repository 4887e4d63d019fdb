package dalveza.esp.license;

import dalveza.esp.dto.Attribute;
import dalveza.esp.exception.SerialNumberException;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The Interface that needs to be implemented by all license manager implementation.
 *
 */
public interface LicenseManagerIF {

    /**
     * Enumeration of valid seat usage types.
     *
     */
    public enum SEAT_TYPE {
        /**
         * Seat categories passed to the per-type queries below.
         */
        MAIN_PRODUCT,
        CORE_CLIENT,
        ASSET_CAP,
        SMART_KEYWORDS
    }

    /**
     * Constant which specifies that the external database module is licensed.
     */
    static final String EXTERNAL_DATABASE_MODULE_IS_LICENSED = "module.externalDatabase.isLicensed";

    /**
     * Constant which specifies that the directory services module is licensed.
     */
    static final String DIRECTORY_SERVICES_MODULE_IS_LICENSED = "module.directoryServices.isLicensed";

    /**
     * Adds the specified new serial number to the current list of serial numbers.
     *
     * @param newSerialNumber the new serial number to add
     * @throws SerialNumberException
     */
    void addSerialNumber(String newSerialNumber) throws SerialNumberException;

    /**
     * Deletes the specified existing serial number from the current list of serial numbers.
     *
     * @param oldSerialNumber the serial number to remove
     * @throws SerialNumberException
     */
    void deleteSerialNumber(String oldSerialNumber) throws SerialNumberException;

    /**
     * If a serial number in the serialNumbersToRemove list cannot be removed(i.e. it is not found
     * in the existing list of serial numbers, a SerialNumberException is thrown).
     *
     * @param serialNumbersToAdd the serial numbers to add
     * @param serialNumbersToRemove the serial numbers to remove
     * @param dateAdded optional trial used date
     * @param saveText set to true to persist the change once it's applied successfully to the LicenseManager
     * @throws SerialNumberException
     */
    void setSerialNumbers(List<String> serialNumbersToAdd, List<String> serialNumbersToRemove, Date dateAdded,
                                       Boolean saveText) throws SerialNumberException;

    /**
     * This method returns a new License object that has already been validated.
     *
     * @param serialNumber
     * @throws SerialNumberException
     */
    License createAndValidateLicense(String serialNumber) throws SerialNumberException;

    /**
     * Gets a collection of all available licenses.
     *
     * @throws SerialNumberException
     */
    Collection<License> getLicenses() throws SerialNumberException;


    /**
     * Gets a collection of all expired demo licenses.
     *
     * @throws SerialNumberException
     */
    Collection<License> getExpiredLicenses() throws SerialNumberException;


    /**
     * This method returns the maintenance end date.
     * @throws SerialNumberException
     */
    Date getMaintenanceEndDate() throws SerialNumberException;


    /**
     * This method returns true if a subscription licenses are being used.
     * @throws SerialNumberException
     */
    boolean isSubscription() throws SerialNumberException;


    /**
     * This method returns license info for use in rendering the ServerInfo structure.
     *
     * @throws SerialNumberException
     */
    Collection<Attribute> getLicenseInfoForServerInfo() throws SerialNumberException;

    /**
     * Gets the number of available seats for the specified seat type.
     *
     * @param seatType - The seat type that identifies the main product, the Core Client, or an
     * installed optional module.
     * @return an int indicating the number of seats
     * @throws SerialNumberException
     */
    int getNumSeats(SEAT_TYPE seatType) throws SerialNumberException;

    /**
     * Gets the number of days remaining for the specified seat type.
     * 
     * @param seatType
     * @return number of days remaining
     * @throws SerialNumberException
     */
    int getDaysRemaining(SEAT_TYPE seatType) throws SerialNumberException;

    /**
     * This method accepts one of the enum values defined in SEAT_TYPE (MAIN_PRODUCT, CORE_CLIENT, etc.) and returns the appropriate ProductID
     * @param seatType
     */
    ProductId getProductIdForSeatType(SEAT_TYPE seatType);

    /**
     * This method returns the license for the main product of the server.
     * @throws SerialNumberException
     */
    License getMainProductLicense() throws SerialNumberException;

    /**
     * Indicates whether the specified seat type has expired.
     * 
     * @param seatType
     * @return true if expired, otherwise false
     * @throws SerialNumberException
     */
    boolean hasTimeBombed(SEAT_TYPE seatType) throws SerialNumberException;

    /**
     * Indicates whether the specified seat type is in demo mode.
     * 
     * @param seatType
     * @return true if demo mode, otherwise false
     * @throws SerialNumberException
     */
    boolean isDemoMode(SEAT_TYPE seatType) throws SerialNumberException;
    
    /**
     * Indicates whether the specified productId represents a main product, such as
     * the Font Server Lite or Professional version.
     * @param productId 
     */
    boolean isMainProduct(ProductId productId);
    
    /**
     * Indicates if the specified productId represents a lite edition.
     */
    boolean isLiteProduct(ProductId productId);

    /**
     * Indicates if the specified productId represents a professional edition.
     */
    boolean isProfessionalProduct(ProductId productId);
    
    /**
     * Indicates whether the version of the specified license is valid.
     * @param license 
     */
    boolean isValidVersion(License license);


    /**
     * Indicates whether the existing set of serial numbers permit addition of the new serial number.
     * @param newLicense
     * @throws SerialNumberException
     */
    boolean isNewLicensePermitted(License newLicense) throws SerialNumberException;

    /**
     * Indicates whether the directory integration module is licensed.
     * @throws SerialNumberException
     */
    boolean isDirectoryIntegrationModuleLicensed() throws SerialNumberException;


    /**
     * Indicates whether the specified product id is one that this license manager knows about.
     *
     * @param productID
     * @throws SerialNumberException
     */
    boolean isKnownProductId(ProductId productID) throws SerialNumberException;

    /**
     * Indicates whether the specified product id is essentially the
     * same as a product for which this license manager is licensed.
     *
     * @param productIdToVerify
     * @throws SerialNumberException
     */
    boolean isLicensed(ProductId productIdToVerify) throws SerialNumberException;
    
    /**
     * Sets the license ball file.
     * @param ballFile
     */
    void setLicenseBallFile(File ballFile);

    /**
     * Used to specify the location to keep demo cookie files.  The value for this property
     * is used for demo cookie files created throughout the lifetime of a virtual machine
     * instance.
     * @param demoCookieDirectory
     */
    void setDemoCookieDirectory(String demoCookieDirectory);

    /**
     * Deletes all demo cookie files created during the lifetime of this virtual machine.
     */
    void deleteDemoCookieFiles();
}
