/*
 * Round-trips GeneralInfo through its XML form and reads the wrapped form that the engine returns
 * for batches.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import junit.framework.TestCase;

public class GeneralInfoTest extends TestCase {

    public void testRoundTripAndBatchForm() throws Exception {
        GeneralInfo info = new GeneralInfo();
        info.width = 640;
        info.height = 480;
        info.hres = 300.0;
        info.vres = 150.5;
        info.colorspace = GeneralInfo.kColorspace_CMYK;
        info.numberOfBands = 4;
        info.nimages = 2;
        info.bitDepth = 16;

        GeneralInfo read = new GeneralInfo();
        read.fromXml(info.toXml());
        // Comparing two serialisations, rather than single fields, checks every attribute at once,
        // including the fractional vres of 150.5.
        assertEquals(info.toXml(), read.toXml());

        // the engine's batch answer wraps the element; bands and bit depth may be left out
        read.fromXml("<infos><info width=\"1\" height=\"2\" hres=\"72.0\" vres=\"72.0\" colorspace=\"Grayscale\" nimages=\"1\"/></infos>");
        // Attributes missing from the input come out as 0 in numbands and bitdepth.
        assertEquals("<info width=\"1\" height=\"2\" hres=\"72.0\" vres=\"72.0\" colorspace=\"Grayscale\" numbands=\"0\""
            + " bitdepth=\"0\" nimages=\"1\"/>", read.toXml());
    }
}
