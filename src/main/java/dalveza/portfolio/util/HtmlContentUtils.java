/*
 * Copies a text resource line by line to a writer, replacing each occurrence of a map key with its
 * value and ending every line with "\n".
 */
package dalveza.portfolio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Map;

public class HtmlContentUtils {
	
	public static void writeOutResourceAndReplaceTokens(Writer writer, Class<?> resourceClass, String resourceName, Map<String, String> replacementText) throws IOException {

		// A missing resource gives null here, and building the reader from it throws
		// NullPointerException.
		InputStream is = resourceClass.getResourceAsStream(resourceName);
		
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
			for (String line; (line = reader.readLine()) != null;) {
				// repeatedly replace the earliest token on the line until none is left
				for (;;) {
					int leastIndex = -1;
					String firstToken = null;
					if (replacementText != null) {
						for (String key : replacementText.keySet()) {
							int pos = line.indexOf(key);
							// When two keys start at the same position, the one the map iterates
							// first wins.
							if (pos >= 0 && (pos < leastIndex || leastIndex == -1)) {
								leastIndex = pos;
								firstToken = key;
							}
						}
					}
					if (leastIndex < 0) {
						writer.write(line + "\n");
						break;
					}
					writer.write(line.substring(0, leastIndex));
					writer.write(replacementText.get(firstToken));
					// Scanning resumes after the inserted value, so replacement text is never
					// searched again. For example, "Hi {n}!" with {n} mapped to "Bo" writes "Hi ",
					// then "Bo", then continues with "!".
					line = line.substring(leastIndex + firstToken.length());
				}
			}
		}
		writer.flush();
	}
}
