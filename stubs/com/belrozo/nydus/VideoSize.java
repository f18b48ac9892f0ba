// Stand-in for the meeting SDK's internal video size (the SDK's meeting engine is native).
package com.belrozo.nydus;

public class VideoSize {
    public int width;
    public int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
