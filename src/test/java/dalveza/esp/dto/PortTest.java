/*
 * Checks isLegal just inside and just outside 1..65535, and checks that twelve randomAvailable
 * calls each return a legal port.
 */
package dalveza.esp.dto;

import junit.framework.TestCase;

public class PortTest extends TestCase {

    public void testIsLegal() {
        for ( final int i : new int[] { -1, 0, 65536 } ) {
            assertFalse( Port.isLegal(i));
        }
        for ( final int i : new int[] { 1, 2, 65534, 65535 } ) {
            assertTrue( Port.isLegal(i));
        }
    }

    public void testRandomAvail() {
        for ( int i = 0; i < 12; i++) {
            final int port = Port.randomAvailable();
            assertTrue( Port.isLegal(port));
        }
    }
}
