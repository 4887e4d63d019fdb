/*
 * Stores and reads string key/value pairs in the java.util.prefs system root node. The Default
 * wrappers pass the static identifier class to the Class-taking methods, which all work on
 * Preferences.systemRoot(). Writes call flush after put or remove so each change reaches the
 * backing store at once. Reads call sync first so that values changed by other JVMs are seen. A
 * BackingStoreException is printed and swallowed, so callers never learn that a store or load
 * failed.
 */
package dalveza.esp.preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

@SuppressWarnings("unchecked")
public class PreferencesManager
{

    /**
     * Every *Default* method passes this class, but the methods below ignore their Class argument,
     * so all preferences land in the system root node regardless of its value.
     */
    public static Class productPreferencesIdentifierClass = DefaultPreferences.class;

    public PreferencesManager()
    {
    }

    public void addDefaultPreference(String key, String value)
    {
        addPreference(productPreferencesIdentifierClass, key, value);
    }

    public void addDefaultPreferences(Map<String, String> preferences)
    {
        addPreferences(productPreferencesIdentifierClass, preferences);
    }

    public void removeDefaultPreference(String key)
    {
        removePreference(productPreferencesIdentifierClass, key);
    }

    public void removeDefaultPreferences(Set<String> preferences)
    {
        removePreferences(productPreferencesIdentifierClass, preferences);
    }

    public String getDefaultPreference(String key)
    {
        return getPreference(productPreferencesIdentifierClass, key);
    }

    public String getDefaultPreference(String key, String defaultValue)
    {
        return getPreference(productPreferencesIdentifierClass, key, defaultValue);
    }

    /**
     * The returned map has one entry per requested key, with null for keys that have no stored
     * value.
     */
    public Map getDefaultPreferences(Set<String> preferences)
    {
        return getPreferences(productPreferencesIdentifierClass, preferences);
    }

    /**
     * Gets all of the product's preferences.
     */
    public Map getDefaultPreferences()
    {
        return getPreferences(productPreferencesIdentifierClass);
    }

    public void addPreference(Class c, String key, String value)
    {
        Preferences prefs = Preferences.systemRoot();
        // Preferences.put rejects a null key or value with NullPointerException, and rejects keys
        // longer than 80 characters or values longer than 8192 characters with
        // IllegalArgumentException.
        prefs.put(key, value);
        try
        {
            // If flush fails, the new value stays set in memory but may not be persisted.
            prefs.flush();
        }
        catch (BackingStoreException e)
        {
            e.printStackTrace();
        }
    }

    public void addPreferences(Class c, Map<String, String> preferences)
    {
        Preferences prefs = Preferences.systemRoot();
        // All puts happen before a single flush, so a batch costs one write to the backing store.
        for (String k : preferences.keySet())
        {
            prefs.put(k, preferences.get(k));
        }

        try
        {
            prefs.flush();
        }
        catch (BackingStoreException e)
        {
            e.printStackTrace();
        }
    }

    public void removePreference(Class c, String key)
    {
        Preferences prefs = Preferences.systemRoot();
        // Removing a key that has no value has no effect.
        prefs.remove(key);
        try
        {
            prefs.flush();
        }
        catch (BackingStoreException e)
        {
            e.printStackTrace();
        }
    }

    public void removePreferences(Class c, Set<String> preferences)
    {
        Preferences prefs = Preferences.systemRoot();
        for (String k : preferences)
        {
            prefs.remove(k);
        }
        try
        {
            prefs.flush();
        }
        catch (BackingStoreException e)
        {
            e.printStackTrace();
        }
    }

    public String getPreference(Class c, String key)
    {
        Preferences prefs = Preferences.systemRoot();
        try
        {
            // If sync fails, the read still goes ahead on whatever the node already holds in
            // memory.
            prefs.sync();
        }
        catch (BackingStoreException e)
        {
            e.printStackTrace();
        }
        // Returns null when the key has no value.
        return prefs.get(key, null);
    }

    public String getPreference(Class c, String key, String defaultValue)
    {
        Preferences prefs = Preferences.systemRoot();
        try
        {
            prefs.sync();
        }
        catch (BackingStoreException e)
        {
            e.printStackTrace();
        }
        // The default is returned both when the key is absent and when the backing store cannot be
        // reached.
        return prefs.get(key, defaultValue);
    }

    public Map getPreferences(Class c, Set<String> preferences)
    {
        Map<String, String> p = new HashMap<String, String>();
        Preferences prefs = Preferences.systemRoot();
        try
        {
            prefs.sync();
        }
        catch (BackingStoreException e)
        {
            e.printStackTrace();
        }
        for (String k : preferences)
        {
            // HashMap accepts null values, so missing keys still appear in the result, mapped to
            // null.
            p.put(k, prefs.get(k, null));
        }
        return p;
    }

    public Map getPreferences(Class c)
    {
        Map<String, String> p = new HashMap<String, String>();
        Preferences prefs = Preferences.systemRoot();
        String[] keys = null;
        try
        {
            prefs.sync();
            // keys() lists only the entries of this node, not those of child nodes.
            keys = prefs.keys();
        }
        catch (BackingStoreException e)
        {
            e.printStackTrace();
        }
        for (String k : keys)
        {
            p.put(k, prefs.get(k, null));
        }
        return p;
    }
}
