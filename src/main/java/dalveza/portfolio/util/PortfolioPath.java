/*
 * Parses a path string in one of several platform notations (network, HFS, Windows drive, UNC,
 * POSIX, managed-storage), records its PathType and normalises away one trailing separator. Every
 * derived path (parent, volume, appended child, new extension) is built as a string and passed
 * back through the constructor, so the type and validity are always recomputed rather than copied.
 * getSeparator drives most string operations, so a path classified Invalid yields '\0' and its
 * searches find nothing. Static helpers convert relative paths between separator conventions and
 * move files on disk.
 */
package dalveza.portfolio.util;

import dalveza.esp.util.FileUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;

public class PortfolioPath {
	
	public static final char kInternalPathSeparator = ':';
	public static final char kPosixPathSeparator = '/';
	public static final char kWindowsPathSeparator = '\\';
	
	public static enum PathType {
		Internal_Network,  //::server:share:folder
		HFS,               //volume:folder:folder:
		Windows,           //C:\folder\folder\ ; c:\folder\folder\ ; ...
		UNC,               //\\server\share\
		Posix,             //"/", "/folder/folder"
		Managed_Storage,   //: :folder                 We use this for Managed Storage Volumes which use a :\<volume><path> format
		Invalid
	}
	
	/**
	 * Classifies by the first few characters; null is treated as "", and "" matches no branch, so
	 * it stays Invalid.
	 */
	public PortfolioPath(String input) {
		path_ = input;
		if(path_ == null)
			path_ = "";
		if(path_.length() > 0) {
			
  		if(path_.charAt(0) == kInternalPathSeparator) {
    		// Network form needs "::", a non-colon server start and a later single colon with text
    		// after it: "::srv:share" finds ':' at 5 followed by 's', so it is Internal_Network,
    		// while "::srv" or "::srv:" stays Invalid.
    		if(path_.length() >= 5 && path_.charAt(1) == kInternalPathSeparator && path_.charAt(2) != kInternalPathSeparator) {
    			int pos = path_.indexOf(kInternalPathSeparator, 3); //Look for the next ':'
    			if(pos != -1 && pos != path_.length()-1 && path_.charAt(pos+1) != kInternalPathSeparator) {
    				type_ = PathType.Internal_Network;
    			}
    		} else if(path_.length() == 1 || path_.charAt(1) != kInternalPathSeparator) {
    			// ":" alone or ":folder" is managed storage; "::" too short for the network test
    			// falls through and stays Invalid.
    			type_ = PathType.Managed_Storage;
    		}
    	} else if(path_.charAt(0) == kWindowsPathSeparator) {
				if(path_.length() >= 3 && (path_.charAt(1) == kWindowsPathSeparator)
							& (path_.charAt(2) != kWindowsPathSeparator)) {
					// Exactly two leading backslashes, as in "\\srv", give UNC; a single leading
					// backslash stays Invalid.
					type_ = PathType.UNC;
				}
			} else if(path_.charAt(0) == kPosixPathSeparator) {
				type_ = PathType.Posix;
			} else if(path_.length() >= 3 && 
						((path_.charAt(0) >= 'A' && path_.charAt(0) <= 'Z') || (path_.charAt(0) >= 'a' && path_.charAt(0) <= 'z')) 
						&& path_.charAt(1) == ':' && path_.charAt(2) == '\\') {
				// Requires a drive letter, colon and backslash, e.g. "C:\x"; "C:" alone falls to
				// HFS.
				type_ = PathType.Windows;
			} else {
				// Any other non-empty text, such as "Vol:folder" or a bare "folder", is taken as
				// HFS.
				type_ = PathType.HFS;
			}
   	}
		if(type_ != PathType.Invalid) {
			char sep = getSeparator();
			String consecutiveSeparators = new String(new char[] {sep, sep});
			// UNC & Network paths are special
			int offset = (type_ == PathType.Internal_Network || type_ == PathType.UNC) ? 2 : 0;
			// "/a//b" becomes Invalid; starting the search at 2 lets the leading doubled separator
			// of "\\srv" or "::srv" pass.
			if(path_.indexOf(consecutiveSeparators, offset) != -1) {
				type_ = PathType.Invalid;
			}
			// One trailing separator is dropped so equal paths compare equal; a lone root such as
			// "/", ":" or "C:\" is kept.
			if(type_ != PathType.Invalid && path_.length() > (type_ == PathType.Windows ? 3 : 1) && path_.charAt(path_.length()-1) == sep) {
				// "/a/" becomes "/a", while "C:\" (length 3) and "/" (length 1) keep their
				// separator.
				path_ = path_.substring(0, path_.length()-1);
			}
		}
	}
	
	/**
	 * Compares only the stored strings, case-sensitively; a null or non-PortfolioPath argument
	 * throws inside the try and yields false.
	 */
	public boolean equals(Object obj) {
		boolean result = false;
		try {
			PortfolioPath p = (PortfolioPath)obj;
			if(p.getPath() == null) {
				result = getPath() == null;
			} else {
				result = p.getPath().equals(getPath());
			}
		} catch(Exception e) {}
		return result;
	}
	
	public int hashCode() {
		// Hashes the same string equals compares, keeping the two consistent.
		return path_.hashCode();
	}
	
	public PortfolioPath.PathType getType() {
		return type_;
	}
	
	public char getSeparator() {
		char result = '\0';
		switch(type_) {
			case HFS:
			case Internal_Network:
			case Managed_Storage:
				result = kInternalPathSeparator;
				break;
			case Windows:
			case UNC:
				result = kWindowsPathSeparator;
				break;
			case Posix:
				result = kPosixPathSeparator;
				break;
			case Invalid:
				result = '\0';
				break;
		}
		return result;
	}
	
	public String getPath() {
		return path_;
	}
	
	public String toString() {
		return getPath();
	}
	
	/**
	 * Returns the text after the last separator: "/a/b" gives "b"; a one-character path such as
	 * "/" or a path with no separator is returned whole.
	 */
	public String getName() {
		String result = path_;
		if(result.length() > 1) {
			char sep = getSeparator();
			int pos = result.lastIndexOf(sep);
			if (pos != -1)
				result = result.substring(pos + 1);
		}
		return result;
	}
	
	/**
	 * Takes text after the last dot: "a.tar.gz" gives "gz", "a." gives "", and a name without a
	 * dot gives "".
	 */
	public static String getExtensionFromFilename(String filename) {
		int pos = filename.lastIndexOf('.');
		if (pos >= 0) {
			return filename.substring(pos + 1);
		}
		return "";
	}

	public String getExtension() {
		return getExtensionFromFilename(getName());
	}


	/**
	 * "/d/a.jpg" with "png": name "a.jpg" loses "jpg" to "a.", already ending in '.', so the
	 * result is "/d/a.png"; "/d/a" becomes "/d/a.png". A path with no valid parent gives an
	 * Invalid empty path.
	 */
	public PortfolioPath replaceOrAddExtension(String newExtension) {
		if(getParent().getType() == PathType.Invalid) {
			return new PortfolioPath("");
		}
		String ext = getExtension();
		String name = getName();
		if (ext.length() > 0) {
			name = name.substring(0, name.length() - ext.length());
		}
		if (name.length() > 0 && name.charAt(name.length() - 1) != '.') {
			name += ".";
		}
		return getParent().append(name + newExtension);
	}


	/**
	 * Roots ("/", ":", "C:\"), Invalid paths and paths with no separator have no parent and return
	 * an Invalid empty path.
	 */
	public PortfolioPath getParent() {
		if(type_ == PathType.Invalid) {
			return new PortfolioPath("");
		} else if((type_ == PathType.Posix || type_ == PathType.Managed_Storage) && path_.length() == 1) {
			return new PortfolioPath("");
		} else if(type_ == PathType.Windows && path_.length() <= 3) {
			return new PortfolioPath("");
		}
		char sep = getSeparator();
		int pos = path_.lastIndexOf(sep);
		if(pos == -1) {
			return new PortfolioPath("");
		}
		int parentEnd = pos;
		// Keeps the root separator: "/a" gives "/", "C:\a" gives "C:\"; for "/a/b" the kept slash
		// in "/a/" is trimmed again by the constructor, giving "/a".
		if(path_.length() > 1 && (type_ == PathType.Posix || type_ == PathType.Managed_Storage) || (path_.length() > 3 && type_ == PathType.Windows))
			parentEnd++;
		return new PortfolioPath(path_.substring(0, parentEnd));
	}
	
	/**
	 * Joins with exactly one separator: "/a" plus "b" gives "/a/b", and "/" has its lone separator
	 * stripped then re-added, giving "/b".
	 */
	public PortfolioPath append(String str) {
		String newPath = path_;
		char c = getSeparator();
		if(newPath.length() > 0 && newPath.indexOf(c) == (newPath.length()-1)) {
			newPath = newPath.substring(0, newPath.length()-1);
		}
		if(str.indexOf(c) != 0) {
			newPath += c;
		}
		newPath = newPath + str;
		return new PortfolioPath(newPath);
	}
	
	/**
	 * Turns the path's own separator inside the component into the other character so it stays one
	 * component: on POSIX "x/y" becomes "x:y", on HFS-style paths "x:y" becomes "x/y"; Windows and
	 * UNC components pass unchanged.
	 */
	public PortfolioPath appendSingleComponent(String str) {
		if(type_ == PathType.Posix) {
			str = str.replace('/', ':');
		} else if(type_ == PathType.HFS || type_ == PathType.Internal_Network || type_ == PathType.Managed_Storage) {
			str = str.replace(':', '/');
		}
		return append(str);
	}
	
	/**
	 * Keeps the leading volume part: "::srv:share:f" gives "::srv:share", "Vol:a" gives "Vol",
	 * "C:\x" gives "C:\", "/Volumes/Disk/x" gives "/Volumes/Disk", other POSIX paths give "/";
	 * Managed_Storage and Invalid give an Invalid empty path.
	 */
	public PortfolioPath getVolume() {
		int pos = 0;
		char separator = getSeparator();
		String volumePath = "";
		switch(type_) {
			case Internal_Network:
				pos = path_.indexOf(separator, 2);
				if(pos != -1) {
					pos = path_.indexOf(separator, pos+1);
					volumePath = path_;
					if(pos != -1) {
						volumePath = path_.substring(0, pos);
					}
				}
				break;
			case HFS:
				pos = path_.indexOf(separator);
				volumePath = path_;
				if(pos != -1) {
					volumePath = path_.substring(0, pos);
				}
				break;
			case Windows:
				volumePath = path_.substring(0, 2) + '\\';
				break;
			case UNC:
				if(path_.indexOf("\\\\") == 0) {
					pos = path_.indexOf(separator, 2);
					if(pos != -1) {
						pos = path_.indexOf(separator, pos+1);
						volumePath = path_;
						if(pos != -1) {
							volumePath = path_.substring(0, pos);
						}
					}
				}
				break;
			case Posix:
				String lcPath = path_.toLowerCase();
				final String kVolumeRoot = "/volumes/";
				volumePath = "/";
				// The "/volumes/" prefix is matched case-insensitively, but the returned text
				// keeps the original case.
				if(lcPath.indexOf(kVolumeRoot) == 0) {
					pos = path_.indexOf(separator, kVolumeRoot.length());
					if(pos != -1) volumePath = path_.substring(0, pos);
					else if (path_.length() > kVolumeRoot.length()) volumePath = path_;
				}
				break;
		}
		return new PortfolioPath(volumePath);
	}
	
	/**
	 * "\\srv\share" drops its two leading separators and cuts at the next one, giving "srv";
	 * returns null for other types or paths of three characters or fewer.
	 */
	public String getServer() {
		String result = null;
		if(getType() == PathType.Internal_Network || getType() == PathType.UNC) {
			if(path_.length() > 3) {
				result = path_.substring(2);
				int pos = result.indexOf(getSeparator());
				if(pos >= 0) {
					result = result.substring(0, pos);
				}
			}
		}
		return result;
	}
	
	/**
	 * Swaps backslashes and colons, so "\\srv\share" becomes "::srv:share"; non-UNC input gives an
	 * Invalid empty path.
	 */
	public PortfolioPath uncToInternalNetwork() {
		if(getType() != PathType.UNC) {
			return new PortfolioPath("");
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < path_.length(); i++) {
			char c = path_.charAt(i);
			if(c == '\\') {
				c = ':';
			} else if (c == ':') {
				c = '\\';
			}
			sb.append(c);
		}
		return new PortfolioPath(sb.toString());
	}
	
	public static boolean isValid(String strPath) {
		return (new PortfolioPath(strPath).getType() != PathType.Invalid);
	}
	
	/**
	 * Returns the last component via getName, throwing IllegalArgumentException for an Invalid
	 * path.
	 */
	public static String dirName(String path) {
		PortfolioPath portPath = new PortfolioPath(path);
		if(portPath.getType() == PathType.Invalid)
			throw new IllegalArgumentException(path + " is not a valid portfolio path.");
		return portPath.getName();
	}
	
	/**
	 * Returns null when the path has no valid parent, as for "/".
	 */
	public static String parentPath(String path) {
		PortfolioPath portPath = new PortfolioPath(path);
		if(portPath.getType() == PathType.Invalid)
			throw new IllegalArgumentException(path + " is not a valid portfolio path.");
		portPath = portPath.getParent();
		if(portPath.getType() == PathType.Invalid)
			return null;
		return portPath.path_;
	}

	/**
	 * Case-insensitive prefix test on the folder plus one separator, requiring a strictly longer
	 * candidate of the same type: "/a" contains "/a/b" but not "/ab" or "/a/".
	 */
	public boolean isContainingFolderOf(String inPath) {
		boolean result = false;
		if(inPath != null && getType() != PathType.Invalid) {
			PortfolioPath inPortfolioPath = new PortfolioPath(inPath);
			if(inPortfolioPath.getType() == getType()) {
				String tmpPath = getPath().toLowerCase();
				char sep = getSeparator();
				if(!tmpPath.endsWith(new String(new char[] {sep}))) {
					tmpPath += sep;
				}
				if(inPath.length() > tmpPath.length()) {
					result = inPath.toLowerCase().startsWith(tmpPath);
				}
			}
		}
		return result;
	}

	public String pathEndingWithSeparator() {
		return appendSeparator(path_, getSeparator());
	}
	
	public static String appendSeparator(String path, char c) {
		if(false == path.endsWith(new String(new char[] {c}))) {
			path += c;
		}
		return path;
	}

	/**
	 * Swaps '/' and ':' in one pass, so "a:b/c" becomes "a/b:c".
	 */
	public static String relativePathHfsToPosix(String relativePath) {
	        StringBuilder result = new StringBuilder();
	        for(int i = 0; i < relativePath.length(); i++) {
	                char c = relativePath.charAt(i);
	                if (c == PortfolioPath.kPosixPathSeparator) {
	                        c = PortfolioPath.kInternalPathSeparator;
	                } else if (c == PortfolioPath.kInternalPathSeparator) {
	                        c = PortfolioPath.kPosixPathSeparator;
	                }
	                result.append(c);
	        }
	        return result.toString();
         }

	/**
	 * The Windows branch only maps ':' to '\'; existing backslashes are left as they are.
	 */
	public static String relativePathInternalToNative(String relativePath, boolean isWindows) {
		if(isWindows) {
			return relativePath.replace( kInternalPathSeparator , kWindowsPathSeparator );
		} else {
			return relativePathHfsToPosix(relativePath);
		}
	}

	/**
	 * Tries a plain rename first; if it fails, copies to a temporary file in the destination's
	 * directory, renames that onto the destination and only then deletes the source.
	 */
	public static void move(PortfolioPath source, PortfolioPath destination) throws Exception {
		Path sourceFilePath = Paths.get(source.toString());
		Path destinationFilePath = Paths.get(destination.toString());
		if (!sourceFilePath.toFile().renameTo(destinationFilePath.toFile())) {
			// First copy it to temp
			Path temporaryDestinationFilePath = destinationFilePath.getParent().resolve(FileUtils.makeTempFilename("."));
			FileTime lastModifiedTime = Files.getLastModifiedTime(sourceFilePath);
			Path targetPath = Files.copy(sourceFilePath, temporaryDestinationFilePath, StandardCopyOption.COPY_ATTRIBUTES);
			// Sets the source's modification time on the copy explicitly after copying with
			// attributes.
			Files.setLastModifiedTime(targetPath, lastModifiedTime);

			// Rename the temporary file to the destination file
			if (!targetPath.toFile().renameTo(destinationFilePath.toFile())) {
				// The temporary copy is removed before throwing, and the source is left untouched.
				Files.deleteIfExists(targetPath);
				throw new Exception("unable to rename '" + targetPath + "' to '" + destinationFilePath + "'");
			}

			// Delete the original
			Files.delete(sourceFilePath);
		}
	}

	/**
	 * Stays Invalid unless the constructor recognises the input.
	 */
	PathType type_ = PathType.Invalid;
	/**
	 * Never null after construction.
	 */
	String path_;

}
