package com.nostra13.universalimageloader.extension;

/**
 * Asks for a thumbnail instead of the full image: the bounds, height then width (0 leaves a side
 * free). Given as the extra for the downloader of a display option, or to BGImageLoader.getFile.
 */
public class ThumbObject {
    private final int height;
    private final int width;

    public ThumbObject(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The cache key of this thumbnail of the image at uri, apart from the full image's.
     */
    public String cacheKey(String uri) {
        return uri + "#thumb_" + height + "x" + width;
    }
}
