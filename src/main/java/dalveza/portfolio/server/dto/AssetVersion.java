package dalveza.portfolio.server.dto;

/**
 * A version of an asset; here only the type of its cause is used.
 */
public class AssetVersion {

    /**
     * Why a version was made; no cause is named in this code.
     */
    public enum AssetVersionCause {
    }
}
