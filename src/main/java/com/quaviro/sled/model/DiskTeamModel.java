package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A team space of the cloud disk.
 */
public class DiskTeamModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() { return id; }
    public String getName() { return name; }
}
