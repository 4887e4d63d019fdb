package dalveza.esp.license;

import dalveza.esp.exception.SerialNumberException;

/**
 * Reads the seats, demo flag, product, platform and version that a serial number carries. The
 * scheme that verifies a serial and encodes those values is not part of this code, so every serial
 * is refused: no instance is ever made and no serial passes by its format.
 */
public class SerialNumber {

    /**
     * The variants of the verification scheme a caller may ask for.
     */
    public enum Toolbox4Implementation {
        eOnyx,
        eOriginalSpec,
        eEither
    }

    /**
     * These fields keep their Java defaults: 0, false and null.
     */
    private int numberOfSeats;
    private boolean demoMode;
    private ProductId productId;
    private Platform platform;
    private String version;

    public SerialNumber(String serialNumber) throws SerialNumberException {
        // Without a variant, eEither is asked for.
        this(serialNumber, Toolbox4Implementation.eEither);
    }

    public SerialNumber(String serialNumber, Toolbox4Implementation implementation) throws SerialNumberException {
        // Every call throws, whatever serial or variant is given, so no instance exists and the
        // getters are never reached.
        throw new SerialNumberException("Serial number refused: the scheme that verifies serial numbers is not part of this build.");
    }

    public int getNumberOfSeats() {
        return numberOfSeats;
    }

    public boolean isDemoMode() {
        return demoMode;
    }

    public ProductId getProductId() {
        return productId;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getVersion() {
        return version;
    }
}
