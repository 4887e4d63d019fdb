package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.DamEspException;

import javax.xml.bind.annotation.XmlElement;

/**
 * Holds information about a Gallery.
 * 
 */
public class Gallery
{
	/**
	 * Names longer than this many characters are rejected by validate.
	 */
	private static final int GALLERY_NAME_MAX_LENGTH = 249;
	
	private String galleryId;
	protected String name;
	protected GalleryType type;
	protected String owner;
	protected GalleryAccessType accessType = GalleryAccessType.publicAccess;
	private AssetQueryTerm savedFind;

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return the type
	 */
	public GalleryType getType()
	{
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(GalleryType type)
	{
		this.type = type;
	}

	/**
	 * @return the owner
	 */
	public String getOwner()
	{
		return owner;
	}

	/**
	 * @param owner the owner to set
	 */
	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	/**
	 * @return the accessType
	 */
	public GalleryAccessType getAccessType()
	{
		return accessType;
	}

	/**
	 * @param t the accessType to set
	 */
	public void setAccessType(GalleryAccessType t)
	{
		this.accessType = t;
	}

	/**
	 * @return true iff the gallery is marked private
	 */
	public boolean isPrivate()
	{
		return accessType == GalleryAccessType.privateAccess;
	}

	/**
	 * @return true iff the gallery is marked public
	 */
	public boolean isPublic()
	{
		return accessType == GalleryAccessType.publicAccess;
	}
	
	public boolean isLocked()
	{
		return accessType == GalleryAccessType.lockedAccess;
	}
	
	/**
	 * @return the galleryId
	 */
	public String getGalleryId()
	{
		return galleryId;
	}

	/**
	 * @param galleryId the galleryId to set
	 */
	public void setGalleryId(String galleryId)
	{
		this.galleryId = galleryId;
	}

	@XmlElement(nillable = true, required = true)
	public AssetQueryTerm getSavedFind()
	{
		return savedFind;
	}

	public void setSavedFind(AssetQueryTerm savedFind)
	{
		this.savedFind = savedFind;
	}
	
	/**
	 * Ids that are null, empty or not numeric all map to 0, so a return of 0 does not tell which
	 * case occurred.
	 */
	public static long convertIdToRid(String galleryId)
	{
		if (null == galleryId || galleryId.equals("")) {
			
			return 0;
		}

		try {
			return Long.parseLong(galleryId);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String convertRidToId(long rid)
	{
		return Long.toString(rid);
	}
	
	public static void validateForUpdate(Gallery gallery) throws DamEspException
	{
		validate(gallery, false);
	}
	
	public static void validateForCreate(Gallery gallery) throws DamEspException
	{
		validate(gallery, true);
	}

	/**
	 * Owner is required only on create. Empty name and empty owner are rejected just like null
	 * ones.
	 */
	private static void validate(Gallery gallery, boolean checkOwner) throws DamEspException
	{
		if (null == gallery) {

			throw new DamEspException(FaultCode.InvalidParameters, "gallery cannot be null");
		}

		// typeForId is looked up by ordinal, so this check relies on each constant's ordinal
		// matching its id in typeMap.
		if (null == gallery.type || null == GalleryType.typeForId(gallery.type.ordinal())) {

			throw new DamEspException(FaultCode.InvalidParameters, "gallery must have a valid type");
		}

		if (checkOwner) {

			if (null == gallery.getOwner() || "".equals(gallery.getOwner())) {

				throw new DamEspException(FaultCode.InvalidParameters, "gallery owner cannot be null");
			}
		}
		
		String name = gallery.getName();

		if (null == name || "".equals(name)) {

			throw new DamEspException(FaultCode.InvalidParameters, "gallery name cannot be null");
		}

		if (Gallery.GALLERY_NAME_MAX_LENGTH < name.length()) {

			throw new DamEspException(FaultCode.InvalidParameters, "gallery name cannot be longer than " + Gallery.GALLERY_NAME_MAX_LENGTH + " characters");
		}
	}
}
