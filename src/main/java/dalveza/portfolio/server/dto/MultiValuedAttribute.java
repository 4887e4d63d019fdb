package dalveza.portfolio.server.dto;

/**
 * A named attribute holding several values. Equality is identity, since Asset changes the values
 * of attributes already kept in its set.
 */
public class MultiValuedAttribute {

    private String name;

    private String[] values;

    public MultiValuedAttribute() { }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String[] getValues() { return values; }
    /**
     * Keeps the array as given, not a copy, so later changes to it show here.
     */
    public void setValues(String[] values) { this.values = values; }
}
