package dalveza.esp.preferences;

import dalveza.esp.util.OSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileOwnerAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileBasedPreferences extends AbstractPreferences {
    private static final Logger log = LoggerFactory.getLogger(FileBasedPreferences.class);
    
    /**
     * The temp name below adds a random UUID, so two processes sharing this file do not write to
     * the same temp file.
     */
    private static final File PREFS_FILE = FileBasedPreferencesFactory.getPreferencesFile();
    // A temporary file written first so that the real preferences file is never partially written.
    private static final File PREFS_FILE_TMP = new File(PREFS_FILE.getAbsolutePath() + "." + UUID.randomUUID().toString());
    
    /**
     * In-memory copy of every key and value; reads are served only from here.
     */
    private Map<String, String> root;

    /**
     * Keys changed since the last flush. flushSpi applies only these onto the file contents, so
     * other keys on disk are kept.
     */
    private Map<String, ChangeType> changeMap;

    private enum ChangeType {addOrUpdate,
        remove
    }

    public FileBasedPreferences(AbstractPreferences parent, String name) {
        super(parent, name);
        root = new HashMap<String, String>();
        changeMap = new HashMap<String, ChangeType>();
        try {
            // Loads the existing file at construction; a failure is rethrown unchecked because the
            // constructor cannot throw BackingStoreException.
            sync();
        } catch (BackingStoreException e) {
            throw new RuntimeException("Error syncing preferences.", e);
        }
    }

    /**
     * Every put writes straight through to disk, so each single change costs a full read and
     * rewrite of the file.
     */
    protected void putSpi(String key, String value) {
        root.put(key, value);
        changeMap.put(key, ChangeType.addOrUpdate);
        try {
            flush();
        } catch (BackingStoreException e) {
            throw new RuntimeException("Error writing preference.", e);
        }
    }

    protected String getSpi(String key) {
        return root.get(key);
    }

    protected void removeSpi(String key) {
        root.remove(key);
        changeMap.put(key, ChangeType.remove);
        try {
            flush();
        } catch (BackingStoreException e) {
            throw new RuntimeException("Error removing preference.", e);
        }
    }

    protected void removeNodeSpi() throws BackingStoreException {
        // Only a single root node is stored; just write out pending changes.
        flush();
    }

    protected String[] keysSpi() throws BackingStoreException {
        return root.keySet().toArray(new String[root.keySet().size()]);
    }

    protected String[] childrenNamesSpi() throws BackingStoreException {
        // Child nodes are not supported.
        return new String[0];
    }

    protected AbstractPreferences childSpi(String name) {
        // Child nodes are not supported.
        return null;
    }

    /**
     * A missing file is only logged, and the in-memory values are kept.
     */
    protected void syncSpi() throws BackingStoreException {
        if (!PREFS_FILE.exists())
            log.error("Prefs file " + PREFS_FILE.getAbsolutePath() + " does not exist");
        else {
            // The lock is on the shared static File object, which orders reads and writes within
            // this JVM only, not across processes.
            synchronized (PREFS_FILE) {
                Properties p = new Properties();
                try {
                    try (FileInputStream fis = new FileInputStream(PREFS_FILE);) {
                        p.load(fis);
                        // Cleared only after a successful load, so a read error leaves the
                        // previous values in place.
                        root.clear();
                        String k = null;
                        for (Object o : p.keySet()) {
                            k = (String)o;
                            root.put(k, p.getProperty(k));
                        }
                    } 
                } catch (IOException e) {
                    throw new BackingStoreException(e);
                }
            }
        }

    }

    protected void flushSpi() throws BackingStoreException {
        Properties p = new Properties();
        // Read the file first so that changes made on disk by some external source are kept,
        // then apply our updates on top of them.
        synchronized (PREFS_FILE) {
            try {
                if (PREFS_FILE.exists()) {
                    try (FileInputStream fis = new FileInputStream(PREFS_FILE);) {
                        p.load(fis);
                    }
                }
                // A later change to the same key replaces the earlier one, so only the latest
                // action per key is applied.
                if (0 < changeMap.size()) {
                    ChangeType t = null;
                    for (String key : changeMap.keySet()) {
                        t = changeMap.get(key);
                        if (ChangeType.remove == t)
                            p.remove(key);
                        else if (ChangeType.addOrUpdate == t)
                            p.setProperty(key, root.get(key));
                    }
                }
                try (FileOutputStream fos = new FileOutputStream(PREFS_FILE_TMP);) {
                    p.store(fos, "FilePreferences");
                }
                
                // On non-Windows platforms, set the same permissions & ownership on the temp file as on the real one,
                // so replacing the file does not loosen its protection.
                if (!OSUtils.isWin()) {
                	// Runs after the temp file is written, so it can take the real file's
                	// permissions. This throws if the real file does not exist.
                	Set<PosixFilePermission> perms = Files.getPosixFilePermissions(PREFS_FILE.toPath());
                	Files.setPosixFilePermissions(PREFS_FILE_TMP.toPath(), perms);

                    // Also try to match the owner; a failure (e.g. when not running as root) is only logged.
                    try {
		                FileOwnerAttributeView ownerAttributeView = Files.getFileAttributeView(PREFS_FILE.toPath(), FileOwnerAttributeView.class);
		                UserPrincipal owner = ownerAttributeView.getOwner();
		                Files.setOwner(PREFS_FILE_TMP.toPath(), owner);
		            } catch (Exception e) {
		                log.warn("Error changing ownership of preferences file: ", e);
                    }
                }
                
                // Now replace our existing file.
                Files.move(PREFS_FILE_TMP.toPath(), PREFS_FILE.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Cleared only once the file is replaced; if writing fails, the changes stay pending.
                changeMap.clear();
            } catch (IOException e) {
                throw new BackingStoreException(e);
            }
        }
    }

}
