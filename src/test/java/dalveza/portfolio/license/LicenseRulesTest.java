/*
 * Checks LicenseUtils, License and PortfolioAdminFault on a server with no licence installed. The
 * tests cover mapping a serial's prefix to a product ID, the rule that an add-on needs an existing
 * main licence, the asset cap and feature checks with no licence, and how a SerialNumberException
 * becomes a fault message. faultMessage returns null when invalidSerialNumber does not throw,
 * which makes the assertEquals that uses it fail.
 */
package dalveza.portfolio.license;

import dalveza.esp.exception.SerialNumberException;
import dalveza.esp.license.License;
import dalveza.esp.license.ProductId;
import dalveza.portfolio.exception.PortfolioAdminFault;
import dalveza.portfolio.server.dto.FaultCode;
import dalveza.portfolio.util.DamEspException;

import java.util.Collections;

import junit.framework.TestCase;

/**
 * The licence rules that hold with no licence installed, as on a server whose serials are all
 * refused.
 */
public class LicenseRulesTest extends TestCase {

    public void testProductIdFromSerialPrefix() {
        // Leading spaces and lower case are tolerated, so " psxx-0000" maps to PortfolioStudio; an
        // unknown prefix or a one-character string maps to Unknown.
        assertEquals(ProductId.PortfolioStudio, LicenseUtils.getProductIdFromSerialNumber(" psxx-0000"));
        assertEquals(ProductId.Unknown, LicenseUtils.getProductIdFromSerialNumber("ZZXX-0000"));
        assertEquals(ProductId.Unknown, LicenseUtils.getProductIdFromSerialNumber("P"));
    }

    /**
     * The first licence must be a main product; once one is installed, any may follow.
     */
    public void testFirstLicenseMustBeMainProduct() throws Exception {
        LicenseUtils.checkLicenseCompatibility(Collections.<ProductId>emptyList(), ProductId.PortfolioServer);
        LicenseUtils.checkLicenseCompatibility(Collections.singletonList(ProductId.PortfolioServer), ProductId.NetPublish);
        try {
            LicenseUtils.checkLicenseCompatibility(Collections.<ProductId>emptyList(), ProductId.NetPublish);
            fail("add-on accepted as first licence");
        }
        catch (SerialNumberException e) {
            assertEquals("Existing Portfolio Server license required", e.getMessage());
        }
    }

    public void testNoLicenseReachesAssetCapHasNoMainLicenseNorSmartKeywords() throws Exception {
        // With no licence the cap counts as reached even at zero assets.
        assertTrue(LicenseUtils.isAssetCapReached(0));
        assertFalse(LicenseUtils.isLicensedForSmartKeywords());
        try {
            LicenseUtils.getAndValidateMainProductLicense();
            fail("main licence without a licence");
        }
        catch (DamEspException e) {
            // The failure carries the NotSerialized fault code, which callers can act on without
            // parsing the message.
            assertEquals(FaultCode.NotSerialized, e.getFaultCode());
        }
    }

    public void testInvalidSerialNumberFaults() {
        try {
            new License("PSXX-0000-XXXX-XXXX-XXXX-XXXX");
            fail("serial accepted");
        }
        catch (SerialNumberException refused) {
            // A serial that License refuses maps to the general invalid-serial message.
            assertEquals("Serial number is invalid.", faultMessage(refused));
        }
        // When the cause says the serial is not permitted, the fault message is taken from that
        // cause, without the detail after the colon.
        SerialNumberException notPermitted = new SerialNumberException("Refused", new SerialNumberException("Serial number is not permitted: X"));
        assertEquals("Serial number is not permitted", faultMessage(notPermitted));
    }

    private static String faultMessage(SerialNumberException sne) {
        try {
            PortfolioAdminFault.invalidSerialNumber(sne);
        }
        catch (PortfolioAdminFault f) {
            return f.getMessage();
        }
        return null;
    }
}
