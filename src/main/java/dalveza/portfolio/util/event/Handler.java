package dalveza.portfolio.util.event;

/**
 * Implementations receive events through BaseEventDispatcher, one handler per event class.
 */
public interface Handler
{
  /**
   * Handles the event.
   * 
   * @param event
   */
  public void handle(Event event);
  
}
