/*
 * Serializable holder of a file's id, name, numeric type, download url, thumbnail, size and
 * extension, exposed only through plain getters and setters with no validation or logic.
 */
package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A file attached to a bulletin or form, as the server stores it.
 */
public class ResourceModel implements Serializable {
    /**
     * Fixed at 1 so serialized instances stay readable while the value stays the same; changing it
     * makes older serialized forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private int type;
    private String url;
    private String thumbnail;
    /**
     * A long, so sizes beyond the int range still fit.
     */
    private long size;
    private String extension;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
}
