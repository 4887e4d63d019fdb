/*
 * Enumerates three trigger keys: name, galleryId and catalogId.
 */
package dalveza.portfolio.server.dto;

public enum TriggerKey {name, galleryId, catalogId}
