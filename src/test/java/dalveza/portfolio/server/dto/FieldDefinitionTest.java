/*
 * Checks how FieldDefinition normalises and validates one value per field type, and how it applies
 * that to its predefined values. Each test builds a field with a type, passes strings in, and
 * compares the canonical string returned or the fault code thrown.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.Throws.fault;

import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.TestCase;

public class FieldDefinitionTest extends TestCase {
    private static FieldDefinition field(int type) {
        FieldDefinition fd = new FieldDefinition();
        fd.setSystemName("f");
        fd.setType(type);
        return fd;
    }

    /**
     * Returns the fault code of the exception that normalising the value must throw.
     */
    private static FaultCode rejects(FieldDefinition fd, String value) {
        return fault(() -> fd.normalizeAndValidateValue(value));
    }

    public void testNumber() throws Exception {
        FieldDefinition fd = field(FieldDefinition.TYPE_NUMBER);
        // Number values are read as integers and rewritten, so leading zeros drop and -007 becomes
        // -7.
        assertEquals("-7", fd.normalizeAndValidateValue("-007"));
        assertEquals(FaultCode.InvalidParameters, rejects(fd, "1.5"));
    }

    public void testDecimalRoundsToPrecision() throws Exception {
        FieldDefinition fd = field(FieldDefinition.TYPE_DECIMAL);
        fd.setPrecision(2);
        // 3.14559 rounded to two places gives 3.15.
        assertEquals("3.15", fd.normalizeAndValidateValue("3.14559"));
        // Trailing zeros are dropped rather than padded out to the precision.
        assertEquals("2.5", fd.normalizeAndValidateValue("2.50"));
        fd.setPrecision(0);
        // With precision 0 the tie 2.5 rounds up to 3, not to the even 2.
        assertEquals("3", fd.normalizeAndValidateValue("2.5"));
        assertEquals(FaultCode.InvalidParameters, rejects(fd, "two"));
    }

    public void testDateIsCheckedButKept() throws Exception {
        FieldDefinition fd = field(FieldDefinition.TYPE_DATETIME);
        // A valid date-time is returned exactly as given, not reformatted.
        assertEquals("2021-03-04T05:06:07.000Z", fd.normalizeAndValidateValue("2021-03-04T05:06:07.000Z"));
        assertEquals(FaultCode.InvalidParameters, rejects(fd, "2021-13-40"));
    }

    public void testBoolean() throws Exception {
        FieldDefinition fd = field(FieldDefinition.TYPE_BOOLEAN);
        assertEquals("false", fd.normalizeAndValidateValue("false"));
        // Uppercase TRUE is refused, so boolean text is matched case-sensitively.
        assertEquals(FaultCode.InvalidParameters, rejects(fd, "TRUE"));
    }

    /** Only URL fields take an empty value; null never passes; geo types are not valued here. */
    public void testEmptyNullAndUnhandledTypes() throws Exception {
        assertEquals("", field(FieldDefinition.TYPE_URL).normalizeAndValidateValue(""));
        assertEquals(FaultCode.InvalidParameters, rejects(field(FieldDefinition.TYPE_STRING), ""));
        assertEquals(FaultCode.InvalidParameters, rejects(field(FieldDefinition.TYPE_URL), null));
        // Geopoint values are not handled here and fail with UnexpectedError rather than
        // InvalidParameters.
        assertEquals(FaultCode.UnexpectedError, rejects(field(FieldDefinition.TYPE_GEOPOINT), "1,2"));
    }

    public void testPredefinedValuesNormalised() throws Exception {
        FieldDefinition fd = field(FieldDefinition.TYPE_NUMBER);
        fd.setPredefinedValues(new ArrayList<>(Arrays.asList("01", "2")));
        fd.normalizeAndValidatePredefinedValues();
        assertEquals(Arrays.asList("1", "2"), fd.getPredefinedValues());

        fd.setPredefinedValues(Arrays.asList("3", "x"));
        // One bad entry fails the whole list, and the list is left as it was, with no entry
        // normalised.
        assertEquals(FaultCode.InvalidParameters, fault(fd::normalizeAndValidatePredefinedValues));
        assertEquals(Arrays.asList("3", "x"), fd.getPredefinedValues());
    }
}
