/*
 * Checks the type, name and owner rules that Gallery.validateForCreate and validateForUpdate
 * apply.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.Throws.fault;

import junit.framework.TestCase;

public class GalleryTest extends TestCase {
    private static Gallery gallery(GalleryType type, String name, String owner) {
        Gallery g = new Gallery();
        g.setType(type);
        g.setName(name);
        g.setOwner(owner);
        return g;
    }

    /** The owner is needed on create only. */
    public void testOwnerRequiredOnCreate() throws Exception {
        Gallery g = gallery(GalleryType.smart, "g", "");
        assertEquals(FaultCode.InvalidParameters, fault(() -> Gallery.validateForCreate(g)));
        // The same gallery with its empty owner passes update validation.
        Gallery.validateForUpdate(g);
        g.setOwner("jo");
        Gallery.validateForCreate(g);
    }

    public void testTypeAndName() throws Exception {
        // Builds a 249-character name. One more character is refused below.
        String longest = new String(new char[249]).replace('\0', 'n');
        assertEquals(FaultCode.InvalidParameters, fault(() -> Gallery.validateForUpdate(gallery(null, "g", "jo"))));
        assertEquals(FaultCode.InvalidParameters, fault(() -> Gallery.validateForUpdate(gallery(GalleryType.saved, "", "jo"))));
        assertEquals(FaultCode.InvalidParameters,
                fault(() -> Gallery.validateForUpdate(gallery(GalleryType.saved, longest + "n", "jo"))));
        // Exactly 249 characters passes, so 249 is the longest name accepted.
        Gallery.validateForUpdate(gallery(GalleryType.saved, longest, "jo"));
    }
}
