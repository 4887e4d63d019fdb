package dalveza.esp.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

/**
 * File utility methods, including a method to make a unique filename with a specified prefix.
 */
public class FileUtils
    {
    /**
     * 22 base64 characters plus a 9-character prefix gives the 31-character limit.
     */
    public static final int
        kMaxTempFilenameLength = 31, // Prefix plus 22 base64 chars
        kMaxTempFilenamePrefixLength = 9; // Prefix length left beside the random chars

    /**
     * Binary multiples; TB starts from a double literal because the int product would overflow.
     */
    public static final double
      B = 1,
      K = 1024,
      KB = 1024,
     MB = 1024 * 1024,
     GB = 1024 * 1024 * 1024,
     TB = 1024.0 * 1024 * 1024 * 1024;

    /**
     * Streams are closed also when an IOException comes partway through.
     */
    private static void copyFile(File source, File dest)
        throws IOException
        {
        if ((null == source) || (null == dest))
            {
            throw new NullPointerException();
            }

        try (InputStream in = new FileInputStream(source))
            {
            // The stream would create the file anyway; any existing file at dest is truncated and
            // overwritten.
            dest.createNewFile();
            try (OutputStream out = new FileOutputStream(dest))
                {
                byte[] buf = new byte[128 * 1024];
                for (;;)
                    {
                    final int bytesRead = in.read(buf);
                    if (bytesRead < 0)
                        {
                        break;
                        }
                    out.write(buf, 0, bytesRead);
                    }
                out.flush();
                }
            }
        }

    /**
     * Copies either a file or a directory from source to dest.
     * @param source The file/directory to copy
     * @param dest The file/directory to copy to. It must not exist (neither file nor directory)
     */
    public static void copy(File source, File dest)
        throws IOException
        {
        if ((null == source) || (null == dest))
            {
            throw new NullPointerException();
            }

        if (source.isFile())
            {
            copyFile(source, dest);
            }
        else if (source.isDirectory())
            {
            // mkdir fails if dest already exists or its parent is missing, which enforces the rule
            // that dest must not exist.
            if (!dest.mkdir())
                {
                throw new IOException("Unable to create destination directory.");
                }

            // listFiles returns null on an IO error, e.g. when the source cannot be read.
            final File[] files = source.listFiles();
            if (null == files)
                {
                throw new IOException("Unable to list source directory.");
                }
            for (final File f : files)
                {
                final File newFile = new File(dest, f.getName());
                copy(f, newFile);
                }
            }
        else
            {
            throw new IOException("Source does not exist or is of unknown type.");
            }
        }

    public static void deleteFolderStructure( File folder )
        {
        deleteFolderStructure(folder, true);
        }

    /**
     * Deletes depth first so that each directory is empty before it is deleted itself; deletion
     * failures are ignored. deleteRootFolder false empties the folder but keeps it.
     */
    public static void deleteFolderStructure( File folder,
                                              boolean  deleteRootFolder )
        {
        if (folder.exists())
            {
            if (folder.isDirectory())
                {
                File[] files = folder.listFiles();
                if (files != null)
                    {
                    for (File f : files)
                        {
                        if (f.isDirectory())
                            {
                            deleteFolderStructure(f, true);
                            }
                        else
                            {
                            f.delete();
                            }
                        }
                    }
                }
            if (deleteRootFolder)
                {
                folder.delete();
                }
            }
        }

    /**
     * Big-endian layout, the ByteBuffer default; the high byte goes first.
     */
    private static byte[] longToByteArray(long l)
        {
        byte[] bArray = new byte[8];
        ByteBuffer bBuffer = ByteBuffer.wrap(bArray);
        LongBuffer lBuffer = bBuffer.asLongBuffer();
        lBuffer.put(0, l);
        return bArray;
        }

    /**
     * Generates a unique filename with the specified prefix. Note that not much of the filename
     * is free to be set to any arbitrary value because the extra space is not that great.
     * @param prefix The prefix to be applied to the temp file. It is used as given; callers should keep it
     *   within kMaxTempFilenamePrefixLength.
     */
    public static String makeTempFilename(String prefix)
        {
        java.util.UUID uuid = java.util.UUID.randomUUID();
        byte[] least = longToByteArray(uuid.getLeastSignificantBits());
        byte[] most = longToByteArray(uuid.getMostSignificantBits());
        byte[] bytes = new byte[least.length + most.length];
        for (int i = 0; i < least.length; i++)
            bytes[i] = least[i];
        for (int i = 0; i < most.length; i++)
            bytes[i + least.length] = most[i];
        // 16 bytes encode to 24 base64 characters, the last two being padding "==", so 22 keeps
        // all the data.
        String uniqueNamePart = Base64.encodeBase64String(bytes).substring(0, 22);
        // '/' cannot appear in file names; '+' may still remain in the result.
        uniqueNamePart = uniqueNamePart.replace('/', '-');
        return prefix + uniqueNamePart;
        }

    /**
     * Format a filesize field (for display prettily by a client)
     *  @param filesizeInB A String representing a filesize in bytes.
     *  @return A String representing that filesize in more human-readable terms, such as MB, GB, etc.
     */
    public static String formatFilesize(final String filesizeInB)
        {
        Double filesizeInBytes;
        try
            {
            // A null, empty or non-numeric string throws here and gives an empty result.
            filesizeInBytes = new Double(filesizeInB);
            }
        catch(Exception e)
            {
            return "";
            }
        Double value;
        String unit;

        if (filesizeInBytes < KB)
            {
            value = filesizeInBytes;
            unit = "B";
            }
        else if (filesizeInBytes < MB)
            {
            value = filesizeInBytes / KB;
            unit = "KB";
            }
        else if (filesizeInBytes < GB)
            {
            value = filesizeInBytes / MB;
            unit = "MB";
            }
        else if (filesizeInBytes < TB)
            {
            value = filesizeInBytes / GB;
            unit = "GB";
            }
        else
            {
            value = filesizeInBytes / TB;
            unit = "TB";
            }

        // The number format follows the default locale, so the decimal separator can vary between
        // machines.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(0);

        // Strictly greater, so exactly 1 MB shows no decimal; e.g. 1273741.824 bytes shows as "1.2
        // MB".
        if (filesizeInBytes > MB)
            {
            nf.setMaximumFractionDigits(1);
            }
        else
            {
            nf.setMaximumFractionDigits(0);
            }

        String ret =  nf.format(value);
        ret += " " + unit;

        return ret;
        }
        
    /**
     *  A helper function for automatically closing file streams. Convenient
     *  for use within finally blocks. Exceptions are automatically caught internally.
     *  
     *  @param resource The resource to close. Can be null.
     */
    public static void closeResource(Closeable resource)
        {
        if (null != resource)
            {
            try
                {
                resource.close();
                }
            catch (IOException e)
                {
                // Do nothing.
                }
            }
        }
        
    /**
     * Verifies that the given file is writable by test-creating its output-stream.
     * @param file File to check
     * @return Whether file is writable
     */
    public static boolean isWritable(File file)
        {
        boolean result = true;
        try
            {
            // Opening in append mode checks writability without truncating; note that it does
            // create the file if it is missing.
            FileOutputStream fos = new FileOutputStream(file, true);
            fos.close();
            }
        catch (Exception e)
            {
            result = false;
            }
        return result;
        }
        
    /**
     * Pattern for validating a filename.
     */
    private static final Pattern WINDOWS_VALID_FILE_PATTERN = Pattern.compile
        (
        "# Match a valid Windows filename (unspecified file system).          \n" +
        "^                                # Anchor to start of string.        \n" +
        "(?!                              # Assert filename is not: CON, PRN, \n" +
        "  (?:                            # AUX, NUL, COM1, COM2, COM3, COM4, \n" +
        "    CON|PRN|AUX|NUL|             # COM5, COM6, COM7, COM8, COM9,     \n" +
        "    COM[1-9]|LPT[1-9]            # LPT1, LPT2, LPT3, LPT4, LPT5,     \n" +
        "  )                              # LPT6, LPT7, LPT8, and LPT9...     \n" +
        "  (?:\\.[^.]*)?                  # followed by optional extension    \n" +
        "  $                              # and end of string                 \n" +
        ")                                # End negative lookahead assertion. \n" +
        "[^<>:\"/\\\\|?*\\x00-\\x1F]*     # Zero or more valid filename chars.\n" +
        "[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n" +
        "$                                # Anchor to end of string.            ",
        Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.COMMENTS);
    
    /**
    * Validate the filename.
    * @return boolean is the name valid.
    */
    public static boolean isValidFilename(String filename)
        {
        boolean result = false;
        // Null or empty input is rejected before the pattern runs; the pattern also requires at
        // least one character.
        if (null != filename && !filename.isEmpty())
            {
            Matcher matcher = WINDOWS_VALID_FILE_PATTERN.matcher(filename);
            result = matcher.matches();
            }

        return result;
        }

    /**
     * The preferred collator to use when comparing filenames both
     * on-disk and elsewhere against file names on-disk, or when
     * comparing file name-to-file name (assumed to be paths to files
     * on the same, case-insensitive file-system).
     */
    public static final Collator FILESYSTEM_COLLATOR = Collator.getInstance(Locale.US);
    static
        {
        // Secondary strength ignores case differences but still tells accented letters apart.
        FILESYSTEM_COLLATOR.setStrength(Collator.SECONDARY);
        }
    
    /**
     * Used to determine if two files are identical file(s) without
     * having to compare the entire file(s).
     * 
     * If both file paths refer to non-existent files, the paths are compared case in-sensitively.
     * 
     * @return True if the file system treats both given file paths as being the same file
     */
    public static boolean isSameFile(Path f1, Path f2) throws IOException
        {
        boolean f1Exists = Files.exists(f1);
        boolean f2Exists = Files.exists(f2);

        if (f1Exists && f2Exists)
            {
            return Files.isSameFile(f1, f2);
            }
        else if ((f1Exists && !f2Exists)
               ||(!f1Exists && f2Exists))
            {
            // only one file exists and not the other
            return false;
            }
        else
            {
            // neither exists yet, compare path names ignoring case
            return f1.toString().equalsIgnoreCase(f2.toString());
            }
        }
    }
