/*
 * Exercises ElasticSearch's index, bulk-load, count, scroll, multi-get, shard and truncation
 * operations over HTTP. They run against the server that StandIn starts from
 * stubs/elasticsearch.py on port 19200 before each test and stops after it. The connection url is
 * static state in ElasticSearch, so setUp points it at the local server each time, and one test
 * repoints it at a second address. Data goes in through the load helper, which writes a bulk file
 * into a temp directory for each test; tearDown removes that directory.
 */
package dalveza.portfolio.util;

import dalveza.portfolio.server.dto.FaultCode;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The search-index jobs of ElasticSearch against stubs/elasticsearch.py on port 19200.
 */
public class ElasticSearchTest extends TestCase {

    private static final int PORT = 19200;

    private StandIn es;
    private File tmp;

    @Override
    protected void setUp() throws Exception {
        // A server is started for each test and stopped in tearDown, and several tests create
        // cat_1 anew, which relies on that.
        es = StandIn.start("elasticsearch.py", PORT);
        ElasticSearch.setConnectionUrl("http://127.0.0.1:" + PORT);
        tmp = Files.createTempDirectory("es").toFile();
    }

    @Override
    protected void tearDown() throws Exception {
        es.stop();
        FileUtils.deleteDirectory(tmp);
    }

    /** Bulk-loads assets "0".."count-1" named "asset N", whose document text is given by texts (cycled). */
    private void load(String index, int count, String... texts) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each asset is two lines of the bulk format: an action line naming the index, the asset
        // type and the id, then the source line. Every line, including the last, ends with a
        // newline because the bulk body is line-delimited.
        for (int i = 0; i < count; i++) {
            sb.append("{\"index\":{\"_index\":\"").append(index).append("\",\"_type\":\"asset\",\"_id\":\"").append(i)
                .append("\"}}\n{\"name\":\"asset ").append(i).append('"');
            if (texts.length > 0) {
                // JSONObject.quote escapes the text into a JSON string. Texts are reused by index
                // modulo their count; with two texts and a count of 3, assets 0, 1 and 2 get texts
                // 0, 1 and 0.
                sb.append(",\"Document Text\":").append(JSONObject.quote(texts[i % texts.length]));
            }
            sb.append("}\n");
        }
        File f = new File(tmp, index + ".txt");
        FileUtils.writeStringToFile(f, sb.toString(), StandardCharsets.UTF_8);
        ElasticSearch.doBulkProcessing(f);
    }

    public void testCreateIndexBulkLoadAndCountAssets() throws Exception {
        ElasticSearch.createIndex("cat_1");
        ElasticSearch.createType("cat_1", ElasticSearch.kType_Asset, "{\"asset\":{\"properties\":{\"name\":{\"type\":\"string\"}}}}");
        load("cat_1", 3);
        ElasticSearch.createIndex("cat_2");
        load("cat_2", 4);
        // countAssets totals across indexes, 3 + 4 = 7, and deleting cat_2 leaves 3.
        assertEquals(7, ElasticSearch.countAssets());

        ElasticSearch.deleteIndex("cat_2");
        assertEquals(3, ElasticSearch.countAssets());
    }

    public void testCountCatalogs() throws Exception {
        // Only indexes named by indexNameFromCatalogId count as catalogs; the index named other
        // does not, so the count is 2.
        ElasticSearch.createIndex(ElasticSearch.indexNameFromCatalogId(7));
        ElasticSearch.createIndex(ElasticSearch.indexNameFromCatalogId(8));
        ElasticSearch.createIndex("other");
        assertEquals(2, ElasticSearch.countCatalogs());
    }

    public void testCountCatalogsWithoutCatalogIndex() throws Exception {
        ElasticSearch.createIndex("other");
        // With no catalog index at all, the count is 0 rather than an error.
        assertEquals(0, ElasticSearch.countCatalogs());
    }

    public void testScrollAndMultiGetOverSeveralChunks() throws Exception {
        load("cat_1", 2500);
        final List<String> ids = new ArrayList<String>();
        AssetFieldsReader scrollReader = new AssetFieldsReader() {
            @Override
            protected boolean getFieldValues(String key, Object value) {
                // Only _id values are recorded.
                if ("_id".equals(key)) {
                    ids.add((String) value);
                }
                return true;
            }
        };
        new ElasticSearch.ProcessAssetsByScrolling("/cat_1/asset/", "{\"query\":{\"match_all\":{}}}", 1000, scrollReader).process();
        assertEquals(2500, scrollReader.numberOfAssets);
        // Counting distinct ids checks that no page repeats an asset.
        assertEquals(2500, new HashSet<String>(ids).size());

        final List<String> names = new ArrayList<String>();
        // calls[0] counts readData invocations and calls[1] counts onFinishedReading; an array
        // lets the anonymous class update the counts from a final local.
        final int[] calls = new int[2];
        ElasticSearch.DataReader mgetReader = new ElasticSearch.DataReader() {
            @Override
            public void readData(InputStream in, long contentLength) throws Exception {
                calls[0]++;
                JSONArray docs = new JSONObject(new JSONTokener(new InputStreamReader(in, "UTF-8"))).getJSONArray("docs");
                for (int i = 0; i < docs.length(); i++) {
                    // Entries that were not found, like the added missing id, are skipped.
                    if (docs.getJSONObject(i).getBoolean("found")) {
                        names.add(docs.getJSONObject(i).getJSONObject("fields").getJSONArray("name").getString(0));
                    }
                }
            }

            @Override
            public void onFinishedReading() {
                calls[1]++;
            }
        };
        // An id with no document is appended so that the mget answer contains an entry with found
        // false.
        ids.add("missing");
        new ElasticSearch.ProcessAssetIdsInChunks("/cat_1/asset/_mget", new String[] {"name"}, mgetReader).process(ids.iterator());
        assertEquals(2500, new HashSet<String>(names).size());
        assertTrue(names.contains("asset 2499"));
        // The 2501 ids took three readData calls, followed by one onFinishedReading at the end.
        assertEquals("[3, 1]", Arrays.toString(calls));
    }

    public void testShardHealthAndList() throws Exception {
        ElasticSearch.createIndex("cat_1");
        load("cat_1", 20);

        JSONObject health = new JSONObject(ElasticSearch.getShardHealth());
        // Health is yellow, with 5 active primaries for cat_1 and 5 unassigned shards.
        assertEquals("yellow", health.getString("status"));
        assertEquals(5, health.getJSONObject("indices").getJSONObject("cat_1").getInt("active_primary_shards"));
        assertEquals(5, health.getInt("unassigned_shards"));

        String[] lines = ElasticSearch.getShardList().split("\n");
        // The list has ten lines, one for each primary and each replica.
        assertEquals(10, lines.length);
        int docs = 0;
        for (String line : lines) {
            // Columns are separated by runs of spaces; column 2 holds p for a primary, and column
            // 4 holds the document count, so summing over primaries counts each document once,
            // giving 20.
            String[] cols = line.split(" +");
            if ("p".equals(cols[2])) {
                docs += Integer.parseInt(cols[4]);
            }
        }
        assertEquals(20, docs);
    }

    public void testTruncateDocumentText() throws Exception {
        load("cat_1", 2, "short", "fifteen chars..");
        load("cat_2", 1, "thirty characters of some text");
        // With a limit of 10, only texts longer than 10 characters are cut: cat_1 asset 1 (15
        // characters) and cat_2 asset 0 (30 characters), reported as index:id.
        String[] truncated = ElasticSearch.truncateDocumentText(10);
        Arrays.sort(truncated);
        assertEquals("[cat_1:1, cat_2:0]", Arrays.toString(truncated));
        // A second pass at the same limit finds nothing, so the cut texts were stored. At a limit
        // of 5 the two texts, now 10 characters long, are cut again, while short, exactly 5
        // characters, is not.
        assertEquals(0, ElasticSearch.truncateDocumentText(10).length);
        assertEquals(2, ElasticSearch.truncateDocumentText(5).length);
    }

    /** 400 is a malformed query; any other error code a plain exception. */
    public void testErrorResults() throws Exception {
        ElasticSearch.createIndex("cat_1");
        try {
            // Creating an existing index gets a 400, which is raised as DamEspException with
            // MalformedQueryString.
            ElasticSearch.createIndex("cat_1");
            fail();
        } catch (DamEspException e) {
            assertEquals(FaultCode.MalformedQueryString, e.getFaultCode());
        }
        try {
            // Deleting an absent index gets a 404. The first catch fails the test, so a
            // DamEspException is not accepted here.
            ElasticSearch.deleteIndex("cat_2");
            fail();
        } catch (DamEspException e) {
            fail();
        } catch (Exception e) {
            assertEquals("got http result 404 from elasticsearch", e.getMessage());
        }
    }

    /**
     * Clearing a scroll, a DELETE with a body, goes to the host of the configured url; reading on
     * from a cleared scroll fails to the caller.
     */
    public void testClearScrollGoesToConfiguredHost() throws Exception {
        StandIn other = StandIn.start("elasticsearch.py", PORT, "127.0.0.2");
        try {
            ElasticSearch.setConnectionUrl("http://127.0.0.2:" + PORT);
            load("cat_1", 3);
            AssetFieldsReader reader = new AssetFieldsReader() {
                @Override
                protected boolean getFieldValues(String key, Object value) {
                    return true;
                }
            };
            // Chunk size 2 over 3 assets. Constructing the scroll already fills reader.scrollId
            // before process is called, and that id is cleared next.
            ElasticSearch.ProcessAssetsByScrolling scrolling = new ElasticSearch.ProcessAssetsByScrolling("/cat_1/asset/", "{}", 2, reader);
            String cleared = ElasticSearch.sendToElasticSearch("DELETE", "/_search/scroll", reader.scrollId);
            // A num_freed of 1 shows that the DELETE reached the server that holds the scroll.
            assertEquals(1, new JSONObject(cleared).getInt("num_freed"));
            try {
                // With the scroll gone, reading past the first page gets a 404 that propagates,
                // instead of ending quietly after two assets.
                scrolling.process();
                fail("2 of 3 assets read as all");
            } catch (Exception e) {
                assertEquals("got http result 404 from elasticsearch", e.getMessage());
            }
        } finally {
            // This second server is stopped here, because tearDown stops only the first.
            other.stop();
        }
    }
}
