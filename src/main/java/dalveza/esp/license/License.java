/*
 * Parses a serial number into a license record of seat count, product, platform, version, date
 * added and demo state, and derives from these an expiry date, days remaining and a readable
 * description. Each constructor funnels into initializeFromSerialNumber, which copies the parser's
 * results and then computes the expiry. The lite and pro flags stay false until setLiteAndProFlags
 * is called. Equality and hashing rest on the serial number alone, and toDto copies the state into
 * a transfer object.
 */
package dalveza.esp.license;

import dalveza.esp.exception.SerialNumberException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class License implements Serializable {

    private static final long CURRENT_PRODUCT_ROLLOFF = 486546l;
    private static final long serialVersionUID = 6172703937628676641L;

    public static final int DEMO_DAYS_30 = 30;
    public static final int DEMO_DAYS_45 = 45;
    public static final int DEMO_DAYS_60 = 60;
    public static final int DEMO_DAYS_90 = 90;

    /**
     * 86,400,000 milliseconds, which still fits in an int.
     */
    public static final int MILIS_PER_DAY = 1000 * 60 * 60 * 24;

    private int numSeats;
    private Date dateAdded;
    /**
     * Not serialized, so it is null after deserialization; getDaysRemaining recomputes it from
     * dateAdded and platform when it finds it null.
     */
    private transient Date dateExpires;
    private String serialNumber;
    private Platform platform;
    private String version;

    private String feature;
    private ProductId productId;

    private boolean isDemoMode;
    private boolean isLiteMode;
    private boolean isProMode;

    public dalveza.esp.dto.License toDto() {

        dalveza.esp.dto.License l = new dalveza.esp.dto.License();
        l.setVersion(version);
        // Platform does not override toString, so this passes the enum constant name, such as
        // Windows.
        l.setPlatform(platform.toString());
        l.setNumSeats(numSeats);
        l.setProductId(productId.productIdCode());
        l.setFeature(feature);
        l.setIsDemoMode(isDemoMode);
        // The expiry goes out only for demo licenses. A non-demo license reports Integer.MAX_VALUE
        // days, so its expired flag is always false.
        if (isDemoMode) {
            l.setDateExpires(dateExpires);
        }
        l.setDateAdded(dateAdded);
        l.setSerialNumber(serialNumber);
        l.setIsExpiredLicense(isDemoMode && getDaysRemaining() <= 0);
        return l;
    }

    private void initializeFromSerialNumber(String serialNumber, Date dateAdded, SerialNumber.Toolbox4Implementation tb4impl)
                    throws SerialNumberException {
        // Checked before the parser is built, so a null serial always surfaces as this
        // SerialNumberException.
        if (serialNumber == null) {
            throw new SerialNumberException("Serial number cannot be null.");
        }

        SerialNumber parser = new SerialNumber (serialNumber, tb4impl);
        this.numSeats = parser.getNumberOfSeats();
        this.isDemoMode = parser.isDemoMode();
        this.productId = parser.getProductId();
        this.isLiteMode = false; // set later via setLiteAndProFlags
        this.isProMode = false;
        // The feature defaults to the product id's string form and can later be replaced through
        // setFeature.
        this.feature = productId.toString();
        this.platform = parser.getPlatform();
        this.version = parser.getVersion();
        this.serialNumber = serialNumber;
        this.dateAdded = dateAdded;

        // platform and dateAdded must be assigned before this call, because computeDateExpires
        // reads both.
        this.dateExpires = null;
        computeDateExpires();
    }

    public License(String serialNumber) throws SerialNumberException {
        initializeFromSerialNumber(serialNumber, new Date(), SerialNumber.Toolbox4Implementation.eEither);
    }

    /**
     * A past date added shortens a demo's remaining days, and a future one makes the demo expire
     * at once.
     */
    public License(String serialNumber, Date dateAdded) throws SerialNumberException {
        initializeFromSerialNumber(serialNumber, dateAdded, SerialNumber.Toolbox4Implementation.eEither);
    }

    public License(String serialNumber, SerialNumber.Toolbox4Implementation tb4impl) throws SerialNumberException {
        initializeFromSerialNumber(serialNumber, new Date(), tb4impl);
    }

    public void setLiteAndProFlags(boolean isLite, boolean isPro) {
        this.isLiteMode = isLite;
        this.isProMode = isPro;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getFeature() {
        return feature;
    }

    protected void setFeature(String feature) {
        this.feature = feature;
    }

    public Date getDateAdded() {
        // Returns a copy, so a caller that mutates the Date cannot change the stored date added.
        return new Date (dateAdded.getTime());
    }

    public int getNumSeats() {
        return numSeats;
    }

    /*
     * Computes the expiration date from the date added and the demo length of the platform.
     */
    public void computeDateExpires() {
        Date now = new Date();
        if (now.before(getDateAdded())) {
            // The date added lies in the future, so the license expires now.
            this.dateExpires = now;
        }
        else {
            // Non-demo platforms keep numDays at 0, so their expiry equals the date added.
            // Example: a Demo45Day license added at time T expires at T + 45 × 86,400,000 ms.
            long numDays = 0;
            if (platform.equals(Platform.Demo30Day)) {
                numDays = 30;
            }
            else if (platform.equals(Platform.Demo45Day)) {
                numDays = 45;
            }
            else if (platform.equals(Platform.Demo60Day)) {
                numDays = 60;
            }
            else if (platform.equals(Platform.Demo90Day)) {
                numDays = 90;
            }
            // numDays is a long, so the product is computed in long arithmetic; 90 days gives
            // 7,776,000,000 ms, which is beyond the int range.
            long expirationTime = getDateAdded().getTime() + (long) (numDays * MILIS_PER_DAY);
            this.dateExpires = new Date(expirationTime);
        }
    }

    /**
     * Returns the number of days until to demo expires.  Non demo licenses return Integer.MAX_VALUE;
     */
    public int getDaysRemaining() {
        if (!isDemoMode()) {
            return Integer.MAX_VALUE;
        }

        if (this.dateExpires == null) {
            computeDateExpires();
        }

        int daysRemaining = 0;
        //
        // Now we compute whether the current date is >= the expiration date.
        //
        long millisecondsRemaining = dateExpires.getTime() - System.currentTimeMillis();
        if (millisecondsRemaining > 0) {
            // This rounds a partial day up. With 1 ms left, (0 / 86,400,000) + 1 gives 1 day. With
            // exactly 30 days left, 2,591,999,999 / 86,400,000 gives 29, and adding 1 gives 30.
            // Zero or negative time left keeps the result at 0.
            daysRemaining = (int) ((millisecondsRemaining - 1) / MILIS_PER_DAY) + 1;
        }
        
        return daysRemaining;
    }

    public boolean isDemoMode() {
        return isDemoMode;
    }

    /**
     *  Returns the lite flag, which is not derived from the license itself but set through setLiteAndProFlags.
     *
     * @return - True if Lite mode, False otherwise.
     */
    public boolean isLiteMode() {
        return isLiteMode;
    }

    /**
     * Returns the professional flag set through setLiteAndProFlags.
     */
    public boolean isProMode() {
        return isProMode;
    }

    /**
     * Compares product ids only, so different serial numbers for the same product count as the
     * same product.
     */
    public boolean isSameProduct(License license) {
        return productId.equals(license.productId);
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public ProductId getProductId() {
        return productId;
    }

    public void setProductId(ProductId productId) {
        this.productId = productId;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionPretty() {

        // The first two characters are the major number and the third is the minor, so "123" gives
        // "12.3" and "045" gives "4.5". A version shorter than three characters throws
        // StringIndexOutOfBoundsException.
        int major = Integer.parseInt(version.substring(0, 2));
        int minor = Integer.parseInt(version.substring(2, 3));

        return major + "." + minor;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the 'friendly' product name.
     */
    public String getFeatureVerbose() {
        ProductId productID = getProductId();
        String featureVerbose = null;
        switch (productID) {
            case FontServer :
            case FontServerLite :
                featureVerbose = "Font Server";
                if (productID == ProductId.FontServer) {
                    featureVerbose += " Professional Edition";
                }
                else {
                    featureVerbose += " Lite Edition";
                }
                break;
            case FontServerSqlServer :
                featureVerbose = "External Database Module (Microsoft SQL Server)";
                break;
            case FontServerMySql :
                featureVerbose = "External Database Module (MySQL)";
                break;
            case FontServerPostgres :
                featureVerbose = "External Database (PostgreSQL)";
                break;
            case FontServerCoreClient :
                featureVerbose = "CoreClient";
                break;
            default :
                featureVerbose = "Unknown Feature";
                break;
        }
        // Seats are appended before days. Example: FontServerLite with 5 seats outside demo mode
        // gives "Font Server Lite Edition with 5 seats"; a single seat adds nothing.
        if (getNumSeats() > 1) {
            featureVerbose += " with " + getNumSeats() + " seats";
        }

        if (isDemoMode()) {
            featureVerbose += " (" + getDaysRemaining() + " days remaining)";
        }
        return featureVerbose;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getSerialNumber());
        sb.append("\t\t");
        Date dateAdded = getDateAdded();
        // SimpleDateFormat is not thread-safe, so each call builds its own instance. The result is
        // the serial, two tabs, the month/day/year date added, two tabs, then getFeatureVerbose.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        String dateFormatted = dateFormat.format(dateAdded);
        sb.append(dateFormatted);
        sb.append("\t\t");
        sb.append(getFeatureVerbose());
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Matches equals by hashing only serialNumber: 31 + serialNumber.hashCode(), or 31 when
        // the serial is null.
        result = PRIME * result + ((serialNumber == null) ? 0 : serialNumber.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance never equals a License with the
        // same serial.
        if (getClass() != obj.getClass())
            return false;
        final License other = (License) obj;
        if (serialNumber == null) {
            if (other.serialNumber != null)
                return false;
        }
        else if (!serialNumber.equals(other.serialNumber))
            return false;
        return true;
    }
}
