/*
 * Checks serial-number parsing by building a License from each fixture string under a chosen
 * Toolbox4Implementation mode. The fields read back (serial, seats, version, product name,
 * platform) are then compared with the expected ones through the TestLicenseStructure value class.
 * Fixtures are grouped into one array per mode: eOnyx, eOriginalSpec and eEither. A checksum test
 * expects one serial to parse and the same serial with a different two-letter prefix to be
 * rejected. A last test only requires a list of serials to parse without an exception.
 */
package dalveza.esp.license;

import dalveza.esp.exception.SerialNumberException;

import junit.framework.TestCase;

/**
 * JUnit test cases for the SerialNumber and Platform classes contained in this package.
 */
public class SerialNumberTest extends TestCase {
    /**
     * Arguments are the serial, expected seat count, expected version as an int, expected
     * ProductId constant name and expected platform constant name. The names are compared against
     * the enum name() strings.
     */
    TestLicenseStructure t1 = new TestLicenseStructure("TPXE-010E-BQTR-UCIW-RTAJ-BJBT", 50, 10, "FontServer", "Crossplatform");
    TestLicenseStructure t2 = new TestLicenseStructure("TLXE-010E-BTQB-ERDA-NETY-ZJFL", 10, 10, "FontServerLite", "Crossplatform");
    TestLicenseStructure t3 = new TestLicenseStructure("TPXI-010E-ANCB-YBOQ-WTIL-RFRW", 300, 10, "FontServer", "Crossplatform");

    TestLicenseStructure dbSql1 = new TestLicenseStructure("TMXF-010E-BCOB-NRVA-EASP-CFPW", 1, 10, "FontServerSqlServer", "Crossplatform");
    TestLicenseStructure dbSql2 = new TestLicenseStructure("TMXE-010E-ATDB-XBPR-CSZI-RDAF", 1, 10, "FontServerSqlServer", "Crossplatform");

    TestLicenseStructure ldap1 = new TestLicenseStructure("TPXE-010E-BLJB-YBRA-UAWN-CUCT", 1, 10, "FontServerLdap", "Crossplatform");
    TestLicenseStructure ldap2 = new TestLicenseStructure("TPXF-010E-BMHB-KXRA-UAMI-IFCS", 1, 10, "FontServerLdap", "Crossplatform");

    TestLicenseStructure demo1 = new TestLicenseStructure("TPAE-010E-ADBB-SBMH-ISHG-RREP", 100, 10, "FontServer", "Demo30Day");
    TestLicenseStructure demo2 = new TestLicenseStructure("TLAE-010E-BHIB-HMRA-SEGN-GXZR", 10, 10, "FontServerLite", "Demo30Day");
    TestLicenseStructure demo3 = new TestLicenseStructure("TPBE-010E-BBHB-LERA-SEGD-IVIN", 100, 10, "FontServer", "Demo60Day");
    TestLicenseStructure demo4 = new TestLicenseStructure("TLBE-010E-AJAB-YBXF-ZSMU-RYEG", 10, 10, "FontServerLite", "Demo60Day");
    TestLicenseStructure demo5 = new TestLicenseStructure("TPCE-010E-BDPB-KRYA-AESB-INAG", 100, 10, "FontServer", "Demo90Day");
    TestLicenseStructure demo6 = new TestLicenseStructure("TPCE-010E-BDPB-NRYA-AESX-IDAH", 100, 10, "FontServer", "Demo90Day");
    TestLicenseStructure demo7 = new TestLicenseStructure("TPCE-010E-BOJB-QYRA-SEAP-ERIA", 100, 10, "FontServer", "Demo90Day");
    TestLicenseStructure demo8 = new TestLicenseStructure("TPCE-010E-BUPB-QRYA-AESW-ICAI", 100, 10, "FontServer", "Demo90Day");
    TestLicenseStructure demo9 = new TestLicenseStructure("TPCE-010E-BZPB-FRYA-AESZ-IRAF", 100, 10, "FontServer", "Demo90Day");

    /**
     * These fixtures are parsed with eOnyx only.
     */
    TestLicenseStructure[] testLicenseStructuresOnyx = new TestLicenseStructure[] {
    		demo1, demo2, demo3, demo4, demo5, demo6, demo7, demo8, demo9, dbSql1, dbSql2, t1, t2, t3 };

    TestLicenseStructure psxe010f = new TestLicenseStructure("PSXE-010E-AUPA-KAYA-PAAL-CHZS", 1, 10, "PortfolioStudio", "Crossplatform");
    TestLicenseStructure psae010f = new TestLicenseStructure("PSAE-010E-AWIA-XOAA-AAIK-RQCB", 1, 10, "PortfolioStudio", "Demo30Day");
    TestLicenseStructure ppae010f = new TestLicenseStructure("PPXU-020E-ARLW-GCTA-SARS-RACQ", 1, 20, "PortfolioServer", "Crossplatform");
    /**
     * These fixtures are parsed with eOriginalSpec only.
     */
    TestLicenseStructure[] testLicenseStructuresOriginalSpec = new TestLicenseStructure[] { psxe010f, ppae010f, psae010f };

    /**
     * Both entries also appear in a per-mode array, so these check that the same serials still
     * parse under eEither.
     */
    TestLicenseStructure[] testLicenseStructuresBoth = new TestLicenseStructure[] { t1, psxe010f };


    /**
     * Builds the License, converts it back into a TestLicenseStructure and compares all five
     * fields via equals. A SerialNumberException becomes a test failure naming the serial, while
     * other exceptions propagate and error the test.
     */
    protected void parseSerialNumber(TestLicenseStructure testLicenseStructure, SerialNumber.Toolbox4Implementation tb4impl) {
        try {
            License actualLicense = new License(testLicenseStructure.sn,tb4impl);
            TestLicenseStructure licenseStructure = new TestLicenseStructure(actualLicense);
            if (!testLicenseStructure.equals(licenseStructure))
                fail("Expected the following license structures to be identical: " + licenseStructure + " " + testLicenseStructure);
        } catch (SerialNumberException e) {
            e.printStackTrace();
            // The stack trace is printed first, so the parse error's cause is visible alongside
            // the failure.
            fail("Failed to parse serial number: " + testLicenseStructure.sn);
        }
    }

    /**
     * Test serial number parsing.
     */
    public void testParseSerialNumber() {
        // Parse each of the data elements defined above to see if the serial number parsing code works.

        // First make sure the onyx logic works...
        for (TestLicenseStructure testLicenseStructure : testLicenseStructuresOnyx)
            parseSerialNumber(testLicenseStructure, SerialNumber.Toolbox4Implementation.eOnyx);

        // Now make sure the original spec logic works
        for (TestLicenseStructure testLicenseStructure : testLicenseStructuresOriginalSpec)
            parseSerialNumber(testLicenseStructure, SerialNumber.Toolbox4Implementation.eOriginalSpec);

        // Make sure it works for both implementations
        for (TestLicenseStructure testLicenseStructure : testLicenseStructuresBoth)
            parseSerialNumber(testLicenseStructure, SerialNumber.Toolbox4Implementation.eEither);

    }


    /**
     * JUnit a single checksum test case.
     */
    public void testSerialNumberChecksum() {
        // Only the first two letters differ between the two attempts; the suffix is shared.
        String proPrefix = "TP";
        String litePrefix = "TL";
        String serialNumberSuffix = "XE-010E-BQTR-UCIW-RTAJ-BJBT";
        SerialNumber sn = null;
        try {
            // The "TP" form must parse; an exception here fails the test immediately.
            sn = new SerialNumber(proPrefix + serialNumberSuffix);
        } catch (SerialNumberException e) {
            fail("Failed to parse serial number " + e);
        }
        try {
            sn = new SerialNumber(litePrefix + serialNumberSuffix);
            // Reached only if the constructor accepted the "TL" form. fail throws an
            // AssertionFailedError, which is not a SerialNumberException, so the catch below
            // cannot swallow it.
            fail("Incorrectly successfully parsed bad serial");
        } catch (SerialNumberException e) {
            // Expected
        }
    }

    /**
     * Holds the five fields that equals, hashCode and toString use. It is an inner class, so each
     * instance is tied to the enclosing test.
     */
    public class TestLicenseStructure {
        public String sn;
        public int numSeats;
        public int version;
        public String productID;
        public String platform;

        public TestLicenseStructure(String sn, int numSeats, int version, String productID, String platform) {
            this.sn = sn;
            this.numSeats = numSeats;
            this.version = version;
            this.productID = productID;
            this.platform = platform;
        }

        public TestLicenseStructure(License license) {
            this.sn = license.getSerialNumber();
            this.numSeats = license.getNumSeats();
            // getVersion returns a String that is parsed to compare with the int fixture. A
            // non-numeric value throws NumberFormatException, which parseSerialNumber does not
            // catch.
            this.version = Integer.parseInt(license.getVersion());
            // For example, ProductId.FontServerLite gives "FontServerLite", which matches the
            // fixture strings.
            this.productID = license.getProductId().name();
            this.platform = license.getPlatform().name();
        }

        @Override
        public int hashCode() {
            // Starts at 1, and for each of the five fields multiplies by 31 and adds that field's
            // hash, with null fields counting as 0. Equal structures therefore hash equally.
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + numSeats;
            result = PRIME * result + ((platform == null) ? 0 : platform.hashCode());
            result = PRIME * result + ((productID == null) ? 0 : productID.hashCode());
            result = PRIME * result + ((sn == null) ? 0 : sn.hashCode());
            result = PRIME * result + version;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            // An exact class match is required, so only another TestLicenseStructure can be equal.
            if (getClass() != obj.getClass()) return false;
            final TestLicenseStructure other = (TestLicenseStructure) obj;
            if (numSeats != other.numSeats) return false;
            if (platform == null) {
                if (other.platform != null) return false;
            } else if (!platform.equals(other.platform)) return false;
            if (productID == null) {
                if (other.productID != null) return false;
            } else if (!productID.equals(other.productID)) return false;
            if (sn == null) {
                if (other.sn != null) return false;
            } else if (!sn.equals(other.sn)) return false;
            return (version == other.version);
        }

        @Override
        public String toString() {
            // Printed in the failure message, with fields in constructor order separated by
            // spaces.
            return this.sn + " " + this.numSeats + " " + this.version + " " + this.productID + " " + this.platform;
        }
    }
    
    /**
     * Tests that some problematic serial numbers parse without error.
     */
    public void testWonkySN() {
    	// These serials only have to parse; their parsed fields are not checked.
    	String [] problemSNs = {
    		"TDXI-010E-BEYC-CAKK-RSAP-BHZA",
    		"TLCE-010E-ACAB-VBGK-ZSCG-RZEZ",
    		"TLCE-010E-APAB-PBGJ-ZSCJ-RMEZ",
    		"TLCI-010E-AGEB-NBAP-ZSSF-RFEZ",
    		"TLXG-010F-APGB-CBGG-ZSUX-RYEY",
    		"TPCG-010E-BDMB-WRZA-WOSX-NPSS",
    		"TPCG-010E-BIPB-HRZA-WCSP-PNSU",
    		"TPCG-010E-BRPB-ZRZE-WYSI-IKST",
    		"TPCG-010E-BWMB-CRZA-WASV-VPSR"
    	};
    	
    	// fail throws, so the first serial that is rejected stops the loop and later ones are not
    	// tried.
    	for(String problemSN : problemSNs) {
	    	try {
				new SerialNumber(problemSN);
			} catch (SerialNumberException e) {
				e.printStackTrace();
			    fail();
			}
    	}
    }
}
