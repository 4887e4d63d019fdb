/*
 * Enum pairing each language with a one-character code; Unknown carries the NUL character.
 */
package dalveza.esp.license;

enum Language {
	Unknown('\0'),
	USEnglish('E'),
	InternationalEnglish('I'),
	French('F'),
	German('G'),
	Spanish('S'),
	Italian('T'),
	Japanese('J');
	
	private char langChar;
	
	Language(char langChar) {
		this.langChar = langChar;
	}
	
	public char langChar() {
		return langChar;
	}
}
