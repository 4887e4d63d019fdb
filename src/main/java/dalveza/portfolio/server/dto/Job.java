/*
 * Describes a job: its id, description, source image, task list, client locale and time-zone
 * offset, plus a semaphore for signalling completion. Tasks go in and come out as arrays over an
 * internal list. getDestinationTask scans that list for the first task whose type says it is a
 * destination task.
 */
package dalveza.portfolio.server.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * this class is NOT threadsafe
 */
public class Job
{
    private String jobId;
    private String description;
    private SourceImage sourceImage;
    private List<Task> tasks = new ArrayList();
    private Locale clientLocale;
    private int clientTimeZoneOffset;
    
    public String getJobId()
    {
        return jobId;
    }
    
    public void setJobId(String jobId)
    {
        this.jobId = jobId;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    public SourceImage getSourceImage()
    {
        return sourceImage;
    }
    
    public void setSourceImage(SourceImage sourceImage)
    {
        this.sourceImage = sourceImage;
    }

    
    public Locale getClientLocale() {
        return clientLocale;
    }

    
    public void setClientLocale(Locale locale) {
        this.clientLocale = locale;
    }

    
    public int getClientTimeZoneOffset() {
        return clientTimeZoneOffset;
    }

    
    public void setClientTimeZoneOffset(int offset) {
        this.clientTimeZoneOffset = offset;
    }

    /**
     * Returns a new array on every call, or null after setTasks(null).
     */
    public Task[] getTasks()
    {
        if(null == tasks){
            return null;
        } else {
            return tasks.toArray(new Task[0]);
        }
    }
    
    /**
     * Arrays.asList wraps the caller's array in a fixed-size list backed by it, so writes to the
     * array's elements show through. Null stores null.
     */
    public void setTasks(Task[] tasks)
    {
        if(null == tasks){
            this.tasks = null;
        } else {
            this.tasks = Arrays.asList(tasks);
        }
    }


    /**
     * Returns the first matching task in list order, or null if none match; tasks whose type is
     * null are skipped.
     */
    public Task getDestinationTask()
    {
        Task[] tasks = getTasks();

        for (Task task: tasks) {

            if ((task.getType() != null) &&
                task.getType().isDestinationTask()) {

                return task;
            }
        }

        return null;
    }


    /**
     * Each job has a completionSemaphore.  As long as the job
     * is in progress, the Semaphore will be "unavailable".  When
     * the semaphore is available, the job has finished all of
     * its tasks.
     */
    public final Semaphore completionSemaphore = new Semaphore(1);


}
