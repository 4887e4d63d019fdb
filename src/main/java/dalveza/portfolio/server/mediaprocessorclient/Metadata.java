/*
 * Holds one named metadata item as a name, a MetadataType tag and a value object, plus static
 * tables and helpers. These turn EXIF, IPTC and Office tag names into numeric id strings and
 * rewrite raw EXIF values into decimals, reduced fractions or localized text. Each constructor
 * stores a value whose Java class matches the tag (Long for the integer types, Double for decimal,
 * Rational, Date, Boolean, String for string and date_string), and the converters keep that
 * pairing because asDouble casts by tag. postProcessExifData and postProcessExifForXmpData modify
 * an item in place, using the token maps that the static blocks fill at class initialization and
 * strings loaded by getLocalizedString.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class Metadata
    {

        /**
         * Key for general information; kGeneralInfo_bitDepth is the bit-depth entry under it.
         */
        public static final String kGeneralInfo = "generalInfo";
        public static final String kGeneralInfo_bitDepth = "bitDepth";

        /** QuickTime movie **/
        public static final String kQTMovieDuration = "2300";
        public static final String kQTMovieFPS = "2301";
        public static final String kQTMovieVideoCodec = "2302";
        public static final String kQTMovieVideoColorDepth = "2303";
        public static final String kQTMovieAudioCodec = "2304";
        public static final String kQTMovieAudioSampleRate = "2305";
        public static final String kQTMovieAudioSampleSize = "2306";
        public static final String kQTMovieAudioNumChannels = "2307";
        /**
         * Unlike the numeric QuickTime keys above, this key is a plain word.
         */
        public static final String kQTMovieIsSpherical = "isSpherical";


        /** IPTC id**/

        public static final String kiIPTCid_ApplicationVersion = "512";
        /**
         * These ids follow record * 256 + dataset, the same sum getIptcLabelFromTag builds for
         * unmapped tags: 517 is 2 * 256 + 5.
         */
        public static final String kiIPTCid_IntellectualGenre = "516";
        public static final String kiIPTCid_ObjectName = "517";
        public static final String kiIPTCid_Urgency = "522";
        public static final String kiIPTCid_SubjectCode = "524";
        public static final String kiIPTCid_Category = "527";
        public static final String kiIPTCid_SupplementalCategory = "532";
        public static final String kiIPTCid_Keyword = "537";
        public static final String kiIPTCid_SpecialInstructions = "552";
        public static final String kiIPTCid_DateCreated = "567";
        public static final String kiIPTCid_DigitalCreateDate = "574";
        public static final String kiIPTCid_DigitalCreatetime = "575";
        public static final String kiIPTCid_Byline = "592";
        public static final String kiIPTCid_BylineTitle = "597";
        public static final String kiIPTCid_City = "602";
        public static final String kiIPTCid_Location = "604";
        public static final String kiIPTCid_ProvinceState = "607";
        public static final String kiIPTCid_Country = "613";
        public static final String kiIPTCid_TransmissionRef = "615";
        public static final String kiIPTCid_Headline = "617";
        public static final String kiIPTCid_Credit = "622";
        public static final String kiIPTCid_Source = "627";
        public static final String kiIPTCid_CopyrightNotice = "628";
        public static final String kiIPTCid_Caption = "632";
        public static final String kiIPTCid_CaptionWriter = "634";
        /**
         * Same id that elementMapIptcLabel assigns to kMR_IPTC_OriginatingProgram.
         */
        public static final String kiIPTCid_Creator = "577";
        public static final String kiIPTCid_TimeCreated = "572";
        public static final String kiIPTCid_CountryCode = "612";
        /**
         * Same id that elementMapIptcLabel assigns to kMR_IPTC_EditStatus.
         */
        public static final String kiIPTCid_207 = "519";

        /** TIF ID **/

        public static final String kTIFDocumentName = "269";
        /**
         * Several of these are targets of elementMapExifLabel; for example "make" resolves to
         * kTIFMake.
         */
        public static final String kTIFImageDescription = "270";
        public static final String kTIFMake = "271";
        public static final String kTIFModel = "272";
        public static final String kTIFOrientation = "274";
        public static final String kTIFPageName = "285";
        public static final String kTIFSoftware = "305";
        public static final String kTIFDateTime = "306";
        public static final String kTIFArtist = "315";
        public static final String kTIFHostComputer = "316";
        public static final String kTIFInkNames = "333";
        public static final String kTIFTargetPrinter = "337";
        public static final String kTIFExtraSamples = "338";
        public static final String kTIFCopyright = "33432";

        /** EXIF ID**/

        public static final String kEXIFExposureTime = "33434";
        public static final String kEXIFFNumber = "33437";
        public static final String kEXIFExposureProgram = "34850";
        public static final String kEXIFISOSpeedRatings = "34855";
        public static final String kEXIFDateTimeOriginal = "36867";
        public static final String kEXIFDateTimeDigitized = "36868";
        public static final String kEXIFComponentsConfiguration = "37121";
        public static final String kEXIFCompressedBitsPerPixel = "37122";
        public static final String kEXIFShutterSpeedValue = "37377";
        public static final String kEXIFApertureValue = "37378";
        public static final String kEXIFBrightnessValue = "37379";
        public static final String kEXIFExposureBiasValue = "37380";
        public static final String kEXIFMaxApertureValue = "37381";
        public static final String kEXIFSubjectDistance = "37382";
        public static final String kEXIFMeteringMode = "37383";
        public static final String kEXIFLightSource = "37384";
        public static final String kEXIFFlash = "37385";
        public static final String kEXIFFocalLength = "37386";
        public static final String kEXIFMakerNote = "37500";
        public static final String kEXIFUserComment = "37510";

        /**
         * The ids from here on are the values postProcessExifData compares item names against, so
         * changing one changes which branch an item takes.
         */
        public static final String kEXIFSubsecTime = "37520";
        public static final String kEXIFSubsecTimeOriginal = "37521";
        public static final String kEXIFSubsecTimeDigitized = "37522";
        public static final String kEXIFFlashPixVersion = "40960";
        public static final String kEXIFColorSpace = "40961";
        public static final String kEXIFImageWidth = "40962";
        public static final String kEXIFImageHeight = "40963";
        public static final String kEXIFRelatedSoundFile = "40964";
        public static final String kEXIFR98RelatedImageFileFormat = "4096";
        public static final String kEXIFR98RelatedImageWidth = "4097";
        public static final String kEXIFR98RelatedImageHeight = "4098";
        public static final String kEXIFFocalPlaneXResolution = "41486";
        public static final String kEXIFFocalPlaneYResolution = "41487";
        public static final String kEXIFFocalPlaneResolutionUnit = "41488";
        public static final String kEXIFExposureIndex = "41491";
        public static final String kEXIFSensingMethod = "41493";
        public static final String kEXIFFileSource = "41728";
        public static final String kEXIFSceneType = "41729";
        public static final String kEXIFColorFilterArrayPattern = "41730";
        public static final String kEXIFWhitebalance = "41987";
        public static final String kEXIFBaselineExposure = "50730";   // exposurecompensation is mapped to this tag as well
        /**
         * GPS keys are words, not numbers. Only the altitude key carries the "exif:" prefix, which
         * lets postProcessExifForXmpData compare it directly with XMP-style names.
         */
        public static final String kEXIFGPSAltitude = "exif:GPSAltitude";
        public static final String kEXIFGPSLongitudeRef = "GPSLongitudeRef";
        public static final String kEXIFGPSLongitude = "GPSLongitude";
        public static final String kEXIFGPSLatitudeRef = "GPSLatitudeRef";
        public static final String kEXIFGPSLatitude = "GPSLatitude";

        /** OFFICE ID **/

        public static final String kOfficeTitle = "2200";

        public static final String kOfficeSubject = "2201";
        public static final String kOfficeAuthor = "2202";
        public static final String kOfficeManager = "2203";
        public static final String kOfficeCompany = "2204";
        public static final String kOfficeKeyword = "2205";
        public static final String kOfficeComments = "2206";
        public static final String kOfficeTemplate = "2207";
        public static final String kOfficeLastAuthor = "2208";


        /**
         * Color model codes. stringMapColorModel gives names for 1 through 10. The color space
         * branch of postProcessExifData writes 3 and 0, which equal kColorModelRGB and
         * kColorModelUnknown.
         */
        public static final int kColorModelUnknown = 0;
        public static final int kColorModelBW = 1;
        public static final int kColorModelGrayscale = 2;
        public static final int kColorModelRGB = 3;
        public static final int kColorModelCMYK = 4;
        public static final int kColorModelYUV = 5;
        public static final int kColorModelLab = 6;
        public static final int kColorModelYCCK = 7;
        public static final int kColorModelCFA = 8;
        public static final int kColorModelLinear = 9;
        public static final int kColorModelMultispectral = 10;
        public static final int kColorModelLast = 99;

        /* IPTC STANDARDS */
        public static final String kMR_IPTC_Version = "Version";
        /**
         * These names are the keys of elementMapIptcLabel, the first lookup getIptcLabelFromTag
         * tries.
         */
        public static final String kMR_IPTC_Urgency = "Urgency";
        public static final String kMR_IPTC_Keywords = "Keywords";
        public static final String kMR_IPTC_SupplementalCategory = "SupplementalCategory";
        public static final String kMR_IPTC_Caption = "Caption";
        public static final String kMR_IPTC_Writer = "Writer";
        public static final String kMR_IPTC_Headline = "Headline";
        public static final String kMR_IPTC_SpecialInstructions = "SpecialInstructions";
        public static final String kMR_IPTC_ByLineWriter = "ByLineWriter";
        public static final String kMR_IPTC_ByLineTitle = "ByLineTitle";
        public static final String kMR_IPTC_Credit = "Credit";
        public static final String kMR_IPTC_Source = "Source";
        public static final String kMR_IPTC_ObjectName = "ObjectName";
        public static final String kMR_IPTC_DateCreated = "DateCreated";
        public static final String kMR_IPTC_TimeCreated = "TimeCreated";
        public static final String kMR_IPTC_City = "City";
        public static final String kMR_IPTC_State = "State";
        public static final String kMR_IPTC_CountryName = "CountryName";
        public static final String kMR_IPTC_OriginalTransmissionReference = "OriginalTransmissionReference";
        public static final String kMR_IPTC_Category = "Category";
        public static final String kMR_IPTC_CopyrightNotice = "CopyrightNotice";
        public static final String kMR_IPTC_CountryCode = "CountryCode";
        public static final String kMR_IPTC_EditStatus = "EditStatus";
        public static final String kMR_IPTC_OriginatingProgram = "OriginatingProgram";


        /**
         * Prefix shared by every geo key below. It is private, so other code sees only the full
         * keys, such as "geo.crs.epsg".
         */
        private static final String kGeoTagBase = "geo.";
        /* Geo tags */
        public static final String kCoordinateRefSystem = kGeoTagBase + "crs.wkt";
        public static final String kX_Origin = kGeoTagBase + "affine.xOrg";
        public static final String kY_Origin = kGeoTagBase + "affine.yOrg";
        public static final String kX_Resolution = kGeoTagBase + "affine.xRes";
        public static final String kY_Resolution = kGeoTagBase + "affine.yRes";
        public static final String kX_Rotation = kGeoTagBase + "affine.xRot";
        public static final String kY_Rotation = kGeoTagBase + "affine.yRot";
        public static final String kNative_Bounds = kGeoTagBase + "bounds.native";
        public static final String kWGS_84_Bounds = kGeoTagBase + "bounds.wgs84";
        public static final String kEPSG_Code = kGeoTagBase + "crs.epsg";
        public static final String kGeoType = kGeoTagBase + "type";


        /**
         * Panoramic Metadata Mapping
         */
        public static final String kPanoramic = "Panoramic";


        /**
         * Mutable fraction with public fields. A zero denominator is read as a whole number rather
         * than a division. No reduction happens here; only Metadata.normalize reduces.
         */
        public static class Rational
        {
            /**
             * Default value 0/1, which callers of exifStringToRational use as a fallback.
             */
            public Rational()
            {
                numerator = 0;
                denominator = 1;
            }

            /**
             * Stores the parts as given, without sign handling or reduction: (-21, 14) stays
             * -21/14 until normalize runs.
             */
            public Rational(long n, long d)
            {
                numerator = n;
                denominator = d;
            }

            @Override
            public String toString()
            {
                // With a zero denominator only the numerator is printed: 5/0 prints "5", which
                // exifStringToRational would read back as 5/1.
                if (denominator == 0)
                    return String.valueOf(numerator);
                return numerator + "/" + denominator;
            }

            public double toDouble()
            {
                // A zero denominator yields the numerator itself, so 5/0 gives 5.0 instead of an
                // infinite double.
                if (denominator == 0)
                    return (double)numerator;
                return (double)numerator / (double)denominator;
            }

            public long numerator;
            public long denominator;
        }


        /**
         * Tags the class of value: string and date_string hold String, the integer kinds Long,
         * decimal Double, rational Rational, date Date and boolean_ Boolean. The underscore is
         * needed because boolean is a Java keyword.
         */
        public enum MetadataType
        {
            string,
            signed_integer,
            unsigned_integer,
            decimal,
            rational,
            date,
            date_string,
            binary,
            boolean_
        }

        /**
         * Copies the reference to value, so a Rational is shared with o and an in-place normalize
         * on either item is seen by both.
         */
        public Metadata(Metadata o)
        {
            name = o.name;
            type = o.type;
            value = o.value;
        }


        /**
         * The flag only picks the tag; the Long is stored unchanged, so a negative value can sit
         * under unsigned_integer.
         */
        public Metadata(String n, Long v, boolean isSigned)
        {
            name = n;
            type = isSigned ? MetadataType.signed_integer : MetadataType.unsigned_integer;
            value = v;
        }

        public Metadata(String n, Double d)
        {
            name = n;
            type = MetadataType.decimal;
            value = d;
        }

        public Metadata(String n, String v)
        {
            name = n;
            type = MetadataType.string;
            value = v;
        }

        /**
         * A date_string keeps its text unparsed. Only the tag tells later code that the text is a
         * date.
         */
        public Metadata(String n, String v, boolean isDate)
        {
            name = n;
            type = isDate ? MetadataType.date_string : MetadataType.string;
            value = v;
        }


        /**
         * Keeps the caller's Rational object, so normalize on this item also changes the caller's
         * fraction.
         */
        public Metadata(String n, Rational r)
        {
            name = n;
            type = MetadataType.rational;
            value = r;
        }

        public Metadata(String n, Date d)
        {
            name = n;
            type = MetadataType.date;
            value = d;
        }

        /**
         * The primitive is autoboxed to Boolean. asDouble returns 0 for this type.
         */
        public Metadata(String n, boolean b)
        {
            name = n;
            type = MetadataType.boolean_;
            value = b;
        }

        /**
         * Built on the copy constructor, so the new item shares the value object with this one.
         */
        public Metadata copyWithNewName(String newName)
        {
            Metadata rv = new Metadata(this);
            rv.name = newName;
            return rv;
        }

        /**
         * Static, mutable lookup tables filled by the static blocks below. Lookups are exact
         * HashMap gets, so case matters except where a caller lowercases first.
         */
        protected static Map<String, String> elementMapIptcLabel = new HashMap<String, String>();
        protected static Map<String, String> elementMapOfficeLabel = new HashMap<String, String>();
        protected static Map<String, String> elementMapExifLabel = new HashMap<String, String>();
        protected static Map<String, Integer> stringMapColorModel = new HashMap<String, Integer>();

        /**
         * Values are written as literals equal to the kiIPTCid constants; for example "537" is
         * kiIPTCid_Keyword.
         */
        static
        {
            elementMapIptcLabel.put(kMR_IPTC_Version, "512");
            elementMapIptcLabel.put(kMR_IPTC_Urgency, "522");
            elementMapIptcLabel.put(kMR_IPTC_Keywords, "537");
            elementMapIptcLabel.put(kMR_IPTC_SupplementalCategory, "532");
            elementMapIptcLabel.put(kMR_IPTC_Caption, "632");
            elementMapIptcLabel.put(kMR_IPTC_Writer, "634");
            elementMapIptcLabel.put(kMR_IPTC_Headline, "617");
            elementMapIptcLabel.put(kMR_IPTC_SpecialInstructions, "552");
            elementMapIptcLabel.put(kMR_IPTC_ByLineWriter, "592");
            elementMapIptcLabel.put(kMR_IPTC_ByLineTitle, "597");
            elementMapIptcLabel.put(kMR_IPTC_Credit, "622");
            elementMapIptcLabel.put(kMR_IPTC_Source, "627");
            elementMapIptcLabel.put(kMR_IPTC_ObjectName, "517");
            elementMapIptcLabel.put(kMR_IPTC_DateCreated, "567");
            elementMapIptcLabel.put(kMR_IPTC_TimeCreated, "572");
            elementMapIptcLabel.put(kMR_IPTC_City, "602");
            elementMapIptcLabel.put(kMR_IPTC_State, "607");
            elementMapIptcLabel.put(kMR_IPTC_CountryName, "613");
            elementMapIptcLabel.put(kMR_IPTC_OriginalTransmissionReference, "615");
            elementMapIptcLabel.put(kMR_IPTC_Category, "527");
            elementMapIptcLabel.put(kMR_IPTC_CopyrightNotice, "628");
            elementMapIptcLabel.put(kMR_IPTC_CountryCode, "612");
            elementMapIptcLabel.put(kMR_IPTC_OriginatingProgram, "577");
            elementMapIptcLabel.put(kMR_IPTC_EditStatus, "519");
        }

        /**
         * Keys are Office property names and lookup is case-sensitive, so "title" does not match
         * "Title".
         */
        static
        {
            elementMapOfficeLabel.put("Title", kOfficeTitle);
            elementMapOfficeLabel.put("Keywords", kOfficeKeyword);
            elementMapOfficeLabel.put("Subject", kOfficeSubject);
            elementMapOfficeLabel.put("Author", kOfficeAuthor);
            elementMapOfficeLabel.put("Manager", kOfficeManager);
            elementMapOfficeLabel.put("Company", kOfficeCompany);
            elementMapOfficeLabel.put("Comment", kOfficeComments);
            elementMapOfficeLabel.put("Template", kOfficeTemplate);
            elementMapOfficeLabel.put("LastEditedBy", kOfficeLastAuthor);
        }

        /**
         * Every key must be lowercase, because getExifLabelFromTag lowercases its input before the
         * lookup; a key with capitals could never match. Some ids have two names: "comment" and
         * "usercomment", "exposurecompensation" and "baselineexposure".
         */
        static
        {
            elementMapExifLabel.put("imagedescription", kTIFImageDescription);
            elementMapExifLabel.put("make", kTIFMake);
            elementMapExifLabel.put("model", kTIFModel);
            elementMapExifLabel.put("software", kTIFSoftware);
            elementMapExifLabel.put("datetime", kTIFDateTime);
            elementMapExifLabel.put("artist", kTIFArtist);
            elementMapExifLabel.put("copyright", kTIFCopyright);
            elementMapExifLabel.put("exposuretime", kEXIFExposureTime);
            elementMapExifLabel.put("fnumber", kEXIFFNumber);
            elementMapExifLabel.put("exposureprogram", kEXIFExposureProgram);
            elementMapExifLabel.put("isospeedratings", kEXIFISOSpeedRatings);
            elementMapExifLabel.put("datetimeoriginal", kEXIFDateTimeOriginal);
            elementMapExifLabel.put("datetimedigitized", kEXIFDateTimeDigitized);
            elementMapExifLabel.put("componentsconfiguration", kEXIFComponentsConfiguration);
            elementMapExifLabel.put("compressedbitsperpixel", kEXIFCompressedBitsPerPixel);
            elementMapExifLabel.put("shutterspeedvalue", kEXIFShutterSpeedValue);
            elementMapExifLabel.put("aperturevalue", kEXIFApertureValue);
            elementMapExifLabel.put("brightnessvalue", kEXIFBrightnessValue);
            elementMapExifLabel.put("exposurebiasvalue", kEXIFExposureBiasValue);
            elementMapExifLabel.put("maxaperturevalue", kEXIFMaxApertureValue);
            elementMapExifLabel.put("subjectdistance", kEXIFSubjectDistance);
            elementMapExifLabel.put("meteringmode", kEXIFMeteringMode);
            elementMapExifLabel.put("lightsource", kEXIFLightSource);
            elementMapExifLabel.put("flash", kEXIFFlash);
            elementMapExifLabel.put("focallength", kEXIFFocalLength);
            elementMapExifLabel.put("usercomment", kEXIFUserComment);
            elementMapExifLabel.put("comment", kEXIFUserComment);
            elementMapExifLabel.put("subsectime", kEXIFSubsecTime);
            elementMapExifLabel.put("subsectimeoriginal", kEXIFSubsecTimeOriginal);
            elementMapExifLabel.put("subsectimedigitized", kEXIFSubsecTimeDigitized);
            elementMapExifLabel.put("flashpixversion", kEXIFFlashPixVersion);
            elementMapExifLabel.put("colorspace", kEXIFColorSpace);
            elementMapExifLabel.put("pixelxdimension", kEXIFImageWidth);
            elementMapExifLabel.put("pixelydimension", kEXIFImageHeight);
            elementMapExifLabel.put("relatedsoundfile", kEXIFRelatedSoundFile);
            elementMapExifLabel.put("focalplanexresolution", kEXIFFocalPlaneXResolution);
            elementMapExifLabel.put("focalplaneyresolution", kEXIFFocalPlaneYResolution);
            elementMapExifLabel.put("focalplaneresolutionunit", kEXIFFocalPlaneResolutionUnit);
            elementMapExifLabel.put("exposureindex", kEXIFExposureIndex);
            elementMapExifLabel.put("sensingmethod", kEXIFSensingMethod);
            elementMapExifLabel.put("filesource", kEXIFFileSource);
            elementMapExifLabel.put("scenetype", kEXIFSceneType);
            elementMapExifLabel.put("cfapattern", kEXIFColorFilterArrayPattern);
            elementMapExifLabel.put("whitebalance", kEXIFWhitebalance);
            elementMapExifLabel.put("exposurecompensation", kEXIFBaselineExposure);
            elementMapExifLabel.put("baselineexposure", kEXIFBaselineExposure);
            elementMapExifLabel.put("gpsaltitude", kEXIFGPSAltitude);
            elementMapExifLabel.put("gpslongituderef", kEXIFGPSLongitudeRef);
            elementMapExifLabel.put("gpslongitude", kEXIFGPSLongitude);
            elementMapExifLabel.put("gpslatituderef", kEXIFGPSLatitudeRef);
            elementMapExifLabel.put("gpslatitude", kEXIFGPSLatitude);
        }

        /**
         * Keys are case-sensitive color model names mapped to the kColorModel codes; no name maps
         * to kColorModelUnknown or kColorModelLast.
         */
        static
        {
            stringMapColorModel.put("BlackWhite", kColorModelBW);
            stringMapColorModel.put("Grayscale", kColorModelGrayscale);
            stringMapColorModel.put("RGB", kColorModelRGB);
            stringMapColorModel.put("CMYK", kColorModelCMYK);
            stringMapColorModel.put("YUV", kColorModelYUV);
            stringMapColorModel.put("LAB", kColorModelLab);
            stringMapColorModel.put("YCCK", kColorModelYCCK);
            stringMapColorModel.put("CFA", kColorModelCFA);
            stringMapColorModel.put("Linear", kColorModelLinear);
            stringMapColorModel.put("Multispectral", kColorModelMultispectral);

        }

        /**
         * Get the label for an exif tag name. The lookup ignores case.
         */
        public static String getExifLabelFromTag(String tag)
        {
            // A null tag returns null before toLowerCase would throw.
            if (tag == null)
                return null;
            // Lowercasing makes "Make", "MAKE" and "make" all reach kTIFMake, and lets "TID-…"
            // match the lowercase prefix.
            tag = tag.toLowerCase();
            String rv = elementMapExifLabel.get(tag);
            // indexOf(...) == 0 means the tag starts with the prefix. For example "tid-33434" is
            // not a map key, so it becomes "33434". Other unmapped tags return null.
            if (rv == null && tag.indexOf(kTagIdPrefix) == 0)
            {
                // if something wasn't translated but begins with kTagIdPrefix, we remove the prefix
                // as a last resort.
                rv = tag.substring(kTagIdPrefix.length());
            }
            return rv;
        }

        /**
         * Get the label for an iptc metadata ID string. Input is the iptc ID string
         */
        public static String getIptcLabelFromTag(String tag)
        {
            // HashMap.get(null) returns null, so a null tag skips the fallback and returns null.
            String rv = elementMapIptcLabel.get(tag);
            if (rv == null && tag != null)
            {
                // "<x><record>-<dataset>" is turned into record * 256 + dataset
                int pos = tag.indexOf('-');
                // The first character is skipped and the record number starts at index 1, so at
                // least one digit must come before the dash. "x2-25" gives 2 * 256 + 25 = 537
                // (kiIPTCid_Keyword), while "x-5" has pos 1 and is rejected. A non-numeric record
                // or dataset throws NumberFormatException, which is swallowed, leaving null.
                if (pos > 1)
                {
                    try
                    {
                        int r = Integer.parseInt(tag.substring(1, pos));
                        int n = Integer.parseInt(tag.substring(pos + 1));
                        rv = String.valueOf(r * 256 + n);
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
            }
            return rv;
        }

        /**
         * Get the label for an office document property name
         */
        public static String getOfficeLabelFromTag(String tag)
        {
            // Exact-name lookup; unknown names and null return null.
            return elementMapOfficeLabel.get(tag);
        }


        /**
         * Lowercase on purpose, because getExifLabelFromTag compares it against the lowercased
         * tag. This is a compile-time constant, so its place after the methods that read it is
         * harmless.
         */
        private static final String kTagIdPrefix = "tid-";



        /* exposure programs */
        static Map<Integer, String> exifExposureProgramMapToken;

        /**
         * Codes outside 0 to 8 return the literal "Unknown", which is not localized. A mapped code
         * whose token is missing from the bundle returns null.
         */
        static String getExifExposureProgramString(int i)
        {
            String token = exifExposureProgramMapToken.get(i);
            if (token == null)
                return "Unknown";
            return getLocalizedString(token);
        }

        /* metering modes */
        static Map<Integer, String> exifMeteringModeMapToken;


        /**
         * Codes outside 0 to 6 return "Unknown"; mapped ones go through getLocalizedString and may
         * come back null.
         */
        public static String getExifMeteringModeString(int i)
        {
            String token = exifMeteringModeMapToken.get(i);
            if (token == null)
                return "Unknown";
            return getLocalizedString(token);
        }

        /* light source */
        static Map<Integer, String> exifLightSourceMapToken;


        /**
         * Codes 5 to 8, 16 and anything above 22 have no entry and return "Unknown".
         */
        public static String getExifLightSourceString(int i)
        {
            String token = exifLightSourceMapToken.get(i);
            if (token == null)
                return "Unknown";
            return getLocalizedString(token);
        }

        /* flash mode */
        static final String kExifFlashNone = "ExifFlashNone";
        static final String kExifFlash = "ExifFlash";
        static Map<Integer, String> exifFlashMapToken;


        /**
         * Never returns "Unknown". An unmapped code is classified by its lowest bit, so 0x19 (odd)
         * gives the kExifFlash token and 0x10 (even) gives kExifFlashNone.
         */
        public static String getExifFlashString(int i)
        {
            String token = exifFlashMapToken.get(i);
            if (token == null)
            {
                token = ((i & 1) == 0) ? kExifFlashNone : kExifFlash;
            }
            return getLocalizedString(token);
        }

        /* white balance */
        static Map<Integer, String> exifWhiteBalanceMapToken;


        /**
         * Only 0 and 1 are mapped; any other value returns "Unknown".
         */
        public static String getExifWhitebalanceString(int i)
        {
            String token = exifWhiteBalanceMapToken.get(i);
            if (token == null)
                return "Unknown";
            return getLocalizedString(token);
        }


        /**
         * Static blocks run in textual order when the class initializes, so these maps exist
         * before any static method can be called.
         */
        static
        {
            exifExposureProgramMapToken = new HashMap<Integer, String>();
            exifExposureProgramMapToken.put(0, "ExifExposureProgramNotDefined");
            exifExposureProgramMapToken.put(1, "ExifExposureProgramManual");
            exifExposureProgramMapToken.put(2, "ExifExposureProgramNormal");
            exifExposureProgramMapToken.put(3, "ExifExposureProgramAperturePriority");
            exifExposureProgramMapToken.put(4, "ExifExposureProgramShutterPriority");
            exifExposureProgramMapToken.put(5, "ExifExposureProgramCreative");
            exifExposureProgramMapToken.put(6, "ExifExposureProgramAction");
            exifExposureProgramMapToken.put(7, "ExifExposureProgramPortrait");
            exifExposureProgramMapToken.put(8, "ExifExposureProgramLandscape");

        }

        static
        {
            exifMeteringModeMapToken = new HashMap<Integer, String>();
            exifMeteringModeMapToken.put(0, "ExifMeteringModeUnknown");
            exifMeteringModeMapToken.put(1, "ExifMeteringModeAverage");
            exifMeteringModeMapToken.put(2, "ExifMeteringModeCenterWeightedAverage");
            exifMeteringModeMapToken.put(3, "ExifMeteringModeSpot");
            exifMeteringModeMapToken.put(4, "ExifMeteringModeMultiSpot");
            exifMeteringModeMapToken.put(5, "ExifMeteringModePattern");
            exifMeteringModeMapToken.put(6, "ExifMeteringModePartial");

        }

        static
        {
            exifLightSourceMapToken = new HashMap<Integer, String>();
            exifLightSourceMapToken.put(0, "ExifLightSourceUnknown");
            exifLightSourceMapToken.put(1, "ExifLightSourceDaylight");
            exifLightSourceMapToken.put(2, "ExifLightSourceFluorescent");
            exifLightSourceMapToken.put(3, "ExifLightSourceTungsten");
            exifLightSourceMapToken.put(4, "ExifLightSourceFlash");
            exifLightSourceMapToken.put(9, "ExifLightSourceFineWeather");
            exifLightSourceMapToken.put(10, "ExifLightSourceCloudyWeather");
            exifLightSourceMapToken.put(11, "ExifLightSourceShade");
            exifLightSourceMapToken.put(12, "ExifLightSourceDaylightFluorescent");
            exifLightSourceMapToken.put(13, "ExifLightSourceDayWhiteFluorescent");
            exifLightSourceMapToken.put(14, "ExifLightSourceCoolWhiteFluorescent");
            exifLightSourceMapToken.put(15, "ExifLightSourceWhiteFluorescent");
            exifLightSourceMapToken.put(17, "ExifLightSourceStdLightA");
            exifLightSourceMapToken.put(18, "ExifLightSourceStdLightB");
            exifLightSourceMapToken.put(19, "ExifLightSourceStdLightC");
            exifLightSourceMapToken.put(20, "ExifLightSourceD55");
            exifLightSourceMapToken.put(21, "ExifLightSourceD65");
            exifLightSourceMapToken.put(22, "ExifLightSourceD75");


        }

        /**
         * Only four codes have their own token. getExifFlashString handles the rest by bit test,
         * but setToStringProperty reads this map directly and so leaves such codes untouched.
         */
        static
        {
            exifFlashMapToken = new HashMap<Integer, String>();
            exifFlashMapToken.put(0x00, kExifFlashNone);
            exifFlashMapToken.put(0x01, kExifFlash);
            exifFlashMapToken.put(0x05, "ExifFlashNoStrobe");
            exifFlashMapToken.put(0x07, "ExifFlashStrobe");


        }

        static
        {
            exifWhiteBalanceMapToken = new HashMap<Integer, String>();
            exifWhiteBalanceMapToken.put(0, "ExifWhitebalanceAuto");
            exifWhiteBalanceMapToken.put(1, "ExifWhitebalanceManual");

        }

        static String getLocalizedString(String token)
        {
            // The bundle is looked up on every call. A missing bundle makes getBundle throw before
            // the try, so the failure reaches the caller.
            ResourceBundle labels = ResourceBundle.getBundle(Metadata.class.getPackage().getName() + ".metadata-strings", new XMLResourceBundleControl());
            try {
                // A null token (a getter's map miss passed through setToStringProperty) makes
                // getString throw NullPointerException. Like a missing key, it is caught here and
                // turns into null.
                return labels.getString(token);
            } catch (Exception e) {
                // an unknown token yields null so that the caller won't use the string
                return null;
            }
        }

        /**
         * Looks up the token of the item's whole-number value in the given map. When no token or
         * localized string exists (a value already turned into a string has none) the item keeps
         * its original value and type.
         */
        static void setToStringProperty(Map<Integer, String> tokens, Metadata item)
        {
            // The value is printed and parsed as a whole number. A Long 3 gives "3", index 3 and
            // that token. A Double 3.0 gives "3.0" and a Rational gives "n/d"; neither parses, so
            // -1 is used, no token is found and the item keeps its value.
            String s = getLocalizedString(tokens.get(toLong(String.valueOf(item.value), -1).intValue()));
            if (s != null)
                item.setString(s);
        }


        /*
         * Called when a exif datum is being added into the metadata set.
         * The data item may be modified.
         * Return true if the item should be added, false if it shouldn't.
        */
        public static boolean postProcessExifData(Metadata item)
        {
            if (item == null)
                return false;

            boolean addItem = true;

            if (kEXIFExposureProgram.equals(item.name))
            {
                setToStringProperty(exifExposureProgramMapToken, item);
            }
            else if (kEXIFMeteringMode.equals(item.name))
            {
                setToStringProperty(exifMeteringModeMapToken, item);
            }
            else if (kEXIFLightSource.equals(item.name))
            {
                setToStringProperty(exifLightSourceMapToken, item);
            }
            else if (kEXIFFlash.equals(item.name))
            {
                // This goes through setToStringProperty, not getExifFlashString, so codes without
                // an entry keep their numeric value instead of getting the bit-0 fallback.
                setToStringProperty(exifFlashMapToken, item);
            }
            else if (kEXIFComponentsConfiguration.equals(item.name) ||
                    kEXIFFlashPixVersion.equals(item.name) ||
                    kEXIFColorFilterArrayPattern.equals(item.name))
            {
                // these are not added
                addItem = false;
            }
            else if (kEXIFShutterSpeedValue.equals(item.name))
            {
                // left unchanged
            }
            else if (kEXIFFNumber.equals(item.name) ||
                    kEXIFExposureBiasValue.equals(item.name) ||
                    kEXIFFocalLength.equals(item.name))
            {
                // asDouble does the conversion: a rational 28/10 becomes 2.8, but a string such as
                // "2.8" becomes 0.0, because strings are parsed as whole numbers.
                item.toDecimal();
            }
            else if (kEXIFApertureValue.equals(item.name) ||
                    kEXIFMaxApertureValue.equals(item.name) ||
                    kEXIFBrightnessValue.equals(item.name))
            {
                // left unchanged
            }
            else if (kEXIFExposureTime.equals(item.name))
            {
                // Normalize, as these are rationals
                item.normalize();
            }
            else if (kEXIFSubjectDistance.equals(item.name))
            {
                // rationals are not added, anything else is switched to decimal
                if (item.type == MetadataType.rational)
                    addItem = false;
                else
                    item.toDecimal();
            }
            else if (kEXIFColorSpace.equals(item.name))
            {
                // The item is renamed to "2006" and re-tagged as unsigned. Only a source value of
                // 1 maps to 3 (kColorModelRGB); 255 and every other value map to 0
                // (kColorModelUnknown). The rename does not affect asDouble, which reads only type
                // and value.
                item.name = "2006";
                long v = (long)item.asDouble();
                if (v == 1)
                    v = 3;	// RGB
                else if (v == 255)
                    v = 0;	// unknown
                else
                    v = 0;
                item.setUnsignedInteger(v);
            }
            else if (kEXIFImageWidth.equals(item.name))
            {
                // Width and height are kept but renamed to the ids "2001" and "2002".
                item.name = "2001";
            }
            else if (kEXIFImageHeight.equals(item.name))
            {
                item.name = "2002";
            }
            else if (kEXIFWhitebalance.equals(item.name))
            {
                // Values other than 0 and 1 become the text "Unknown".
                int whiteBalance = (int)item.asDouble();
                item.setString(getExifWhitebalanceString(whiteBalance));
            }
            else if ("256".equals(item.name))
            {
                // Items named "256" are dropped as well.
                addItem = false;
            }

            return addItem;
        }


        public static Long toLong(String s, long defaultValue)
        {
            // Any parse failure, including null input (Long.valueOf throws NumberFormatException
            // for it), returns the boxed default. "3.0", " 3" and values beyond the long range
            // fall back as well.
            Long rv = defaultValue;
            try
            {
                rv = Long.valueOf(s);
            }
            catch (Exception e)
            {
            }
            return rv;
        }

        public static Double toDouble(String s, Double defaultValue)
        {
            // The default may be null, which callers pass so they can tell a failed parse from a
            // parsed zero. Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity".
            Double rv = defaultValue;
            try
            {
                rv = Double.valueOf(s);
            }
            catch (Exception e)
            {
            }
            return rv;
        }

        public MetadataType getType()
        {
            return type;
        }

        /**
         * Tries to parse a string in fraction format a/b. If the string is not parsable
         * as an integer ratio, it will be parsed as a decimal.
         * If the string can be encoded as a rational, the encoded rational is returned,
         * otherwise defaultValue.
         */
        public static Rational exifStringToRational(String s, Rational defaultValue)
        {
            Rational result = defaultValue;
            long numer = 0;
            long denom = 1;

            // Null or empty input returns defaultValue unchanged.
            if (s != null && false == s.isEmpty())
            {
                int pos = s.indexOf('/');
                // With a slash a Rational is always returned, even if a half fails to parse:
                // "abc/5" gives 0/5, "3/x" gives 3/1 and "1/0" is kept as 1/0, which Rational
                // treats as 1.
                if (pos >= 0)
                {
                    numer = toLong(s.substring(0, pos), numer);
                    denom = toLong(s.substring(pos + 1), denom);
                    result = new Rational(numer, denom);
                }
                else
                {
                    // Input string is not parseable as an integer ratio. See,
                    // if it can be parsed as a double.
                    Double d = toDouble(s, null);
                    if (d != null)
                    {
                        // Rounds to 10 decimal places and writes the number out without an
                        // exponent before splitting at the point. For example, "-1.25" becomes
                        // numerator -125 over denominator 100, "0.0001" (1.0E-4 as a double)
                        // becomes 10/100000 and "3" becomes 3/1. The result is not reduced.
                        s = new java.math.BigDecimal(doubleToSimplifiedString(d, 10)).toPlainString();
                        pos = s.indexOf('.');
                        if (pos < 0)
                        {
                            // A whole number such as "3" or "-7" needs no scaling, so the
                            // denominator is 1.
                            result = new Rational(toLong(s, 0), 1);
                        }
                        else
                        {
                            numer = toLong(s.substring(0, pos) + s.substring(pos + 1), 0);
                            s = s.substring(pos + 1);
                            // The denominator is 10 to the power of the number of digits after the
                            // point, so trailing zeros kept by toPlainString scale numerator and
                            // denominator alike.
                            denom = (long)Math.pow(10, s.length());
                            result = new Rational(numer, denom);
                        }
                    }
                }
            }
            return result;
        }

        /*
         * Converts a string that can apparently be encoded as a number to either a rational
         * or a decimal metadata datum.
         * The string is converted to a rational whenever possible to assure that no
         * significant digits are discarded. If not possible, a decimal is substituted.
         * If it is impossible to encode the string as a valid number, null is returned.
         */
        public static Metadata exifStringToNumericMetadata(String label, String s)
        {
            // Only the focal length id has a trailing " mm" removed; "50 mm" becomes "50" and then
            // 50/1.
            if (kEXIFFocalLength.equals(label) &&
                    s != null && s.endsWith(" mm"))
                s = s.substring(0, s.length() - 3);
            Metadata result = null;
            // Any string containing '/' or parsing as a double comes back as a rational. With a
            // null default, r is null only when s is null, empty or not a number.
            Rational r = exifStringToRational(s, null);
            if (r != null)
            {
                result = new Metadata(label, r);
            }
            else
            {
                Double d = toDouble(s, null);
                if (d != null)
                    result = new Metadata(label, d);
            }
            return result;
        }

        public void postProcessExifForXmpData()
        {
            // Dispatches on XMP-style "exif:" names; each branch returns, so only the first match
            // applies. The two date names are only re-tagged as date strings, and their text is
            // kept.
            if (this.name.equals("exif:DateTimeOriginal") || this.name.equals("exif:DateTimeDigitized"))
            {
                this.type = MetadataType.date_string;
                return;
            }
            if (this.name.equals("exif:ExposureTime"))
            {
                // Keep the rational
                value = exifStringToRational(value.toString(), new Rational());
                type = MetadataType.rational;
                normalize();
                return;
            }
            if (this.name.equals("exif:FNumber"))
            {
                // Convert to something that xmp can live with
                value = exifStringToRational(value.toString(), new Rational());
                type = MetadataType.rational;
                toDecimal();
                return;
            }
            if (this.name.equals("exif:ShutterSpeedValue"))
            {
                // This is reduced first so asDouble sees the value in lowest terms. For example,
                // "8/1" gives 2^-8 = 0.00390625, which toSimpleFraction turns into 1/256; a speed
                // of -1 gives 2, stored as 2/1.
                value = exifStringToRational(value.toString(), new Rational());
                type = MetadataType.rational;
                normalize();

                // exposure time is 2^-shutterSpeedValue
                double shutterSpeedValue = asDouble();
                double exposureTime = Math.pow(2, -shutterSpeedValue);
                // get exposure time into nice "a/b" format
                Rational rv = toSimpleFraction(exposureTime);
                // toSimpleFraction returns null for results between 0.5 and 1.1 and for 0, so a
                // speed of 0 (exposure 1.0) is stored as the decimal 1.0.
                if (rv != null)
                    value = rv;
                else
                {
                    value = exposureTime;
                    type = MetadataType.decimal;
                }
                return;
            }
            if (this.name.equals("exif:ApertureValue") || this.name.equals("exif:ExposureBiasValue") || this.name.equals("exif:FocalLength"))
            {
                // These come as unsigned rationals, convert them to something that the rest of the
                // world can live with.
                value = exifStringToRational(value.toString(), new Rational());
                type = MetadataType.rational;
                toDecimal();
                return;
            }
            if (this.name.equals("exif:MeteringMode"))
            {
                // asDouble reads a string value as a whole number, so "5" selects mode 5 and a
                // non-integer string selects mode 0. The null check keeps the old value when the
                // bundle lacks the token.
                String s = getExifMeteringModeString((int)asDouble());
                if (s != null)
                    setString(s);
                return;
            }
            if (this.name.equals("exif:LightSource"))
            {
                String s = getExifLightSourceString((int)asDouble());
                if (s != null)
                    setString(s);
                return;
            }
            if (this.name.equals("exif:FocalLength"))
            {
                toDecimal();
                return;
            }
            if (this.name.equals("exif:WhiteBalance"))
            {
                String s = getExifWhitebalanceString((int)asDouble());
                if (s != null)
                    setString(s);
                return;
            }
            if (this.name.equals("exif:GPSLongitude") || this.name.equals("exif:GPSLatitude"))
            {
                // Only string values ending in an uppercase letter are rewritten; anything else
                // stays as it was.
                formatXmpGpsCoordinate();			// parses the string and normalizes it
                return;
            }
            if (this.name.equals(kEXIFGPSAltitude))
            {
                // Text without a slash is left untouched. "1234/10" becomes "123.4" and "100/1"
                // becomes "100", while a zero denominator leaves the numerator undivided.
                String s = value.toString();
                int pos = s.indexOf('/');
                if (pos == -1)
                    return;
                double n = toDouble(s.substring(0, pos), 0.0);
                double d = toDouble(s.substring(pos + 1), 0.0);
                if (d != 0)
                    n /= d;
                value = doubleToSimplifiedString(n, 2);
                type = MetadataType.string;
                return;
            }
            // End of Exif->Xmp post processing of this metadata item
        }

        /**
         * Returns a String representation for a double, rounded to a specified number of decimal places.
         * If maxDecimalPoints is negative, no rounding is done.
         * If the decimal places are all 0, the string will have no decimal places at all.
         */
        public static String doubleToSimplifiedString(double d, int maxDecimalPoints)
        {
            // A negative count skips rounding, and the plain Double.toString text is only trimmed
            // of a zero fraction.
            if (maxDecimalPoints >= 0)
            {
                // 10 to the power maxDecimalPoints, built by repeated multiplication.
                long multiplier = 1;
                for (int i = 0; i < maxDecimalPoints; ++i)
                {
                    multiplier *= 10;
                }
                double integerPart;
                // The fraction is measured up from the floor, so it is never negative even for
                // negative input.
                double fractionalPart = d - Math.floor(d);
                fractionalPart *= multiplier;
                integerPart = Math.floor(fractionalPart);
                // Halves round up: 1.125 with 2 places gives 12.5, which becomes 13 and so 1.13;
                // 2.5 with 0 places becomes 3.0 and is printed "3".
                if (fractionalPart - integerPart >= 0.5)
                    ++fractionalPart;
                d = Math.floor(d) + Math.floor(fractionalPart) / multiplier;
            }
            String rv = Double.toString(d);
            int pos = rv.indexOf('.');
            if (pos != -1)
            {
                // Remove the decimal portion of the number iff it consists of all zeros
                boolean allZeros = true;

                // Only a run of zeros is stripped, so "3.0" becomes "3" while an exponent form
                // such as "1.0E-4" keeps its text because 'E' is not '0'.
                for (int i = pos + 1; i < rv.length(); ++i)
                {
                    if (rv.charAt(i) != '0')
                    {
                        allZeros = false;
                        break;
                    }
                }
                if (allZeros)
                    rv = rv.substring(0, pos);
            }
            return rv;
        }

        /**
         * Formats a gps coordinate given as a list of rationals and a direction reference.
         */
        public static String formatGpsCoordinate(List<Rational> coordinates, String stringRef)
        {
            List<Double> components = new ArrayList<Double>();
            for (Rational r : coordinates)
                components.add(r.toDouble());
            char ref = ' ';
            // An empty reference leaves a space as the direction character.
            if (stringRef.length() > 0)
                ref = stringRef.charAt(0);
            return formatGpsCoordinate(components, ref);
        }

        /**
         * Formats a gps coordinate given as degrees and minutes, or degrees, minutes and seconds,
         * followed by the direction.
         */
        public static String formatGpsCoordinate(List<Double> components, char direction)
        {
            String formatted = "";

            // Any count other than 2 or 3 gives the empty string, which formatXmpGpsCoordinate
            // reads as "leave the value alone".
            if (components.size() != 2 && components.size() != 3)
            {
                // malformed input.
                return formatted;
            }
            // 0xb0 is the degree sign. Degrees are rounded to whole numbers, so 40.6 prints as
            // "41" and its fraction is not carried into the minutes.
            final char degree = 0xb0;
            formatted = formatted + doubleToSimplifiedString(components.get(0), 0);
            formatted += degree;
            formatted += " ";

            // A zero seconds part is handled like the two-part form: [40, 26.5] with 'N' gives 40°
            // 26' 30" N, where the 0.5 minutes times 60 give the 30 seconds.
            if (components.size() == 2 || components.get(2) == 0)
            {
                // there is no seconds string
                double d = components.get(1);
                long l = (long)d;
                formatted += l;
                formatted += "' ";
                formatted += doubleToSimplifiedString((d - l) * 60, 2);
            }
            else if (components.size() == 3)
            {
                // Minutes are rounded to whole numbers and seconds to two places: [40, 26, 46.302]
                // gives 40° 26' 46.3" followed by the direction.
                formatted += doubleToSimplifiedString(components.get(1), 0);
                formatted += "' ";
                formatted += doubleToSimplifiedString(components.get(2), 2);
            }
            formatted += "\" ";
            formatted += direction;
            return formatted;
        }

        /**
         * Reformats the value of the item, assuming that it contains an exif:gpslatitude or
         * exif:gpslongitude datum given as comma-separated numbers followed by a direction letter.
         */
        void formatXmpGpsCoordinate()
        {
            if (type != MetadataType.string)
                return;
            String s = value.toString();
            if (s.isEmpty())
                return;
            // The direction must be a trailing uppercase ASCII letter, so a lowercase letter or a
            // digit at the end leaves the value unchanged.
            char direction = s.charAt(s.length() - 1);
            if (direction < 'A' || direction > 'Z')
                return;
            // A trailing 'T' is written out as 'E'.
            if (direction == 'T')
                direction = 'E';

            s = s.substring(0, s.length() - 1);

            List<Double> components = new ArrayList<Double>();
            // Splits the remaining text on commas. Pieces that fail to parse count as 0.0, so
            // "40,26.5N" gives [40, 26.5], while a single number such as "40.5N" gives one
            // component and leaves the value unchanged.
            for (; ; )
            {
                int pos = s.indexOf(',');
                if (pos == -1)
                    break;
                components.add(toDouble(s.substring(0, pos), 0.0));
                s = s.substring(pos + 1);
            }
            components.add(toDouble(s, 0.0));
            String formatted = formatGpsCoordinate(components, direction);
            if (!formatted.isEmpty())
                setString(formatted);
        }

        /**
         * Approximates d as 1/n or n/1 with n rounded half up. For example, 0.004 gives 1/250, 0.3
         * gives 1/3 and 2.6 gives 3/1. For 0 and for magnitudes strictly between 0.5 and 1.1 no
         * fraction is made and null is returned.
         */
        static Rational toSimpleFraction(double d)
        {
            Rational rv = null;
            double value = 0;
            boolean isInt = false;

            if (d <= 0.5 && d >= -0.5 && d != 0)
            {
                value = 1.0 / d;
                isInt = false;
            }
            else if (d >= 1.1 || d <= -1.1)
            {
                value = d;
                isInt = true;
            }

            if (value != 0)
            {
                rv = new Rational();
                // Adding 0.5 before floor rounds halves upward: -0.004 gives 1/d = -250 and
                // floor(-249.5) = -250, so the result is 1/-250.
                long rounded = (long)Math.floor(value + 0.5);
                if (isInt)
                {
                    rv.numerator = rounded;
                    rv.denominator = 1;
                }
                else
                {
                    rv.numerator = 1;
                    rv.denominator = rounded;
                }
            }

            return rv;
        }

        /**
         * Euclid's algorithm by remainders; the sign of intermediate values follows Java's % and
         * is cleared at the end. For (-21, 14) the steps give -21, 14 and then -7, returned as 7.
         * If n is 0 the loop never runs and 0 is returned.
         */
        static long computeGcd(long n, long d)
        {
            long gcd = 0;
            while (n != 0)
            {
                gcd = n;
                n = d % n;
                d = gcd;
            }
            if (gcd < 0)
                gcd *= -1;
            return gcd;
        }

        /**
         * Changes the stored Rational in place, so any item or caller sharing that object sees the
         * reduced fraction. Other types are left alone.
         */
        void normalize()
        {
            if (MetadataType.rational.equals(type))
            {
                Rational r = (Rational) value;
                // A zero denominator becomes 1 before reducing, so 5/0 turns into 5/1.
                if (r.denominator == 0)
                    r.denominator = 1;
                long gcd = computeGcd(r.numerator, r.denominator);
                // A gcd of 0 or 1 means there is nothing to divide by: 0/5 stays 0/5, while -21/14
                // becomes -3/2.
                if (gcd > 1 || gcd < -1)
                {
                    r.numerator /= gcd;
                    r.denominator /= gcd;
                }
            }
        }

        /**
         * Casts according to type, so a value whose class does not match its tag throws
         * ClassCastException. A string is parsed as a whole number ("7" gives 7.0, "2.5" gives
         * 0.0), and date, date_string, binary and boolean_ give 0.
         */
        public double asDouble()
        {
            if (MetadataType.rational.equals(type))
                return ((Rational)value).toDouble();
            if (MetadataType.decimal.equals(type))
                return (Double) value;
            if (MetadataType.signed_integer.equals(type) || MetadataType.unsigned_integer.equals(type))
                return (Long) value;
            if (MetadataType.string.equals(type))
                return toLong(value.toString(), 0);
            return 0;
        }

        /**
         * Types that asDouble cannot read, such as dates, become 0.0 and lose their value.
         */
        public void toDecimal()
        {
            value = asDouble();
            type = MetadataType.decimal;
        }

        /**
         * Returns the stored object itself, so changing a returned Rational changes this item.
         */
        public Object getValue()
        {
            return value;
        }

        public void setString(String s)
        {
            value = s;
            type = MetadataType.string;
        }

        /**
         * Always tags the value signed; setUnsignedInteger below differs only in the tag.
         */
        public void setInteger(long i)
        {
            value = new Long(i);
            type = MetadataType.signed_integer;
        }

        public void setUnsignedInteger(long i)
        {
            value = new Long(i);
            type = MetadataType.unsigned_integer;
        }

        /**
         * Shows reduction: -21/14 has gcd 7 and prints "-3/2".
         */
        public static void main (String[] args) throws Exception
        {
            Rational r = new Rational(-21, 14);
            Metadata m = new Metadata("x", r);
            m.normalize();
            System.out.println(m.value.toString());
        }


        /**
         * Public and mutable. Whoever sets value directly must also set a matching type, or
         * asDouble and normalize fail on the cast.
         */
        public String name;
        public MetadataType type;
        public Object value;
    }
