package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A public category of the drive (a shared space besides the personal one).
 */
public class PublicListClassModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String name;

    public String getId() { return id; }
    public String getName() { return name; }
}
