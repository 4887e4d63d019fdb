/*
 * Feeds metadata in the media engine's XML, XMP and JSON shapes to MediaProcessingResponse's
 * per-kind readers and checks the Metadata items they append to the caller's list: names,
 * converted values and types. Each reader appends to the list it is given, so several readers can
 * fill one list in turn, as the last test does. The items helper folds the list into an ordered
 * map from name to value and type, which makes duplicates and order visible in string comparisons.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The media engine's metadata components, written here as the engine sends them, read by
 * MediaProcessingResponse into Metadata items (EXIF strings from the metadata-strings bundle).
 */
public class MediaProcessingResponseTest extends TestCase {

    /** name -> "value (type)"; a name seen twice keeps both, joined by " | ". */
    private static Map<String, String> items(List<Metadata> list) {
        // LinkedHashMap keeps first-insertion order, so the toString comparison in
        // testGeoOfficeAndMovie also checks the order in which the readers appended items.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Metadata m : list) {
            String v = m.value + " (" + m.type + ")";
            // A repeated name extends the existing entry instead of overwriting it: Keywords sea
            // then boat becomes "sea (string) | boat (string)".
            map.put(m.name, map.containsKey(m.name) ? map.get(m.name) + " | " + v : v);
        }
        return map;
    }

    public void testXmp() {
        String xmp = "<x:xmpmeta xmlns:x='adobe:ns:meta/'><rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>"
            + "<rdf:Description rdf:about='' xmlns:exif='http://ns.adobe.com/exif/1.0/'"
            + " xmlns:xmp='http://ns.adobe.com/xap/1.0/' xmlns:dc='http://purl.org/dc/elements/1.1/'>"
            + "<exif:FNumber>28/10</exif:FNumber><exif:MeteringMode>3</exif:MeteringMode>"
            + "<exif:GPSLatitude>48,51.5N</exif:GPSLatitude>"
            + "<exif:Flash rdf:parseType='Resource'><exif:Fired>True</exif:Fired><exif:Return>3</exif:Return></exif:Flash>"
            + "<xmp:CreateDate>2020-01-02T03:04:05</xmp:CreateDate><xmp:ModifyDate>2020-01-02T03:04:05-05:00</xmp:ModifyDate>"
            + "<dc:description><rdf:Alt><rdf:li xml:lang='de'>Hund</rdf:li><rdf:li xml:lang='x-default'>Dog</rdf:li></rdf:Alt></dc:description>"
            + "</rdf:Description></rdf:RDF></x:xmpmeta>";
        List<Metadata> list = new ArrayList<Metadata>();
        MediaProcessingResponse response = new MediaProcessingResponse();
        response.getXmpMetadata(xmp, list);
        Map<String, String> m = items(list);
        // 28/10 is evaluated to the decimal 2.8, and MeteringMode 3 is mapped to its text.
        assertEquals("2.8 (decimal)", m.get("exif:FNumber"));
        assertEquals("Spot (string)", m.get("exif:MeteringMode"));
        // 48,51.5N is degrees and decimal minutes; 0.5 minutes becomes 30 seconds, which gives 48°
        // 51' 30" N.
        assertEquals("48\u00b0 51' 30\" N (string)", m.get("exif:GPSLatitude"));
        // The Flash structure's Fired True and Return 3 combine into one string item.
        assertEquals("Flash, return light detected (string)", m.get("exif:Flash"));
        // A date without an offset gets Z appended and is also emitted under pdf:CreationDate; a
        // date with an offset keeps that offset.
        assertEquals("2020-01-02T03:04:05Z (date_string)", m.get("xmp:CreateDate"));
        assertEquals("2020-01-02T03:04:05Z (date_string)", m.get("pdf:CreationDate"));
        assertEquals("2020-01-02T03:04:05-05:00 (date_string)", m.get("xmp:ModifyDate"));
        // Among the language alternatives, x-default wins over de, and the same text is copied to
        // xap:Description and pdf:Subject.
        assertEquals("Dog (string)", m.get("dc:description"));
        assertEquals("Dog (string)", m.get("xap:Description"));
        assertEquals("Dog (string)", m.get("pdf:Subject"));
        // a later packet without a flash, read by the same response, gets no exif:Flash
        list.clear();
        // The greedy .* runs from the opening Flash tag to the last closing one; with a single
        // Flash element, that removes exactly that element.
        response.getXmpMetadata(xmp.replaceAll("<exif:Flash .*</exif:Flash>", ""), list);
        assertFalse(items(list).containsKey("exif:Flash"));
    }

    public void testIptc() {
        String iptc = "<iptc><Keywords><element>sea</element><element>boat</element></Keywords>"
            + "<Caption> A boat </Caption><i2-55>20200102</i2-55><Unknown>x</Unknown></iptc>";
        List<Metadata> list = new ArrayList<Metadata>();
        new MediaProcessingResponse().getIptcMetadata(iptc, list);
        Map<String, String> m = items(list);
        // The three names are Keyword, Caption and the i2-55 element; the Unknown tag produces no
        // item, though the list holds four items because Keyword appears twice.
        assertEquals(3, m.size());
        assertEquals("sea (string) | boat (string)", m.get(Metadata.kiIPTCid_Keyword));
        // The caption's surrounding spaces are trimmed.
        assertEquals("A boat (string)", m.get(Metadata.kiIPTCid_Caption));
        // Index 3 comes after the two keywords and the caption, so this is the i2-55 item; its
        // eight-digit value is parsed into a Date at midnight UTC.
        assertEquals(Metadata.MetadataType.date, list.get(3).type);
        assertEquals(1577923200000L, ((java.util.Date) list.get(3).value).getTime());
    }

    public void testExif() {
        String exif = "<exif><ExposureProgram>1</ExposureProgram><FNumber>28/10</FNumber><ExposureTime>10/1000</ExposureTime>"
            + "<MeteringMode>2</MeteringMode><LightSource>10</LightSource><Flash>5</Flash>"
            + "<WhiteBalance>1</WhiteBalance><ColorSpace>1</ColorSpace><FlashPixVersion>0100</FlashPixVersion>"
            + "<DateTimeOriginal>2018:01:16 11:41:15-05:00</DateTimeOriginal>"
            + "<ISOSpeedRatings><element>0 (Auto) 200</element></ISOSpeedRatings>"
            + "<GPSLatitude>48/1 51/1 3000/100</GPSLatitude><GPSLatitudeRef>South</GPSLatitudeRef></exif>";
        List<Metadata> list = new ArrayList<Metadata>();
        new MediaProcessingResponse().getExifMetadata(exif, list);
        Map<String, String> m = items(list);
        // Numeric codes such as ExposureProgram 1, MeteringMode 2, LightSource 10 and Flash 5
        // become text from the metadata-strings bundle.
        assertEquals("Manual (string)", m.get(Metadata.kEXIFExposureProgram));
        assertEquals("2.8 (decimal)", m.get(Metadata.kEXIFFNumber));
        // FNumber also yields ApertureValue with the same 2.8.
        assertEquals("2.8 (decimal)", m.get(Metadata.kEXIFApertureValue));
        assertEquals("1/100 (rational)", m.get(Metadata.kEXIFExposureTime));
        // ExposureTime 10/1000 is reduced to 1/100 and is also given as ShutterSpeedValue.
        assertEquals("1/100 (rational)", m.get(Metadata.kEXIFShutterSpeedValue));
        assertEquals("Center-weighted average (string)", m.get(Metadata.kEXIFMeteringMode));
        assertEquals("Cloudy weather (string)", m.get(Metadata.kEXIFLightSource));
        assertEquals("Flash, return light not detected (string)", m.get(Metadata.kEXIFFlash));
        assertEquals("Manual (string)", m.get(Metadata.kEXIFWhitebalance));
        assertEquals("3 (unsigned_integer)", m.get("2006"));
        // FlashPixVersion is read but produces no item.
        assertFalse(m.containsKey(Metadata.kEXIFFlashPixVersion));
        // The colon-separated date and time are rewritten in ISO form, and the offset is kept.
        assertEquals("2018-01-16T11:41:15-05:00 (date_string)", m.get(Metadata.kEXIFDateTimeOriginal));
        // From the ISO element only the number after the parenthesised Auto label, 200, is kept.
        assertEquals("200 (unsigned_integer)", m.get(Metadata.kEXIFISOSpeedRatings));
        // The rational GPS parts 48/1 51/1 3000/100 give 48°, 51' and 30", and a GPSLatitudeRef of
        // South becomes S.
        assertEquals("48\u00b0 51' 30\" S (string)", m.get("exif:GPSLatitude"));
        // Without longitude input there is no longitude item.
        assertFalse(m.containsKey("exif:GPSLongitude"));
    }

    /** Decimal EXIF values: negative ones, and one that a double writes with an exponent. */
    public void testExifDecimals() {
        List<Metadata> list = new ArrayList<Metadata>();
        new MediaProcessingResponse().getExifMetadata("<exif><ExposureBiasValue>-0.5</ExposureBiasValue>"
            + "<BrightnessValue>-1.5</BrightnessValue><ExposureTime>0.0001</ExposureTime></exif>", list);
        Map<String, String> m = items(list);
        // Negative decimals keep their sign. BrightnessValue -1.5 is expected as the unreduced
        // rational -15/10. 0.0001, which Double.toString writes as 1.0E-4, still comes out as
        // 1/10000.
        assertEquals("-0.5 (decimal)", m.get(Metadata.kEXIFExposureBiasValue));
        assertEquals("-15/10 (rational)", m.get(Metadata.kEXIFBrightnessValue));
        assertEquals("1/10000 (rational)", m.get(Metadata.kEXIFExposureTime));
    }

    public void testGeoOfficeAndMovie() {
        MediaProcessingResponse response = new MediaProcessingResponse();
        List<Metadata> list = new ArrayList<Metadata>();
        // From the JSON the other key is dropped, and the numeric 4326 is stored as a string.
        response.getGeoMetadata("{\"geo.crs.epsg\": 4326, \"geo.type\": \"raster\", \"other\": 1}", list);
        // Office properties are trimmed and stored under numeric names, Title as 2200 and Author
        // as 2202; Pages produces no item.
        response.getOfficeMetadata("<props><Title> Plan </Title><Author>Ann</Author><Pages>3</Pages></props>", list);
        // Movie attributes map to names 2300 to 2307. The duration 3725.5 splits as 3725 = 1 h 2
        // min 5 s, with the fraction written as .15, and the frame rate 29.973 becomes 29.97.
        response.getMovieMetadata("<movies><movie duration=\"3725.5\" frame-rate=\"29.973\" color-depth=\"24\""
            + " channels=\"2\" sample-rate=\"48000\" audio-codec=\"aac\" video-codec=\"h264\" is-spherical=\"true\"/></movies>", list);
        // The order follows appending: geo first, then office, then movie, and the movie items are
        // not in attribute order (2305 sample rate comes before 2304 audio codec).
        assertEquals("{geo.crs.epsg=4326 (string), geo.type=raster (string), 2200=Plan (string), 2202=Ann (string),"
            + " 2300=01:02:05.15 (string), 2301=29.97 (decimal), 2303=24 (unsigned_integer), 2307=2 (unsigned_integer),"
            + " 2305=48000 (signed_integer), 2304=aac (string), 2302=h264 (string), isSpherical=true (boolean_)}",
            items(list).toString());
    }
}
