/*
 * Checks QueryTerm's accessors, its XML output and its operator classifiers. The get and set tests
 * hand the inherited doSetMethodTest and doGetMethodTest helpers the class, a field name and one
 * value each, sweeping letters, digits, punctuation, whitespace, empty and NULL. The values and
 * subquery tests work on the shared queryTerm field directly. testToXMLReadsBack parses toXML
 * output back, and testOpTypes uses reflection to demand that every public String constant falls
 * into exactly one operator class.
 */
package dalveza.esp.dto;

import dalveza.esp.util.EspTestCase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tests QueryTerms with Java reflection.
 */
public class QueryTermTest extends EspTestCase {

	/**
	 * Built with the no-argument constructor, so values start null and subqueries start as an
	 * empty list rather than null.
	 */
	private QueryTerm queryTerm;

	/**
	 * Gives the values and subquery tests the object they set and read back.
	 */
	public void setUp() {
		queryTerm = new QueryTerm();
	}

	/**
	 * setOperator stores whatever string it gets, so these values need not be one of the Q_OP_ or
	 * Q_CRIT_ constants.
	 */
	public void testSetOperatorWithAlphaNumerical() {
		doSetMethodTest(QueryTerm.class, "operator", SET_STRING_ARGS, String.class, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
	}

	public void testSetOperatorWithAlphaNumericalWithSpecials() {
		doSetMethodTest(QueryTerm.class, "operator", SET_STRING_ARGS, String.class, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890~`!@#$%^&*()-_=+[{}]\\|;:'\",<.>/?");
	}

	public void testSetOperatorWithEmptyString() {
		doSetMethodTest(QueryTerm.class, "operator", SET_STRING_ARGS, String.class, "");
	}

	public void testSetOperatorWithLowerLetters() {
		doSetMethodTest(QueryTerm.class, "operator", SET_STRING_ARGS, String.class, "abcdefghijklmnopqrstuvwxyz");
	}

	public void testSetOperatorWithMixedLetters() {
		doSetMethodTest(QueryTerm.class, "operator", SET_STRING_ARGS, String.class, "aBcDeFgHiJkLmNoPqRsTuVwXyZ");
	}

	/**
	 * NULL and SET_STRING_ARGS come from EspTestCase and are used as they stand.
	 */
	public void testSetOperatorWithNull() {
		doSetMethodTest(QueryTerm.class, "operator", SET_STRING_ARGS, String.class, NULL);
	}

	public void testSetOperatorWithNumbers() {
		doSetMethodTest(QueryTerm.class, "operator", SET_STRING_ARGS, String.class, "1234567890");
	}

	public void testSetOperatorWithSpecialChars() {
		doSetMethodTest(QueryTerm.class, "operator", SET_STRING_ARGS, String.class, "~`!@#$%^&*()-_=+[{}]\\|;:'\",<.>/?");
	}

	public void testSetOperatorWithUpperLetters() {
		doSetMethodTest(QueryTerm.class, "operator", SET_STRING_ARGS, String.class, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}

	public void testSetOperatorWithWhiteSpace() {
		doSetMethodTest(QueryTerm.class, "operator", SET_STRING_ARGS, String.class, " \t\n\r");
	}
	
	public void testSetOperatorWithWordWithSpaces() {
		doSetMethodTest(QueryTerm.class, "operator", SET_STRING_ARGS, String.class, "I make drawing FUN!");
	}
	
	/**
	 * The get tests run the same value set as the set tests, on the operator field.
	 */
	public void testGetOperatorWithAlphaNumerical() {
		doGetMethodTest(QueryTerm.class, "operator", String.class, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
	}

	public void testGetOperatorWithAlphaNumericalWithSpecials() {
		doGetMethodTest(QueryTerm.class, "operator", String.class, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890~`!@#$%^&*()-_=+[{}]\\|;:'\",<.>/?");
	}

	public void testGetOperatorWithEmptyString() {
		doGetMethodTest(QueryTerm.class, "operator", String.class, "");
	}

	public void testGetOperatorWithLowerLetters() {
		doGetMethodTest(QueryTerm.class, "operator", String.class, "abcdefghijklmnopqrstuvwxyz");
	}

	public void testGetOperatorWithMixedLetters() {
		doGetMethodTest(QueryTerm.class, "operator", String.class, "aBcDeFgHiJkLmNoPqRsTuVwXyZ");
	}

	public void testGetOperatorWithNull() {
		doGetMethodTest(QueryTerm.class, "operator", String.class, NULL);
	}

	public void testGetOperatorWithNumbers() {
		doGetMethodTest(QueryTerm.class, "operator", String.class, "1234567890");
	}

	public void testGetOperatorWithSpecialChars() {
		doGetMethodTest(QueryTerm.class, "operator", String.class, "~`!@#$%^&*()-_=+[{}]\\|;:'\",<.>/?");
	}

	public void testGetOperatorWithUpperLetters() {
		doGetMethodTest(QueryTerm.class, "operator", String.class, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}

	public void testGetOperatorWithWhiteSpace() {
		doGetMethodTest(QueryTerm.class, "operator", String.class, " \t\n\r");
	}
	
	public void testGetOperatorWithWordWithSpaces() {
		doGetMethodTest(QueryTerm.class, "operator", String.class, "I make drawing FUN!");
	}
	
	/**
	 * The Name tests target the criteriaDefName field, with the same values used for operator.
	 */
	public void testSetNameWithAlphaNumerical() {
		doSetMethodTest(QueryTerm.class, "criteriaDefName", SET_STRING_ARGS, String.class, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
	}

	public void testSetNameWithAlphaNumericalWithSpecials() {
		doSetMethodTest(QueryTerm.class, "criteriaDefName", SET_STRING_ARGS, String.class, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890~`!@#$%^&*()-_=+[{}]\\|;:'\",<.>/?");
	}

	public void testSetNameWithEmptyString() {
		doSetMethodTest(QueryTerm.class, "criteriaDefName", SET_STRING_ARGS, String.class, "");
	}

	public void testSetNameWithLowerLetters() {
		doSetMethodTest(QueryTerm.class, "criteriaDefName", SET_STRING_ARGS, String.class, "abcdefghijklmnopqrstuvwxyz");
	}

	public void testSetNameWithMixedLetters() {
		doSetMethodTest(QueryTerm.class, "criteriaDefName", SET_STRING_ARGS, String.class, "aBcDeFgHiJkLmNoPqRsTuVwXyZ");
	}

	public void testSetNameWithNull() {
		doSetMethodTest(QueryTerm.class, "criteriaDefName", SET_STRING_ARGS, String.class, NULL);
	}

	public void testSetNameWithNumbers() {
		doSetMethodTest(QueryTerm.class, "criteriaDefName", SET_STRING_ARGS, String.class, "1234567890");
	}

	public void testSetNameWithSpecialChars() {
		doSetMethodTest(QueryTerm.class, "criteriaDefName", SET_STRING_ARGS, String.class, "~`!@#$%^&*()-_=+[{}]\\|;:'\",<.>/?");
	}

	public void testSetNameWithUpperLetters() {
		doSetMethodTest(QueryTerm.class, "criteriaDefName", SET_STRING_ARGS, String.class, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}

	public void testSetNameWithWhiteSpace() {
		doSetMethodTest(QueryTerm.class, "criteriaDefName", SET_STRING_ARGS, String.class, " \t\n\r");
	}
	
	public void testSetNameWithWordWithSpaces() {
		doSetMethodTest(QueryTerm.class, "criteriaDefName", SET_STRING_ARGS, String.class, "I make drawing FUN!");
	}
	
	public void testGetNameWithAlphaNumerical() {
		doGetMethodTest(QueryTerm.class, "criteriaDefName", String.class, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
	}

	public void testGetNameWithAlphaNumericalWithSpecials() {
		doGetMethodTest(QueryTerm.class, "criteriaDefName", String.class, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890~`!@#$%^&*()-_=+[{}]\\|;:'\",<.>/?");
	}

	public void testGetNameWithEmptyString() {
		doGetMethodTest(QueryTerm.class, "criteriaDefName", String.class, "");
	}

	public void testGetNameWithLowerLetters() {
		doGetMethodTest(QueryTerm.class, "criteriaDefName", String.class, "abcdefghijklmnopqrstuvwxyz");
	}

	public void testGetNameWithMixedLetters() {
		doGetMethodTest(QueryTerm.class, "criteriaDefName", String.class, "aBcDeFgHiJkLmNoPqRsTuVwXyZ");
	}

	public void testGetNameWithNull() {
		doGetMethodTest(QueryTerm.class, "criteriaDefName", String.class, NULL);
	}

	public void testGetNameWithNumbers() {
		doGetMethodTest(QueryTerm.class, "criteriaDefName", String.class, "1234567890");
	}

	public void testGetNameWithSpecialChars() {
		doGetMethodTest(QueryTerm.class, "criteriaDefName", String.class, "~`!@#$%^&*()-_=+[{}]\\|;:'\",<.>/?");
	}

	public void testGetNameWithUpperLetters() {
		doGetMethodTest(QueryTerm.class, "criteriaDefName", String.class, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}

	public void testGetNameWithWhiteSpace() {
		doGetMethodTest(QueryTerm.class, "criteriaDefName", String.class, " \t\n\r");
	}

	public void testGetNameWithWordWithSpaces() {
		doGetMethodTest(QueryTerm.class, "criteriaDefName", String.class, "I make drawing FUN!");
	}

	/**
	 * setValues stores the reference as given, so null comes back unchanged rather than as an
	 * empty array.
	 */
	public void testGetValuesWithNull() {
		queryTerm.setValues(null);
		assertNull(queryTerm.getValues());
	}

	public void testGetValuesWithOneString() {
		String[] foo = new String[] {"foo"};
		queryTerm.setValues(foo);
		// assertEquals on arrays falls back to Object.equals, which is identity, so this passes
		// only because getValues returns the very array handed to setValues.
		assertEquals(queryTerm.getValues(), foo);
	}

	public void testGetValuesWithTwoStrings() {
		String[] fooBar = new String[] {"foo", "bar"};
		queryTerm.setValues(fooBar);
		assertEquals(queryTerm.getValues(), fooBar);
	}

	/**
	 * setSubqueries(null) sets the list to null, so getSubqueries answers null instead of an empty
	 * array, while numberOfSubqueries would answer 0.
	 */
	public void testGetSubQueriesWithNull() {
		queryTerm.setSubqueries(null);
		assertNull(queryTerm.getSubqueries());
	}

	/**
	 * A reader of toXML gets back the definition name and value holding &, <, > and ".
	 */
	public void testToXMLReadsBack() throws Exception {
		// The text holds each character that XML escaping must handle: ampersand, both angle
		// brackets and double quotes.
		String text = "Tom & Jerry <\"cartoon\">";
		// With entityDefName null the entityDefname attribute is left out, and tabs of 0 puts no
		// indent before the root element.
		String xml = new QueryTerm(QueryTerm.Q_CRIT_ATTR_VAL_EQ, text, null, new String[] {text}).toXML(0);
		org.w3c.dom.Element term = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
		// Equality holds only if escapeXml turned the quotes inside the attribute into entities;
		// an unescaped quote would end the attribute early and make the parse fail.
		assertEquals(text, term.getAttribute("criteriaDefname"));
		// The single element of the values array yields exactly one value element, read here
		// through item(0).
		assertEquals(text, term.getElementsByTagName("value").item(0).getTextContent());
	}

	/**
	 * A constant that none or several of the classifiers accept fails this test, so each new Q_OP_
	 * or Q_CRIT_ constant must be listed in exactly one of them.
	 */
	public void testOpTypes() {

		// Build list with all available operators
		List ops = new ArrayList();

		// getDeclaredFields also returns private instance fields such as operator; the modifier
		// and type filter below keeps only the public static final String constants.
		Field[] fields = QueryTerm.class.getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {

			Field field = fields[i];
			int modifiers = field.getModifiers();

			if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && Modifier.isFinal(modifiers) && field.getType().equals(String.class)) {
				try {

					// A static field is read with a null target, since no instance is needed.
					ops.add(field.get(null));

				} catch (IllegalArgumentException e) {

					// Either reflection exception ends the test as a failure rather than skipping
					// the constant.
					fail();

				} catch (IllegalAccessException e) {

					fail();
				}
			}
		}

		// Compare operator classifications
		for (Iterator iter = ops.iterator(); iter.hasNext();) {
			String op = (String)iter.next();

			// isStringMatchingOp is left out of this check because its operators overlap with
			// isSimpleOperator.
			boolean logical = QueryTerm.isLogicalOperator(op);
			boolean simple = QueryTerm.isSimpleOperator(op);
			boolean complex = QueryTerm.isComplexOperator(op);

			// Exactly one flag must be true; for Q_CRIT_REL_SRC_SUBQRY, logical and simple are
			// false and complex is true, so the third clause holds.
			assertTrue((logical && !simple && !complex) || (!logical && simple && !complex) || (!logical && !simple && complex));
		}
	}
}
