/*
 * Builds an XML request document for a media processing engine from named components, each a typed
 * bag of parameter values. Callers create a request for a file path or for in-memory bytes, add
 * components by name, and set parameters on each component. They then call toXml, which opens a
 * components element, lets each component write itself through componentToXml, and closes the
 * element. Parameter tokens become attribute names, and the component type chooses both the type
 * attribute and which parameters are written.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import dalveza.esp.util.UUID;

import java.util.HashMap;
import java.util.Map;

public class MediaProcessingRequest
{
	static public final String kDerivativeFormat_JPEG = "JPEG";
	static public final String kDerivativeFormat_TIFF = "TIFF";
    static public final String kDerivativeFormat_MP4 = "MP4";

	static public final String kColorspace_RGB = "RGB";
	static public final String kColorspace_CMYK = "CMYK";
	static public final String kColorspace_Grayscale = "Grayscale";

	static public final int kPortfolioDefaultDPIResolution = 72;


	/**
	 * Each value picks the type attribute that componentToXml writes: info, derivative, metadata
	 * (for both Metadata and ModifyMetadata) or hardwareInformation.
	 */
	static public enum eComponentType { GeneralInformation, Derivative,
										Metadata, ModifyMetadata, HardwareInformation };
	/**
	 * The token is the text written as the metadata-type attribute, so XMP is written as
	 * metadata-type="xmp".
	 */
	static public enum eMetadataType { XMP("xmp"),
									   IPTC("iptc"),
									   EXIF("exif"),
									   Geo("geo"),
                                       Movie("movie"),
                                       MsOffice("ms-office"),
                                        DocText("doctext");

		private String token;
		private eMetadataType(String token)
		{
			this.token = token;
		}

		public String token()
		{
			return token;
		}
	};

	/**
	 * Holds a component type and its parameter values keyed by Parameter; values are stored as
	 * Objects and turned into text with toString when serialized.
	 */
	static public class Component
	{
		public Component(eComponentType type)
		{
			this.type = type;
		}

		public Object getParameterValue(Parameter param)
		{
			return params.get(param);
		}

		/**
		 * Returns null when the parameter was never set or was set to null, which
		 * appendParameterAsAttribute uses to leave the attribute out.
		 */
		public String getParameterStringValue(Parameter param)
		{
			String result = null;
			Object o = params.get(param);
			if (o != null)
			{
				result = o.toString();
			}

			return result;
		}

		/**
		 * Parses the value's text as an int; a missing or unparsable value gives defaultValue, so
		 * "300" gives 300 while "12.5" gives the default.
		 */
		public int getParameterIntValue(Parameter param, int defaultValue)
		{
			int result = defaultValue;
			Object o = params.get(param);
			if (o != null)
			{
				try
				{
					result = Integer.valueOf(o.toString()).intValue();
				}
				catch (Exception ex) {}
			}

			return result;
		}

		public void setParameter(Parameter param, Object value)
		{
			params.put(param, value);
		}

		public eComponentType getType()
		{
			return type;
		}

		eComponentType type;
		Map<Parameter, Object> params = new HashMap<Parameter, Object>();

		/**
		 * Replaces <, & and " with entity references and copies every other character unchanged,
		 * so a&"b becomes a&amp;&quot;b inside a double-quoted attribute.
		 */
		static StringBuffer escapeForXml(String s)
		{
			StringBuffer result = new StringBuffer();
			for (int i=0; i<s.length(); i++)
			{
				char c = s.charAt(i);
				switch (c)
				{
				case '<':
					result.append("&lt;");
					break;

				case '&':
					result.append("&amp;");
					break;

				case '"':
					result.append("&quot;");
					break;

				default:
					result.append(c);
				}
			}

			return result;
		}

		/**
		 * Splits any ]]> across two CDATA sections so it cannot end the section early: a]]>b
		 * becomes a]]]]><![CDATA[>b, which a parser reads back as a]]>b.
		 */
		static String escapeCDATA(String s)
		{
			return s.replaceAll("]]>", "]]]]><![CDATA[>");
		}

		public StringBuffer toXml(String name)
		{
			StringBuffer result = new StringBuffer();

			Component.componentToXml(name, this, result);

			return result;
		}

		/**
		 * Writes a space, the token and the quoted value only for a non-null value; escape chooses
		 * whether the value goes through escapeForXml, which the Derivative case asks for on
		 * paths, watermark text and font fields.
		 */
		private static void appendParameterAsAttribute(StringBuffer xml, Parameter param, Component comp, boolean escape)
		{
			String value = comp.getParameterStringValue(param);
			if (value != null)
			{
				xml.append(" ");
				xml.append(param.token());
				xml.append("=\"");
				if (escape)
				{
					xml.append(Component.escapeForXml(value).toString());
				}
				else
				{
					xml.append(value);
				}
				xml.append("\"");
			}

		}

		/**
		 * Builds the element in a local buffer and appends it to doc at the end; each case
		 * finishes the type value and closes the element, giving for example <comp name="n"
		 * type="info"/> for GeneralInformation.
		 */
		static void componentToXml(String name, Component comp, StringBuffer doc)
		{
			StringBuffer xml = new StringBuffer();

			xml.append("<comp name=\"");
			xml.append(name);
			xml.append("\" type=\"");
			switch (comp.getType())
			{
				case GeneralInformation:

					xml.append("info\"/>");
					break;

				case Derivative:

					 // Only the parameters listed below reach the XML, in this fixed order, each
					 // skipped when unset; other parameters stored on the component are not
					 // written.
					 xml.append("derivative\"");

					appendParameterAsAttribute(xml, Parameter.DerivativeFormat, comp, false);

					appendParameterAsAttribute(xml, Parameter.Destination, comp, true);
					appendParameterAsAttribute(xml, Parameter.ServerHome, comp, true);
					appendParameterAsAttribute(xml, Parameter.MaxDimensionX, comp, false);
					appendParameterAsAttribute(xml, Parameter.MaxDimensionY, comp, false);
					appendParameterAsAttribute(xml, Parameter.DimensionUnits, comp, false);
					appendParameterAsAttribute(xml, Parameter.Upscale, comp, false);
					appendParameterAsAttribute(xml, Parameter.JpegQuality, comp, false);
					appendParameterAsAttribute(xml, Parameter.PageNumber, comp, false);
					appendParameterAsAttribute(xml, Parameter.Resolution, comp, false);
					appendParameterAsAttribute(xml, Parameter.SaveMetadata, comp, false);
					appendParameterAsAttribute(xml, Parameter.Colorspace, comp, false);
					appendParameterAsAttribute(xml, Parameter.AlwaysColorCorrect, comp, false);
					appendParameterAsAttribute(xml, Parameter.StripColorProfile, comp, false);
					appendParameterAsAttribute(xml, Parameter.Colors, comp, false);
					appendParameterAsAttribute(xml, Parameter.RetainTransparency, comp, false);
					appendParameterAsAttribute(xml, Parameter.ShouldRemoveAlpha, comp, false);
					appendParameterAsAttribute(xml, Parameter.MaxVideoDimensionX, comp, false);
					appendParameterAsAttribute(xml, Parameter.MaxVideoDimensionY, comp, false);
					appendParameterAsAttribute(xml, Parameter.MaxDuration, comp, false);
					appendParameterAsAttribute(xml, Parameter.ResizeType, comp, false);
					appendParameterAsAttribute(xml, Parameter.ResizePercent, comp, false);
					appendParameterAsAttribute(xml, Parameter.CropToFit, comp, false);
					appendParameterAsAttribute(xml, Parameter.CropX, comp, false);
					appendParameterAsAttribute(xml, Parameter.CropY, comp, false);
					appendParameterAsAttribute(xml, Parameter.CropWidth, comp, false);
					appendParameterAsAttribute(xml, Parameter.CropHeight, comp, false);
					appendParameterAsAttribute(xml, Parameter.CompressionType, comp, false);
					appendParameterAsAttribute(xml, Parameter.BigEndianTiff, comp, false);
					appendParameterAsAttribute(xml, Parameter.DngEmbedRaw, comp, false);
					appendParameterAsAttribute(xml, Parameter.DngJpegPreview, comp, false);
					appendParameterAsAttribute(xml, Parameter.DngCameraRawVersion, comp, false);
					appendParameterAsAttribute(xml, Parameter.SphericalPercentEnlarge, comp, false);
					appendParameterAsAttribute(xml, Parameter.Watermark, comp, true);
					appendParameterAsAttribute(xml, Parameter.WatermarkType, comp, false);
					appendParameterAsAttribute(xml, Parameter.WatermarkPosition, comp, false);
					appendParameterAsAttribute(xml, Parameter.WatermarkFont, comp, true);
					appendParameterAsAttribute(xml, Parameter.WatermarkFontStyle, comp, true);
					appendParameterAsAttribute(xml, Parameter.WatermarkFontSize, comp, false);
					appendParameterAsAttribute(xml, Parameter.WatermarkTransparency, comp, false);
					appendParameterAsAttribute(xml, Parameter.WatermarkColor, comp, false);
          appendParameterAsAttribute(xml, Parameter.WatermarkIsTiled, comp, false);
          appendParameterAsAttribute(xml, Parameter.WatermarkTileSpacing, comp, false);
          appendParameterAsAttribute(xml, Parameter.SidCompressionRatio, comp, false);
          appendParameterAsAttribute(xml, Parameter.ApplyDynamicRangeStretch, comp, false);
					xml.append("/>");
					break;

				case Metadata:
				case ModifyMetadata:

					xml.append("metadata\"");

					// The value must have been set as an eMetadataType; the cast throws
					// ClassCastException for any other type, such as a plain String.
					eMetadataType metadataType = (eMetadataType)comp.getParameterValue(Parameter.MetadataType);
					if (metadataType != null)
					{
						xml.append(" ");
						xml.append(Parameter.MetadataType.token());
						xml.append("=\"");
						xml.append(metadataType.token);
						xml.append("\"");
					}

					// A modify request carries the new metadata as the element body inside CDATA;
					// a read request gets an empty body and may carry extract-quickly, as in <comp
					// name="m" type="metadata" metadata-type="exif"></comp>.
					if (comp.getType() == eComponentType.ModifyMetadata)
					{
						xml.append(" modify=\"true\">");
						String content = comp.getParameterStringValue(Parameter.MetadataContent);
						xml.append("<![CDATA[");

						// XMP content that does not already begin with an xpacket instruction is
						// wrapped in begin and end packet markers; the begin marker holds the
						// byte-order mark U+FEFF and a fixed id.
						boolean addXmpPacketWrapper = (metadataType == eMetadataType.XMP && !(content.startsWith("<?xpacket")));

						if (addXmpPacketWrapper)
						{
							xml.append("<?xpacket begin=\"");
							xml.append('\uFEFF');
							xml.append("\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n");
						}

						xml.append(Component.escapeCDATA(content));

						if (addXmpPacketWrapper)
						{
							xml.append("<?xpacket end=\"w\"?>");
						}

						xml.append("]]>");
					}
					else
					{
						appendParameterAsAttribute(xml, Parameter.ExtractQuickly, comp, false);
						xml.append(">");
					}

					xml.append("</comp>");

					break;
				case HardwareInformation:
					xml.append("hardwareInformation\"/>");
					break;
			}

			doc.append(xml);
		}
	}


	/**
	 * Request for a file the engine reads by path; the flag is reported by
	 * getStreamFileToExternalMediaEngine and stays false for byte-content requests.
	 */
	public MediaProcessingRequest(String path, boolean streamFileToExternalMediaEngine)
    {
		this.path = path;
		this.streamFileToExternalMediaEngine = streamFileToExternalMediaEngine;
	}

	/**
	 * Request for media held in memory; path stays null, so toXml writes no path attribute.
	 */
	public MediaProcessingRequest(byte[] mediaContent, String streamType)
    {
		this.streamType = streamType;
		this.mediaContent = mediaContent;
	}

	/**
	 * Components are keyed by name, so a second component added under the same name replaces the
	 * first.
	 */
	public void addComponent(String name, Component comp)
    {
		components.put(name, comp);
	}

	/**
	 * Produces <components transId="id" path="escaped path">, then each comp element, then
	 * </components>; components come out in HashMap iteration order, not the order they were
	 * added.
	 */
	public String toXml()
    {
		StringBuffer requestDoc = new StringBuffer("<components transId=\"");
        requestDoc.append(transactionId);

        if (path != null)
        {
    		requestDoc.append("\" path=\"");
    		requestDoc.append(Component.escapeForXml(path));
        }
		requestDoc.append("\">");
		for (String componentName : components.keySet())
        {
			requestDoc.append(components.get(componentName).toXml(componentName));
		}
		requestDoc.append("</components>");

		return requestDoc.toString();
	}

	public boolean isEmpty()
	{
		return components.isEmpty();
	}

	public boolean getStreamFileToExternalMediaEngine()
	{
		return streamFileToExternalMediaEngine;
	}

	String path = null;
    /**
     * A new UUID is made for each request and written as the transId attribute.
     */
    String transactionId = new UUID().toString();
	Map<String, Component> components = new HashMap<String, Component>();
	byte[] mediaContent = null;
	String streamType = null;
	private boolean streamFileToExternalMediaEngine = false;
}
