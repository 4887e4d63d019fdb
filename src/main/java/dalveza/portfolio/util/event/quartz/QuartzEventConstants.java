package dalveza.portfolio.util.event.quartz;

/**
 * Holds shared keys for Quartz job data.
 */
public class QuartzEventConstants 
{

  /**
   * JobDataMap key for the source event.
   */
  public static final String SOURCE_EVENT = "SOURCE_EVENT";
}
