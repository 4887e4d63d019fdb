package dalveza.esp.product;

import dalveza.esp.exception.SerialNumberException;
import dalveza.esp.license.LicenseManagerIF;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import junit.framework.TestCase;
import org.apache.commons.io.FileUtils;

public class LicenseManagerImplTest extends TestCase {

    /**
     * Adding a serial number: SerialNumber refuses it, so nothing is stored, the serial already in
     * the ball file is not taken either, the ball file is left as it was and no demo cookie is made.
     */
    public void testAddSerialNumberIsRefused() throws Exception {
        File dir = Files.createTempDirectory("licence").toFile();
        File ballFile = new File(dir, "licenses");
        // The ball file holds one serial line, and its bytes must be the same after the refused
        // add.
        String held = "PPXX-0000-XXXX-XXXX-XXXX-XXXX\n";
        Files.write(ballFile.toPath(), held.getBytes(StandardCharsets.UTF_8));
        // getInstance returns a shared instance, so the finally block puts back the ball file and
        // cookie directory for later tests.
        LicenseManagerIF lm = LicenseManagerImpl.getInstance();
        lm.setLicenseBallFile(ballFile);
        lm.setDemoCookieDirectory(dir.getPath());
        try {
            lm.addSerialNumber("PSXX-0000-XXXX-XXXX-XXXX-XXXX");
            fail("serial accepted");
        }
        catch (SerialNumberException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("refused"));
        }
        try {
            assertTrue(lm.getLicenses().isEmpty());
            assertEquals(held, new String(Files.readAllBytes(ballFile.toPath()), StandardCharsets.UTF_8));
            // Only the ball file may be in the folder; any other entry would be a demo cookie.
            assertEquals(1, dir.list().length);
        }
        finally {
            lm.setLicenseBallFile(null);
            lm.setDemoCookieDirectory(System.getProperty("java.io.tmpdir"));
            FileUtils.deleteDirectory(dir);
        }
    }
}
