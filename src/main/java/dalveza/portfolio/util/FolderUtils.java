package dalveza.portfolio.util;

import dalveza.esp.util.OSUtils;
import dalveza.portfolio.server.dto.FaultCode;
import dalveza.portfolio.server.dto.FileSystemObject;
import dalveza.portfolio.server.dto.FileSystemObjectType;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class FolderUtils {

	public enum WorkFolderError {
		notADirectory,
		notWriteable,
		notReadable,
		notSymLinkable,
		diskSpaceLow
	}

	/**
	 * Walks up other's hierarchy using canonical file names until it matches folder or runs out of parents.
	 */
	public static boolean doesFolderContain(File folder, File other) throws IOException {
		// Both files are canonicalised, so symlinks and ".." segments are resolved first, and a
		// folder counts as containing itself.
		if (folder == null || other == null) return false;
		folder = folder.getCanonicalFile();
		other = other.getCanonicalFile();
		do {
			if (folder.equals(other)) return true;
			other = other.getParentFile();
		} while (other != null);
		return false;
	}

	public static List<WorkFolderError> checkWorkFolder(File workFolder, long minimumDiskSpace) {
		List<WorkFolderError> result = new ArrayList<WorkFolderError>();

		// is directory?
		if (workFolder == null || !workFolder.isDirectory()) {
			result.add(WorkFolderError.notADirectory);
		} else {
			// is writeable?  (yes try and do so)
			String uuid = UUID.randomUUID().toString();
			// The name is dot-prefixed and random, so it cannot clash with an existing file and is
			// hidden on *nix.
			File testFile = new File(workFolder, "."+uuid);
			Path testLink = Paths.get(workFolder.getAbsolutePath(), "." + uuid + "-symlink");
			try (OutputStream os = new FileOutputStream(testFile)) {
				os.write(new byte[]{1,2,3});
			} catch (Exception e) {
				result.add(WorkFolderError.notWriteable);
			}

			// is readable?  (check the folder list and attempt a sym-link if >0 results)
			File[] files = workFolder.listFiles();
			// listFiles returns null when the folder cannot be listed, and that is what counts as
			// unreadable here.
			if (files == null) {
				result.add(WorkFolderError.notReadable);
			} else if (files.length > 0) {
				try {
					testLink = Files.createSymbolicLink(testLink, testFile.toPath());
					// The link must resolve to the same real path as the test file; a link that
					// points elsewhere also counts as a failure.
					if (!testLink.toRealPath().equals(testFile.toPath().toRealPath())) {
						result.add(WorkFolderError.notSymLinkable);
					}
				} catch (Exception e) {
					result.add(WorkFolderError.notSymLinkable);
				}
			}

			// freespace check
			if (workFolder.getUsableSpace() < minimumDiskSpace) {
				result.add(WorkFolderError.diskSpaceLow);
			}

			// clean up tracks...
			testFile.delete();
			testLink.toFile().delete();
		}

		return result;
	}

	public static Set<FileSystemObject> getServerFolderContents(String parentFolder, boolean showFiles, boolean showHidden, String[] suffixWhitelist) throws DamEspException {
		Set<FileSystemObject> result = new HashSet<FileSystemObject>();
		File[] files = getFilesInFolder(parentFolder, showFiles, showHidden, suffixWhitelist);
		for (File f : files) {
			FileSystemObject fso = new FileSystemObject();
			// An empty or null parent means the listing is of roots or volumes, so the absolute
			// path is used there instead of the name.
			if (parentFolder != null && !parentFolder.isEmpty()) {
				fso.setName(f.getName());
			} else {
				// set the name to the absolute path when we're at the file system root
				fso.setName(f.getAbsolutePath());
			}
			fso.setType(FileSystemObjectType.unknown);
			if (f.isDirectory()) {
				fso.setType(FileSystemObjectType.directory);
			} else if (f.isFile()) {
				fso.setType(FileSystemObjectType.file);
			}
			result.add(fso);
		}
		return result;
	}

	public static File[] getFilesInFolder(String parentPath, boolean includeFiles, boolean showHidden, String[] suffixWhitelist) throws DamEspException {
		FileFilter filter = new GetFilesInFolderFilter(includeFiles, showHidden, suffixWhitelist);
		File[] result = null;
		if (parentPath != null && parentPath.length() > 0) {
			// validate the path
			PortfolioPath portfolioPath = new PortfolioPath(parentPath);
			if (portfolioPath.getType() == PortfolioPath.PathType.Invalid) {
				throw new DamEspException(FaultCode.InvalidPath, "path '" + portfolioPath.getPath() + "' is not in a valid format");
			} else if (portfolioPath.getType() == PortfolioPath.PathType.UNC) {
				PortfolioPath parent = portfolioPath.getParent();
				if (parent == null || parent.getType() == PortfolioPath.PathType.Invalid) {
					throw new DamEspException(FaultCode.InvalidPath, "UNC path '" + portfolioPath.getPath() + "' must include a share");
				}
			}

			File parentFolder = new File(parentPath);
			result = parentFolder.listFiles(filter);
			// listFiles returns null when the path is not a listable directory.
			if (result == null) {
				throw new DamEspException(FaultCode.InvalidPath, "path '" + portfolioPath.getPath() + "' is not a folder");
			}
		} else if (OSUtils.isMac()) {
			// on Mac the mounted volumes are listed under /Volumes
			File volumesFolder = new File("/Volumes");
			result = volumesFolder.listFiles(filter);
		} else {
			// Roots are not passed through the filter, so hidden and file settings do not apply to
			// them.
			result = File.listRoots();
		}
		return result;
	}

	/**
	 * Private file filter to screen out hidden files and directories on demand
	 * 
	 */
	private static class GetFilesInFolderFilter implements FileFilter {

		boolean includeFiles;
		boolean showHidden;
		String[] suffixWhitelist;

		public GetFilesInFolderFilter(boolean includeFiles, boolean showHidden, String[] suffixWhitelist) {
			this.includeFiles = includeFiles;
			this.showHidden = showHidden;
			this.suffixWhitelist = suffixWhitelist;
		}

		@Override
		public boolean accept(File file) {
			boolean isDirectory = file.isDirectory();
			if (!includeFiles && !isDirectory) {
				return false;
			}

			String name = file.getName();
			// ignore hidden files and directories (on windows and *nix) when we're not showing hidden files
			if (!showHidden && (file.isHidden() || name.startsWith("."))) {
				return false;
			}
			if (isDirectory) {
				return true;
			}
			// if we show files, check whether the file can be included according to the suffix whitelist
			boolean result = false;
			if (suffixWhitelist != null && suffixWhitelist.length > 0) {
				for (String suffix : suffixWhitelist) {
					// Only the file name is lowercased, so the whitelist suffixes must be given in
					// lowercase to match.
					if (name.toLowerCase().endsWith(suffix)) {
						result = true;
						break;
					}
				}
			} else {
				result = true;
			}
			return result;
		}
	}
}
