package dalveza.portfolio.util.event;

/**
 * A base event that is used as a super class for application events that
 * are dispatched through the singleton dispatcher.
 */
public abstract class BaseEvent implements Event
{

  /**
   * The unique name of the event.
   */
  @Override
  public abstract String getType();

  /**
   * This is used by a calling process to dispatch the event by using the
   * singleton dispatcher.
   */
  public void dispatch()
  {
    // Goes through the shared singleton, so handlers registered through the static methods of
    // BaseEventDispatcher apply.
    BaseEventDispatcher.getInstance().dispatch(this);
  }

}
