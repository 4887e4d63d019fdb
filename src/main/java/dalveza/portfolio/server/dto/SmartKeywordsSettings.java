package dalveza.portfolio.server.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server settings related to the smart keyword operations.
 *
 */
public class SmartKeywordsSettings {
	
	// SmartKeywords panel keys
	public static final String SK_ENGINE_GENERAL_NAME    = "SK_ENGINE_GENERAL";
	public static final String SK_ENGINE_TRAVEL_NAME     = "SK_ENGINE_TRAVEL";
	public static final String SK_ENGINE_FOOD_NAME       = "SK_ENGINE_FOOD";
	public static final String SK_ENGINE_WEDDINGS_NAME   = "SK_ENGINE_WEDDINGS";
	public static final String SK_ENGINE_NSFW_NAME       = "SK_ENGINE_NSFW";
	public static final String SK_ENGINE_CELEBRITIES_NAME = "SK_ENGINE_CELEBRITIES";
	public static final String SK_ENGINE_APPAREL_NAME    = "SK_ENGINE_APPAREL";
	public static final String SK_ENGINE_LOGO_NAME       = "SK_ENGINE_LOGO";
	public static final String SK_ENGINE_MODERATION_NAME = "SK_ENGINE_MODERATION";
	public static final String SK_ENGINE_ART_STYLE_NAME = "SK_ENGINE_ART_STYLE";
	public static final String SK_ENGINE_ART_MOVEMENT_NAME = "SK_ENGINE_ART_MOVEMENT";
	public static final String SK_ENGINE_ART_SUBJECT_NAME = "SK_ENGINE_ART_SUBJECT";
	
	/**
	 * Represents the settings per SmartKeywords engine.
	 * These values should override the general settings when non-null
	 *
	 */
	public static class SKEngineSettings
	{
		private String name;
        private Integer numKeywords;
        private Float confidenceLevel;

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Integer getNumKeywords() {
			return numKeywords;
		}
		public void setNumKeywords(Integer numKeywords) {
			this.numKeywords = numKeywords;
		}
		public Float getConfidenceLevel() {
			return confidenceLevel;
		}
		public void setConfidenceLevel(Float confidenceLevel) {
			this.confidenceLevel = confidenceLevel;
		}
		
		public SKEngineSettings() {
			this(null, null, null);
		}
		public SKEngineSettings( String name, Integer numKeywords, Float confidenceLevel)
		{
			this.name = name;
			this.numKeywords = numKeywords;
			this.confidenceLevel = confidenceLevel;
		}
		
	}
			
	
	// SmartKeywords API settings strings
	private static final String SK_ENGINE_GENERAL_API    = "aaa03c23b3724a16a56b629203edc62c";	
	private static final String SK_ENGINE_TRAVEL_API     = "eee28c313d69466f836ab83287a54ed9";
	private static final String SK_ENGINE_FOOD_API       = "bd367be194cf45149e75f01d59f77ba7";
	private static final String SK_ENGINE_WEDDINGS_API   = "c386b7a870114f4a87477c0824499348";
	private static final String SK_ENGINE_NSFW_API       = "e9576d86d2004ed1a38ba0cf39ecb4b1";
	private static final String SK_ENGINE_CELEBRITIES_API = "e466caa0619f444ab97497640cefc4dc";
	private static final String SK_ENGINE_APPAREL_API    = "e0be3b9d6a454f0493ac3a30784001ff";
	private static final String SK_ENGINE_LOGO_API       = "c443119bf2ed4da98487520d01a0b1e3";
	private static final String SK_ENGINE_MODERATION_API = "d16f390eb32cad478c7ae150069bd2c6";
	private static final String SK_ENGINE_ART_STYLE_API = "Style";
	private static final String SK_ENGINE_ART_MOVEMENT_API = "Movement";
	private static final String SK_ENGINE_ART_SUBJECT_API = "Subject";

	/**
	 * Each panel key maps to the string sent to the service; names and values are expected to be
	 * one-to-one so the reverse lookup is unambiguous.
	 */
	private static Map<String, String> SK_NAME_TO_API;
	static {
		SK_NAME_TO_API = new HashMap<String, String>();
		SK_NAME_TO_API.put(SK_ENGINE_GENERAL_NAME, SK_ENGINE_GENERAL_API);
		SK_NAME_TO_API.put(SK_ENGINE_TRAVEL_NAME, SK_ENGINE_TRAVEL_API);
		SK_NAME_TO_API.put(SK_ENGINE_FOOD_NAME, SK_ENGINE_FOOD_API);
		SK_NAME_TO_API.put(SK_ENGINE_WEDDINGS_NAME, SK_ENGINE_WEDDINGS_API);
		SK_NAME_TO_API.put(SK_ENGINE_NSFW_NAME, SK_ENGINE_NSFW_API);
		SK_NAME_TO_API.put(SK_ENGINE_CELEBRITIES_NAME, SK_ENGINE_CELEBRITIES_API);
		SK_NAME_TO_API.put(SK_ENGINE_APPAREL_NAME, SK_ENGINE_APPAREL_API);
		SK_NAME_TO_API.put(SK_ENGINE_LOGO_NAME, SK_ENGINE_LOGO_API);
		SK_NAME_TO_API.put(SK_ENGINE_MODERATION_NAME, SK_ENGINE_MODERATION_API);
		SK_NAME_TO_API.put(SK_ENGINE_ART_STYLE_NAME, SK_ENGINE_ART_STYLE_API);
		SK_NAME_TO_API.put(SK_ENGINE_ART_MOVEMENT_NAME, SK_ENGINE_ART_MOVEMENT_API);
		SK_NAME_TO_API.put(SK_ENGINE_ART_SUBJECT_NAME, SK_ENGINE_ART_SUBJECT_API);
	}
	
	private static final boolean DEFAULT_ENABLED = true;
		
	private static final int    DEFAULT_NUM_KEYWORDS = 7;
	private static final float  DEFAULT_CONFIDENCE = .87f;
	
	public static final String  DEFAULT_LANGUAGE = "en";
	public static final String  DEFAULT_ENGINE = SK_ENGINE_GENERAL_NAME;
	
	// server settings
	private boolean enabled = DEFAULT_ENABLED;
	private boolean smartKeywordOnCataloging;
	
	// TDB: consider removing these?
	private int numKeywords = DEFAULT_NUM_KEYWORDS;
	private float confidenceLevel = DEFAULT_CONFIDENCE;

	/**
	 * A new instance starts with one engine and one language, so these lists are not empty by
	 * default.
	 */
	private List<String> engines = new ArrayList<String>();
	private List<String> languages;
	
	private List<SKEngineSettings> engineSettings;

	public SmartKeywordsSettings()
	{
		languages = new ArrayList<String>();
		
		// Add default values
		engines.add(DEFAULT_ENGINE);
		languages.add(DEFAULT_LANGUAGE);		

		engineSettings = new ArrayList<SKEngineSettings>();
	}

	// on or off for SK in server/web tools
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	// on or off for SK while cataloging
	public boolean isSmartKeywordOnCataloging() {
		return smartKeywordOnCataloging;
	}
	public void setSmartKeywordOnCataloging(boolean smartKeywordOnCataloging) {
		this.smartKeywordOnCataloging = smartKeywordOnCataloging;
	}
	// ----------------------------	
	public List<String> getLanguages() {
		return languages;
	}
	public void setLanguages(List<String> languages) {
		this.languages = languages;
	}
	// ----------------------------
	public List<String> getEngines() {
		return engines;
	}
	public void setEngines(List<String> engines) {
		this.engines = engines;
	}
	// ----------------------------
	public List<SKEngineSettings> getEngineSettings() {
		return engineSettings;
	}
	public void setEngineSettings(List<SKEngineSettings> engineSettings) {
		this.engineSettings = engineSettings;
	}
	/**
	 * Returns the first entry whose name matches, or null when the name is null, the list is null,
	 * or nothing matches.
	 */
	public SKEngineSettings getEngineSetttingsForEngine(String engineName)
	{
		SKEngineSettings result = null;
		if( null != engineName && null != engineSettings )
		{
			for( SKEngineSettings settings : engineSettings )
			{
				if( engineName.equals(settings.getName()))
				{
					result = settings;
					break;
				}
			}
		}
		return result;
	}
	
	// ----------------------------
	public int getNumKeywords() {
		return numKeywords;
	}
	public void setNumKeywords(int numKeywords) {
		this.numKeywords = numKeywords;
	}
	public float getConfidenceLevel() {
		return confidenceLevel;
	}
	public void setConfidenceLevel(float confidenceLevel) {
		this.confidenceLevel = confidenceLevel;
	}

	/**
	 * Returns the API name to use when calling SmartKeywords based
	 *  on the model name specified.
	 * @param engineName
	 * @return Api key string
	 */
	public static String apiKeyForEngineName( String engineName )
	{
		// Returns null for an unknown or null engine name.
		return SK_NAME_TO_API.get( engineName );
	}

	/**
	 * Get the engine name that uses the given model key in API calls
	 */
	public static String modelNameForModelKey( String modelKey )
	{
		for (String engineName : SK_NAME_TO_API.keySet() )
		{
			if( SK_NAME_TO_API.get( engineName ).equals( modelKey ) )
			{
				return engineName;
			}
		}
		return null;
	}

	/**
	 * Fixed-size list; the art, logo, celebrities and moderation engines are left out, so they
	 * report no video support.
	 */
	static List<String> VIDEO_MODELS = Arrays.asList(new String[] {
		SK_ENGINE_GENERAL_NAME    ,
		SK_ENGINE_TRAVEL_NAME     ,
		SK_ENGINE_WEDDINGS_NAME   ,
		SK_ENGINE_APPAREL_NAME    ,
		SK_ENGINE_NSFW_NAME       ,
		SK_ENGINE_FOOD_NAME ,
		});
	

	/**
	 * Returns whether the model specified will produce smart keywords 
	 *  for a video file.
	 * @param engine
	 * @return
	 */
	public static boolean doesModelSupportVideo( String engine )
	{
		return VIDEO_MODELS.contains( engine ); 
	}


	/**
	 * Returns true or false if the language is supported by the engine specified.
	 *  In general only "general" is localized, everything else is English only.
	 * @param language
	 * @param engine
	 * @return
	 */
	public static boolean isLanguageSupportedForEngine( String language, String engine )
	{
		// English passes for every engine; any other language passes only with the general engine,
		// e.g. ("fr", SK_ENGINE_FOOD) is false.
		return "en".equals( language )
				|| SK_ENGINE_GENERAL_NAME.equals( engine );
	}
	
	/**
	 * A null engine name throws NullPointerException.
	 */
	public static boolean isArtEngine(String engineName) {
		return engineName.equals(SmartKeywordsSettings.SK_ENGINE_ART_STYLE_NAME) || 
				engineName.equals(SmartKeywordsSettings.SK_ENGINE_ART_MOVEMENT_NAME) ||
				engineName.equals(SmartKeywordsSettings.SK_ENGINE_ART_SUBJECT_NAME);
	}


	/**
	 * Returns the confidence level for the engine specified.
	 * This differs from the general "getConfidenceLevel()" above by applying
	 *  hierarchy rules.  Namely, engine overrides general value unless the
	 *  engine-specific value is null, in which case use the general value.
	 *  
	 * @return
	 */
	public float getConfidenceLevelForEngine( String engine )
	{
		float result = getConfidenceLevel();
		
		SKEngineSettings engineSettings = getEngineSetttingsForEngine(engine);
		if( null != engineSettings)
		{
			Float engineConfidence = engineSettings.getConfidenceLevel();
			if( null != engineConfidence )
			{
				result = engineConfidence;
			}
		}
		
		return result;
	}


	/**
	 * Returns the number of smart keywords for the engine specified.
	 * This differs from the general "getNumKeywords()" above by applying
	 *  hierarchy rules.  Namely, engine overrides general value unless the
	 *  engine-specific value is null, in which case use the general value.
	 *  
	 * @return
	 */
	public int getNumKeywordsForEngine( String engine )
	{
		int result = getNumKeywords();
		
		SKEngineSettings engineSettings = getEngineSetttingsForEngine(engine);
		if( null != engineSettings)
		{
			Integer numKeywords = engineSettings.getNumKeywords();
			if( null != numKeywords )
			{
				result = numKeywords;
			}
		}
		
		return result;
	}
}
