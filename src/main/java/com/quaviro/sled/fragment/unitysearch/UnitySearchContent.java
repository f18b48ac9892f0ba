package com.quaviro.sled.fragment.unitysearch;

import java.io.Serializable;

/**
 * One hit of the unified search as a result row shows it: title, sub title, brief, attached
 * info, an icon ("format://ext" for a file type, "user://id" for a person's avatar, or an image
 * URL), the time to show (epoch ms, 0 for none) and the action a tap runs.
 */
public class UnitySearchContent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String subTitle;
    private String brief;
    private String attachInfo;
    private String image;
    private long displayTime;
    private String action;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getBrief() { return brief; }
    public void setBrief(String brief) { this.brief = brief; }
    public String getAttachInfo() { return attachInfo; }
    public void setAttachInfo(String attachInfo) { this.attachInfo = attachInfo; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public long getDisplayTime() { return displayTime; }
    public void setDisplayTime(long displayTime) { this.displayTime = displayTime; }
    public String getAction() { return action; }
    public void setAction(String action) { this.action = action; }
}
