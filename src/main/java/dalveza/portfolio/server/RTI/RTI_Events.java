package dalveza.portfolio.server.RTI;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import dalveza.esp.exception.SerialNumberException;
import dalveza.esp.license.License;
import dalveza.esp.preferences.PreferencesManager;
import dalveza.portfolio.license.LicenseUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RTI_Events
{
    private static final Logger log = LoggerFactory.getLogger(RTI_Events.class);

    public final static String EVENT_UNKNOWN = "Unknown";
    public final static String EVENT_NO_INFORMATION = "No Information";

    public final static String ENABLED = "Enabled";
    public final static String DISABLED = "Disabled";

    public final static String CUSTOMIZED = "Customized";
    public final static String DEFAULT = "Default";

    public final static String RTI_CATEGORY = "RTI";

    public final static String CATALOG_CATEGORY = "Catalogs Snapshot";

    public final static String GALLERY_CATEGORY = "Galleries Snapshot";

    public final static String USERS_CATEGORY = "Users Snapshot";

    public final static String ASSET_COUNT_CATEGORY = "Asset Count Snapshot";

    public final static String EXTENSION_CATEGORY = "Extensions Snapshot";
    public final static String EXTENSIONS = "Common Extensions Snapshot";

    public final static String SMART_KEYWORDS_CATEGORY = "Smart Keywords Snapshot";

    public final static String DIRECTORY_SERVICES_CATEGORY = "Directory Services Snapshot";

    public final static String BACKUPS_CATEGORY = "Backups Snapshot";
    public final static String SYSTEM_MEMORY_CATEGORY = "System Memory Snapshot";
    public final static String PROCESSORS_CATEGORY = "Processors Snapshot";

    public final static String EMAIL_CATEGORY = "Email Configuration Snapshot";

    public final static String PORTS_CATEGORY = "Ports Configuration Snapshot";

    public final static String HOSTING_CATEGORY = "Hosting Platform Snapshot";

    public static final String SERVER_SCRIPT_SNAPSHOT_CATEGORY = "Server Script Snapshot";
    public static final String MANAGED_UPLOAD_SNAPSHOT_CATEGORY = "Managed Upload Snapshot";

    public static final String ROLE_CUSTOM = "Custom";
    public static final String API_TOKEN_USER = "API Token User";

    public final static String MAKE_PDF_CATEGORY = "Make PDF Job";
    public final static String MAKE_PDF = "Make PDF";
    public final static String GRID_ONE_BY_ONE = "Grid - 1 x 1";
    public final static String GRID_TWO_BY_ONE = "Grid - 2 x 1";
    public final static String GRID_TWO_BY_TWO = "Grid - 2 x 2";
    public final static String GRID_THREE_BY_THREE = "Grid - 3 x 3";
    public final static String GRID_FOUR_BY_FOUR = "Grid - 4 x 4";
    public final static String PAPER_SIZE_LETTER = "Page Size - Letter";
    public final static String PAPER_SIZE_A3 = "Page Size - A3";
    public final static String PAPER_SIZE_A4 = "Page Size - A4";
    public final static String PAPER_SIZE_TABLOID = "Page Size - Tabloid";
    public final static String HEADER_FOOTER = "Header or Footer";

    public final static String CONVERT_CATEGORY = "Convert Job";
    public final static String CONVERT = "Convert";
    public final static String FORMAT_ = "Format ";
    public final static String CROP = "Crop";

    public final static String DOWNLOAD_CATEGORY = "Download Job";
    public final static String DOWNLOAD = "Download";

    public final static String NETPUBLISH_CATEGORY = "NetPublish";
    public final static String NETPUBLISH_PUBLISH_SITE = "Publish Site";
    public final static String ACCESS_ = "Access ";
    public final static String EXPIRE_ = "Expire ";
    public final static String DESTROY = "destroy";
    public final static String OFFLINE = "offline";
    public final static String CUSTOM_COLOR_THEME = "CustomColorTheme";
    public final static String WATERMARK = "Watermark";
    public final static String DOWNLOAD_ = "Download ";
    public final static String REPORTING_ = "Reporting ";
    public final static String ON = "on";
    public final static String OFF = "off";

    public final static String BROWSER_TYPE_CATEGORY = "Browser Type";
    public final static String ELECTRON_MAC = "Electron Macintosh";
    public final static String ELECTRON_WIN = "Electron Windows";
    public final static String CHROME_MAC = "Chrome Macintosh";
    public final static String CHROME_WIN = "Chrome Windows";
    public final static String CHROME_OTHER = "Chrome Other";
    public final static String FIREFOX_MAC = "Firefox Macintosh";
    public final static String FIREFOX_WIN = "Firefox Windows";
    public final static String FIREFOX_OTHER = "Firefox Other";
    public final static String SAFARI = "Safari";
    public final static String EDGE = "Edge";
    public final static String INTERNET_EXPLORER = "Internet Explorer";
    public final static String CLASSIC_CLIENT = "Classic Client";

    public final static String CATALOG_CREATED_TEMPLATE = "Catalog Created - Template";
    public final static String CATALOG_CREATED_COLLATION = "Catalog Created - Collation";

    public final static String LANGUAGE_CATEGORY = "Language";
    public final static String LANGUAGE_DE = "German";
    public final static String LANGUAGE_EN = "English";
    public final static String LANGUAGE_EN_GB = "British English";
    public final static String LANGUAGE_ES = "Spanish";
    public final static String LANGUAGE_FR = "French";
    public final static String LANGUAGE_IT = "Italian";
    public final static String LANGUAGE_JA = "Japanese";

    public static final String ONE_TO_7_GB = "1 - 7 GB";
    public static final String ONE_TO_3_PROCESSORS = "1 - 3 processors";

    public static final String PORTFOLIO_FLOW_CATEGORY = "Portfolio Flow";
    public static final String LOGIN = "Login";
    public static final String UPLOAD = "Upload";

    //
    // Smart Keywords Events
    //
    public static final String SK_AT_CATLOGING_ENABLED  = "SK at Cataloging Enabled";
    public static final String SK_AT_CATLOGING_DISABLED = "SK at Cataloging Disabled";

    public static final String SMART_KEYWORDS_JOB_CATEGORY = "Run Smart Keywords Job";

    //
    // Directory Services Event BreakDown
    //
    public static final String DIR_SVC_USE_SSL_TRUE = "Uses SSL";
    public static final String DIR_SVC_USE_SSL_FALSE = "Does not use SSL";

    public static final String DIR_SVC_MAPPINGS_COUNT_0 = "0 Mappings";
    public static final String DIR_SVC_MAPPINGS_COUNT_1_10 = "1 - 10 Mappings";
    public static final String DIR_SVC_MAPPINGS_COUNT_11_50 = "11 - 50 Mappings";
    public static final String DIR_SVC_MAPPINGS_COUNT_51_100 = "51 - 100 Mappings";
    public static final String DIR_SVC_MAPPINGS_COUNT_101_PLUS = "100 plus Mappings";


    public static final String BACKUPS_NOTIFICATIONS = "Backup Notifications";
    public static final String BACKUPS_RETAIN_COUNT = "Backup Retain Count";

    public static final String BACKUPS_EVENT_CATEGORY = "Backup Restore";
    public static final String BACKUPS_BACKUP_EVENT = "Backup Job Executed";
    public static final String BACKUPS_RESTORE_EVENT = "Restore Job Executed";

    public static final String REPORT_CATEGORY = "Portfolio Report";
    public static final String REPORT_FORMAT = "Portfolio Report Format";
    public static final String REPORT_FORMAT_DOWNLOADED = "Downloaded";
    public static final String REPORT_FORMAT_VIEWED = "Viewed";

    public static final String AWS = "AWS";
    public static final String AZURE = "Azure";

    public static final String SERVER_SCRIPT_CATEGORY           = "Server Script";
    public static final String SERVER_SCRIPT_ENTRY_POINT_PREFIX = "Entry Point ";

    public static final String GALLERY_MEMBERSHIP_CATEGORY = "Private Gallery Membership";
    public static final String SET_GALLERY_MEMBERSHIP      = "Set Gallery Membership";

    // JSON keys and endpoint names for track events
    protected static final String RTI_CUSTOM_VALUE       = "customvalue";
    protected static final String RTI_EVENT_CATEGORY     = "eventcategory";
    protected static final String RTI_EVENT_NAME         = "eventname";
    /**
     * sendRTIEvent appends these directly after /usageinfo/. Plain events use trackevent; the
     * numeric, list and text senders use the other three.
     */
    protected static final String RTI_TRACK_EVENT        = "trackevent";
    protected static final String RTI_TRACK_LIST_EVENT   = "trackeventcustomlist";
    protected static final String RTI_NUMERIC_TRACK_EVENT= "trackeventnumeric";
    protected static final String RTI_TEXT_TRACK_EVENT   = "trackeventcustomtextexpanded";

    // Keys for sending RTI event to license/ RTI handler
    protected static final String RTI_LICENSE_EVENT      = "license";
    protected static final String RTI_SET_LICENSE_KEY    = "setlicensekey";
    protected static final String RTI_CHECK_LICENSE_KEY  = "checklicensekey";
    protected static final String RTI_DELETE_LICENSE_KEY = "deletelicensekey";

    /**
     * Put in front of every track-event category by getDecoratedCategoryName while demo mode is
     * on, so "RTI" becomes "Demo RTI".
     */
    public static final String DEMO_CATEGORY_PREFIX = "Demo ";


    /**
     * A null license still produces a message, with every field sent as the text null.
     */
    public static void setLicenseKey(License license)
    {
        SetLicense rtiLicense = new SetLicense(license);
        sendRTILicenseEvent(rtiLicense.toJSON(), RTI_SET_LICENSE_KEY);
    }

    /**
     * Same flow as setLicenseKey, but the message is posted under license/checklicensekey.
     */
    public static void checkLicenseKey(License license)
    {
        CheckLicense rtiLicense = new CheckLicense(license);
        sendRTILicenseEvent(rtiLicense.toJSON(), RTI_CHECK_LICENSE_KEY);
    }

    /**
     * Same flow as setLicenseKey, but the message is posted under license/deletelicensekey.
     */
    public static void deleteLicenseKey(License license)
    {
        DeleteLicense rtiLicense = new DeleteLicense(license);
        sendRTILicenseEvent(rtiLicense.toJSON(), RTI_DELETE_LICENSE_KEY);
    }

    /**
     * Reparses the serialized license JSON into a tree so it takes the same sendRTIEvent path as
     * track events. The category is not demo-decorated, and force is false, so the event is
     * dropped when RTI is disabled. A parse error, or a top-level value that is not an object and
     * so fails the cast, is caught and logged.
     */
    public static void sendRTILicenseEvent(String license, String eventName)
    {
        log.debug("Sending RTI License Event: " + eventName);
        try {
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode event = (ObjectNode) mapper.readTree(license);
            sendRTIEvent(event, RTI_LICENSE_EVENT + "/" + eventName, false);
        } catch (Exception e) {
            log.error("Unable to send RTI Set License event. Event name: " + eventName + " error: " + e);
        }
    }





    /**
     * Uses force false, so the rti.enabled preference decides whether anything is sent.
     */
    public static void sendRTITrackEvent(String eventCategory, String eventName)
    {
        sendRTITrackEvent(eventCategory, eventName, false);
    }

    /**
     * force true skips the rti.enabled check; this is the only public method that exposes it. A
     * null eventName makes makeBasicJsonEvent throw, and that exception is logged here.
     */
    public static void sendRTITrackEvent(String eventCategory, String eventName, boolean force)
    {
        // Runs outside the try, so the demo-mode lookup happens even when building the event later
        // fails.
        eventCategory = getDecoratedCategoryName(eventCategory);
        try {
            ObjectNode event = makeBasicJsonEvent(eventCategory, eventName);
            sendRTIEvent(event, RTI_TRACK_EVENT, force);
        } catch (Exception e) {
            log.error("Unable to send RTI Track event. Event Category: " + eventCategory + " Event name: " + eventName + " error: " + e);
        }
        return;
    }

    /**
     * The event is built first. A null name or a null numeric value each log an error and return
     * without sending anything. Otherwise the value is stored as a JSON number under customvalue.
     */
    public static void sendRTINumericTrackEvent(String eventCategory, String eventName, Double numericValue)
    {
        eventCategory = getDecoratedCategoryName(eventCategory);
        // Declared outside the try so the event built inside it can be used after the catch
        // block's early return.
        ObjectNode event = null;
        try {
            event = makeBasicJsonEvent(eventCategory, eventName);
        } catch (Exception e) {
            log.error("Unable to send RTI Numeric Track event. Event Category: " + eventCategory + " Event name: " + eventName + " error: " + e);
            return;
        }
        if (numericValue == null) {
            log.error("Unable to make numeric event, numeric value is required");
            return;
        }
        event.put(RTI_CUSTOM_VALUE, numericValue);
        sendRTIEvent(event, RTI_NUMERIC_TRACK_EVENT, false);
        return;
    }

    /**
     * A null, empty or whitespace-only value sanitizes to null. The event is then still sent, just
     * without a customvalue key.
     */
    public static void sendRTITextTrackEvent(String eventCategory, String eventName, String customValue)
    {
        eventCategory = getDecoratedCategoryName(eventCategory);
        customValue = sanitizeCustomTextValue(customValue);

        try {
            ObjectNode event = makeBasicJsonEvent(eventCategory, eventName);
            if (customValue != null) {
                event.put(RTI_CUSTOM_VALUE, customValue);
            }
            sendRTIEvent(event, RTI_TEXT_TRACK_EVENT, false);
        } catch (Exception e) {
            log.error("Unable to send RTI Text Track event. Event Category: " + eventCategory + " Event name: " + eventName + " error: " + e);
        }
        return;
    }

    // Each map entry becomes a single-field JSON object in the custom value array
    public static void sendRTIListTrackEvent(String eventCategory, String eventName, List<Map<String, String>> customList)
    {
        eventCategory = getDecoratedCategoryName(eventCategory);
        // For example, the list [{a:1, b:2}, {c:3}] becomes [{"a":"1"}, {"b":"2"}, {"c":"3"}]. A
        // null list leaves the array empty, and the event is still sent with customvalue [].
        ArrayNode array = new ObjectMapper().createArrayNode();
        if (customList != null) {
            for (Map<String, String> map : customList) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // Each key gets its own node, so entries from different maps that share a key
                    // are all kept instead of overwriting each other.
                    ObjectNode node = new ObjectMapper().createObjectNode();
                    node.put(entry.getKey(), entry.getValue());
                    array.add(node);
                }
            }
        }
        sendRTIListTrackEvent(eventCategory, eventName, array);
    }



    // Private support methods
    private static void sendRTIEvent(ObjectNode event, String eventType, boolean force)
    {
        // force takes precedence; otherwise the preference is read again on every call through a
        // new PreferencesManager.
        if ((!force) && (!isRTIEnabled())) {
            return;
        }

        // A client is created and closed for each event; try-with-resources closes the response
        // before the client.
        try (CloseableHttpClient client = HttpClients.createDefault()) {

            // eventType can contain a slash, as license events do, which adds a further path level
            // under usageinfo.
            String url = "http://127.0.0.1:19090/usageinfo/" + eventType;
            HttpPost postRequest = new HttpPost(url);
            postRequest.addHeader("Content-Type", "application/json");

            // The body is encoded explicitly as UTF-8, so sanitized text characters above U+00A0
            // are sent as UTF-8 bytes.
            postRequest.setEntity(new StringEntity(event.toString(), "UTF-8"));

            try (CloseableHttpResponse response = client.execute(postRequest)) {
                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 counts as success. Any other code, including other 2xx codes,
                // has its response body read into the error log.
                if (statusCode != 200) {
                    HttpEntity responseEntity = response.getEntity();
                    String errorMsg = "";
                    if (responseEntity != null ) {
                        errorMsg = EntityUtils.toString(responseEntity);
                    }
                    log.error("Unable to send custom event to RTI, response code: " + statusCode + " ErrorMsg: " + errorMsg + " Sent Event: " + event);
                }
            }
        } catch (IOException e) {
            log.error("Unable to send RTI event. Error: " + e);
        }
        return;
    }

    /**
     * The category was already decorated by the public overload, so it is not decorated again
     * here.
     */
    private static void sendRTIListTrackEvent(String eventCategory, String eventName, ArrayNode jsonArray)
    {
        try {
            ObjectNode event = makeBasicJsonEvent(eventCategory, eventName);
            event.set(RTI_CUSTOM_VALUE, jsonArray);
            sendRTIEvent(event, RTI_TRACK_LIST_EVENT, false);
        } catch (Exception e) {
            log.error("Unable to send RTI List Track event. Event Category: " + eventCategory + " Event name: " + eventName + " error: " + e);
        }
    }

    /**
     * A missing preference, or any value that Boolean.valueOf does not read as true
     * (case-insensitive "true"), disables sending.
     */
    private static boolean isRTIEnabled()
    {
        PreferencesManager preferencesManager = new PreferencesManager();
        String enabledString = preferencesManager.getDefaultPreference("rti.enabled");
        if ((enabledString == null) || (!Boolean.valueOf(enabledString))) {
            return false;
        }
        return true;
    }

    /**
     * Shared by all callers; it is written only inside the synchronized block in
     * getDecoratedCategoryName.
     */
    private static boolean isDemoMode = false;
    /**
     * Starting at zero guarantees the first call checks demo mode, because the current time minus
     * 0 is far more than 5000.
     */
    private static long demoModeLastChecked = 0l;

    // Demo servers report the pseudo category "Demo [category]"; demo state is re-checked at most every 5 seconds
    private static String getDecoratedCategoryName(String category)
    {
        try {
           // The class lock stops two concurrent callers from both refreshing within the same
           // five-second window.
           synchronized (RTI_Events.class) {
               long now = System.currentTimeMillis();
               if (now-demoModeLastChecked > 5000) {
                   demoModeLastChecked = now;
                   isDemoMode = LicenseUtils.isInDemoMode();
               }
           }
        } catch (SerialNumberException e) {
            log.warn("Could not determine if server in demo mode");
        }
        // Outside demo mode a null category stays null, and makeBasicJsonEvent then leaves out
        // eventcategory.
        return isDemoMode ? DEMO_CATEGORY_PREFIX + category : category;
    }

    // Make an ObjectNode representing a basic JSON event
    private static ObjectNode makeBasicJsonEvent(String eventCategory, String eventName) throws Exception
    {
        ObjectNode event = new ObjectMapper().createObjectNode();
        if (eventName == null) {
            throw new Exception("Unable to make JSON Event, event name is required");
        }
        event.put(RTI_EVENT_NAME, eventName);

        if (eventCategory != null) {
            event.put(RTI_EVENT_CATEGORY, eventCategory);
        }
        return event;
    }

    // Printable ASCII, or non-surrogate characters above U+00A0
    private static boolean isOkForCustomText(char c)
    {
        // Control characters such as tab or newline are rejected, and 'A' is accepted. DEL through
        // U+00A0, including the non-breaking space, is rejected, while é (U+00E9) is accepted.
        // Surrogate halves are rejected, so a character outside the Basic Multilingual Plane
        // becomes two '?'.
        if (c < ' ') return false;
        if (c <= '~') return true;
        if ((c <= 0x00A0) || (c >= 0xD800 && c < 0xE000)) return false;
        return true;
    }


    /**
     * Trims the value, cuts it to 128 chars, then replaces every rejected char with '?', so the
     * replacement never changes the length. For example, "  hi\tthere  " becomes "hi?there". A cut
     * that splits a surrogate pair leaves a lone half, which is also replaced. A null input is
     * returned as null.
     */
    public static String sanitizeCustomTextValue(String s)
    {
        if (s != null) {
            s = s.trim();

            // max 128 characters
            if (s.length() > 128) {
                s = s.substring(0, 128);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                sb.append(isOkForCustomText(c) ? c : '?');
            }
            s = sb.toString();
            // Only a value that was empty after trimming reaches here, since replacement keeps the
            // length; turning it into null makes the text event leave out customvalue.
            if (s.isEmpty()) {
                s = null;
            }
        }
        return s;
    }

}
