/*
 * Declares an empty class with no fields or methods.
 */
package dalveza.esp.preferences;

public class DefaultPreferences {
}
