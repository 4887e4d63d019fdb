/*
 * Carries a key as two strings, a modulus in base-16 text and an exponent, without parsing or
 * checking them. The two-argument constructor takes the modulus first.
 */
package dalveza.portfolio.server.dto;

public class KeySpecification {
    
    private String modulusBase16;
    private String exponent;
    
    public KeySpecification() { }
    
    public KeySpecification(String m, String e) {
        this.modulusBase16 = m;
        this.exponent = e;
    }
    
    public String getModulusBase16() {
        return this.modulusBase16;
    }
    
    public void setModulusBase16(String m) {
        this.modulusBase16 = m;
    }
    
    public String getExponent() {
        return this.exponent;
    }
    
    public void setExponent(String e) {
        this.exponent = e;
    }
    
}
