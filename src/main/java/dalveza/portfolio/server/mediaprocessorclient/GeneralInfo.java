/*
 * Carries basic image properties and converts them to and from a single XML element whose
 * attribute names are the k* keys. Fields start at defaults such as 72 dpi, RGB and one image
 * until fromXml overwrites them.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import xmlwise.XmlElement;
import xmlwise.Xmlwise;

public class GeneralInfo {
	
	public static final String kColorspace_RGB = "RGB";
	public static final String kColorspace_CMYK = "CMYK";
	public static final String kColorspace_Grayscale = "Grayscale";
	public static final String kColorspace_BlackWhite = "BlackWhite";
	public static final String kColorspace_LAB = "LAB";

	public int width = 0;
	public int height = 0;
	public double hres = 72.0;
	public double vres = 72.0;
	public String colorspace = kColorspace_RGB;
	public int numberOfBands = 0;
	public int nimages = 1;
	public int bitDepth = 0;

	public static final String kWidth = "width";
	public static final String kHeight = "height";
	public static final String kHRes = "hres";
	public static final String kVRes = "vres";
	public static final String kColorspace = "colorspace";
	public static final String kNumberOfBands = "numbands";
	public static final String kNImages = "nimages";
	public static final String kBitDepth = "bitdepth";

	
	public String toXml() {
		// Values are concatenated as they are, so numbers use Java's default formatting; for
		// example, hres 72.0 is written as "72.0".
		return "<info" +
			" " + kWidth + "=\"" + width + "\"" +
			" " + kHeight + "=\"" + height + "\"" +
			" " + kHRes + "=\"" + hres + "\"" +
			" " + kVRes + "=\"" + vres + "\"" +
			" " + kColorspace + "=\"" + colorspace + "\"" +
			" " + kNumberOfBands + "=\"" + numberOfBands + "\"" +
			" " + kBitDepth + "=\"" + bitDepth + "\"" +
			" " + kNImages + "=\"" + nimages + "\"/>";
	}


	
	public void fromXml(String xml) throws Exception {
		XmlElement el = Xmlwise.createXml(xml);
		
		// Hack: detect if this is the single element from the batch of elements one. 
		if(!el.getName().equals("info")) {
			// Any root element other than info is treated as a wrapper, and its first child is
			// read instead.
			el = el.getFirst();
		}

		width = el.getIntAttribute(kWidth);
		height = el.getIntAttribute(kHeight);
		hres = el.getDoubleAttribute(kHRes);
		vres = el.getDoubleAttribute(kVRes);
		colorspace = el.getAttribute(kColorspace);
		// Only numbands and bitdepth use the overload that takes a default, falling back to 0.
		numberOfBands = el.getIntAttribute(kNumberOfBands, 0);
		nimages = el.getIntAttribute(kNImages);
		bitDepth = el.getIntAttribute(kBitDepth, 0);
	}

}
