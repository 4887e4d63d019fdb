/*
 * Classifies file extensions into media categories for lookups by the rest of the server. These
 * categories are previewable, transcodable, video, audio, camera raw, office, metadata-embeddable
 * and a few others. A static initialiser reads one properties file located by
 * getMediaProcessingSettingsPath and turns each comma-separated key into an unmodifiable set. It
 * also builds combined sets from the basic ones, so the raw set must exist before the preview set,
 * and the audio and video sets before the transcode and derivative sets. After class loading all
 * state is read-only, and the public checks lowercase their argument and return false for null.
 */
package dalveza.portfolio.domain;

import dalveza.esp.deployment.Manifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaTypes
{
	private static final Logger log = LoggerFactory.getLogger(MediaTypes.class);

	/**
	 * Image extensions plus camera raw extensions; this is also what getImageExtensions returns.
	 */
	private static final Set<String> SUPPORTED_PREVIEW_EXTENSIONS;
	/**
	 * Union of the video and audio sets, rebuilt from them rather than read from its own key.
	 */
	private static final Set<String> SUPPORTED_TRANSCODE_EXTENSIONS;
	private static final Set<String> SUPPORTED_VIDEO_EXTENSIONS;
	private static final Set<String> SUPPORTED_AUDIO_EXTENSIONS;
	private static final Set<String> SUPPORTED_METADATA_EMBED_EXTENSIONS;
	private static final Set<String> NATIVE_PROCESSOR_EXTENSIONS;
	private static final Set<String> CAMERA_RAW_EXTENSIONS;
	private static final Set<String> OFFICE_EXTENSIONS;
	/**
	 * Extensions under extensions.unsupportedDerivatives, plus every audio and video extension.
	 */
	private static final Set<String> UNSUPPORTED_DERIVATIVE_EXTENSIONS;
	private static final Set<String> SIMPLE_RASTER_EXTENSIONS;
	private static final Set<String> DOCUMENT_TEXT_EXTENSIONS;
	private static final Set<String> PLAIN_TEXT_EXTENSIONS;

	/**
	 * Read from document-text.character-limit, or 2000000 when that key is absent or cannot be
	 * parsed.
	 */
	private static final int DOCUMENT_TEXT_CHARACTER_LIMIT;


	static
	{
		Properties prop = new Properties();

		try (FileInputStream in = new FileInputStream(getMediaProcessingSettingsPath()))
		{
			// The stream is closed after loading; if loading fails, prop stays empty and every set
			// below comes out empty rather than the class failing to initialise.
			prop.load(in);

		} catch (IOException ex) {

			// When this branch runs, every getExtensionsWithKey call below also logs its key as
			// missing, because prop stays empty.
			log.error("Failed to read supported audio/video extensions from file " + getMediaProcessingSettingsPath());
		}

		// set camera raw extensions, needed below to calculate other extensions
		CAMERA_RAW_EXTENSIONS = getExtensionsWithKey("extensions.raw", prop);

		//set supported previews
		Set<String> previewSet = new HashSet<String>();
		previewSet.addAll(getExtensionsWithKey("extensions.image", prop));
		previewSet.addAll(CAMERA_RAW_EXTENSIONS);
		SUPPORTED_PREVIEW_EXTENSIONS = Collections.unmodifiableSet(previewSet);

		//set MS Office extensions
		OFFICE_EXTENSIONS = getExtensionsWithKey("extensions.office", prop);

		//set the supported video extensions
		SUPPORTED_VIDEO_EXTENSIONS = getExtensionsWithKey("extensions.video", prop);

		//set the supported audio extensions
		SUPPORTED_AUDIO_EXTENSIONS = getExtensionsWithKey("extensions.audio", prop);

		//set the supported transcode extensions
		Set<String> transcodeSet = new HashSet<String>();
		transcodeSet.addAll(SUPPORTED_VIDEO_EXTENSIONS);
		transcodeSet.addAll(SUPPORTED_AUDIO_EXTENSIONS);
		SUPPORTED_TRANSCODE_EXTENSIONS = Collections.unmodifiableSet(transcodeSet);

		//set unsupported derivative extensions
		Set<String> unsupportedDerivativesSet = new HashSet<String>();
		unsupportedDerivativesSet.addAll(getExtensionsWithKey("extensions.unsupportedDerivatives", prop));
		unsupportedDerivativesSet.addAll(SUPPORTED_AUDIO_EXTENSIONS);
		unsupportedDerivativesSet.addAll(SUPPORTED_VIDEO_EXTENSIONS);
		UNSUPPORTED_DERIVATIVE_EXTENSIONS = Collections.unmodifiableSet(unsupportedDerivativesSet);

		// set embeddable metadata extensions
		SUPPORTED_METADATA_EMBED_EXTENSIONS = getExtensionsWithKey("extensions.canEmbedMetadata", prop);

		// set natively processable extensions
		NATIVE_PROCESSOR_EXTENSIONS = getExtensionsWithKey("extensions.nativeProcessor", prop);

		//set simple raster extensions
		SIMPLE_RASTER_EXTENSIONS = getExtensionsWithKey("extensions.simpleRaster", prop);

		// set document text extension
		DOCUMENT_TEXT_EXTENSIONS = getExtensionsWithKey("extensions.document-text", prop);

		// set plain text extension
		PLAIN_TEXT_EXTENSIONS = getExtensionsWithKey("extensions.plain-text", prop);
        
        // if no value found in the properties file. a default will be used
        int characterLimit = 2000000;
        String kCharacterLimitKey = "document-text.character-limit";
        String propertyString = prop.getProperty(kCharacterLimitKey);
        if (propertyString != null) 
        {
            try 
            {
                // Integer.valueOf accepts only a plain decimal int. For example, "2,000,000" or
                // "3000000000" throws, is logged, and leaves the default 2000000 in place.
                characterLimit = Integer.valueOf(propertyString);
            }
            catch (Exception e) 
            {
                log.error("Bad value for " + kCharacterLimitKey);
            }
        }
        DOCUMENT_TEXT_CHARACTER_LIMIT = characterLimit;
    }

	/**
	 * Splits the value on commas with no trimming or lowercasing, so "jpg, png" stores " png" with
	 * its leading space. Lookups lowercase only the query, so an entry matches only when written
	 * in lowercase with no surrounding spaces. A missing key logs an error and yields an empty
	 * set, and repeated entries collapse into one.
	 */
	private static Set<String> getExtensionsWithKey(String key, Properties props)
	{
		String propertyString = props.getProperty(key);
		Set<String> extensionSet = new HashSet<String>();

		if (propertyString != null)
		{
			String[] previewExtensions = propertyString.split(",");
			for (String s : previewExtensions)
			{
				extensionSet.add(s);
			}
		}
		else
		{
			log.error("Failed to read " + key + " from file " + getMediaProcessingSettingsPath());
		}

		return Collections.unmodifiableSet(extensionSet);
	}

	/**
	 * Builds the settings file path under the server home taken from the deployment manifest. Any
	 * exception from the manifest, or a null result, falls back to a fixed install directory
	 * chosen by OS, so manifest failures do not propagate from here.
	 */
	private static String getMediaProcessingSettingsPath()
	{
		// trying to use the server home from the deployment manifest
		File serverHome = null;

		try
		{
			serverHome = Manifest.getServerHome();

		} catch (Exception e) {}

		// emergency default
		if ( serverHome == null )
		{
			// Windows gets one default directory; every other OS gets the second path.
			if ( SystemUtils.IS_OS_WINDOWS )
			{
				serverHome = new File("C:\\Program Files (x86)\\Dalveza\\Portfolio Server");
			}
			else
			{
				serverHome = new File("/Applications/Dalveza/Portfolio Server");
			}
		}

		// Media processing settings file required for reading the supported extensions.
		String path = serverHome.getAbsolutePath() + File.separator + "applications"
				+ File.separator + "media-engine" + File.separator + "Bin" + File.separator + "PreviewFileExtensions.properties";

		return path;
	}

	/**
	 * True when the lowercased extension is in the preview set or the transcode set. For example,
	 * with jpg listed under extensions.image, "JPG" returns true.
	 */
	public static boolean isExtensionSupported(String ext)
	{
		if (null == ext) return false;

		boolean supportedPreview = SUPPORTED_PREVIEW_EXTENSIONS.contains(ext.toLowerCase());
		boolean supportedTranscode = SUPPORTED_TRANSCODE_EXTENSIONS.contains(ext.toLowerCase());

		if (!supportedPreview && ! supportedTranscode) return false;

		return true;
	}

	public static boolean isExtensionSupportedForTranscode(String ext)
	{
		if (null == ext) return false;
		return SUPPORTED_TRANSCODE_EXTENSIONS.contains(ext.toLowerCase());
	}

	/**
	 * Returns a new array built from the preview set, so camera raw extensions are included, in no
	 * defined order.
	 */
	public static String[] getImageExtensions()
	{
		return SUPPORTED_PREVIEW_EXTENSIONS.toArray(new String[0]);
	}

	public static String[]getVideoExtensions()
	{
		return SUPPORTED_VIDEO_EXTENSIONS.toArray(new String[0]);
	}

	public static String[]getAudioExtensions()
	{
		return SUPPORTED_AUDIO_EXTENSIONS.toArray(new String[0]);
	}

	public static boolean isExtensionSupportedForMetadataEmbedding(String ext)
	{
		if (null == ext) return false;
		return SUPPORTED_METADATA_EMBED_EXTENSIONS.contains(ext.toLowerCase());
	}


	public static String[] getNativeProcessorExtensions()
	{
		return NATIVE_PROCESSOR_EXTENSIONS.toArray(new String[0]);
	}

	/**
	 * Shared null check and lowercasing for the single-set checks that follow.
	 */
	private static boolean isInExtensionSet(Set<String> extensions, String ext)
	{
		if (null == ext) return false;

		return extensions.contains(ext.toLowerCase());
	}

	public static boolean isExtensionSupportedForNativeProcessor(String ext)
	{
		return isInExtensionSet(NATIVE_PROCESSOR_EXTENSIONS, ext);
	}

	public static boolean isCameraRawExtension(String ext)
	{
		return isInExtensionSet(CAMERA_RAW_EXTENSIONS, ext);
	}

	public static boolean isOfficeExtension(String ext)
	{
		return isInExtensionSet(OFFICE_EXTENSIONS, ext);
	}

	public static boolean isAudioExtension(String ext)
	{
		return isInExtensionSet(SUPPORTED_AUDIO_EXTENSIONS, ext);
	}

	public static boolean isVideoExtension(String ext)
	{
		return isInExtensionSet(SUPPORTED_VIDEO_EXTENSIONS, ext);
	}

	/**
	 * Also true for any audio or video extension, because those sets are merged into this one.
	 */
	public static boolean isUnsupportedDerivativeExtension(String ext)
	{
		return isInExtensionSet(UNSUPPORTED_DERIVATIVE_EXTENSIONS, ext);
	}

	public static boolean isSimpleRasterExtension(String ext)
	{
		return isInExtensionSet(SIMPLE_RASTER_EXTENSIONS, ext);
	}

	public static boolean isDocumentTextExtension(String ext)
	{
		return isInExtensionSet(DOCUMENT_TEXT_EXTENSIONS, ext);
	}

	public static boolean isPlainTextExtension(String ext)
	{
		return isInExtensionSet(PLAIN_TEXT_EXTENSIONS, ext);
	}

	public static int getDocumentTextCharacterLimit()
	{
		return DOCUMENT_TEXT_CHARACTER_LIMIT;
	}
}
