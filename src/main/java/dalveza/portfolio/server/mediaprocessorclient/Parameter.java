/*
 * Names each request parameter a component can hold and maps it to the text token used for it in
 * the request XML, where appendParameterAsAttribute writes the token as an attribute name.
 */
package dalveza.portfolio.server.mediaprocessorclient;

public enum Parameter
{
  /**
   * Tokens are wire names and mix hyphenated and camelCase forms, such as server-home and
   * watermarkIsTiled; changing one changes the attribute the engine receives. MetadataContent's
   * value is written as the CDATA body rather than as an attribute.
   */
  ServerHome("server-home"), Destination("destination"), ClientDestinationPath("clientDestinationPath"), DerivativeFormat("format"), 
  MaxDimensionX("max-dimension-x"), MaxDimensionY("max-dimension-y"), DimensionUnits("dimension-units"), 
  Upscale("upscale"), Resolution("resolution"), SaveMetadata("save-metadata"), JpegQuality("jpeg-quality"), 
  ExtractPreview("extract-preview"), Colorspace("colorspace"), Colors("colors"), ICCProfileRGB("icc-profile-rgb"), 
  ICCProfileCMYK("icc-profile-cmyk"), StripColorProfile("stripColorProfile"), AlwaysColorCorrect("alwaysColorCorrect"), 
  RetainTransparency("retain-transparency"), ShouldRemoveAlpha("should-remove-alpha"), Orientation("orientation"), 
  MetadataType("metadata-type"), MetadataContent("content"), ExtractQuickly("extract-quickly"), 
  PageNumber("page-number"), MaxVideoDimensionX("max-video-dimension-x"), MaxVideoDimensionY("max-video-dimension-y"), 
  MaxDuration("max-duration"), ResizeType("resize-type"), ResizePercent("resize-percent"), 
  CropToFit("crop-to-fit"), CropX("crop-x"), CropY("crop-y"), CropWidth("crop-width"), CropHeight("crop-height"), 
  CompressionType("compression-type"), BigEndianTiff("big-endian-tiff"), DngEmbedRaw("dng-embed-raw"), DngJpegPreview("dng-jpeg-preview"), DngCameraRawVersion("dng-camera-raw-version"), 
  SidCompressionRatio("sid-compression-ratio"), SphericalPercentEnlarge("spherical-percent-enlarge"), 
  Watermark("watermark"), WatermarkType("watermark-type"), WatermarkPosition("watermark-position"), 
  WatermarkFont("watermark-font"), WatermarkFontStyle("watermark-font-style"), WatermarkFontSize("watermark-font-size"), 
  WatermarkTransparency("watermark-transparency"), WatermarkColor("watermark-color"), WatermarkIsTiled("watermarkIsTiled"), WatermarkTileSpacing("watermarkTileSpacing"), 
  ApplyDynamicRangeStretch("apply-dynamic-range-stretch"), UseGeoMediaProcessor("use-geo-media-processor");

  private final String token;

  private Parameter(String token) {
    this.token = token;
  }

  /**
   * Returns the token fixed by the constructor, unchanged for the life of the constant.
   */
  public String token()
  {
    return this.token;
  }
}
