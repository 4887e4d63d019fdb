package dalveza.portfolio.server.dto;

/**
 * Data holder bound to and from JSON; no member of it is read in this code.
 */
public class FileType {
}
