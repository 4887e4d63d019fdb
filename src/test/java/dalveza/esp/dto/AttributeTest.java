/*
 * Unit tests for Attribute's name and value accessors, its equals method and its copy constructor.
 * Accessor cases go through the doSetMethodTest and doGetMethodTest helpers inherited from
 * EspTestCase. Each case passes the class, the field name and one sample from a fixed set:
 * letters, digits, punctuation, whitespace, an empty string and NULL. Equality cases build pairs
 * by hand or from AttributeFixtures and assert both a.equals(b) and b.equals(a), so an equals that
 * is not symmetric fails. Each test makes its own objects, and no state is shared between tests.
 */
package dalveza.esp.dto;

import dalveza.esp.dto.fixtures.AttributeFixtures;
import dalveza.esp.util.EspTestCase;

public class AttributeTest extends EspTestCase
{
    /******
    ### Sets for Attribute.name
    ******/

    public void testSetNameWithAlphaNumerical() {
        // Set cases pass SET_STRING_ARGS and String.class along with the sample; the get cases
        // further down pass no such argument list.
        doSetMethodTest(
            Attribute.class, "name", SET_STRING_ARGS, String.class, 
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
    }

    /**
     * The backslash, single quote and double quote are escaped in the Java literal, so the runtime
     * string holds exactly one of each.
     */
    public void testSetNameWithAlphaNumericalWithSpecials() {
        doSetMethodTest(
            Attribute.class, "name", SET_STRING_ARGS, String.class, 
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890~`!@#$%^&*()-_=+[{}]\\|;:\'\",<.>/?");
    }

    /**
     * The empty string is a separate edge case from NULL, which gets its own test below.
     */
    public void testSetNameWithEmptyString() {
        doSetMethodTest(
            Attribute.class, "name", SET_STRING_ARGS, String.class, "");
    }

    public void testSetNameWithLowerLetters() {
        doSetMethodTest(
            Attribute.class, "name", SET_STRING_ARGS, String.class, 
            "abcdefghijklmnopqrstuvwxyz");
    }

    public void testSetNameWithMixedLetters() {
        doSetMethodTest(
            Attribute.class, "name", SET_STRING_ARGS, String.class, 
            "aBcDeFgHiJkLmNoPqRsTuVwXyZ");
    }

    /**
     * For name, the null case goes through the helper like every other sample. For value, the null
     * case is checked by hand further down.
     */
    public void testSetNameWithNull() {
        doSetMethodTest(
            Attribute.class, "name", SET_STRING_ARGS, String.class, NULL);
    }

    public void testSetNameWithNumbers() {
        doSetMethodTest(
            Attribute.class, "name", SET_STRING_ARGS, String.class, 
            "1234567890");
    }

    public void testSetNameWithSpecialChars () {
        doSetMethodTest(
            Attribute.class, "name", SET_STRING_ARGS, String.class, 
            "~`!@#$%^&*()-_=+[{}]\\|;:\'\",<.>/?");
    }
   
    public void testSetNameWithUpperLetters() {
        doSetMethodTest(
            Attribute.class, "name", SET_STRING_ARGS, String.class, 
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    /**
     * The sample is only a space, a tab, a newline and a carriage return, with no visible
     * characters.
     */
    public void testSetNameWithWhiteSpace() {
        doSetMethodTest(
            Attribute.class, "name", SET_STRING_ARGS, String.class, 
            " \t\n\r");
    }

    public void testSetNameWithWordWithSpaces() {
        doSetMethodTest(
            Attribute.class, "name", SET_STRING_ARGS, String.class, 
            "I make drawing FUN!");
    }
  
    /******
    ### Gets for Attribute.name
    ******/

    public void testGetNameWithAlphaNumerical() {
        // Get cases mirror the set cases one for one, using the same samples, so each input is
        // checked in both directions.
        doGetMethodTest(
            Attribute.class, "name", String.class, 
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
    }

    public void testGetNameWithAlphaNumericalWithSpecials() {
        doGetMethodTest(
            Attribute.class, "name", String.class, 
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890~`!@#$%^&*()-_=+[{}]\\|;:\'\",<.>/?");
    }

    public void testGetNameWithEmptyString() {
        doGetMethodTest(
            Attribute.class, "name", String.class, "");
    }

    public void testGetNameWithLowerLetters() {
        doGetMethodTest(
            Attribute.class, "name", String.class, 
                "abcdefghijklmnopqrstuvwxyz");
    }

    public void testGetNameWithMixedLetters() {
        doGetMethodTest(
            Attribute.class, "name", String.class, 
                "aBcDeFgHiJkLmNoPqRsTuVwXyZ");
    }

    /**
     * NULL goes through doGetMethodTest for name here, just as in the matching set case above.
     */
    public void testGetNameWithNull() {
        doGetMethodTest(
            Attribute.class, "name", String.class, NULL);
    }

    public void testGetNameWithNumbers() {
        doGetMethodTest(
            Attribute.class, "name", String.class, "1234567890");
    }

    public void testGetNameWithSpecialChars () {
        doGetMethodTest(
            Attribute.class, "name", String.class, 
            "~`!@#$%^&*()-_=+[{}]\\|;:\'\",<.>/?");
    }
   
    public void testGetNameWithUpperLetters() {
        doGetMethodTest(
            Attribute.class, "name", String.class, 
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    public void testGetNameWithWhiteSpace() {
        doGetMethodTest(
            Attribute.class, "name", String.class, 
                " \t\n\r");
    }

    public void testGetNameWithWordWithSpaces() {
        doGetMethodTest(
            Attribute.class, "name", String.class, 
                "I make drawing FUN!");
    }
  
    
    /******
    ### Sets for Attribute.value
    ******/

    public void testSetValueWithAlphaNumerical() {
        // Value samples repeat the name samples exactly, so both fields are checked against the
        // same inputs.
        doSetMethodTest(
            Attribute.class, "value", SET_STRING_ARGS, String.class, 
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
    }

    public void testSetValueWithAlphaNumericalWithSpecials() {
        doSetMethodTest(
            Attribute.class, "value", SET_STRING_ARGS, String.class, 
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890~`!@#$%^&*()-_=+[{}]\\|;:\'\",<.>/?");
    }

    public void testSetValueWithEmptyString() {
        doSetMethodTest(
            Attribute.class, "value", SET_STRING_ARGS, String.class, "");
    }

    public void testSetValueWithLowerLetters() {
        doSetMethodTest(
            Attribute.class, "value", SET_STRING_ARGS, String.class, 
            "abcdefghijklmnopqrstuvwxyz");
    }

    public void testSetValueWithMixedLetters() {
        doSetMethodTest(
            Attribute.class, "value", SET_STRING_ARGS, String.class, 
            "aBcDeFgHiJkLmNoPqRsTuVwXyZ");
    }

    public void testSetValueWithNull() {
        // Starts from a non-empty value, so the assertion can only pass if setValue(null) really
        // replaced it.
        final Attribute a = new Attribute("name", "value");
        a.setValue(null);
        // After setValue(null), getValue must return an empty string, not null. The assertion
        // calls equals on the result, so a null return would raise NullPointerException and error
        // the test instead of failing it.
        assertTrue("Setting Attribute value to null did not set to empty String as expected.", 
            a.getValue().equals(""));
    }

    public void testSetValueWithNumbers() {
        doSetMethodTest(
            Attribute.class, "value", SET_STRING_ARGS, String.class, 
            "1234567890");
    }

    public void testSetValueWithSpecialChars () {
        doSetMethodTest(
            Attribute.class, "value", SET_STRING_ARGS, String.class, 
            "~`!@#$%^&*()-_=+[{}]\\|;:\'\",<.>/?");
    }
   
    public void testSetValueWithUpperLetters() {
        doSetMethodTest(
            Attribute.class, "value", SET_STRING_ARGS, String.class, 
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    public void testSetValueWithWhiteSpace() {
        doSetMethodTest(
            Attribute.class, "value", SET_STRING_ARGS, String.class, 
            " \t\n\r");
    }

    public void testSetValueWithWordWithSpaces() {
        doSetMethodTest(
            Attribute.class, "value", SET_STRING_ARGS, String.class, 
            "I make drawing FUN!");
    }
  
    /******
    ### Gets for Attribute.value
    ******/

    public void testGetValueWithAlphaNumerical() {
        doGetMethodTest(
            Attribute.class, "value", String.class, 
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
    }

    public void testGetValueWithAlphaNumericalWithSpecials() {
        doGetMethodTest(
            Attribute.class, "value", String.class, 
                "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890~`!@#$%^&*()-_=+[{}]\\|;:\'\",<.>/?");
    }

    public void testGetValueWithEmptyString() {
        doGetMethodTest(
            Attribute.class, "value", String.class, "");
    }

    public void testGetValueWithLowerLetters() {
        doGetMethodTest(
            Attribute.class, "value", String.class, 
                "abcdefghijklmnopqrstuvwxyz");
    }

    public void testGetValueWithMixedLetters() {
        doGetMethodTest(
            Attribute.class, "value", String.class, 
                "aBcDeFgHiJkLmNoPqRsTuVwXyZ");
    }

    /**
     * The get case for value still feeds NULL to the helper, while the set case above requires
     * null to come back as an empty string.
     */
    public void testGetValueWithNull() {
        doGetMethodTest(
            Attribute.class, "value", String.class, NULL);
    }

    public void testGetValueWithNumbers() {
        doGetMethodTest(
            Attribute.class, "value", String.class, "1234567890");
    }

    public void testGetValueWithSpecialChars () {
        doGetMethodTest(
            Attribute.class, "value", String.class, 
            "~`!@#$%^&*()-_=+[{}]\\|;:\'\",<.>/?");
    }
   
    public void testGetValueWithUpperLetters() {
        doGetMethodTest(
            Attribute.class, "value", String.class, 
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    public void testGetValueWithWhiteSpace() {
        doGetMethodTest(
            Attribute.class, "value", String.class, 
                " \t\n\r");
    }

    public void testGetValueWithWordWithSpaces() {
        doGetMethodTest(
            Attribute.class, "value", String.class, 
                "I make drawing FUN!");
    }
  
    /**
     * The helpers fail when the field or the setter rejects the value's type.
     */
    public void testHelpersFailOnMismatchedValue() {
        // Caught AssertionFailedErrors are counted instead of calling fail(), so both helper calls
        // run even if the first one does not fail; the count must end at exactly 2.
        int failures = 0;
        // The sample 1 autoboxes to an Integer, which does not match the String type given for
        // name.
        try { doGetMethodTest(Attribute.class, "name", String.class, 1); }
        catch (junit.framework.AssertionFailedError e) { failures++; }
        try { doSetMethodTest(Attribute.class, "name", SET_STRING_ARGS, String.class, 1); }
        catch (junit.framework.AssertionFailedError e) { failures++; }
        assertEquals(2, failures);
    }

    /****
    ### Equals
    ****/

    public void testEqualsSelf() {
        // Reflexive case, using a fixture-made attribute whose fields are filled.
        final Attribute a = AttributeFixtures.randomLegitAttribute();
        assertTrue("Attributes expected to be equal: " + a + ", " + a,
                    a.equals(a));
    }
    
    public void testEqualsAllNullFields() {
        // Two separately built empty fixtures must compare equal, so equals has to compare
        // contents rather than object identity.
        final Attribute a1 = AttributeFixtures.emptyAttribute();
        final Attribute a2 = AttributeFixtures.emptyAttribute();
        assertTrue("Attributes expected to be equal: " + a1 + ", " + a2,
                    a1.equals(a2));
        assertTrue("Attributes expected to be equal: " + a1 + ", " + a2,
                    a2.equals(a1));
    }

    public void testEqualsSomeNullFields() {
        final String s = "fhqwhgads";
        // Only name is set, and value stays as the no-argument constructor leaves it on both
        // objects, so equality must hold with that default on each side.
        final Attribute a1 = new Attribute();
        final Attribute a2 = new Attribute();
        a1.setName(s);
        a2.setName(s);
        assertTrue("Attributes expected to be equal: " + a1 + ", " + a2,
                    a1.equals(a2));
        assertTrue("Attributes expected to be equal: " + a1 + ", " + a2,
                    a2.equals(a1));
    }

    public void testEqualsNoNullFields() {
        final String s1 = "fhqwhgads";
        final String s2 = "everybody to the limit";
        final Attribute a1 = new Attribute();
        final Attribute a2 = new Attribute();
        a1.setName(s1);
        a2.setName(s1);
        a1.setValue(s2);
        a2.setValue(s2);
        assertTrue("Attributes expected to be equal: " + a1 + ", " + a2,
                    a1.equals(a2));
        assertTrue("Attributes expected to be equal: " + a1 + ", " + a2,
                    a2.equals(a1));
    }

    public void testNotEqualsSomeNullFields1() {
        final String s1 = "fhqwhgads";
        final String s2 = "everybody to the limit";
        // Value is left at the same default on both objects and only the names differ, so the name
        // alone must make them unequal.
        final Attribute a1 = new Attribute();
        final Attribute a2 = new Attribute();
        a1.setName(s1);
        a2.setName(s2);
        assertFalse(
            "Attributes not expected to be equal: " + a1 + ", " + a2, 
            a1.equals(a2));
        assertFalse(
            "Attributes not expected to be equal: " + a1 + ", " + a2, 
            a2.equals(a1));
    }

    public void testNotEqualsSomeNullFields2() {
        final String s1 = "fhqwhgads";
        final String s2 = "everybody to the limit";
        // Each object sets a different field, one the name and the other the value, so neither
        // field matches between them.
        final Attribute a1 = new Attribute();
        final Attribute a2 = new Attribute();
        a1.setName(s1);
        a2.setValue(s2);
        assertFalse(
            "Attributes not expected to be equal: " + a1 + ", " + a2, 
            a1.equals(a2));
        assertFalse(
            "Attributes not expected to be equal: " + a1 + ", " + a2, 
            a2.equals(a1));
        
    }

    public void testNotEqualsNoNullFields() {
        final String s1 = "fhqwhgads";
        final String s2 = "everybody to the limit";
        // Both fields differ here, and value is set to a name string on one side, so mixing up the
        // fields would still be caught.
        final Attribute a1 = new Attribute();
        final Attribute a2 = new Attribute();
        a1.setName(s1);
        a2.setName(s2);
        a1.setValue(s1);
        a2.setValue(s2);
        assertFalse(
            "Attributes not expected to be equal: " + a1 + ", " + a2, 
            a1.equals(a2));
        assertFalse(
            "Attributes not expected to be equal: " + a1 + ", " + a2, 
            a2.equals(a1));
    }
    
    /****
    ### Copy Constructor Tests
    ****/

    public void testCopyConstructorNullDTO() {
        // The null is declared as an Attribute variable so the call resolves to the copy
        // constructor.
        final Attribute orig = null;
        // The test returns from the catch when IllegalArgumentException is thrown. If construction
        // succeeds, fail runs; any other exception type errors the test.
        try {
            new Attribute(orig);
        } catch (IllegalArgumentException e) { return; }
        fail("Didn't get expected exception.");
    }

    public void testCopyConstructorEmptyDTO() {
        final Attribute orig = AttributeFixtures.emptyAttribute();
        // Copying an empty fixture checks that unset fields survive the copy constructor.
        final Attribute copy = new Attribute(orig);
        assertTrue(orig.equals(copy));
        assertTrue(copy.equals(orig));
    }
 
    public void testCopyConstructorRandomLegitDTO() {
        final Attribute orig = AttributeFixtures.randomLegitAttribute();
        // A fixture with filled fields checks that every compared field is carried over; equality
        // is asserted both ways.
        final Attribute copy = new Attribute(orig);
        assertTrue(orig.equals(copy));
        assertTrue(copy.equals(orig));
    }
}
