package com.quaviro.sled.entity;

import java.io.Serializable;

/**
 * A navigation label of the blog square (v1/navigation/list).
 */
public class NavigationModel implements Serializable {
    protected String id;
    protected String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
