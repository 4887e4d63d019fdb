package dalveza.portfolio.server.service.rest.v1;

/**
 * Constants of the REST API's values.
 */
public final class RestConstants {

    /**
     * No instances: the class only holds nested enums.
     */
    private RestConstants() { }

    public enum SortOrder { ascending }

    public enum allowedDownloadType { jpegOnly }
}
