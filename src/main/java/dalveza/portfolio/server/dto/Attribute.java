package dalveza.portfolio.server.dto;

/**
 * The Portfolio DTOs' name and value pair: the same thing as the ESP one, under this package's name.
 */
public class Attribute extends dalveza.esp.dto.Attribute {

    public Attribute() { }

    public Attribute(final String name, final String value) {
        // Same rule as the parent: a null value is stored as "".
        super(name, value);
    }
}
