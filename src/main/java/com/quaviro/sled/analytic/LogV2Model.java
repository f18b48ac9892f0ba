/*
 * Holds one operation log as six strings, each with a plain getter and setter. There is no
 * validation and no default, so a field never set stays null.
 */
package com.quaviro.sled.analytic;

/**
 * One operation log for the logs service, with the field names it takes.
 */
public class LogV2Model {
    /**
     * Category and name of the operation, kept apart from the target it acted on.
     */
    protected String optCategory;
    protected String optName;
    protected String optTime;
    protected String parameters;
    /**
     * targetId and targetName identify the object the operation concerned.
     */
    protected String targetId;
    protected String targetName;

    public String getOptCategory() { return optCategory; }

    public void setOptCategory(String optCategory) { this.optCategory = optCategory; }

    public String getOptName() { return optName; }

    public void setOptName(String optName) { this.optName = optName; }

    public String getOptTime() { return optTime; }

    public void setOptTime(String optTime) { this.optTime = optTime; }

    public String getParameters() { return parameters; }

    public void setParameters(String parameters) { this.parameters = parameters; }

    public String getTargetId() { return targetId; }

    public void setTargetId(String targetId) { this.targetId = targetId; }

    public String getTargetName() { return targetName; }

    public void setTargetName(String targetName) { this.targetName = targetName; }
}
