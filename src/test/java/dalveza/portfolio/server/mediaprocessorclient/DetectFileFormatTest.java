/*
 * Writes short byte headers to temporary files and checks the Format that DetectFileFormat.detect
 * reports for each, plus Unknown for an empty file and for a missing path. Each case pairs file
 * content with its expected Format, and the temp directory is deleted in finally whatever the
 * outcome.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import dalveza.portfolio.server.mediaprocessorclient.DetectFileFormat.Format;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

public class DetectFileFormatTest extends TestCase {

    /**
     * Each Integer becomes the single char with that code. ISO-8859-1 maps chars 0 to 255
     * one-to-one onto bytes, so 0xFF stays the single byte 0xFF instead of becoming a multi-byte
     * sequence.
     */
    private static byte[] bytes(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            sb.append(p instanceof Integer ? String.valueOf((char) (int) (Integer) p) : p);
        }
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public void testDetectsFormatsFromTheirHeaders() throws Exception {
        File dir = Files.createTempDirectory("formats").toFile();
        try {
            // A PostScript header without the EPSF marker is expected to be Unknown, and an XML
            // document whose root is Dimap_Document is expected to be MrSid, the same as the msid
            // header.
            Object[][] cases = {
                { bytes("II*", 0, "rest"), Format.TIFF },
                { bytes("MM", 0, "*", 0, 0, 0, 8, 0xBA, 0xB0, 0xAC, 0xBB), Format.CameraRaw },
                { bytes(0xFF, 0xD8, 0xFF, 0xE0), Format.JPEG },
                { bytes("GIF89a"), Format.GIF },
                { bytes("8BPS"), Format.PSD },
                { bytes("%PDF-1.4\n"), Format.PDF },
                { bytes("%!PS-Adobe-3.0 EPSF-3.0\n"), Format.EPS },
                { bytes("%!PS-Adobe-3.0\n"), Format.Unknown },
                { bytes(0, 0, "MMXPR3"), Format.Quark },
                { bytes("msid"), Format.MrSid },
                { bytes("<?xml version=\"1.0\"?><Dimap_Document>"), Format.MrSid },
                { bytes(0, 0, 0, 12, "jP  \r\n", 0x87, "\n"), Format.Jpeg2000 },
                { bytes(0xFF, 0x4F, 0xFF, 0x51), Format.JpegCodestream },
                { bytes(), Format.Unknown },
            };
            for (int i = 0; i < cases.length; i++) {
                File f = new File(dir, "f" + i);
                Files.write(f.toPath(), (byte[]) cases[i][0]);
                // The case index in the message names the entry that failed.
                assertEquals("case " + i, cases[i][1], DetectFileFormat.detect(f.getPath()));
            }
            // A path that does not exist yields Unknown rather than an exception.
            assertEquals(Format.Unknown, DetectFileFormat.detect(new File(dir, "missing").getPath()));
        } finally {
            FileUtils.deleteDirectory(dir);
        }
    }
}
