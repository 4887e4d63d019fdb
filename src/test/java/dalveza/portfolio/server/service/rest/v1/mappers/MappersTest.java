/*
 * Runs each REST mapper once on a populated object and checks the JSON it produces, or, for the
 * two mappers that go the other way, the objects built from JSON. The field-definition tests show
 * that the keys depend on field type and flags: precision and usePredefinedOnly appear for the
 * decimal field, maxLength for the text field, and nested values are filled only when the field is
 * hierarchical. The other tests cover keys left out for unset values, duplicate attribute names
 * and null input.
 */
package dalveza.portfolio.server.service.rest.v1.mappers;

import dalveza.esp.dto.LocalizableMessage;
import dalveza.portfolio.server.dto.Attribute;
import dalveza.portfolio.server.dto.Catalog;
import dalveza.portfolio.server.dto.CatalogDetail;
import dalveza.portfolio.server.dto.FieldDefinition;
import dalveza.portfolio.server.dto.FileSystemObject;
import dalveza.portfolio.server.dto.FileSystemObjectType;
import dalveza.portfolio.server.dto.MediaEngine;
import dalveza.portfolio.server.dto.NestedValue;
import dalveza.portfolio.server.dto.RtiEvent;
import dalveza.portfolio.server.dto.ServerProperties;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

import junit.framework.TestCase;

/**
 * One test per mapper of the REST API, each on a filled object.
 */
public class MappersTest extends TestCase {
    /**
     * Builds a tree node with an explicit id and parent id; the tests pass a null parentId for a
     * root.
     */
    private static NestedValue node(String id, String parentId, String value) {
        NestedValue nv = new NestedValue(value);
        nv.setId(id);
        nv.setParentId(parentId);
        return nv;
    }

    /** Decimal hierarchical field: precision, the predefined-only flag and the nested tree. */
    public void testFieldDefinitionToJSONObject() throws Exception {
        FieldDefinition fd = new FieldDefinition();
        fd.setId("F1");
        fd.setSystemName("Price");
        fd.setType(FieldDefinition.TYPE_DECIMAL);
        fd.setPrecision(2);
        fd.setSortable(true);
        fd.setHasPredefinedValues(true);
        fd.setUsePredefinedOnly(true);
        fd.setHierarchical(true);
        fd.setDefaultValues(Arrays.asList("1.5"));
        fd.setPredefinedValues(Arrays.asList("1.5", "2"));
        NestedValue root = node("1", null, "a");
        root.getChildren().add(node("2", "1", "b"));
        fd.setNestedPredefinedValues(Arrays.asList(root));

        JSONObject o = new FieldDefinitionToJSONObject().map(fd);
        assertEquals("F1", o.getString("id"));
        assertEquals("Price", o.getString("systemName"));
        // TYPE_DECIMAL is serialised as the number 2.
        assertEquals(2, o.getInt("type"));
        assertEquals(2, o.getInt("precision"));
        assertTrue(o.getBoolean("isSortable") && o.getBoolean("usePredefinedOnly") && o.getBoolean("isHierarchical"));
        // Flags and limits that were not set are either false or absent: isMultivalued is sent as
        // false, while maxLength and showTime are left out.
        assertFalse(o.getBoolean("isMultivalued") || o.has("maxLength") || o.has("showTime"));
        assertEquals("[\"1.5\"]", o.getJSONArray("defaultValues").toString());
        assertEquals("[\"1.5\",\"2\"]", o.getJSONArray("predefinedValues").toString());
        JSONObject a = o.getJSONArray("nestedPredefinedValues").getJSONObject(0);
        // A null parent id is written as JSONObject.NULL instead of being omitted.
        assertEquals(JSONObject.NULL, a.get("parentId"));
        JSONObject b = a.getJSONArray("children").getJSONObject(0);
        assertEquals("b", b.getString("value"));
        assertEquals("2", b.getString("id"));
        assertEquals("1", b.getString("parentId"));
        // A leaf still carries an empty children array.
        assertEquals(0, b.getJSONArray("children").length());
    }

    /** A text field: its maxLength; nested values are not sent when it is not hierarchical. */
    public void testFieldDefinitionToJSONObjectTextField() throws Exception {
        FieldDefinition fd = new FieldDefinition();
        fd.setMaxLength(80);
        // Nested values are supplied, but the field is not hierarchical, so the mapper sends an
        // empty array for them.
        fd.setNestedPredefinedValues(Arrays.asList(new NestedValue("a")));

        JSONObject o = new FieldDefinitionToJSONObject().map(fd);
        assertEquals(80, o.getInt("maxLength"));
        // A definition built with defaults gets no usePredefinedOnly or precision key.
        assertFalse(o.has("usePredefinedOnly") || o.has("precision"));
        assertEquals(0, o.getJSONArray("nestedPredefinedValues").length());
    }

    public void testFieldDefinitionsToJSONArray() throws Exception {
        FieldDefinition date = new FieldDefinition();
        date.setType(FieldDefinition.TYPE_DATETIME);
        date.setShowTime(true);
        // The list is mapped element by element in order, and the second definition, left at its
        // defaults, still maps.
        JSONArray a = new FieldDefinitionsToJSONArray().map(Arrays.asList(date, new FieldDefinition()));
        assertEquals(2, a.length());
        assertTrue(a.getJSONObject(0).getBoolean("showTime"));
        // A null list gives null, not an empty array.
        assertNull(new FieldDefinitionsToJSONArray().map(null));
    }

    public void testJsonArrayToNestedValueList() throws Exception {
        List<NestedValue> l = new JsonArrayToNestedValueList().map(
                new JSONArray("[{\"value\":\"a\",\"id\":\"1\",\"children\":[{\"value\":\"b\"}]},{\"value\":\"c\"}]"));
        assertEquals(2, l.size());
        assertEquals("a", l.get(0).getValue());
        assertNull(l.get(0).getId());
        assertEquals("b", l.get(0).getChildren().get(0).getValue());
        // A node without children in the JSON gets an empty list, not null.
        assertEquals(0, l.get(1).getChildren().size());
    }

    public void testCatalogToJSONObject() throws Exception {
        Catalog c = new Catalog("Photos", false);
        c.setCatalogId("C1");
        c.setDetail(CatalogDetail.storageType, "local");
        // Details are stored as strings. isVersioningEnabled "TRUE" comes out as a Boolean, while
        // storageType stays a string.
        c.setDetail(CatalogDetail.isVersioningEnabled, "TRUE");
        JSONObject o = new CatalogToJSONObject().map(c);
        assertEquals("C1", o.getString("id"));
        assertEquals("Photos", o.getString("name"));
        assertEquals("local", o.getString("storageType"));
        assertEquals(Boolean.TRUE, o.get("isVersioningEnabled"));
    }

    /** Attributes become one object, the last of a repeated name winning; none, no key. */
    public void testFileSystemObjectToJSONObject() throws Exception {
        FileSystemObject f = new FileSystemObject();
        f.setName("pics");
        f.setType(FileSystemObjectType.directory);
        // With no attributes the object has only name and type, and the type enum is written by
        // name.
        assertEquals("{\"name\":\"pics\",\"type\":\"directory\"}", new FileSystemObjectToJSONObject().map(f).toString());

        // size appears twice, so only two keys result and the later value, 2, is kept.
        f.getAttributes().addAll(Arrays.asList(new Attribute("size", "1"), new Attribute("owner", "jo"), new Attribute("size", "2")));
        JSONObject attrs = new FileSystemObjectToJSONObject().map(f).getJSONObject("attributes");
        assertEquals(2, attrs.length());
        assertEquals("2", attrs.getString("size"));
        assertEquals("jo", attrs.getString("owner"));
    }

    public void testJsonObjectToRtiEvent() throws Exception {
        // numberData 2.5 is read as a Double, listData entries become Attribute objects, and the
        // missing stringData stays null.
        RtiEvent e = new JsonObjectToRtiEvent().map(new JSONObject(
                "{\"category\":\"job\",\"name\":\"done\",\"numberData\":2.5,\"listData\":[{\"name\":\"k\",\"value\":\"v\"}]}"));
        assertEquals("job", e.getCategory());
        assertEquals("done", e.getName());
        assertNull(e.getStringData());
        assertEquals(2.5, e.getNumberData());
        assertEquals(new Attribute("k", "v"), e.getListData()[0]);

        // The fields that are absent all come back null rather than as defaults.
        e = new JsonObjectToRtiEvent().map(new JSONObject("{\"category\":\"c\",\"name\":\"n\",\"stringData\":\"s\"}"));
        assertEquals("s", e.getStringData());
        assertNull(e.getNumberData());
        assertNull(e.getListData());
    }

    public void testLocalizableMessagesToJSONArray() throws Exception {
        List<LocalizableMessage> messages = Arrays.asList(
                new LocalizableMessage("m1", new dalveza.esp.dto.Attribute("count", "3")), new LocalizableMessage("m2"));
        // A message without parameters has no parameters key at all.
        assertEquals("[{\"id\":\"m1\",\"parameters\":[{\"name\":\"count\",\"value\":\"3\"}]},{\"id\":\"m2\"}]",
                new LocalizableMessagesToJSONArray().map(messages).toString());
    }

    public void testMediaEngineToJSONObject() throws Exception {
        MediaEngine me = new MediaEngine();
        me.setUuid("M1");
        me.setAddress("render1");
        me.setPort(8090);
        me.setType("BuiltIn");
        me.setEnabled(true);
        JSONObject o = new MediaEngineToJSONObject().map(me);
        // There are exactly five keys; the uuid is sent as id, and the address key takes its name
        // from the mapper's own constant.
        assertEquals(5, o.length());
        assertEquals("M1", o.getString("id"));
        assertEquals("render1", o.getString(MediaEngineToJSONObject.kKey_Address));
        assertEquals(8090, o.getInt("port"));
        assertEquals("BuiltIn", o.getString("type"));
        assertTrue(o.getBoolean("enabled"));
    }

    /** url and urlText are sent only when set; targetApps as an array. */
    public void testReachoutMessageToJSONObject() throws Exception {
        ServerProperties.ReachoutMessage rm = new ServerProperties.ReachoutMessage();
        rm.id = "r1";
        rm.text = "hello";
        rm.endDate = "2030-01-01";
        rm.urlText = "more";
        rm.targetApps.addAll(Arrays.asList("web", "desktop"));
        JSONObject o = new ReachoutMessageToJSONObject().map(rm);
        assertEquals("r1", o.getString("id"));
        assertEquals("hello", o.getString("text"));
        assertEquals("2030-01-01", o.getString("endDate"));
        assertEquals("more", o.getString("urlText"));
        // url was never set, so its key is absent; urlText is present because it was set.
        assertFalse(o.has("url"));
        // targetApps keeps insertion order in the array.
        assertEquals("[\"web\",\"desktop\"]", o.getJSONArray("targetApps").toString());
    }
}
