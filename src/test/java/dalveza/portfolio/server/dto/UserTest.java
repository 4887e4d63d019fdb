package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.Throws.fault;

import java.util.Arrays;
import java.util.Collections;

import junit.framework.TestCase;

public class UserTest extends TestCase {
    /** A password is needed unless the user is a token; empty optional strings become null. */
    public void testValidateForCreate() throws Exception {
        User u = new User();
        u.setName("jo");
        // A user with no password at all is refused.
        assertEquals(FaultCode.InvalidParameters, fault(() -> User.validateForCreate(u)));
        u.setPassword("");
        // An empty password counts as none.
        assertEquals(FaultCode.InvalidParameters, fault(() -> User.validateForCreate(u)));

        u.setIsToken(true);
        u.setEmail("");
        // A token user needs no password. Its empty email becomes null, but the empty password
        // stays as it was set.
        User.validateForCreate(u);
        assertNull(u.getEmail());
        assertEquals("", u.getPassword());
    }

    /** An update names the user by uuid or name; an empty uuid does not count. */
    public void testValidateForUpdate() throws Exception {
        User u = new User();
        u.setUuid("");
        assertEquals(FaultCode.InvalidParameters, fault(() -> User.validateForUpdate(u)));
        // An empty list is refused.
        assertEquals(FaultCode.InvalidParameters, fault(() -> User.validateForUpdate(Collections.<User>emptyList())));

        User named = new User();
        named.setName("jo");
        // Every user in the list must be named. One with neither a uuid nor a name fails the whole
        // list.
        assertEquals(FaultCode.InvalidParameters, fault(() -> User.validateForUpdate(Arrays.asList(named, u))));
        u.setUuid("9D2C6B9E-3F4A-4C59-9F0E-0A1B2C3D4E5F");
        User.validateForUpdate(Arrays.asList(named, u));
    }
}
