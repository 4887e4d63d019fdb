/*
 * A tree node with an id, a parent id, a string value and child nodes. The two static helpers walk
 * the tree recursively to flatten it, either into plain strings or into nested lists.
 */
package dalveza.portfolio.server.dto;

import java.util.ArrayList;
import java.util.List;

public class NestedValue 
{
    protected String nvid;
    protected String parentId;
    protected String value;	
    /**
     * Both helpers iterate children directly, so a null list set through setChildren makes them
     * throw NullPointerException.
     */
    protected List<NestedValue> children = new ArrayList<NestedValue>();
    
    public NestedValue()
    {
        
    }
    
    public NestedValue( String value)
    {
        this.value = value;
    }
  
    public String getValue() 
    {
        return value;
    }
    
    public void setValue(String value) 
    {
        this.value = value;
    }
    
    /**
     * Pre-order walk: root "a" with children "b" (itself holding "c") and "d" yields [a, b, c, d].
     * Null values are kept.
     */
    public static List<String> getAllValueStringsForNestedValue(NestedValue nv)
    {
        List<String> valueStrings = new ArrayList<String>();
        
        // add the value string
        valueStrings.add(nv.value);
        
        // add children value strings
        for (NestedValue nvc : nv.children)
        {
            List<String> nestedValueStrings = getAllValueStringsForNestedValue(nvc);
            valueStrings.addAll(nestedValueStrings);
        }
        
        return valueStrings;
    }
    
    /**
     * Each value is followed by a sub-list of its children, present only when it has any. The tree
     * above, passed as [a], gives [a, [b, [c], d]].
     */
    public static List<Object> getNestedValueListForPlist(List<NestedValue> nvs)
    {
        List<Object> nvList = new ArrayList<Object>();
        
        for (NestedValue nv : nvs)
        {
            nvList.add(nv.getValue());
            
            if (nv.getChildren().size() > 0)
            {
                nvList.add(getNestedValueListForPlist(nv.getChildren()));
            }
        }
        return nvList;
    }
    
    public List<NestedValue> getChildren() 
    {
        return children;
    }
    
    public void setChildren(List<NestedValue> children) 
    {
        this.children = children;
    }

    public String getId() 
    {
        return nvid;
    }

    public void setId(String nvid) 
    {
        this.nvid = nvid;
    }

    public String getParentId() 
    {
        return parentId;
    }

    public void setParentId(String parentId) 
    {
        this.parentId = parentId;
    }

}
