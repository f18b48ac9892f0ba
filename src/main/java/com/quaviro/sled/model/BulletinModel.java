/*
 * Holds one bulletin with its id, the id of the group it belongs to, its title, its content and an
 * importance flag, each as a plain field with a getter and setter.
 */
package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A bulletin of a group or organization: title, content and whether it is marked important.
 */
public class BulletinModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bulletinId;
    private String groupId;
    private String title;
    private String content;
    /**
     * A boolean field, so a bulletin is not important until setImportance(true) is called.
     */
    private boolean importance;

    public String getBulletinId() { return bulletinId; }
    public void setBulletinId(String bulletinId) { this.bulletinId = bulletinId; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public boolean isImportance() { return importance; }
    public void setImportance(boolean importance) { this.importance = importance; }
}
