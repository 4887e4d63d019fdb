/*
 * Sends HTTP requests to an Elasticsearch server and hands each response body to a DataReader.
 * Every request goes through the six-argument sendToElasticSearch. A DELETE with a body is written
 * by hand over a socket to the host and port parsed by setConnectionUrl. Any other request goes
 * through HttpURLConnection to the stored url, and ElasticSearchHttpURLRequester writes the body
 * and picks the reader. The connection settings are shared statics, so initialize or
 * setConnectionUrl must run first for requests to leave the localhost default. Index, mapping,
 * multi-get, scroll and bulk helpers are built on top; BulkProcessReader spools ids to temporary
 * files during a scroll and sends them as _bulk requests when reading ends.
 */
package dalveza.portfolio.util;

import dalveza.portfolio.domain.GlobalSettingsManager;
import dalveza.portfolio.server.dto.FaultCode;
import dalveza.portfolio.server.dto.FieldDefinition;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.json.simple.parser.ContentHandler;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElasticSearch {

	/**
	 * Chooses the key that ProcessAssetIdsInChunks uses to name the requested fields in each
	 * multi-get doc: "_source" when true, "fields" otherwise.
	 */
	public static boolean IS_VERSION_5 = false;

	private static final Logger log = LoggerFactory.getLogger(ElasticSearch.class);

	/* default connection params - these are overridden in the initialize method
	 * by the url from the global settings
	 */
	private static int ELASTICSEARCH_PORT = 9200;
	private static String ELASTICSEARCH_HOST = "localhost";
	/**
	 * The default url is built from the default host and port, so the socket path and the
	 * HttpURLConnection path reach the same server until setConnectionUrl replaces all three.
	 */
	protected static String ELASTICSEARCH_URL = "http://" + ELASTICSEARCH_HOST + ":" + ELASTICSEARCH_PORT;

	public static final String kType_Asset = "asset";
	public static final String kType_Collection = "collection";
	public static final String kCollection_Id = "collection_id";
	public static final String kCollection_ElementType = "elementType";
	public static final String kType_Checkout = "checkout";

	public static final String kCheckoutUserId = "user_id";
	public static final String kCheckoutUserName = "user_name";
	public static final String kCheckoutUserFullName = "user_full_name";
	public static final String kCheckoutTime = "checkout_time";
	public static final String kCheckoutFileMetadata = "file_metadata";
	
	public static final String kType_Version = "version";
	public static final String kType_InterimVersion = "interim_version";
	public static final String kVersionUserName = "user_name";
	public static final String kVersionCause = "cause";
	public static final String kVersionMetadata = "metadata";
	public static final String kVersionDate = "date";
	public static final String kVersionContentVersion = "content_version";
	public static final String kVersionComment = "comment";

	public static final String kQuery = "query";
	public static final String kFilter = "filter";
	public static final String kKey_all = "_all";
	public static final String kValue_all_analyzer = "all_analyzer";
	public static final String kPathComponent_mapping = "_mapping";

	public static final String kSuggestField = "all_suggest";
	public static final int kMaxCompletionTermLength = 256;

	public static final String CATALOG_INDEX_PREFIX = "cat_";

	protected static final String HTTP_GET = "GET";
	protected static final String HTTP_DELETE = "DELETE";
	protected static final String HTTP_PUT = "PUT";

	/**
	 * Leaves the defaults in place when the global settings hold no url.
	 */
	static public void initialize() throws Exception {
		String urlFromPrefs = GlobalSettingsManager.getElasticSearchUrl();
		if (urlFromPrefs != null) {
			setConnectionUrl(urlFromPrefs);
		}
	}

	static public void setConnectionUrl(String url) throws Exception {
		// Assigned before the checks, so the stored url already holds the new value when either
		// exception below is thrown.
		ELASTICSEARCH_URL = url;

		int h, p;

		h = url.indexOf("//");
		if (h <= 0) {
			throw new Exception("invalid url: " + url);
		}

		p = url.indexOf(":", h + 1);
		if (p <= 0) {
			throw new Exception("url must specify port: " + url);
		}

		ELASTICSEARCH_HOST = url.substring(h + 2, p);
		ELASTICSEARCH_PORT = new Integer(url.substring(p + 1)).intValue();
	}

	/**
	 * Reads the response body of a request sent to Elastic Search.
	 */
	public static abstract class DataReader {
		/**
		 * contentLength is the byte count from the response headers and is always positive when
		 * called from this class.
		 */
		abstract public void readData(InputStream in, long contentLength)
				throws Exception;

		/**
		 * Called once after all responses of a multi-request operation; BulkProcessReader uses it
		 * to send its spooled files.
		 */
		public void onFinishedReading() throws Exception {
		}
	}

	public static abstract class JsonDataReader extends DataReader {

		@Override
		public void readData(InputStream in, long contentLength)
				throws Exception {
			// Parses the stream until the JSON ends and ignores contentLength, feeding events to
			// the subclass's handler as they arrive.
			Reader reader = new InputStreamReader(in, "UTF-8");
			JSONParser parser = new JSONParser();

			parser.parse(reader, getContentHandler());
		}

		protected abstract ContentHandler getContentHandler();
	}

	public static class StringDataReader extends DataReader {

		/**
		 * Holds the decoded body after readData, and stays empty when no body was read.
		 */
		String string = "";

		@Override
		public void readData(InputStream in, long contentLength)
				throws Exception {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte bytes[] = new byte[4096];
			long i = 0;
			// Reads in 4096-byte blocks until contentLength bytes are counted or the stream ends
			// early; for 10000 bytes that is typically 4096, 4096 and 1808, then the whole buffer
			// is decoded as UTF-8 at once.
			while (i < contentLength) {
				int nbytes = in.read(bytes);
				if (nbytes <= 0) {
					break;
				}
				i += nbytes;
				baos.write(bytes, 0, nbytes);
			}

			string = new String(baos.toByteArray(), "UTF-8");
		}

	}

	/**
	 * useful wrapper of sendToElasticSearch() when you want a string
	 * representation of the result
	 */
	protected static String sendToElasticSearch(String method, String uri,
			String content) throws Exception {
		StringDataReader dataReader = new StringDataReader();
		sendToElasticSearch(method, uri, content, dataReader);
		return dataReader.string;
	}

	protected static void sendToElasticSearch(String method, String uri,
			String content, DataReader dataReader) throws Exception {
		sendToElasticSearch(method, uri, content, null, 0, dataReader);
	}

	protected static class ElasticSearchHttpURLRequester extends
			HttpURLConnectionWrapper {
		/**
		 * When contentBytes is set it is the body and contentStream is ignored.
		 */
		byte[] contentBytes;
		InputStream contentStream;
		long outputContentLength;
		DataReader dataReader;
		
		public ElasticSearchHttpURLRequester(HttpURLConnection conn, byte[] contentBytes, InputStream contentStream, long outputContentLength, DataReader dataReader) {
			super(conn);
			this.contentBytes = contentBytes;
			this.contentStream = contentStream;
			this.outputContentLength = outputContentLength;
			this.dataReader = dataReader;
		}
		
		@Override
		protected void handleOutput() throws IOException {
			// No output stream is opened at all for a zero-length body, which matches the
			// connection not being set for output.
			if (outputContentLength > 0) {
				OutputStream out = conn.getOutputStream();

				if (contentBytes != null) {
					out.write(contentBytes);
				} else if (contentStream != null) {

					byte buffer[] = new byte[16 * 1024];

					int totalBytes = 0;
					// Copies from the stream until outputContentLength bytes are counted or the
					// stream reports its end; the count must match the fixed length given to the
					// connection.
					while (totalBytes < outputContentLength) {
						int nBytes = contentStream.read(buffer);
						totalBytes += nBytes;
						if (nBytes > 0) {
							out.write(buffer, 0, nBytes);
						} else if (nBytes == -1) {
							break;
						}
					}
				}

				out.flush();
			}
		}

		@Override
		protected void handleInput() throws Exception {
			int resultCode = conn.getResponseCode();
			// A 400 is raised as a malformed-query fault without reading the body.
			if (resultCode == 400) {
				throw new DamEspException(FaultCode.MalformedQueryString,"got http result " + resultCode + " from elasticsearch");
			}

			DataReader reader = dataReader;
			StringDataReader stringReader = new StringDataReader();
			// Any other error status swaps in a local string reader, so the caller's reader never
			// sees an error body and the text can be checked below.
			if (resultCode >= 400) {
				reader = stringReader;
			}

			// An unknown length (-1) or an empty body skips reading, and a null reader also skips
			// it on success; doBulkProcessing relies on this.
			int resultContentLength = conn.getContentLength();
			if (resultContentLength > 0 && reader != null) {
				try (InputStream in = resultCode >= 400 ? conn.getErrorStream()
						: conn.getInputStream()) {
					reader.readData(in, resultContentLength);
				}
			}

			// on an error result, a query parse failure is reported as a
			// MalformedQueryString fault; any other error as a plain exception.
			if (resultCode >= 400) {
				String errorResponse = stringReader.string;
				if (errorResponse.contains("Failed to parse query")) {
					throw new DamEspException(FaultCode.MalformedQueryString,"elasticsearch failed to parse query. Result code: " + resultCode );
				}
				throw new Exception("got http result " + resultCode + " from elasticsearch");
			}
		}

	}

	/*
	 * Send an http request (method, uri, content) to the elastic-search server
	 * and read and process the result.
	 */
	protected static void sendToElasticSearch(String method, String uri,
			String content, InputStream contentStream,
			long outputContentLength, DataReader dataReader) throws Exception {
		byte[] contentBytes = null;

		// some kinds of request have an output stream
		boolean haveOutput = (content != null && !content.isEmpty())
				|| (contentStream != null && outputContentLength != 0);

		if (content != null) {
			// A string body takes precedence over contentStream, and its encoded length replaces
			// the length given by the caller.
			contentBytes = content.getBytes("UTF-8");
			outputContentLength = contentBytes.length;
		}

		/**
		 * We need to treat the DELETE method specially when it has an output
		 * stream: the request is written by hand over a plain socket.
		 */
		if (HTTP_DELETE.equals(method) && haveOutput) {
			// A DELETE with a body is written by hand over a socket instead of through
			// HttpURLConnection, to the host and port of the configured url.
			try (Socket sock = new Socket(ELASTICSEARCH_HOST, ELASTICSEARCH_PORT)) {
				StringBuilder sb = new StringBuilder();

				// The socket path uses ELASTICSEARCH_HOST and ELASTICSEARCH_PORT rather than
				// ELASTICSEARCH_URL, so it depends on setConnectionUrl having parsed them.
				sb.append(HTTP_DELETE + ' ' + uri + " HTTP/1.1\r\n");
				sb.append("Host: localhost:" + ELASTICSEARCH_PORT + "\r\n");
				sb.append("Content-Type: text/json;charset=utf-8\r\n");
				sb.append("Content-Length: " + contentBytes.length + "\r\n");
				sb.append("\r\n");

				OutputStream out = sock.getOutputStream();
				out.write(sb.toString().getBytes("UTF-8"));
				out.write(contentBytes);
				out.flush();

				InputStream in = sock.getInputStream();

				// Headers are read byte by byte so the stream stops exactly at the start of the
				// body, which dataReader then reads from the same stream.
				Map<String, String> headers = readHttpHeaders(in);

				long resultContentLength = 0;
				String sLength = headers.get("content-length");
				if (sLength != null) {
					resultContentLength = Long.valueOf(sLength)
							.longValue();
				}

				// On this path the status code is not checked; the body, if its length header is
				// present, goes straight to the caller's reader.
				if (resultContentLength > 0) {
					dataReader.readData(in, resultContentLength);
				}
			}
		} else {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(
						ELASTICSEARCH_URL + uri).openConnection();

				conn.setRequestMethod(method);
				conn.setRequestProperty("Accept-Charset", "UTF-8");
				if (haveOutput) {
					conn.setRequestProperty("Content-Type",
							"text/json;charset=utf-8");
					conn.setDoOutput(true);

					// Fixed-length streaming needs the exact body size up front, which is why the
					// string body's length replaces the caller's value above.
					conn.setFixedLengthStreamingMode(outputContentLength);
				}
				
				conn.connect();

				
				ElasticSearchHttpURLRequester requester = new ElasticSearchHttpURLRequester(conn, contentBytes, contentStream, outputContentLength, dataReader);
				
				requester.sendHttpRequest();
			} catch (Exception e) {
				// The failing request, body included, is logged before the exception is rethrown
				// unchanged.
				log.error("method=" + method + ", uri="
						+ uri + ", content=" + content, e);
				throw e;
			}
		}
	}

	public static String indexNameFromCatalogId(long catalogId) {
		return CATALOG_INDEX_PREFIX + catalogId;
	}

	/**
	 * Both index helpers ignore the response text; an error status reaches the caller as an
	 * exception.
	 */
	public static void createIndex(String indexName) throws Exception {
		ElasticSearch.sendToElasticSearch(HTTP_PUT, '/' + indexName + '/',
				null);
	}

	public static void deleteIndex(String indexName) throws Exception {
		ElasticSearch.sendToElasticSearch(HTTP_DELETE, '/' + indexName + '/',
				null);
	}

	public static void createType(String indexName, String type, String mapping)
			throws Exception {
		// Sends the mapping JSON as the body of a PUT to /index/type/_mapping.
		ElasticSearch.sendToElasticSearch(HTTP_PUT, '/' + indexName + '/' + type
				+ '/' + kPathComponent_mapping, mapping);
	}

	/**
	 * Puts a backslash before every character from 33 to 255 that is not an ASCII letter or digit,
	 * so "a.b*" becomes "a\.b\*"; spaces, control characters and characters above 255 pass
	 * unchanged.
	 */
	protected static String escapeForRegularExpression(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 256 && c > 32 && (c < '0' || (c > '9' && c < 'A')
					|| (c > 'Z' && c < 'a') || c > 'z')) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public static void doBulkProcessing(File bulkCommands) throws Exception {
		try (InputStream in = new BufferedInputStream(new FileInputStream(
				bulkCommands)) ){
			// Streams the file as the body with its size as the fixed length, and passes a null
			// reader so a successful response body is not read.
			ElasticSearch.sendToElasticSearch("POST",
					"/_bulk?refresh=true", null, in, bulkCommands.length(), null);
		} 
	}

	private static Map<String, String> readHttpHeaders(InputStream in)
			throws Exception {
		Map<String, String> result = new HashMap<String, String>();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int eohCount = 0;
		byte[] endOfHeaders = { 0x0d, 0x0a, 0x0d, 0x0a };

		int eolCount = 0;
		byte[] endOfLine = { 0x0d, 0x0a };

		// Two counters track partial matches of the end-of-line and end-of-headers sequences in
		// parallel. Each completed line is split at its first colon into a lowercased name and a
		// trimmed value, then the buffer is cleared. Reading stops as soon as the end-of-headers
		// sequence is complete.
		for (int b; (b = in.read()) != -1;) {
			if (b == endOfHeaders[eohCount]) {
				eohCount += 1;
				if (eohCount == endOfHeaders.length) {
					break;
				}
			} else {
				eohCount = 0;
			}

			if (b == endOfLine[eolCount]) {
				eolCount += 1;
				if (eolCount == endOfLine.length) {
					eolCount = 0;
					String header = new String(baos.toByteArray(), "UTF-8");
					int pos = header.indexOf(':');
					if (pos == -1) {
						// Lines without a colon, such as the status line, share one key, so only
						// the last of them is kept.
						result.put("", header.trim());
					} else {
						String key = header.substring(0, pos).toLowerCase();
						String value = header.substring(pos + 1).trim();
						result.put(key, value);
					}

					baos.reset();
					continue;
				}
			}
			baos.write(b);
		}
		return result;
	}

	/**
	 * Fetches the documents for a list of asset ids with one multi-get
	 * request per chunk of 1000 ids.
	 */
	protected static class ProcessAssetIdsInChunks extends ProcessInChunks<String> {

		private String uri;
		private DataReader dataReader;

		private StringBuilder docs = new StringBuilder();

		/**
		 * Each doc is docPrefix, the id and docSuffix; for id "abc" and fields ["name"] that gives
		 * {"_id":"abc","fields":["name"]}, or "_source" in place of "fields" when IS_VERSION_5 is
		 * set.
		 */
		final String docPrefix = "{\"_id\":\"";
		String docSuffix;

		boolean isFirstInChunk = true;

		public ProcessAssetIdsInChunks(String uri, String[] fields,
				DataReader dataReader) {
			// At most 1000 ids go into one multi-get request body.
			super(1000);
			this.uri = uri;
			this.dataReader = dataReader;

			StringBuilder sb = new StringBuilder();
			// Opens with the quote that closes the id after docPrefix; with null fields the suffix
			// is just that quote and the closing brace.
			sb.append("\"");
			if (fields != null) {

				sb.append(",\""+(IS_VERSION_5?"_source":"fields")+"\":[");
				boolean firstField = true;
				for (String field : fields) {
					if (!firstField) {
						sb.append(",");
					} else {
						firstField = false;
					}
					// Field names are JSON-quoted, whereas asset ids are inserted as given.
					sb.append(org.codehaus.jettison.json.JSONObject.quote(field));
				}
				sb.append("]");
			}
			sb.append("}");
			docSuffix = sb.toString();
		}

		@Override
		public void process(Iterator<String> iter) throws DamEspException {
			// onFinishedReading runs only after every chunk has been sent, so the reader sees the
			// results of all chunks first.
			super.process(iter);

			try {
				dataReader.onFinishedReading();
			} catch (Exception e) {
				throw DamEspException.damEspExceptionForException(e);
			}
		}

		@Override
		public void handleItem(String assetId) throws DamEspException {
			if (!isFirstInChunk) {
				docs.append(",");
			} else {
				// The first id of a chunk opens the {"docs":[ wrapper, which processChunk closes.
				docs.append("{\"docs\":[");
				isFirstInChunk = false;
			}

			docs.append(docPrefix);
			docs.append(assetId);
			docs.append(docSuffix);
		}

		@Override
		public void processChunk() throws DamEspException {

			docs.append("]}");

			try {
				ElasticSearch.sendToElasticSearch(HTTP_GET, uri, docs.toString(),
						dataReader);
			} catch (Exception e) {
				throw DamEspException.damEspExceptionForException(e);
			}

			// Clearing the buffer and the flag lets the next id start a fresh request body.
			docs.setLength(0);
			isFirstInChunk = true;
		}
	}

	public static class ProcessAssetsByScrolling {

		int scrollSize;

		AssetFieldsReader dataReader;

		public ProcessAssetsByScrolling(String assetTypeUri, String json,
				int sizePerShard, AssetFieldsReader dataReader) throws Exception {
			this.scrollSize = sizePerShard;
			this.dataReader = dataReader;

			// The first search asks for scrollSize hits per shard and keeps the scroll context for
			// one minute; the reader must record the hit count and scroll id from this response.
			String uri = assetTypeUri + "_search" + "?size=" + scrollSize
					+ "&scroll=1m";

			ElasticSearch.sendToElasticSearch("GET", uri, json, dataReader);

		}

		public void process() throws Exception {

			// Starts from the first page's count, since the constructor has already read that
			// page.
			int totalAssets = dataReader.numberOfAssets;

			String uri = "/_search/scroll" + "?scroll=1m";

			// Continue while there are results
			do {
				try {
					// Each scroll request sends the latest scroll id as its body and reuses the
					// same reader, which overwrites numberOfAssets and scrollId per page.
					ElasticSearch.sendToElasticSearch("GET", uri,
							dataReader.scrollId, dataReader);
					totalAssets += dataReader.numberOfAssets;

				} catch (Exception e) {
					log.error(e.getMessage(), e);
					throw e;
				}

			} while (dataReader.numberOfAssets != 0);

			dataReader.numberOfAssets = totalAssets;

			dataReader.onFinishedReading();

		}

	}

	public static abstract class BulkProcessReader extends AssetFieldsReader {

		protected final int BULK_BATCH_SIZE = 5000;

		protected final String indexName;

		protected int idCount = 0;

		protected List<File> bulkFiles = new ArrayList<File>();

		protected OutputStream out = null;

		protected final File workFolder;

		public BulkProcessReader(String indexName) throws Exception {
			super();

			this.indexName = indexName;

			this.workFolder = new File(GlobalSettingsManager
					.getWorkFolder(true));

		}

		protected abstract void writeBulkEntry(Object value) throws IOException;

		@Override
		protected boolean getFieldValues(String key, Object value) {

			if ("_id".equals(key)) {
				try {
					// Every 5000th id, starting with the first, closes the current file and opens
					// a new uniquely named one in the work folder, so 12000 ids spread over three
					// files.
					if (idCount % BULK_BATCH_SIZE == 0) {
						if (out != null) {
							out.close();
						}

						String filename = UUID.randomUUID().toString() + ".txt";
						File currentBulkFile = new File(
								workFolder.getAbsolutePath() + File.separator
										+ filename);
						bulkFiles.add(currentBulkFile);

						out = new BufferedOutputStream(
								new FileOutputStream(currentBulkFile));
					}

					// writeBulkEntry writes to whichever file is open in out.
					writeBulkEntry(value);

					idCount += 1;
				} catch (Exception e) {
					log.error("unable to create bulk update file", e);
					// A failure is logged and returned as false instead of thrown, and idCount is
					// not advanced for that id.
					return false;
				}
			}

			return true;
		}

		@Override
		public void onFinishedReading() throws Exception {

			if (out != null) {
				out.close();
			}

			// Every file is sent before any is deleted. If a bulk request throws, the remaining
			// files are not sent, and every file is still deleted.
			try {
				for (File f : bulkFiles) {
					ElasticSearch.doBulkProcessing(f);
				}
			} finally {
				for (File f : bulkFiles) {
					if (false == f.delete()) {
						log.error("unable to delete temporary bulk processing file "
								+ f.getAbsolutePath());
					}
				}
			}
		}

	}

	private static class AssetIdsReader extends AssetFieldsReader {
		private String id = null;
		private String index = null;
		public List<String> ids = new ArrayList<>();

		@Override
		protected boolean getFieldValues(String key, Object value) {
			if ("_id".equals(key)) {
				// Each hit needs both its _id and its _index before endFieldValues records it as
				// "index:id".
				id = value.toString();
			} else if ("_index".equals(key)) {
				index = value.toString();
			}

			return true;
		}

		@Override
		protected void endFieldValues() {
			if (id != null && index != null) {
				ids.add(index + ":" + id);
			}
		}
	}

	/**
	 * Finds the assets whose document text exceeds maxTextSize and truncates
	 * it with the truncate-doc-text script.
	 * 
	 * @return the affected assets as "index:id"
	 */
	public static String[] truncateDocumentText(int maxTextSize)
			throws Exception {

		AssetIdsReader reader = new AssetIdsReader();

		// Selects assets via the stored script filter-assets-by-doc-text-size, passing the field
		// name and the size limit as parameters.
		String oversizedDocTextQuery = "{\"query\":{\"filtered\":{\"filter\":{\"script\":{\"file\":\"filter-assets-by-doc-text-size\", \"params\":{ \"kKeyDocText\":\""
				+ "Document Text\", "
				+ "\"maxSize\":"
				+ maxTextSize
				+ "}"
				+ "}}}}}";

		// Scrolls over the asset type in every index, 2000 hits per shard, collecting "index:id"
		// strings in the reader.
		new ProcessAssetsByScrolling("/*/" + kType_Asset + "/",	oversizedDocTextQuery, 2000, reader).process();

		// The same update payload serves every asset: it names the truncate-doc-text script with
		// the text field, the suggest field and the size limit.
		String updatePayload = "{\"script_file\":\"truncate-doc-text\", \"params\":{" + "\"kKeyDocText\":\"" + "Document Text\", "
				+ "\"kKeyAllSuggest\":\"" + "all_suggest\", " + "\"maxSize\":" + maxTextSize + "}}";

		for (String id : reader.ids) {
			// Splitting at the first colon keeps any colon inside an asset id, because the index
			// name comes first.
			int pos = id.indexOf(':');
			String index = id.substring(0, pos);
			String assetId = id.substring(pos + 1);

			// Assets are updated one request at a time; a failure stops the loop and throws,
			// leaving later assets untouched.
			ElasticSearch.sendToElasticSearch("POST", '/' + index + '/' + kType_Asset + '/' + assetId + "/_update", updatePayload);
		}

		return reader.ids.toArray(new String[0]);

	}

	public static String getShardHealth() throws Exception {

		// Get the stats!
		String shardHealthUrl = "/_cluster/health?level=indices&pretty";

		// Returns the cluster health text with a per-index level of detail.
		return sendToElasticSearch("GET", shardHealthUrl, null);
	}

	public static String getShardList() throws Exception {

		// Get the shard list
		String shardListUrl = "/_cat/shards";

		return sendToElasticSearch("GET", shardListUrl, null);
	}

	public static void setElasticsearchFieldName(FieldDefinition fd) {

		String internalName = null;
		// System fields keep their system name; other fields get "_" and their id appended.
		if (fd.isSystemField()) {
			internalName = fd.getSystemName();
		} else {
			internalName = fd.getSystemName() + '_' + fd.getId();
		}
		
		// The characters '.', '#' and '*' become '-', so system name "my.field" with id 42 becomes
		// "my-field_42".
		internalName = internalName.replace(".", "-");
		internalName = internalName.replace("#", "-");
		internalName = internalName.replace("*", "-");
		
		fd.setInternalName(internalName);
	}
	
	public static long countAssets() throws Exception {
		String uri = makeUriForType(kType_Asset);
		// Gives "/_all/asset/_count", whose JSON response carries the total in "count".
		uri += "_count";
		
		String jsonDoc = sendToElasticSearch(ElasticSearch.HTTP_GET, uri, null);
		JSONObject esResults = new JSONObject(jsonDoc);

		return esResults.getLong("count");
	}

	
	protected static String makeUriForType(String type) throws DamEspException {
		StringBuilder sb = new StringBuilder();
		sb.append("/_all/");
		sb.append(type);
		sb.append("/");

		return sb.toString();
	}
	
	
	public static int countCatalogs() throws Exception {

		String uri = "/_cat/indices/cat_*";
		
		String resultStr = sendToElasticSearch(ElasticSearch.HTTP_GET, uri, null);
		
		//Get the total number of catalog indices
		return (resultStr.split("cat_").length -1);
	}
	
}
