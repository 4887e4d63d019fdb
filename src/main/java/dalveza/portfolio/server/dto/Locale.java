package dalveza.portfolio.server.dto;

/**
 * Each name parses as language_country for java.util.Locale, for example "en_US".
 */
public enum Locale
{
    // the name of each enum value matches the corresponding combination of language and country codes
    // (in ISO 639 and ISO 3166 formats, respectively)
    // that are recognized by Java Locale class

    en_US,
    en_GB,
    es_ES,
    de_DE,
    fr_FR,
    it_IT,
    ja_JP
}
