/*
 * Enumerates trigger names, of which GalleryChanged is the only constant.
 */
package dalveza.portfolio.server.dto;

public enum TriggerName {
  GalleryChanged;
}
