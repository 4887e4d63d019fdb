/*
 * Quartz job that sends one email using values from the merged job data map: a recipient list,
 * subject, message and server configuration, stored under the four key constants.
 * addParametersToJobDataMap writes those keys, and execute reads them back. If the subject or
 * message is missing, execute logs an error and returns without sending. Any exception from
 * EmailUtils.sendEmail is logged and not rethrown, so execute never throws JobExecutionException
 * for a failed send.
 */
package dalveza.portfolio.util.event.quartz;

import dalveza.portfolio.server.dto.EmailServerConfiguration;
import dalveza.portfolio.util.EmailUtils;

import java.util.List;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendEmailJob implements Job
{
  public static final String EMAIL_RECIPIENT_LIST_KEY = "portfolio.email.recipients";

  public static final String EMAIL_SUBJECT_KEY = "portfolio.email.subject";

  public static final String EMAIL_MESSAGE_KEY = "portfolio.email.message";

  public static final String EMAIL_SERVER_CONFIG_KEY = "portfolio.email.server.config";

  private static final Logger log = LoggerFactory.getLogger(SendEmailJob.class);

  /*
   * (non-Javadoc)
   * 
   * @see
   * org.quartz.Job#execute(org.quartz.JobExecutionContext)
   */
  public void execute(JobExecutionContext context) throws JobExecutionException
  {
    @SuppressWarnings("unchecked")
    List<String> recipientList = (List<String>) context.getMergedJobDataMap().get(EMAIL_RECIPIENT_LIST_KEY);
    String subject = context.getMergedJobDataMap().getString(EMAIL_SUBJECT_KEY);
    String message = context.getMergedJobDataMap().getString(EMAIL_MESSAGE_KEY);

    // Unlike subject and message, the configuration and recipient list are not null-checked here;
    // they go to sendEmail as stored.
    EmailServerConfiguration config = (EmailServerConfiguration) context.getMergedJobDataMap().get(EMAIL_SERVER_CONFIG_KEY);

    if (null == subject)
    {
      log.error("Error sending email, subject cannot be null.");
      return;
    }

    if (null == message)
    {
      log.error("Error sending email, message cannot be null.");
      return;
    }

    // Every send failure ends here as a log entry and is not retried.
    try
    {
      EmailUtils.sendEmail(config, recipientList, subject, message);
    }
    catch (Exception e)
    {
      log.error(e.getMessage(), e);
    }
  }

  /**
   * Sets the email parameters in the given job data map.
   * 
   * @param map
   * @param config
   * @param recipients
   * @param subject
   * @param message
   */
  public void addParametersToJobDataMap(JobDataMap map, EmailServerConfiguration config, List<String> recipients, String subject, String message)
  {
    // Keys must match those read in execute; the method uses no instance state.
    map.put(EMAIL_SERVER_CONFIG_KEY, config);
    map.put(EMAIL_RECIPIENT_LIST_KEY, recipients);
    map.put(EMAIL_SUBJECT_KEY, subject);
    map.put(EMAIL_MESSAGE_KEY, message);
  }
}
