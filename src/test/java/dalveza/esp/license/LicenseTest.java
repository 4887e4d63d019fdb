/*
 * Checks License parsing, copying of the date added, feature override, equality, product
 * comparison, toString content and the demo day countdown, including rounding and expiry. Each
 * test builds its own License from a fixed serial and fails if construction throws where it should
 * succeed. The timing tests sleep one second so that the timestamps compared are strictly ordered.
 */
package dalveza.esp.license;

import dalveza.esp.exception.SerialNumberException;

import java.util.Date;

import junit.framework.TestCase;

public class LicenseTest extends TestCase {

    static String GOOD_PRO_SN = "TPXE-010E-BQTR-UCIW-RTAJ-BJBT"; 
    static String GOOD_LITE_SN = "TLXE-010E-BTQB-ERDA-NETY-ZJFL"; 
    static String GOOD_DEMO30_SN = "PIAE-090F-AXGB-JQGN-CNKA-OZAV"; 
    static String FEATURE = "SOME FEATURE";
    
    public void testLicense() {
        License l = null;
        try {
            l = new License(GOOD_PRO_SN);
        }
        catch (Exception e) {
            fail ("Unexpected IllegalSerialNumberException");
        }

        assertEquals (l.getSerialNumber(), GOOD_PRO_SN);
    }

    /**
     * A null serial must be rejected by the null check in License before any parsing.
     */
    public void testLicenseNullSN() {
        try {
            new License(null);
        }
        catch (SerialNumberException ex) {
            return;
        }
        catch (Exception e) {
            fail ("Expected IllegalSerialNumberException");
        }

        fail ("Expected IllegalSerialNumberException");
    }

    public void testGetFeature() {
        License l = null;
        try {
            l = new License(GOOD_PRO_SN);
        }
        catch (Exception e) {
            fail ("Unexpected IllegalSerialNumberException");
        }

        // setFeature is protected, so this call works only because the test shares License's
        // package.
        l.setFeature (FEATURE);
        assertEquals (l.getFeature(), FEATURE);
    }

    public void testGetDateAdded() throws InterruptedException {
        Date oldDate = new Date (System.currentTimeMillis());
        License l = null;
        Thread.sleep (1000);

        try {
            l = new License(GOOD_PRO_SN);
        }
        catch (Exception e) {
            fail ("Unexpected IllegalSerialNumberException");
        }

        Date dateAdded = l.getDateAdded();
        assert (dateAdded.after(oldDate));
        Thread.sleep (1000);
        assert (dateAdded.before(new Date (System.currentTimeMillis())));
    }

    /**
     * Mutates the Date returned by getDateAdded. A second read must still be earlier than now,
     * which holds only because getDateAdded returns a copy and the sleep put one second between
     * creation and now.
     */
    public void testModifyDateAdded() throws InterruptedException {
        License l = null;

        try {
            l = new License(GOOD_PRO_SN);
        }
        catch (Exception e) {
            fail ("Unexpected IllegalSerialNumberException");
        }

        Thread.sleep (1000);
        Date dateAdded = l.getDateAdded();
        Date now = new Date (System.currentTimeMillis());

        // modify the date ...
        dateAdded.setTime (now.getTime());

        // Now use the date again ...
        Date dateAdded2 = l.getDateAdded();
        assert (dateAdded2.getTime() < now.getTime());
    }

    /**
     * The two licenses are created at slightly different times but are still equal, because equals
     * compares only serial numbers.
     */
    public void testEquals()
    {
        try {
            License l1 = new License(GOOD_PRO_SN);
            License l2 = new License(GOOD_PRO_SN);
            assertTrue (l1.equals(l2));
        }
        catch (SerialNumberException e) {
            fail();
        }
    }

    public void testIsSameProduct()
    {
        try {
            License l1 = new License(GOOD_PRO_SN);
            License l2 = new License(GOOD_PRO_SN);
            assertTrue (l1.isSameProduct(l2));
        }
        catch (SerialNumberException e) {
            fail();
        }
    }

    public void testToString() {
        try {
            License l1 = new License(GOOD_PRO_SN);
            String s = l1.toString();
            assertTrue (s.indexOf(GOOD_PRO_SN) != -1);
        }
        catch (SerialNumberException e) {
            fail();
        }
    }

    public void testDemoLicense()
    {
        License l = null;
        try {
            l = new License(GOOD_DEMO30_SN);
        }
        catch (Exception e) {
            fail ("Unexpected IllegalSerialNumberException");
        }

        assertEquals (l.getSerialNumber(), GOOD_DEMO30_SN);
        assertEquals (l.isDemoMode(), true);
        // Just after creation slightly less than 30 days remain, and the round-up in
        // getDaysRemaining turns that into exactly 30.
        assertTrue (l.getDaysRemaining() == 30);
    }

    public void testExpiredDemoLicense()
    {
        License l = null;
        try {
            // The 1000l literal forces long arithmetic, because 31 × 86,400,000 = 2,678,400,000 is
            // beyond the int maximum of 2,147,483,647.
            long k31DaysAgo = new Date().getTime() - (31 * 24 * 60 * 60 * 1000l);
            l = new License(GOOD_DEMO30_SN, new Date(k31DaysAgo));
        }
        catch (Exception e) {
            fail ("Unexpected IllegalSerialNumberException");
        }

        assertEquals (l.getSerialNumber(), GOOD_DEMO30_SN);
        assertEquals (l.isDemoMode(), true);
        // Added 31 days ago with a 30-day length, the expiry is one day past, so the remaining
        // milliseconds are negative and getDaysRemaining returns 0.
        assertTrue (l.getDaysRemaining() == 0);
    }    
}
