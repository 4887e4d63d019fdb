package dalveza.esp.preferences;

import java.util.Map;

public class EspPrefsTool {
	public static final String USAGE = "Usage: java -jar esprefs.jar [add key value] | [get] | [delete key]";

	/**
	 * Command line entry point. The first argument is "add", "get" or "delete".
	 *
	 * @param args
	 *            The command and its arguments
	 */
	public static void main(String[] args) {
		// die() exits the JVM, so no branch continues after an argument-count mismatch.
		if (args == null || args.length < 1) {
		    die();
		}

		final String command = args[0];
		if(command.equals("add")) {
		    if (args.length != 3) {
		        die();
		    }

		    new EspPrefsTool().add(args[1], args[2]);
		} else if(command.equals("get")) {
		    // "get" takes no further arguments; any extra argument prints the usage.
		    if (args.length != 1) {
	            die();
	        }

			new EspPrefsTool().get();
		} else if(command.equals("delete")) {
		    if (args.length != 2) {
	            die();
	        }
		    new EspPrefsTool().delete(args[1]);
		} else {
		    die();
		}
	}

	/**
	 * Prints the usage and exits with status 1.
	 */
	public static void die() {
	    System.out.println(USAGE);
	    System.exit(1);
	}

	/**
	 * Adds or updates a preference.
	 */
	public void add(String key, String value) {
	    new PreferencesManager().addDefaultPreference(key, value);
	}

	/**
	 * Simple default preference getter.
	 */
	public void get() {
		final Map<String,String> prefs = new PreferencesManager().getDefaultPreferences();
		System.out.println(prefs);
	}

	/**
	 * Removes the given preference from the default preference object.
	 *
	 * @param key
	 * preference key to remove.
	 */
	public void delete(String key) {
	    new PreferencesManager().removeDefaultPreference(key);
	}

}
