/*
 * Describes what to leave out: file types and path exclusions, both held as arrays that start
 * null, and a flag, true by default, that allows all file types.
 */
package dalveza.portfolio.server.dto;

public class ExclusionInfo
{  
  private FileType[] fileTypes = null;
  private Attribute[] pathExclusions = null;
  private boolean    allowAllFileTypes = true;


  public boolean getAllowAllFileTypes ()
  {
    return allowAllFileTypes;
  }

  public void setAllowAllFileTypes (boolean v)
  {
    allowAllFileTypes = v;
  }

  public FileType[] getFileTypes()
  {
    return fileTypes;
  }

  public void setFileTypes( FileType[] ae )
  {
    fileTypes = ae;
  }

  public Attribute[] getPathExclusions()
  {
    return pathExclusions;
  }

  public void setPathExclusions( Attribute[] pes )
  {
    pathExclusions = pes;
  }
}
