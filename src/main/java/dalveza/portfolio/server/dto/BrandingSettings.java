/*
 * Carries the web client's custom branding choices, two flags and four strings, through plain
 * getters and setters. getSettingsAsXMLString serialises them into one XML string, with each value
 * in its own element inside web_client inside branding_settings, in the order the fields are
 * declared.
 */
package dalveza.portfolio.server.dto;

import org.apache.commons.lang.StringEscapeUtils;

public class BrandingSettings
{
	/**
	 * Both flags start false and the four strings start null, so a fresh instance writes "null"
	 * text in every string element.
	 */
	private boolean useCustomBranding = false;
	private boolean useCustomImage = false;
	private String customImageFilename;
	private String customURL;
	private String customTitle;
	private String customBackgroundColor;


	public boolean getUseCustomBranding()
	{
		return useCustomBranding;
	}


	public void setUseCustomBranding(boolean value)
	{
		useCustomBranding = value;
	}


	public boolean getUseCustomImage()
	{
		return useCustomImage;
	}


	public void setUseCustomImage(boolean value)
	{
		useCustomImage = value;
	}


	public String getCustomImageFilename()
	{
		return customImageFilename;
	}


	public void setCustomImageFilename(String value)
	{
		customImageFilename = value;
	}


	public String getCustomURL()
	{
		return customURL;
	}


	public void setCustomURL(String value)
	{
		customURL = value;
	}


	public String getCustomTitle()
	{
		return customTitle;
	}


	public void setCustomTitle(String value)
	{
		customTitle = value;
	}


	public String getCustomBackgroundColor()
	{
		return customBackgroundColor;
	}


	public void setCustomBackgroundColor(String value)
	{
		customBackgroundColor = value;
	}


	/**
	 * String values are XML-escaped. A null string field is written as the text "null", and the
	 * booleans as "true" or "false".
	 */
	public String getSettingsAsXMLString()
	{
		// Built by concatenation with no XML declaration and no whitespace. With defaults it
		// starts
		// "<branding_settings><web_client><use_custom_branding>false</use_custom_branding>".
		String settings = "<branding_settings><web_client>";

		settings += "<use_custom_branding>";
		settings += getUseCustomBranding();
		settings += "</use_custom_branding>";

		settings += "<use_custom_image>";
		settings += getUseCustomImage();
		settings += "</use_custom_image>";

		settings += "<custom_image_filename>";
		settings += StringEscapeUtils.escapeXml(getCustomImageFilename());
		settings += "</custom_image_filename>";

		settings += "<custom_URL>";
		settings += StringEscapeUtils.escapeXml(getCustomURL());
		settings += "</custom_URL>";

		settings += "<custom_title>";
		settings += StringEscapeUtils.escapeXml(getCustomTitle());
		settings += "</custom_title>";

		settings += "<custom_background_color>";
		settings += StringEscapeUtils.escapeXml(getCustomBackgroundColor());
		settings += "</custom_background_color>";

		settings += "</web_client></branding_settings>";

		return settings;
	}
}
