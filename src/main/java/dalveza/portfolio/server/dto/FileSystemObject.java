package dalveza.portfolio.server.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder found on the server's file system, with optional attributes.
 */
public class FileSystemObject {

    private String name;

    private FileSystemObjectType type;

    /**
     * Starts empty and has no setter, so it is never null; callers add to the returned list
     * itself.
     */
    private List<Attribute> attributes = new ArrayList<Attribute>();

    public FileSystemObject() { }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public FileSystemObjectType getType() { return type; }
    public void setType(FileSystemObjectType type) { this.type = type; }
    public List<Attribute> getAttributes() { return attributes; }
}
