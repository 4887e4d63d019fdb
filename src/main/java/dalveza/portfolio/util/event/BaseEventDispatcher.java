package dalveza.portfolio.util.event;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseEventDispatcher implements EventDispatcher
{

  private static Logger log = LoggerFactory.getLogger(BaseEventDispatcher.class);

  private static Handler defaultHandler = null;

  /**
   * Keyed by exact runtime class; a handler registered for a superclass or interface is not found
   * for its subclasses.
   */
  private static Map<Class<? extends Event>, Handler> handlers = new HashMap<Class<? extends Event>, Handler>();

  private static final BaseEventDispatcher INSTANCE = new BaseEventDispatcher();

  /**
   * Returns the singleton instance of the event dispatcher.
   */
  public static final BaseEventDispatcher getInstance()
  {
    return INSTANCE;
  }

  /**
   * Associates an handler instance with a specific event class.
   * 
   * @param eventClass
   * @param handler
   */
  public static synchronized void addEventHandler(Class<? extends Event> eventClass, Handler handler)
  {
    // Replaces any handler already registered for the class, so there is at most one handler per
    // event class.
    handlers.put(eventClass, handler);
  }

  /**
   * Removes the handler association for the specified event class.
   * 
   * @param eventClass
   */
  public static synchronized void removeEventHandler(Class<? extends Event> eventClass)
  {
    handlers.remove(eventClass);
  }

  /**
   * Gets the associated handler for a specific event class if one is registered
   * 
   * @param eventClass
   * @return the registered handler, or null if there is none
   */
  public static synchronized Handler getHandlerForClass(Class<? extends Event> eventClass)
  {
    return handlers.get(eventClass);
  }
  
  /**
   * You can set the default handler which will be used when a handler cannot
   * be found for a message.
   * 
   * @param handler
   */
  public static void setDefaultHandler(Handler handler)
  {
    // Not synchronized, unlike the map accessors; it is also read without a lock in dispatch.
    defaultHandler = handler;
  }
  
  @Override
  public void dispatch(Event event)
  {
    // The lookup uses event.getClass(), so only an exact class match is found, and a null event
    // throws here.
    Handler handler = getHandlerForClass(event.getClass());

    // If no handler for this event then use the defaultHandler.
    if (handler == null)
      handler = defaultHandler;

    // With neither a class handler nor a default, the event is dropped and only a warning is
    // logged.
    if(handler != null)
    {
      // Handle the request
      handler.handle(event);
    }
    else
    {
      // If still no handler then just let the log know
      log.warn("No handler for event " + event.getClass().getSimpleName());
    }
  }
}
