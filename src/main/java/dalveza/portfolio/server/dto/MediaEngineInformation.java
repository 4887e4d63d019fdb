/*
 * Reports a media engine's runtime state: an operational flag with an error status string, the
 * hardware thread count and the clock speed in megahertz. The setters store values without checks;
 * the ints default to 0 and the error status to null.
 */
package dalveza.portfolio.server.dto;

public class MediaEngineInformation
{
    private boolean isOperational;
    private String errorStatus;
    private int numberOfHardwareThreads;
    private int clockSpeedInMegaHertz;

    public boolean isOperational()
    {
        return this.isOperational;
    }

    public void setOperational(boolean v)
    {
        this.isOperational = v;
    }

    public String getErrorStatus()
    {
        return this.errorStatus;
    }
    
    public void setErrorStatus(String v)
    {
        this.errorStatus = v;
    }

    public int getNumberOfHardwareThreads()
    {
        return this.numberOfHardwareThreads;
    }
    
    public void setNumberOfHardwareThreads(int v)
    {
        this.numberOfHardwareThreads = v;
    }

    public int getClockSpeedInMegaHertz()
    {
        return this.clockSpeedInMegaHertz;
    }

    public void setClockSpeedInMegaHertz(int v)
    {
        this.clockSpeedInMegaHertz = v;
    }

}
