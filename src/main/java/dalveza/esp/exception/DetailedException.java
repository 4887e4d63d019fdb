/*
 * Lets an exception carry and replace a SOAP fault Detail element.
 */
package dalveza.esp.exception;

import javax.xml.soap.Detail;

public interface DetailedException {
    public Detail getDetail();

    public void setDetail(Detail detail);
}
