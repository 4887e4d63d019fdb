package dalveza.portfolio.util.event.quartz;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import dalveza.portfolio.server.dto.EmailServerConfiguration;

import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import junit.framework.TestCase;

import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.listeners.JobListenerSupport;

/**
 * SendEmailJob run by a Quartz scheduler, its mail delivered to GreenMail on 127.0.0.1:13025.
 */
public class SendEmailJobTest extends TestCase {

    private GreenMail greenMail;
    private Scheduler scheduler;
    /**
     * The listener reads this field when a job finishes, so runJob must replace it before
     * scheduling. Otherwise the listener would count down a stale or null latch.
     */
    private CountDownLatch finished;

    protected void setUp() throws Exception {
        greenMail = new GreenMail(new ServerSetup(13025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The login "mailer" and the password match what runJob puts in the job's configuration.
        greenMail.setUser("mailer@example.com", "mailer", "s3cret");
        greenMail.start();

        Properties props = new Properties();
        props.setProperty("org.quartz.scheduler.instanceName", "SendEmailJobTest");
        // With a single thread and RAMJobStore, jobs run one at a time and nothing is persisted
        // between tests.
        props.setProperty("org.quartz.threadPool.threadCount", "1");
        props.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        scheduler = new StdSchedulerFactory(props).getScheduler();
        scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
            public String getName() {
                return "finished";
            }

            // Quartz calls this after a job whether or not it threw, with e holding any failure,
            // so a failing job still releases the latch.
            public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
                finished.countDown();
            }
        });
        scheduler.start();
    }

    protected void tearDown() throws Exception {
        // Passing true waits for a running job to complete before GreenMail is stopped underneath
        // it.
        scheduler.shutdown(true);
        greenMail.stop();
    }

    private void runJob(String name, String subject, String message) throws Exception {
        EmailServerConfiguration config = new EmailServerConfiguration();
        config.setServerAddress("127.0.0.1");
        config.setServerPort(13025);
        config.setUseSMPTAuthentication(true);
        config.setAuthUsername("mailer");
        config.setAuthPassword("s3cret");
        config.setFromEmailAddress("server@example.com");

        // This instance only fills the JobDataMap. When the trigger fires, Quartz creates its own
        // SendEmailJob from the class.
        SendEmailJob job = new SendEmailJob();
        JobDetail detail = JobBuilder.newJob(SendEmailJob.class).withIdentity(name).build();
        job.addParametersToJobDataMap(detail.getJobDataMap(), config,
            Collections.singletonList("someone@example.com"), subject, message);
        finished = new CountDownLatch(1);
        scheduler.scheduleJob(detail, TriggerBuilder.newTrigger().startNow().build());
        // Each call uses its own job name, because a scheduler refuses a second job under an
        // existing key.
        assertTrue(name + " did not run", finished.await(10, TimeUnit.SECONDS));
    }

    public void testScheduledJobDeliversMail() throws Exception {
        runJob("send", "Job subject", "Job message");
        // Waits up to 5 s for one message to arrive.
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage received = greenMail.getReceivedMessages()[0];
        assertEquals("Job subject", received.getSubject());
        assertEquals("someone@example.com", received.getAllRecipients()[0].toString());
        // The body is trimmed because it may carry a trailing line break.
        assertEquals("Job message", received.getContent().toString().trim());
    }

    public void testMissingSubjectOrMessageSendsNothing() throws Exception {
        runJob("noSubject", null, "Job message");
        runJob("noMessage", "Job subject", null);
        // The latch has already shown that both jobs finished, so zero messages means neither job
        // sent mail.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
