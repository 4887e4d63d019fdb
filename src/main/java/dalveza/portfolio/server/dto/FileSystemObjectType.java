package dalveza.portfolio.server.dto;

/**
 * Enumeration of possible file system object types.
 */
public enum FileSystemObjectType
{
	/**
	 * Kinds of entry found on disk.
	 */
	file,
	directory,
	unknown
}
