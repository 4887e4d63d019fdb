package dalveza.portfolio.server.dto;

import junit.framework.TestCase;

public class NetPublishSiteTest extends TestCase {
    /** A past expiration date disables the site; a future, missing or unreadable one does not. */
    public void testExpiry() {
        NetPublishSite site = new NetPublishSite();
        // A fresh site with no expiration date counts as available.
        assertTrue(site.available());

        site.getSiteProperties().put("siteExpirationDate", "2001-02-03T04:05:06.000Z");
        assertTrue(site.expired());
        // Once the date has passed, the site also reads as disabled.
        assertFalse(site.getEnabled());
        assertFalse(site.available());

        site.getSiteProperties().put("siteExpirationDate", "2999-01-01");
        assertTrue(site.available());
        site.setEnabled(false);
        assertFalse(site.available());

        // An unreadable date is not treated as expired.
        assertFalse(NetPublishSite.staticExpired("yesterday"));
    }
}
