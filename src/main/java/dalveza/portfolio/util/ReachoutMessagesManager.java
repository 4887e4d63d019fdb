/*
 * Builds the list of reachout messages to show. It scans the reachout messages directory for files
 * named rch*.txt under 100,000 bytes and parses each one as JSON through
 * jsonObjectToReachoutMessage. It drops expired or malformed messages, keeps those whose
 * targetApps share at least one entry with the requested targets, and sorts them by end date. The
 * class is a singleton, but the delete switch is a static flag that must be set before the scan
 * for bad files to be removed rather than only logged.
 */
package dalveza.portfolio.util;

import dalveza.esp.deployment.Manifest;
import dalveza.portfolio.server.dto.ServerProperties;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReachoutMessagesManager {

	private static final Logger log = LoggerFactory.getLogger(ReachoutMessagesManager.class);

	private static ReachoutMessagesManager _instance = new ReachoutMessagesManager();

	public final static String TARGET_TYPE_PORTFOLIO_CLIENT = "portfolio-client";
	public final static String TARGET_TYPE_PORTFOLIO_ADMIN = "portfolio-admin";

	private ReachoutMessagesManager() {}

	public static ReachoutMessagesManager instance() {
		return _instance;
	}

	/**
	 * Starts false, so invalid or expired files are only logged until setCanDeleteMessages(true)
	 * is called.
	 */
	private static boolean canDeleteMessages = false;

	public static void setCanDeleteMessages(boolean canDelete) {
		canDeleteMessages = canDelete;
	}

	public List<ServerProperties.ReachoutMessage> getReachoutMessages(List<String> targets) {

		Path dir = Manifest.getReachoutMessagesPath();

		List<ServerProperties.ReachoutMessage> result = new ArrayList<>();

		// Get all reachout message files

		for (File msgFile : dir.toFile().listFiles( f -> f.getName().startsWith("rch") && f.getName().endsWith(".txt") && !f.isDirectory() && f.length() < 100_000 ) ) {

			ServerProperties.ReachoutMessage rm;

			// Load them into objects. If the file is invalid; delete it if allowed

			try {

				String jsonDoc = new String(Files.readAllBytes(msgFile.toPath()), "UTF-8").trim();

				rm = jsonObjectToReachoutMessage( new JSONObject(jsonDoc) );

				// Is the message expired?

				Date endDate = new SimpleDateFormat("yyyy-MM-dd").parse(rm.endDate);

				// The end date parses to midnight local time, and the extra 86,400,000 ms keeps
				// the message valid through the whole end day. Throwing here sends expired
				// messages down the same path as unreadable ones.
				if (System.currentTimeMillis() > endDate.getTime() + 24*3600*1000)
					throw new Exception("Reachout message is expired: " + rm.endDate );

			} catch (Exception e) {

				// Expired, invalid or unreadable

				log.info("Deleting expired, invalid or unreadable message file: " + msgFile.getAbsolutePath(), e);

				// With deletion off, the file stays on disk and is skipped again on every call.
				if (canDeleteMessages)
					msgFile.delete();

				continue;
			}


			// Include the message based on its targets

			if (targets.stream().anyMatch(rm.targetApps::contains))
				result.add(rm);
		}

		// Sort by end date

		result.sort( (a,b) -> a.endDate.compareTo(b.endDate) );

		// Return

		return result;
	}


	/**
	 * Checks only the digit layout; the real date is parsed later. The fixed-width yyyy-MM-dd form
	 * is also why the plain string compare in the sort gives chronological order.
	 */
	static Pattern datePattern = Pattern.compile("^[0-9]{4}-[0-1][0-9]-[0-3][0-9]$");


	/**
	 * A missing id, text, endDate or targetApps makes the JSON getters throw, which the caller
	 * treats as an invalid file.
	 */
	private static ServerProperties.ReachoutMessage jsonObjectToReachoutMessage(JSONObject json) throws Exception {

		ServerProperties.ReachoutMessage result = new ServerProperties.ReachoutMessage();

		// Id

		result.id = json.getString("id").trim();
		// The id is trimmed first, so an id made only of whitespace is rejected too.
		if (result.id.isEmpty()) throw new Exception("invalid id: " + result.id );

		// Text

		result.text = json.getString("text");

		// End date (yyyy-MM-dd)

		result.endDate = json.getString("endDate").trim();
		// Rejects end dates that are not exactly four digits, two digits and two digits joined by
		// hyphens, for example a value with a time part.
		if (!datePattern.matcher(result.endDate).matches()) throw new Exception("invalid endDate: " + result.endDate);

		// Target app

		JSONArray targetApps = json.getJSONArray("targetApps");

		for (int i = 0; i < targetApps.length(); ++i)
			result.targetApps.add( targetApps.getString(i) );

		// Link (optional)

		JSONObject link = json.optJSONObject("link");
		// The link block is optional. Without it, or without its keys, url and urlText stay null.
		if (link != null) {

			result.url = link.optString("url", null);
			result.urlText = link.optString("text", null);
		}

		// Return

		return result;
	}

}
