/*
 * Lists the states a JobStatus can report for a job.
 */
package dalveza.portfolio.server.dto;

public enum JobStatusType
{
    retrieving,
    queued,
    inProgress,
    complete,
    canceled
}
