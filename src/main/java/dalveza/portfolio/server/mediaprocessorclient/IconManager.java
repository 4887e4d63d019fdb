/*
 * Returns the bytes of a bundled JPEG icon chosen from the file's extension: audio, video, image
 * or, when none of the MediaTypes checks match, a generic icon.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import dalveza.portfolio.domain.MediaTypes;
import dalveza.portfolio.util.PortfolioPath;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class IconManager {

	
	public static byte [] getIconForFile(String path) throws IOException {
		byte [] icon = null;
		String iconResourceName = "generic-icon.jpg";
		String ext = "";
		if(path != null) {
			ext = new PortfolioPath(path).getExtension().toLowerCase();
		}
		if(MediaTypes.isAudioExtension(ext)) {
			iconResourceName = "audio-icon.jpg";
		} else if(MediaTypes.isVideoExtension(ext)) {
			iconResourceName = "video-icon.jpg";
		} else if(MediaTypes.isExtensionSupportedForNativeProcessor(ext) || MediaTypes.isCameraRawExtension(ext)) {
			iconResourceName = "image-icon.jpg";
		}

		// The resource name is resolved relative to IconManager's package, and a missing resource
		// leaves the method returning null rather than throwing.
		try (InputStream in = IconManager.class.getResourceAsStream(iconResourceName)) {
			if(in != null) {
				byte [] buffer = new byte [1024 * 50];
				int totalBytes = 0;
				while(true) {
					// Reads until the stream ends or the 51200-byte buffer is full. At that point
					// the zero-length read returns 0 and ends the loop.
					int nbytes = in.read(buffer, totalBytes, buffer.length - totalBytes);
					if(nbytes <= 0) {
						break;
					}
					totalBytes += nbytes;
				}

				// Trim the buffer to the bytes actually read.
				icon = Arrays.copyOf(buffer, totalBytes);
			}
		}
		
		return icon;
		
	}

}
