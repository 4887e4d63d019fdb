/*
 * Holds one name and value pair that is compared, hashed and printed by both fields together, so
 * equal pairs collapse in hash sets and maps.
 */
package dalveza.esp.dto;

/**
 * A name and value pair. The value is never null: setting null stores "".
 */
public class Attribute {

    protected String name;

    protected String value;

    public Attribute() { }

    public Attribute(final String name, final String value) {
        this.name = name;
        setValue(value);
    }

    public Attribute(final Attribute other) {
        if (other == null)
            throw new IllegalArgumentException("Cannot copy a null Attribute.");
        this.name = other.name;
        this.value = other.value;
    }

    public void setName(final String name) { this.name = name; }
    public String getName() { return name; }
    public void setValue(final String value) { this.value = (value == null) ? "" : value; }
    public String getValue() { return value; }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The instanceof test lets a subclass instance equal a base instance that has the same
        // name and value.
        if (!(o instanceof Attribute)) return false;
        final Attribute a = (Attribute) o;
        return java.util.Objects.equals(name, a.name) && java.util.Objects.equals(value, a.value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(name, value);
    }

    @Override
    public String toString() {
        // A null name prints as the word null, e.g. "null=x".
        return name + "=" + value;
    }
}
