package dalveza.esp.license;

import dalveza.esp.dto.Attribute;
import dalveza.esp.exception.SerialNumberException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the licenses of the serial numbers in the license ball file, one serial a line. A demo
 * license runs from the creation time of its demo cookie file, written when the demo is first
 * added or loaded. No license carries a maintenance end date: maintenance runs while a main product
 * license is held, and with none held it has already ended. The product rules here are those of
 * the Font Server; subclasses override them.
 */
public class LicenseManager implements LicenseManagerIF {

    private static final Logger log = LoggerFactory.getLogger(LicenseManager.class);

    /**
     * Demo cookie files created during the lifetime of this virtual machine.
     */
    private static final Set<File> demoCookieFiles = new HashSet<File>();

    /**
     * Null until loaded from the ball file by retrieveLicenses.
     */
    protected Collection<License> licenses;

    private File licenseBallFile;
    /**
     * Cookies go in the system temporary directory unless set otherwise. A cookie left there from
     * an earlier run keeps that demo's start.
     */
    private String demoCookieDirectory = System.getProperty("java.io.tmpdir");

    public LicenseManager() {
    }

    public synchronized void addSerialNumber(String newSerialNumber) throws SerialNumberException {
        // Loads the licenses first so the list is not null. The file is written only when the add
        // succeeds.
        getLicenses();
        addLicense(createAndValidateLicense(newSerialNumber));
        saveLicenses();
    }

    public synchronized void deleteSerialNumber(String oldSerialNumber) throws SerialNumberException {
        // A serial not held throws in findLicense, so nothing is removed or saved.
        getLicenses();
        licenses.remove(findLicense(oldSerialNumber));
        saveLicenses();
    }

    /**
     * All or nothing: when one serial cannot be removed or added, the licenses are left as they
     * were. A demo added with dateAdded counts its days from that date.
     */
    public synchronized void setSerialNumbers(List<String> serialNumbersToAdd, List<String> serialNumbersToRemove,
                                              Date dateAdded, Boolean saveText) throws SerialNumberException {
        // This copy is taken before any change, for the rollback below; getLicenses also loads the
        // list.
        List<License> before = new ArrayList<License>(getLicenses());
        try {
            if (serialNumbersToRemove != null) {
                for (String sn : serialNumbersToRemove) {
                    licenses.remove(findLicense(sn));
                }
            }
            if (serialNumbersToAdd != null) {
                for (String sn : serialNumbersToAdd) {
                    License license = createAndValidateLicense(sn);
                    File cookie = buildDemoCookieFile(license);
                    // Only a missing cookie is written, so a demo already started keeps its first
                    // date. The rollback restores the list only, not cookies written here.
                    if (dateAdded != null && license.isDemoMode() && !cookie.exists()) {
                        writeDemoCookie(cookie, dateAdded);
                    }
                    addLicense(license);
                }
            }
        }
        catch (SerialNumberException e) {
            licenses.clear();
            licenses.addAll(before);
            throw e;
        }
        // Null or false keeps the changes in memory, and the ball file is left as it was.
        if (Boolean.TRUE.equals(saveText)) {
            saveLicenses();
        }
    }

    public License createAndValidateLicense(String serialNumber) throws SerialNumberException {
        License license = new License(serialNumber);
        // The flags come from this class's product rules, so a subclass's overrides apply.
        license.setLiteAndProFlags(isLiteProduct(license.getProductId()), isProfessionalProduct(license.getProductId()));
        return license;
    }

    /**
     * Adds the license after checking that the licenses held permit it.
     */
    protected void addLicense(License newLicense) throws SerialNumberException {
        addLicense(newLicense, false);
    }

    /**
     * Adds the license, replacing one of the same serial number; permitted says the caller has
     * already checked that it may be added.
     */
    protected void addLicense(License newLicense, boolean permitted) throws SerialNumberException {
        // The check runs against the licenses held before this one is added.
        if (!permitted && !isNewLicensePermitted(newLicense)) {
            throw new SerialNumberException("Serial number is not permitted: " + newLicense.getSerialNumber());
        }
        License license = startDemo(newLicense);
        // Removing an equal license first keeps one copy, with the new one last in the list.
        licenses.remove(license);
        licenses.add(license);
    }

    /**
     * Loads the licenses of the serials in the ball file; a serial that does not validate is
     * logged and left out.
     */
    protected synchronized void retrieveLicenses() throws Exception {
        // Set before reading, so a missing ball file gives an empty list, which is not read again.
        licenses = new ArrayList<License>();
        if (licenseBallFile == null || !licenseBallFile.exists()) {
            return;
        }
        for (String line : Files.readAllLines(licenseBallFile.toPath(), StandardCharsets.UTF_8)) {
            // Blank lines and surrounding spaces are ignored.
            String sn = line.trim();
            if (sn.isEmpty()) {
                continue;
            }
            try {
                License license = startDemo(createAndValidateLicense(sn));
                licenses.remove(license);
                licenses.add(license);
            }
            catch (SerialNumberException e) {
                // This also drops a demo whose cookie cannot be read or written.
                log.warn("Ignoring serial number in " + licenseBallFile + ": " + e.getMessage());
            }
        }
    }

    public synchronized Collection<License> getLicenses() throws SerialNumberException {
        if (licenses == null) {
            try {
                retrieveLicenses();
            }
            catch (SerialNumberException e) {
                throw e;
            }
            catch (Exception e) {
                // Only failures other than SerialNumberException, such as I/O errors, are wrapped.
                throw new SerialNumberException("Unable to read licenses", e);
            }
        }
        // This is the live list, not a copy: changing it changes this manager's licenses.
        return licenses;
    }

    /**
     * The demo licenses held that have no days left.
     */
    public Collection<License> getExpiredLicenses() throws SerialNumberException {
        List<License> expired = new ArrayList<License>();
        for (License license : getLicenses()) {
            if (isExpired(license)) {
                expired.add(license);
            }
        }
        return expired;
    }

    /**
     * No license carries a maintenance end date: with a main product license held there is none
     * (null); with none held there is no maintenance, and the date answered is already past.
     */
    public Date getMaintenanceEndDate() throws SerialNumberException {
        // new Date(0) is the epoch, a time always past.
        return null == getMainProductLicense() ? new Date(0) : null;
    }

    /**
     * No license carries a subscription.
     */
    public boolean isSubscription() throws SerialNumberException {
        return false;
    }

    public Collection<Attribute> getLicenseInfoForServerInfo() throws SerialNumberException {
        // Any one of the three database products counts, if unexpired.
        boolean externalDatabase = isLicensed(ProductId.FontServerSqlServer) || isLicensed(ProductId.FontServerMySql)
                        || isLicensed(ProductId.FontServerPostgres);
        List<Attribute> info = new ArrayList<Attribute>();
        info.add(new Attribute(EXTERNAL_DATABASE_MODULE_IS_LICENSED, Boolean.toString(externalDatabase)));
        info.add(new Attribute(DIRECTORY_SERVICES_MODULE_IS_LICENSED, Boolean.toString(isDirectoryIntegrationModuleLicensed())));
        return info;
    }

    /**
     * The seats of the unexpired licenses of the seat type's product, added up.
     */
    public int getNumSeats(SEAT_TYPE seatType) throws SerialNumberException {
        int seats = 0;
        for (License license : getLicensesOfSeatType(seatType)) {
            if (!isExpired(license)) {
                // For example, a 5-seat license and an expired 10-seat demo give 5.
                seats += license.getNumSeats();
            }
        }
        return seats;
    }

    /**
     * The most days left among the licenses of the seat type's product, 0 when there is none.
     */
    public int getDaysRemaining(SEAT_TYPE seatType) throws SerialNumberException {
        int days = 0;
        for (License license : getLicensesOfSeatType(seatType)) {
            // Because counting starts from 0, negative days count as none. For example, 3 and 7
            // days give 7.
            days = Math.max(days, license.getDaysRemaining());
        }
        return days;
    }

    public ProductId getProductIdForSeatType(SEAT_TYPE seatType) {
        if (SEAT_TYPE.MAIN_PRODUCT.equals(seatType)) {
            return ProductId.FontServer;
        }
        else if (SEAT_TYPE.CORE_CLIENT.equals(seatType)) {
            return ProductId.FontServerCoreClient;
        }
        // Other seat types get null, which no license's product equals, so they hold nothing.
        return null;
    }

    public License getMainProductLicense() throws SerialNumberException {
        for (License license : getLicenses()) {
            // Returns the first in list order, full or lite; an expired demo counts too.
            if (isMainProduct(license.getProductId())) {
                return license;
            }
        }
        return null;
    }

    /**
     * True when the seat type's product is held only as demo licenses with no days left.
     */
    public boolean hasTimeBombed(SEAT_TYPE seatType) throws SerialNumberException {
        Collection<License> held = getLicensesOfSeatType(seatType);
        // When nothing is held, the product is not time-bombed.
        return !held.isEmpty() && getDaysRemaining(seatType) <= 0;
    }

    /**
     * True when every license held for the seat type's product is a demo.
     */
    public boolean isDemoMode(SEAT_TYPE seatType) throws SerialNumberException {
        Collection<License> held = getLicensesOfSeatType(seatType);
        for (License license : held) {
            if (!license.isDemoMode()) {
                return false;
            }
        }
        // With nothing held this is false, not true.
        return !held.isEmpty();
    }

    public boolean isMainProduct(ProductId productId) {
        return ProductId.FontServer.equals(productId) || ProductId.FontServerLite.equals(productId);
    }

    public boolean isLiteProduct(ProductId productId) {
        return ProductId.FontServerLite.equals(productId);
    }

    public boolean isProfessionalProduct(ProductId productId) {
        return ProductId.FontServer.equals(productId);
    }

    public boolean isValidVersion(License license) {
        return true;
    }

    /**
     * A main product is always permitted; an add-on needs a main product license.
     */
    public boolean isNewLicensePermitted(License newLicense) throws SerialNumberException {
        // Any main product license held permits an add-on, even an expired demo.
        return isMainProduct(newLicense.getProductId()) || getMainProductLicense() != null;
    }

    public boolean isDirectoryIntegrationModuleLicensed() throws SerialNumberException {
        return isLicensed(ProductId.FontServerLdap);
    }

    public boolean isKnownProductId(ProductId productID) throws SerialNumberException {
        return productID != null && !ProductId.Unknown.equals(productID);
    }

    /**
     * True when an unexpired license of the product is held.
     */
    public boolean isLicensed(ProductId productIdToVerify) throws SerialNumberException {
        for (License license : getLicenses()) {
            if (license.getProductId().equals(productIdToVerify) && !isExpired(license)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The licenses are read from the new file when next used.
     */
    public synchronized void setLicenseBallFile(File ballFile) {
        this.licenseBallFile = ballFile;
        // Null drops any unsaved changes and makes getLicenses read the new file.
        this.licenses = null;
    }

    public void setDemoCookieDirectory(String demoCookieDirectory) {
        // Cookies in the earlier directory are no longer found, so demos get new cookies here.
        this.demoCookieDirectory = demoCookieDirectory;
    }

    public void deleteDemoCookieFiles() {
        // The set is static and shared by all managers, so it is locked on itself rather than on a
        // manager.
        synchronized (demoCookieFiles) {
            for (File cookie : demoCookieFiles) {
                // A failed delete is ignored; the file is forgotten all the same.
                cookie.delete();
            }
            demoCookieFiles.clear();
        }
    }

    protected File buildDemoCookieFile(License license) {
        // There is one cookie per serial number in each directory.
        return new File(demoCookieDirectory, "demo-" + license.getSerialNumber());
    }

    /**
     * The time written in the cookie when it was created, in milliseconds.
     */
    protected long getDemoCookieCreationTime(File demoCookieFile) throws IOException {
        // Content that is not a decimal number throws NumberFormatException, which startDemo
        // reports.
        return Long.parseLong(new String(Files.readAllBytes(demoCookieFile.toPath()), StandardCharsets.UTF_8).trim());
    }

    private void writeDemoCookie(File cookie, Date created) throws SerialNumberException {
        try {
            // Writes milliseconds since the epoch as decimal text; an existing file is
            // overwritten.
            Files.write(cookie.toPath(), Long.toString(created.getTime()).getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e) {
            throw new SerialNumberException("Unable to write demo cookie " + cookie, e);
        }
        synchronized (demoCookieFiles) {
            demoCookieFiles.add(cookie);
        }
    }

    /**
     * A demo license dated from its cookie, which is written first when missing.
     */
    private License startDemo(License license) throws SerialNumberException {
        if (!license.isDemoMode()) {
            return license;
        }
        File cookie = buildDemoCookieFile(license);
        // An existing cookie wins, so adding the demo again keeps its first start.
        if (!cookie.exists()) {
            writeDemoCookie(cookie, license.getDateAdded());
        }
        try {
            // The demo is rebuilt so its start date comes from the cookie; the flags are copied
            // over.
            License demo = new License(license.getSerialNumber(), new Date(getDemoCookieCreationTime(cookie)));
            demo.setLiteAndProFlags(license.isLiteMode(), license.isProMode());
            return demo;
        }
        catch (IOException | NumberFormatException e) {
            throw new SerialNumberException("Unable to read demo cookie " + cookie, e);
        }
    }

    private boolean isExpired(License license) {
        // Licenses that are not demos never expire.
        return license.isDemoMode() && license.getDaysRemaining() <= 0;
    }

    private License findLicense(String serialNumber) throws SerialNumberException {
        if (serialNumber == null) {
            // Null is refused here, before serialNumber.equals would throw on it.
            throw new SerialNumberException("Serial number cannot be null.");
        }
        for (License license : licenses) {
            if (serialNumber.equals(license.getSerialNumber())) {
                return license;
            }
        }
        // In setSerialNumbers this also rolls back the whole change.
        throw new SerialNumberException("Serial number not found: " + serialNumber);
    }

    private Collection<License> getLicensesOfSeatType(SEAT_TYPE seatType) throws SerialNumberException {
        List<License> held = new ArrayList<License>();
        ProductId productId = getProductIdForSeatType(seatType);
        for (License license : getLicenses()) {
            if (license.getProductId().equals(productId)) {
                held.add(license);
            }
        }
        return held;
    }

    private void saveLicenses() throws SerialNumberException {
        if (licenseBallFile == null) {
            // Without a ball file, changes stay in memory only.
            return;
        }
        List<String> lines = new ArrayList<String>();
        for (License license : licenses) {
            // One serial a line, in list order; the file is replaced as a whole.
            lines.add(license.getSerialNumber());
        }
        try {
            Files.write(licenseBallFile.toPath(), lines, StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new SerialNumberException("Unable to write license ball file " + licenseBallFile, e);
        }
    }
}
