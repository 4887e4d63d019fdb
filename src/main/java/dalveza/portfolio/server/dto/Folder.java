/*
 * JAXB-mapped node of a folder tree with short XML names, where each folder holds its own
 * subfolders array. Flags, extra flags and change number are boxed so they may be absent, and
 * their getters read absent as 0. Getters are marked transient so only the annotated fields are
 * bound.
 */
package dalveza.portfolio.server.dto;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 *  Information about a folder on disk.
 * 
 */
public class Folder
{
	//--------------------------------------------------------------------------------------------
	// Constants
	//--------------------------------------------------------------------------------------------

	public static int kFlag_FilesToAdd					= 1;
	/**
	 * Each flag is a separate power of two, so flags combine with | and test with &; for example
	 * 10 means incompletely scanned plus error.
	 */
	public static int kFlag_IncompletelyScanned			= 2;
	public static int kFlag_Unavailable					= 4;
	public static int kFlag_Error						= 8;
	public static int kFlag_ContainsExcludedFiles		= 16;
	public static int kFlag_FilesMissingOnDisk			= 32;
	public static int kFlag_FilesModified				= 64;

	@XmlAttribute(name = "n")
	protected String name;
	
	@XmlElement(name = "s", nillable = true)
	protected Folder[] subfolders;
	
	// Flags (see above).
	@XmlElement(name = "f")
	protected Integer flags;

	// Extra Flags.
	@XmlElement(name = "m")
	protected Integer folderFlags;

	// Change number of the folder.
	@XmlElement(name= "changeNumber")
	protected Long changeNumber;

	/**
	 * XmlTransient on this getter keeps JAXB from binding the name property a second time
	 * alongside the annotated field.
	 */
	@XmlTransient
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@XmlTransient
	public Folder[] getSubfolders()
	{
		return subfolders;
	}

	public void setSubfolders(Folder[] subfolders)
	{
		this.subfolders = subfolders;
	}

	/**
	 * A missing element and an explicit 0 read the same here.
	 */
	@XmlTransient
	public int getFlags()
	{
		if (this.flags == null)
		{
			return 0;
		}
		return flags;
	}

	/**
	 * The setter always stores a non-null value.
	 */
	public void setFlags(int flags)
	{
		this.flags = new Integer(flags);
	}

	@XmlTransient
	public int getFolderFlags()
	{
		if (this.folderFlags == null)
		{
			return 0;
		}
		return folderFlags;
	}

	public void setFolderFlags(int folderFlags)
	{
		this.folderFlags = new Integer(folderFlags);
	}


	/**
	 * A null change number reads as 0.
	 */
	@XmlTransient 
	public long getChangeNumber() { return (this.changeNumber == null) ? 0 : this.changeNumber.longValue(); }
	public void setChangeNumber(long n) { this.changeNumber = Long.valueOf(n); }
}
