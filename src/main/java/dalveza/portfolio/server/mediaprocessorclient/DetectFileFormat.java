/*
 * Guesses a file's format from its first bytes. detect reads up to 4096 bytes and runs a fixed
 * series of signature tests, returning the first that matches or Unknown. Most tests compare byte
 * patterns at a set offset through isMatch; isMrSid also searches for text anywhere through
 * hasMatch, and isEps needs two patterns in order. The tests are public and accept any byte array.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class DetectFileFormat {


	/**
	 * Signatures beyond this many bytes cannot be seen, including the text sought by isEps and
	 * isMrSid.
	 */
	public static final int kFormatDetectionHeaderSize = 4096;

	public enum Format {
		TIFF,
		JPEG,
		Jpeg2000,
		JpegCodestream,
		GIF,
		PSD,
		PDF,
		EPS,
		CameraRaw,
		Quark,
		MrSid,
		GeoTIFF,
		Unknown };
		
	public static Format detect(String path) {
		byte [] header = new byte [kFormatDetectionHeaderSize];
		Arrays.fill(header, (byte)0);
		
		// The returned byte count is ignored, and bytes past what the single read call returned
		// stay zero.
		readHeader(path, header);

		Format result = Format.Unknown;
		
		// Must run before isTiff, because this signature is a TIFF header plus a further pattern
		// at offset 8. In the reverse order these files would be reported as TIFF.
		if(isCanonEOS1DS(header)) {
			result = Format.CameraRaw;
		} else if(isTiff(header)) {
			result = Format.TIFF;
		} else if(isJpeg(header)) {
			result = Format.JPEG;
		} else if(isPsd(header)) {
			result = Format.PSD;
		} else if(isPdf(header)) {
			result = Format.PDF;
		} else if(isEps(header)) {
			result = Format.EPS;
		} else if(isGif(header)) {
			result = Format.GIF;
		} else if(isQuark(header)) {
			result = Format.Quark;
		} else if(isMrSid(header)) {
			result = Format.MrSid;
		} else if(isJpeg2000(header)) {
			result = Format.Jpeg2000;
		} else if(isJpegCodestream(header)) {
			result = Format.JpegCodestream;
		}
		
		return result;
	}

	static final byte [] kTiffMatch1 = { 77, 77, 0, 42 };
	static final byte [] kTiffMatch2 = { 73, 73, 42, 0 };
	public static boolean isTiff(byte [] buf) {
		return isMatch(buf, 0, kTiffMatch1, 0) || isMatch(buf, 0, kTiffMatch2, 0);
	}
	
	static final byte [] kJpegMatch = { (byte)255, (byte)216 };
	public static boolean isJpeg(byte [] buf) {
		return isMatch(buf, 0, kJpegMatch, 0);
	}

	static final byte [] kJpeg2000Match = { 0, 0, 0, 12, 106, 80, 32, 32, 13, 10, (byte)135, 10 };
	public static boolean isJpeg2000(byte [] buf) {
		return isMatch(buf, 0, kJpeg2000Match, 0);
	}

	static final byte [] kJpegCodestreamMatch = { (byte)255, 79 };
	public static boolean isJpegCodestream(byte [] buf) {
		return isMatch(buf, 0, kJpegCodestreamMatch, 0);
	}

	static final byte [] kCanonEOS1DSMatch = { (byte)186, (byte)176, (byte)172, (byte)187 };
	public static boolean isCanonEOS1DS(byte [] buf) {
		return isTiff(buf) && isMatch(buf, 8, kCanonEOS1DSMatch, 0);
	}

	static final byte [] kGifMatch = { 71, 73, 70, 56, 57, 97 };
	static final byte [] kGif87aMatch = { 71, 73, 70, 56, 55, 97 };
	public static boolean isGif(byte [] buf) {
		return isMatch(buf, 0, kGifMatch, 0) || isMatch(buf, 0, kGif87aMatch, 0);
	}

	static final byte [] kPsdMatch = { 56, 66, 80, 83 };
	public static boolean isPsd(byte [] buf) {
		return isMatch(buf, 0, kPsdMatch, 0);
	}

	static final byte [] kMrSidMatch = { 109, 115, 105, 100 };
	static final byte [] kNITFMatch = { 78, 73, 84, 70 };
	/**
	 * Text signatures searched at any offset, turned into bytes with the platform default charset
	 * by getBytes.
	 */
	static final String kSPOTMatch = "<Dimap_Document";
	static final String kECRGMatch = "<!DOCTYPE Table_of_Contents";
	public static boolean isMrSid(byte [] buf) {
		return isMatch(buf, 0, kMrSidMatch, 0) || isMatch(buf, 0, kNITFMatch, 0) ||
			hasMatch(buf, 0, kSPOTMatch.getBytes()) || hasMatch(buf, 0, kECRGMatch.getBytes());
	}

	static final byte [] kPdfMatch = { 37, 80, 68, 70 };
	public static boolean isPdf(byte [] buf) {
		return isMatch(buf, 0, kPdfMatch, 0);
	}

	static final byte [] kEpsMatch1 = { 37, 33, 80, 83, 45, 65, 100, 111, 98, 101, 45 };
	static final byte [] kEpsMatch2 = { 32, 69, 80, 83, 70, 45 };
	public static boolean isEps(byte [] buf) {
		int matches = 0;
		for(int i = 0; i < buf.length; ++i) {
			// After the first pattern is found, only the second is tried, from the next offset on,
			// so it must start after the first.
			if(matches == 0 && isMatch(buf, i, kEpsMatch1, 0)) {
				++matches;
			} else if(matches == 1 && isMatch(buf, i, kEpsMatch2, 0)) {
				++matches;
				break;
			}
		}

		return matches == 2;
	}

	static final byte [] kQuarkMatch = { 77, 77, 88, 80, 82, 51 };
	public static boolean isQuark(byte [] buf) {
		// This signature starts at offset 2, not 0.
		return isMatch(buf, 2, kQuarkMatch, 0);
	}


	
	/**
	 * Determines if an array is matched by a smaller pattern.
	 *
	 * @param buf the array.
	 * @param bufOffset an offset into the array to determine the buffer start.
	 * @param match the pattern to be found in the buffer.
	 * @param matchOffset a match offset into the pattern.
	 * @return true if the pattern is found, false if not.
	 */
	public static boolean isMatch(byte [] buf, int bufOffset, byte [] match, int matchOffset) {
		// A null array, an offset at or past either end, or too few remaining buffer bytes all
		// give false rather than an exception.
		if(buf != null && match != null && buf.length > bufOffset && match.length > matchOffset) {
			if(buf.length - bufOffset < match.length - matchOffset) {
				return false;
			}

			boolean result = true;
			// Compares match from matchOffset on against buf from bufOffset on. For example,
			// bufOffset 8 and a 4-byte pattern with matchOffset 0 checks buf[8] to buf[11].
			for(int i = 0; i + matchOffset < match.length; ++i) {
				if(buf[i + bufOffset] != match[i + matchOffset]) {
					result = false;
					break;
				}
			}
			return result;
		}

		return false;
	}


	/**
	 * Determines if a smaller pattern occurs anywhere in an array.
	 *
	 * @param buf the array.
	 * @param bufOffset an offset into the array to start searching.
	 * @param match the pattern to be found in the buffer.
	 * @return true if the pattern is found, false if not.
	 */
	public static boolean hasMatch(byte [] buf, int bufOffset, byte [] match) {
		// Slides isMatch over each start from bufOffset on; starts too close to the end fail
		// isMatch's length check.
		for(int i = bufOffset; i < buf.length; ++i) {
			if(isMatch(buf, i, match, 0)) {
				return true;
			}
		}

		return false;
	}

	public static int readHeader(String path, byte [] header) {
		InputStream in = null;
		int bytesRead = 0;
		try {
			 in = new FileInputStream(path);
			 // A single read call fills up to header.length bytes and returns -1 for an empty
			 // file. If opening or reading throws, the exception is dropped and 0 is returned.
			 bytesRead = in.read(header);	
		} catch(IOException e) {
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch(Exception e) {
				}
			}
		}
		
		return bytesRead;
	}

}
