/*
 * Carries ingest header text and an ordered list of ingest fields. Every constructor leaves both
 * non-null, turning a null header into "" and null fields into a new empty list, while the setters
 * store whatever they are given.
 */
package dalveza.portfolio.server.dto;

import java.util.ArrayList;
import java.util.List;

public class IngestConfig  {

    private String headerText;
    private List<IngestField> fields;
    
    public IngestConfig()
    {
        headerText = "";
        fields = new ArrayList();
    }
    
    public IngestConfig(String catalogId)
    {
        headerText = "";
        fields = new ArrayList();
    }
    
    public IngestConfig(String catalogId, String headerText, List<IngestField> fields)
    {
        this.headerText =  (headerText == null ? "" : headerText);
        // A non-null list is kept by reference, so changes the caller makes later show through
        // getFields.
        this.fields = (fields == null ? new ArrayList() : fields);
    }
    
    public String getHeaderText()
    {
        return headerText;
    }
    
    public void setHeaderText(String headerText)
    {
        this.headerText = headerText;
    }
    
    public List<IngestField> getFields()
    {
        return fields;
    }
    
    public void setFields(List<IngestField> fields)
    {
        this.fields = fields;
    }
}
