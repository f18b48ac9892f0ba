package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A file uploaded to file storage: its name, local path, storage hash (the id it is fetched by),
 * length in bytes and extension. size is the length as shown to people.
 */
public class DiskFileModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String path;
    private String hash;
    private long bytes;
    private String size;
    private String extension;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getHash() { return hash; }
    public void setHash(String hash) { this.hash = hash; }
    public long getBytes() { return bytes; }
    public void setBytes(long bytes) { this.bytes = bytes; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
}
