package com.quaviro.sled.model;

import java.io.Serializable;
import java.util.List;

/**
 * A contact label of the user (a named set of contacts), as the label service lists it.
 */
public class LabelModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String name;
    protected int type;
    protected List<String> userIds;

    public String getId() { return id; }
    public String getName() { return name; }
    public int getType() { return type; }
    public List<String> getUserIds() { return userIds; }
}
