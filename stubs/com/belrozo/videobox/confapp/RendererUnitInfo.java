// Stand-in for the meeting SDK's internal renderer unit placement (left, top, width, height).
package com.belrozo.videobox.confapp;

public class RendererUnitInfo {
    public int left;
    public int top;
    public int width;
    public int height;

    public RendererUnitInfo(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
