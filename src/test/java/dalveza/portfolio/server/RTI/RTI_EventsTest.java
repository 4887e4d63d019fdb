/*
 * Sends each kind of RTI_Events usage event to a local HTTP receiver that StandIn starts from
 * usage-info.py on port 19090, then reads back what the receiver recorded. setUp switches RTI on
 * through the rti.enabled preference on temporary preferences and starts the receiver; tearDown
 * stops it and removes the preference. Each event must reach a path naming its kind, with a JSON
 * body of eventname, eventcategory and, where a value is given, customvalue. The receiver is
 * started anew for each test, so each assertion lists exactly the events that test sent, in order.
 */
package dalveza.portfolio.server.RTI;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dalveza.esp.preferences.PreferencesManager;
import dalveza.portfolio.util.ServerHome;
import dalveza.portfolio.util.StandIn;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import junit.framework.TestCase;

/**
 * RTI_Events posting to the usage-info stand-in (stubs/usage-info.py) on 127.0.0.1:19090, the
 * address the code names.
 */
public class RTI_EventsTest extends TestCase {

    /**
     * Reading this address returns the recorded requests as JSON; the events themselves go to
     * paths below it.
     */
    private static final String RECEIVER = "http://127.0.0.1:19090/usageinfo";

    private StandIn receiver;
    private PreferencesManager prefs;

    protected void setUp() throws Exception {
        ServerHome.useTemporaryPreferences();
        prefs = new PreferencesManager();
        // The tests expect events to be sent while this is true and dropped when it is false or
        // absent.
        prefs.addDefaultPreference("rti.enabled", "true");
        receiver = StandIn.start("usage-info.py", 19090);
    }

    protected void tearDown() throws Exception {
        receiver.stop();
        prefs.removeDefaultPreference("rti.enabled");
    }

    /** What the stand-in recorded, as [{"path": ..., "body": ...}, ...]. */
    private static JsonNode received() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RECEIVER).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    private static void assertReceived(String expected) throws Exception {
        // Comparing parsed trees ignores spacing and the order of keys within objects, while order
        // in the outer array still counts.
        assertEquals(new ObjectMapper().readTree(expected), received());
    }

    public void testTrackEvent() throws Exception {
        RTI_Events.sendRTITrackEvent(RTI_Events.PORTFOLIO_FLOW_CATEGORY, RTI_Events.LOGIN);
        assertReceived("[{\"path\": \"/usageinfo/trackevent\","
            + " \"body\": {\"eventname\": \"Login\", \"eventcategory\": \"Portfolio Flow\"}}]");
    }

    public void testNumericEvent() throws Exception {
        RTI_Events.sendRTINumericTrackEvent(RTI_Events.SYSTEM_MEMORY_CATEGORY, "GB", 2.5);
        // no value: dropped
        RTI_Events.sendRTINumericTrackEvent(RTI_Events.SYSTEM_MEMORY_CATEGORY, "GB", null);
        assertReceived("[{\"path\": \"/usageinfo/trackeventnumeric\", \"body\": {\"eventname\": \"GB\","
            + " \"eventcategory\": \"System Memory Snapshot\", \"customvalue\": 2.5}}]");
    }

    public void testListEvent() throws Exception {
        RTI_Events.sendRTIListTrackEvent(RTI_Events.EXTENSION_CATEGORY, RTI_Events.EXTENSIONS,
            Arrays.<Map<String, String>>asList(Collections.singletonMap("jpg", "12"), Collections.singletonMap("pdf", "3")));
        assertReceived("[{\"path\": \"/usageinfo/trackeventcustomlist\", \"body\": {\"eventname\":"
            + " \"Common Extensions Snapshot\", \"eventcategory\": \"Extensions Snapshot\","
            + " \"customvalue\": [{\"jpg\": \"12\"}, {\"pdf\": \"3\"}]}}]");
    }

    public void testTextEventValueSanitized() throws Exception {
        // Surrounding spaces are trimmed and the tab becomes ?, giving ab?c; a value that is blank
        // once trimmed is sent without a customvalue field.
        RTI_Events.sendRTITextTrackEvent(RTI_Events.HOSTING_CATEGORY, "Platform", "  ab\tc  ");
        RTI_Events.sendRTITextTrackEvent(RTI_Events.HOSTING_CATEGORY, "Platform", "   ");
        assertReceived("[{\"path\": \"/usageinfo/trackeventcustomtextexpanded\", \"body\": {\"eventname\": \"Platform\","
            + " \"eventcategory\": \"Hosting Platform Snapshot\", \"customvalue\": \"ab?c\"}},"
            + " {\"path\": \"/usageinfo/trackeventcustomtextexpanded\", \"body\": {\"eventname\": \"Platform\","
            + " \"eventcategory\": \"Hosting Platform Snapshot\"}}]");
    }

    public void testLicenseEvent() throws Exception {
        CheckLicense license = new CheckLicense("Portfolio Server", "KEY-1", "evaluation", "30", "01/02/2024");
        // The body is CheckLicense's JSON as the receiver records it, sent to the path that
        // RTI_CHECK_LICENSE_KEY selects.
        RTI_Events.sendRTILicenseEvent(license.toJSON(), RTI_Events.RTI_CHECK_LICENSE_KEY);
        assertReceived("[{\"path\": \"/usageinfo/license/checklicensekey\", \"body\": {\"productname\":"
            + " \"Portfolio Server\", \"licensekey\": \"KEY-1\", \"licensetype\": \"evaluation\","
            + " \"licenseduration\": \"30\", \"licensedateassigned\": \"01/02/2024\"}}]");
    }

    public void testNothingSentWhenDisabled() throws Exception {
        // Both a stored false and a removed preference suppress sending, so an absent preference
        // counts as disabled.
        prefs.addDefaultPreference("rti.enabled", "false");
        RTI_Events.sendRTITrackEvent(RTI_Events.PORTFOLIO_FLOW_CATEGORY, RTI_Events.LOGIN);
        RTI_Events.sendRTINumericTrackEvent(RTI_Events.SYSTEM_MEMORY_CATEGORY, "GB", 2.5);
        prefs.removeDefaultPreference("rti.enabled");
        RTI_Events.sendRTITrackEvent(RTI_Events.PORTFOLIO_FLOW_CATEGORY, RTI_Events.LOGIN);
        assertEquals(0, received().size());

        // forced: sent all the same
        RTI_Events.sendRTITrackEvent(RTI_Events.PORTFOLIO_FLOW_CATEGORY, RTI_Events.UPLOAD, true);
        // The third argument, true, overrides the missing preference, so exactly one event is
        // recorded.
        assertEquals(1, received().size());
    }
}
