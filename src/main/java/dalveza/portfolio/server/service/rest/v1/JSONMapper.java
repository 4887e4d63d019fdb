/*
 * Generic one-way converter contract that each REST v1 mapper implements, allowing checked
 * exceptions.
 */
package dalveza.portfolio.server.service.rest.v1;

public interface JSONMapper<T, U> 
{
	public U map(T t) throws Exception;
}
