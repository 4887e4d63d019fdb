/*
 * Plain serializable record of license data, with one getter and one setter per field. Setters
 * store their argument unchanged, with no validation and no derived state, so a field that was
 * never set reads as the Java default: null, false or 0.
 */
package dalveza.esp.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementing Serializable lets instances be written as object streams; every field is a String,
 * Date, boolean or int, and all of those serialize.
 */
public class License implements Serializable {
    protected String serialNumber;
    protected Date dateAdded;
    protected Date dateExpires;
    protected String feature;
    protected String productId;
    protected boolean isDemoMode;
    protected boolean isExpiredLicense;
    protected int numSeats;
    protected String platform;
    protected String version;

    /**
     * A fixed serialization id lets objects written earlier be read back after compatible changes
     * to the class; changing it makes previously serialized License objects fail to deserialize.
     */
    private static final long serialVersionUID = -2349837551298107027L;

    public String getSerialNumber( ) {
        return serialNumber;
    }

    public void setSerialNumber( final String sn ) {
        this.serialNumber = sn;
    }

    public Date getDateAdded( ) {
        return dateAdded;
    }

    /**
     * The caller's Date object itself is kept, so later changes to that Date show through
     * getDateAdded; setDateExpires behaves the same way.
     */
    public void setDateAdded( final Date d ) {
        this.dateAdded = d;
    }

    public Date getDateExpires( ) {
        return dateExpires;
    }

    public void setDateExpires( final Date d ) {
        this.dateExpires = d;
    }

    public String getFeature( ) {
        return feature;
    }

    public void setFeature( final String f ) {
        this.feature = f;
    }

    public String getProductId( ) {
        return productId;
    }

    public void setProductId( final String p ) {
        this.productId = p;
    }

    public boolean getIsDemoMode( ) {
        return isDemoMode;
    }

    public void setIsDemoMode( final boolean b ) {
        this.isDemoMode = b;
    }

    public boolean getIsExpiredLicense( ) {
        return isExpiredLicense;
    }

    public void setIsExpiredLicense( final boolean b ) {
        this.isExpiredLicense = b;
    }

    public int getNumSeats( ) {
        return numSeats;
    }

    /**
     * Any int is accepted, including zero and negative counts.
     */
    public void setNumSeats( final int n ) {
        this.numSeats = n;
    }

    public String getPlatform( ) {
        return platform;
    }

    public void setPlatform( final String p ) {
        this.platform = p;
    }

    public String getVersion( ) {
        return version;
    }

    public void setVersion( final String v ) {
        this.version = v;
    }
}
