/*
 * Declares what a message supplies: a JSON body and a message name.
 */
package dalveza.portfolio.server.RTI;

public interface RTIMessageIF
{
    public String toJSON();
    public String messageName();
}
