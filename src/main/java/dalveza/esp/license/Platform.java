/*
 * Enum mapping each platform to a one-character code; the four Demo constants set demo length in
 * License.computeDateExpires.
 */
package dalveza.esp.license;

enum Platform {
	Unknown('\0'),
	Macintosh('M'),
	Windows('W'),
	Crossplatform('X'),
	Demo30Day('A'),
	Demo45Day('D'),
	Demo60Day('B'),
	Demo90Day('C');
	
	private char platformChar;
	
	Platform(char platformChar) {
		this.platformChar = platformChar;
	}
	
	public char platformChar() {
		return platformChar;
	}
}
