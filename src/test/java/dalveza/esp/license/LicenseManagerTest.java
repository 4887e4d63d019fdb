/*
 * Exercises LicenseManager's adding and deleting of serial numbers and its main-product check.
 * setUp gives each test a fresh manager that stores its ball file as "testFile" in the working
 * directory and keeps demo cookies in the system temp directory, clearing them first. tearDown
 * deletes the ball file. Each test that expects rejection returns from inside its catch of
 * SerialNumberException and otherwise reaches fail.
 */
package dalveza.esp.license;

import dalveza.esp.exception.SerialNumberException;

import java.io.File;

import junit.framework.TestCase;

/**
 * Unit tests for the {@link LicenseManager} class
 */
public class LicenseManagerTest extends TestCase {

    /**
     * Holds the same literal as GOOD_LITE_SN, so the add and delete tests use the lite serial.
     */
    public static String GOOD_SN = "TLXE-020E-BPIB-LVRA-SEAO-UGZN";
    public static String BAD_SN = "haha-haha-haha-haha-haha-haha";

    static String GOOD_PRO_SN = "TPXE-020E-AGFB-CBKT-IITM-RREB";
    static String GOOD_LITE_SN = "TLXE-020E-BPIB-LVRA-SEAO-UGZN";

    public File tempBallFile;
    public LicenseManager licenseManager;

    public void setUp(){
        this.tempBallFile = new File("testFile");
        try {
            licenseManager = new LicenseManager();
        }
        catch (Exception e) {
            e.printStackTrace();
            fail ("exception getting license manager");
        }
        licenseManager.setLicenseBallFile(tempBallFile);
        licenseManager.setDemoCookieDirectory (System.getProperty("java.io.tmpdir"));
        // Clears cookie files left by earlier tests in the same VM, so demo state does not carry
        // from one test into the next.
        licenseManager.deleteDemoCookieFiles();
    }

    protected void tearDown() throws Exception {
        // Removes the ball file so the next test's manager starts without stored serial numbers.
        this.tempBallFile.delete();
    }

    public void testAddBadSN() {

        try {
            licenseManager.addSerialNumber(BAD_SN);
        }
        catch (SerialNumberException ex) {
            return;
        }
        fail ("Did not get expected exception");
    }

    public void testAddNullSN() {
        try {
            licenseManager.addSerialNumber(null);
        }
        catch (SerialNumberException ex) {
            return;
        }
        fail ("Did not get expected exception");
    }

    public void testDeleteBadSerialNumber()
    {
        try {
            licenseManager.deleteSerialNumber(BAD_SN);
        }
        catch (SerialNumberException ex) {
            return;
        }
        fail ("Did not get expected exception");
    }

    public void testDeleteNullSerialNumber()
    {
        try {
            licenseManager.deleteSerialNumber(null);
        }
        catch (SerialNumberException ex) {
            return;
        }
        fail ("Did not get expected exception");
    }

    public void testAddGoodSerialNumber()
    {
        try {
            licenseManager.addSerialNumber(GOOD_SN);
        }
        catch (SerialNumberException ex) {
            fail ("Error adding serial number " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * The delete runs on the same manager right after the add, so it removes an entry that exists.
     */
    public void testDeleteGoodSerialNumber()
    {
        try {
            licenseManager.addSerialNumber(GOOD_SN);
        }
        catch (SerialNumberException ex) {
            fail ("Error adding serial number " + ex);
            ex.printStackTrace();
        }

        try {
            licenseManager.deleteSerialNumber(GOOD_SN);
        }
        catch (SerialNumberException ex) {
            fail ("Error removing serial number " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Licenses are built directly rather than added to the manager, so this checks only how the
     * manager classifies the pro and lite product ids.
     */
    public void testIsMainProduct() {
        try {
            License l1 = new License(GOOD_PRO_SN);
            License l2 = new License(GOOD_LITE_SN);

            assertTrue (licenseManager.isMainProduct(l1.getProductId()));
            assertTrue (licenseManager.isMainProduct(l2.getProductId()));
        }
        catch (SerialNumberException e) {
            fail();
        }
    }
}
