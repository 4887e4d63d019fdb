/*
 * Checks both HexByteString conversions on five-byte values, including a byte with the high bit
 * set and a zero byte that needs padding, plus a round trip from bytes to text and back.
 */
package dalveza.esp.util;

import junit.framework.TestCase;

public class HexByteStringTest extends TestCase
    {
    public void testHexByteStringString()
        {
        HexByteString hbs = new HexByteString("test");
        assertNotNull(hbs.getHexString());
        // The string is stored unchanged and never parsed, so "test" comes back even though it is
        // not hex.
        assertTrue(hbs.getHexString().equals("test"));
        }

    public void testHexByteStringByteArray()
        {
        byte[] bytes = new byte[] {(byte)0xf0, (byte)0x00, (byte)0x03, (byte)0x05, (byte)0x70};
        HexByteString hbs = new HexByteString(bytes);
        // byteArray was supplied, so no conversion runs and the stored array is returned.
        byte[] checkBytes = hbs.getByteArray();
        assertNotNull(checkBytes);
        assertTrue(checkBytes.length == bytes.length);
        for (int i = 0; i < bytes.length; i++)
            {
            assertTrue(checkBytes[i] == bytes[i]);
            }
        }

    public void testGetHexString()
        {
        byte[] bytes = new byte[] {(byte)0xf7, (byte)0x00, (byte)0x03, (byte)0x05, (byte)0x70};
        HexByteString hbs = new HexByteString(bytes);
        String s = hbs.getHexString();
        assertNotNull(s);
        // Compared ignoring case because Integer.toHexString produces lowercase digits; 0x00 must
        // appear as "00".
        assertTrue(s.equalsIgnoreCase("f700030570"));
        }

    public void testGetByteArray()
        {
        HexByteString hbs = new HexByteString("f700030570");
        byte[] bytes = hbs.getByteArray();
        assertNotNull(bytes);
        // Each character pair is parsed in base 16, "f7" giving 247, which casts to the same byte
        // as (byte)0xf7.
        byte[] checkBytes = new byte[] {(byte)0xf7, (byte)0x00, (byte)0x03, (byte)0x05, (byte)0x70};
        assertTrue(bytes.length == checkBytes.length);
        for (int i = 0; i < bytes.length; i++)
            {
            assertTrue(bytes[i] == checkBytes[i]);
            }
        }

    public void testRoundTripConversion()
        {
        String str = "f700030570";
        byte[] bytes = new byte[] {(byte)0xf7, (byte)0x00, (byte)0x03, (byte)0x05, (byte)0x70};
        HexByteString hbs = new HexByteString(bytes);
        String convertedString = hbs.getHexString();
        assertNotNull(convertedString);
        assertTrue(convertedString.equalsIgnoreCase(str));

        // Convert the hex string back to bytes and check that it yields the original array.
        HexByteString hbs2 = new HexByteString(convertedString);
        // hbs2 starts from text only, so these bytes come from makeByteArray parsing the string
        // produced above.
        byte[] convertedBytes = hbs2.getByteArray();
        assertNotNull(convertedBytes);
        assertTrue(convertedBytes.length == bytes.length);
        for (int i = 0; i < bytes.length; i++)
            {
            assertTrue(bytes[i] == convertedBytes[i]);
            }
        }
    }
