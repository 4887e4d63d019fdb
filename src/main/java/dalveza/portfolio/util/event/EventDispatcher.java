package dalveza.portfolio.util.event;

/**
 * The event dispatcher is responsible for handing off the handling of events
 * to the appropriate event handlers.
 */
public interface EventDispatcher
{
  /**
   * Dispatches an event to the registered handlers.
   * 
   * @param event
   */
  public void dispatch(Event event);
}
