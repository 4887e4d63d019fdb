/*
 * Holds the result of a media processing request: named output components, an error code and an
 * icon-only flag. It also turns metadata text blocks (IPTC XML, XMP packets, EXIF XML, geo JSON,
 * office XML and movie XML) into Metadata entries appended to a caller's list. Each get*Metadata
 * method parses its text, maps tags to labels through Metadata lookups and normalises values such
 * as dates, flash modes and GPS coordinates. XMP parsing collapses struct and array paths, adds
 * alias copies, and folds exif:Flash sub-fields into one summary through two instance fields reset
 * at the start of each call. EXIF parsing walks the XML tree with a recurser that gathers
 * aperture, exposure and GPS parts, which getExifMetadata completes after the walk. Parse failures
 * are logged and not rethrown (XMP catches only XMPException), and entries added before a failure
 * stay in the list.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPIterator;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.options.PropertyOptions;
import com.adobe.xmp.properties.XMPPropertyInfo;

import dalveza.portfolio.util.DateUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jettison.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xmlwise.XmlElement;
import xmlwise.Xmlwise;

public class MediaProcessingResponse {
    private static final Logger log = LoggerFactory.getLogger(MediaProcessingResponse.class.getName());
    /**
     * A named output held in the components map; the addComponent overload used decides which one
     * of text, content or file is set, and the other two stay null.
     */
    public static class Component {
        public String text;
        public byte[] content;
        public File file;
    }
    /**
     * Attribute names read from the first child element of the movie XML in getMovieMetadata.
     */
    static final String kDurationTagName = "duration";
    static final String kFrameCountTagName = "frame-count";
    static final String kFrameRateTagName = "frame-rate";
    static final String kColorDepthTagName = "color-depth";
    static final String kChannelsTagName = "channels";
    static final String kSampleRateTagName = "sample-rate";
    static final String kAudioCodecTagName = "audio-codec";
    static final String kVideoCodecTagName = "video-codec";
    static final  String kIsSpherical = "is-spherical";

    /**
     * Values exactly halfway go down because the test is <= 0.5: 0.125 becomes 12.5, floor 12,
     * difference 0.5, result 0.12, while 29.976 becomes about 2997.6, difference 0.6, so the
     * ceiling 2998 gives 29.98.
     */
    public static double roundToHundreths(double d)
    {
        d *= 100.0;
        double theFloor = Math.floor(d);
        double theCeiling = Math.ceil(d);
        if (d - theFloor <= 0.5)
            return theFloor/100.0;
        else
            return theCeiling/100.0;
    }

    /**
     * The value is trimmed first, so a null value throws here and the exception ends the whole
     * parse in getIptcMetadata's catch.
     */
    private Metadata createIptcMetadata(String name, String value)
    {
        Metadata result = null;
        value = value.trim();
        // Only the date-created entry is converted through DateUtils.stringToDate2; every other
        // label keeps the trimmed string.
        if (Metadata.kiIPTCid_DateCreated.equals(name))
            result = new Metadata(name, DateUtils.stringToDate2(value));
        else
            result = new Metadata(name, value);
        return result;
    }
    /**
     * Reads the children of the XML root; a child whose tag has no IPTC label is skipped. Entries
     * are appended to metadataList in document order, and any exception is logged, keeping
     * whatever was added before it.
     */
    public void getIptcMetadata(String text, List<Metadata> metadataList)
    {
        try
        {
            XmlElement element = Xmlwise.createXml(text);
            for (XmlElement el : element)
            {
                String tag = el.getName();
                String label = Metadata.getIptcLabelFromTag(tag);
                if (label == null)
                    continue;
                XmlElement subElement = el.peek();
                // A child with no sub-elements, or whose first sub-element is not named "element",
                // yields one entry from its own value; otherwise each "element" child yields a
                // separate entry under the same label and other children are ignored.
                if (subElement == null || false == "element".equals(subElement.getName()))
                {
                    metadataList.add(createIptcMetadata(label, el.getValue()));
                }
                else
                {
                    for (XmlElement sub : el)
                    {
                        if (false == "element".equals(sub.getName()))
                            continue;
                        Metadata m = createIptcMetadata(label, sub.getValue());
                        metadataList.add(m);
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("unable to parse iptc data", e);
        }
    }
    
    /**
     * Parts split out of an XMP path: arraySubscript stays -1 when there is no bracket or its
     * contents are not an integer, and attributeName stays null when nothing follows a slash.
     */
    private static class XmpPathArtifacts
    {
        String metadataId = null;
        int arraySubscript = -1;
        String attributeName = null;
    };
    
    /**
     * Struct properties whose inner field names are folded into the property id by parseXmpPath,
     * so each field comes out as its own "prefix:Field" id.
     */
    private static String[] kStructElementPrefixes = {
        "DalvezaFontSense:slug", "Iptc4xmpCore:CreatorContactInfo","Iptc4xmpExt:LocationCreated",
        "Iptc4xmpExt:LocationShown","Iptc4xmpExt:ArtworkOrObject","Iptc4xmpExt:RegistryID",
         "Iptc4xmpExt:PersonInImageWDetails","Iptc4xmpExt:ProductInImage","Iptc4xmpExt:AboutCvTerm",
          "Iptc4xmpExt:EmbdEncRightsExpr","Iptc4xmpExt:LinkedEncRightsExpr", "plus:Licensee",
          "plus:EndUser", "plus:ImageSupplier", "plus:CopyrightOwner", "plus:ImageCreator",
          "plus:Licensor", "exif:Flash"
    };
    /**
     * Folds struct paths first, then splits off the text after the first slash, then the array
     * subscript. For "dc:title[1]/?xml:lang" no prefix matches, attributeName becomes "?xml:lang",
     * and metadataId "dc:title" with subscript 1. For "exif:Flash/exif:Mode" the prefix matches
     * and the id becomes "exif:Flash:Mode" with no slash left.
     */
    private static XmpPathArtifacts parseXmpPath(String xmpPath)
    {
        XmpPathArtifacts art = new XmpPathArtifacts();
        art.metadataId = xmpPath;
        // The first prefix in array order that starts the path wins; the break stops after it
        // whether or not anything was folded.
        for (String structPrefix : kStructElementPrefixes)
        {
            if (0 != art.metadataId.indexOf(structPrefix))
                continue;
            if (art.metadataId.length() > structPrefix.length())
            {
                // The colon searched for is the one after the struct name, inside the field's
                // namespace. "Iptc4xmpExt:LocationShown[1]/Iptc4xmpExt:City" becomes
                // "Iptc4xmpExt:LocationShown:City", so its subscript is dropped along with the
                // slash.
                int colonPos = art.metadataId.indexOf(':', structPrefix.length());
                if (-1 != colonPos && art.metadataId.length() > colonPos + 1)
                    art.metadataId = structPrefix + ':' + art.metadataId.substring(colonPos + 1);
            }
            break;
        }
        // Everything after the first slash, qualifier and nested parts included, goes into
        // attributeName; an empty tail leaves it null.
        int slashPos = art.metadataId.indexOf('/');
        if (slashPos != -1)
        {
            String tmp = art.metadataId.substring(slashPos + 1);
            if (!tmp.isEmpty())
                art.attributeName = tmp;
            art.metadataId = art.metadataId.substring(0, slashPos);
        }
        int bracketPos = art.metadataId.indexOf('[');
        if (bracketPos != -1)
        {
            String tmp = art.metadataId.substring(bracketPos + 1);
            art.metadataId = art.metadataId.substring(0, bracketPos);
            bracketPos = tmp.indexOf(']');
            if (bracketPos != -1)
            {
                try
                {
                    // A bracket with no closing ']' or a non-integer inside leaves arraySubscript
                    // at -1, but metadataId is still cut at the '['.
                    art.arraySubscript =  Integer.valueOf(tmp.substring(0, bracketPos));
                }
                catch (Exception e) {}
            }
        }
        return art;
    }
    
    /**
     * Walks every XMP node in iterator order, emitting one entry per non-empty leaf value plus
     * alias copies, then one exif:Flash summary if any flash sub-field was seen. Only XMPException
     * is caught; other runtime exceptions reach the caller.
     */
    public void getXmpMetadata(String text, List<Metadata> metadataList)
    {
        try
        {
            String lang = null;
            String langAltValue = null;
            String lastMetadataId = null;
            // The flash state lives in instance fields shared with postProcessXmpExifFlashTags, so
            // it is cleared here before each parse and read after the loop.
            hasXmpExifFlashTags = false;
            xmpExifFlashFlags = 0;
            XMPMeta x = XMPMetaFactory.parseFromString(text);
            XMPIterator iter = x.iterator();
            while (iter.hasNext())
            {
                XMPPropertyInfo prop = (XMPPropertyInfo)iter.next();
                PropertyOptions options = prop.getOptions();
                // Container nodes carry no value of their own; only leaves and qualifiers go on.
                if (options.isSchemaNode() || options.isArray() || options.isStruct())
                    continue;
                String path = prop.getPath();
                String val = prop.getValue();
                XmpPathArtifacts art = parseXmpPath(path);
                // Language state belongs to one property id; array items of the same property
                // share it because parseXmpPath strips the subscript, so "dc:title[1]" and
                // "dc:title[2]" keep lang.
                if (!art.metadataId.equals(lastMetadataId))
                {
                    lastMetadataId = art.metadataId;
                    lang = null;
                    langAltValue = null;
                }
                if (options.isQualifier())
                {
                    int pos = art.attributeName == null ? -1 : art.attributeName.indexOf(":lang");
                    // A lang qualifier emits the value stored just before it. The first qualifier
                    // of a property always does; later ones do only when they are "x-default". For
                    // title items "Hello" (x-default) then "Bonjour" (fr), only "Hello" is
                    // emitted, because lang is already set when "fr" arrives.
                    if (pos == -1 ||  (lang != null && !"x-default".equals(val)))
                        continue;
                    lang = val;
                    val = langAltValue;
                }
                if (val == null)
                    continue;
                val = val.trim();
                if (val.isEmpty())
                    continue;
                // A language-tagged value is held back and only emitted when its lang qualifier
                // arrives next.
                if (options.getHasLanguage())
                {
                    langAltValue = val;
                    continue;
                }
                // Renaming happens before postProcessXmpData, so the alias and date lookups see
                // the "xmp:" form.
                if (art.metadataId.startsWith("xap:"))
                    art.metadataId = "xmp:" + art.metadataId.substring("xap:".length());
                Metadata item = new Metadata(art.metadataId, val);
                // Called before the item itself is added, so alias copies precede their source in
                // the list: "dc:description" adds "xap:Description" and "pdf:Subject", then the
                // original.
                postProcessXmpData(item, metadataList);
                metadataList.add(item);
            }
            // One "exif:Flash" entry sums up the exif:Flash sub-tags seen.
            if (hasXmpExifFlashTags)
            {
                // Masking with 0x07 keeps only the fired and return bits set by
                // postProcessXmpExifFlashTags; Fired True with Return 3 gives 0x01 | 0x06 = 0x07.
                xmpExifFlashFlags = xmpExifFlashFlags & 0x07;
                String flashValue = Metadata.getExifFlashString(xmpExifFlashFlags);
                metadataList.add(new Metadata("exif:Flash", flashValue));
            }
        }
        catch (XMPException e)
        {
            log.error("Unable to parse xmp metadata", e);
        }
    }
    
    /**
     * Keys are item names as they reach postProcessXmpData; the arrays are read-only after this
     * static block.
     */
    private static Map<String, String[]> aliasMap = new HashMap<String, String[]>();
    static
    {
        // additional names each value is also stored under
        aliasMap.put("dc:format", new String[]{"xap:Format"});
        aliasMap.put("dc:creator",new String[]{"xap:Author"});
        aliasMap.put("dc:title",new String[]{"xap:Title"});
        aliasMap.put("dc:description",new String[]{"xap:Description", "pdf:Subject"});
        aliasMap.put("dc:rights",new String[]{"xapRights:Copyright"});
        aliasMap.put("dc:subject",new String[]{"xap:Keywords"});
        aliasMap.put("xapRights:WebStatement",new String[]{"photoshop:WebStatement"});
        aliasMap.put("xmpRights:WebStatement",new String[]{"photoshop:WebStatement"});
        aliasMap.put("xap:CreatorTool",new String[]{"pdf:Creator"});
        aliasMap.put("xmp:CreatorTool",new String[]{"pdf:Creator"});
        aliasMap.put("xap:CreateDate",new String[]{"pdf:CreationDate"});
        aliasMap.put("xmp:CreateDate",new String[]{"pdf:CreationDate"});
        aliasMap.put("xap:ModifyDate",new String[]{"pdf:ModDate"});
        aliasMap.put("xmp:ModifyDate",new String[]{"pdf:ModDate"});
    }
    
    /**
     * Names whose values postProcessXmpData marks as date_string, adding a 'Z' where no zone
     * follows the 'T'.
     */
    private static Set<String> dateMetadataNames = new HashSet<String>();
    static
    {
        dateMetadataNames.add("xap:CreateDate");
        dateMetadataNames.add("xmp:CreateDate");
        dateMetadataNames.add("xap:ModifyDate");
        dateMetadataNames.add("xmp:ModifyDate");
        dateMetadataNames.add("photoshop:DateCreated");
        dateMetadataNames.add("pdf:CreationDate");
        dateMetadataNames.add("pdf:ModDate");
    }
    
    /**
     * Per-call flash state: set true once any exif:Flash sub-field is seen, with the bits OR-ed
     * together by postProcessXmpExifFlashTags.
     */
    boolean hasXmpExifFlashTags = false;
    int xmpExifFlashFlags = 0;
    /**
     * Returns defaultValue for null, non-numeric or out-of-range text, since Integer.valueOf
     * throws NumberFormatException for all of them.
     */
    private static int toInteger(String s, int defaultValue)
    {
        try
        {
            return Integer.valueOf(s);
        }
        catch (Exception e) {}
        return defaultValue;
    }
    /**
     * Same fallback as toInteger but for long values.
     */
    public static long toLong(String s, long defaultValue)
    {
        long result = defaultValue;
        try
        {
            result = Long.valueOf(s);
        }
        catch (Exception e) {} //ignore any errors
        return result;
    }
    private void postProcessXmpExifFlashTags(Metadata item)
    {
        // Possible Flash modes:
        // 0 Unknown
        // 1 On
        // 2 Off
        // 3 Auto
        if ("exif:Flash:Mode".equals(item.name))
        {
            hasXmpExifFlashTags = true;
            // The sub-field names arrive already folded by parseXmpPath, such as
            // "exif:Flash/exif:Mode" into "exif:Flash:Mode". A mode that is not 0 to 3, or not a
            // number, sets no bits but still counts as a flash tag.
            int flashMode = toInteger(item.value.toString() , -1);
            switch (flashMode)
            {
                case 0: // 000b  Unknown
                    break; //ok whatever, 000b
                case 1: // 001b On
                    xmpExifFlashFlags |= 0x08; // mode 01b
                    break;
                case 2: // 010b Off
                    xmpExifFlashFlags |= 0x10; //mode 10b
                    break;
                case 3: //011b Auto
                    xmpExifFlashFlags |= 0x18; // mode 11b
                    break;
                    
            }   
        }
        else if ("exif:Flash:Fired".equals(item.name))
        {
            hasXmpExifFlashTags = true;
            // The check is case-sensitive against the object value, so only the exact string
            // "True" sets a bit.
            if ("True".equals(item.value))
                xmpExifFlashFlags |= 0x01; //fired
        }
        else if ("exif:Flash:Function".equals(item.name))
        {
            hasXmpExifFlashTags = true;
            if ("True".equals(item.value))
                xmpExifFlashFlags |= 0x20; //function
        }
        else if ("exif:Flash:RedEyeMode".equals(item.name))
        {
            hasXmpExifFlashTags = true;
            if ("True".equals(item.value))
                xmpExifFlashFlags |= 0x40; //redeyemode
        }
        else if ("exif:Flash:Return".equals(item.name))
        {
            hasXmpExifFlashTags = true;
            // possible values:
            // 0 No return detection
            // 2 Return not detected
            // 3 Return detected
            int flashReturn = toInteger(item.value.toString(), -1);
            // Values 1 and anything unparsable set no bits; 2 sets 0x04 and 3 sets both return
            // bits, 0x06.
            switch (flashReturn)
            {
                case 0: // 00b No return detection
                    break; // ok 00b 
                case 2: // 10b Return not detected
                    xmpExifFlashFlags |= 0x04;
                    break;
                case 3: // 11b Return detected
                    xmpExifFlashFlags |= 0x06;
                    break;
            }
        }
    }
    /**
     * Non-string items are left untouched. Names starting "exif:" get only EXIF handling and flash
     * folding; every other name goes through date marking and alias copying.
     */
    private void postProcessXmpData(Metadata item, List<Metadata> metadataList)
    {
        if (item.type != Metadata.MetadataType.string)
            return;
        if (item.name.indexOf("exif:") == 0)
        {
            item.postProcessExifForXmpData();
            postProcessXmpExifFlashTags(item);
        }
        else
        {
            // date values without a zone get a 'Z' appended
            if (dateMetadataNames.contains(item.name))
            {
                String s = item.value.toString();
                // The regex wants a 'T' followed later by 'Z', '+' or '-': "2018-01-16T11:41:15"
                // gets a 'Z', "2018-01-16T11:41:15-05:00" is kept, and a bare "2018-01-16", having
                // no 'T', becomes "2018-01-16Z".
                item.value = s.matches(".*T.*[Z+-].*") ? s : s + 'Z';
                item.type = Metadata.MetadataType.date_string;
            }
            // Date marking happens before this loop, so the copies are made from the already
            // adjusted item.
            String[] aliases = aliasMap.get(item.name);
            if (aliases != null)
            {
                for (String alias : aliases)
                {
                    // Each pass adds a copy of the item under one alias; the item keeps its name.
                    Metadata m = new Metadata(item);
                    m.name = alias;
                    metadataList.add(m);
                }
            }
        }
    }
    
    private static boolean isDecimalDigit(char c) 
    {
        return c >= '0' && c <= '9';
    }
    /**
     * Returns the first run of decimal digits, or an empty string for null or digit-free input;
     * "1/250" gives "1".
     */
    public static String extractIntegerString(String s)
    {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer();
        int i;
        for (i = 0; i < s.length(); ++i)
        {
            char c = s.charAt(i);
            // The scan stops at the first digit and only digits are collected, so "ISO-200" and
            // "ISO 200" both give "200".
            if(isDecimalDigit(c))
                break;
        }
        // Collection stops at the first non-digit after the run starts.
        while (i < s.length())
        {
            char c = s.charAt(i);
            if (false == isDecimalDigit(c))
                break;
            sb.append(c);
            ++i;
        }
        return sb.toString();
    }
    /**
     * Divides numerator by denominator as doubles and hands the result to
     * Metadata.doubleToSimplifiedString with the given decimal limit.
     */
    static String exifRationalToSimplifiedString(String s, int maxDecimalPoints)
    {
        Metadata.Rational r = Metadata.exifStringToRational(s, new Metadata.Rational());
        double d = ((double)r.numerator)/((double)r.denominator);
        return Metadata.doubleToSimplifiedString(d, maxDecimalPoints);
    }
    /**
     * Expects at least ten characters in "yyyy:MM:dd" form; shorter input throws from substring.
     * "2018:01:16" alone becomes "2018-01-16T00:00:00Z".
     */
    static String exifDateStringToIso(String s)
    {
        // 0123456789012345678901234
        //2018:01:16 11:41:15-05:00
        StringBuilder sb = new StringBuilder();
        sb.append(s.substring(0,4));
        sb.append('-');
        sb.append(s.substring(5, 7));
        sb.append('-');
        sb.append(s.substring(8, 10));
        sb.append('T');
        // Input of 11 to 18 characters has no full time, so midnight is used and the zone later
        // defaults to Z.
        if(s.length() >= 19)
            sb.append(s.substring(11, 19));
        else
            sb.append("00:00:00");
        // Text after the seconds is "Z" or is searched for a sign: "11:41:15.25+0100" keeps
        // "+0100" and drops the fraction. With neither, no zone is appended.
        if(s.length() > 19)
        {
            String afterSeconds = s.substring(19);
            if ("Z".equals(afterSeconds))
                sb.append('Z');
            else
            {
                int pos = afterSeconds.indexOf('-');
                if (pos == -1)
                    pos = afterSeconds.indexOf('+');
                if (pos != -1)
                {
                    // tz can be +0000 or +00:00
                    sb.append(afterSeconds.substring(pos));
                }
            }
        }
        else
        {
            sb.append("Z");
        }
        return sb.toString();
    }
    
    /**
     * Collects state over one EXIF tree walk: entries are appended straight to the caller's list,
     * while aperture, exposure and GPS parts are kept here so getExifMetadata can complete them
     * after the walk.
     */
    private static class ExifMetadataRecurser
    {
        Metadata fNumber = null;
        Metadata apertureValue = null;
        Metadata exposureTime = null;
        Metadata shutterSpeedValue = null;
        String latitudeRef = "";
        List<Metadata.Rational> latitude = new ArrayList<Metadata.Rational>();
        String longitudeRef = "";
        List<Metadata.Rational> longitude = new ArrayList<Metadata.Rational>();
        List<Metadata> metadata;
        public ExifMetadataRecurser(List<Metadata> metadata)
        {
            this.metadata = metadata;
        }
        /**
         * Depth first: each child is handled with its parent before its own children, so recursion
         * depth follows the XML nesting depth.
         */
        public void recurse(XmlElement parent)
        {
            for (XmlElement el : parent)
            {
                handleExifElement(parent, el);
                recurse(el);
            }
        }
        
        /**
         * Returns an entry under "34855", or null when the first number read is negative.
         */
        private Metadata isoSpeedRatingsFromXmlValue(String xmlValue)
        {
            // the xml value can be either numeric or enum for this value
            // cool idea to support both, but have to deal with it here to support iso speed ratings camera settings
            // so we have weird code to deal with this. 
            // Fields:  ISOSpeedRatings, RecommendedExposureIndex, ISOSpeed, ISOSpeedLatitudeyyy, ISOSpeedLatitudezzz
            String sInt = extractIntegerString(xmlValue);
            long v = Metadata.toLong(sInt, -1);
            // A zero reading moves one character past where the digits were found and retries,
            // keeping the first positive number. "00 800": "00" gives 0, then "0" gives 0, then
            // "800" gives 800. Each pass shortens xmlValue, so the loop ends.
            while (v == 0 && xmlValue != null && !sInt.isEmpty())
            {
                int pos = xmlValue.indexOf(sInt);
                if (pos == -1)
                    break;
                xmlValue = xmlValue.substring(pos + 1);
                sInt = extractIntegerString(xmlValue);
                long tmp = Metadata.toLong(sInt, -1);
                if (tmp > 0)
                    v = tmp;
            }
            Metadata result = null;
            // A value that stays zero after the loop is still returned as 0.
            if (v >= 0)
                result = new Metadata("34855" , v, false);
            return result;
        }
        /**
         * Maps one element to at most one entry. Aperture and exposure entries are also remembered
         * in fields, and GPS references and coordinates only update recurser state.
         */
        private void handleExifElement(XmlElement parent, XmlElement el)
        {
            Metadata metadataItem = null;
            String tag = el.getName();
            String value = el.getValue();
            // arrgh...special case otm
            if ("element".equals(tag) && "ISOSpeedRatings".equals(parent.getName()))
                metadataItem = isoSpeedRatingsFromXmlValue(value);
            // Stays null for the ISOSpeedRatings "element" special case, so such an entry is never
            // tracked as a paired value below.
            String label = null;
            if (metadataItem == null)
            {
                // Reached also when the special case returns null, in which case the "element" tag
                // itself is looked up.
                label = Metadata.getExifLabelFromTag(tag);
                if (label == null)
                    return;
                // These labels are parsed through Metadata.exifStringToNumericMetadata; 33437,
                // 37378, 33434 and 37377 are also the labels tracked as paired values further
                // down.
                if ("37122".equals(label) // compressed bits
                 || "37381".equals(label) // max aperture value
                 || "37382".equals(label) // subject distance
                 || "37386".equals(label) // focal length
                 || "41486".equals(label) //x
                 || "41487".equals(label) // y
                 || "41491".equals(label) //digital zoom 
                 || "33437".equals(label) //numeric fnumber
                 || "33434".equals(label)
                 || "37378".equals(label)
                 || "37379".equals(label)
                 || "37380".equals(label)
                 || "37377".equals(label))
                    metadataItem = Metadata.exifStringToNumericMetadata(label, value);
                else if ("34855".equals(label))
                    metadataItem = isoSpeedRatingsFromXmlValue(value);
                else if ("37385".equals(label))
                {
                    // flash can be a number or an enum
                    int i = toInteger(value, -1);
                    // toInteger runs again inside the call with the same input, so it returns the
                    // same i already checked.
                    if (i != -1)
                        metadataItem = new Metadata(label, Metadata.getExifFlashString(toInteger(value, -1)));
                    else
                    {                        
                        if ("Fired".equals(value)) // tiff, exif inconsistencies
                            value = "Flash";
                        metadataItem = new Metadata(label, value);
                    }
                }
                else if ("37383".equals(label))
                {
                    // metering mode can be a number or an enum
                    int i = toInteger(value, -1);
                    if (i != -1)
                        metadataItem = new Metadata(label, Metadata.getExifMeteringModeString(i));
                    else
                    {
                        // Both enum names are stored as "Pattern"; any other enum text is kept as
                        // given.
                        if ("Evaluative".equals(value) || "Multi-segment".equals(value))
                            value = "Pattern";
                        metadataItem = new Metadata(label, value);
                    }
                }
                else if ("37384".equals(label))
                    metadataItem = new Metadata(label, Metadata.getExifLightSourceString(toInteger(value, -1)));
                else if ("34850".equals(label) || "40961".equals(label) // exposure program, colorspace
                        || "41488".equals(label) // special file source
                        || "41493".equals(label) //exposure mode
                        || "40962".equals(label) // pixel width
                        || "40963".equals(label))
                    metadataItem = new Metadata(label, toLong(value, 0), false);
                else if ("36868".equals(label) // date created
                    || "36867".equals(label) // date captured 
                    || "306".equals(label))
                    metadataItem = new Metadata(label, exifDateStringToIso(value), true);
                else if ("41987".equals(label) 
                          // white balance
                    )
                    metadataItem = new Metadata(label, toLong(value, 0), true);
                
                else if ("270".equals(label) // description
                         || "271".equals(label) // make
                         || "272".equals(label) //model
                         || "305".equals(label) // software
                         || "315".equals(label) // artist
                         || "33432".equals(label) // copyright
                         || "37510".equals(label)) //user comment
                    metadataItem = new Metadata(label, value, false);
                else if ("exif:GPSAltitude".equals(label))
                    metadataItem = new Metadata(label, value, false);
                else if ("GPSLongitudeRef".equals(label))
                    longitudeRef = value;
                else if ("GPSLatitudeRef".equals(label))
                    latitudeRef = value;
                else if ("GPSLongitude".equals(label))
                    gpsMeasurementFromXmlElement(el, value, this.longitude);
                else if ("GPSLatitude".equals(label))
                    gpsMeasurementFromXmlElement(el, value, this.latitude);
            }
            // The item is tracked below even when postProcessExifData rejects it, so a rejected
            // value can still be copied under its partner label by getExifMetadata.
            if (metadataItem != null)
            {
                if (Metadata.postProcessExifData(metadataItem))
                    metadata.add(metadataItem);
                if ("33437".equals(label)) //numeric fnumber
                    fNumber = metadataItem;
                else if ("37378".equals(label))
                    apertureValue = metadataItem;
                else if ("33434".equals(label))
                    exposureTime = metadataItem;
                else if ("37377".equals(label))
                    shutterSpeedValue = metadataItem;
            }
        }
        
        /**
         * Appends to the given list, so a repeated coordinate element adds more parts to the same
         * list. A leaf element holds space-separated rationals such as "34/1 3/1 1234/100", giving
         * three parts; otherwise each child holds one rational.
         */
        private static void gpsMeasurementFromXmlElement(XmlElement el, String value, List<Metadata.Rational> measurement)
        {
            if (el.isEmpty())
            {
                String[] numbers = value.trim().split("\\s+");
                for (String n : numbers)
                    measurement.add(Metadata.exifStringToRational(n, new Metadata.Rational()));
            }
            else
            {
                for (XmlElement child : el)
                    measurement.add(Metadata.exifStringToRational(child.getValue(), new Metadata.Rational()));
            }
        }
    }
    /**
     * Any exception during the walk or the completion steps is logged with the full text, and
     * completion steps not yet reached are skipped.
     */
    public void getExifMetadata(String text, List<Metadata> metadata)
    {
        ExifMetadataRecurser recurser = new ExifMetadataRecurser(metadata);
        try
        {
            XmlElement element = Xmlwise.createXml(text);
            recurser.recurse(element);
            // A missing partner is filled with a renamed copy only when exactly one of the pair
            // was seen; with both or neither nothing is added.
            if (recurser.fNumber != null && recurser.apertureValue == null)
                metadata.add(recurser.fNumber.copyWithNewName("37378")); //real exif aperture value
            else if (recurser.apertureValue != null && recurser.fNumber == null)
                metadata.add(recurser.apertureValue.copyWithNewName("33437")); //numeric f number
           
            if (recurser.exposureTime != null && recurser.shutterSpeedValue == null)
                metadata.add(recurser.exposureTime.copyWithNewName("37377"));
            else if (recurser.shutterSpeedValue != null && recurser.exposureTime == null)
                metadata.add(recurser.shutterSpeedValue.copyWithNewName("33434"));
            
            // References default to north and east when absent or unrecognised.
            recurser.latitudeRef = normalizeLatLongRef(recurser.latitudeRef, "N");
            recurser.longitudeRef = normalizeLatLongRef(recurser.longitudeRef, "E");
            
            // formatGpsCoordinate's result is added only when non-empty.
            String formatted = Metadata.formatGpsCoordinate(recurser.latitude, recurser.latitudeRef);
            if (formatted.length() > 0)
                metadata.add(new Metadata("exif:GPSLatitude", formatted));
            
            formatted = Metadata.formatGpsCoordinate(recurser.longitude, recurser.longitudeRef);
            if (formatted.length() > 0)
                metadata.add(new Metadata("exif:GPSLongitude", formatted));
        }
        catch (Exception e)
        {
            log.error("Exception parsing exif metadata xml [" + text + "]", e);
        }
    }
    /**
     * Upper-cases and keeps the first letter among N, S, E and W that starts the text, so "south"
     * gives "S" and "" or "X" gives the default.
     */
    private static String normalizeLatLongRef(String v, String defaultValue)
    {
        if (v == null)
            return defaultValue;
        String result = defaultValue;
        v = v.toUpperCase();
        for (String normalizedValue : new String[]{"N", "S", "E", "W"})
        {
            if (v.startsWith(normalizedValue))
            {
                result = normalizedValue;
                break;
            }
        }
        return result;
    }
    
    /**
     * Each dotted key is read as one top-level JSON name, not as a nested path.
     */
    private static final String[] kGeoMetadataKeys = 
        {"geo.crs.wkt", "geo.crs.epsg", "geo.bounds.native", "geo.bounds.wgs84",
         "geo.affine.xOrg", "geo.affine.yOrg", "geo.affine.xRes", "geo.affine.yRes",
         "geo.affine.xRot", "geo.affine.yRot", "geo.type"};
    
    public void getGeoMetadata(String text, List<Metadata> metadata)
    {
        try
        {
            JSONObject json = new JSONObject(text);
            for (String key : kGeoMetadataKeys)
            {
                // Keys missing from the object come back as the null default and are skipped.
                String value = json.optString(key, null);
                if (value != null)
                    metadata.add(new Metadata(key, value));
            }
        }
        catch (Exception e)
        {
            log.error("Exception parsing geo metadata [" + text + "]", e);
        }
    }
    
    /**
     * Null or empty text returns without logging; otherwise each root child with an office label
     * and a non-blank value becomes one trimmed entry.
     */
    public void getOfficeMetadata(String text, List<Metadata> metadata)
    {
        if (text == null || text.isEmpty())
            return;
        try
        {
            XmlElement element = Xmlwise.createXml(text);
            for (XmlElement el : element)
            {
                String tag = el.getName();
                String label = Metadata.getOfficeLabelFromTag(tag);
                if (label == null)
                    continue;
                String value = el.getValue();
                // A whitespace-only value is skipped.
                if (value == null || value.trim().isEmpty())
                    continue;
                value = value.trim();
                metadata.add(new Metadata(label, value));
            }
        }
        catch (Exception e)
        {
            log.error("Exception parsing office metadata [" + text + "]", e);
        }
    }
    
    /**
     * Reads attributes from the first child of the XML root. No entry at all is added unless the
     * duration is above zero, and an attribute that fails to parse as a number ends the call
     * through the catch.
     */
    public void getMovieMetadata(String text, List<Metadata> metadata)
    {
        if (text == null || text.isEmpty())
            return;
        try
        {
            XmlElement element = Xmlwise.createXml(text);
            if (element.isEmpty())
                return;
            element = element.getFirst();
            // Missing numeric attributes default to "0".
            final double duration = Double.valueOf(element.getAttribute(kDurationTagName, "0"));
            final double frameRate = Double.valueOf(element.getAttribute(kFrameRateTagName, "0"));
            final long colorDepth = Long.valueOf(element.getAttribute(kColorDepthTagName, "0"));
            final long numChannels = Long.valueOf(element.getAttribute(kChannelsTagName, "0"));
            final long sampleRate = Long.valueOf(element.getAttribute(kSampleRateTagName, "0"));
            final String audioCodec = element.getAttribute(kAudioCodecTagName, "");
            final String videoCodec = element.getAttribute(kVideoCodecTagName, "");
            // Only the exact attribute text "true" counts as spherical; a missing attribute gives
            // false.
            final boolean isSpherical = Boolean.TRUE.toString().equals(element.getAttribute(kIsSpherical, null));
            double durationInSeconds = duration;
            if (duration > 0)
            {
                final long hours = (long) (durationInSeconds / (60.0 * 60));
                durationInSeconds -= hours * 60 * 60;
                final long minutes = (long) (durationInSeconds / 60.0);
                durationInSeconds -= minutes * 60;
                final long seconds = (long) (durationInSeconds);
                durationInSeconds -= seconds;
                // The remainder after whole seconds is shown in thirtieths of a second. Duration
                // 3725.5 gives 1 hour, 125.5 left; 2 minutes, 5.5 left; 5 seconds, 0.5 left;
                // floor(15) thirtieths, so "01:02:05.15".
                final long thirtieths = (long) (Math.floor(durationInSeconds * 30));
                // The "00" pattern pads each part to at least two digits; 100 or more hours print
                // as three digits.
                final DecimalFormat df = new DecimalFormat("00");
                StringBuilder sb = new StringBuilder();
                sb.append(df.format(hours));
                sb.append(":");
                sb.append(df.format(minutes));
                sb.append(":");
                sb.append(df.format(seconds));
                sb.append(".");
                sb.append(df.format(thirtieths));
                metadata.add(new Metadata(Metadata.kQTMovieDuration, sb.toString()));
                // FPS is skipped for a zero or missing frame rate and rounded to hundredths
                // otherwise.
                if (frameRate > 0)
                    metadata.add(new Metadata(Metadata.kQTMovieFPS, roundToHundreths(frameRate)));
                metadata.add(new Metadata(Metadata.kQTMovieVideoColorDepth, colorDepth, false));
                metadata.add(new Metadata(Metadata.kQTMovieAudioNumChannels, numChannels, false));
                metadata.add(new Metadata(Metadata.kQTMovieAudioSampleRate, sampleRate, true));
                metadata.add(new Metadata(Metadata.kQTMovieAudioCodec, audioCodec));
                metadata.add(new Metadata(Metadata.kQTMovieVideoCodec, videoCodec));
                metadata.add(new Metadata(Metadata.kQTMovieIsSpherical, isSpherical));
            }
        }
        catch (Exception e)
        {
            log.error("Exception parsing movie metadata xml [" + text + "]", e);
        }
    }
    
    /**
     * Adding under a name already present replaces the earlier component.
     */
    public void addComponent(String name, byte[] buf)
    {
        Component comp = new Component();
        comp.content = buf;
        components.put(name, comp);
    }
    public void addComponent(String name, String text)
    {
        Component comp = new Component();
        comp.text = text;
        components.put(name, comp);
    }
    public void addComponent(String name, File file)
    {
        Component comp = new Component();
        comp.file = file;
        components.put(name, comp);
    }
    
    /**
     * Returns null for a name never added.
     */
    public Component getComponent(String name)
    {
        return components.get(name);
    }
    public int getErrorCode()
    {
        return errorCode;
    }
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }
    public boolean getIconOnly()
    {
        return iconOnly;
    }
    public void setIconOnly(boolean iconOnly)
    {
        this.iconOnly = iconOnly;
    }

    
    /**
     * Starts at 0 until setErrorCode is called.
     */
    private int errorCode;
    private boolean iconOnly = false;
    /**
     * One component per name, filled by the addComponent overloads and read by getComponent.
     */
    private Map<String, Component> components = new HashMap<String, Component>();
}
