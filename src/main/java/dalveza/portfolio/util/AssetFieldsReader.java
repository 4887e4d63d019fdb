package dalveza.portfolio.util;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import org.json.simple.parser.ContentHandler;

/**
 * Reads a search or scroll response of Elastic Search: keeps its scroll id, counts the hits of the
 * page, hands each field value of each hit to getFieldValues and calls endFieldValues after each
 * hit.
 */
public abstract class AssetFieldsReader extends ElasticSearch.JsonDataReader {

	/** The number of hits in the last page read. */
	int numberOfAssets = 0;

	String scrollId;

	/**
	 * @return false to stop reading the response
	 */
	protected abstract boolean getFieldValues(String key, Object value);

	protected void endFieldValues() {
	}

	@Override
	public void readData(InputStream in, long contentLength) throws Exception {
		// Reset for each response, so the count covers the last page only. scrollId is not reset
		// and keeps the last one read.
		numberOfAssets = 0;
		super.readData(in, contentLength);
	}

	@Override
	protected ContentHandler getContentHandler() {
		return new ContentHandler() {
			// the keys from the root down to the current value, innermost first
			private final Deque<String> keys = new ArrayDeque<String>();
			private int depth = 0;
			private boolean inHit = false;

			public void startJSON() {
			}

			public void endJSON() {
			}

			public boolean startObject() {
				// Depth counts objects, not arrays: the root is 1 and each element of hits.hits is
				// 3.
				depth++;
				// a hit is an object of the array at hits.hits
				if (depth == 3 && keys.size() == 2 && "hits".equals(keys.getFirst()) && "hits".equals(keys.getLast())) {
					inHit = true;
					numberOfAssets++;
				}
				return true;
			}

			public boolean endObject() {
				// Only the end of the hit object itself ends the hit; objects nested in it are
				// deeper.
				if (inHit && depth == 3) {
					endFieldValues();
					inHit = false;
				}
				depth--;
				return true;
			}

			public boolean startObjectEntry(String key) {
				keys.push(key);
				return true;
			}

			public boolean endObjectEntry() {
				keys.pop();
				return true;
			}

			public boolean startArray() {
				return true;
			}

			public boolean endArray() {
				return true;
			}

			public boolean primitive(Object value) {
				if (inHit) {
					// The innermost key names the value; inside an array it is the array's key, so
					// every element is handed on.
					return getFieldValues(keys.peek(), value);
				}
				// Only a _scroll_id at the top level of the response is kept.
				if (depth == 1 && "_scroll_id".equals(keys.peek())) {
					scrollId = (String) value;
				}
				return true;
			}
		};
	}
}
