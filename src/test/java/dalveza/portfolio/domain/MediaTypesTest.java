/*
 * Checks MediaTypes' extension lookups against the PreviewFileExtensions.properties of the server
 * home that ServerHome.get prepares. The cases show that an upper-case MP3 is accepted as audio,
 * that the categories are kept apart (mp3 is audio but not video), that null is not supported, and
 * that the document text limit is 1000000 characters.
 */
package dalveza.portfolio.domain;

import dalveza.portfolio.util.ServerHome;

import junit.framework.TestCase;

/**
 * MediaTypes from the PreviewFileExtensions.properties that scripts/make-server-home.sh writes.
 */
public class MediaTypesTest extends TestCase {

    public void testExtensionSetsFromTheServerHome() throws Exception {
        ServerHome.get();
        assertTrue(MediaTypes.isAudioExtension("MP3"));
        assertTrue(MediaTypes.isVideoExtension("mov"));
        assertFalse(MediaTypes.isVideoExtension("mp3"));
        assertTrue(MediaTypes.isCameraRawExtension("cr2"));
        // raw files are previewed, audio and video are transcoded and have no derivatives
        assertTrue(MediaTypes.isExtensionSupported("cr2"));
        assertTrue(MediaTypes.isExtensionSupportedForTranscode("wav"));
        assertFalse(MediaTypes.isExtensionSupportedForTranscode("jpg"));
        // Both a video extension and svg must count as unsupported for derivatives.
        assertTrue(MediaTypes.isUnsupportedDerivativeExtension("mp4"));
        assertTrue(MediaTypes.isUnsupportedDerivativeExtension("svg"));
        assertTrue(MediaTypes.isOfficeExtension("docx"));
        assertTrue(MediaTypes.isExtensionSupportedForMetadataEmbedding("tif"));
        assertTrue(MediaTypes.isSimpleRasterExtension("png"));
        assertTrue(MediaTypes.isDocumentTextExtension("pdf"));
        assertTrue(MediaTypes.isPlainTextExtension("csv"));
        assertFalse(MediaTypes.isExtensionSupported(null));
        assertEquals(1000000, MediaTypes.getDocumentTextCharacterLimit());
    }
}
