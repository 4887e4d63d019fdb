/*
 * Gives JUnit 3 test classes shared string, date and argument-type fixtures, plus reflective
 * checks of bean-style accessors. doGetMethodTest and doSetMethodTest derive an accessor name from
 * a field name and build an instance through the class's no-argument constructor. They then go
 * through getMethod and getField, which look only at members declared on that class and make them
 * accessible. Any mismatch ends in fail, whose AssertionFailedError is an Error and so passes
 * through the callers' catch of Exception.
 */
package dalveza.esp.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;

import junit.framework.TestCase;

/* 
 * A TestCase with some useful constants and functions.
 */
public class EspTestCase extends TestCase
    {
    /**
     * Fixture strings: ALPHA_NUMERICAL holds 62 characters, NULL is a null String, and the three
     * valid UUIDs differ only in their last digit.
     */
    public static final String 
        UPPER_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
        LOWER_LETTERS = "abcdefghijklmnopqrstuvwxyz",
        MIXED_LETTERS = "aBcDeFgHiJkLmNoPqRsTuVwXyZ",
        NUMBERS = "1234567890",
        ALPHA_NUMERICAL = LOWER_LETTERS + UPPER_LETTERS + NUMBERS,
        SPECIAL_CHARS = "~`!@#$%^&*()-_=+[{}]\\|;:'\",<.>/?",
        NULL = null,
        EMPTY_STRING = "",
        WHITE_SPACE = " \t\n\r",
        WORD_WITH_SPACES = "I make drawing FUN!",
        ALPHA_NUMERICAL_WITH_SPECIALS = ALPHA_NUMERICAL + SPECIAL_CHARS,
        VALID_UUID = "2fac1234-31f8-11b4-a222-08002b34c003",
        VALID_UUID2 = "2fac1234-31f8-11b4-a222-08002b34c004",
        VALID_UUID3 = "2fac1234-31f8-11b4-a222-08002b34c005",
        INVALID_UUID = "gtyihyb74ggh%^3*(asfe94?//!@23sjeb>.",
        VALID_ISO8601_DATE_STRING="2008-07-11T14:20:30Z";

    /**
     * Parsed once when the class is initialised; if stringToDate throws IllegalArgumentException,
     * initialisation fails and every subclass relying on these fixtures fails to load.
     */
    public static final Date VALID_ISO8601_DATE = ISO8601.stringToDate(VALID_ISO8601_DATE_STRING);
    
    public static String valueMismatch(Object expected, Object result)
        {
        return "Expected \""+expected+"\", got \""+result+"\".";
        }
        
    public EspTestCase()
        {
        }

    /**
     * JUnit 3 reports a TestCase with no test methods as a failure, so this empty test keeps the
     * class itself runnable.
     */
    public void testNothingSoJunitDoesNotFail()
        {
        }

    /**
     * Passed as parameter lists to getDeclaredMethod, which matches types exactly, so a setter
     * taking int or long rather than Integer or Long is not found.
     */
    public static final Class[]
        SET_STRING_ARGS = { String.class },
        SET_INTEGER_ARGS = { Integer.class },
        SET_LONG_ARGS = { Long.class },
        SET_BOOLEAN_ARGS = { Boolean.class },
        SET_DATE_ARGS = { Date.class };

    /**
     * Only the first letter is upper-cased, so name "userName" looks for getUserName. letters[0]
     * is read outside the try, so an empty name throws ArrayIndexOutOfBoundsException instead of
     * failing. The field is written directly, then the getter's result is compared with invar.
     */
    public static void doGetMethodTest (Class clazz, String name, Class resultType, Object invar)
        {
        char[] letters = name.toCharArray();
        char c = Character.toUpperCase(letters[0]);
        letters[0] = c;
        String methodName = "get"+new String(letters);

        try
            {
            // Sets up the the field and method in question.
            Object o = clazz.newInstance();
            Field f = getField(clazz, name, resultType);
            f.set(o, invar);
            Method m = getMethod(clazz, methodName, null, resultType);

            // Checks to see if the method returns what we expect.
            assertEquals(m.invoke(o, (Object[])null), invar);
            
            }
        catch (Exception e)
            {
            if (e instanceof InstantiationException)
                {
                fail("");
                }
            else if (e instanceof IllegalAccessException)
                {
                fail("");
                }
            else
                {
                // Reflection wraps an exception thrown by the invoked method in
                // InvocationTargetException, so the cause is reported when there is one.
                fail(methodName+" failed: "+(e.getCause() != null ? e.getCause() : e));
                }
            }
        }

    /**
     * Calls the setter with invar, then reads the field back; getMethod receives null as result
     * type, so the setter's return type is not checked.
     */
    public static void doSetMethodTest
        (Class clazz, String name, Class[] args, Class resultType, Object invar)
        {
        char[] letters = name.toCharArray();
        char c = Character.toUpperCase(letters[0]);
        letters[0] = c;
        String methodName = "set"+new String(letters);
        Object[] params = { invar };

        try
            {
            // Set up the method in question.
            Object o = clazz.newInstance();
            Method m = getMethod(clazz, methodName, args, null);

            // Invoke the setter method.
            m.invoke(o, params);

            // Now get the field and check it.
            Field f = getField(clazz, name, resultType);
            assertEquals(f.get(o), invar);
            }
        catch (Exception e)
            {
            if (e instanceof InstantiationException)
                {
                fail("");
                }
            else if (e instanceof IllegalAccessException)
                {
                fail("");
                }
            else
                {
                fail(methodName+" failed: "+(e.getCause() != null ? e.getCause() : e));
                }
            }
        }

    /**
     * getDeclaredMethod treats a null argTypes as no parameters, and a null resultType skips the
     * return-type check; inherited methods are not found.
     */
    private static Method getMethod(Class clazz, String name, Class[] argTypes, Class resultType)
        {
        try
            {
            Method method = clazz.getDeclaredMethod(name, argTypes);
            if ((resultType != null) && (!resultType.isAssignableFrom(method.getReturnType())))
                {
                fail("Method named \""+name
                    +"\" on "+clazz+" has wrong return type; should be "+resultType);
                }
            if (Modifier.isStatic(method.getModifiers()))
                {
                fail("Method named \""+name
                    +"\" on "+clazz+" is static; must be an instance method");
                }
            method.setAccessible(true);
            return method;
            }
        catch (NoSuchMethodException e)
            {
            fail("Method named \""+name
                +"\" on "+clazz+" does not exist with required parameter list");
            return null; // We won't reach here.
            }
        }

    private static Field getField(Class clazz, String name, Class type)
        {
        try
            {
            Field field = clazz.getDeclaredField(name);
            // The field's type must equal or be a supertype of the given type, so a field of type
            // Object passes for String.
            if (!(field.getType().isAssignableFrom(type)))
                {
                fail("Field named \""+name+"\" on "+clazz+" is the wrong type; should be "+type);
                }
            if (Modifier.isStatic(field.getModifiers()))
                {
                fail("Field named \""+name
                    +"\" on "+clazz+" is static; must be an instance field");
                }
            field.setAccessible(true);
            return field;
            }
        catch (NoSuchFieldException e)
            {
            fail("Field named \""+name + "\" on "+clazz+" does not exist.");
            return null; // We won't get here.
            }
        }

    /**
     * 520 characters: the uppercase alphabet repeated twenty times.
     */
    public static final String LONG_STRING =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ"+
    "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ"+
    "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ"+
    "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ"+
    "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ"+
    "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ"+
    "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ"+
    "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ"+
    "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ"+
    "ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ";
    }
