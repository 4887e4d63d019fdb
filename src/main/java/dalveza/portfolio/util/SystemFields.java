/*
 * Holds the string names of built-in asset fields and groups some of them into three unmodifiable
 * sets, each built once in a static initializer. nonElasticSearchFields lists names that are not
 * requested from elastic search. sourceFilterSearchFields holds only Geometry. systemFields
 * gathers the file, image and preview fields plus a few extra names. The field values are
 * compile-time string constants, so the order of the static blocks does not affect which values
 * the sets contain.
 */
package dalveza.portfolio.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * List of system field names
 */
public class SystemFields
{
	// File fields
	public static final String path = "Path";
	public static final String filename = "Filename";
	public static final String directoryPath = "Directory Path";
	public static final String extension = "Extension Win";
	public static final String volume = "Volume";
	public static final String keywords = "Keywords";
	public static final String suggestedKeywords = "SuggestedKeywords";
	public static final String created = "Created";
	public static final String modified = "Last Modified";
	public static final String filesize = "File Size";
	public static final String cataloged = "Cataloged";
	public static final String updated = "Last Updated";
	public static final String catalogedBy = "Cataloged By";
	public static final String updatedBy = "Updated By";
	public static final String corruptFile = "CorruptFile";
	public static final String partiallyCataloged = "FullyCataloged";
	public static final String width = "Width";
	public static final String height = "Height";
	public static final String colormodel = "Color Mode";
	public static final String horizontalResolution = "Horizontal Resolution";
	public static final String verticalResolution = "Vertical Resolution";
	public static final String pageCount = "MultipageCount";
	public static final String placeholder = "PlaceHolder";
	public static final String thumbnailSize = "Thumbnail Size";
	public static final String documentText = "Document Text";
	public static final String description = "File Description";
	public static final String isPanoramic = "com.dalveza.portfolio.isPanoramic";

	public static final String geometry = "Geometry";
	public static final String centroid = "Centroid";

	public static final String numberOfBands = "Number of Bands";

	public static final String flags = "Flags";

	/**
	 * Equals 8, a single-bit mask. Test it with a bitwise AND against a flags value rather than by
	 * equality, so other bits set in the same value do not hide it.
	 */
	public static final int kCustomPreviewFlag = 1 << 3;

	// The actual thumbnail
	public static final String thumbnail = "Thumbnail";

	// The actual preview
	public static final String preview = "com.dalveza.portfolio.Preview";

	public static final String stillPreviewStatus = "com.dalveza.portfolio.stillPreviewStatus";
	public static final String avPreviewStatus = "com.dalveza.portfolio.AVPreviewStatus";

	public static final String checkoutStatus 				 = "com.dalveza.portfolio.checkoutStatus";
	public static final String checkedOutBy   				 = "com.dalveza.portfolio.checkedOutBy";
	public static final String lockStatus 					 = "com.dalveza.portfolio.lockStatus";
	public static final String hasUnembeddedMetadataChanges  = "com.dalveza.portfolio.hasUnembeddedMetadataChanges";

	public static final String catalogId = "com.dalveza.portfolio.catalogId";

	public static final String assetId = "asset_id";

	public static final String itemId = "Item ID";

	// These are the fields we don't need to send elastic search to get because
	// they are just being stored in the ordering elastic search instance
	public static final Set<String> nonElasticSearchFields;
	static
	{
		Set<String> tmp = new HashSet<String>();

		tmp.add(catalogId);
		tmp.add(stillPreviewStatus);
		tmp.add(avPreviewStatus);
		tmp.add(thumbnail);
		tmp.add(preview);
		tmp.add(checkoutStatus);
		tmp.add(checkedOutBy);
		tmp.add(lockStatus);
		tmp.add(hasUnembeddedMetadataChanges);

		// Wrapping makes the set read-only, so any caller that tries to add to it or remove from
		// it gets an UnsupportedOperationException.
		nonElasticSearchFields = Collections.unmodifiableSet(tmp);
	}

	/**
	 * Contains only the geometry field name.
	 */
	public static final Set<String> sourceFilterSearchFields;
    static
    {
        Set<String> tmp = new HashSet<String>();

        tmp.add(geometry);

        sourceFilterSearchFields = Collections.unmodifiableSet(tmp);
    }

    /**
     * These three constants are declared after the first two sets, but being constant strings they
     * are set before any static block runs.
     */
    public static final String macAlias = "Mac Alias";
    public static final String rid = "RID";
    public static final String watermarked = "Watermarked";

    /**
     * Leaves out isPanoramic, catalogId, assetId, itemId and the checkout, checked-out-by, lock
     * and unembedded-changes fields, so a membership test on those names returns false.
     */
    public static final Set<String> systemFields;
    static
    {
        Set<String> tmp = new HashSet<String>();

        tmp.add(stillPreviewStatus);
        tmp.add(avPreviewStatus);
        tmp.add(thumbnail);
        tmp.add(preview);
        tmp.add(path);
        tmp.add(filename);
        tmp.add(directoryPath);
        tmp.add(extension);
        tmp.add(volume);
        tmp.add(keywords);
        tmp.add(suggestedKeywords);
        tmp.add(created);
        tmp.add(modified);
        tmp.add(filesize);
        tmp.add(cataloged);
        tmp.add(updated);
        tmp.add(catalogedBy);
        tmp.add(updatedBy);
        tmp.add(corruptFile);
        tmp.add(partiallyCataloged);
        tmp.add(width);
        tmp.add(height);
        tmp.add(colormodel);
        tmp.add(horizontalResolution);
        tmp.add(verticalResolution);
        tmp.add(pageCount);
        tmp.add(placeholder);
        tmp.add(thumbnailSize);
        tmp.add(documentText);
        tmp.add(description);
        tmp.add(flags);

        // These six entries are literal strings that match the macAlias, rid, watermarked,
        // geometry, centroid and numberOfBands constants. Renaming one of those constants
        // therefore does not update this set.
        tmp.add("Mac Alias");
        tmp.add("RID");
        tmp.add("Watermarked");
        tmp.add("Geometry");
        tmp.add("Centroid");
        tmp.add("Number of Bands");

        systemFields = Collections.unmodifiableSet(tmp);
    }
}
