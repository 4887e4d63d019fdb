/*
 * Checks that IconManager.getIconForFile returns the bytes of the bundled icon resource that
 * matches a path's extension, by comparing them with the resource read directly.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import dalveza.portfolio.util.ServerHome;

import java.io.InputStream;
import java.util.Arrays;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;

/**
 * IconManager's icon per extension, with the media types of the server home that
 * scripts/make-server-home.sh writes.
 */
public class IconManagerTest extends TestCase {

    private static byte[] icon(String name) throws Exception {
        // Names without a leading slash resolve relative to IconManager's package.
        try (InputStream in = IconManager.class.getResourceAsStream(name)) {
            return IOUtils.toByteArray(in);
        }
    }

    public void testIconPerExtension() throws Exception {
        // ServerHome.get() runs first so that the server home's media types are in place before
        // any lookup.
        ServerHome.get();
        // Extensions match regardless of case (MP3, CR2); a path with no extension, or a null
        // path, gets the generic icon.
        String[][] cases = {
            { "/music/song.MP3", "audio-icon.jpg" }, { "/film/clip.mov", "video-icon.jpg" },
            { "/photos/a.jpg", "image-icon.jpg" }, { "/raw/b.CR2", "image-icon.jpg" },
            { "/docs/c.txt", "generic-icon.jpg" }, { "/docs/noextension", "generic-icon.jpg" },
            { null, "generic-icon.jpg" },
        };
        for (String[] c : cases) {
            assertTrue(c[0], Arrays.equals(icon(c[1]), IconManager.getIconForFile(c[0])));
        }
        // Guards against all resources holding the same bytes, which would let the loop pass
        // whatever icon was chosen.
        assertFalse(Arrays.equals(icon("audio-icon.jpg"), icon("generic-icon.jpg")));
    }
}
