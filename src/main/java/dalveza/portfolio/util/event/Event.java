package dalveza.portfolio.util.event;

/**
 * An interface that is used by the EventDispatcher to dispatch
 * Events to handlers.
 */
public interface Event
{
  /**
   * The unique name of the event.
   */
  public String getType();
}
