/*
 * Checks that LicenseUtils.sortSerialNumbers reorders a list in place, keeps every entry, and puts
 * the expected serial number first whatever the input order.
 */
package dalveza.portfolio.license;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class LicenseUtilsTest extends TestCase
{
    private static String DEMO_SN = "PDXX-0000-XXXX-XXXX-XXXX-XXXX";
    private static String GOOD_LITE_SN = "PSXX-0000-XXXX-XXXX-XXXX-XXXX";
    private static String NP_SN = "NPXX-0000-XXXX-XXXX-XXXX-XXXX";
    private static String USERS_SN = "PCXX-0000-XXXX-XXXX-XXXX-XXXX";

    public void testSortSerialNumbers()
    {
        List<String> sns1 = new ArrayList<>();
        List<String> sns2 = new ArrayList<>();
        List<String> sns3 = new ArrayList<>();
        List<String> sns4 = new ArrayList<>();
        sns1.addAll(Arrays.asList(GOOD_LITE_SN, USERS_SN, NP_SN));
        LicenseUtils.sortSerialNumbers(sns1);

        assertEquals(GOOD_LITE_SN, sns1.get(0));
        assertEquals(3, sns1.size());

        sns2.addAll(Arrays.asList(USERS_SN, NP_SN, GOOD_LITE_SN));
        LicenseUtils.sortSerialNumbers(sns2);
        assertEquals(GOOD_LITE_SN, sns2.get(0));
        assertEquals(3, sns2.size());

        // "PC" sorts before "PD" alphabetically, so DEMO_SN can come first only if the
        // main-product check ranks it above USERS_SN.
        sns3.addAll(Arrays.asList(USERS_SN, DEMO_SN));
        LicenseUtils.sortSerialNumbers(sns3);
        assertEquals(DEMO_SN, sns3.get(0));
        assertEquals(2, sns3.size());

        // An empty list must sort without error and stay empty.
        sns4.addAll(Arrays.asList(new String[0]));
        LicenseUtils.sortSerialNumbers(sns4);
        assertEquals(0, sns4.size());
    }
}
