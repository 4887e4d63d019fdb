/*
 * Maps a language code to a collation; fromString matches constant names exactly and
 * case-sensitively, so null, "EN" or unknown input returns en.
 */
package dalveza.portfolio.server.dto;

public enum Collation {
  en,  // English
  de,  // German
  fr,  // French
  ja,  // Japanese
  sv;  // Swedish

  public static final Collation DEFAULT_COLLATION = en;

  public static Collation fromString (String collation) {
    Collation result = DEFAULT_COLLATION;
    for (Collation c : Collation.values()) {
      if (c.toString().equals(collation)) {
        result = c;
        break;
      }
    }
    return result;
  }
}
