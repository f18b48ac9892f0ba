/*
 * DBFlow model for a chat robot with four string fields; the fields are protected so the adapter
 * and container classes in this package read and write them directly instead of going through the
 * accessors.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A chat robot the user can talk to.
 */
public class RobotsModel extends BaseModel {
    protected String robotId;
    protected String name;
    protected String avatar;
    protected String description;

    public String getRobotId() {
        return robotId;
    }

    public void setRobotId(String robotId) {
        this.robotId = robotId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
