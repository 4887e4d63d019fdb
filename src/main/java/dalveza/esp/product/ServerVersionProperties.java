/*
 * Loads version.properties from the classpath next to this class. Returns an empty Properties if
 * the resource is missing, and only logs a load failure.
 */
package dalveza.esp.product;

import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerVersionProperties
{
	private static final Logger	log	= LoggerFactory.getLogger(ServerVersionProperties.class);

	public final static Properties getServerProperties()
	{
		final Properties properties = new Properties();
		// The relative name resolves against this class's package, and try-with-resources closes
		// the stream.
		try (final InputStream propertiesFile = ServerVersionProperties.class.getResourceAsStream("version.properties"))
		{
			if (propertiesFile != null && properties != null)
			{
				properties.load(propertiesFile);
			}
		}
		catch (Exception e)
		{
			log.info("Failed to load version.properties", e);
		}
		return properties;
	}
}
