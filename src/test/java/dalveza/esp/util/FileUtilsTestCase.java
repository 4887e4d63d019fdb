/*
 * Checks FileUtils.makeTempFilename output against its length limit and the characters Windows
 * forbids, and checks formatFilesize's unit choice, rounding and handling of bad input.
 */
package dalveza.esp.util;

import junit.framework.TestCase;

public class FileUtilsTestCase extends TestCase
    {
    public void examineTempFilename(String tempName)
        {
        assertTrue("tempName length is zero", tempName.length() > 0);
        assertTrue("tempName length is too long", tempName.length() <= FileUtils.kMaxTempFilenameLength);

        char illegalCharacters[] = { '\\', '/', ':', '*', '?', '\"', '<', '>', '|' };
        for (char c : illegalCharacters)
            {
            // Base64 output can contain '/', but makeTempFilename replaces it with '-'. '+' can
            // still appear and is not on this list.
            assertTrue("tempName contained illegal character "+c, tempName.indexOf(c) == -1);
            }
        }

    public void testMakeTempFilename()
        {
        for (int i = 0; i < 20; i++)
            {
            // A nine-character prefix plus 22 random characters gives exactly
            // kMaxTempFilenameLength, 31; twenty runs vary the random part.
            String fileName = FileUtils.makeTempFilename("123456789");
            examineTempFilename(fileName);
            }
        }

    public void testFilesizeFormatter()
        {
        // Check the boundary conditions
        assertEquals("0 B", FileUtils.formatFilesize("0"));
        assertEquals("1 B", FileUtils.formatFilesize("1.023"));
        assertEquals("1 B", FileUtils.formatFilesize("1.024"));
        assertEquals("1 B", FileUtils.formatFilesize("1.025"));
        // NumberFormat rounds half-even, so 5.5 shows as 6. The expected strings assume a default
        // locale whose decimal separator is a dot.
        assertEquals("6 B", FileUtils.formatFilesize("5.5"));

        // Change to KBs
        assertEquals("1 KB", FileUtils.formatFilesize("1048.576"));
        assertEquals("2 KB", FileUtils.formatFilesize("1648.575"));
        assertEquals("9 KB", FileUtils.formatFilesize("9081"));

        // Change to MBs
        assertEquals("1 MB", FileUtils.formatFilesize("1073741.824"));
        assertEquals("1.2 MB", FileUtils.formatFilesize("1273741.824"));
        // 10737418.24 / 1048576 = 10.24, which is above MB and so gets one fraction digit: 10.2.
        assertEquals("10.2 MB", FileUtils.formatFilesize("10737418.240"));

        // Check bad input
        assertEquals("", FileUtils.formatFilesize("Garbage input"));
        assertEquals("", FileUtils.formatFilesize(""));
        assertEquals("", FileUtils.formatFilesize(null));
        }
    }
