/**
 * Puts every JAXB-bound type in this package under one XML namespace.
 */
@XmlSchema(namespace = "http://portfolio.dalveza/service/asset")
package dalveza.portfolio.server.dto;

import javax.xml.bind.annotation.XmlSchema;
