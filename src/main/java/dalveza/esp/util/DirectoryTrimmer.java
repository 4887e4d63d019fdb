package dalveza.esp.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectoryTrimmer
    {
    private static final Logger log = LoggerFactory.getLogger(DirectoryTrimmer.class);

    private File parentDir;
    private File altDir;
    private Pattern filePattern;
    private int filesToRetain;
    
    /**
     * Trims files from a target directory. Optionally allows for a second directory whose matching files are
     * included in the count and trimmed together with those of the target directory.
     * @param mainDir The directory to trim
     * @param altDir An optional second directory where files should be considered when counting the files to retain. Ignored if null or equal to mainDir.
     * @param fileRegex The regex matching files to apply trimming to
     * @param filesToRetain The number of files to keep in the directory (or directories). The most recently modified files are target for preserving.
     */
    public DirectoryTrimmer(final File mainDir, final File altDir, String fileRegex, int filesToRetain)
        {
        parentDir = mainDir;
        if (altDir != null)
            {
            // An alt directory equal to the main one is dropped so its files are not counted and
            // listed twice.
            this.altDir = mainDir.equals(altDir) ? null : altDir;
            }
        // The pattern is matched against the bare file name with matches(), so it must cover the
        // whole name, not just a part of it.
        filePattern = Pattern.compile(fileRegex);
        this.filesToRetain = filesToRetain;
        }

    /**
     * Trims the target directory (and optional alt directory).
     * Notes on this:
     * - Uses the last modification time to determine freshness.
     * - Nothing is deleted if the current number of files is less than or equal to the number of files to retain,
     *   or if the number of files to retain is negative.
     */
    public void trim()
        {
        // Matching files from both directories are pooled here, so the retain count applies to
        // their sum, not to each directory separately.
        List<File> files = new ArrayList<File>(1000);
        if (null!=parentDir)
            {
            // listFiles returns null when the directory is missing or unreadable; that directory
            // then adds nothing and trimming goes on with the other.
            File[] fs = parentDir.listFiles();
            if (null != fs)
                {
                for (File f : fs)
                    {
                    final boolean fileMatches = filePattern.matcher(f.getName()).matches();
                    if (fileMatches)
                        {
                        files.add(f);
                        }
                    }
                }
            else
                {
                log.warn("Error trimming directory: "+parentDir.getAbsolutePath()+". This indicates there was an IO error accessing the specified folder.");
                }
            }
        else
            {
            log.warn("parentDir is null.");
            }

        if (altDir != null)
            {
            File[] fs = altDir.listFiles();
            if (null != fs)
                {
                for (File f : altDir.listFiles())
                    {
                    final boolean fileMatches = filePattern.matcher(f.getName()).matches();
                    if (fileMatches)
                        {
                        files.add(f);
                        }
                    }
                }
            else
                {
                log.warn("Error trimming directory: "+altDir.getAbsolutePath()+". This indicates there was an IO error accessing the specified folder.");
                }
            }

        // Orders oldest first by modification time; signum keeps the long difference from being
        // truncated by an int cast.
        final Comparator<File> comparator = new Comparator<File>()
            {
            @Override
            public int compare(final File f1, final File f2)
                {
                final long retVal = f1.lastModified() - f2.lastModified();
                return Long.signum(retVal);
                }
            };
        Collections.sort(files, comparator);

        // The size check runs before the negative check, so with an empty list any retain count
        // returns here.
        if (filesToRetain >= files.size())
            {
            return;
            }

        if (filesToRetain < 0)
            {
            return;
            }

        // Everything before this index is older than the kept tail; e.g. 10 files with 3 retained
        // deletes indexes 0 through 6.
        int minimumIndexToKeep = files.size() - filesToRetain;

        for (int i=0; i<minimumIndexToKeep; ++i)
            {
            // A failed delete is ignored, so fewer files than intended may be removed.
            files.get(i).delete();
            }
        }
    }
