/*
 * Holds one value as either a hex string or a byte array and works out the other form lazily on
 * first request, caching it in the matching field. Each getter converts only while its own field
 * is null, so each form is built at most once per instance and then reused.
 */
package dalveza.esp.util;

public class HexByteString
    {
    String hexString;
    byte[] byteArray;

    public HexByteString(String hexString)
        {
        this.hexString = hexString;
        }

    public HexByteString(byte[] byteArray)
        {
        this.byteArray = byteArray;
        }

    String getHexString()
        {
        if (hexString == null)
            {
            makeHexString();
            }
        return hexString;
        }

    byte[] getByteArray()
        {
        if (byteArray == null)
            {
            makeByteArray();
            }
        return byteArray;
        }

    private void makeHexString()
        {
        if (byteArray == null)
            {
            hexString = null;
            }
        else
            {
            if (hexString == null)
                {
                StringBuffer buf = new StringBuffer();
                for (byte b : byteArray)
                    {
                    // Masking with 0xFF turns a negative byte into 0–255, so (byte)0xf7 gives "f7"
                    // rather than "fffffff7". A single digit such as 5 is padded to "05", and the
                    // output is lowercase.
                    String s = Integer.toHexString(b & 0xFF);
                    if (s.length() == 1)
                        {
                        buf.append("0");
                        }
                    buf.append(s);
                    }
                hexString = buf.toString();
                }
            }
        }

    private void makeByteArray()
        {
        if (hexString == null)
            {
            byteArray = null;
            }
        else
            {
            if (byteArray == null)
                {
                // An empty or one-character string yields an empty array. Otherwise the array
                // holds length / 2 bytes and an odd trailing character is dropped, so "f70" gives
                // one byte.
                if (hexString.length() < 2)
                    {
                    byteArray = new byte[0];
                    }
                else
                    {
                    byte[] tempArray = new byte[hexString.length() / 2];
                    int offset = 0;
                    int singleByteStringLength = 2;
                    for (offset = 0; offset + singleByteStringLength <= hexString.length(); offset += singleByteStringLength)
                        {
                        String substr = hexString.substring(offset, offset + singleByteStringLength);
                        tempArray[offset/2] = (byte) (Integer.parseInt(substr, 16) & 0xFF);
                        }
                    byteArray = tempArray;
                    }
                }
            }
        }
    }
