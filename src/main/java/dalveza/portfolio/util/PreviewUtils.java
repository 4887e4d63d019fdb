/*
 * Maps numeric asset ids to still (.jpg) and video (.mp4) preview files stored in a four-level
 * directory tree under a base path, and relocates those files when ids change. Renaming runs in
 * two phases over the whole id map: each existing preview is first moved to a "-tmp" name at its
 * new id's location, and only afterwards are all temporary files renamed to their final names. The
 * split means a new id that equals another entry's old id, as in swapping 1 and 2, does not
 * overwrite that preview before it has been moved.
 */
package dalveza.portfolio.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreviewUtils {
    private final static Logger log = LoggerFactory.getLogger(PreviewUtils.class);
    /**
     * Long.valueOf throws NumberFormatException for a non-numeric id.
     */
    public static File getStillDiskPreviewFile(String assetId, String previewBasePath) {
        return getStillPreviewFileForRid(Long.valueOf(assetId), previewBasePath);
    }

    public static File getVideoDiskPreviewFile(String assetId, String previewBasePath) {
        return getVideoPreviewFileForRid(Long.valueOf(assetId), previewBasePath);
    }

    /**
     * Pads to ten digits and uses the first eight as four directory levels: id 1234567 gives
     * "0001234567" and base/00/01/23/45; an eleven-digit id still uses only its first eight
     * characters.
     */
    protected static File getPreviewDirectoryForRid(long rid, String previewBasePath) {
        String ridWithPadding = String.format("%010d", rid);

        File f = new File(previewBasePath);
        for (int i = 0; i < 4; i++) {
            int pos = 2 * i;
            f = new File(f, ridWithPadding.substring(pos, pos + 2));
        }
        return f;
    }

    protected static String getVideoPreviewFilenameForRid(long rid) {
        return getPreviewFilenameForRid(rid, ".mp4");
    }

    protected static String getStillPreviewFilenameForRid(long rid) {
        return getPreviewFilenameForRid(rid, ".jpg");
    }

    protected static File getVideoPreviewFileForRid(long rid, String previewBasePath) {
        return new File(getPreviewDirectoryForRid(rid, previewBasePath), getVideoPreviewFilenameForRid(rid));
    }

    protected static File getStillPreviewFileForRid(long rid, String previewBasePath) {
        return new File(getPreviewDirectoryForRid(rid, previewBasePath), getStillPreviewFilenameForRid(rid));
    }

    private static String getPreviewFilenameForRid(long rid, String ext) {
        // Id 1234567 gives "p0001234567.jpg" for a still preview.
        return String.format("p%010d" + ext, rid);
    }

    /**
     * Phase one queues only entries whose ids differ and whose still preview exists; phase two
     * then finalises the queued new ids.
     */
    protected static void renameDiskPreviews(String nativePreviewPath, Map<String, String> oldAssetIdsToNew) {// the key is the original asset id, the value is the new one
        List<String> previewIds = new ArrayList<>();
        for (Map.Entry<String, String> entry : oldAssetIdsToNew.entrySet()) {
            if (movePreviewToTemporaryLocation(nativePreviewPath, entry.getKey(), entry.getValue())) {
                previewIds.add(entry.getValue());
            }
        }
        movePreviewAtTemporaryLocationToPermanent(nativePreviewPath, previewIds);
    }

    private static File temporaryDiskPreviewFromPreview(File preview) {
        return new File(preview.getAbsolutePath() + "-tmp");
    }

    /**
     * The result is set to true as soon as the old still preview exists, so the new id is queued
     * for phase two even when a rename inside fails or an exception is logged. A video preview is
     * moved only together with an existing still preview.
     */
    private static boolean movePreviewToTemporaryLocation(String nativePreviewPath, String sOldId, String sNewId) {
        boolean result = false;
        if (nativePreviewPath != null && !sOldId.equals(sNewId)) {
            long oldId = Long.valueOf(sOldId);
            long newId = Long.valueOf(sNewId);
            File preview = getStillPreviewFileForRid(oldId, nativePreviewPath);
            if (preview.exists()) {
                result = true;
                try {
                    File newPreviewDir = getPreviewDirectoryForRid(newId, nativePreviewPath);

                    if (!newPreviewDir.exists() && !newPreviewDir.mkdirs()) {
                        throw new Exception("Unable to create new disk preview directory for id " + newId);
                    }

                    File newPreviewLocation = getStillPreviewFileForRid(newId, nativePreviewPath);
                    if (!preview.renameTo(temporaryDiskPreviewFromPreview(newPreviewLocation))) {
                        log.error("Unable to relocate still preview for id " + oldId + " to new id " + newId + " in " + nativePreviewPath);
                    }

                    File videoPreview = getVideoPreviewFileForRid(oldId, nativePreviewPath);
                    File newVideoPreviewLocation = getVideoPreviewFileForRid(newId, nativePreviewPath);

                    if (videoPreview.exists()) {
                        if (!videoPreview.renameTo(temporaryDiskPreviewFromPreview(newVideoPreviewLocation))) {
                            log.error("Unable to relocate video preview for id " + oldId + " to new id " + newId + " in " + nativePreviewPath);
                        }
                    }

                } catch (Exception e) {
                    log.error("Renaming disk preview failed: " + e.getMessage(), e);
                }
            }
        }
        return result;
    }

    /**
     * Deletes any preview already at the new id's location before renaming the temporary file over
     * it; the video preview is renamed only when its temporary file exists.
     */
    private static void movePreviewAtTemporaryLocationToPermanent(String nativePreviewPath, List<String> previewIds) {
        if (nativePreviewPath != null) {
            for (String sId : previewIds) {
                Long id = Long.valueOf(sId);

                File preview = getStillPreviewFileForRid(id, nativePreviewPath);
                preview.delete();
                if (!temporaryDiskPreviewFromPreview(preview).renameTo(preview)) {
                    log.error("Unable to rename temporary still preview for id " + id);
                }

                File videoPreview = getVideoPreviewFileForRid(id, nativePreviewPath);
                videoPreview.delete();
                File temporaryVideoPreview = temporaryDiskPreviewFromPreview(videoPreview);
                if (temporaryVideoPreview.exists()) {
                    if (!temporaryVideoPreview.renameTo(videoPreview)) {
                        log.error("Unable to rename temporary video preview for id " + id);
                    }
                }
            }
        }
    }
}
