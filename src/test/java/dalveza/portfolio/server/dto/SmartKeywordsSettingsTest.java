/*
 * Checks per-engine lookups in SmartKeywordsSettings and its static rules for engine language,
 * video support, art engines and the mapping between API keys and model names.
 */
package dalveza.portfolio.server.dto;

import static dalveza.portfolio.server.dto.SmartKeywordsSettings.*;

import java.util.Arrays;

import junit.framework.TestCase;

public class SmartKeywordsSettingsTest extends TestCase {
    /** An engine's own count and confidence win over the general ones unless left null. */
    public void testEngineSettingsOverrideGeneral() {
        SmartKeywordsSettings s = new SmartKeywordsSettings();
        s.setNumKeywords(5);
        s.setConfidenceLevel(0.5f);
        s.setEngineSettings(Arrays.asList(new SKEngineSettings(SK_ENGINE_FOOD_NAME, 9, null),
                new SKEngineSettings(SK_ENGINE_LOGO_NAME, null, 0.9f)));
        // Food sets count 9 but leaves confidence null, so its confidence falls back to the
        // general 0.5.
        assertEquals(9, s.getNumKeywordsForEngine(SK_ENGINE_FOOD_NAME));
        assertEquals(0.5f, s.getConfidenceLevelForEngine(SK_ENGINE_FOOD_NAME));
        // Logo sets only confidence, so its count falls back to the general 5.
        assertEquals(5, s.getNumKeywordsForEngine(SK_ENGINE_LOGO_NAME));
        assertEquals(0.9f, s.getConfidenceLevelForEngine(SK_ENGINE_LOGO_NAME));
        // Travel has no engine entry at all and also gets the general count.
        assertEquals(5, s.getNumKeywordsForEngine(SK_ENGINE_TRAVEL_NAME));
    }

    public void testEngineRules() {
        assertTrue(isLanguageSupportedForEngine("fr", SK_ENGINE_GENERAL_NAME));
        assertTrue(isLanguageSupportedForEngine("en", SK_ENGINE_FOOD_NAME));
        // The food engine accepts English but not French, while the general engine accepts French.
        assertFalse(isLanguageSupportedForEngine("fr", SK_ENGINE_FOOD_NAME));

        assertTrue(doesModelSupportVideo(SK_ENGINE_NSFW_NAME));
        assertFalse(doesModelSupportVideo(SK_ENGINE_LOGO_NAME));
        assertTrue(isArtEngine(SK_ENGINE_ART_MOVEMENT_NAME));
        assertFalse(isArtEngine(SK_ENGINE_GENERAL_NAME));

        // Weddings name to API key and back gives the same name; an unknown key gives null.
        assertEquals(SK_ENGINE_WEDDINGS_NAME, modelNameForModelKey(apiKeyForEngineName(SK_ENGINE_WEDDINGS_NAME)));
        assertNull(modelNameForModelKey("none"));
    }
}
