/*
 * Checks that getDefaultResultOptions returns field names that match defaultFields in count and in
 * membership.
 */
package dalveza.portfolio.server.dto;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import junit.framework.TestCase;

public class AssetQueryResultOptionsTest extends TestCase {
    public void testValidateNull() {
    	AssetQueryResultOptions result = AssetQueryResultOptions.getDefaultResultOptions();
    	if (null == result) {
            fail();
        }
    	String [] fields = result.getFieldNames();
    	if (null == fields) {
    		fail();
    	}
    	if (fields.length != AssetQueryResultOptions.defaultFields.length) {
    		fail();
    	}
    	// The comparison uses a set, so the order of the returned names does not matter.
    	Set<String> defaultFields = new HashSet<String>(Arrays.asList(AssetQueryResultOptions.defaultFields));
    	for (String s : fields) {
    		if (!defaultFields.contains(s)) {
    			fail();
    		}
    	}
    }
}
