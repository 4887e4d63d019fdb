/*
 * Declares a lookup that supplies the Class identifying product preferences.
 */
package dalveza.esp.preferences;

public interface ProductPreferencesIdLookupIF
{
    public final static String PRODUCT_PREFS_LOOKUP_IMPL = "dalveza.esp.product.ProductPreferencesIdLookup";

    public Class getProductPreferencesIdClass();

}
