package dalveza.esp.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A key, parameter object that can be used for generating an I18N message. Parameters are of type
 * {@link Attribute}.
 */
public class LocalizableMessage {

    private String messageId;

    /**
     * Never null. It starts as an empty list and is only replaced with a new ArrayList.
     */
    private Collection<Attribute> parameters = new ArrayList<Attribute>();

    public LocalizableMessage(){
        messageId = null;
    }

    public LocalizableMessage(String id) {
        messageId = id;
    }

    public LocalizableMessage(String id, Attribute param){
        messageId = id;
        // A null argument is skipped, so the constructors never add null parameters. addParameter
        // does not filter nulls.
        if (param != null) 
            parameters.add(param);
    }

    public LocalizableMessage(String id, Attribute[] params){
        messageId = id;
        if (params != null) {
            for (Attribute a : params) {
            	if (a != null) {
            		parameters.add(a);
            	}
            }
        }
    }

    public String getMessageId(){
        return messageId;
    }

    public void setMessageId(final String id){
        messageId = id;
    }

    public Attribute [] getParameters(){
        // Returns a new array on each call, so changing it does not change the message.
        return parameters.toArray(new Attribute [parameters.size()]);
    }

    /**
     * A null array throws NullPointerException in Arrays.asList. Null elements are kept as they
     * are.
     */
    public void setParameters(Attribute [] parameters){
        // copied into a growable list so addParameter keeps working
        this.parameters = new ArrayList<Attribute>(Arrays.asList(parameters));
    }

    public void addParameter(Attribute param){
        this.parameters.add(param);
    }
}
