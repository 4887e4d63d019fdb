/*
 * Describes a media engine: uuid, network address and port, enabled flag, filter, type and
 * version. It also holds a capacity and a performance index, which the getters keep out of XML.
 * getAddressIdentifier reduces an engine to a lower-cased "address:port" key. validateForUpdate
 * uses that key to reject an update that would give an engine an address already held by a
 * different current engine.
 */
package dalveza.portfolio.server.dto;

import dalveza.portfolio.util.DamEspException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class MediaEngine {

    protected String uuid;
    protected String address;
    protected Integer port;
    protected boolean enabled;
    protected String filter;
    protected String type;
    protected Integer version;

    /**
     * Has the single value BuiltIn; the type field itself is a plain String, not this enum.
     */
    public enum eType {BuiltIn};

    // NOTE: these members are NOT persistent data; they're
    // used internally by the system, but will analytically
    // (as opposed to administratively) adjust over time.
    //
    // see also getCapacity and getPerformanceIndex
    
    protected int capacity = 0;
    
    // higher is better.
    protected int performanceIndex = 0;


    /**
     * With nillable and required set, JAXB writes this element even when the value is null,
     * marking it nil; the same holds for the other getters annotated this way.
     */
    @XmlElement(nillable=true, required=true)
    public String getUuid() {

        return uuid;
    }

    public void setUuid(String uuid) {

        this.uuid = uuid;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    @XmlElement(nillable=true, required=true)
    public String getAddress() {

        return address;
    }

    public void setAddress(String address) {

        this.address = address;
    }

    @XmlElement(nillable=true, required=true)
    public Integer getPort() {

        return port;
    }

    public void setPort(Integer port) {

        this.port = port;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @XmlElement(nillable=true, required=true)
    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    @XmlElement(nillable=true, required=true)
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    
    @XmlTransient
    public int getCapacity() {

        return this.capacity;
    }

    public void setCapacity(int c) {

        this.capacity = c;
    }


    @XmlTransient
    public int getPerformanceIndex() {

        return this.performanceIndex;
    }

    public void setPerformanceIndex(int x) {

        this.performanceIndex = x;
    }


    /**
     * Concatenates address and port and lower-cases the result, so "Engine1:9000" becomes
     * "engine1:9000". A null address or port appears as the text "null".
     */
    public static String getAddressIdentifier(MediaEngine engine)
    {        
        String address = engine.getAddress() + ":" + engine.getPort();
        return address.toLowerCase();
    }

    /**
     * Indexes the current engines by address key; when two current engines share a key, the later
     * one replaces the earlier. Each engine being updated needs a non-empty uuid. If its key
     * belongs to a current engine with a different uuid, DuplicateItem is thrown. For example,
     * current U1 at "a:1" and update U2 at "A:1" share the lower-cased key "a:1" and so fail,
     * while U1 keeping its own address passes.
     */
    public static void validateForUpdate(List<MediaEngine> enginesToUpdate, List<MediaEngine> currentEngines) throws DamEspException {
        // index media engine objects by address
        Map<String, MediaEngine> addresses = new HashMap<String, MediaEngine>();
        for (MediaEngine engine : currentEngines) {
            addresses.put(MediaEngine.getAddressIdentifier(engine), engine);
        }
        String uuid = null;
        String address = null;
        MediaEngine me = null;
        for(MediaEngine engine :  enginesToUpdate) {
            uuid = engine.getUuid();
            // The uuid is checked before the address lookup, so a missing uuid is reported even
            // when the address would also clash.
            if(null == uuid || "".equals(uuid)) {
                throw new DamEspException(FaultCode.InvalidParameters, "media engine uuid cannot be null or empty.");
            }
            address = MediaEngine.getAddressIdentifier(engine);

            me = addresses.get(address);
	        if (null != me) {
	        	// if there is some other media engine with the same address
	        	if (!uuid.equals(me.getUuid()))
	            	throw new DamEspException(FaultCode.DuplicateItem, "duplicate media engine address");
	        }
        }    
    }
    

}
