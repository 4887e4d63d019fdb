/*
 * Checks how PortfolioPath sorts a string into a PathType and normalizes it. It then checks the
 * derived paths: parent, volume, extension, server, UNC to internal network form, appending, and
 * folder containment.
 */
package dalveza.portfolio.util;

import dalveza.portfolio.util.PortfolioPath.PathType;

import junit.framework.TestCase;

/**
 * PortfolioPath: the kind of path each form parses to, and the conversions between forms.
 */
public class PortfolioPathTest extends TestCase {

    public void testParsing() {
        // Each row pairs an input with the name of its expected PathType constant; the input also
        // serves as the failure message.
        String[][] cases = {
            { "::srv:share:f", "Internal_Network" }, { "Vol:folder:", "HFS" }, { "C:\\dir\\", "Windows" },
            { "\\\\srv\\share", "UNC" }, { "/a/b/", "Posix" }, { ":x", "Managed_Storage" },
            { "/a//b", "Invalid" }, { "\\x", "Invalid" }, { "::srv", "Invalid" }, { "", "Invalid" } };
        for (String[] c : cases) {
            assertEquals(c[0], PathType.valueOf(c[1]), new PortfolioPath(c[0]).getType());
        }
        // A trailing separator is dropped unless it is the root itself, as C:\ keeps its
        // backslash.
        assertEquals("/a/b", new PortfolioPath("/a/b/").getPath());
        assertEquals("C:\\", new PortfolioPath("C:\\").getPath());
        // Equality compares normalized forms, so the trailing colon makes no difference.
        assertEquals(new PortfolioPath("Vol:folder"), new PortfolioPath("Vol:folder:"));
    }

    public void testConversions() {
        PortfolioPath win = new PortfolioPath("C:\\dir\\photo.tif");
        assertEquals("C:\\dir", win.getParent().getPath());
        assertEquals("C:\\", win.getParent().getParent().getPath());
        assertEquals("C:\\", win.getVolume().getPath());
        // A drive root's parent is an Invalid path, whereas parentPath("/") returns null.
        assertEquals(PathType.Invalid, new PortfolioPath("C:\\").getParent().getType());
        assertEquals("C:\\dir\\photo.jpg", win.replaceOrAddExtension("jpg").getPath());
        assertEquals("tif", win.getExtension());

        PortfolioPath unc = new PortfolioPath("\\\\srv\\share\\a:b");
        assertEquals("srv", unc.getServer());
        assertEquals("\\\\srv\\share", unc.getVolume().getPath());
        // Separators between components become colons, and a colon inside the last component
        // becomes a backslash: a:b turns into a\b.
        assertEquals("::srv:share:a\\b", unc.uncToInternalNetwork().getPath());
        assertEquals("::srv:share", new PortfolioPath("::srv:share:f").getVolume().getPath());

        assertEquals("/Volumes/Disk", new PortfolioPath("/Volumes/Disk/a").getVolume().getPath());
        assertEquals("/", new PortfolioPath("/home/a").getVolume().getPath());
        // A slash inside the single component becomes a colon, so it cannot split the Posix path.
        assertEquals("/a/x:y", new PortfolioPath("/a").appendSingleComponent("x/y").getPath());
        assertEquals("/x", new PortfolioPath("/").append("x").getPath());
        // Containment ignores case, and /a doesn't contain /ab because matching goes by whole
        // components.
        assertTrue(new PortfolioPath("/A").isContainingFolderOf("/a/b"));
        assertFalse(new PortfolioPath("/a").isContainingFolderOf("/ab"));
        assertEquals("a\\b", PortfolioPath.relativePathInternalToNative("a:b", true));
        assertEquals("a/b:c", PortfolioPath.relativePathInternalToNative("a:b/c", false));
        assertNull(PortfolioPath.parentPath("/"));
    }
}
