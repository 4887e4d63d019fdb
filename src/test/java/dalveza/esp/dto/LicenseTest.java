/*
 * Tests that a new License holds Java default values and that each setter's value comes back from
 * its matching getter. Each test builds a fresh License, so no state carries over between tests.
 */
package dalveza.esp.dto;

import dalveza.esp.util.EspTestCase;

import java.util.Date;

public class LicenseTest extends EspTestCase { 

    /****
    ### Constructor Tests
    ****/

    private static final String DUMMYSTRING = "foo";

    /**
     * License declares no constructor, so the implicit one leaves reference fields null, booleans
     * false and numSeats 0.
     */
    public void testConstructor() {
        final License license = new License();
        assertNotNull(license);
        assertNull(license.getSerialNumber());
        assertNull(license.getDateAdded());
        assertNull(license.getDateExpires());
        assertNull(license.getFeature());
        assertNull(license.getProductId());
        // The boolean result is boxed and compared with Boolean.FALSE through assertEquals.
        assertEquals(false, license.getIsDemoMode());
        assertEquals(0, license.getNumSeats());
        assertNull(license.getPlatform());
        assertNull(license.getVersion());
    }

    /****
    ### Set Tests
    ****/

     public void testSetSerialNumber() {
         final License license = new License();
         license.setSerialNumber("foo");
         assertEquals("foo", license.getSerialNumber());
     }
     
    /**
     * Created once when the class loads and shared by both date tests. Because License stores the
     * reference, the getters return this same instance, and assertEquals passes.
     */
    private static final Date DUMMYDATE = new Date();
    public void testSetDateAdded() {
         final License license = new License();
         license.setDateAdded(DUMMYDATE);
         assertEquals(DUMMYDATE, license.getDateAdded());
     }
     
    public void testSetDateExpires() {
         final License license = new License();
         license.setDateExpires(DUMMYDATE);
         assertEquals(DUMMYDATE, license.getDateExpires());
     }
     
     public void testSetFeature() {
         final License license = new License();
         license.setFeature("foo");
         assertEquals("foo", license.getFeature());
     }
     
     public void testSetProductId() {
         final License license = new License();
         license.setProductId("foo");
         assertEquals("foo", license.getProductId());
     }
     
     /**
      * The flag is toggled both ways, so a setter that only ever stored true would fail the second
      * assertion.
      */
     public void testSetIsDemoMode() {
         final License license = new License();
         license.setIsDemoMode(true);
         assertEquals(true, license.getIsDemoMode());
         license.setIsDemoMode(false);
         assertEquals(false, license.getIsDemoMode());
     }
     
     public void testSetNumSeats() {
         final License license = new License();
         license.setNumSeats(1);
         assertEquals(1, license.getNumSeats());
         license.setNumSeats(100);
         assertEquals(100, license.getNumSeats());
         // A negative count is stored and returned unchanged, which the test expects.
         license.setNumSeats(-5);
         assertEquals(-5, license.getNumSeats());
     }
     
     public void testSetPlatform() {
         final License license = new License();
         license.setPlatform("foo");
         assertEquals("foo", license.getPlatform());
     }
     
     public void testSetVersion() {
         final License license = new License();
         license.setVersion("foo");
         assertEquals("foo", license.getVersion());
     }
     
}
