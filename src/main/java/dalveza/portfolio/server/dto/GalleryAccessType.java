package dalveza.portfolio.server.dto;

/**
 * Identifies the cases for gallery access.
 * 
 */
public enum GalleryAccessType
{
	/**
	 * Which of these a gallery has is tested by isPublic, isPrivate and isLocked.
	 */
	publicAccess,
	privateAccess,
	lockedAccess
}
