/*
 * Constant names for endpoints, request properties and actions; the enum constants carry no values
 * beyond their names.
 */
package dalveza.portfolio.server.mediaprocessorclient;

public class HttpConstants {

	public static final String URL_initializeForServerStartup = "initializeForServerStartup";
	public static final String URL_batch = "batch";
	public static final String URL_logging = "logging";
	
	public enum Property {
		action,
		components,
		path,
		filename,
		workFolder,
		mediaFile,
		tasks
	}

	public enum Action {
		getHardwareInformation,
		processFile
	}
}
