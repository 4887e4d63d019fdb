/*
 * Checks MediaEngine.validateForUpdate against a list of current engines, matching addresses
 * without regard to case.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.Throws.fault;

import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

public class MediaEngineTest extends TestCase {
    private static MediaEngine engine(String uuid, String address) {
        MediaEngine me = new MediaEngine();
        me.setUuid(uuid);
        me.setAddress(address);
        me.setPort(8090);
        return me;
    }

    /** An engine may keep its own address but not take another's, in any case. */
    public void testValidateForUpdate() throws Exception {
        List<MediaEngine> current = Arrays.asList(engine("E1", "render1"), engine("E2", "render2"));
        // E1 may keep its own address in another case, and the new E3 may take an unused address.
        MediaEngine.validateForUpdate(Arrays.asList(engine("E1", "RENDER1"), engine("E3", "render3")), current);
        assertEquals(FaultCode.DuplicateItem,
                fault(() -> MediaEngine.validateForUpdate(Arrays.asList(engine("E1", "Render2")), current)));
        // An empty uuid is invalid input rather than a duplicate.
        assertEquals(FaultCode.InvalidParameters,
                fault(() -> MediaEngine.validateForUpdate(Arrays.asList(engine("", "render4")), current)));
    }
}
