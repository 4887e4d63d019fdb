/*
 * Collects directory query result items in a list that starts out null.
 */
package dalveza.portfolio.server.dto;

import java.util.ArrayList;
import java.util.List;

public class DirectoryServiceQueryResult
{
  List<DirectoryServiceQueryResultItem> items;

  public DirectoryServiceQueryResult()
  {
  }
  
  /**
   * @return the items
   */
  public List<DirectoryServiceQueryResultItem> getItems()
  {
    return items;
  }

  /**
   * @param items the items to set
   */
  public void setItems(List<DirectoryServiceQueryResultItem> items)
  {
    this.items = items;
  }
  
  public void addItem(DirectoryServiceQueryResultItem item)
  {
    // The list is created on the first add, so getItems returns null until an item is added or
    // setItems is called; setItems stores the given list reference as is.
    if(null == items)
    {
      items = new ArrayList<DirectoryServiceQueryResultItem>();
    }
    items.add(item);
  }
}
