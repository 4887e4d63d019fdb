/*
 * Builds one MediaProcessingRequest with five components and checks the XML it produces: attribute
 * escaping, a generated transaction id, the attribute names used for parameters, and how metadata
 * read and write components carry their body. Each comp element is checked with contains, so the
 * assertions do not depend on the order of components in the document.
 */
package dalveza.portfolio.server.mediaprocessorclient;

import dalveza.portfolio.server.mediaprocessorclient.MediaProcessingRequest.Component;
import dalveza.portfolio.server.mediaprocessorclient.MediaProcessingRequest.eComponentType;
import dalveza.portfolio.server.mediaprocessorclient.MediaProcessingRequest.eMetadataType;

import junit.framework.TestCase;

/**
 * The request XML sent to the media engine for info, derivative, metadata read and metadata
 * write components.
 */
public class MediaProcessingRequestTest extends TestCase {

    /**
     * params alternates a Parameter with its value; an odd length would fail on params[i + 1].
     */
    private static Component component(eComponentType type, Object... params) {
        Component c = new Component(type);
        for (int i = 0; i < params.length; i += 2) {
            c.setParameter((Parameter) params[i], params[i + 1]);
        }
        return c;
    }

    public void testToXml() {
        // The ampersand in the path checks that the path attribute is escaped.
        MediaProcessingRequest request = new MediaProcessingRequest("/in/a&b.jpg", false);
        request.addComponent("info", component(eComponentType.GeneralInformation));
        request.addComponent("thumb", component(eComponentType.Derivative,
            Parameter.DerivativeFormat, MediaProcessingRequest.kDerivativeFormat_JPEG,
            Parameter.Destination, "/out/<1>.jpg", Parameter.MaxDimensionX, 256,
            Parameter.Watermark, "say \"hi\"", Parameter.ClientDestinationPath, "/not/sent"));
        request.addComponent("read", component(eComponentType.Metadata,
            Parameter.MetadataType, eMetadataType.MsOffice, Parameter.ExtractQuickly, true));
        request.addComponent("write", component(eComponentType.ModifyMetadata,
            Parameter.MetadataType, eMetadataType.XMP, Parameter.MetadataContent, "<x:xmpmeta>a]]>b</x:xmpmeta>"));
        request.addComponent("iptc", component(eComponentType.ModifyMetadata,
            Parameter.MetadataType, eMetadataType.IPTC, Parameter.MetadataContent, "<iptc/>"));

        String xml = request.toXml();
        // transId is matched as 36 lowercase hex digits and dashes, the shape of a UUID string,
        // because its value differs on every request.
        assertTrue(xml, xml.matches("(?s)<components transId=\"[0-9a-f-]{36}\" path=\"/in/a&amp;b.jpg\">.*</components>"));
        assertTrue(xml.contains("<comp name=\"info\" type=\"info\"/>"));
        // The expected text escapes < and quotes but leaves > as it is, and it has no attribute
        // for ClientDestinationPath even though that parameter was set.
        assertTrue(xml.contains("<comp name=\"thumb\" type=\"derivative\" format=\"JPEG\" destination=\"/out/&lt;1>.jpg\""
            + " max-dimension-x=\"256\" watermark=\"say &quot;hi&quot;\"/>"));
        // A metadata read component is written with an open and a close tag and no body.
        assertTrue(xml.contains("<comp name=\"read\" type=\"metadata\" metadata-type=\"ms-office\" extract-quickly=\"true\"></comp>"));
        // An XMP write wraps the content in xpacket begin and end lines. A ]]> inside the content
        // is split across two CDATA sections so that the section is not closed early.
        assertTrue(xml.contains("<comp name=\"write\" type=\"metadata\" metadata-type=\"xmp\" modify=\"true\"><![CDATA["
            + "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n<x:xmpmeta>a]]]]><![CDATA[>b</x:xmpmeta>"
            + "<?xpacket end=\"w\"?>]]></comp>"));
        // IPTC content goes into CDATA unchanged, without a packet wrapper.
        assertTrue(xml.contains("<comp name=\"iptc\" type=\"metadata\" metadata-type=\"iptc\" modify=\"true\"><![CDATA[<iptc/>]]></comp>"));
    }
}
