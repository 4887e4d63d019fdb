/*
 * Names the detail keys a job status can carry, each paired with a hyphenated token. JobStatus
 * stores details under name(), so totalFiles is keyed "totalFiles", not "total-files".
 */
package dalveza.portfolio.server.dto;

public enum JobDetailType
{
    totalFiles("total-files"),
    
    currentIndex("current-index"),
    
    filesWithErrors("files-with-errors"),
    
    downloadLocation("download-location"),
    downloadFilename("download-filename"),
    numberOfDownloads("number-of-downloads");
    
    JobDetailType(String token)
    {
        this.token = token;
    }
    
    String token = null;
    
    public String token()
    {
        return token;
    }
}
